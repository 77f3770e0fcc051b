// Stand-in for the platform's generated entity base of table YFS_CHARGE_NAME; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Charge_Name;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;
import java.util.Collection;

public abstract class YFS_Charge_NameBase extends YFCEntity {
	public YFS_Charge_NameDBHome getDBHomeInstance() { return YFS_Charge_NameDBHome.getInstance(); }
	public static YFS_Charge_Name newInstance() { return YFS_Charge_NameDBHome.getInstance().newEntity(null); }
	public static YFS_Charge_Name newInstance(YFCDBContext ctx) { return YFS_Charge_NameDBHome.getInstance().newEntity(ctx); }
	public static String getTableCode() { return YFS_Charge_NameDBHome.getInstance().getTableCode(); }
	public static Collection<String> getXMLAttributeNames() { return YFS_Charge_NameDBHome.getInstance().getXMLAttributeNames(); }
	public static Class getAttributeType(String x) { return YFS_Charge_NameDBHome.getInstance().getAttributeType(x); }
	public YFS_Charge_Name readXML(YFCElement e) { return (YFS_Charge_Name) super.readXML(e); }
	public String getCharge_Name_Key() { return (String) getColumnValue("CHARGE_NAME_KEY"); }
	public String getOrganization_Code() { return (String) getColumnValue("ORGANIZATION_CODE"); }
	public String getCharge_Category() { return (String) getColumnValue("CHARGE_CATEGORY"); }
	public String getCharge_Name() { return (String) getColumnValue("CHARGE_NAME"); }
}
