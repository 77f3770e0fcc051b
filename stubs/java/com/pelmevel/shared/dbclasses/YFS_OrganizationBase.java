// Stand-in for the platform's generated entity base of table YFS_ORGANIZATION; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;
import java.util.Collection;

public abstract class YFS_OrganizationBase extends YFCEntity {
	public YFS_OrganizationDBHome getDBHomeInstance() { return YFS_OrganizationDBHome.getInstance(); }
	public static YFS_Organization newInstance() { return YFS_OrganizationDBHome.getInstance().newEntity(null); }
	public static YFS_Organization newInstance(YFCDBContext ctx) { return YFS_OrganizationDBHome.getInstance().newEntity(ctx); }
	public static String getTableCode() { return YFS_OrganizationDBHome.getInstance().getTableCode(); }
	public static Collection<String> getXMLAttributeNames() { return YFS_OrganizationDBHome.getInstance().getXMLAttributeNames(); }
	public static Class getAttributeType(String x) { return YFS_OrganizationDBHome.getInstance().getAttributeType(x); }
	public YFS_Organization readXML(YFCElement e) { return (YFS_Organization) super.readXML(e); }
	public String getOrganization_Code() { return (String) getColumnValue("ORGANIZATION_CODE"); }
	public void setOrganization_Code(String v) { setColumnValue("ORGANIZATION_CODE", v); }
	public String getCatalog_Organization_Code() { return (String) getColumnValue("CATALOG_ORGANIZATION_CODE"); }
	public String getPricing_Organization_Code() { return (String) getColumnValue("PRICING_ORGANIZATION_CODE"); }
	public String getPrimary_Enterprise_Key() { return (String) getColumnValue("PRIMARY_ENTERPRISE_KEY"); }
}
