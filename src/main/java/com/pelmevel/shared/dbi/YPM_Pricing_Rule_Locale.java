/*
 * Abstract subclass of YPM_Pricing_Rule_LocaleBase with no members of its own.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_LocaleBase;

public abstract class YPM_Pricing_Rule_Locale extends YPM_Pricing_Rule_LocaleBase {
}
