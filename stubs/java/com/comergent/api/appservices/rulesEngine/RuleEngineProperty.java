// Stand-in for the Comergent rules engine API (com.comergent.api.appservices.rulesEngine); written from how YPM calls it.
package com.comergent.api.appservices.rulesEngine;

/** Type codes: 0 String, 1 Double, 2 IListType, 3 Integer, 4 Long, 5 big number, -1 any object. */
public class RuleEngineProperty implements IProperty {
	private final String name;
	private final int type;
	private Object value;

	public RuleEngineProperty(String name, Object value, int type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public double doubleValue() {
		Object v = getValue();
		if (v == null) return 0.0;
		if (v instanceof Number) return ((Number) v).doubleValue();
		String s = v.toString().trim();
		return s.isEmpty() ? 0.0 : Double.parseDouble(s);
	}

	@Override
	public String toString() {
		return name + "=" + getValue();
	}
}
