/*
 * Keeps all the behaviour of FeatureBasedANDItemQuantityRule, passing the rule, tiers and pricing
 * date through unchanged. Only the reported rule name differs.
 */
package com.pelmevel.ypm.business.cartPricer.apps.rule;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.ypm.business.cartPricer.api.TieredQuantityActions;

import java.util.List;

public class ItemShippingDiscountRule extends FeatureBasedANDItemQuantityRule {

    public ItemShippingDiscountRule(YPM_Pricing_Rule dbRule, List<TieredQuantityActions> actionList, YTimestamp pricingDate) {
        super(dbRule, actionList, pricingDate);
    }

    @Override
    public String getRuleName() {
        return "ItemShippingDiscountRule";
    }
}
