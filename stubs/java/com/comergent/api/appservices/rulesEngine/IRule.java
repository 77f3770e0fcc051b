// Stand-in for the Comergent rules engine API (com.comergent.api.appservices.rulesEngine); written from how YPM calls it.
package com.comergent.api.appservices.rulesEngine;

import java.util.ArrayList;

public interface IRule {
	ArrayList evaluate();

	void setState(IState state);

	IState getState();
}
