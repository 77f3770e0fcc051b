/*
 * Maps table YPM_MASS_AUDIT as one shared instance with six String columns plus the housekeeping
 * columns; it declares no unique key and no relationship.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Mass_Audit;
import com.pelmevel.yfs.core.YFSEntityDBHome;

public class YPM_Mass_AuditDBHome extends YFSEntityDBHome<YPM_Mass_Audit> {
	private static final YPM_Mass_AuditDBHome instance = new YPM_Mass_AuditDBHome();
	public static YPM_Mass_AuditDBHome getInstance() { return instance; }
	protected YPM_Mass_AuditDBHome() {
		super("YPM_Mass_Audit", "YPM_MASS_AUDIT", "MassAudit", "MassAuditList");
		addPrimaryKey("MASS_AUDIT_KEY", "MassAuditKey");
		// MASS_AUDIT_ID has the same column name as one on YPM_PRICELIST_LINE, though neither home
		// registers a relationship between the two.
		addColumn("MASS_AUDIT_ID", "MassAuditID", String.class);
		addColumn("ORGANIZATION_CODE", "OrganizationCode", String.class);
		addColumn("TABLE_NAME", "TableName", String.class);
		addColumn("OPERATION", "Operation", String.class);
		addColumn("SEARCH_CRITERIA_XML", "SearchCriteriaXML", String.class);
		addColumn("UPDATE_XML", "UpdateXML", String.class);
		addHousekeeping();
	}
}
