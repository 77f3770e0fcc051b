// Stand-in for the platform's generated DB home of table YFS_PERSON_INFO; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.yfs.core.YFSEntityDBHome;

public class YFS_Person_InfoDBHome extends YFSEntityDBHome<YFS_Person_Info> {
	private static final YFS_Person_InfoDBHome instance = new YFS_Person_InfoDBHome();
	public static YFS_Person_InfoDBHome getInstance() { return instance; }
	protected YFS_Person_InfoDBHome() {
		super("YFS_Person_Info", "YFS_PERSON_INFO", "PersonInfo", "PersonInfoList");
		addPrimaryKey("PERSON_INFO_KEY", "PersonInfoKey");
		addColumn("CITY", "City", String.class);
		addColumn("STATE", "State", String.class);
		addColumn("ZIP_CODE", "ZipCode", String.class);
		addColumn("COUNTRY", "Country", String.class);
	}
}
