/*
 * Prices an order by supplying order-specific steps to the inherited YPMEntityPricer. The input
 * XML becomes a pricing order wrapped as a priceable order, and a unit pricer fills line prices
 * when at least one line is not price locked. Two user exits, one to override and one to
 * externalize pricing, are looked up by class key and fed XML built through their own templates.
 * The output is the priceable's XML shaped by the getOrderPrice API template. The public price
 * method wraps a pricing order, runs the inherited price(YFSContext, IYPMPriceableEntity), then
 * returns the priced entity.
 */
package com.pelmevel.ypm.business.price;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.YPMOrderPricer;
import com.pelmevel.shared.ypm.priced.YPMPricedOrder;
import com.pelmevel.shared.ypm.pricing.YPMPricingOrder;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSUserExitException;
import com.pelmevel.ypm.business.cartPricer.api.IPricingRuleFactory;
import com.pelmevel.ypm.business.cartPricer.api.IYPMPricer;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntity;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntityLine;
import com.pelmevel.ypm.business.cartPricer.bizAPI.YPMEntityPricer;
import com.pelmevel.ypm.business.coupons.apps.CouponsRuleFactory;
import com.pelmevel.ypm.business.price.order.priceable.YPMPriceableOrder;
import com.pelmevel.ypm.business.price.order.pricing.YPMPricingOrderImpl;
import com.pelmevel.ypm.japi.ue.YPMGetOrderPriceUE;
import com.pelmevel.ypm.japi.ue.YPMOverrideGetOrderPriceUE;

import java.util.Iterator;

import org.w3c.dom.Document;

public class YPMOrderPricerImpl 
extends YPMEntityPricer 
implements YPMOrderPricer 
{

	/**
	 * Shared, static across instances; also times both user-exit calls.
	 */
	private static YFCLogCategory _cat = YFCLogCategory.instance(YPMOrderPricerImpl.class);
	/**
	 * Line-level pricer used by checkPrimaryPrice, assigned once in the constructor.
	 */
	private IYPMPricer itemPricer = null;

	public YPMOrderPricerImpl()
	{
		YPMItemPricerImpl unitPricer = new YPMItemPricerImpl();
		// The line pricer is stored with its rule-engine flag off; rule handling for this pricer
		// comes from getPricingRuleFactory instead.
		unitPricer.setInvokeRuleEngine(false);
		itemPricer = unitPricer;
	}

	@Override
	protected void checkPrimaryPrice(YFSContext oCtx, 	IYPMPriceableEntity priceable) 
	{
		// One unlocked line is enough to price the whole priceable: with three lines where only
		// the second is unlocked, the loop stops at the second and pricing runs. With every line
		// locked, or no lines, no pricing call is made.
		boolean bCheckPrimaryPrice = false;
		for(Iterator<IYPMPriceableEntityLine> iter = priceable.getPricingLineList().iterator() ; iter.hasNext() ; ) 
		{
			if(! iter.next().isPriceLocked() ) 
			{
				bCheckPrimaryPrice = true;
				break;
			}
		}
		if(bCheckPrimaryPrice)
			itemPricer.price(oCtx, priceable);
	}

	@Override
	protected IYPMPriceableEntity getPriceableFor(YFSContext oCtx, 
			YFCDocument inDoc) 
	{
		// The root element of the input is read into a context-bound pricing order, which is then
		// wrapped as the priceable.
		YPMPricingOrderImpl pricingOrder = new YPMPricingOrderImpl(oCtx); 
		pricingOrder.readXML(inDoc.getDocumentElement());
		return new YPMPriceableOrder(oCtx, pricingOrder);
	}
	@Override
	protected YFCDocument getAPIOutput(YFSContext oCtx, 
			YFCDocument inDoc, 
			IYPMPriceableEntity priceable) 
	{

		// A missing template, or one without a root element, fails with YCP0048 before any output
		// document is created.
		YFCDocument templateDoc = com.pelmevel.ycp.core.YCPTemplateManager.getInstance().getAPITemplate(oCtx,"getOrderPrice",inDoc,null);
		if (templateDoc == null || templateDoc.getDocumentElement() == null)
		{
			throw new YFCException("YCP0048");
		}
		// The output keeps the input's locale, and the priceable writes an Order element filtered
		// by the template.
		YFCDocument outDoc = YFCDocument.createDocument(inDoc.getLocale());
		YFCElement outDocElem = 
			priceable.getXML(outDoc,
					templateDoc == null ? null : templateDoc.getDocumentElement(),
							"Order");
		outDoc.appendChild(outDocElem);
		return outDoc;
	}

	@Override
	protected YFCDocument invokeOverrideUE(	YFSContext oCtx, IYPMPriceableEntity priceable) 
	{
		try 
		{
			_cat.beginTimer("getXMLForOverrideUE");
			// EnterpriseCode is set as a user-exit parameter before the exit is looked up.
			oCtx.setUEParam("EnterpriseCode", priceable.getEnterprise_Code());
			YPMOverrideGetOrderPriceUE oUserExit =
				(YPMOverrideGetOrderPriceUE)oCtx.getUserExit("ypm.ue.overrideGetOrderPrice.class");
			// With no override exit configured, null is returned before any XML is built.
			if(YFCObject.isVoid(oUserExit)) 
			{
				return null;
			}
			YFCDocument templateDoc = com.pelmevel.ycp.core.YCPTemplateManager.getInstance().getUserExitTemplate(oCtx, "ypm.ue.overrideGetOrderPrice.class");
			// The YCP0048 error carries the exit's class key as its Template attribute.
			if(templateDoc == null) 
			{
				YFCException oEx = new YFCException("YCP0048");
				oEx.setAttribute("Template","ypm.ue.overrideGetOrderPrice.class");
				throw oEx;
			}
			YFCDocument userExitDoc = YFCDocument.createDocument();
			YFCElement userExitElem = priceable.getXML(userExitDoc, templateDoc.getDocumentElement(), "Order");
			userExitDoc.appendChild(userExitElem);
			_cat.debug("<<<<<------ overrideGetOrderPriceUE input : "+ userExitDoc.getDocumentElement());
			// The exit receives a plain DOM Document, and its result is wrapped back into a
			// YFCDocument.
			Document ueOutDoc = oUserExit.overrideGetOrderPrice(oCtx, userExitDoc.getDocument());
			return YFCDocument.getDocumentFor(ueOutDoc);
		}
		catch(YFSUserExitException ex) 
		{
			// Exit failures are rethrown as an unchecked YFCException tagged with the exit key;
			// the finally block stops the timer on every path, including the early null return.
			YFCException yex = new YFCException(ex, ex.getMessage());
			yex.setAttribute("UserExit", "ypm.ue.overrideGetOrderPrice.class");
			throw yex;
		}
		finally 
		{
			_cat.endTimer("getXMLForOverrideUE");
		}
	}

	@Override
	protected YFCDocument invokeExternalizationUE(YFSContext oCtx, IYPMPriceableEntity priceable, YFCDocument inDoc) 
	{
		try 
		{
			_cat.beginTimer("getOrderPriceUE");
			oCtx.setUEParam("EnterpriseCode", priceable.getEnterprise_Code());
			YPMGetOrderPriceUE oUserExit = (YPMGetOrderPriceUE)oCtx.getUserExit("ypm.ue.getOrderPrice.class");
			if(YFCObject.isVoid(oUserExit)) 
			{
				return null;
			}
			// A caller-supplied document is passed to the exit unchanged. Only when it is null is
			// one built from the priceable through the exit's template.
			if(inDoc == null) 
			{
				YFCDocument templateDoc = com.pelmevel.ycp.core.YCPTemplateManager.getInstance().getUserExitTemplate(oCtx, "ypm.ue.getOrderPrice.class");
				if(templateDoc == null) 
				{
					YFCException oEx = new YFCException("YCP0048");
					oEx.setAttribute("Template","ypm.ue.getOrderPrice.class");
					throw oEx;
				}
				inDoc = YFCDocument.createDocument();
				YFCElement userExitElem = priceable.getXML(inDoc, templateDoc.getDocumentElement(), "Order");
				inDoc.appendChild(userExitElem);
			}
			_cat.debug("<<<<<------ getOrderPriceUE input : "+inDoc.getDocumentElement());
			Document ueOutDoc = oUserExit.getOrderPrice(oCtx, inDoc.getDocument());
			return YFCDocument.getDocumentFor(ueOutDoc);
		}
		catch(YFSUserExitException ex) 
		{
			YFCException yex = new YFCException(ex, ex.getMessage());
			yex.setAttribute("UserExit", "ypm.ue.getOrderPrice.class");
			throw yex;
		}
		finally 
		{
			_cat.endTimer("getOrderPriceUE");
		}
	}

	public YPMPricedOrder price(	YFSContext oCtx, YPMPricingOrder pricingOrder)
	{		
		IYPMPriceableEntity priceable = new YPMPriceableOrder(oCtx, pricingOrder);
		price(oCtx, priceable);
		// The cast assumes the priced entity of an order priceable is a YPMPricedOrder.
		return (YPMPricedOrder) priceable.getPricedEntity();	
	}

	@Override
	protected boolean instantiateAndRunRules(	IYPMPriceableEntity priceable) 
	{
		// Returns true without doing any work.
		return true;
	}
	@Override
	protected IPricingRuleFactory getPricingRuleFactory() 
	{
		// A new coupons rule factory is created on each call.
		return new CouponsRuleFactory();
	}

}
