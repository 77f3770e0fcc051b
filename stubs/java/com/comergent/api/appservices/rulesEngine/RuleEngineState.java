// Stand-in for the Comergent rules engine API (com.comergent.api.appservices.rulesEngine); written from how YPM calls it.
package com.comergent.api.appservices.rulesEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Properties keyed by (path, name); m_properties keeps the entries in insertion order. */
public class RuleEngineState implements IState {
	protected List m_properties = new ArrayList();
	private final Map<String, IStateEntry> index = new HashMap<>();
	private IRule currentRule;

	private static final class Entry implements IStateEntry {
		private final String path;
		private IProperty property;

		Entry(String path, IProperty property) {
			this.path = path;
			this.property = property;
		}

		public String getPath() {
			return path;
		}

		public IProperty getProperty() {
			return property;
		}

		public void setProperty(IProperty property) {
			this.property = property;
		}
	}

	private static String key(String path, String name) {
		return path + "\u0000" + name;
	}

	public IStateEntry getStateEntry(String path, String name) {
		return index.get(key(path, name));
	}

	public void add(String path, IProperty property, int mode) {
		String k = key(path, property.getName());
		IStateEntry e = index.get(k);
		if (e != null) {
			e.setProperty(property);
			return;
		}
		e = new Entry(path, property);
		index.put(k, e);
		m_properties.add(e);
	}

	public IRule getCurrentRule() {
		return currentRule;
	}

	public void setCurrentRule(IRule rule) {
		currentRule = rule;
	}

	public void dumpState() {
	}
}
