/*
 * Applies a percentage discount rule across several cart lines, creating an
 * ItemPercentageDiscountAction for each line index with the shared rule action and running it on
 * the rules-engine state.
 */
package com.pelmevel.ypm.business.cartPricer.apps.action.multiline;

import com.comergent.api.appservices.rulesEngine.IState;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.ypm.business.cartPricer.apps.action.ItemPercentageDiscountAction;

import java.util.Iterator;

public class MultiLineItemPercentageDiscountAction extends MultiLineBasePricingAction
{

	public MultiLineItemPercentageDiscountAction(YPM_Pricing_Rule_Action action)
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
			Double dQuantity = (Double) getString(state, "line[" + productIndex + "]", "quantity").getProperty().getValue();
			ItemPercentageDiscountAction discount = new ItemPercentageDiscountAction(new Integer(productIndex), ruleAction);
			// The flag must be set before perform so the per-line action can see it during this
			// run.
			discount.setIsPartOfMultiLineAction(true);		
			discount.perform(state);
		}
	}

}
