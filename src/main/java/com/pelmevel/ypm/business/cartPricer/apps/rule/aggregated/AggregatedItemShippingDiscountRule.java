/*
 * Keeps the parent item shipping discount rule's behaviour but takes each line's quantity from the
 * cart-wide aggregate for its item and unit of measure.
 */
package com.pelmevel.ypm.business.cartPricer.apps.rule.aggregated;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.ypm.business.cartPricer.api.TieredQuantityActions;
import com.pelmevel.ypm.business.cartPricer.apps.ItemUOMStruct;
import com.pelmevel.ypm.business.cartPricer.apps.rule.ItemShippingDiscountRule;

import java.util.List;
import java.util.Map;

public class AggregatedItemShippingDiscountRule extends ItemShippingDiscountRule {

    public AggregatedItemShippingDiscountRule(YPM_Pricing_Rule dbRule, List<TieredQuantityActions> actionList, YTimestamp pricingDate) {
        super(dbRule, actionList, pricingDate);
    }

    @Override
    protected Double getQuantityForLine(final String sLinePath, final ItemUOMStruct anItemUOMStruct) {
        // The quantity is looked up by item key, not by line path, so every line of an item shares
        // it. Locked quantity is left out when the rule ignores price locks.
        Double dQty = null;
        if (m_dbRule.ignoreRuleOnPriceLock()) {
            dQty = (Double) getNumeric((String) anItemUOMStruct.getKey(), "aggregatedNonLockedQty").getProperty().getValue();
        } else {
            dQty = (Double) getNumeric((String) anItemUOMStruct.getKey(), "aggregatedQty").getProperty().getValue();
        }
        // Manually adjusted quantity is taken off. Example: 9 aggregated minus 3 adjusted gives 6.
        if (m_dbRule.ignoreRuleOnManualAdjustment()) {
            Map<ItemUOMStruct, Double> itemManualQtyMap = (Map<ItemUOMStruct, Double>) getString("cart",
                    "productManualItemQtyMap").getProperty().getValue();
            Double dManuallyAdjustedItemQty = itemManualQtyMap.get(anItemUOMStruct);
            dQty = dQty - dManuallyAdjustedItemQty;
        }
        return dQty;
    }
}
