// Stand-in for the platform's generated DB home of table YFS_CHARGE_CATEGORY; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Charge_Category;
import com.pelmevel.yfs.core.YFSEntityDBHome;

public class YFS_Charge_CategoryDBHome extends YFSEntityDBHome<YFS_Charge_Category> {
	private static final YFS_Charge_CategoryDBHome instance = new YFS_Charge_CategoryDBHome();
	public static YFS_Charge_CategoryDBHome getInstance() { return instance; }
	protected YFS_Charge_CategoryDBHome() {
		super("YFS_Charge_Category", "YFS_CHARGE_CATEGORY", "ChargeCategory", "ChargeCategoryList");
		addPrimaryKey("CHARGE_CATEGORY_KEY", "ChargeCategoryKey");
		addColumn("ORGANIZATION_CODE", "OrganizationCode", String.class);
		addColumn("DOCUMENT_TYPE", "DocumentType", String.class);
		addColumn("CHARGE_CATEGORY", "ChargeCategory", String.class);
		addColumn("IS_BILLABLE", "IsBillable", String.class);
		addColumn("IS_DISCOUNT", "IsDiscount", String.class);
	}
}
