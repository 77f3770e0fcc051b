// Stand-in for the platform's where-clause builder (com.pelmevel.yfc.dblayer); written from how YPM calls it.
package com.pelmevel.yfc.dblayer;

import com.pelmevel.yfc.date.YTimestamp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PLTQueryBuilder {
	/** A bound value: rendered as ? (prepared) or as an SQL literal. */
	static final class Bind {
		final Object value;

		Bind(Object value) {
			this.value = value;
		}
	}

	private final List<Object> parts = new ArrayList<>();
	private boolean where;
	private boolean prepared = true;

	public PLTQueryBuilder(boolean where) {
		this.where = where;
	}

	public PLTQueryBuilder(YFCEntityDBHome home, boolean where) {
		this(where);
	}

	public PLTQueryBuilder(PLTQueryBuilder other) {
		parts.addAll(other.parts);
		where = other.where;
		prepared = other.prepared;
	}

	public PLTQueryBuilder append(CharSequence s) {
		if (s != null) parts.add(s.toString());
		return this;
	}

	public PLTQueryBuilder appendAND() {
		return hasQueryAdded() ? append(" AND ") : this;
	}

	public PLTQueryBuilder appendOR() {
		return hasQueryAdded() ? append(" OR ") : this;
	}

	public PLTQueryBuilder appendOpenParenthesis() {
		return append(" ( ");
	}

	public PLTQueryBuilder appendCloseParenthesis() {
		return append(" ) ");
	}

	public PLTQueryBuilder appendWHERE() {
		return append(" WHERE ");
	}

	public PLTQueryBuilder appendOrderBy(String cols) {
		return append(" ORDER BY " + cols);
	}

	PLTQueryBuilder appendBind(String col, String op, Object value) {
		parts.add(" " + col + " " + op + " ");
		parts.add(new Bind(value));
		parts.add(" ");
		return this;
	}

	public PLTQueryBuilder appendString(String col, String op, String value) {
		return appendBind(col, op, value);
	}

	public PLTQueryBuilder appendYTimestamp(String col, String op, YTimestamp value) {
		return appendBind(col, op, value);
	}

	public PLTQueryBuilder appendDouble(String col, String op, double value) {
		return appendBind(col, op, value);
	}

	public PLTQueryBuilder appendLong(String col, String op, long value) {
		return appendBind(col, op, value);
	}

	public PLTQueryBuilder appendStringForIN(String col, String[] values) {
		if (values == null || values.length == 0) return append(" 1 = 0 ");
		parts.add(" " + col + " IN (");
		for (int i = 0; i < values.length; i++) {
			if (i > 0) parts.add(", ");
			parts.add(new Bind(values[i]));
		}
		parts.add(") ");
		return this;
	}

	public PLTQueryBuilder appendQueryBuilder(PLTQueryBuilder other) {
		parts.addAll(other.rendered());
		return this;
	}

	public void appendWhereByDefault() {
		where = true;
	}

	public void removeWhere() {
		where = false;
		int i = firstText(parts);
		if (i >= 0 && startsWithWord((String) parts.get(i), "WHERE"))
			parts.set(i, ((String) parts.get(i)).trim().substring(5));
	}

	public boolean hasQueryAdded() {
		return firstText(parts) >= 0;
	}

	public void disablePreparedStatement() {
		prepared = false;
	}

	public String getWhereClause() {
		return text(prepared);
	}

	public String getReadableWhereClause() {
		return text(false);
	}

	public Object[] getBinds() {
		List<Object> l = new ArrayList<>();
		if (prepared)
			for (Object p : rendered())
				if (p instanceof Bind) l.add(((Bind) p).value);
		return l.toArray();
	}

	@Override
	public String toString() {
		return getReadableWhereClause();
	}

	/** Parts with the " WHERE " prefix (when the flag is on and there is content) and no dangling leading AND/OR. */
	private List<Object> rendered() {
		List<Object> l = new ArrayList<>(parts);
		int i = firstText(l);
		if (!where || i < 0 || startsWithWord((String) l.get(i), "WHERE")) return l;
		String s = ((String) l.get(i)).stripLeading();
		if (startsWithWord(s, "AND")) l.set(i, " " + s.substring(3));
		else if (startsWithWord(s, "OR")) l.set(i, " " + s.substring(2));
		l.add(0, " WHERE ");
		return l;
	}

	private String text(boolean withMarks) {
		StringBuilder sb = new StringBuilder();
		for (Object p : rendered())
			sb.append(p instanceof Bind ? (withMarks ? "?" : literal(((Bind) p).value)) : p);
		return sb.toString();
	}

	static String literal(Object v) {
		if (v == null) return "NULL";
		if (v instanceof Date) return YFCEntityDBHome.formatTimestamp((Date) v);
		if (v instanceof Double) return BigDecimal.valueOf((Double) v).toPlainString();
		if (v instanceof Number) return v.toString();
		return "'" + v.toString().replace("'", "''") + "'";
	}

	private static int firstText(List<Object> l) {
		for (int i = 0; i < l.size(); i++)
			if (l.get(i) instanceof Bind || !((String) l.get(i)).trim().isEmpty()) return i;
		return -1;
	}

	private static boolean startsWithWord(Object p, String w) {
		if (!(p instanceof String)) return false;
		String s = ((String) p).trim().toUpperCase();
		return s.startsWith(w) && (s.length() == w.length() || !Character.isLetterOrDigit(s.charAt(w.length())));
	}
}
