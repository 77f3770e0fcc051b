// Stand-in for the platform's generated DB home of table YFS_ADDITIONAL_ATTRIBUTE; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Additional_Attribute;
import com.pelmevel.yfs.core.YFSEntityDBHome;

public class YFS_Additional_AttributeDBHome extends YFSEntityDBHome<YFS_Additional_Attribute> {
	private static final YFS_Additional_AttributeDBHome instance = new YFS_Additional_AttributeDBHome();
	public static YFS_Additional_AttributeDBHome getInstance() { return instance; }
	protected YFS_Additional_AttributeDBHome() {
		super("YFS_Additional_Attribute", "YFS_ADDITIONAL_ATTRIBUTE", "AdditionalAttribute", "AdditionalAttributeList");
		addPrimaryKey("ADDITIONAL_ATTRIBUTE_KEY", "AdditionalAttributeKey");
		addColumn("PARENT_KEY", "ParentKey", String.class);
		addColumn("ATTRIBUTE_DOMAIN_ID", "AttributeDomainID", String.class);
		addColumn("ATTRIBUTE_GROUP_ID", "AttributeGroupID", String.class);
		addColumn("NAME", "Name", String.class);
		addColumn("VALUE", "Value", String.class);
		addColumn("INTEGER_VALUE", "IntegerValue", Long.class);
		addColumn("DOUBLE_VALUE", "DoubleValue", Double.class);
	}
}
