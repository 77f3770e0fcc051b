// Stand-in for the Comergent rules engine API (com.comergent.api.appservices.rulesEngine); written from how YPM calls it.
package com.comergent.api.appservices.rulesEngine;

import java.util.ArrayList;

public abstract class Rule implements IRule {
	protected IState m_state;

	public IState getState() {
		return m_state;
	}

	public void setState(IState state) {
		m_state = state;
	}

	public abstract ArrayList evaluate();
}
