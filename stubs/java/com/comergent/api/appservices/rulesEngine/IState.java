// Stand-in for the Comergent rules engine API (com.comergent.api.appservices.rulesEngine); written from how YPM calls it.
package com.comergent.api.appservices.rulesEngine;

public interface IState {
	IStateEntry getStateEntry(String path, String name);

	void add(String path, IProperty property, int mode);

	IRule getCurrentRule();

	void setCurrentRule(IRule rule);

	void dumpState();
}
