// Stand-in for the platform's generated entity base of table YFS_ORGANIZATION; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.yfc.dblayer.YFCEntity;

public abstract class YFS_OrganizationBase extends YFCEntity {
	public YFS_OrganizationDBHome getDBHomeInstance() { return YFS_OrganizationDBHome.getInstance(); }
	public String getOrganization_Code() { return (String) getColumnValue("ORGANIZATION_CODE"); }
	public String getCatalog_Organization_Code() { return (String) getColumnValue("CATALOG_ORGANIZATION_CODE"); }
	public String getPricing_Organization_Code() { return (String) getColumnValue("PRICING_ORGANIZATION_CODE"); }
	public String getPrimary_Enterprise_Key() { return (String) getColumnValue("PRIMARY_ENTERPRISE_KEY"); }
}
