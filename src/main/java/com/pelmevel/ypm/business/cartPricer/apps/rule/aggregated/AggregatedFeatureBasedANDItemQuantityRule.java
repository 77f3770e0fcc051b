/*
 * Prices cart lines by quantity tiers, where the quantity for each item and unit of measure comes
 * from a cart-wide aggregate rather than from the line itself. getRuleActions reads cart maps of
 * item features and item line indices. It keeps the items whose features pass isSubsetOf against
 * the rule's target attribute values, skips locked or manually adjusted lines when the rule says
 * to, and picks the highest tier that the aggregate quantity meets. It then groups lines into one
 * cloned action per item and tier. getQuantityForLine supplies the aggregate, less any manually
 * adjusted quantity.
 */
package com.pelmevel.ypm.business.cartPricer.apps.rule.aggregated;

import com.comergent.api.appservices.rulesEngine.IAction;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Target_Attribute_Value;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.ypm.business.cartPricer.api.TieredQuantityActions;
import com.pelmevel.ypm.business.cartPricer.apps.ItemUOMStruct;
import com.pelmevel.ypm.business.cartPricer.apps.action.multiline.MultiLineBasePricingAction;
import com.pelmevel.ypm.business.cartPricer.apps.rule.FeatureBasedANDItemQuantityRule;
import com.pelmevel.ypm.business.cartPricer.bizAPI.YPMRuleEngineState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AggregatedFeatureBasedANDItemQuantityRule extends FeatureBasedANDItemQuantityRule {

    private static final YFCLogCategory _cat = YFCLogCategory.instance(AggregatedFeatureBasedANDItemQuantityRule.class);

    public AggregatedFeatureBasedANDItemQuantityRule(YPM_Pricing_Rule dbRule, List<TieredQuantityActions> actionList, YTimestamp pricingDate) {
        super(dbRule, actionList, pricingDate);
    }

    @Override
    protected Double getQuantityForLine(final String sLinePath, final ItemUOMStruct anItemUOMStruct) {
        // The value is read from the path named by the item key, not from sLinePath, so every line
        // of the same item gets the same quantity.
        Double dQty = null;
        // When the rule ignores price-locked lines, the aggregate without locked quantity is used
        // so that locked lines don't help reach a tier.
        if (m_dbRule.ignoreRuleOnPriceLock()) {
            dQty = (Double) getNumeric((String) anItemUOMStruct.getKey(), "aggregatedNonLockedQty").getProperty().getValue();
        } else {
            dQty = (Double) getNumeric((String) anItemUOMStruct.getKey(), "aggregatedQty").getProperty().getValue();
        }
        // Example: an aggregate of 12 with 4 units manually adjusted gives 8, and the tiers are
        // compared against 8.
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
        final List<YPM_Pricing_Rule_Target_Attribute_Value> targetAttributes = m_dbRule.getPricing_Rule_Target_Attribute_ValueList();
        final HashMap<String, MultiLineBasePricingAction> qtyXActions = new HashMap<String, MultiLineBasePricingAction>();
        // These cart-level maps link items to their feature values, feature values to items, and
        // items to the indices of the cart lines that hold them.
        final Map<ItemUOMStruct, List<YPM_Pricing_Rule_Target_Attribute_Value>> prodFtrMap = (Map<ItemUOMStruct, List<YPM_Pricing_Rule_Target_Attribute_Value>>) getString(
                "cart", "prodFtrMap").getProperty().getValue();
        final Map<YPM_Pricing_Rule_Target_Attribute_Value, List<ItemUOMStruct>> ftrProdMap = (Map<YPM_Pricing_Rule_Target_Attribute_Value, List<ItemUOMStruct>>) getString(
                "cart", "ftrProdMap").getProperty().getValue();
        final Map<ItemUOMStruct, List<String>> itemLineIndexMap = (Map<ItemUOMStruct, List<String>>) getString(
                "cart", "itemLineIndexMap").getProperty()
                .getValue();
        Iterator<ItemUOMStruct> itemIter = prodFtrMap.keySet().iterator();
        while (itemIter.hasNext()) {
            ItemUOMStruct anItemUOMKey = itemIter.next();
            List<YPM_Pricing_Rule_Target_Attribute_Value> ftrList = prodFtrMap.get(anItemUOMKey);
            // Items whose feature list fails the isSubsetOf check against the rule's target
            // attributes add no lines to any action.
            if (isSubsetOf(targetAttributes, ftrList)) {
                _cat.verbose(" Item key " + anItemUOMKey + " is part of feature rule");
                final List<String> lineIndexList = itemLineIndexMap.get(anItemUOMKey);
                for (final Iterator<String> iter = lineIndexList.iterator(); iter.hasNext();) {
                    final String lineIndex = iter.next();
                    final String path = "line[" + lineIndex + "]";
                    // A locked line is skipped when the rule ignores price locks; its quantity is
                    // also kept out of the aggregate read in getQuantityForLine.
                    if (m_dbRule.ignoreRuleOnPriceLock()) {
                        final String isUnitPriceLocked = (String) getString(path, "isPriceLocked").getProperty().getValue();
                        if (YFCCommon.equals("Y", isUnitPriceLocked)) {
                            continue;
                        }
                    }

                    if (m_dbRule.ignoreRuleOnManualAdjustment()) {
                        // Lines with any manual adjustment are skipped when the rule ignores
                        // manual adjustments, matching the quantity subtracted in
                        // getQuantityForLine.
                        if (((YPMRuleEngineState) getState()).hasAnyManualAdjustment(lineIndex)) {
                            continue;
                        }
                    }

                    // If multiple cart level pricing rules exist for the same
                    // item group and
                    // if the quantity reaches
                    // all the thresholds then apply only the highest threshold
                    // one.
                    final Double dQty = getQuantityForLine(path, anItemUOMKey);
                    // Tiers are scanned from the last index down, so the first match is the
                    // highest tier reached. Example: tiers 5, 10 and 20 with a quantity of 12 fail
                    // at 20 and match at 10.
                    for (int i = m_quantityTiers.size() - 1; i >= 0; i--) {
                        final TieredQuantityActions tqa = m_quantityTiers.get(i);
                        if (YFCDoubleUtils.greaterThanEqualTo(dQty, tqa.getQuantity())) {
                            // The key joins the item's text with the tier quantity, so all lines
                            // of one item that reach the same tier share a single action.
                            final String sMapKey = anItemUOMKey + "||" + tqa.getQuantity().toString();

                            MultiLineBasePricingAction bpa = qtyXActions.get(sMapKey);
                            if (bpa == null) {
                                bpa = (MultiLineBasePricingAction) tqa.getAction();
                                // The tier's action is cloned so that adding lines doesn't change
                                // the tier's own action. Each key's clone is added to m_ruleAction
                                // once.
                                bpa = (MultiLineBasePricingAction) bpa.clone();
                                qtyXActions.put(sMapKey, bpa);
                                m_ruleAction.add(bpa);
                            }

                            // Each line is recorded by index together with its extended price.
                            bpa.addLineIndex(lineIndex, getNumeric(path, "extendedPrice").getProperty().doubleValue());
                            // The break stops at the highest matching tier, so a line never joins
                            // a lower tier's action too.
                            break;
                        }
                    }
                }
            }
        }
        return m_ruleAction;
    }

}
