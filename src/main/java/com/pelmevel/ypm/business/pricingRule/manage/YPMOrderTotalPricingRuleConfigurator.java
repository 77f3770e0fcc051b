/*
 * Prepares and validates a pricing rule of the order-total kind; the rule is given to the
 * constructor and changed in place. Defaulting clears single-value fields and empties item and
 * attribute lists that this kind of rule does not use. Action configuration checks the order
 * total, adjustment type and when-to-apply value of each action. It then overwrites the quantity
 * and when-to-apply fields. Failures go through the inherited throwException with an error code
 * and a detail map.
 */
package com.pelmevel.ypm.business.pricingRule.manage;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.yfc.core.YFCObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class YPMOrderTotalPricingRuleConfigurator extends YPMPricingRuleConfigurator {
    private YPM_Pricing_Rule aRule = null;

    public YPMOrderTotalPricingRuleConfigurator(YPM_Pricing_Rule aRule) {
        this.aRule = aRule;
    }

    public void doDefaultingForNewRecord() {
        //nothing required
    }

    /**
     * A list is replaced with an empty one only when it is loaded and has entries. A list that is
     * not loaded is left alone.
     */
    public void doDefaulting() {
        aRule.setItem_Operator_Code(null);
        aRule.setMinimize_Number_Of_Shipments(null);
        aRule.setIs_Item_Attribute_Value_Rule(null);
        aRule.setCarrier_Service_Code(null);
        aRule.setIgnore_Rule_On_Price_Lock(null);
        if (aRule.isPricing_Rule_Target_Attribute_ValueListLoaded() &&
                aRule.getPricing_Rule_Target_Attribute_ValueList().size() > 0)
            aRule.setPricing_Rule_Target_Attribute_ValueList(new ArrayList());
        if (aRule.isPricing_Rule_Target_ItemListLoaded() &&
                aRule.getPricing_Rule_Target_ItemList().size() > 0)
            aRule.setPricing_Rule_Target_ItemList(new ArrayList());
        if (aRule.isPricing_Rule_ItemListLoaded() && aRule.getPricing_Rule_ItemList().size() > 0)
            aRule.setPricing_Rule_ItemList(new ArrayList());

    }

    public void configureRuleCondition() {
        //nothing to configure.
    }

    /**
     * Empties the rule item list and target attribute value list. The target item list is emptied
     * only in doDefaulting.
     */
    public void configureRuleTarget() {
        if (aRule.isPricing_Rule_ItemListLoaded() &&
                aRule.getPricing_Rule_ItemList().size() > 0)
            aRule.setPricing_Rule_ItemList(new ArrayList());
        if (aRule.isPricing_Rule_Target_Attribute_ValueListLoaded() &&
                aRule.getPricing_Rule_Target_Attribute_ValueList().size() > 0)
            aRule.setPricing_Rule_Target_Attribute_ValueList(new ArrayList());
    }

    public void configureRuleAction() {
        // Actions are checked only for a new rule or when the action list is already loaded.
        if (aRule.isNewRecord() || aRule.isPricing_Rule_ActionListLoaded()) {
            Iterator iter = aRule.getPricing_Rule_ActionList().iterator();
            while (iter.hasNext()) {
                YPM_Pricing_Rule_Action anAction = (YPM_Pricing_Rule_Action) iter.next();
                //check order total
                if (anAction.isNewRecord() || anAction.hasAttributeChanged("", "OrderTotal")) {
                    if (YFCObject.isVoid(anAction.getOrder_Total())) {
                        Map errDtl = new HashMap();
                        errDtl.put("PricingRuleActionKey", anAction.getPricing_Rule_Action_Key());
                        errDtl.put("AdjustmentType", anAction.getAdjustment_Type());
                        throwException(aRule, "YPM10054", errDtl);
                    }
                }
                //Check Adjustment Type
                if (anAction.isNewRecord() || anAction.hasAttributeChanged("", "AdjustmentType")) {
                    // Only ABSOLUTE or PERCENT pass this check. Any other value raises YPM10047
                    // with the offending type in the details.
                    if (!(YFCObject.equals(anAction.getAdjustment_Type(), "ABSOLUTE") ||
                            YFCObject.equals(anAction.getAdjustment_Type(), "PERCENT"))) {
                        Map errDtl = new HashMap();
                        errDtl.put("AdjustmentType", anAction.getAdjustment_Type());
                        throwException(aRule, "YPM10047", errDtl);
                    }
                }
                // An empty value passes, while any non-empty value other than SINGLE_ITEM raises
                // YPM10040.
                if (!YFCObject.isVoid(anAction.getWhen_To_Apply())) {
                    if (!(YFCObject.equals(anAction.getWhen_To_Apply(), "SINGLE_ITEM"))) {
                        Map errDtl = new HashMap();
                        errDtl.put("WhenToApply", anAction.getWhen_To_Apply());
                        throwException(aRule, "YPM10040", errDtl);

                    }
                }
                //Clear out values
                anAction.setQuantity(null);
                // Set after validation, so an action that arrived with an empty value ends up as
                // SINGLE_ITEM.
                anAction.setWhen_To_Apply("SINGLE_ITEM");
                // Maximum manual adjustment is kept only on manual rules and cleared on all
                // others.
                if (!aRule.isManualRule()) {
                    anAction.setMaximum_Manual_Adjustment(null);
                }
            }
        }
    }

}
