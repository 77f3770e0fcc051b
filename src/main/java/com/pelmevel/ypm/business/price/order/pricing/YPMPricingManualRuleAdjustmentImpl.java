/*
 * Holds a manual adjustment tied to a pricing rule, which is identified by key or by name. Because
 * the class implements both rule adjustment interfaces, it serves at both levels: the order and
 * the order line each create one for a ManualRuleAdjustment element. readXML lets the inherited
 * parsing fill the properties, then rejects an element that names no rule.
 */
package com.pelmevel.ypm.business.price.order.pricing;

import com.pelmevel.shared.ypm.pricing.YPMManualRuleHeaderAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMManualRuleLineAdjustment;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ypm.util.YPMXMLAwareSupport;

import java.util.HashMap;
import java.util.Map;

public class YPMPricingManualRuleAdjustmentImpl extends YPMXMLAwareSupport implements YPMManualRuleHeaderAdjustment, YPMManualRuleLineAdjustment {
	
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
	
	private Double adjustment = null;
	private String pricing_Rule_Key = null;
	private String pricing_Rule_Name = null;
	
	static {
		_attrMap.put("PricingRuleKey", "Pricing_Rule_Key");
		_attrMap.put("PricingRuleName", "Pricing_Rule_Name");
		_attrMap.put("Adjustment", "Adjustment");
	}

	public Double getAdjustment() {
		return adjustment;
	}

	public void setAdjustment(Double adjustment) {
		this.adjustment = adjustment;
	}

	public String getPricing_Rule_Key() {
		return pricing_Rule_Key;
	}

	public void setPricing_Rule_Key(String pricingRuleKey) {
		pricing_Rule_Key = pricingRuleKey;
	}

	public String getPricing_Rule_Name() {
		return pricing_Rule_Name;
	}

	public void setPricing_Rule_Name(String pricingRuleName) {
		pricing_Rule_Name = pricingRuleName;
	}
	
	/* (non-Javadoc)
	 * @see com.pelmevel.ypm.util.YPMXMLAwareSupport#readXML(com.pelmevel.yfc.dom.YFCElement)
	 */
	public void readXML(YFCElement el) {
		// The check below reads the key and the name, so the inherited parsing has to run first.
		super.readXML(el);

		// Verify the Pricing Rule Key or Name was passed
		if (YFCObject.isVoid(getPricing_Rule_Key()) && YFCObject.isVoid(getPricing_Rule_Name())) {
			YFCException yex = new YFCException("YPM10085"); // Pricing Rule Key or Name is required
			// Copies the rejected element's attributes onto the exception, so the failure shows
			// which adjustment lacked a rule.
			yex.setAttributes(el.getAttributes());
			throw yex;
		}
	}

}
