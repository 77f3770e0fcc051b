package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Locale;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;
import java.util.Collection;

public abstract class YPM_Pricing_Rule_LocaleBase extends YFCEntity {
	public YPM_Pricing_Rule_LocaleDBHome getDBHomeInstance() { return YPM_Pricing_Rule_LocaleDBHome.getInstance(); }
	public static YPM_Pricing_Rule_Locale newInstance() { return YPM_Pricing_Rule_LocaleDBHome.getInstance().newEntity(null); }
	public static YPM_Pricing_Rule_Locale newInstance(YFCDBContext ctx) { return YPM_Pricing_Rule_LocaleDBHome.getInstance().newEntity(ctx); }
	public static String getTableCode() { return YPM_Pricing_Rule_LocaleDBHome.getInstance().getTableCode(); }
	public static Collection<String> getXMLAttributeNames() { return YPM_Pricing_Rule_LocaleDBHome.getInstance().getXMLAttributeNames(); }
	public static Class getAttributeType(String x) { return YPM_Pricing_Rule_LocaleDBHome.getInstance().getAttributeType(x); }
	public YPM_Pricing_Rule_Locale readXML(YFCElement e) { return (YPM_Pricing_Rule_Locale) super.readXML(e); }
	public String getPricing_Rule_Key() { return (String) getColumnValue("PRICING_RULE_KEY"); }
	public void setPricing_Rule_Key(String v) { setColumnValue("PRICING_RULE_KEY", v); }
}
