/*
 * A rule-engine property holding a Double that is changed in place by add and multiply, which
 * return the same object so calls can be chained. When a non-negative precision is set, the
 * initial value and each later result are rounded with YFCDoubleUtils.roundOff. A precision of -1
 * leaves values unrounded.
 */
package com.pelmevel.ypm.business.cartPricer.api;

import com.comergent.api.appservices.rulesEngine.RuleEngineProperty;
import com.pelmevel.yfc.util.YFCDoubleUtils;

public class RuleEngineDoubleProperty extends RuleEngineProperty
{

	// -1 means values are not rounded
	private int nPrecision = -1;

	public RuleEngineDoubleProperty(String strName, Double dVal)
	{
		super(strName, dVal, 1);
	}

	public RuleEngineDoubleProperty(String strName, Double dVal, int precision)
	{
		super(strName, dVal, 1);
		nPrecision = precision;
		// Rounds the initial value as well, so the stored value always matches the precision.
		super.setValue(new Double(YFCDoubleUtils.roundOff(dVal, precision)));
	}

	public RuleEngineDoubleProperty add(Double dVal)
	{
		Double oOldVal = (Double) super.getValue();
		// An unset value counts as zero, so calling add(2.5) on a null value stores 2.5.
		double dOldVal = oOldVal == null ? 0 : oOldVal.doubleValue();
		double dNewVal = dOldVal + dVal;
		// Rounding happens after every step, not only once at the end.
		if (nPrecision > -1)
		{
			dNewVal = YFCDoubleUtils.roundOff(dNewVal, nPrecision);
		}
		super.setValue(new Double(dNewVal));
		return this;

	}

	public RuleEngineDoubleProperty add(RuleEngineDoubleProperty dVal)
	{
		add((Double) dVal.getValue());
		return this;

	}

	public RuleEngineDoubleProperty multiply(Double dVal)
	{
		Double oOldVal = (Double) super.getValue();
		// The current value is unboxed here, so it must be non-null before multiply is called.
		double dNewVal = oOldVal * dVal;
		if (nPrecision > -1)
		{
			dNewVal = YFCDoubleUtils.roundOff(dNewVal, nPrecision);
		}
		super.setValue(new Double(dNewVal));

		return this;
	}

	public RuleEngineDoubleProperty multiply(RuleEngineDoubleProperty dVal)
	{
		return multiply((Double) dVal.getValue());
	}

	/**
	 * Makes a zeroed property with the same name and precision.
	 */
	public RuleEngineDoubleProperty getBaseCopy()
	{
		return new RuleEngineDoubleProperty(getName(),
				new Double(0), nPrecision);
	}

	/**
	 * Returns -1 when values are not rounded.
	 */
	public int getPricision()
	{
		return nPrecision;
	}

}
