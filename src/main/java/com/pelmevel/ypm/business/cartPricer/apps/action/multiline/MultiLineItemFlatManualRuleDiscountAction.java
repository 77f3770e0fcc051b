/*
 * Applies a manually entered flat discount across several lines, using the adjustment stored under
 * this action's item name. A valid adjustment, or null when it is missing or invalid, is passed to
 * an ItemFlatManualRuleDiscountAction for each line. After each line runs, that line's path is
 * checked for a remaining adjustment. The rule is flagged as not applied unless some line is left
 * with none.
 */
package com.pelmevel.ypm.business.cartPricer.apps.action.multiline;

import com.comergent.api.appservices.rulesEngine.IState;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.shared.ypm.priced.YPMPricedManualRuleAdjustment;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.ItemFlatManualRuleDiscountAction;

import java.util.Iterator;

public class MultiLineItemFlatManualRuleDiscountAction extends MultiLineBasePricingAction 
{

	public MultiLineItemFlatManualRuleDiscountAction(YPM_Pricing_Rule_Action action)
	{
		super(action);
	}

	@Override
	public void execute(IState state)
	{
		boolean hdrAdjustmentApplied = false;
		
		YPMPricedManualRuleAdjustment hdrAdjToApply = getManualRuleAdjustmentToApply(state, m_itemName);
		// If passed header Adjustment is not valid then make it null. We still need to execute the action.
		if ( hdrAdjToApply != null && !validatePassedManualAdjustment(hdrAdjToApply)) 
			hdrAdjToApply = null;
		
		Iterator<String> iter = getLineIndices().iterator();
		while (iter.hasNext())
		{
			String sLineIndex = iter.next();
			
			String path = new StringBuffer("line[").append(sLineIndex).append("]").toString();
			BasePricingAction discount = new ItemFlatManualRuleDiscountAction(new Integer(sLineIndex), ruleAction, hdrAdjToApply);
			discount.perform(state);
			
			// This check runs only until the first line shows the adjustment consumed; after that
			// the flag stays true for the rest of the loop.
			if ( hdrAdjToApply != null && !hdrAdjustmentApplied ) {
				if ( getManualRuleAdjustmentToApply(state, path) == null )
					hdrAdjustmentApplied = true; // If there is no adjustment on the line then this adjustment was consumed
			}
		}
		
		// This is also reached when the header adjustment was missing or invalid, because the flag
		// then never changes from false.
		if (!hdrAdjustmentApplied) {
			setActionExecutionStatus("YPM_RULE_NOT_APPLIED", null, true);
		}
	}
	
}
