/*
 * Pairs a quantity with a rules-engine action and exposes both through getters; subclasses can
 * still reach the protected fields.
 */
package com.pelmevel.ypm.business.cartPricer.api;

import com.comergent.api.appservices.rulesEngine.IAction;

public class TieredQuantityActions
{
	protected Double m_qty;
	protected IAction m_action;

	public TieredQuantityActions(Double lQuantity, IAction pAction)
	{
		// These defaults are overwritten right below, so a null lQuantity leaves m_qty null rather
		// than 0.0.
		m_qty = 0.0;
		m_action = null;

		m_qty = lQuantity;
		m_action = pAction;
	}

	public Double getQuantity()
	{
		return m_qty;
	}

	public IAction getAction()
	{
		return m_action;
	}
}
