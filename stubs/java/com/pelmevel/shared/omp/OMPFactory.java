// Stand-in for the platform's order-management charge service (com.pelmevel.shared.omp); written from how YPM calls it.
package com.pelmevel.shared.omp;

import com.pelmevel.shared.dbclasses.YFS_Charge_CategoryDBHome;
import com.pelmevel.shared.dbclasses.YFS_Charge_NameDBHome;
import com.pelmevel.shared.dbi.YFS_Charge_Category;
import com.pelmevel.shared.dbi.YFS_Charge_Name;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import java.util.List;

public class OMPFactory {
	private static final OMPFactory instance = new OMPFactory();
	private final Cache cache = new Cache();

	public static OMPFactory getInstance() {
		return instance;
	}

	public Cache getCache(YFSContext ctx) {
		return cache;
	}

	/** Charge names and categories of a document type: the organization's own rows, else those of 'DEFAULT'. */
	public static class Cache {
		public List<YFS_Charge_Name> getChargeNameList(YFSContext ctx, String documentType, String orgCode) {
			return list(ctx, YFS_Charge_NameDBHome.getInstance(), documentType, orgCode);
		}

		public List<YFS_Charge_Category> getChargeCategoryList(YFSContext ctx, String documentType, String orgCode) {
			return list(ctx, YFS_Charge_CategoryDBHome.getInstance(), documentType, orgCode);
		}

		private static <T extends YFCEntity> List<T> list(YFSContext ctx, YFCEntityDBHome<T> home, String documentType, String orgCode) {
			List<T> rows = null;
			for (String org : new String[] { orgCode, "DEFAULT" }) {
				rows = home.listWithWhere(ctx, new PLTQueryBuilder(home, true)
						.appendString("DOCUMENT_TYPE", "=", documentType).appendAND()
						.appendString("ORGANIZATION_CODE", "=", org), Integer.MAX_VALUE);
				if (!rows.isEmpty()) break;
			}
			return rows;
		}
	}
}
