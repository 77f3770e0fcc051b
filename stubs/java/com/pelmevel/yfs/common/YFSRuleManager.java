// Stand-in for the platform's rule and common-code manager (com.pelmevel.yfs.common); written from how YPM calls it.
package com.pelmevel.yfs.common;

import com.pelmevel.shared.dbclasses.YFS_Common_CodeDBHome;
import com.pelmevel.shared.dbi.YFS_Common_Code;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.util.YFCDataBuf;
import java.util.Map;

public class YFSRuleManager {
	private static final Map<String, String> DEFAULTS = Map.of(
			"PRICING_PRECISION_FOR_AN_UNIT", "2",
			"PRICING_PRECISION_FOR_TOTAL", "2");

	/** -Dypm.rule.<RULE>.<ORG> (org = EnterpriseCode, else OrganizationCode of the buffer), else -Dypm.rule.<RULE>,
	 *  else the built-in default of the precisions; null for the other rules (their callers take null as "N"). */
	public static String getSystemRules(YFSContext ctx, YFCDataBuf buf, String group, String rule) {
		String org = buf == null ? null : YFCObject.isVoid(buf.get("EnterpriseCode")) ? buf.get("OrganizationCode") : buf.get("EnterpriseCode");
		String value = YFCObject.isVoid(org) ? null : System.getProperty("ypm.rule." + rule + "." + org);
		return value != null ? value : System.getProperty("ypm.rule." + rule, DEFAULTS.get(rule));
	}

	/** The YFS_COMMON_CODE row of the type and value, of the organization or of 'DEFAULT'; null if none. */
	public static YFS_Common_Code getCommonCode(YFSContext ctx, String codeType, String codeValue, String locale, String orgCode) {
		if (YFCObject.isVoid(codeValue)) return null;
		YFS_Common_CodeDBHome home = YFS_Common_CodeDBHome.getInstance();
		for (String org : new String[] { orgCode, "DEFAULT" }) {
			YFS_Common_Code code = YFCObject.isVoid(org) ? null : home.selectWithWhere(ctx, new PLTQueryBuilder(home, true)
					.appendString("CODE_TYPE", "=", codeType).appendAND().appendString("CODE_VALUE", "=", codeValue)
					.appendAND().appendString("ORGANIZATION_CODE", "=", org));
			if (code != null) return code;
		}
		return null;
	}

	/** Region schema of the enterprise: -Dypm.region.schema.<ENTERPRISE>, else -Dypm.region.schema; null if unset. */
	public static String getRegionSchemaKey(YFSContext ctx, String enterpriseCode, String purpose, String environment) {
		return System.getProperty("ypm.region.schema." + enterpriseCode, System.getProperty("ypm.region.schema"));
	}

	public static String getRegionSchemaKey(YFSContext ctx, String enterpriseCode, String purpose, String environment,
			boolean inherit) {
		return getRegionSchemaKey(ctx, enterpriseCode, purpose, environment);
	}
}
