/*
 * Adapts a YPMPricingOrder for pricing. It wraps each input order line in a YPMPriceableOrderLine
 * and builds the rule query that finds item-quantity and surcharge rule attribute values for the
 * pricing organization. Order-level flags, references, shipping info, coupon lines and manual
 * adjustments are passed through from the pricing object by casting it to YPMPricingOrder. The
 * priced result is an YPMPricedOrderImpl that is created on first request and then reused, unless
 * setPricedEntity replaces it.
 */
package com.pelmevel.ypm.business.price.order.priceable;

import com.pelmevel.shared.dbclasses.YPM_Pricing_RuleDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_Target_Attribute_ValueDBHome;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.pricing.YPMManualHeaderAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMManualRuleHeaderAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMPricingCouponLine;
import com.pelmevel.shared.ypm.pricing.YPMPricingOrder;
import com.pelmevel.shared.ypm.pricing.YPMPricingOrderLine;
import com.pelmevel.shared.ypm.pricing.YPMPricingShipInfo;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntityLine;
import com.pelmevel.ypm.business.price.YPMPricedEntity;
import com.pelmevel.ypm.business.price.item.priceable.YPMPriceableItem;
import com.pelmevel.ypm.business.price.order.priced.YPMPricedOrderImpl;

import java.util.ArrayList;
import java.util.List;

public class YPMPriceableOrder extends YPMPriceableItem {

    public YPMPriceableOrder(YFSContext oCtx, YPMPricingOrder pricingObj) {
        super(oCtx, pricingObj);
    }

    @Override
    protected void initializeLines() {
        List inputLineList = getPricingObject().getPricingLineList();
        List oLineList = new ArrayList();
        
        // If the input has no line list, the loop is skipped and an empty list is stored, so later
        // callers see zero lines rather than null.
        if(getPricingObject().getPricingLineList() != null){
            for(int i=0; i<inputLineList.size(); i++){
                // Each input element must be a YPMPricingOrderLine, or the cast fails. Its
                // position i is kept as the line index, which YPMPriceableOrderLine.getUnitPrice
                // later uses to find the priced line at the same position.
                IYPMPriceableEntityLine lineItem = new YPMPriceableOrderLine((YPMPricingOrderLine)inputLineList.get(i), i, this);
                oLineList.add(lineItem);
                addLineToMap(lineItem);
            }
        }                 
        // The input lines are replaced by their priceable wrappers, in the same order.
        setPricingLineList(oLineList);
    }

    /**
     * Indicates whether line quantities are rolled up by item ID.
     *
     * @return boolean true if line quantity roll-up is performed
     */
    public boolean aggregateLineQuantityEnabled()
    {
        // Always on for orders; no input turns quantity roll-up off.
        return true;
    }



	private YPMPricedEntity pricedEntity=null;
	/**
	 * Returns the YPMPricedEntity of this order, creating it on first use.
	 */
	public YPMPricedEntity getPricedEntity(){
		// Built on first call and cached, so every later call returns the same priced order.
		if(pricedEntity == null)
			pricedEntity = new YPMPricedOrderImpl(oCtx,this);
		return pricedEntity;
	}

	public void setPricedEntity(YPMPricedEntity pricedEntity){
		this.pricedEntity = pricedEntity;
	}	

    /**
     * Builds the where clause for rule target attribute values, limited to item quantity rules
     * of the pricing organization and, unless shipping rules are suppressed, surcharge rules.
     */
    protected PLTQueryBuilder getItemAttributeValueWhereClause(){
        PLTQueryBuilder attrQry = new PLTQueryBuilder(YPM_Pricing_Rule_Target_Attribute_ValueDBHome.getInstance(), true);
        PLTQueryBuilder ruleQry = new PLTQueryBuilder(YPM_Pricing_RuleDBHome.getInstance(), true);

        // The parentheses group the rule types so that an OR cannot escape the organization
        // condition. With shipping rules active, this gives ORGANIZATION_CODE = org AND (RULE_TYPE
        // = ITEM_QUANTITY OR RULE_TYPE = SURCHARGE). With them suppressed, only ITEM_QUANTITY
        // remains inside the parentheses.
        ruleQry.appendString("ORGANIZATION_CODE","=",getPricingOrgCode()).
                appendAND().appendOpenParenthesis().
                appendString("RULE_TYPE", "=", "ITEM_QUANTITY");

        if(!isShippingRuleExecutionSuppressed()){
            ruleQry.appendOR().appendString("RULE_TYPE", "=", "SURCHARGE");
        }
        ruleQry.appendCloseParenthesis();

	 	// The rule conditions are placed inside an EXISTS subquery on YPM_PRICING_RULE, which
	 	// becomes the filter for the attribute value query.
	 	attrQry.append(" EXISTS ( SELECT '1' FROM YPM_PRICING_RULE ").
                 appendQueryBuilder(ruleQry).
                 append(" ) ");

		return attrQry;
	}

  private List <YPMManualHeaderAdjustment> manualAdjustmentList = null;

    public List<YPMManualHeaderAdjustment> getManualAdjustmentList()
    {
        // Read from the pricing order once and cached. If the order returns null, it is fetched
        // again on every call.
        if(this.manualAdjustmentList == null){
            YPMPricingOrder order = (YPMPricingOrder)getPricingObject();
            manualAdjustmentList = order.getManualAdjustmentList();
        }
        return manualAdjustmentList;
    }

    /**
     * Not cached, so a change to the pricing object's flag is seen at once.
     */
    public boolean isRuleExecutionSuppressed()
    {
        return getPricingObject().isRuleExecutionSuppressed();
    }

    public boolean isShippingRuleExecutionSuppressed()
    {
        // This cast, and the same cast in the getters below, holds only while the pricing object
        // is the YPMPricingOrder given to the constructor.
        YPMPricingOrder order = (YPMPricingOrder)getPricingObject();
        return order.isShippingRuleExecutionSuppressed();
    }

    public String getOrder_Reference()
    {
        YPMPricingOrder order = (YPMPricingOrder)getPricingObject();
        return order.getOrder_Reference();
    }

    public YPMPricingShipInfo getPricing_Ship_Info()
    {
        YPMPricingOrder order = (YPMPricingOrder)getPricingObject();
        return order.getPricing_Ship_Info();
    }

    public List<YPMPricingCouponLine> getCouponLineList()
    {
        YPMPricingOrder order = (YPMPricingOrder)getPricingObject();
        return order.getCouponLineList();
    }

    public List<YPMManualRuleHeaderAdjustment> getManualRuleAdjustmentList()
    {
         YPMPricingOrder order = (YPMPricingOrder)getPricingObject();
        return order.getManualRuleAdjustmentList();
    }

    public boolean suggestManualRuleAdjustments()
    {
         YPMPricingOrder order = (YPMPricingOrder)getPricingObject();
        return order.suggestManualRuleAdjustments();
    }

    public boolean runCatalogOnlyRules()
    {
        YPMPricingOrder order = (YPMPricingOrder)getPricingObject();
        return order.runCatalogOnlyRules();
    }
}
