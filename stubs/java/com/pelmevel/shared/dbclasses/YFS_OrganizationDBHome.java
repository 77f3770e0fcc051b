// Stand-in for the platform's generated DB home of table YFS_ORGANIZATION; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.yfs.core.YFSEntityDBHome;

public class YFS_OrganizationDBHome extends YFSEntityDBHome<YFS_Organization> {
	private static final YFS_OrganizationDBHome instance = new YFS_OrganizationDBHome();
	public static YFS_OrganizationDBHome getInstance() { return instance; }
	protected YFS_OrganizationDBHome() {
		super("YFS_Organization", "YFS_ORGANIZATION", "Organization", "OrganizationList");
		addPrimaryKey("ORGANIZATION_CODE", "OrganizationCode");
		addColumn("CATALOG_ORGANIZATION_CODE", "CatalogOrganizationCode", String.class);
		addColumn("PRICING_ORGANIZATION_CODE", "PricingOrganizationCode", String.class);
		addColumn("PRIMARY_ENTERPRISE_KEY", "PrimaryEnterpriseKey", String.class);
	}
}
