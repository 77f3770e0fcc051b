/*
 * Order-level pricing input: currency, customer, enterprise, organization, pricing date, selection
 * criteria, a rule-suppression flag and the lines.
 */
package com.pelmevel.shared.ypm.pricing;

import com.pelmevel.yfc.date.YTimestamp;

import java.util.List;

public interface YPMPricingItem {

	public String getCurrency();

	public String getCustomer_Id();

	public String getEnterprise_Code();

	public String getOrganization_Code();

	public YTimestamp getPricing_Date();

	public YPMSelectionCriteria getSelection_Criteria();

	public boolean isRuleExecutionSuppressed();

	/**
	 * A raw List, so callers cast each element themselves.
	 */
	public List getPricingLineList();

}
