/*
 * Validates and defaults a pricing rule of the combination type, mutating the rule passed to the
 * constructor in place. New rules are flagged as item rules, and fields this rule type does not
 * use are cleared. The item operator code must be ALL_ITEMS or ANY_ITEM, and the rule must have
 * exactly one target item and exactly one action. That action's adjustment type and when-to-apply
 * value are then checked. Most checks run only for new records, changed attributes or loaded child
 * lists, so persisted values that were not touched are not rechecked.
 */
package com.pelmevel.ypm.business.pricingRule.manage;

import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_ActionDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_Target_ItemDBHome;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.yfc.core.YFCObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class YPMCombinationPricingRuleConfigurator extends YPMPricingRuleConfigurator {
    /**
     * The rule being configured; every method reads and writes this same object.
     */
    private YPM_Pricing_Rule aRule = null;

    public YPMCombinationPricingRuleConfigurator(YPM_Pricing_Rule aRule) {
        this.aRule = aRule;
    }

    public void doDefaultingForNewRecord() {
        // Only new records get this flag; doDefaulting does not set it.
        aRule.setIs_Item_Rule("Y");
    }

    public void doDefaulting() {
        // Clears rule fields a combination rule does not use; the attribute value target list is
        // replaced only when it is loaded and non-empty, so an unloaded list is left as it is.
        aRule.setMinimize_Number_Of_Shipments(null);
        aRule.setIs_Item_Attribute_Value_Rule(null);
        aRule.setCarrier_Service_Code(null);
        aRule.setDistribute_Adjustment(null);
        if (aRule.isPricing_Rule_Target_Attribute_ValueListLoaded() &&
                aRule.getPricing_Rule_Target_Attribute_ValueList().size() > 0)
            aRule.setPricing_Rule_Target_Attribute_ValueList(new ArrayList());
    }

    public void configureRuleCondition() {
        // A void operator code is reported as YPM10000 for a new record and YPM10002 for an
        // existing one, with the void code in the details.
        if (YFCObject.isVoid(aRule.getItem_Operator_Code())) {
            if (aRule.isNewRecord()) {
                Map errDtl = new HashMap();
                errDtl.put("ItemOperatorCode", aRule.getItem_Operator_Code());
                throwException(aRule, "YPM10000", errDtl);
            } else {
                Map errDtl = new HashMap();
                errDtl.put("ItemOperatorCode", aRule.getItem_Operator_Code());
                throwException(aRule, "YPM10002", errDtl);
            }
        }
        // The value check runs only for a new rule or a changed operator code; for example,
        // changing it to SOME_ITEMS reports YPM10041.
        if (aRule.isNewRecord() || aRule.hasAttributeChanged("", "ItemOperatorCode")) {
            if (!(YFCObject.equals(aRule.getItem_Operator_Code(), "ALL_ITEMS") ||
                    YFCObject.equals(aRule.getItem_Operator_Code(), "ANY_ITEM"))) {
                Map errDtl = new HashMap();
                errDtl.put("ItemOperatorCode", aRule.getItem_Operator_Code());
                throwException(aRule, "YPM10041", errDtl);
            }

        }

    }

    public void configureRuleTarget() {
        // Exactly one target item is required: an empty list reports YPM10042 with an empty detail
        // value, and a list of 3 reports YPM10043 with "3".
        if (aRule.isNewRecord() || aRule.isPricing_Rule_Target_ItemListLoaded()) {
            if (aRule.getPricing_Rule_Target_ItemList().size() <= 0) {
                Map errDtl = new HashMap();
                errDtl.put(YPM_Pricing_Rule_Target_ItemDBHome.getInstance().getXMLName(), "");
                //throw exception
                throwException(aRule, "YPM10042", errDtl);
            } else if (aRule.getPricing_Rule_Target_ItemList().size() > 1) {
                Map errDtl = new HashMap();
                errDtl.put(YPM_Pricing_Rule_Target_ItemDBHome.getInstance().getXMLName(), Integer.toString(aRule.getPricing_Rule_Target_ItemList().size()));
                //throw exception
                throwException(aRule, "YPM10043", errDtl);
            }
        }
    }

    public void configureRuleAction() {
        // Exactly one action is required: 0 actions report YPM10045 with "0", and 2 report
        // YPM10046 with "2".
        if (aRule.isNewRecord() || aRule.isPricing_Rule_ActionListLoaded()) {
            if (aRule.getPricing_Rule_ActionList().size() <= 0) {
                Map errDtl = new HashMap();
                errDtl.put(YPM_Pricing_Rule_ActionDBHome.getInstance().getXMLName(),
                        Integer.toString(aRule.getPricing_Rule_ActionList().size()));
                throwException(aRule, "YPM10045", errDtl);
            } else if (aRule.getPricing_Rule_ActionList().size() > 1) {
                Map errDtl = new HashMap();
                errDtl.put(YPM_Pricing_Rule_ActionDBHome.getInstance().getXMLName(),
                        Integer.toString(aRule.getPricing_Rule_ActionList().size()));
                throwException(aRule, "YPM10046", errDtl);
            }
            /*
            * if only one action then check whether the action matches value
            * */
            YPM_Pricing_Rule_Action anAction = aRule.getPricing_Rule_ActionList().get(0);
            // Only ABSOLUTE and PERCENT are accepted, and only on a new action or a changed
            // adjustment type.
            if (anAction.isNewRecord() || anAction.hasAttributeChanged("", "AdjustmentType")) {
                if (!(YFCObject.equals(anAction.getAdjustment_Type(), "ABSOLUTE") ||
                        YFCObject.equals(anAction.getAdjustment_Type(), "PERCENT"))) {
                    Map errDtl = new HashMap();
                    errDtl.put("AdjustmentType", anAction.getAdjustment_Type());
                    throwException(aRule, "YPM10047", errDtl);
                }
            }
            //Check When to Apply.
            //Manual rules default to ALL when nothing is given.
            if (aRule.isManualRule() && YFCObject.isVoid(anAction.getWhen_To_Apply())) {
                // Runs before the change check below, so a manual rule with no value is checked as
                // ALL.
                anAction.setWhen_To_Apply("ALL");
            }
            if (anAction.isNewRecord() || anAction.hasAttributeChanged("", "WhenToApply")) {
                // Two checks share code YPM10040: a manual rule must use ALL, and any rule must
                // use one of three values; EACH_COMBINATION on a manual rule passes the second
                // check but fails the first.
                if (aRule.isManualRule() && !YFCObject.equals(anAction.getWhen_To_Apply(), "ALL")) {
                    Map errDtl = new HashMap();
                    errDtl.put("IsManualRule", aRule.getIs_Manual_Rule());
                    errDtl.put("WhenToApply", anAction.getWhen_To_Apply());
                    throwException(aRule, "YPM10040", errDtl);
                }

                if (!(YFCObject.equals(anAction.getWhen_To_Apply(), "ALL") ||
                        YFCObject.equals(anAction.getWhen_To_Apply(), "EACH_COMBINATION") ||
                        YFCObject.equals(anAction.getWhen_To_Apply(), "SINGLE_ITEM"))) {
                    Map errDtl = new HashMap();
                    errDtl.put("WhenToApply", anAction.getWhen_To_Apply());
                    throwException(aRule, "YPM10040", errDtl);
                }
            }
            //Clear values not used by this rule type.
            anAction.setQuantity(null);
            anAction.setOrder_Total(null);
            // Quantity and order total are cleared on every call, but the maximum manual
            // adjustment is kept for manual rules only.
            if (!aRule.isManualRule()) {
                anAction.setMaximum_Manual_Adjustment(null);
            }
        }
    }
}
