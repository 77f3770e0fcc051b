// Stand-in for the Comergent rules engine API (com.comergent.api.appservices.rulesEngine); written from how YPM calls it.
package com.comergent.api.appservices.rulesEngine;

public interface IAction {
	void perform(IState state);

	boolean getIsError();
}
