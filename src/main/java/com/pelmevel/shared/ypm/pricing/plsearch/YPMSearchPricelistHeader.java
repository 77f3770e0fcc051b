/*
 * Pricelist-search input; its six getters share names and return types with YPMPricingItem, so one
 * class can implement both.
 */
package com.pelmevel.shared.ypm.pricing.plsearch;

import com.pelmevel.shared.ypm.pricing.YPMSelectionCriteria;
import com.pelmevel.yfc.date.YTimestamp;

public interface YPMSearchPricelistHeader {

	public String getOrganization_Code();

	public String getEnterprise_Code();

	public String getCurrency();

	public String getCustomer_Id();

	public YTimestamp getPricing_Date();

	public YPMSelectionCriteria getSelection_Criteria();

}
