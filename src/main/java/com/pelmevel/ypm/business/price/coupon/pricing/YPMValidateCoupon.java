/*
 * Validates one coupon by acting as both a small pricing order and that order's only coupon line.
 * validateCoupon reads the request element into this object, wraps the object in a priceable
 * order, and builds a rule state that it attaches to the priced entity. It then runs the coupon
 * validation rules through a rule engine that halts on exceptions. Finally it renders the coupon's
 * execution status as a "Coupon" element and copies the priceable order's attributes onto it.
 * readXML must run first, because it fills the fields that the priceable and the rules read.
 */
package com.pelmevel.ypm.business.price.coupon.pricing;

import com.comergent.api.appservices.rulesEngine.IRule;
import com.comergent.api.appservices.rulesEngine.RuleEngineHaltedException;
import com.comergent.appservices.rulesEngine.RuleEngine;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.pricing.YPMManualHeaderAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMManualRuleHeaderAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMPricingCouponLine;
import com.pelmevel.shared.ypm.pricing.YPMPricingOrder;
import com.pelmevel.shared.ypm.pricing.YPMPricingShipInfo;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ypm.business.cartPricer.api.IPricingState;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntity;
import com.pelmevel.ypm.business.cartPricer.apps.YPMPricingStateFactory;
import com.pelmevel.ypm.business.coupons.apps.CouponValidationRuleFactory;
import com.pelmevel.ypm.business.price.order.priceable.YPMPriceableOrder;
import com.pelmevel.ypm.business.price.order.pricing.YPMPricingShipInfoImpl;
import com.pelmevel.ypm.business.price.plsearch.pricing.YPMPricelistSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YPMValidateCoupon extends YPMPricelistSearch
    implements YPMPricingCouponLine, YPMPricingOrder
{

    private List<YPMPricingCouponLine> couponLineList = null;

    public YPMValidateCoupon(YFSContext ctx)
    {
        super(ctx);
        // The list is sized for one element because it only ever holds this object, which stands
        // in as the order's single coupon line.
        couponLineList = new ArrayList<YPMPricingCouponLine>(1);
        couponLineList.add(this);
    }

    /**
     * Static and shared by every instance. It maps XML attribute names to property names and is
     * filled once by the static block below.
     */
    private static Map<String, String> _attrMap = new HashMap<>();

    
    public Map<String, String> getRegisteredXMLAttributeMap()
    {
        return _attrMap;
    }

    /**
     * Starts as an empty string rather than null, so getCoupon_Id never returns null unless it is
     * set to null.
     */
    private String couponID = "";

    public String getCoupon_Id()
    {
        return couponID;
    }

    public void setCoupon_Id(String couponID)
    {
        this.couponID = couponID;
    }

    /**
     * A void CouponID is rejected with YPM10000 before the superclass parses anything, so no
     * partial state is read for a request that has no coupon.
     */
    public void readXML(YFCElement couponElem)
    {
        String couponID = couponElem.getAttribute("CouponID");
        if(YFCObject.isVoid(couponID))
        {
            YFCException yex = new YFCException("YPM10000");
            yex.setAttribute("CouponID", "");
            throw yex;
        } else
        {
            super.readXML(couponElem);
            return;
        }

    }

    public YFCDocument validateCoupon(YFCElement inDocElem)
    {
        readXML(inDocElem);
        IYPMPriceableEntity priceable = new YPMPriceableOrder(getContext(), this);
        // The state is created for this priceable and then set on its priced entity, so the state
        // the rules are tested against is the one the entity holds.
        IPricingState state = (new YPMPricingStateFactory()).getState(getContext(), priceable, null);
        priceable.getPricedEntity().setRuleState(state);
        List<IRule> rules = (new CouponValidationRuleFactory()).getRules(getContext(), priceable);
        boolean bHasErrors = false;
        try
        {
            RuleEngine ruleEngine = new RuleEngine();
            ruleEngine.setHaltOnExceptions(true);
            // With no rules, the engine is never called and bHasErrors stays false.
            if(rules.size() > 0)
            {
                
                // Because the engine halts on exceptions, a failing rule surfaces as
                // RuleEngineHaltedException rather than as a true result.
                bHasErrors = ruleEngine.testRules(state, (ArrayList) rules);
            }
        }
        catch(RuleEngineHaltedException rhex)
        {
            // The halt is rethrown as YFCException, so callers see the platform's exception type
            // instead of the rule engine's.
            throw new YFCException(rhex);
        }
        if(bHasErrors)
        {
            // A true result is only logged; the method still builds and returns the output
            // document.
            _cat.error("This should never happen -- DoNothing Rule evaluated to false");
        }
        state.dumpState();
        // When no API template is configured, template is null and null is passed to both getXML
        // calls.
        YFCDocument templateDoc = YCPTemplateManager.getInstance().getAPITemplate(getContext(), "validateCoupon", inDocElem.getOwnerDocument(), null);
        YFCElement template = templateDoc == null ? null : templateDoc.getDocumentElement();
        YFCDocument outDoc = YFCDocument.createDocument(getContext().getYFCLocale());
        // The status is looked up by this coupon's ID, which readXML guarantees is not void.
        YFCElement rootElem = state.getCouponExecutionStatus(getCoupon_Id()).getXML(outDoc, template, "Coupon");
        outDoc.appendChild(rootElem);
        // The priceable is rendered into a separate document. Only its attributes are copied onto
        // the coupon root, so none of its child elements reach outDoc.
        YFCDocument pricingDoc = YFCDocument.createDocument(getContext().getYFCLocale());
        YFCElement priceableElem = priceable.getXML(pricingDoc, template, "Coupon");
        pricingDoc.appendChild(priceableElem);
        rootElem.setAttributes(priceableElem.getAttributes());
        return outDoc;
    }

    public List<YPMPricingCouponLine> getCouponLineList()
    {
        return couponLineList;
    }

    /**
     * The validation order carries no manual adjustments and no order reference, and it never
     * suppresses rule or shipping rule execution.
     */
    public List<YPMManualHeaderAdjustment> getManualAdjustmentList()
    {
        return null;
    }

    public String getOrder_Reference()
    {
        return null;
    }

    public boolean isShippingRuleExecutionSuppressed()
    {
        return false;
    }

    public boolean isRuleExecutionSuppressed()
    {
        return false;
    }

    private YPMPricingShipInfo pricingShipInfo;

    static 
    {
        _attrMap.put("PricingDate", "Pricing_Date");
        _attrMap.put("Currency", "Currency");
        _attrMap.put("EnterpriseCode", "Enterprise_Code");
        _attrMap.put("OrganizationCode", "Organization_Code");
        _attrMap.put("CustomerID", "Customer_Id");
        _attrMap.put("CouponID", "Coupon_Id");
        _attrMap.put("SelectionCriteria", "Selection_Criteria");
        // The Shipping attribute maps to the Pricing_Ship_Info property rather than to a plain
        // value.
        _attrMap.put("Shipping", "Pricing_Ship_Info");
    }
    
    public YPMPricingShipInfo getPricing_Ship_Info()
	{
		return pricingShipInfo;
	}
    
	public void setPricing_Ship_Info(YPMPricingShipInfo shipInfo)
	{
		pricingShipInfo = shipInfo;
	}
	
	{
		// Every instance starts with a non-null ship info object. setPricing_Ship_Info can replace
		// it, including with null.
		pricingShipInfo = new YPMPricingShipInfoImpl();
	}

	/**
	 * There are no manual rule adjustments, no suggested manual rule adjustments and no
	 * catalog-only rule run for coupon validation.
	 */
	public List<YPMManualRuleHeaderAdjustment> getManualRuleAdjustmentList() {
		return null;
	}

	@Override
	public boolean suggestManualRuleAdjustments() {
		return false;
	}

	@Override
	public boolean runCatalogOnlyRules() {
		return false;
	}
}
