/*
 * Registers the pricing-rule locale record as its primary key, one rule-key column and
 * housekeeping, with one instance built at class load.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Locale;
import com.pelmevel.yfs.core.YFSEntityDBHome;

public class YPM_Pricing_Rule_LocaleDBHome extends YFSEntityDBHome<YPM_Pricing_Rule_Locale> {
	private static final YPM_Pricing_Rule_LocaleDBHome instance = new YPM_Pricing_Rule_LocaleDBHome();
	public static YPM_Pricing_Rule_LocaleDBHome getInstance() { return instance; }
	protected YPM_Pricing_Rule_LocaleDBHome() {
		super("YPM_Pricing_Rule_Locale", "YPM_PRICING_RULE_LOCALE", "PricingRuleLocale", "PricingRuleLocaleList");
		addPrimaryKey("PRICING_RULE_LOCALE_KEY", "PricingRuleLocaleKey");
		// No parent link or unique key is declared, unlike the sibling rule homes.
		addColumn("PRICING_RULE_KEY", "PricingRuleKey", String.class);
		addHousekeeping();
	}
}
