/*
 * Applies a single-unit percentage discount rule across several cart lines, building one
 * ItemSingleUnitPercentageDiscountAction per line index from the rule's adjustment and rule
 * action, then performing it on the shared state.
 */
package com.pelmevel.ypm.business.cartPricer.apps.action.multiline;

import com.comergent.api.appservices.rulesEngine.IState;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.ypm.business.cartPricer.apps.action.ItemSingleUnitPercentageDiscountAction;

import java.util.Iterator;

public class MultiLineItemSingleUnitPercentageDiscountAction extends MultiLineBasePricingAction 
{

	public MultiLineItemSingleUnitPercentageDiscountAction(YPM_Pricing_Rule_Action action)
	{
		super(action);
	}

	@Override
	public void execute(IState state)
	{
		// Run the single-line action on each line, flagged as part of a multi-line action.
		Iterator<String> iter = getLineIndices().iterator();
		while (iter.hasNext())
		{
			String productIndex = iter.next();
			// Each index gets a new action object, while all of them read and update the same
			// state object in index order.
			ItemSingleUnitPercentageDiscountAction discount = new ItemSingleUnitPercentageDiscountAction(new Integer(productIndex), ruleAction.getAdjustment(), ruleAction);
			discount.setIsPartOfMultiLineAction(true);		
			discount.perform(state);
		}
	}	
	
}
