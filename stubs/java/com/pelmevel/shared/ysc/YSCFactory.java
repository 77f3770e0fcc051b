// Stand-in for the platform's customer, region and settings service (com.pelmevel.shared.ysc); written from how YPM calls it.
package com.pelmevel.shared.ysc;

import com.pelmevel.shared.dbclasses.YFS_CustomerDBHome;
import com.pelmevel.shared.dbclasses.YFS_RegionDBHome;
import com.pelmevel.shared.dbi.YFS_Customer;
import com.pelmevel.shared.dbi.YFS_Region;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSRuleManager;

public class YSCFactory {
	private static final YSCFactory instance = new YSCFactory();
	private static final Cache cache = new Cache();
	private final RegionImpl regionImpl = new RegionImpl();

	public static YSCFactory getInstance() {
		return instance;
	}

	public static Cache getCache(YFSContext ctx) {
		return cache;
	}

	public RegionImpl getRegionImpl() {
		return regionImpl;
	}

	/** The YFS_CUSTOMER row of the enterprise and customer id; null if absent. */
	public YFS_Customer getCustomer(YFSContext ctx, String enterpriseCode, String customerId, String customerKey) {
		if (YFCObject.isVoid(customerId)) return null;
		YFS_CustomerDBHome home = YFS_CustomerDBHome.getInstance();
		return home.selectWithWhere(ctx, new PLTQueryBuilder(home, true).appendString("ORGANIZATION_CODE", "=", enterpriseCode)
				.appendAND().appendString("CUSTOMER_ID", "=", customerId));
	}

	public static class Cache {
		public String getSystemRules(YFSContext ctx, YFCDataBuf buf, String group, String rule) {
			return YFSRuleManager.getSystemRules(ctx, buf, group, rule);
		}
	}

	public static class RegionImpl {
		/** The YFS_REGION row of the key in the schema; an unknown region throws YCP0002. */
		public YFS_Region getRegionDetails(YFSContext ctx, String regionKey, String regionName, String regionSchemaKey,
				String regionLevel) {
			YFS_Region region = null;
			if (!YFCObject.isVoid(regionKey)) {
				YFS_RegionDBHome home = YFS_RegionDBHome.getInstance();
				region = home.selectWithWhere(ctx, new PLTQueryBuilder(home, true).appendString("REGION_KEY", "=", regionKey)
						.appendAND().appendString("REGION_SCHEMA_KEY", "=", regionSchemaKey));
			}
			if (region == null) {
				YFCException yex = new YFCException("YCP0002");
				yex.setAttribute("RegionKey", regionKey);
				yex.setAttribute("RegionSchemaKey", regionSchemaKey);
				throw yex;
			}
			return region;
		}
	}
}
