// Stand-in for the platform's element-to-where-clause builder (com.pelmevel.yfc.dblayer); written from how YPM calls it.
package com.pelmevel.yfc.dblayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns an EntityNode tree into AND-ed bound equalities plus one EXISTS subquery per related node,
 * joined on the relationship columns and filled recursively.
 */
public class YFCQueryBuilder {
	/** Conditions read from an input element: {Attribute, value} pairs and {Relationship, EntityNode} children. */
	public static class EntityNode {
		final YFCEntityDBHome<?> home;
		final List<Object[]> conditions = new ArrayList<>(), children = new ArrayList<>();

		EntityNode(YFCEntityDBHome<?> home) {
			this.home = home;
		}
	}

	public PLTQueryBuilder getWhereClausePS(EntityNode node) {
		PLTQueryBuilder qb = new PLTQueryBuilder(node.home, true);
		render(node, qb);
		return qb;
	}

	private static void render(EntityNode n, PLTQueryBuilder qb) {
		String code = n.home.getTableCode();
		for (Object[] c : n.conditions)
			qb.appendAND().appendBind(code + "." + ((YFCEntityDBHome.Attribute) c[0]).getColumnName(), "=", c[1]);
		for (Object[] c : n.children) {
			YFCEntityDBHome.Relationship r = (YFCEntityDBHome.Relationship) c[0];
			EntityNode cn = (EntityNode) c[1];
			String cc = cn.home.getTableCode();
			String join = r.kind == YFCEntityDBHome.PARENT
					? cc + "." + (r.parentColumn != null ? r.parentColumn : cn.home.primaryKey.getColumnName()) + " = " + code + "." + r.fkColumn
					: cc + "." + r.fkColumn + " = " + code + "." + n.home.parentValueColumn(r);
			PLTQueryBuilder sub = new PLTQueryBuilder(false);
			render(cn, sub);
			qb.appendAND().append(" EXISTS ( SELECT '1' FROM " + cn.home.getTableName() + " " + cc + " WHERE " + join);
			if (sub.hasQueryAdded()) qb.append(" AND ").appendQueryBuilder(sub);
			qb.append(" ) ");
		}
	}
}
