// Stand-in for the platform's generated entity base of table YFS_ADDITIONAL_ATTRIBUTE; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.yfc.dblayer.YFCEntity;

public abstract class YFS_Additional_AttributeBase extends YFCEntity {
	public YFS_Additional_AttributeDBHome getDBHomeInstance() { return YFS_Additional_AttributeDBHome.getInstance(); }
	public String getAttribute_Domain_ID() { return (String) getColumnValue("ATTRIBUTE_DOMAIN_ID"); }
	public String getAttribute_Group_ID() { return (String) getColumnValue("ATTRIBUTE_GROUP_ID"); }
	public String getName() { return (String) getColumnValue("NAME"); }
	public String getValue() { return (String) getColumnValue("VALUE"); }
	public Long getInteger_Value() { return (Long) getColumnValue("INTEGER_VALUE"); }
	public Double getDouble_Value() { return (Double) getColumnValue("DOUBLE_VALUE"); }
}
