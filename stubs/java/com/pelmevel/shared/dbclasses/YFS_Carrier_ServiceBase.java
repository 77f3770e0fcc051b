// Stand-in for the platform's generated entity base of table YFS_CARRIER_SERVICE; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Carrier_Service;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;
import java.util.Collection;

public abstract class YFS_Carrier_ServiceBase extends YFCEntity {
	public YFS_Carrier_ServiceDBHome getDBHomeInstance() { return YFS_Carrier_ServiceDBHome.getInstance(); }
	public static YFS_Carrier_Service newInstance() { return YFS_Carrier_ServiceDBHome.getInstance().newEntity(null); }
	public static YFS_Carrier_Service newInstance(YFCDBContext ctx) { return YFS_Carrier_ServiceDBHome.getInstance().newEntity(ctx); }
	public static String getTableCode() { return YFS_Carrier_ServiceDBHome.getInstance().getTableCode(); }
	public static Collection<String> getXMLAttributeNames() { return YFS_Carrier_ServiceDBHome.getInstance().getXMLAttributeNames(); }
	public static Class getAttributeType(String x) { return YFS_Carrier_ServiceDBHome.getInstance().getAttributeType(x); }
	public YFS_Carrier_Service readXML(YFCElement e) { return (YFS_Carrier_Service) super.readXML(e); }
	public String getCarrier_Service_Code() { return (String) getColumnValue("CARRIER_SERVICE_CODE"); }
}
