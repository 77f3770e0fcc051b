/*
 * Prices a single item by supplying item-specific behaviour to the YPMEntityPricer base. Input
 * arrives either as an XML request, read into a priceable item, or as a ready pricing item. Output
 * is written as "ItemPrice" XML shaped by the getItemPrice API template. The overridden methods
 * also call two optional user exits, decide whether rules run, compute the primary price through
 * PricingEngine and supply a catalog rule factory. The invokeRuleEngine flag is the only instance
 * state.
 */
package com.pelmevel.ypm.business.price;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.YPMItemPricer;
import com.pelmevel.shared.ypm.priced.YPMPricedItem;
import com.pelmevel.shared.ypm.pricing.YPMPricingItem;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSUserExitException;
import com.pelmevel.ypm.business.cartPricer.api.IPricingRuleFactory;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntity;
import com.pelmevel.ypm.business.cartPricer.bizAPI.YPMEntityPricer;
import com.pelmevel.ypm.business.coupons.apps.CatalogPricingRuleFactory;
import com.pelmevel.ypm.business.price.item.priceable.YPMPriceableItem;
import com.pelmevel.ypm.business.price.item.pricing.YPMPricingItemImpl;
import com.pelmevel.ypm.business.pricingMgr.apps.pmComergent.core.PricingEngine;
import com.pelmevel.ypm.japi.ue.YPMGetItemPriceUE;
import com.pelmevel.ypm.japi.ue.YPMOverrideGetItemPriceUE;

import org.w3c.dom.Document;

public class YPMItemPricerImpl 
extends YPMEntityPricer 
implements YPMItemPricer 
{

	private static YFCLogCategory _cat = YFCLogCategory.instance(YPMItemPricerImpl.class);
	/**
	 * Defaults to true; setting it false stops rule execution for every item this instance prices,
	 * whatever each item's own suppression flag says.
	 */
	private boolean			invokeRuleEngine	= true;

	@Override
	protected IYPMPriceableEntity getPriceableFor(YFSContext oCtx, 
			YFCDocument inDoc) 
	{
		YPMPricingItemImpl pricingItem = new YPMPricingItemImpl(oCtx); 
		// The whole request root element is read into the pricing item, which is then wrapped with
		// the context to form the priceable.
		pricingItem.readXML(inDoc.getDocumentElement());
		return new YPMPriceableItem(oCtx, pricingItem);
	}
	@Override
	protected YFCDocument getAPIOutput(YFSContext oCtx, 
			YFCDocument inDoc, 
			IYPMPriceableEntity priceable) 
	{

		YFCDocument templateDoc = com.pelmevel.ycp.core.YCPTemplateManager.getInstance().getAPITemplate(oCtx,"getItemPrice",inDoc,null);
		// A missing template, or one without a root element, fails with YCP0048 before any output
		// document is created.
		if (templateDoc == null || templateDoc.getDocumentElement() == null)
		{
			throw new YFCException("YCP0048");
		}
		// The output document takes the input's locale.
		YFCDocument outDoc = YFCDocument.createDocument(inDoc.getLocale());
		YFCElement outDocElem = 
			priceable.getXML(outDoc,
					templateDoc == null ? null : templateDoc.getDocumentElement(),
							"ItemPrice");
		outDoc.appendChild(outDocElem);
		return outDoc;
		

	}

	/**
	 * Object-based counterpart of the XML path: it wraps the given pricing item and prices it in
	 * place. The priced entity is cast to YPMPricedItem, so it must be of that type.
	 */
	public YPMPricedItem price(	YFSContext oCtx, YPMPricingItem pricingItem)
	{		
		IYPMPriceableEntity priceable = new YPMPriceableItem(oCtx, pricingItem);
		price(oCtx, priceable);
		return (YPMPricedItem) priceable.getPricedEntity();	
	}

	@Override
	protected YFCDocument invokeOverrideUE(YFSContext oCtx,	IYPMPriceableEntity priceable) 
	{
		try 
		{
			_cat.beginTimer("getXMLForOverrideUE");
			// The enterprise code is set as a user-exit parameter before the exit is looked up.
			oCtx.setUEParam("EnterpriseCode",priceable.getEnterprise_Code());
			YPMOverrideGetItemPriceUE oUserExit =
				(YPMOverrideGetItemPriceUE)oCtx.getUserExit("ypm.ue.overrideGetItemPrice.class");
			// Returns null when the context yields no override exit; no template is needed in that
			// case.
			if(YFCObject.isVoid(oUserExit)) 
			{
				return null;
			}
			YFCDocument templateDoc = com.pelmevel.ycp.core.YCPTemplateManager.getInstance().getUserExitTemplate(oCtx, "ypm.ue.overrideGetItemPrice.class");
			if(templateDoc == null) 
			{
				YFCException oEx = new YFCException("YCP0048");
				oEx.setAttribute("Template","ypm.ue.overrideGetItemPrice.class");
				throw oEx;
			}
			// Unlike the API output, this document is created without a locale.
			YFCDocument userExitDoc = YFCDocument.createDocument();
			YFCElement userExitElem = priceable.getXML(userExitDoc, templateDoc.getDocumentElement(), "ItemPrice");
			userExitDoc.appendChild(userExitElem);
			_cat.debug("<<<<<------ overrideGetItemPriceUE input : "+ userExitDoc.getDocumentElement());
			Document ueOutDoc = oUserExit.overrideGetItemPrice(oCtx, userExitDoc.getDocument());
			return YFCDocument.getDocumentFor(ueOutDoc);
		}
		catch(YFSUserExitException ex) 
		{
			// A user-exit failure is rethrown as a YFCException tagged with the exit's name.
			YFCException yex = new YFCException(ex, ex.getMessage());
			yex.setAttribute("UserExit", "ypm.ue.overrideGetItemPrice.class");
			throw yex;
		}
		finally 
		{
			// The timer is stopped on every path, including the early null return and thrown
			// exceptions.
			_cat.endTimer("getXMLForOverrideUE");
		}

	}

	@Override
	protected YFCDocument invokeExternalizationUE(YFSContext oCtx, IYPMPriceableEntity priceable, YFCDocument inDoc) 
	{
		try 
		{
			_cat.beginTimer("getItemPriceUE");
			oCtx.setUEParam("EnterpriseCode",priceable.getEnterprise_Code());
			YPMGetItemPriceUE oUserExit =(YPMGetItemPriceUE)oCtx.getUserExit("ypm.ue.getItemPrice.class");
			if(YFCObject.isVoid(oUserExit)) 
			{
				return null;
			}
			// A caller-supplied document is passed to the exit unchanged. Only when it is null is
			// one built from the priceable and the exit's template.
			if(inDoc == null) 
			{
				YFCDocument templateDoc = com.pelmevel.ycp.core.YCPTemplateManager.getInstance().getUserExitTemplate(oCtx, "ypm.ue.getItemPrice.class");
				if(templateDoc == null) 
				{
					YFCException oEx = new YFCException("YCP0048");
					oEx.setAttribute("Template","ypm.ue.getItemPrice.class");
					throw oEx;
				}
				inDoc = YFCDocument.createDocument();
				YFCElement userExitElem = priceable.getXML(inDoc, templateDoc.getDocumentElement(), "ItemPrice");
				inDoc.appendChild(userExitElem);
			}
			_cat.debug("<<<<<------ getItemPriceUE input : "+inDoc.getDocumentElement());
			Document ueOutDoc = oUserExit.getItemPrice(oCtx, inDoc.getDocument());
			return YFCDocument.getDocumentFor(ueOutDoc);
		}
		catch(YFSUserExitException ex) 
		{
			YFCException yex = new YFCException(ex, ex.getMessage());
			yex.setAttribute("UserExit", "ypm.ue.getItemPrice.class");
			throw yex;
		}
		finally 
		{
			_cat.endTimer("getItemPriceUE");
		}

	}

	@Override
	protected boolean instantiateAndRunRules(	IYPMPriceableEntity priceable) 
	{
		// Rules run only when the engine flag is on and the item does not suppress rule execution;
		// for example, flag true with suppression true gives false.
		return isInvokeRuleEngine() && !priceable.isRuleExecutionSuppressed();
	}

	/**
	 * @return the invokeRuleEngine
	 */
	public boolean isInvokeRuleEngine() 
	{
		return invokeRuleEngine;
	}

	/**
	 * @param invokeRuleEngine the invokeRuleEngine to set
	 */
	public void setInvokeRuleEngine(boolean invokeRuleEngine) 
	{
		this.invokeRuleEngine = invokeRuleEngine;
	}

	@Override
	protected void checkPrimaryPrice(YFSContext oCtx, 	IYPMPriceableEntity priceable) 
	{
		// A new engine is created on each call, so no engine state carries over between items.
		PricingEngine engine = new PricingEngine();
		engine.calculatePrice(oCtx, priceable);	
	}

	@Override
	protected IPricingRuleFactory getPricingRuleFactory() 
	{
		// A new catalog rule factory is returned on each call.
		return new CatalogPricingRuleFactory();
	}

}
