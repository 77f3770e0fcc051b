/*
 * Applies a flat shipping discount rule to the selected cart lines, running an
 * ItemShipFlatDiscountAction only for lines whose delivery method is "SHP" and skipping all
 * others.
 */
package com.pelmevel.ypm.business.cartPricer.apps.action.multiline;

import com.comergent.api.appservices.rulesEngine.IState;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.ypm.business.cartPricer.apps.action.ItemShipFlatDiscountAction;

import java.util.Iterator;

public class MultiLineItemShipFlatDiscountAction extends MultiLineBasePricingAction
{

	public MultiLineItemShipFlatDiscountAction(YPM_Pricing_Rule_Action action)
	{
		super(action);
	}

	@Override
	public void execute(IState state)
	{
		// Run the single-line action on each shipped line, flagged as part of a multi-line action.
		Iterator<String> iter = getLineIndices().iterator();
		while (iter.hasNext())
		{		
			String productIndex = iter.next();
			
			// Reads the line's delivery method from state at line[index]; the cast assumes the
			// property holds a String.
			String deliveryMethod = (String)getString(state, "line[" + productIndex + "]", "deliveryMethod").getProperty().getValue();
			// A line whose value does not equal "SHP" gets no action at all, so it is neither
			// discounted nor flagged.
			if (YFCObject.equals(deliveryMethod, "SHP"))
			{
				ItemShipFlatDiscountAction discount = new ItemShipFlatDiscountAction(new Integer(productIndex), ruleAction);
				discount.setIsPartOfMultiLineAction(true);		
				discount.perform(state);
			}
		}
	}

}
