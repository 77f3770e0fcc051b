// Stand-in for the Comergent rules engine API (com.comergent.api.appservices.rulesEngine); written from how YPM calls it.
package com.comergent.api.appservices.rulesEngine;

public class RuleEngineHaltedException extends Exception {
	public RuleEngineHaltedException(Throwable cause) {
		super(cause);
	}
}
