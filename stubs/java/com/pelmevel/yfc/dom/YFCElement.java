// Stand-in for the platform's XML element wrapper over org.w3c.dom (com.pelmevel.yfc.dom); written from how YPM calls it.
package com.pelmevel.yfc.dom;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.util.YFCException;

public class YFCElement {
	private static final String KEY = "yfc.wrapper";
	private final Element el;

	private YFCElement(Element el) {
		this.el = el;
		el.setUserData(KEY, this, null);
	}

	static YFCElement wrap(Element e) {
		if (e == null) return null;
		Object w = e.getUserData(KEY);
		return w instanceof YFCElement ? (YFCElement) w : new YFCElement(e);
	}

	Element getDOMNode() {
		return el;
	}

	public YFCDocument getOwnerDocument() {
		return YFCDocument.getDocumentFor(el.getOwnerDocument());
	}

	public String getNodeName() {
		return el.getTagName();
	}

	public String getTagName() {
		return el.getTagName();
	}

	public boolean hasAttribute(String name) {
		return el.hasAttribute(name);
	}

	public String getAttribute(String name) {
		return el.getAttribute(name);
	}

	public String getAttribute(String name, String dflt) {
		String v = el.getAttribute(name);
		return v.isEmpty() ? dflt : v;
	}

	public Map<String, String> getAttributes() {
		Map<String, String> m = new LinkedHashMap<>();
		NamedNodeMap attrs = el.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			m.put(a.getName(), a.getValue());
		}
		return m;
	}

	public boolean getBooleanAttribute(String name) {
		return getBooleanAttribute(name, false);
	}

	public boolean getBooleanAttribute(String name, boolean dflt) {
		String v = el.getAttribute(name).trim();
		if (v.isEmpty()) return dflt;
		return v.equalsIgnoreCase("Y") || v.equalsIgnoreCase("true");
	}

	private String number(String name) {
		String v = el.getAttribute(name).trim();
		return v.isEmpty() ? null : v;
	}

	private YFCException notNumeric(String name, NumberFormatException e) {
		YFCException ex = new YFCException("YFC0006", "Not a number");
		ex.setAttribute("AttributeName", name);
		ex.setAttribute("AttributeValue", el.getAttribute(name));
		return ex;
	}

	public double getDoubleAttribute(String name) {
		String v = number(name);
		try {
			return v == null ? 0.0 : Double.parseDouble(v);
		} catch (NumberFormatException e) {
			throw notNumeric(name, e);
		}
	}

	public int getIntAttribute(String name) {
		return getIntAttribute(name, 0);
	}

	public int getIntAttribute(String name, int dflt) {
		String v = number(name);
		try {
			return v == null ? dflt : Integer.parseInt(v);
		} catch (NumberFormatException e) {
			throw notNumeric(name, e);
		}
	}

	public long getLongAttribute(String name) {
		String v = number(name);
		try {
			return v == null ? 0L : Long.parseLong(v);
		} catch (NumberFormatException e) {
			throw notNumeric(name, e);
		}
	}

	public YTimestamp getYTimestampAttribute(String name) {
		String v = el.getAttribute(name).trim();
		return v.isEmpty() ? null : new YTimestamp(YDate.parseMillis(v));
	}

	public YDate getYDateAttribute(String name) {
		String v = el.getAttribute(name).trim();
		return v.isEmpty() ? null : new YDate(YDate.parseMillis(v));
	}

	public void setAttribute(String name, String value) {
		if (value == null) el.removeAttribute(name);
		else el.setAttribute(name, value);
	}

	public void setAttribute(String name, int value) {
		el.setAttribute(name, Integer.toString(value));
	}

	public void setIntAttribute(String name, int value) {
		setAttribute(name, value);
	}

	public void setAttribute(String name, double value) {
		el.setAttribute(name, toText(value));
	}

	public void setAttribute(String name, boolean value) {
		el.setAttribute(name, value ? "Y" : "N");
	}

	public void setAttribute(String name, YDate value) {
		setAttribute(name, value == null ? null : value.getString());
	}

	/** Sets each non-null entry, converting by value type like the setAttribute overloads. */
	public void setAttributes(Map<String, ?> map) {
		if (map == null) return;
		for (Map.Entry<String, ?> e : map.entrySet()) {
			Object v = e.getValue();
			if (v != null) setAttribute(e.getKey(), toText(v));
		}
	}

	private static String toText(Object v) {
		if (v instanceof Boolean) return (Boolean) v ? "Y" : "N";
		if (v instanceof YDate) return ((YDate) v).getString();
		if (v instanceof java.util.Date) return new YDate(((java.util.Date) v).getTime()).getString();
		if (v instanceof Double || v instanceof Float) {
			String s = Double.toString(((Number) v).doubleValue());
			return s.contains("E") ? new java.math.BigDecimal(s).toPlainString() : s;
		}
		return v.toString();
	}

	public void removeAttribute(String name) {
		el.removeAttribute(name);
	}

	private List<Element> childElements(String tag) {
		List<Element> l = new ArrayList<>();
		for (Node c = el.getFirstChild(); c != null; c = c.getNextSibling())
			if (c.getNodeType() == Node.ELEMENT_NODE && (tag == null || tag.equals(c.getNodeName()))) l.add((Element) c);
		return l;
	}

	public YFCElement getChildElement(String tag) {
		List<Element> l = childElements(tag);
		return l.isEmpty() ? null : wrap(l.get(0));
	}

	public YFCElement getChildElement(String tag, boolean create) {
		YFCElement c = getChildElement(tag);
		return c == null && create ? createChild(tag) : c;
	}

	public YFCElement getFirstChildElement() {
		List<Element> l = childElements(null);
		return l.isEmpty() ? null : wrap(l.get(0));
	}

	public YFCIterable<YFCElement> getChildren() {
		return iterate(childElements(null));
	}

	public YFCIterable<YFCElement> getChildren(String tag) {
		return iterate(childElements(tag));
	}

	private static YFCIterable<YFCElement> iterate(List<Element> l) {
		return new YFCIterable<YFCElement>() {
			int i;

			public boolean hasNext() {
				return i < l.size();
			}

			public YFCElement next() {
				if (i >= l.size()) throw new java.util.NoSuchElementException();
				return wrap(l.get(i++));
			}
		};
	}

	/** Element children only (blank text does not count). */
	public NodeList getChildNodes() {
		List<Element> l = childElements(null);
		return new NodeList() {
			public Node item(int i) {
				return i >= 0 && i < l.size() ? l.get(i) : null;
			}

			public int getLength() {
				return l.size();
			}
		};
	}

	public NodeList getElementsByTagName(String tag) {
		return el.getElementsByTagName(tag);
	}

	public YFCElement createChild(String tag) {
		return appendChild(YFCElement.wrap(el.getOwnerDocument().createElement(tag)));
	}

	public YFCElement appendChild(YFCElement child) {
		Element c = child.el;
		if (c.getOwnerDocument() != el.getOwnerDocument()) c = (Element) el.getOwnerDocument().adoptNode(c);
		el.appendChild(c);
		return child;
	}

	public YFCElement removeChild(YFCElement child) {
		el.removeChild(child.el);
		return child;
	}

	public void renameChildElement(YFCElement child, String tag) {
		el.getOwnerDocument().renameNode(child.el, null, tag);
	}

	public YFCElement importNode(YFCElement other) {
		return appendChild(wrap((Element) el.getOwnerDocument().importNode(other.el, true)));
	}

	public String getString() {
		return YFCDocument.serialize(el);
	}

	@Override
	public String toString() {
		return getString();
	}
}
