package com.pelmevel.ypm.business.cartPricer.apps.action;

import com.comergent.api.appservices.rulesEngine.IState;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingAction;

/** 
    The null action that performs nothing. Forms the base case 
    for a "Stop propagating rules" command
    */
public class DoNothingAction extends BasePricingAction {
	protected void updateExecutionStatus(IState state) { } // do not update status if "Stop rule exeucution" action invoked
}
