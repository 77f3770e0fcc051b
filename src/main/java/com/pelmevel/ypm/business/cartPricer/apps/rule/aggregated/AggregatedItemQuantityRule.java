/*
 * Applies tiered quantity pricing to the rule's target items, using each item's cart-wide
 * aggregate quantity rather than a single line's quantity. getRuleActions walks the rule's target
 * item and unit-of-measure pairs and finds their cart lines through the cart's item-to-line-index
 * map. It skips locked or manually adjusted lines when the rule says to, and picks the highest
 * tier the quantity from getQuantityForLine meets. Lines of one item that reach the same tier are
 * grouped under one cloned action, and the grouped actions are collected in m_ruleAction.
 */
package com.pelmevel.ypm.business.cartPricer.apps.rule.aggregated;

import com.comergent.api.appservices.rulesEngine.IAction;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Target_Item;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.ypm.business.cartPricer.api.TieredQuantityActions;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingAction;
import com.pelmevel.ypm.business.cartPricer.apps.ItemUOMStruct;
import com.pelmevel.ypm.business.cartPricer.apps.action.multiline.MultiLineBasePricingAction;
import com.pelmevel.ypm.business.cartPricer.apps.rule.ItemQuantityRule;
import com.pelmevel.ypm.business.cartPricer.bizAPI.YPMRuleEngineState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AggregatedItemQuantityRule extends ItemQuantityRule {

    //N.B:We assume list of actions are sorted by THEIR quantity - ascending 
    private List<TieredQuantityActions> m_quantityTiers = null;

    /**
     * The tier list is passed to the parent and also kept in this class's own field, which
     * getRuleActions scans.
     */
    public AggregatedItemQuantityRule(YPM_Pricing_Rule dbRule, List<TieredQuantityActions> actionList, YTimestamp pricingDate) {
        super(dbRule, actionList, pricingDate);
        m_quantityTiers = actionList;
    }

    @Override
    protected Double getQuantityForLine(final String sLinePath, final ItemUOMStruct anItemUOMStruct) {
        // The aggregate is looked up under the item key, so all of an item's lines share one
        // quantity whatever sLinePath names.
        Double dQty = null;
        // With price locks ignored, the non-locked aggregate is used, so locked quantity can't
        // push an item over a tier.
        if (m_dbRule.ignoreRuleOnPriceLock()) {
            dQty = (Double) getNumeric((String) anItemUOMStruct.getKey(), "aggregatedNonLockedQty").getProperty().getValue();
        } else {
            dQty = (Double) getNumeric((String) anItemUOMStruct.getKey(), "aggregatedQty").getProperty().getValue();
        }
        // Manually adjusted quantity for this item is taken off. Example: 15 aggregated minus 5
        // adjusted leaves 10.
        if (m_dbRule.ignoreRuleOnManualAdjustment()) {
            Map<ItemUOMStruct, Double> itemManualQtyMap = (Map<ItemUOMStruct, Double>) getString("cart",
                    "productManualItemQtyMap").getProperty().getValue();
            Double dManuallyAdjustedItemQty = itemManualQtyMap.get(anItemUOMStruct);
            dQty = dQty - dManuallyAdjustedItemQty;
        }
        return dQty;
    }

    /**
     * Returns list of Actions which needs to be executed by this rule.
     */
    @Override
    public ArrayList<IAction> getRuleActions() {
        final Map<ItemUOMStruct, List<String>> itemLineIndexMap = (Map<ItemUOMStruct, List<String>>) getString(
                "cart", "itemLineIndexMap").getProperty()
                .getValue();
        final Map<String, BasePricingAction> qtyXActions = new HashMap<String, BasePricingAction>();
        final List<YPM_Pricing_Rule_Target_Item> targetItemList = m_dbRule.getPricing_Rule_Target_ItemList();
        Iterator<YPM_Pricing_Rule_Target_Item> iter = targetItemList.iterator();
        while (iter.hasNext()) {
            final YPM_Pricing_Rule_Target_Item aTargetItem = iter.next();
            // A key is built from the target's item ID and unit of measure to look up its lines;
            // target items with no cart lines are passed over.
            final ItemUOMStruct itemStruct = new ItemUOMStruct(aTargetItem.getTarget_Item_ID(), aTargetItem.getTarget_UOM());
            if (itemLineIndexMap.containsKey(itemStruct)) {
                final List<String> lineIndexList = itemLineIndexMap.get(itemStruct);
                for (final Iterator<String> jiter = lineIndexList.iterator(); jiter.hasNext();) {
                    final String lineIndex = jiter.next();
                    final String path = "line[" + lineIndex + "]";
                    // A price-locked line takes no part when the rule ignores locks.
                    if (m_dbRule.ignoreRuleOnPriceLock()) {
                        final String isUnitPriceLocked = (String) getString(path, "isPriceLocked").getProperty().getValue();
                        if (YFCCommon.equals("Y", isUnitPriceLocked)) {
                            continue;
                        }
                    }
                    if (m_dbRule.ignoreRuleOnManualAdjustment()) {
                        // A line with any manual adjustment is left out when the rule ignores
                        // manual adjustments.
                        if (((YPMRuleEngineState) getState()).hasAnyManualAdjustment(lineIndex)) {
                            continue;
                        }
                    }

                    // If multiple Dom pricing rules exist for the same sku and
                    // if the quantity reaches
                    // all the thresholds then apply only the highest threshold
                    // one.
                    final Double dQty = getQuantityForLine(path, itemStruct);
                    // Scanning from the end finds the highest tier first. Example: tiers 2, 6 and
                    // 12 with a quantity of 7 fail at 12 and match at 6.
                    for (int i = m_quantityTiers.size() - 1; i >= 0; i--) {
                        final TieredQuantityActions tqa = m_quantityTiers.get(i);
                        if (YFCDoubleUtils.greaterThanEqualTo(dQty, tqa.getQuantity())) {
                            // The key combines the item key and the tier quantity, so lines of the
                            // same item at the same tier share one action.
                            String sMapKey = itemStruct.getKey() + "||" + tqa.getQuantity().toString();

                            MultiLineBasePricingAction bpa = (MultiLineBasePricingAction) qtyXActions.get(sMapKey);
                            if (bpa == null) {
                                bpa = (MultiLineBasePricingAction) tqa.getAction();
                                // A clone is made so each item and tier gets its own action to
                                // collect lines in, leaving the tier's action unchanged. The clone
                                // goes into m_ruleAction only when the key is first seen.
                                bpa = (MultiLineBasePricingAction) bpa.clone();
                                qtyXActions.put(sMapKey, bpa);
                                m_ruleAction.add(bpa);
                            }

                            // The line index and its extended price are added to the shared
                            // action.
                            bpa.addLineIndex(lineIndex, getNumeric(path, "extendedPrice").getProperty().doubleValue());
                            // After the highest matching tier is used, lower tiers are not tried
                            // for this line.
                            break;
                        }
                    }
                }
            }
        }
        // The returned list holds one action per item and tier that had at least one eligible
        // line.
        return m_ruleAction;
    }
}
