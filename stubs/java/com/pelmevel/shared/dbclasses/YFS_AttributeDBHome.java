// Stand-in for the platform's generated DB home of table YFS_ATTRIBUTE; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Attribute;
import com.pelmevel.yfs.core.YFSEntityDBHome;

public class YFS_AttributeDBHome extends YFSEntityDBHome<YFS_Attribute> {
	private static final YFS_AttributeDBHome instance = new YFS_AttributeDBHome();
	public static YFS_AttributeDBHome getInstance() { return instance; }
	protected YFS_AttributeDBHome() {
		super("YFS_Attribute", "YFS_ATTRIBUTE", "Attribute", "AttributeList");
		addPrimaryKey("ATTRIBUTE_KEY", "AttributeKey");
		addColumn("ORGANIZATION_CODE", "OrganizationCode", String.class);
		addColumn("ATTRIBUTE_DOMAIN_ID", "AttributeDomainID", String.class);
		addColumn("ATTRIBUTE_GROUP_ID", "AttributeGroupID", String.class);
		addColumn("ATTRIBUTE_ID", "AttributeID", String.class);
		addColumn("DATA_TYPE", "DataType", String.class);
		addColumn("ALLOWED_FOR_PRICING", "AllowedForPricing", String.class);
	}
}
