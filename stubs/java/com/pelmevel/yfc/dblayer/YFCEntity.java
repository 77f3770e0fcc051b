// Stand-in for the platform's generic table row (com.pelmevel.yfc.dblayer); written from how YPM calls it.
package com.pelmevel.yfc.dblayer;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCExtensionPointRegistry;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class YFCEntity extends YFCObject implements Cloneable {
	private static final String[] HOUSEKEEPING = { "LOCKID", "CREATETS", "MODIFYTS", "CREATEUSERID", "MODIFYUSERID",
			"CREATEPROGID", "MODIFYPROGID" };

	/** State of one relationship: the loaded list or row, and the rows to delete. */
	private static final class RelState {
		List<YFCEntity> list;
		YFCEntity one;
		boolean loaded, fromXml;
		List<YFCEntity> deleted;
	}

	private YFCDBContext dbContext;
	private boolean newRecord = true, validateDeleteCascade;
	private String dbAction;
	private Map<String, Object> values = new HashMap<>(), loadedValues = new HashMap<>();
	private final Map<String, Map<String, Object>> checkPoints = new HashMap<>();
	private final Map<String, Object> transientAttrs = new HashMap<>();
	private Map<String, RelState> relStates = new HashMap<>();

	public abstract YFCEntityDBHome getDBHomeInstance();

	private YFCEntityDBHome<?> home() {
		return getDBHomeInstance();
	}

	public YFCDBContext getDBContext() {
		return dbContext;
	}

	void setDBContext(YFCDBContext ctx) {
		dbContext = ctx;
	}

	public boolean isNewRecord() {
		return newRecord;
	}

	public void setNewRecord(boolean b) {
		newRecord = b;
	}

	public String getEntityClassName() {
		return home().getEntityName();
	}

	public String getEntityMetaName() {
		return home().getEntityName();
	}

	public void validateYFCEntity(String metaName) {
		// metadata validation (mandatory/length) is not modelled by the stand-in
	}

	public Object getPrimaryKey() {
		return home().primaryKey == null ? null : values.get(home().primaryKey.column);
	}

	public String getDBAction() {
		return dbAction;
	}

	public boolean isValidateDeleteCascade() {
		return validateDeleteCascade;
	}

	public void setValidateDeleteCascade(boolean b) {
		validateDeleteCascade = b;
	}

	Object getValue(String column) {
		return values.get(column);
	}

	void putValue(String column, Object v) {
		values.put(column, v);
	}

	/** Called by the home after a row was read: the row is not new and its values are the "original" ones. */
	void loaded() {
		newRecord = false;
		loadedValues = new HashMap<>(values);
	}

	protected Object getColumnValue(String column) {
		column(column);
		return values.get(column);
	}

	protected void setColumnValue(String column, Object v) {
		values.put(column, convert(column(column), v, false));
	}

	private YFCEntityDBHome.Attribute column(String column) {
		YFCEntityDBHome.Attribute a = home().byColumn.get(column);
		if (a == null) throw new IllegalArgumentException(home().getTableName() + " has no column " + column);
		return a;
	}

	private YFCEntityDBHome.Attribute xml(String xmlName) {
		return home().byXml.get(xmlName);
	}

	public Object getAttrForXMLName(String xmlName) {
		YFCEntityDBHome.Attribute a = xml(xmlName);
		return a == null ? null : values.get(a.column);
	}

	public void setAttrForXMLName(String xmlName, Object v) {
		YFCEntityDBHome.Attribute a = xml(xmlName);
		if (a != null) values.put(a.column, convert(a, v, false));
	}

	public Object getAttribute(String name) {
		YFCEntityDBHome.Attribute a = xml(name);
		return a != null ? values.get(a.column) : transientAttrs.get(name);
	}

	public void setAttribute(String name, Object v) {
		YFCEntityDBHome.Attribute a = xml(name);
		if (a != null) values.put(a.column, convert(a, v, false));
		else transientAttrs.put(name, v);
	}

	/** Converts a String or typed value to the column's type; strict = an unparsable value is an error, else null. */
	static Object convert(YFCEntityDBHome.Attribute a, Object v, boolean strict) {
		if (v == null || a.type == String.class) return v == null ? null : v instanceof YDate ? ((YDate) v).getString() : v.toString();
		try {
			if (a.type == YTimestamp.class) {
				if (v instanceof YTimestamp) return v;
				if (v instanceof Date) return YTimestamp.newTimestamp(((Date) v).getTime());
				String s = v.toString().trim();
				return s.isEmpty() ? null : YTimestamp.newTimestamp(YDate.parseMillis(s));
			}
			BigDecimal n = v instanceof Number ? new BigDecimal(v.toString()) : v.toString().trim().isEmpty() ? null : new BigDecimal(v.toString().trim());
			if (n == null) return null;
			return a.type == Double.class ? (Object) n.doubleValue() : a.type == Integer.class ? (Object) n.intValue() : (Object) n.longValue();
		} catch (RuntimeException e) {
			if (!strict) return null;
			YFCException ex = new YFCException("YFC0007");
			ex.setAttribute(a.name, v.toString());
			throw ex;
		}
	}

	private static boolean same(Object a, Object b) {
		if (a instanceof String && ((String) a).isEmpty()) a = null;
		if (b instanceof String && ((String) b).isEmpty()) b = null;
		if (a == null || b == null) return a == b;
		if (a instanceof Number && b instanceof Number) return ((Number) a).doubleValue() == ((Number) b).doubleValue();
		if (a instanceof Date && b instanceof Date) return ((Date) a).getTime() == ((Date) b).getTime();
		return a.equals(b);
	}

	public void createCheckPoint(String name) {
		checkPoints.put(name, new HashMap<>(values));
	}

	public boolean hasAttributeChanged(String checkPoint, String xmlName) {
		YFCEntityDBHome.Attribute a = xml(xmlName);
		if (a == null) return false;
		Map<String, Object> base = YFCObject.isVoid(checkPoint) ? loadedValues : checkPoints.get(checkPoint);
		return !same(base == null ? null : base.get(a.column), values.get(a.column));
	}

	public void reset() {
		checkPoints.clear();
		transientAttrs.clear();
	}

	public void basicReadXML(YFCElement elem) {
		for (Map.Entry<String, String> e : elem.getAttributes().entrySet()) {
			YFCEntityDBHome.Attribute a = xml(e.getKey());
			if (a != null) values.put(a.column, convert(a, e.getValue(), true));
		}
	}

	public YFCEntity readXML(YFCElement elem) {
		basicReadXML(elem);
		dbAction = elem.getAttribute("Operation");
		for (YFCEntityDBHome.Relationship r : home().relationships.values()) {
			if (r.kind == YFCEntityDBHome.LIST) readListXML(r, elem.getChildElement(r.xmlName));
			else if (r.kind == YFCEntityDBHome.CHILD && elem.getChildElement(r.xmlName) != null) readChildXML(r, elem.getChildElement(r.xmlName));
		}
		YFCExtensionPointRegistry.getInstance().invokeExtensions((YFSContext) dbContext,
				"dbclasses." + home().getEntityName() + ".AFTER_READ_XML", new YFCEPReadXMLContent(elem, this));
		return this;
	}

	@SuppressWarnings("unchecked")
	private void readListXML(YFCEntityDBHome.Relationship r, YFCElement listElem) {
		if (listElem == null) return;
		List<YFCEntity> list = (List<YFCEntity>) relationship(r);
		boolean reset = listElem.getBooleanAttribute("Reset");
		YFCEntityDBHome<?> ch = r.home();
		Set<YFCEntity> seen = Collections.newSetFromMap(new IdentityHashMap<>());
		for (YFCElement ce : listElem.getChildren(ch.getXMLName())) {
			YFCEntity match = null;
			for (YFCEntity c : list)
				if (!seen.contains(c) && c.matches(ce)) {
					match = c;
					break;
				}
			if (match == null) {
				match = newChild(r);
				match.readXML(ce);
				list.add(match);
			} else {
				match.readXML(ce);
			}
			seen.add(match);
		}
		List<YFCEntity> deleted = new ArrayList<>();
		for (java.util.Iterator<YFCEntity> i = list.iterator(); i.hasNext();) {
			YFCEntity c = i.next();
			if ((reset && !seen.contains(c)) || "Delete".equals(c.getDBAction())) {
				i.remove();
				if (!c.isNewRecord()) deleted.add(c);
			}
		}
		RelState st = state(r.name);
		st.list = list;
		st.loaded = st.fromXml = true;
		st.deleted = deleted;
	}

	private void readChildXML(YFCEntityDBHome.Relationship r, YFCElement ce) {
		YFCEntity c = (YFCEntity) relationship(r);
		if (c == null) c = newChild(r);
		c.readXML(ce);
		RelState st = state(r.name);
		st.loaded = st.fromXml = true;
		if ("Delete".equals(c.getDBAction())) {
			st.one = null;
			st.deleted = new ArrayList<>();
			if (!c.isNewRecord()) st.deleted.add(c);
		} else {
			st.one = c;
		}
	}

	/** Does this existing row correspond to the element: by primary key, else by the unique key. */
	private boolean matches(YFCElement e) {
		YFCEntityDBHome<?> h = home();
		if (h.primaryKey != null && !YFCObject.isVoid(e.getAttribute(h.primaryKey.name)))
			return same(values.get(h.primaryKey.column), e.getAttribute(h.primaryKey.name));
		if (h.uniqueKey == null) return false;
		for (String col : h.uniqueKey) {
			YFCEntityDBHome.Attribute a = h.byColumn.get(col);
			if (!e.hasAttribute(a.name) || !same(values.get(col), convert(a, e.getAttribute(a.name), false))) return false;
		}
		return true;
	}

	private YFCEntity newChild(YFCEntityDBHome.Relationship r) {
		YFCEntity c = r.home().newEntity(dbContext);
		c.values.put(r.fkColumn, values.get(home().parentValueColumn(r)));
		if (r.childParentRel != null) c.setRelated(r.childParentRel, this);
		return c;
	}

	/** The relationship's value through its generated getter (so Impl overrides apply). */
	private Object relationship(YFCEntityDBHome.Relationship r) {
		try {
			return getClass().getMethod("get" + r.name).invoke(this);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new YFCException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new YFCException(e);
		}
	}

	// Relationships, for the generated accessors.
	private RelState state(String rel) {
		if (!relStates.containsKey(rel)) relStates.put(rel, new RelState());
		return relStates.get(rel);
	}

	private YFCEntityDBHome.Relationship rel(String name) {
		YFCEntityDBHome.Relationship r = home().relationships.get(name);
		if (r == null) throw new IllegalArgumentException(home().getTableName() + " has no relationship " + name);
		return r;
	}

	protected String getChildListWhereClause(String rel) {
		YFCEntityDBHome.Relationship r = rel(rel);
		return " WHERE " + r.home().getTableCode() + "." + r.fkColumn + " = ? ";
	}

	@SuppressWarnings("unchecked")
	protected <C> List<C> getChildList(String rel, String where) {
		RelState st = state(rel);
		if (!st.loaded) {
			YFCEntityDBHome.Relationship r = rel(rel);
			Object key = values.get(home().parentValueColumn(r));
			st.list = new ArrayList<>();
			if (!newRecord && !YFCObject.isVoid(key))
				st.list.addAll(r.home().listEntitiesWithWhereClausePS(dbContext, where, Integer.MAX_VALUE, null, new Object[] { key }));
			if (r.childParentRel != null)
				for (YFCEntity c : st.list) c.setRelated(r.childParentRel, this);
			st.loaded = true;
		}
		return (List<C>) st.list;
	}

	@SuppressWarnings("unchecked")
	protected void setChildList(String rel, List<?> list) {
		RelState st = state(rel);
		st.list = (List<YFCEntity>) list;
		st.loaded = true;
	}

	@SuppressWarnings("unchecked")
	protected <C> List<C> getDeletedList(String rel) {
		RelState st = state(rel);
		if (st.deleted == null) st.deleted = new ArrayList<>();
		return (List<C>) st.deleted;
	}

	protected boolean isRelationshipLoaded(String rel) {
		RelState st = relStates.get(rel);
		return st != null && st.loaded;
	}

	protected void setRelationshipLoaded(String rel, boolean b) {
		state(rel).loaded = b;
	}

	protected Object getRelated(String rel) {
		RelState st = state(rel);
		if (!st.loaded) {
			YFCEntityDBHome.Relationship r = rel(rel);
			YFCEntityDBHome<?> h = r.home();
			if (r.kind == YFCEntityDBHome.PARENT) {
				Object fk = values.get(r.fkColumn);
				if (!YFCObject.isVoid(fk)) {
					String pc = r.parentColumn != null ? r.parentColumn : h.primaryKey.column;
					List<? extends YFCEntity> l = h.listEntitiesWithWhereClausePS(dbContext,
							" WHERE " + h.getTableCode() + "." + pc + " = ? ", 1, null, new Object[] { fk });
					st.one = l.isEmpty() ? null : l.get(0);
				}
			} else {
				Object key = values.get(home().parentValueColumn(r));
				if (!newRecord && !YFCObject.isVoid(key)) {
					List<? extends YFCEntity> l = h.listEntitiesWithWhereClausePS(dbContext,
							" WHERE " + h.getTableCode() + "." + r.fkColumn + " = ? ", 1, null, new Object[] { key });
					st.one = l.isEmpty() ? null : l.get(0);
					if (st.one != null && r.childParentRel != null) st.one.setRelated(r.childParentRel, this);
				}
			}
			st.loaded = true;
		}
		return st.one;
	}

	protected void setRelated(String rel, Object o) {
		RelState st = state(rel);
		st.one = (YFCEntity) o;
		st.loaded = true;
		YFCEntityDBHome.Relationship r = rel(rel);
		if (r.kind == YFCEntityDBHome.PARENT && o != null) {
			YFCEntity p = (YFCEntity) o;
			Object v = p.values.get(r.parentColumn != null ? r.parentColumn : p.home().primaryKey.column);
			if (!YFCObject.isVoid(v)) values.put(r.fkColumn, v);
		}
	}

	public void insert() {
		home().doInsert(this);
		loaded();
		fire("AFTER_INSERT");
	}

	public void update() {
		home().doUpdate(this);
		loaded();
		fire("AFTER_UPDATE");
	}

	public void delete() {
		home().doDelete(this);
		fire("AFTER_DELETE");
	}

	private void fire(String event) {
		YFCExtensionPointRegistry.getInstance().invokeExtensions((YFSContext) dbContext,
				"dbclasses." + home().getEntityName() + "." + event, this);
	}

	private boolean changedSinceLoad() {
		for (Map.Entry<String, Object> e : values.entrySet())
			if (!same(e.getValue(), loadedValues.get(e.getKey()))) return true;
		return false;
	}

	public void updateRecursive() {
		if (newRecord) insert();
		else if (changedSinceLoad()) update();
		for (YFCEntityDBHome.Relationship r : home().relationships.values()) {
			RelState st = relStates.get(r.name);
			if (r.kind == YFCEntityDBHome.PARENT || st == null) continue;
			if (st.deleted != null)
				for (YFCEntity c : new ArrayList<>(st.deleted)) {
					c.setValidateDeleteCascade(validateDeleteCascade);
					c.deleteRecursive();
				}
			st.deleted = null;
			if (!st.loaded || !(st.fromXml || r.onDelete == YFCEntityDBHome.CASCADE)) continue;
			List<YFCEntity> children = r.kind == YFCEntityDBHome.LIST ? st.list
					: st.one == null ? Collections.emptyList() : Collections.singletonList(st.one);
			Object key = values.get(home().parentValueColumn(r));
			for (YFCEntity c : children) {
				c.setColumnValue(r.fkColumn, key);
				c.updateRecursive();
			}
		}
	}

	public void deleteRecursive() {
		validateDelete();
		// RESTRICT children that passed validateDelete (an Impl may blank the list while validating) go too
		for (YFCEntityDBHome.Relationship r : home().relationships.values()) {
			if (r.onDelete == YFCEntityDBHome.NONE || r.kind == YFCEntityDBHome.PARENT) continue;
			Object v = relationship(r);
			List<?> children = v instanceof List ? new ArrayList<>((List<?>) v)
					: v == null ? Collections.emptyList() : Collections.singletonList(v);
			for (Object o : children) {
				YFCEntity c = (YFCEntity) o;
				if (c.isNewRecord()) continue;
				c.setValidateDeleteCascade(validateDeleteCascade);
				c.deleteRecursive();
			}
		}
		delete();
	}

	public void validateDelete() throws YFCDBException {
		for (YFCEntityDBHome.Relationship r : home().relationships.values()) {
			if (r.onDelete != YFCEntityDBHome.RESTRICT) continue;
			Object v = relationship(r);
			if (v instanceof List ? !((List<?>) v).isEmpty() : v != null) {
				YFCException ex = new YFCException("YFC0008");
				ex.setAttribute("TableName", home().getTableName());
				ex.setAttribute("Relationship", r.xmlName);
				throw ex;
			}
		}
	}

	public YFCElement getXML(YFCDocument doc, YFCElement template) {
		return getXML(doc, template, home().getXMLName());
	}

	public YFCElement getXML(YFCDocument doc, YFCElement template, String elementName) {
		YFCElement el = doc.createElement(elementName);
		boolean all = template == null || template.getAttributes().isEmpty();
		Map<String, Object> out = new LinkedHashMap<>();
		for (YFCEntityDBHome.Attribute a : home().byXml.values())
			if (all || template.hasAttribute(a.name)) out.put(a.name, values.get(a.column));
		el.setAttributes(out);
		if (!all)
			for (Map.Entry<String, Object> e : out.entrySet())
				if (e.getValue() == null) el.setAttribute(e.getKey(), "");
		if (template == null) return el;
		for (YFCElement t : template.getChildren()) {
			String tag = t.getTagName();
			YFCEntityDBHome.Relationship r = null;
			for (YFCEntityDBHome.Relationship x : home().relationships.values())
				if (x.xmlName.equals(tag)) r = x;
			if (r != null && r.kind == YFCEntityDBHome.LIST) {
				YFCElement listEl = doc.createElement(tag);
				el.appendChild(listEl);
				List<?> children = (List<?>) relationship(r);
				String childXml = r.home().getXMLName();
				for (Object c : children)
					listEl.appendChild(((YFCEntity) c).getXML(doc, t.getChildElement(childXml), childXml));
				if (t.hasAttribute("TotalNumberOfRecords")) listEl.setAttribute("TotalNumberOfRecords", children.size());
			} else if (r != null) {
				YFCEntity c = (YFCEntity) relationship(r);
				if (c != null) el.appendChild(c.getXML(doc, t, tag));
			} else {
				invokeXMLHook(tag, el, t);
			}
		}
		return el;
	}

	/** A template child that is no relationship: the entity's own get<Tag>XML(YFCElement, YFCElement), if it has one. */
	private void invokeXMLHook(String tag, YFCElement el, YFCElement t) {
		Method m;
		try {
			m = getClass().getMethod("get" + tag + "XML", YFCElement.class, YFCElement.class);
		} catch (NoSuchMethodException e) {
			return;
		}
		try {
			m.invoke(this, el, t);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new YFCException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new YFCException(e);
		}
	}

	@Override
	public Object clone() {
		YFCEntity c = home().newEntity(dbContext);
		c.values = new HashMap<>(values);
		c.loadedValues = new HashMap<>(loadedValues);
		c.newRecord = newRecord;
		c.transientAttrs.putAll(transientAttrs);
		return c;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof YFCEntity)) return false;
		YFCEntity e = (YFCEntity) o;
		YFCEntityDBHome<?> h = home();
		if (!h.getEntityName().equals(e.home().getEntityName())) return false;
		if (h.primaryKey != null && !YFCObject.isVoid(getPrimaryKey()) && !YFCObject.isVoid(e.getPrimaryKey()))
			return getPrimaryKey().equals(e.getPrimaryKey());
		List<String> cols = new ArrayList<>();
		if (h.uniqueKey != null) Collections.addAll(cols, h.uniqueKey);
		else
			for (String c : h.byColumn.keySet())
				if ((h.primaryKey == null || !c.equals(h.primaryKey.column)) && !isHousekeeping(c)) cols.add(c);
		for (String c : cols)
			if (!same(values.get(c), e.values.get(c))) return false;
		return true;
	}

	private static boolean isHousekeeping(String col) {
		for (String h : HOUSEKEEPING)
			if (h.equals(col)) return true;
		return false;
	}

	@Override
	public int hashCode() {
		return home().getEntityName().hashCode();
	}
}
