/*
 * Base for pricing actions that span several cart lines: it collects line indices with their
 * weights, sums the weights, and reports a total weight. When that sum is zero or less, the total
 * falls back to the line count. setTotalWeight and setLineIndices overwrite each piece of state on
 * its own, without updating the other.
 */
package com.pelmevel.ypm.business.cartPricer.apps.action.multiline;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingAction;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiLineBasePricingAction extends BasePricingAction
{

	private static final YFCLogCategory _cat = YFCLogCategory.instance(MultiLineBasePricingAction.class);

	private List<String> lineIndices;
	private double dTotalWeightage;
	
	public MultiLineBasePricingAction(YPM_Pricing_Rule_Action action)
	{
		super(action);
		
		lineIndices = new ArrayList<String>();
		dTotalWeightage = 0.0;
	}

	public List<String> getLineIndices()
	{
		return lineIndices;
	}

	public void addLineIndex(String sLineIndex, double dWeightForLine)
	{
		// A negative weight drops the line entirely, but a zero weight is kept, so it still counts
		// in the line-count fallback.
		if (YFCDoubleUtils.lessThan(dWeightForLine, 0.0) ) {
			if (_cat.isVerboseEnabled())
				_cat.verbose(" Ignoring line with index " + sLineIndex + 
						" for multi line action as it's weight is -ive : " + dWeightForLine);
			return;
		}
		
		this.dTotalWeightage += dWeightForLine;
		
		lineIndices.add(sLineIndex);
		
		if (_cat.isVerboseEnabled())
		{
			StringBuffer sb = new StringBuffer("addLineIndex() : lineIndex = ");
			sb.append(sLineIndex);
			sb.append(" : weightForLine = ").append(dWeightForLine);
			_cat.verbose(sb.toString());
		}
	}

	public double getTotalWeight()
	{
		// This is to avoid handling the case when total weightage becomes zero or less.
		if (YFCDoubleUtils.lessThanEqualTo(dTotalWeightage, 0.0))
			return lineIndices.size();
		
		return dTotalWeightage;
	}

	public void setTotalWeight(double dTotalWeight)
	{
		this.dTotalWeightage = dTotalWeight;
	}
	
	public void setLineIndices(List<String> lineIndices)
	{
		// The caller's list is stored by reference, and the running weight total is left
		// unchanged.
		this.lineIndices = lineIndices;

		if (_cat.isVerboseEnabled())
		{
			StringBuffer sb = new StringBuffer("setLineIndices() : lineIndices = ");
			sb.append(lineIndices.toString());
			_cat.verbose(sb.toString());
		}
		
	}

	@Override
	public Object clone()
	{
		MultiLineBasePricingAction obj = (MultiLineBasePricingAction) super.clone();

		// The clone gets its own list, so adding lines to it cannot change the original's indices.
		obj.lineIndices = new ArrayList<String>(this.lineIndices);

		return obj;
	}

	public boolean areAllLinesZero() {
		// This checks the raw sum, not the line-count fallback that getTotalWeight returns.
		return YFCDoubleUtils.lessThanEqualTo(dTotalWeightage, 0.0);
	}	
}
