/*
 * One line to price: item identifier, unit of measure, line identifier and quantity as a Double.
 */
package com.pelmevel.shared.ypm.pricing;

public interface YPMPricingItemLine {

	public String getItem_Id();

	public String getUom();

	public String getLine_Id();

	public Double getQuantity();

}
