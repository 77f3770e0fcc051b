/*
 * Entity base for pricing-rule locale rows; it only returns its singleton home and declares no
 * column accessors.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.yfc.dblayer.YFCEntity;

public abstract class YPM_Pricing_Rule_LocaleBase extends YFCEntity {
	public YPM_Pricing_Rule_LocaleDBHome getDBHomeInstance() { return YPM_Pricing_Rule_LocaleDBHome.getInstance(); }
}
