/*
 * Holds an order's shipping details for pricing: a carrier service code, a shipping charge and
 * whether to minimize the number of shipments. The XML-aware base fills them from the three
 * attributes in the static map. YPMPricingOrderImpl starts each order with one of these objects.
 */
package com.pelmevel.ypm.business.price.order.pricing;

import com.pelmevel.shared.ypm.pricing.YPMPricingShipInfo;
import com.pelmevel.ypm.util.YPMXMLAwareSupport;

import java.util.HashMap;
import java.util.Map;

public class YPMPricingShipInfoImpl extends YPMXMLAwareSupport implements
		YPMPricingShipInfo {

	// Mapping of XML Attr. Name -> Java Attr Name
	private static Map<String, String> _attrMap = new HashMap<String, String>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelmevel.ypm.util.YPMXMLAwareSupport#getRegisteredXMLAttributeMap()
	 */
	public Map<String, String> getRegisteredXMLAttributeMap() {
		return _attrMap;
	}

	private String carrierServiceCode = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelmevel.shared.ypm.pricing.YPMPricingShipInfo#getCarrier_Service_Code()
	 */
	public String getCarrier_Service_Code() {
		return carrierServiceCode;
	}

	/**
	 * @param code
	 *            The carrier service code to set.
	 */
	public void setCarrier_Service_Code(String code) {
		carrierServiceCode = code;
	}

	/**
	 * Null until set, which keeps a missing ShippingCharge distinct from a charge of zero.
	 */
	private Double shippingCharge = null;

	static {
		_attrMap.put("CarrierServiceCode", "Carrier_Service_Code");
		_attrMap.put("ShippingCharge", "Shipping_Charge");
		_attrMap.put("MinimizeNumberOfShipments", "IsMinimizeNumberOfShipments");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelmevel.shared.ypm.pricing.YPMPricingShipInfo#getShipping_Charge()
	 */
	public Double getShipping_Charge() {
		return shippingCharge;
	}

	public void setShipping_Charge(Double d) {
		shippingCharge = d;
	}

	/**
	 * Starts true, unlike the other fields, and stays true unless set to false.
	 */
	private boolean minimizeShipment = true;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelmevel.shared.ypm.pricing.YPMPricingShipInfo#isMinimizeNumberOfShipments
	 * ()
	 */
	public boolean isMinimizeNumberOfShipments() {
		return minimizeShipment;
	}

	/**
	 * This get-form matches the map property IsMinimizeNumberOfShipments and returns the same flag
	 * as isMinimizeNumberOfShipments.
	 */
	public boolean getIsMinimizeNumberOfShipments() {
		return minimizeShipment;
	}

	/**
	 * @param b
	 *            The minimizeShipment to set.
	 */
	public void setIsMinimizeNumberOfShipments(boolean b) {
		minimizeShipment = b;
	}

}
