/*
 * Adds one cart line's total into the cart-wide linePriceTotal. It sums the line's stored
 * adjustment with the manual per-line and per-unit adjustments and writes the result back as the
 * line adjustment. It then adds extended price plus that adjustment to the shared "cart" entry,
 * which each line's action accumulates into.
 */
package com.pelmevel.ypm.business.cartPricer.apps;

import com.comergent.api.appservices.rulesEngine.IState;
import com.comergent.api.appservices.rulesEngine.IStateEntry;
import com.comergent.api.appservices.rulesEngine.RuleEngineProperty;
import com.pelmevel.shared.ycp.YFSContext;

public class LinePriceAction extends BasePricingAction {
    YFSContext oCtx = null;
	public LinePriceAction(YFSContext oCtx, int lineIndex)
	{
		super(lineIndex);
		this.oCtx = oCtx;
	}


	public void execute(IState state)
	{
		IStateEntry extendedPriceEntry = getNumeric(state,"extendedPrice");
		IStateEntry quantityEntry = getNumeric(state, "quantity");
		IStateEntry itemAdjEntry = getNumeric(state, "lineAdjustment");
		IStateEntry manAdjPerLineEntry = getNumeric(state, "manualAdjPerLine");
		IStateEntry manAdjPerUnitEntry = getNumeric(state, "manualAdjPerUnit");
		// This reads the same property as itemAdjEntry, so the value written at the end replaces
		// the adjustment read here.
		IStateEntry lineAdjEntry = getNumeric(state, "lineAdjustment");
		IStateEntry linePriceTotalEntry = getNumeric(state, "cart", "linePriceTotal");


		Double qty = quantityEntry.getProperty().doubleValue();
		Double itemAdj = itemAdjEntry.getProperty().doubleValue();
		Double manAdjPerLine = manAdjPerLineEntry.getProperty().doubleValue();
		Double manAdjPerUnit = manAdjPerUnitEntry.getProperty().doubleValue();
		Double linePriceTotal = linePriceTotalEntry.getProperty().doubleValue();

		Double lineAdjustment = itemAdj;

		if(manAdjPerLine != null)
		{
			if (lineAdjustment == null)
			{
				lineAdjustment = manAdjPerLine;
			}
			else
			{
				lineAdjustment += manAdjPerLine;
			}
		}

		if(manAdjPerUnit != null)
		{
			if(lineAdjustment != null)
			{
				lineAdjustment += manAdjPerUnit * qty;
			}
			else
			{
				lineAdjustment = manAdjPerUnit * qty;
			}
		}

		Double extendedPrice = extendedPriceEntry.getProperty().doubleValue();
		// Continuing that example, an extended price of 20 adds 25 to the running cart total.
		linePriceTotal += extendedPrice + lineAdjustment;

		lineAdjEntry.setProperty(new RuleEngineProperty("lineAdjustment", lineAdjustment, 1));
		linePriceTotalEntry.setProperty(new RuleEngineProperty("linePriceTotal", linePriceTotal, 1));
	}
}
