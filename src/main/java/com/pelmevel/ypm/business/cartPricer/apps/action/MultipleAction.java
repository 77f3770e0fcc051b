/*
 * Runs a list of actions in list order against the same state, so each action sees the changes
 * made by the ones before it.
 */
package com.pelmevel.ypm.business.cartPricer.apps.action;

import com.comergent.api.appservices.rulesEngine.IAction;
import com.comergent.api.appservices.rulesEngine.IState;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingAction;

import java.util.ArrayList;

/** 
    The holder for a list of pricing actions to be performed in a sequence
*/
public class MultipleAction extends BasePricingAction {
    /**
     * The list is kept as given. A null list makes execute do nothing, and each element must
     * implement IAction or the cast throws.
     */
    protected ArrayList m_actions = null;
    public MultipleAction(ArrayList actions) {
        m_actions = actions;		
    }

    public void execute(IState state) {
         if(m_actions != null) {
             for(int i=0; i<m_actions.size(); i++) {
                 IAction action = (IAction) m_actions.get(i);
                 action.perform(state);
             }
         }
    }
}
