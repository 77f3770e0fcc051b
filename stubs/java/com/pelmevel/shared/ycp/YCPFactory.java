// Stand-in for the platform's organization service (com.pelmevel.shared.ycp); written from how YPM calls it.
package com.pelmevel.shared.ycp;

import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.util.YFCException;

public class YCPFactory {
	private static final YCPFactory instance = new YCPFactory();

	public static YCPFactory getInstance() {
		return instance;
	}

	/** The YFS_ORGANIZATION row of the code; never null: an unknown code throws YCP0001. */
	public YFS_Organization getOrganization(YFSContext ctx, String organizationCode) {
		YFS_Organization org = null;
		if (!YFCObject.isVoid(organizationCode)) {
			YFS_OrganizationDBHome home = YFS_OrganizationDBHome.getInstance();
			org = home.selectWithWhere(ctx, new PLTQueryBuilder(home, true).appendString("ORGANIZATION_CODE", "=", organizationCode));
		}
		if (org == null) {
			YFCException yex = new YFCException("YCP0001");
			yex.setAttribute("OrganizationCode", organizationCode);
			throw yex;
		}
		return org;
	}
}
