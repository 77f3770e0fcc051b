/*
 * Priced-item result type whose only declared accessor returns the enterprise code.
 */
package com.pelmevel.shared.ypm.priced;

public interface YPMPricedItem {

	public String getEnterprise_Code();

}
