/*
 * Validates and defaults a pricing rule of the item quantity type, mutating the rule passed to the
 * constructor. New rules are flagged as item rules, and unused rule fields and the rule item list
 * are cleared. The attribute value flag is inferred from the target attribute values unless it was
 * changed explicitly. Each action must have a valid adjustment type, a quantity, and a
 * when-to-apply value of ALL or SINGLE_ITEM. The rule targets either item attribute values or
 * target items, never both. When the mode is new or changed, the unused list is moved to the
 * deleted list. Otherwise, loaded lists that do not fit the mode are only reported.
 */
package com.pelmevel.ypm.business.pricingRule.manage;

import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_Target_Attribute_ValueDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_Target_ItemDBHome;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class YPMItemQtyPricingRuleConfigurator extends YPMPricingRuleConfigurator {

    /**
     * Logger used for verbose tracing of the target checks.
     */
    private static final YFCLogCategory _cat = YFCLogCategory.instance(YPMItemQtyPricingRuleConfigurator.class);
    /**
     * The rule being configured; every method reads and writes this same object.
     */
    private YPM_Pricing_Rule aRule = null;

    public YPMItemQtyPricingRuleConfigurator(YPM_Pricing_Rule aRule) {
        this.aRule = aRule;
    }

    public void doDefaultingForNewRecord() {
        aRule.setIs_Item_Rule("Y");
    }

    public void doDefaulting() {
        aRule.setMinimize_Number_Of_Shipments(null);
        aRule.setCarrier_Service_Code(null);
        aRule.setItem_Operator_Code(null);
        aRule.setDistribute_Adjustment(null);
        // The rule item list is replaced with an empty list only when it is loaded and non-empty.
        if (aRule.isPricing_Rule_ItemListLoaded() &&
                aRule.getPricing_Rule_ItemList().size() > 0)
            aRule.setPricing_Rule_ItemList(new ArrayList());
        // Sets the flag to Y when attribute value targets exist, unless the caller changed the
        // flag, in which case the explicit value is kept.
        if (aRule.isPricing_Rule_Target_Attribute_ValueListLoaded() &&
                !aRule.hasAttributeChanged("", "IsItemAttributeValueRule") &&
                aRule.getPricing_Rule_Target_Attribute_ValueList().size() > 0) {
            aRule.setIs_Item_Attribute_Value_Rule("Y");
        }
    }

    public void configureRuleAction() {
        // Unlike the single-action combination rule, every action in the list is validated.
        if (aRule.isNewRecord() || aRule.isPricing_Rule_ActionListLoaded()) {
            Iterator iter = aRule.getPricing_Rule_ActionList().iterator();
            while (iter.hasNext()) {
                YPM_Pricing_Rule_Action anAction = (YPM_Pricing_Rule_Action) iter.next();
                //Check Adjustment Type
                if (anAction.isNewRecord() || anAction.hasAttributeChanged("", "AdjustmentType")) {
                    if (!(YFCObject.equals(anAction.getAdjustment_Type(), "ABSOLUTE") ||
                            YFCObject.equals(anAction.getAdjustment_Type(), "PERCENT"))) {
                        Map errDtl = new HashMap();
                        errDtl.put("AdjustmentType", anAction.getAdjustment_Type());
                        throwException(aRule, "YPM10047", errDtl);
                    }
                }
                //Quantity is mandatory
                if (anAction.isNewRecord() || anAction.hasAttributeChanged("", "Quantity")) {
                    if (YFCObject.isVoid(anAction.getQuantity())) {
                        Map errDtl = new HashMap();
                        errDtl.put("PricingRuleActionKey", anAction.getPricing_Rule_Action_Key());
                        errDtl.put("AdjustmentType", anAction.getAdjustment_Type());
                        throwException(aRule, "YPM10053", errDtl);
                        continue;
                    }
                }

                //Check When to Apply.
                //Manual rules default to ALL when nothing is given.
                if (aRule.isManualRule() && YFCObject.isVoid(anAction.getWhen_To_Apply())) {
                    // Runs before the change check below, so a manual rule with no value is
                    // checked as ALL.
                    anAction.setWhen_To_Apply("ALL");
                }
                if (anAction.isNewRecord() || anAction.hasAttributeChanged("", "WhenToApply")) {
                    // A manual rule must use ALL; any rule must use ALL or SINGLE_ITEM, so
                    // EACH_COMBINATION, which is valid for combination rules, reports YPM10040
                    // here.
                    if (aRule.isManualRule() && !YFCObject.equals(anAction.getWhen_To_Apply(), "ALL")) {
                        Map errDtl = new HashMap();
                        errDtl.put("IsManualRule", aRule.getIs_Manual_Rule());
                        errDtl.put("WhenToApply", anAction.getWhen_To_Apply());
                        throwException(aRule, "YPM10040", errDtl);
                    }

                    if (!(YFCObject.equals(anAction.getWhen_To_Apply(), "ALL") ||
                            YFCObject.equals(anAction.getWhen_To_Apply(), "SINGLE_ITEM"))) {
                        Map errDtl = new HashMap();
                        errDtl.put("WhenToApply", anAction.getWhen_To_Apply());
                        throwException(aRule, "YPM10040", errDtl);

                    }
                }
                // Quantity is kept because it is this rule's required input; only order total is
                // cleared, plus the maximum manual adjustment for non-manual rules.
                anAction.setOrder_Total(null);
                if (!aRule.isManualRule()) {
                    anAction.setMaximum_Manual_Adjustment(null);
                }

            }

        }
    }

    /**
     * Item quantity rules have no condition to check; the item operator code is cleared in
     * doDefaulting.
     */
    public void configureRuleCondition() {
        //nothing to configure
    }

    public void configureRuleTarget() {
        _cat.verbose("aRule.isNewRecord() : " + aRule.isNewRecord() +
                " aRule.hasAttributeChanged(\"\", YPM_Pricing_Rule.IS_ITEM_ATTRIBUTE_VALUE_RULE) : " +
                aRule.hasAttributeChanged("", "IsItemAttributeValueRule"));
        // On a new rule or a changed flag, the lists are reconciled: the list for the unused mode
        // is moved to its deleted list and replaced, then the list that is kept must be non-empty.
        if (aRule.isNewRecord() || aRule.hasAttributeChanged("", "IsItemAttributeValueRule")) {
            if (YFCObject.equals(aRule.getIs_Item_Attribute_Value_Rule(), "Y")) {
                //Attribute value rules carry no target items; mark existing ones for deletion.
                if (aRule.getPricing_Rule_Target_ItemList().size() > 0) {
                    // For example, switching the flag to Y with 2 target items moves both to the
                    // deleted list and empties the item list; with no attribute values, YPM10048
                    // is reported.
                    aRule.getDeletedPricing_Rule_Target_ItemList().addAll(aRule.getPricing_Rule_Target_ItemList());
                    aRule.setPricing_Rule_Target_ItemList(new ArrayList());
                }
                if (aRule.getPricing_Rule_Target_Attribute_ValueList().size() <= 0) {
                    Map errDtl = new HashMap();
                    errDtl.put(YPM_Pricing_Rule_Target_Attribute_ValueDBHome.getInstance().getXMLName(),
                            Integer.toString(aRule.getPricing_Rule_Target_Attribute_ValueList().size()));
                    throwException(aRule, "YPM10048", errDtl);
                }
            } else {
                // Any flag value other than Y, including a void one, is treated as item-target
                // mode.
                if (aRule.getPricing_Rule_Target_Attribute_ValueList().size() > 0) {
                    aRule.getDeletedPricing_Rule_Target_Attribute_ValueList().
                            addAll(aRule.getPricing_Rule_Target_Attribute_ValueList());
                    aRule.setPricing_Rule_Target_Attribute_ValueList(new ArrayList());
                }
                if (aRule.getPricing_Rule_Target_ItemList().size() <= 0) {
                    Map errDtl = new HashMap();
                    errDtl.put(YPM_Pricing_Rule_Target_ItemDBHome.getInstance().getXMLName(), Integer.toString(aRule.getPricing_Rule_Target_ItemList().size()));
                    //throw exception
                    throwException(aRule, "YPM10049", errDtl);
                }
            }
        } else {
            // Without changes nothing is moved; only loaded lists are checked. Target items on a Y
            // rule report YPM10050, and no attribute values report YPM10048.
            _cat.verbose("No mods so checking based on flag");
            _cat.verbose("aRule.isPricing_Rule_Target_ItemListLoaded(): " + aRule.isPricing_Rule_Target_ItemListLoaded() +
                    "aRule.getPricing_Rule_Target_ItemList().size()" + aRule.getPricing_Rule_Target_ItemList().size());
            if (YFCObject.equals(aRule.getIs_Item_Attribute_Value_Rule(), "Y")) {
                if (aRule.isPricing_Rule_Target_ItemListLoaded() && aRule.getPricing_Rule_Target_ItemList().size() > 0) {
                    Map errDtl = new HashMap();
                    errDtl.put(YPM_Pricing_Rule_Target_ItemDBHome.getInstance().getXMLName(),
                            Integer.toString(aRule.getPricing_Rule_Target_ItemList().size()));
                    throwException(aRule, "YPM10050", errDtl);
                }
                if (aRule.isPricing_Rule_Target_Attribute_ValueListLoaded() &&
                        aRule.getPricing_Rule_Target_Attribute_ValueList().size() <= 0) {
                    Map errDtl = new HashMap();
                    errDtl.put(YPM_Pricing_Rule_Target_Attribute_ValueDBHome.getInstance().getXMLName(),
                            Integer.toString(aRule.getPricing_Rule_Target_Attribute_ValueList().size()));
                    throwException(aRule, "YPM10048", errDtl);
                }
            } else {
                // In item-target mode, attribute values report YPM10051, and an empty loaded
                // target item list reports YPM10049.
                if (aRule.isPricing_Rule_Target_Attribute_ValueListLoaded() &&
                        aRule.getPricing_Rule_Target_Attribute_ValueList().size() > 0) {
                    Map errDtl = new HashMap();
                    errDtl.put(YPM_Pricing_Rule_Target_Attribute_ValueDBHome.getInstance().getXMLName(),
                            Integer.toString(aRule.getPricing_Rule_Target_Attribute_ValueList().size()));
                    throwException(aRule, "YPM10051", errDtl);
                }
                if (aRule.isPricing_Rule_Target_ItemListLoaded() &&
                        aRule.getPricing_Rule_Target_ItemList().size() <= 0) {
                    Map errDtl = new HashMap();
                    errDtl.put(YPM_Pricing_Rule_Target_ItemDBHome.getInstance().getXMLName(), Integer.toString(aRule.getPricing_Rule_Target_ItemList().size()));
                    //throw exception
                    throwException(aRule, "YPM10049", errDtl);
                }
            }
        }
    }
}
