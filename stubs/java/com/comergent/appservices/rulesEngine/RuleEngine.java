// Stand-in for the Comergent rules engine (com.comergent.appservices.rulesEngine); written from how YPM calls it.
package com.comergent.appservices.rulesEngine;

import java.util.Date;
import java.util.List;

import com.comergent.api.appservices.rulesEngine.IAction;
import com.comergent.api.appservices.rulesEngine.IRule;
import com.comergent.api.appservices.rulesEngine.IState;
import com.comergent.api.appservices.rulesEngine.RuleEngineHaltedException;

/**
 * One pass over the rules in the order given: each rule is evaluated once on the caller's own state, and the
 * actions it returns are performed at once, before the next rule. The date is not used (rules check their own).
 */
public class RuleEngine {
	private boolean haltOnExceptions;

	public void setHaltOnExceptions(boolean halt) {
		haltOnExceptions = halt;
	}

	public void runRules(IState state, List rules, Date date, boolean flag) throws RuleEngineHaltedException {
		run(state, rules);
	}

	public void runRules(IState state, List rules, Date date) throws RuleEngineHaltedException {
		run(state, rules);
	}

	/** Same pass; true if any performed action reported an error. */
	public boolean testRules(IState state, List rules) throws RuleEngineHaltedException {
		return run(state, rules);
	}

	private boolean run(IState state, List rules) throws RuleEngineHaltedException {
		boolean error = false;
		for (Object o : rules) {
			IRule rule = (IRule) o;
			try {
				rule.setState(state);
				state.setCurrentRule(rule);
				List actions = rule.evaluate();
				if (actions == null) continue;
				for (Object a : actions) {
					IAction action = (IAction) a;
					action.perform(state);
					error |= action.getIsError();
				}
			} catch (RuntimeException e) {
				if (haltOnExceptions) throw new RuleEngineHaltedException(e);
				throw e;
			}
		}
		return error;
	}
}
