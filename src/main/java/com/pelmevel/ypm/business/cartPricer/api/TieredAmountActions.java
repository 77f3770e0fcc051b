package com.pelmevel.ypm.business.cartPricer.api;

import com.comergent.api.appservices.rulesEngine.IAction;

/**
 * association class to store tiered amount and the corresponding action
 * 
 */
public class TieredAmountActions
{

	protected double m_amount;
	protected IAction m_action;

	public TieredAmountActions(double lAmount, IAction pAction)
	{
		m_amount = 0.0;
		m_action = null;

		m_amount = lAmount;
		m_action = pAction;
	}

	public double getAmount()
	{
		return m_amount;
	}

	public IAction getAction()
	{
		return m_action;
	}

}
