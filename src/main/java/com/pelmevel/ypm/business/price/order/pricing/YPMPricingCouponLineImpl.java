package com.pelmevel.ypm.business.price.order.pricing;

import com.pelmevel.shared.ypm.pricing.YPMPricingCouponLine;
import com.pelmevel.ypm.util.YPMXMLAwareSupport;

import java.util.HashMap;
import java.util.Map;

public class YPMPricingCouponLineImpl extends YPMXMLAwareSupport implements
		YPMPricingCouponLine {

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

	private String couponID = null;

	static {
		_attrMap.put("CouponID", "Coupon_Id");
	}
	/*
	 * (non-Javadoc)
	 *
	 * @see com.pelmevel.shared.ypm.pricing.YPMPricingCouponLine#getCoupon_Id()
	 */
	public String getCoupon_Id() {
		return couponID;
	}

	/**
	 * @param name
	 *            The couponID to set.
	 */
	public void setCoupon_Id(String name) {
		couponID = name;
	}
}
