// Stand-in for the platform's generated entity base of table YFS_CHARGE_CATEGORY; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Charge_Category;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;
import java.util.Collection;

public abstract class YFS_Charge_CategoryBase extends YFCEntity {
	public YFS_Charge_CategoryDBHome getDBHomeInstance() { return YFS_Charge_CategoryDBHome.getInstance(); }
	public static YFS_Charge_Category newInstance() { return YFS_Charge_CategoryDBHome.getInstance().newEntity(null); }
	public static YFS_Charge_Category newInstance(YFCDBContext ctx) { return YFS_Charge_CategoryDBHome.getInstance().newEntity(ctx); }
	public static String getTableCode() { return YFS_Charge_CategoryDBHome.getInstance().getTableCode(); }
	public static Collection<String> getXMLAttributeNames() { return YFS_Charge_CategoryDBHome.getInstance().getXMLAttributeNames(); }
	public static Class getAttributeType(String x) { return YFS_Charge_CategoryDBHome.getInstance().getAttributeType(x); }
	public YFS_Charge_Category readXML(YFCElement e) { return (YFS_Charge_Category) super.readXML(e); }
	public String getOrganization_Code() { return (String) getColumnValue("ORGANIZATION_CODE"); }
	public String getCharge_Category() { return (String) getColumnValue("CHARGE_CATEGORY"); }
	public String getIs_Billable() { return (String) getColumnValue("IS_BILLABLE"); }
	public String getIs_Discount() { return (String) getColumnValue("IS_DISCOUNT"); }
}
