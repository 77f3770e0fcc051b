// Stand-in for the platform's paginated list reader (com.pelmevel.yfc.dblayer.page); written from how YPM calls it.
package com.pelmevel.yfc.dblayer.page;

import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.List;

public class YFCDBPageManager {
	/** Reads one page of home's rows into out; options: none are read (the module passes null). */
	public static YFCPageData getPage(YFCDBContext ctx, YFCEntityDBHome home, List out, PLTQueryBuilder where,
			YFCElement paginate, YFCElement orderBy, Object options) {
		return page(ctx, home, out, where.getWhereClause(), where.getBinds(), paginate, orderBy);
	}

	public static YFCPageData getPage(YFCDBContext ctx, YFCEntityDBHome home, List out, String where,
			YFCElement paginate, YFCElement orderBy, Object options) {
		return page(ctx, home, out, where, null, paginate, orderBy);
	}

	private static YFCPageData page(YFCDBContext ctx, YFCEntityDBHome home, List out, String where, Object[] binds,
			YFCElement paginate, YFCElement orderBy) {
		int number = Math.max(1, paginate.getIntAttribute("PageNumber", 1));
		int size = Math.max(1, paginate.getIntAttribute("PageSize", 20));
		String select = home.getSelectStmt(null) + (where == null ? "" : where) + " " + home.getOrderByClause(orderBy);
		home.listEntitiesWithSelectPS(ctx, select, out, (number - 1) * size, size + 1, binds);
		boolean last = out.size() <= size;
		if (!last) out.remove(size);
		return new YFCPageData(number, size, last);
	}

	/** Adds the page description as a PageData child of elem and returns elem. */
	public static YFCElement formPageOutput(YFCDBContext ctx, YFCPageData page, YFCDocument doc, YFCElement elem) {
		YFCElement pd = doc.createElement("PageData");
		pd.setAttribute("PageNumber", page.pageNumber);
		pd.setAttribute("PageSize", page.pageSize);
		pd.setAttribute("IsFirstPage", page.pageNumber == 1);
		pd.setAttribute("IsLastPage", page.lastPage);
		elem.appendChild(pd);
		return elem;
	}
}
