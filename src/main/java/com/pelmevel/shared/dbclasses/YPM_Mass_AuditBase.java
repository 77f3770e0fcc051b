/*
 * Write-side accessors for a mass-audit row. newInstance gets a fresh entity from the shared
 * DBHome for a given context, and the setters fill the columns that DBHome registers.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Mass_Audit;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public abstract class YPM_Mass_AuditBase extends YFCEntity {
	public YPM_Mass_AuditDBHome getDBHomeInstance() { return YPM_Mass_AuditDBHome.getInstance(); }
	public static YPM_Mass_Audit newInstance(YFCDBContext ctx) { return YPM_Mass_AuditDBHome.getInstance().newEntity(ctx); }
	public void setMass_Audit_ID(String v) { setColumnValue("MASS_AUDIT_ID", v); }
	public void setOrganization_Code(String v) { setColumnValue("ORGANIZATION_CODE", v); }
	public void setTable_Name(String v) { setColumnValue("TABLE_NAME", v); }
	public void setOperation(String v) { setColumnValue("OPERATION", v); }
	/**
	 * The criteria and update payloads are stored as plain String columns, so callers pass text
	 * that is already serialized.
	 */
	public void setSearch_Criteria_XML(String v) { setColumnValue("SEARCH_CRITERIA_XML", v); }
	public void setUpdate_XML(String v) { setColumnValue("UPDATE_XML", v); }
}
