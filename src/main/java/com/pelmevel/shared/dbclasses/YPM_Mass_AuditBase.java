package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Mass_Audit;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;
import java.util.Collection;

public abstract class YPM_Mass_AuditBase extends YFCEntity {
	public YPM_Mass_AuditDBHome getDBHomeInstance() { return YPM_Mass_AuditDBHome.getInstance(); }
	public static YPM_Mass_Audit newInstance() { return YPM_Mass_AuditDBHome.getInstance().newEntity(null); }
	public static YPM_Mass_Audit newInstance(YFCDBContext ctx) { return YPM_Mass_AuditDBHome.getInstance().newEntity(ctx); }
	public static String getTableCode() { return YPM_Mass_AuditDBHome.getInstance().getTableCode(); }
	public static Collection<String> getXMLAttributeNames() { return YPM_Mass_AuditDBHome.getInstance().getXMLAttributeNames(); }
	public static Class getAttributeType(String x) { return YPM_Mass_AuditDBHome.getInstance().getAttributeType(x); }
	public YPM_Mass_Audit readXML(YFCElement e) { return (YPM_Mass_Audit) super.readXML(e); }
	public void setMass_Audit_ID(String v) { setColumnValue("MASS_AUDIT_ID", v); }
	public String getOrganization_Code() { return (String) getColumnValue("ORGANIZATION_CODE"); }
	public void setOrganization_Code(String v) { setColumnValue("ORGANIZATION_CODE", v); }
	public void setTable_Name(String v) { setColumnValue("TABLE_NAME", v); }
	public void setOperation(String v) { setColumnValue("OPERATION", v); }
	public void setSearch_Criteria_XML(String v) { setColumnValue("SEARCH_CRITERIA_XML", v); }
	public void setUpdate_XML(String v) { setColumnValue("UPDATE_XML", v); }
}
