// Stand-in for the platform's generated entity base of table YFS_CUSTOMER; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Customer;
import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;
import java.util.Collection;

public abstract class YFS_CustomerBase extends YFCEntity {
	public YFS_CustomerDBHome getDBHomeInstance() { return YFS_CustomerDBHome.getInstance(); }
	public static YFS_Customer newInstance() { return YFS_CustomerDBHome.getInstance().newEntity(null); }
	public static YFS_Customer newInstance(YFCDBContext ctx) { return YFS_CustomerDBHome.getInstance().newEntity(ctx); }
	public static String getTableCode() { return YFS_CustomerDBHome.getInstance().getTableCode(); }
	public static Collection<String> getXMLAttributeNames() { return YFS_CustomerDBHome.getInstance().getXMLAttributeNames(); }
	public static Class getAttributeType(String x) { return YFS_CustomerDBHome.getInstance().getAttributeType(x); }
	public YFS_Customer readXML(YFCElement e) { return (YFS_Customer) super.readXML(e); }
	public String getOrganization_Code() { return (String) getColumnValue("ORGANIZATION_CODE"); }
	public String getCustomer_ID() { return (String) getColumnValue("CUSTOMER_ID"); }
	public String getCustomer_Type() { return (String) getColumnValue("CUSTOMER_TYPE"); }
	public String getVertical() { return (String) getColumnValue("VERTICAL"); }
	public String getRelationship_Type() { return (String) getColumnValue("RELATIONSHIP_TYPE"); }
	public String getCustomer_Level() { return (String) getColumnValue("CUSTOMER_LEVEL"); }
	public YFS_Customer getParentCustomer() { return (YFS_Customer) getRelated("ParentCustomer"); }
	public YFS_Person_Info getDefaultSoldToAddress() { return (YFS_Person_Info) getRelated("DefaultSoldToAddress"); }
	public YFS_Person_Info getDefaultBillToAddress() { return (YFS_Person_Info) getRelated("DefaultBillToAddress"); }
}
