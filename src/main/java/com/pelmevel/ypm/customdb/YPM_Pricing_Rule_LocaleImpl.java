/*
 * Pricing-rule locale record that adds nothing to its base class.
 */
package com.pelmevel.ypm.customdb;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Locale;

public class YPM_Pricing_Rule_LocaleImpl extends YPM_Pricing_Rule_Locale {
    
}
