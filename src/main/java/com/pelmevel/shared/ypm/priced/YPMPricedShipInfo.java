/*
 * Empty marker interface that declares no methods.
 */
package com.pelmevel.shared.ypm.priced;

public interface YPMPricedShipInfo {
}
