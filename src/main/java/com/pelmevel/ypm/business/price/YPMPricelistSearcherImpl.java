/*
 * Finds the price list headers assigned to a pricing search and can return them as an XML list
 * document. The XML entry point reads the search input from an element and runs the same search as
 * the typed public overload. That search wraps the input as a priceable item and hands it to a
 * PriceListSearch, which selects the headers. The resulting list is then shaped by the API output
 * template for "getAssignedPricelistHeaderList", when one exists.
 */
package com.pelmevel.ypm.business.price;

import com.pelmevel.shared.dbclasses.YPM_Pricelist_HeaderDBHome;
import com.pelmevel.shared.dbi.YPM_Pricelist_Header;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.YPMPricelistSearcher;
import com.pelmevel.shared.ypm.pricing.YPMPricingItem;
import com.pelmevel.shared.ypm.pricing.plsearch.YPMSearchPricelistHeader;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntity;
import com.pelmevel.ypm.business.price.item.priceable.YPMPriceableItem;
import com.pelmevel.ypm.business.price.plsearch.pricing.YPMPricelistSearch;
import com.pelmevel.ypm.business.pricingMgr.apps.pmComergent.bizAPI.PriceListSearch;

import java.util.Iterator;
import java.util.List;

public class YPMPricelistSearcherImpl implements YPMPricelistSearcher {

	public List<YPM_Pricelist_Header> getAssignedPricelistHeaderList(YFSContext oCtx, YPMSearchPricelistHeader  plSearchInput)
	{
      YPMPricingItem pricingItem = new YPMPricelistSearch(oCtx, plSearchInput);
      return getAssignedPricelistHeaderList(oCtx, pricingItem);
	}

	/**
	 * PriceListSearch is constructed from a priceable entity, so the pricing item is first wrapped
	 * in one.
	 */
	private List<YPM_Pricelist_Header> getAssignedPricelistHeaderList(YFSContext oCtx, YPMPricingItem pricingItem)
	{
      IYPMPriceableEntity priceable = new YPMPriceableItem(oCtx, pricingItem);
      PriceListSearch plSearch = new PriceListSearch(oCtx, priceable);
      return plSearch.selectPricelistHeaderList();	  
	}
	
	public YFCDocument getAssignedPricelistHeaderList(YFSContext oCtx, YFCElement inDocElem)
	{
	  // The search object starts empty and is filled from the input element before the search
	  // runs.
	  YPMPricelistSearch plSearchInput = new YPMPricelistSearch(oCtx);
	  plSearchInput.readXML(inDocElem);
	  List<YPM_Pricelist_Header> plhList = getAssignedPricelistHeaderList(oCtx, plSearchInput);
	  
      YFCDocument templateDoc = YCPTemplateManager.getInstance().getAPITemplate(oCtx, "getAssignedPricelistHeaderList", inDocElem.getOwnerDocument(), null);
	  YFCElement templateListElem = templateDoc == null ? null : templateDoc.getDocumentElement();
	  // This stays null when there is no template, or when the template's list element has no
	  // header child.
	  YFCElement templateElem = templateListElem == null ? null : templateListElem.getChildElement(YPM_Pricelist_HeaderDBHome.getInstance().getXMLName());

	  YFCDocument outDoc = YFCDocument.createDocument(YPM_Pricelist_HeaderDBHome.getInstance().getListXMLName(), oCtx.getYFCLocale());
	  YFCElement pricelistHdrListElem = outDoc.getDocumentElement();
	  // The record count is written only when the template's list element carries that attribute.
	  if(templateListElem != null && templateListElem.hasAttribute("TotalNumberOfRecords"))
		pricelistHdrListElem.setAttribute("TotalNumberOfRecords", plhList.size());
	
	   // If there is no template at all, templateElem is null and every header is written below by
	   // calling getXML with a null template.
	   if(templateDoc != null && templateElem == null) { // only count was given
		 return outDoc;
	   }
	  Iterator<YPM_Pricelist_Header> iter = plhList.iterator();
	  while(iter.hasNext()) {
		YPM_Pricelist_Header aPLH = iter.next();
		YFCElement pricelistHdrElem = aPLH.getXML(outDoc, templateElem);
		pricelistHdrListElem.appendChild(pricelistHdrElem);		
	  }
	  
	  return outDoc;
	  
	}
	
}
