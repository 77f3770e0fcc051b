// Stand-in for the platform's generated DB home of table YFS_COMMON_CODE; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Common_Code;
import com.pelmevel.yfs.core.YFSEntityDBHome;

public class YFS_Common_CodeDBHome extends YFSEntityDBHome<YFS_Common_Code> {
	private static final YFS_Common_CodeDBHome instance = new YFS_Common_CodeDBHome();
	public static YFS_Common_CodeDBHome getInstance() { return instance; }
	protected YFS_Common_CodeDBHome() {
		super("YFS_Common_Code", "YFS_COMMON_CODE", "CommonCode", "CommonCodeList");
		addPrimaryKey("COMMON_CODE_KEY", "CommonCodeKey");
		addColumn("ORGANIZATION_CODE", "OrganizationCode", String.class);
		addColumn("CODE_TYPE", "CodeType", String.class);
		addColumn("CODE_VALUE", "CodeValue", String.class);
	}
}
