// Stand-in for the platform's generated DB home of table YFS_CHARGE_NAME; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Charge_Name;
import com.pelmevel.yfs.core.YFSEntityDBHome;

public class YFS_Charge_NameDBHome extends YFSEntityDBHome<YFS_Charge_Name> {
	private static final YFS_Charge_NameDBHome instance = new YFS_Charge_NameDBHome();
	public static YFS_Charge_NameDBHome getInstance() { return instance; }
	protected YFS_Charge_NameDBHome() {
		super("YFS_Charge_Name", "YFS_CHARGE_NAME", "ChargeName", "ChargeNameList");
		addPrimaryKey("CHARGE_NAME_KEY", "ChargeNameKey");
		addColumn("ORGANIZATION_CODE", "OrganizationCode", String.class);
		addColumn("DOCUMENT_TYPE", "DocumentType", String.class);
		addColumn("CHARGE_CATEGORY", "ChargeCategory", String.class);
		addColumn("CHARGE_NAME", "ChargeName", String.class);
	}
}
