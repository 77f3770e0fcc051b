/*
 * Selects the price list headers that apply to one priceable entity. The constructor turns three
 * Pricing system rules for the entity's enterprise into a bit mask. selectPricelistHeaderList
 * loads headers with their assignments through the cache for the 30-day window that holds the
 * pricing date. It then drops headers not active on the exact date and, when more than one
 * remains, narrows them by the mask's best-match rules. Finally, a configured user exit may
 * replace the list. The default list is computed once per instance and kept in oPLHList, so later
 * calls reuse it.
 */
package com.pelmevel.ypm.business.pricingMgr.apps.pmComergent.bizAPI;

import com.pelmevel.shared.dbclasses.YPM_Pricelist_HeaderDBHome;
import com.pelmevel.shared.dbi.YPM_Pricelist_Assignment;
import com.pelmevel.shared.dbi.YPM_Pricelist_Header;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.YPMFactory;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.util.YCPBestMatch;
import com.pelmevel.ycp.util.YCPBestMatchCriteria;
import com.pelmevel.ycp.util.YCPMatchEvaluatorImpl;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCDateUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSRuleManager;
import com.pelmevel.yfs.japi.YFSUserExitException;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntity;
import com.pelmevel.ypm.japi.ue.YPMPricelistHeaderSelectionUE;
import com.pelmevel.ypm.util.YPMUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

public class PriceListSearch
{
	private static final YFCLogCategory _cat = YFCLogCategory.instance(PriceListSearch.class);
	/**
	 * Width in days of the fixed date windows used in the header query.
	 */
	private static final long nNumberOfDaysToCache=30;

	/**
	 * Memoized default header list; it is set on the first call and returned as is afterwards.
	 */
	private List<YPM_Pricelist_Header> oPLHList = null;
	/**
	 * Each loaded header mapped to its assignments; headers outside the pricing date are removed
	 * from it in place.
	 */
	private Map<YPM_Pricelist_Header, List<YPM_Pricelist_Assignment>> oPLPLAListMap = null;
	private YFSContext oCtx = null;
	private IYPMPriceableEntity priceable = null;
	/**
	 * Bit mask of the flags below, set only in the constructor.
	 */
	private int nMode = 0;
	/**
	 * The flags are distinct bits and combine. For example, customer and region rules both set to
	 * Y give 0x04 | 0x08 = 12. UNION is set only when none of the other three is.
	 */
	public static int UNION=0X01;
	public static int FIRST_DIRECT_MATCH=0X02;
	public static int BEST_CUSTOMER_MATCH=0X04;
	public static int BEST_REGION_MATCH=0X08;
	
	public PriceListSearch(YFSContext oCtx, IYPMPriceableEntity priceable)
	{
		this.oCtx = oCtx;
		this.priceable = priceable;
		// All three rules are looked up with the enterprise code as the key.
		YFCDataBuf oDataBuf = new YFCDataBuf();
		oDataBuf.append("EnterpriseCode", priceable.getEnterprise_Code());
		String sCustomerMatchValue = YFSRuleManager.getSystemRules(oCtx, oDataBuf, "Pricing", "USE_ONLY_MOST_SPECIFIC_PRICELIST_CUSTOMER_ASSIGNMENT");
		if(YFCObject.equals(sCustomerMatchValue,"Y")){
			nMode = nMode | BEST_CUSTOMER_MATCH;
		}
		String sDirectMatchValue = YFSRuleManager.getSystemRules(oCtx, oDataBuf, "Pricing", "FIRST_CUSTOMER_ASSIGNMENT_THEN_ATTRIBUTE_ASSIGNMENT");
		if(YFCObject.equals(sDirectMatchValue,"Y")){
			nMode = nMode | FIRST_DIRECT_MATCH;
		}
		String sRegionMatchValue = YFSRuleManager.getSystemRules(oCtx, oDataBuf, "Pricing", "USE_ONLY_MOST_SPECIFIC_PRICELIST_REGION_ASSIGNMENT");
		if(YFCObject.equals(sRegionMatchValue,"Y")){
			nMode = nMode | BEST_REGION_MATCH;
		}
		if((nMode&(FIRST_DIRECT_MATCH |BEST_CUSTOMER_MATCH |BEST_REGION_MATCH))<=0){
			nMode = nMode | UNION;
		}
				
	}
	
	/**
	 * Returns the cache interval containing the pricing date: its start and
	 * its end.
	 */
	public static List<YTimestamp> getDateIntervalForADate(YTimestamp pricingDate){
		// Thirty days in milliseconds, 2,592,000,000, computed in long because the field is long.
		long daysInMillis = nNumberOfDaysToCache*24*60*60*1000;
		YTimestamp t = YTimestamp.newTimestamp(pricingDate);
		t.setBeginOfDay();
		// Windows are fixed multiples of 30 days from the epoch, so every date in one window gives
		// the same bounds. For example, a begin-of-day time of 3,000,000,000 ms divides to 1,
		// giving a start of 2,592,000,000 and an end of 5,184,000,000.
		double  dateInterval = Math.floor(t.getTime()/daysInMillis);
		long startDate = (long) (dateInterval*daysInMillis);
		long endDate= startDate+daysInMillis;
		List<YTimestamp> dateList = new ArrayList<YTimestamp>(2);
		dateList.add(YTimestamp.newTimestamp(startDate));
		dateList.add(YTimestamp.newTimestamp(endDate));
		return dateList;
	}
	
	
	/**
	 * Get the list of Pricelist Headers from the Priceable Entity
	 */
	public List<YPM_Pricelist_Header> selectPricelistHeaderList() 
	{
		// The user exit receives, and may replace, the default list.
		List<YPM_Pricelist_Header> oList = selectDefaultPricelistHeaderList();
		oList = selectPricelistHeaderListUE(oList);
		_cat.verbose("Number of PLH selected are : " + oList.size());
		return oList;
	}
	
	/**
	 * Get the list of Pricelist Headers from the Priceable Entity
	 */
	private List<YPM_Pricelist_Header> selectDefaultPricelistHeaderList() {
		try{
			_cat.beginTimer("selectDefaultPricelistHeaderList");
		// Returning the memoized list means the rules and the date are applied only once per
		// instance.
		if(oPLHList!=null)
			return oPLHList;
		
		loadPricelistAndAssignments();
		// Filtering comes after loading and before matching, so best matching sees only headers
		// active on the pricing date.
		filterPricelistForPricingDate();
		// Best matching runs only when more than one header is left and UNION is not set.
		// Otherwise all remaining headers are returned in the map's key order.
		if(oPLPLAListMap.size()> 1 && (nMode&UNION)<=0)
		{
			oPLHList = getBestMatchedPricelist();
		}
		else
		{
			oPLHList = new ArrayList<YPM_Pricelist_Header>(oPLPLAListMap.keySet());
		}
		return oPLHList;
		}
		finally{
			_cat.endTimer("selectDefaultPricelistHeaderList");
		}
	}
	
	private List<YCPBestMatchCriteria> getBestMatchCriteriaList() {

		List<YCPBestMatchCriteria> oCriteriaList = new ArrayList<YCPBestMatchCriteria>();

		// The customer criterion serves both the most-specific-customer rule and the
		// customer-first rule.
		if((nMode &BEST_CUSTOMER_MATCH) > 0 || (nMode &FIRST_DIRECT_MATCH)> 0){
			YCPBestMatchCriteria aCustCriteria = new YCPBestMatchCriteria();
			aCustCriteria.setAttributeName("CustomerID");
			// Candidate values are the entity's customer hierarchy followed by an empty value,
			// with priority 1; the region criterion below is built the same way.
			aCustCriteria.setPossibleValues(new ArrayList(priceable.getCustomerHierarchyList()));
			aCustCriteria.appendPossibleValues("");
			aCustCriteria.setAttributePriority(1);
			oCriteriaList.add(aCustCriteria);
		}
		if((nMode &BEST_REGION_MATCH) > 0){
			YCPBestMatchCriteria aRegionCriteria = new YCPBestMatchCriteria();
			aRegionCriteria.setAttributeName("RegionKey");
			aRegionCriteria.setPossibleValues(new ArrayList(priceable.getRegionHierarchyList()));
			aRegionCriteria.appendPossibleValues("");
			aRegionCriteria.setAttributePriority(1);
			oCriteriaList.add(aRegionCriteria);
		}
		return oCriteriaList;

	}
	
	private List<YPM_Pricelist_Header> getBestMatchedPricelist()
	{

		List<YCPBestMatchCriteria> oCriteriaList = getBestMatchCriteriaList();
		List<YPM_Pricelist_Assignment> oPLAList = new ArrayList<YPM_Pricelist_Assignment>();

		// Assignments of all headers are pooled so the sort ranks them against each other rather
		// than within each header.
		Iterator<List<YPM_Pricelist_Assignment>> iiter = oPLPLAListMap.values().iterator();
		while(iiter.hasNext()){
			Iterator<YPM_Pricelist_Assignment> jiter = (iiter.next()).iterator();
			while(jiter.hasNext())
				oPLAList.add(jiter.next());
		}

		YCPBestMatch oBestMatch = new YCPBestMatch();
		oBestMatch.setMatchEvaluator(new YCPMatchEvaluatorImpl());
		List<YPM_Pricelist_Assignment> outList= oBestMatch.getSortedListForBestMatchCriteria(oPLAList,oCriteriaList);
		return getRuleBestMatchedPricelist(outList);
	}
	
	/**
	 * Walks the assignments in sorted order and collects each header once. Customer assignments
	 * are all taken unless BEST_CUSTOMER_MATCH is set; then only those for the first customer met
	 * are taken, and a different customer ends the walk. Assignments without a customer are taken
	 * only if FIRST_DIRECT_MATCH is unset or no customer assignment was taken. With
	 * BEST_REGION_MATCH, only the first region met is kept. Example with both customer flags:
	 * sorted A (C1, H1), B (C1, H2), C (C2, H3) yields H1, H2, and the walk stops at C.
	 */
	private List<YPM_Pricelist_Header> getRuleBestMatchedPricelist(List<YPM_Pricelist_Assignment> outList)
	{
		String sPrevCustomerID = null;
		String sPrevRegionKey = null;
		boolean bHasDirectMatch = false;
		List<YPM_Pricelist_Header> oPLOutputList = new ArrayList<YPM_Pricelist_Header>();
		Iterator<YPM_Pricelist_Assignment> iter = outList.iterator();
		while (iter.hasNext() ){
			YPM_Pricelist_Assignment oPLA = iter.next();
			// A header that was already taken is skipped, so a header with several assignments
			// appears once.
			if(oPLOutputList.contains(oPLA.getPricelist_Header())){
				continue;
			}
			
			if(!YFCObject.isVoid(oPLA.getCustomer_ID())){
			 	if((nMode & BEST_CUSTOMER_MATCH)<=0){
					oPLOutputList.add(oPLA.getPricelist_Header());
					bHasDirectMatch = true;
				}
				else if(sPrevCustomerID==null || YFCObject.equals(sPrevCustomerID, oPLA.getCustomer_ID())){
					sPrevCustomerID = oPLA.getCustomer_ID();
					oPLOutputList.add(oPLA.getPricelist_Header());
					bHasDirectMatch = true;
				}
			 	else {
			 		_cat.verbose("");
			 		break;
			 	}
			 	
			}
			else if((nMode & FIRST_DIRECT_MATCH)<=0 || !bHasDirectMatch){
				if((nMode & BEST_REGION_MATCH)<=0){
					oPLOutputList.add(oPLA.getPricelist_Header());
				}
				else if(sPrevRegionKey==null || YFCObject.equals(sPrevRegionKey, oPLA.getRegion_Key())){
					sPrevRegionKey = oPLA.getRegion_Key();
					oPLOutputList.add(oPLA.getPricelist_Header());
				}
				else {
					break;
				}
			}
			else{
				// With FIRST_DIRECT_MATCH set and a customer match already taken, the first
				// assignment without a customer ends the walk.
				break;
			}
		}
		return oPLOutputList;
	}
	
	private void loadPricelistAndAssignments()
	{
		PLTQueryBuilder sPLWhereClause = getPricelistWhereClause();
		PLTQueryBuilder sPLAQryClause = priceable.getPricelistAssignmentQryClause();
		// The cache returns the header-to-assignments map for the header clause, the entity's
		// assignment clause and the mode.
		oPLPLAListMap = YPMFactory.getInstance().getCache(oCtx).getPricelistHeaderMapForCriteria(oCtx, sPLWhereClause, sPLAQryClause,nMode);
		
	}
	
	private void filterPricelistForPricingDate() {
		
		// There is nothing to filter when the map is null or empty.
		if(oPLPLAListMap==null || oPLPLAListMap.size()==0)
			return;
		Iterator<YPM_Pricelist_Header> iter = oPLPLAListMap.keySet().iterator();
		while (iter.hasNext() ){
			YPM_Pricelist_Header oPLH = iter.next();
			// Removes each header whose start date is after the pricing date or whose end date is
			// before it. Removing through the key set iterator also drops the map entry.
			if(YFCDateUtils.GT(oPLH.getStart_Date_Active(),priceable.getPricing_Date(),true)
					||		YFCDateUtils.LT(oPLH.getEnd_Date_Active(),priceable.getPricing_Date(),true))
					{
				iter.remove();
					}
		}
		
	}
	
	private PLTQueryBuilder getPricelistWhereClause() {

		// Headers are matched on the pricing organization derived from the entity's organization
		// code, not on that code itself.
		String sPricingOrgCode = YPMUtils.getPricingOrganizationCode(oCtx,priceable.getOrganization_Code());
		
		YPM_Pricelist_HeaderDBHome plDBHome = YPM_Pricelist_HeaderDBHome.getInstance();
		PLTQueryBuilder pricelistQry = new PLTQueryBuilder(plDBHome, true);
		pricelistQry.appendString(plDBHome.getColumnName("OrganizationCode"), "=", sPricingOrgCode );
		pricelistQry.appendAND();
		pricelistQry.appendString(plDBHome.getColumnName("PricingStatus"), "=", "ACTIVE");

		// The date condition tests overlap with the whole window (start <= window end and end >=
		// window start), so the clause is the same for every date in a window.
		// filterPricelistForPricingDate checks the exact date later.
		List dateList = getDateIntervalForADate(priceable.getPricing_Date());
		pricelistQry.appendAND();
		pricelistQry.appendOpenParenthesis();
		pricelistQry.appendYTimestamp(plDBHome.getColumnName("StartDateActive"), "<=", (YTimestamp) dateList.get(1));
		pricelistQry.appendAND();
		pricelistQry.appendYTimestamp(plDBHome.getColumnName("EndDateActive"), ">=", (YTimestamp)dateList.get(0));
		pricelistQry.appendCloseParenthesis();
		pricelistQry.appendAND();
		pricelistQry.appendString(plDBHome.getColumnName("Currency"), "=", priceable.getCurrency());

		return pricelistQry;
	}
	
	private List<YPM_Pricelist_Header> selectPricelistHeaderListUE(List<YPM_Pricelist_Header> oOutPLHList){
		try{
			_cat.beginTimer("selectPriceListUE");
			// The enterprise code is set as a user exit parameter before the exit is looked up.
			oCtx.setUEParam("EnterpriseCode", priceable.getEnterprise_Code());
			YPMPricelistHeaderSelectionUE oUserExit = (YPMPricelistHeaderSelectionUE) oCtx.getUserExit("ypm.ue.selectPricelistHeaderList.class");
			if (!YFCObject.isVoid(oUserExit) ) { 
				YFCDocument templateDoc = YCPTemplateManager.getInstance().getUserExitTemplate(oCtx, "ypm.ue.selectPricelistHeaderList.class");
				// A configured exit without a template raises YFS10430 naming the exit.
				if(templateDoc == null){
					YFCException yex = new YFCException("YFS10430");
					yex.setAttribute("UserExit",  "ypm.ue.selectPricelistHeaderList.class");
					throw yex;
				}
				// The candidate list is set on the priced entity before getXML, so it appears in
				// the exit's input document, which is built with the template under a
				// SelectPricelistHeaderList root.
				priceable.getPricedEntity().setPriceListHeaderListToSelect(oOutPLHList);
				YFCDocument userExitDoc = YFCDocument.createDocument();
				YFCElement userExitDocElem = priceable.getXML(userExitDoc, templateDoc.getDocumentElement(), "SelectPricelistHeaderList");
				userExitDoc.appendChild(userExitDocElem);
				_cat.debug("<<<<<------ selectPricelistHeaderListUE input : " + userExitDoc.getDocumentElement());
				
				Document ueOutDoc = oUserExit.selectPricelistHeaderList(oCtx, userExitDoc.getDocument());
				YFCDocument outDoc = YFCDocument.getDocumentFor(ueOutDoc);
				oOutPLHList = getPricelistHdrListFromXML(oOutPLHList, outDoc);
				
			}		
		}catch(YFSUserExitException ex){
			// User exit failures are rethrown as YFCException carrying the exit name.
			YFCException yex = new YFCException(ex,ex.getMessage());
			yex.setAttribute("UserExit", "ypm.ue.selectPricelistHeaderList.class");
			throw yex;
		}finally{
			_cat.endTimer("selectPriceListUE");
		}
		// Without a configured exit, this is the input list unchanged.
		return oOutPLHList;
	}
	
	/**
	 * Turns the exit's output into headers. If the output has no header elements at all, the
	 * result is empty rather than the default list.
	 */
	private List<YPM_Pricelist_Header> getPricelistHdrListFromXML(List<YPM_Pricelist_Header> oDefaultOutPLHList, YFCDocument outDoc)
	{
		List<YPM_Pricelist_Header> outPricelistHdrList = new ArrayList<YPM_Pricelist_Header>();
		YPM_Pricelist_HeaderDBHome oPLDBHome = YPM_Pricelist_HeaderDBHome.getInstance();
		if(outDoc != null && outDoc.getDocumentElement()!= null && outDoc.getDocumentElement().getElementsByTagName(oPLDBHome.getXMLName()).getLength() > 0){
			Iterator<YFCElement> iter = (outDoc.getDocumentElement().getChildren(YPM_Pricelist_HeaderDBHome.getInstance().getXMLName()).iterator());
			while (iter.hasNext()) {
				YPM_Pricelist_Header temp = YPM_Pricelist_Header.newInstance();
				temp.basicReadXML(iter.next());
				// The pricing organization is set on each parsed header before it is looked up in
				// the default list with indexOf; a match reuses the already loaded instance. A
				// header listed twice is added twice.
				temp.setOrganization_Code(priceable.getPricingOrgCode());
				int nIndex = oDefaultOutPLHList.indexOf(temp);
				if(nIndex >= 0){
					outPricelistHdrList.add(oDefaultOutPLHList.get(nIndex));
				}else{
					// A header with neither key nor name is ignored. Otherwise it is fetched from
					// the cache by key, name and pricing organization, and dropped if the cache
					// returns null.
					if(YFCObject.isVoid(temp.getPricelist_Header_Key()) && YFCObject.isVoid(temp.getPricelist_Name()))
						continue;
					
					YPM_Pricelist_Header oPLH = YPMFactory.getInstance().getCache(oCtx).getPricelistHeader(oCtx, temp.getPricelist_Header_Key(), temp.getPricelist_Name(),priceable.getPricingOrgCode());
					if(oPLH != null)
						outPricelistHdrList.add(oPLH);
				}
			}
		}
		return outPricelistHdrList;
	}

}
