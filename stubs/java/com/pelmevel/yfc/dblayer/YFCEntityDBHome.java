// Stand-in for the platform's generic table home (com.pelmevel.yfc.dblayer); written from how YPM calls it.
package com.pelmevel.yfc.dblayer;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps one table onto entities through plain JDBC. Generated subclasses declare columns, keys and
 * relationships into the byXml, byColumn and relationships maps, and the reads and writes are
 * driven from those maps. List reads build a SELECT of all columns and bind values through
 * prepare; listEntitiesWithSelectPS then skips startRow rows, creates each entity by reflection in
 * newEntity, and fills it from result-set labels matched upper-cased against byColumn. Inserts
 * fill a missing primary key from a timestamp plus a sequence number and stamp whichever
 * housekeeping columns are declared. Updates raise LOCKID by one, and an update or delete that
 * touches no row throws YFC0010. SQL failures become YFCDBException YFC0003 with the statement
 * attached, and column defaults are read from JDBC metadata and evaluated together in one SELECT
 * FROM DUAL.
 */
public abstract class YFCEntityDBHome<T extends YFCEntity> {
	private static final YFCLogCategory _cat = YFCLogCategory.instance(YFCEntityDBHome.class);
	public static final int NONE = 0, CASCADE = 1, RESTRICT = 2;
	static final int LIST = 0, CHILD = 1, PARENT = 2;

	public static class Attribute {
		final String name, column;
		final Class<?> type;

		Attribute(String column, String name, Class<?> type) {
			this.column = column;
			this.name = name;
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public String getColumnName() {
			return column;
		}
	}

	static class Relationship {
		final int kind, onDelete;
		final String name, xmlName, fkColumn, parentColumn, childParentRel;
		final Class<?> homeClass;
		private YFCEntityDBHome<?> home;

		Relationship(int kind, String name, String xmlName, Class<?> homeClass, String fkColumn, String parentColumn,
				int onDelete, String childParentRel) {
			this.kind = kind;
			this.name = name;
			this.xmlName = xmlName;
			this.homeClass = homeClass;
			this.fkColumn = fkColumn;
			this.parentColumn = parentColumn;
			this.onDelete = onDelete;
			this.childParentRel = childParentRel;
		}

		YFCEntityDBHome<?> home() {
			if (home == null) {
				try {
					home = (YFCEntityDBHome<?>) homeClass.getMethod("getInstance").invoke(null);
				} catch (ReflectiveOperationException e) {
					throw new YFCException(e);
				}
			}
			return home;
		}
	}

	private final String entityName, tableName, xmlName, listXmlName;
	final Map<String, Attribute> byXml = new LinkedHashMap<>(), byColumn = new LinkedHashMap<>();
	final Map<String, Relationship> relationships = new LinkedHashMap<>();
	Attribute primaryKey;
	String[] uniqueKey;
	private Class<?> instanceClass;

	protected YFCEntityDBHome(String entityName, String tableName, String xmlName, String listXmlName) {
		this.entityName = entityName;
		this.tableName = tableName;
		this.xmlName = xmlName;
		this.listXmlName = listXmlName;
	}

	// Declarations of the table's columns, keys and relationships, made by the generated homes.
	protected void addPrimaryKey(String column, String xml) {
		addColumn(column, xml, String.class);
		primaryKey = byColumn.get(column);
	}

	protected void addColumn(String column, String xml, Class<?> type) {
		Attribute a = new Attribute(column, xml, type);
		byXml.put(xml, a);
		byColumn.put(column, a);
	}

	protected void addHousekeeping() {
		addColumn("LOCKID", "Lockid", Long.class);
		addColumn("CREATETS", "Createts", YTimestamp.class);
		addColumn("MODIFYTS", "Modifyts", YTimestamp.class);
		addColumn("CREATEUSERID", "Createuserid", String.class);
		addColumn("MODIFYUSERID", "Modifyuserid", String.class);
		addColumn("CREATEPROGID", "Createprogid", String.class);
		addColumn("MODIFYPROGID", "Modifyprogid", String.class);
	}

	protected void setUniqueKey(String... columns) {
		uniqueKey = columns;
	}

	protected void addChildList(String name, String listXml, Class<? extends YFCEntityDBHome> childHome, String childFk,
			String parentColumn, int onDelete, String childParentRel) {
		relationships.put(name, new Relationship(LIST, name, listXml, childHome, childFk, parentColumn, onDelete, childParentRel));
	}

	protected void addChild(String name, String xml, Class<? extends YFCEntityDBHome> childHome, String childFk,
			String parentColumn, int onDelete, String childParentRel) {
		relationships.put(name, new Relationship(CHILD, name, xml, childHome, childFk, parentColumn, onDelete, childParentRel));
	}

	protected void addParent(String name, String xml, Class<? extends YFCEntityDBHome> parentHome, String fkColumn,
			String parentColumn) {
		relationships.put(name, new Relationship(PARENT, name, xml, parentHome, fkColumn, parentColumn, NONE, null));
	}

	public String getEntityName() {
		return entityName;
	}

	public String getTableName() {
		return tableName;
	}

	public String getTableCode() {
		return tableName;
	}

	public String getXMLName() {
		return xmlName;
	}

	public String getListXMLName() {
		return listXmlName;
	}

	public String getColumnName(String xml) {
		Attribute a = byXml.get(xml);
		return a == null ? null : a.column;
	}

	public Collection<Attribute> getAttributes() {
		return Collections.unmodifiableCollection(byXml.values());
	}

	public Collection<String> getXMLAttributeNames() {
		return Collections.unmodifiableCollection(byXml.keySet());
	}

	public Class getAttributeType(String xml) {
		Attribute a = byXml.get(xml);
		return a == null ? null : a.type;
	}

	String parentValueColumn(Relationship r) {
		return r.parentColumn != null ? r.parentColumn : primaryKey.column;
	}

	@SuppressWarnings("unchecked")
	public T newEntity(YFCDBContext ctx) {
		try {
			if (instanceClass == null) {
				try {
					instanceClass = Class.forName("com.pelmevel.ypm.customdb." + entityName + "Impl");
				} catch (ClassNotFoundException e) {
					instanceClass = Class.forName("com.pelmevel.shared.dbi." + entityName);
				}
			}
			T t = (T) instanceClass.getDeclaredConstructor().newInstance();
			t.setDBContext(ctx);
			return t;
		} catch (ReflectiveOperationException e) {
			throw new YFCException(e);
		}
	}

	public String getUniqueKey(YFCDBContext ctx) {
		return new SimpleDateFormat("yyMMddHHmmss").format(new Date())
				+ ((YFSContext) ctx).getNextDBSeqNo("SEQ_YFS_TABLE_KEY");
	}

	public boolean isBeingCached() {
		return false;
	}

	public void resetCache(YFCDBContext ctx) {
		// the stand-in keeps no table cache
	}

	public void sqlLog(String sql) {
		_cat.verbose("SQL: " + sql);
	}

	public String getSelectStmt(String hint) {
		return "SELECT " + getTableCode() + ".* FROM " + getTableName() + " " + getTableCode();
	}

	public T selectWithPK(YFCDBContext ctx, String key) {
		if (YFCObject.isVoid(key)) return null;
		List<T> l = listEntitiesWithWhereClausePS(ctx, " WHERE " + getTableCode() + "." + primaryKey.column + " = ? ", 1,
				null, new Object[] { key });
		return l.isEmpty() ? null : l.get(0);
	}

	public T selectWithKey(YFCDBContext ctx, YFCElement elem) {
		if (primaryKey != null && !YFCObject.isVoid(elem.getAttribute(primaryKey.name)))
			return selectWithPK(ctx, elem.getAttribute(primaryKey.name));
		if (uniqueKey == null) return null;
		PLTQueryBuilder qb = new PLTQueryBuilder(this, true);
		boolean any = false;
		for (String col : uniqueKey) {
			Attribute a = byColumn.get(col);
			any |= elem.hasAttribute(a.name);
			String v = elem.getAttribute(a.name);
			qb.appendAND();
			if (YFCObject.isVoid(v)) qb.append(" " + getTableCode() + "." + col + " IS NULL ");
			else qb.appendBind(getTableCode() + "." + col, "=", YFCEntity.convert(a, v, true));
		}
		return any ? selectWithWhere(ctx, qb) : null;
	}

	public T selectWithWhere(YFCDBContext ctx, PLTQueryBuilder qb) {
		List<T> l = listWithWhere(ctx, qb, 1);
		return l.isEmpty() ? null : l.get(0);
	}

	public List<T> listWithWhere(YFCDBContext ctx, PLTQueryBuilder qb, int max) {
		List<T> l = new ArrayList<>();
		listWithWhere(ctx, qb, null, l, max);
		return l;
	}

	public void listWithWhere(YFCDBContext ctx, PLTQueryBuilder qb, List out, int max) {
		listWithWhere(ctx, qb, null, out, max);
	}

	public void listWithWhere(YFCDBContext ctx, PLTQueryBuilder qb, String orderBy, List out, int max) {
		listEntitiesWithSelectPS(ctx, select(qb.getWhereClause(), orderBy), out, 0, max, qb.getBinds());
	}

	public void listWithWhere(YFCDBContext ctx, String where, List out, int max) {
		listWithWhere(ctx, where, null, out, max);
	}

	public void listWithWhere(YFCDBContext ctx, String where, String orderBy, List out, int max) {
		listEntitiesWithSelectPS(ctx, select(where, orderBy), out, 0, max, null);
	}

	public List<T> listEntitiesWithWhereClausePS(YFCDBContext ctx, String where, int max, String orderBy, Object[] binds) {
		List<T> l = new ArrayList<>();
		listEntitiesWithSelectPS(ctx, select(where, orderBy), l, 0, max, binds);
		return l;
	}

	String select(String where, String orderBy) {
		return getSelectStmt(null) + (where == null ? "" : where) + (YFCObject.isVoid(orderBy) ? "" : " " + orderBy);
	}

	public int countWithWhere(YFCDBContext ctx, PLTQueryBuilder qb) {
		String sql = "SELECT COUNT(1) FROM " + getTableName() + " " + getTableCode() + qb.getWhereClause();
		try (PreparedStatement ps = prepare(ctx, sql, qb.getBinds()); ResultSet rs = ps.executeQuery()) {
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			throw dbError(ctx, e, sql);
		}
	}

	/** The executor: runs select with binds, skips startRow rows, builds at most numRecords entities. */
	public void listEntitiesWithSelectPS(YFCDBContext ctx, String select, List out, int startRow, int numRecords, Object[] binds) {
		sqlLog(select);
		try (PreparedStatement ps = prepare(ctx, select, binds)) {
			long limit = (long) startRow + numRecords;
			if (numRecords > 0 && limit < Integer.MAX_VALUE) ps.setMaxRows((int) limit);
			try (ResultSet rs = ps.executeQuery()) {
				for (int row = 0; rs.next(); row++) {
					if (row < startRow) continue;
					if (numRecords > 0 && out.size() >= numRecords) break;
					T t = newEntity(ctx);
					getObjectFromRS(ctx, rs, t);
					t.loaded();
					out.add(t);
				}
			}
		} catch (SQLException e) {
			throw dbError(ctx, e, select);
		}
	}

	public void getObjectFromRS(YFCDBContext ctx, ResultSet rs, YFCEntity o) throws SQLException {
		YFCEntityDBHome<?> home = o.getDBHomeInstance();
		ResultSetMetaData md = rs.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			Attribute a = home.byColumn.get(md.getColumnLabel(i).toUpperCase());
			if (a != null) o.putValue(a.column, read(rs, i, a.type));
		}
	}

	static Object read(ResultSet rs, int i, Class<?> type) throws SQLException {
		Object v;
		if (type == String.class) v = rs.getString(i);
		else if (type == Double.class) v = rs.getDouble(i);
		else if (type == Integer.class) v = rs.getInt(i);
		else if (type == Long.class) v = rs.getLong(i);
		else {
			Timestamp ts = rs.getTimestamp(i);
			v = ts == null ? null : YTimestamp.newTimestamp(ts.getTime());
		}
		return rs.wasNull() ? null : v;
	}

	static PreparedStatement prepare(YFCDBContext ctx, String sql, Object[] binds) throws SQLException {
		PreparedStatement ps = ctx.getConnection().prepareStatement(sql);
		for (int i = 0; binds != null && i < binds.length; i++) {
			Object b = binds[i];
			if (b instanceof YFCAttrType) {
				YFCAttrType t = (YFCAttrType) b;
				b = t.value == null || "String".equalsIgnoreCase(t.type) ? t.value
						: t.type.toLowerCase().matches(".*(date|time).*") ? (Object) new Date(YDate.parseMillis(t.value))
								: (Object) new BigDecimal(t.value.trim());
			}
			if (b == null) ps.setNull(i + 1, Types.VARCHAR);
			else if (b instanceof Date) ps.setTimestamp(i + 1, new Timestamp(((Date) b).getTime()));
			else ps.setObject(i + 1, b);
		}
		return ps;
	}

	// Single-row DML, called by YFCEntity.
	public void insert(YFCDBContext ctx, T entity) {
		entity.setDBContext(ctx);
		entity.insert();
	}

	void doInsert(YFCEntity e) {
		YFCDBContext ctx = e.getDBContext();
		if (primaryKey != null && YFCObject.isVoid((String) e.getValue(primaryKey.column)))
			e.putValue(primaryKey.column, getUniqueKey(ctx));
		YFSContext yctx = (YFSContext) ctx;
		YTimestamp now = YTimestamp.newTimestamp(yctx.getDBDate().getTime());
		setIfColumn(e, "LOCKID", 0L);
		setIfColumn(e, "CREATETS", now);
		setIfColumn(e, "MODIFYTS", now);
		setIfColumn(e, "CREATEUSERID", yctx.getUserID());
		setIfColumn(e, "MODIFYUSERID", yctx.getUserID());
		setIfColumn(e, "CREATEPROGID", yctx.getProgID());
		setIfColumn(e, "MODIFYPROGID", yctx.getProgID());
		StringBuilder cols = new StringBuilder(), qs = new StringBuilder();
		List<Object> binds = new ArrayList<>();
		for (Attribute a : byColumn.values()) {
			if (e.getValue(a.column) == null) continue; // the column's DDL default applies
			cols.append(cols.length() == 0 ? "" : ", ").append(a.column);
			qs.append(qs.length() == 0 ? "?" : ", ?");
			binds.add(e.getValue(a.column));
		}
		execute(ctx, "INSERT INTO " + tableName + " (" + cols + ") VALUES (" + qs + ")", binds);
	}

	void doUpdate(YFCEntity e) {
		YFSContext yctx = (YFSContext) e.getDBContext();
		Object lock = e.getValue("LOCKID");
		setIfColumn(e, "LOCKID", lock == null ? 1L : ((Number) lock).longValue() + 1);
		setIfColumn(e, "MODIFYTS", YTimestamp.newTimestamp(yctx.getDBDate().getTime()));
		setIfColumn(e, "MODIFYUSERID", yctx.getUserID());
		setIfColumn(e, "MODIFYPROGID", yctx.getProgID());
		StringBuilder set = new StringBuilder();
		List<Object> binds = new ArrayList<>();
		for (Attribute a : byColumn.values()) {
			if (a == primaryKey) continue;
			set.append(set.length() == 0 ? "" : ", ").append(a.column).append(" = ?");
			binds.add(e.getValue(a.column));
		}
		binds.add(e.getValue(primaryKey.column));
		if (execute(yctx, "UPDATE " + tableName + " SET " + set + " WHERE " + primaryKey.column + " = ?", binds) == 0)
			throw notFound(e);
	}

	void doDelete(YFCEntity e) {
		List<Object> binds = new ArrayList<>();
		binds.add(e.getValue(primaryKey.column));
		if (execute(e.getDBContext(), "DELETE FROM " + tableName + " WHERE " + primaryKey.column + " = ?", binds) == 0)
			throw notFound(e);
	}

	private YFCException notFound(YFCEntity e) {
		YFCException ex = new YFCException("YFC0010");
		ex.setAttribute("TableName", tableName);
		ex.setAttribute(primaryKey.name, (String) e.getValue(primaryKey.column));
		return ex;
	}

	private void setIfColumn(YFCEntity e, String column, Object v) {
		if (byColumn.containsKey(column)) e.putValue(column, v);
	}

	private int execute(YFCDBContext ctx, String sql, List<Object> binds) {
		sqlLog(sql);
		try (PreparedStatement ps = prepare(ctx, sql, binds.toArray())) {
			return ps.executeUpdate();
		} catch (SQLException ex) {
			throw dbError(ctx, ex, sql);
		}
	}

	YFCDBException dbError(YFCDBContext ctx, SQLException e, String sql) {
		YFCDBException ex = getYFCException(ctx, e, 1, getTableCode());
		ex.setSqlStatement(sql);
		return ex;
	}

	// Defaults: the column DEFAULTs of the table (DDL), evaluated by the database.
	protected void setDefaults(YFCDBContext ctx, YFCEntity e) {
		applyDefaults(ctx, e, YTimestamp.class);
	}

	protected void setStringDefaults(YFCEntity e) {
		applyDefaults(e.getDBContext(), e, String.class);
	}

	protected void setNumberDefaults(YFCEntity e) {
		applyDefaults(e.getDBContext(), e, Number.class);
	}

	private void applyDefaults(YFCDBContext ctx, YFCEntity e, Class<?> kind) {
		YFCEntityDBHome<?> home = e.getDBHomeInstance();
		Map<Attribute, String> defs = new LinkedHashMap<>();
		try {
			Connection c = ctx.getConnection();
			try (ResultSet rs = c.getMetaData().getColumns(null, null, home.tableName, null)) {
				while (rs.next()) {
					Attribute a = home.byColumn.get(rs.getString("COLUMN_NAME"));
					String def = rs.getString("COLUMN_DEF");
					if (a != null && a != home.primaryKey && def != null && kind.isAssignableFrom(a.type)) defs.put(a, def);
				}
			}
			if (defs.isEmpty()) return;
			StringBuilder sql = new StringBuilder("SELECT ");
			for (String d : defs.values()) sql.append(sql.length() > 7 ? ", " : "").append(d);
			try (PreparedStatement ps = c.prepareStatement(sql + " FROM DUAL"); ResultSet rs = ps.executeQuery()) {
				rs.next();
				int i = 1;
				for (Attribute a : defs.keySet()) e.putValue(a.column, read(rs, i++, a.type));
			}
		} catch (SQLException ex) {
			throw dbError(ctx, ex, "defaults of " + home.tableName);
		}
	}

	// Where clauses from input elements.
	public YFCQueryBuilder.EntityNode getWhereClauseNodePS(YFCDBContext ctx, YFCElement elem) {
		YFCQueryBuilder.EntityNode node = new YFCQueryBuilder.EntityNode(this);
		if (elem == null) return node;
		for (Map.Entry<String, String> e : elem.getAttributes().entrySet()) {
			Attribute a = byXml.get(e.getKey());
			if (a != null && !YFCObject.isVoid(e.getValue())) node.conditions.add(new Object[] { a, YFCEntity.convert(a, e.getValue(), true) });
		}
		for (YFCElement child : elem.getChildren()) {
			for (Relationship r : relationships.values()) {
				if (!r.xmlName.equals(child.getTagName())) continue;
				YFCElement ce = r.kind == LIST ? child.getChildElement(r.home().getXMLName()) : child;
				if (ce != null) node.children.add(new Object[] { r, r.home().getWhereClauseNodePS(ctx, ce) });
			}
		}
		return node;
	}

	public String getOrderByClause(YFCElement elem) {
		YFCElement ob = elem == null ? null : "OrderBy".equals(elem.getTagName()) ? elem : elem.getChildElement("OrderBy");
		StringBuilder sb = new StringBuilder();
		if (ob != null) {
			for (YFCElement a : ob.getChildren("Attribute")) {
				String col = getColumnName(a.getAttribute("Name"));
				if (col == null) continue;
				sb.append(sb.length() == 0 ? "" : ", ").append(getTableCode()).append('.').append(col);
				if (a.getBooleanAttribute("Desc")) sb.append(" DESC");
			}
		}
		if (sb.length() == 0 && primaryKey != null) sb.append(getTableCode()).append('.').append(primaryKey.column);
		return sb.length() == 0 ? "" : "ORDER BY " + sb;
	}

	public static YFCDBException getYFCException(YFCDBContext ctx, SQLException e, int dbType, String tableCode) {
		YFCDBException ex = new YFCDBException("YFC0003", e);
		ex.setAttribute("TableCode", tableCode);
		ex.setAttribute("SQLState", e.getSQLState());
		return ex;
	}

	public static String fixDBStringForPS(String s) {
		return YFCObject.isVoid(s) ? " " : s;
	}

	public static String formatTimestamp(Date d) {
		return "TIMESTAMP '" + new Timestamp(d.getTime()) + "'";
	}
}
