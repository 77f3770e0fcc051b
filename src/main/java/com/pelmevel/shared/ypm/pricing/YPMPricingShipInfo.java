/*
 * Shipping input for pricing: carrier service code, shipping charge, and a flag asking to minimize
 * the number of shipments.
 */
package com.pelmevel.shared.ypm.pricing;

public interface YPMPricingShipInfo {

	public String getCarrier_Service_Code();

	public Double getShipping_Charge();

	public boolean isMinimizeNumberOfShipments();

}
