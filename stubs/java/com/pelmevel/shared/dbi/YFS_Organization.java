// Stand-in for the platform's generated entity class of table YFS_ORGANIZATION; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_OrganizationBase;

public class YFS_Organization extends YFS_OrganizationBase {
	public boolean isEnterprise() { return equals(getOrganization_Code(), getPrimary_Enterprise_Key()); }
}
