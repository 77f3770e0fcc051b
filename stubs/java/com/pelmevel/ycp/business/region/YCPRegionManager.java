// Stand-in for the platform's region matcher (com.pelmevel.ycp.business.region); written from how YPM calls it.
package com.pelmevel.ycp.business.region;

import com.pelmevel.shared.dbclasses.YFS_RegionDBHome;
import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.shared.dbi.YFS_Region;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YCPRegionManager {
	private static final String[] ADDRESS_ATTRS = { "Country", "State", "City", "ZipCode" };

	/** Per schema key: the most specific region of that schema containing the address, then its ancestors
	 *  (empty when none). A region contains the address when it defines at least one of Country/State/City/ZipCode
	 *  and each one it defines equals the address's; the most specific is the deepest (ties: lowest key). */
	public Map<String, List<YFS_Region>> getRegionMap(YFSContext ctx, YFS_Person_Info address, List<String> schemaKeys) {
		Map<String, List<YFS_Region>> map = new HashMap<>();
		YFS_RegionDBHome home = YFS_RegionDBHome.getInstance();
		for (String schemaKey : schemaKeys) {
			List<YFS_Region> hierarchy = new ArrayList<>();
			map.put(schemaKey, hierarchy);
			if (address == null) continue;
			Map<String, YFS_Region> byKey = new HashMap<>();
			for (YFS_Region r : home.listWithWhere(ctx, new PLTQueryBuilder(home, true)
					.appendString("REGION_SCHEMA_KEY", "=", schemaKey), Integer.MAX_VALUE))
				byKey.put(r.getRegion_Key(), r);
			YFS_Region best = null;
			int bestDepth = -1;
			for (YFS_Region r : byKey.values()) {
				if (!contains(r, address)) continue;
				int depth = ancestors(r, byKey).size();
				if (depth > bestDepth || depth == bestDepth && r.getRegion_Key().compareTo(best.getRegion_Key()) < 0) {
					best = r;
					bestDepth = depth;
				}
			}
			if (best != null) hierarchy.addAll(ancestors(best, byKey));
		}
		return map;
	}

	/** The region followed by its parent, grandparent, ... within the schema. */
	private static List<YFS_Region> ancestors(YFS_Region region, Map<String, YFS_Region> byKey) {
		List<YFS_Region> chain = new ArrayList<>();
		for (YFS_Region r = region; r != null; r = byKey.get(r.getParent_Region_Key()))
			chain.add(r);
		return chain;
	}

	private static boolean contains(YFS_Region region, YFS_Person_Info address) {
		boolean defined = false;
		for (String attr : ADDRESS_ATTRS) {
			Object regionValue = region.getAttrForXMLName(attr);
			if (regionValue == null || regionValue.toString().isBlank()) continue;
			defined = true;
			Object value = address.getAttrForXMLName(attr);
			if (value == null || !regionValue.toString().trim().equalsIgnoreCase(value.toString().trim())) return false;
		}
		return defined;
	}
}
