/*
 * Builds the pricing actions for a quantity-tiered item rule: for each cart line whose item and
 * unit of measure match one of the rule's target items, it picks the highest quantity tier the
 * line reaches. It then attaches the line to that tier's multi-line action. Cart data is read
 * through the inherited getString and getNumeric property lookups, by paths such as "cart" and
 * "line[n]". isRuleTargetPresent uses the same target items, but checks their aggregated
 * quantities rather than single lines.
 */
package com.pelmevel.ypm.business.cartPricer.apps.rule;

import com.comergent.api.appservices.rulesEngine.IAction;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Target_Item;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.ypm.business.cartPricer.api.TieredQuantityActions;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingAction;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingRule;
import com.pelmevel.ypm.business.cartPricer.apps.ItemUOMStruct;
import com.pelmevel.ypm.business.cartPricer.apps.action.multiline.MultiLineBasePricingAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ItemQuantityRule extends BasePricingRule {

    //N.B:We assume list of actions are sorted by their quantity - ascending 
    private List<TieredQuantityActions> m_quantityTiers = null;

    /**
     * The tier list is held as the same list object that was passed in, not a copy.
     */
    public ItemQuantityRule(YPM_Pricing_Rule dbRule, List<TieredQuantityActions> actionList, YTimestamp pricingDate) {
        super(dbRule);
        m_quantityTiers = actionList;
        setPricingDate(pricingDate);
    }

    @Override
    public String getRuleName() {
        return "ItemQuantityRule";
    }

    /**
     * Returns list of Actions which needs to be executed by this rule.
     */
    @Override
    public ArrayList<IAction> getRuleActions() {
        // Maps each item and unit-of-measure pair to the indexes of the cart lines holding it; the
        // cast is unchecked.
        final Map<ItemUOMStruct, List<String>> itemLineIndexMap = (Map<ItemUOMStruct, List<String>>) getString(
                "cart", "itemLineIndexMap").getProperty()
                .getValue();
        // Keyed by tier quantity, so every line that reaches the same tier shares one action, and
        // that action is added to m_ruleAction once.
        final Map<Double, BasePricingAction> qtyXActions = new HashMap<Double, BasePricingAction>();
        final List<YPM_Pricing_Rule_Target_Item> targetItemList = m_dbRule.getPricing_Rule_Target_ItemList();
        Iterator<YPM_Pricing_Rule_Target_Item> iter = targetItemList.iterator();
        while (iter.hasNext()) {
            final YPM_Pricing_Rule_Target_Item aTargetItem = iter.next();
            final ItemUOMStruct itemStruct = new ItemUOMStruct(aTargetItem.getTarget_Item_ID(), aTargetItem.getTarget_UOM());
            if (itemLineIndexMap.containsKey(itemStruct)) {
                final List<String> lineIndexList = itemLineIndexMap.get(itemStruct);
                for (final Iterator<String> jiter = lineIndexList.iterator(); jiter.hasNext();) {
                    final String lineIndex = jiter.next();
                    final String path = "line[" + lineIndex + "]";
                    // When the rule ignores price locks, a line whose isPriceLocked is "Y" gets no
                    // tier at all.
                    if (m_dbRule.ignoreRuleOnPriceLock()) {
                        final String isUnitPriceLocked = (String) getString(path, "isPriceLocked").getProperty().getValue();
                        if (YFCCommon.equals("Y", isUnitPriceLocked)) {
                            continue;
                        }
                    }
                    final Double dQty = getQuantityForLine(path, itemStruct);
                    // If multiple Dom pricing rules exist for the same sku and
                    // if the quantity reaches
                    // all the thresholds then apply only the highest threshold
                    // one.
                    for (int i = m_quantityTiers.size() - 1; i >= 0; i--) {
                        final TieredQuantityActions tqa = m_quantityTiers.get(i);
                        // With tiers 5, 10 and 20 and a line quantity of 12, tier 20 fails and
                        // tier 10 matches; a quantity of 3 matches no tier, so that line is left
                        // out.
                        if (YFCDoubleUtils.greaterThanEqualTo(dQty, tqa.getQuantity())) {
                            MultiLineBasePricingAction bpa = (MultiLineBasePricingAction) qtyXActions.get(tqa.getQuantity());
                            if (bpa == null) {
                                // The first line to reach a tier uses that tier's own action
                                // object, which must be a MultiLineBasePricingAction or the cast
                                // throws.
                                bpa = (MultiLineBasePricingAction) tqa.getAction();
                                qtyXActions.put(tqa.getQuantity(), bpa);
                                m_ruleAction.add(bpa);
                            }
                            // The break keeps each line in at most one tier, the highest it
                            // reaches.
                            bpa.addLineIndex(lineIndex, getNumeric(path, "extendedPrice").getProperty().doubleValue());
                            break;
                        }
                    }
                }
            }
        }
        return m_ruleAction;
    }

    /**
     * Reads the line's quantity property; the item argument is unused here.
     */
    protected Double getQuantityForLine(final String sLinePath, final ItemUOMStruct anItemUOMStruct) {
        return (Double) getNumeric(sLinePath, "quantity").getProperty().getValue();
    }

    /**
     * whether the rule is applicable at current state of rule set engine
     */
    @Override
    public boolean isRuleTargetPresent() {
        final Map<ItemUOMStruct, List<String>> itemLineIndexMap = (Map<ItemUOMStruct, List<String>>) getString(
                "cart", "itemLineIndexMap").getProperty()
                .getValue();
        final List<YPM_Pricing_Rule_Target_Item> targetItemList = m_dbRule.getPricing_Rule_Target_ItemList();
        Iterator<YPM_Pricing_Rule_Target_Item> iter = targetItemList.iterator();
        while (iter.hasNext()) {
            final YPM_Pricing_Rule_Target_Item aTargetItem = iter.next();
            final ItemUOMStruct itemStruct = new ItemUOMStruct(aTargetItem.getTarget_Item_ID(), aTargetItem.getTarget_UOM());
            final Double dSKUCount = getSKUCount(itemStruct);
            // Any single target item with a positive aggregated count makes the rule applicable;
            // null counts are treated as absent.
            if (dSKUCount != null && dSKUCount > 0) {
                return true;
            }
        }
        return false;
    }

    protected Double getSKUCount(ItemUOMStruct itemStruct) {
        Double count = null;
        if (m_dbRule.ignoreRuleOnPriceLock()) {
            // The item struct's key is used as the property path, and the count read depends on
            // the rule's price-lock setting.
            count = (Double) getNumeric((String) itemStruct.getKey(), "aggregatedNonLockedQty").getProperty().getValue();
        } else {
            count = (Double) getNumeric((String) itemStruct.getKey(), "aggregatedQty").getProperty().getValue();
        }
        return count;
    }
}
