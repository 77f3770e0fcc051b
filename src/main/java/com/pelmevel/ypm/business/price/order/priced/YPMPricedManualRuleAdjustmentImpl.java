/*
 * Represents a priced manual pricing-rule adjustment and moves it to and from XML. The
 * constructors copy the rule key, name and adjustment from either a line-level or a header-level
 * manual rule. getXML lets the superclass build the element, then adds one StatusAttribute child
 * per status-map entry, filtered by an optional template. readXML does the reverse, rebuilding the
 * status map from StatusAttribute children.
 */
package com.pelmevel.ypm.business.price.order.priced;

import com.pelmevel.shared.ypm.priced.YPMPricedManualRuleAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMManualRuleHeaderAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMManualRuleLineAdjustment;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.ypm.business.price.order.pricing.YPMPricingManualRuleAdjustmentImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class represents the priced aggregation of a rule and its adjustment to be applied.
 */
public class YPMPricedManualRuleAdjustmentImpl extends	YPMPricingManualRuleAdjustmentImpl implements
		YPMPricedManualRuleAdjustment {
	
	public YPMPricedManualRuleAdjustmentImpl() {
		
	}
	/**
	 * @param aManualRule
	 */
	public YPMPricedManualRuleAdjustmentImpl(YPMManualRuleLineAdjustment aManualRule) {
		// Only key, name and adjustment are copied; the status message code and status attributes
		// stay null.
		setPricing_Rule_Key(aManualRule.getPricing_Rule_Key());
		setPricing_Rule_Name(aManualRule.getPricing_Rule_Name());
		setAdjustment(aManualRule.getAdjustment());
	}
	/**
	 * @param aManualRule
	 */
	public YPMPricedManualRuleAdjustmentImpl(YPMManualRuleHeaderAdjustment aManualRule) {
		setPricing_Rule_Key(aManualRule.getPricing_Rule_Key());
		setPricing_Rule_Name(aManualRule.getPricing_Rule_Name());
		setAdjustment(aManualRule.getAdjustment());
	}
	
	/**
	 * MAP for XML interface
	 */
	private static Map<String, String> _attrMap = new HashMap<String, String>();
	
	/**
	 * Provides mapping between Java attribute names and XML attribute names
	 */
	public Map<String, String> getRegisteredXMLAttributeMap() {
		// The shared static table itself is returned, so any change a caller makes to it is seen
		// by every instance.
		return _attrMap;
	}
	
	/**
	 * Holds a Map of attribute name-value pairs.
	 */
	private Map status_Attributes = null;
	/**
	 * The raw Map is stored as given, not copied; the getter hands the same object back as
	 * Map<String, Object> through an unchecked conversion.
	 */
	public void setStatus_Attributes(Map statusAttributes) {
		this.status_Attributes = statusAttributes;
	}
	public Map<String, Object> getStatus_Attributes() {
		return this.status_Attributes;
	}
	
	/**
	 * Holds the Status Message Code
	 */
	private String status_Msg_Code = null;
	static {
		// Keys are XML attribute names and values are property names, filled once at class load;
		// for example, XML "PricingRuleKey" pairs with Pricing_Rule_Key.
		_attrMap.put("PricingRuleKey", "Pricing_Rule_Key");
		_attrMap.put("PricingRuleName", "Pricing_Rule_Name");
		_attrMap.put("Adjustment", "Adjustment");
		_attrMap.put("StatusMsgCode", "Status_Msg_Code");		
	}
	
	public void setStatus_Msg_Code(String statusMsgCode) {
		status_Msg_Code = statusMsgCode;
	}
	public String getStatus_Msg_Code() {
		return this.status_Msg_Code;
	}
	
	public YFCElement getXML(YFCDocument outDoc, YFCElement template) {
		return getXML(outDoc, template, "ManualRuleAdjustment");
	}
	
	public YFCElement getXML(YFCDocument outDoc, YFCElement template, String elementName) {
		// Driving output value of all simple attributes
		YFCElement outElem = super.getXML(outDoc, template, elementName);
		
		// A null template emits everything. With a template, status children appear only if it has
		// a StatusAttribute child, and Name or Value only if that child declares them.
		YFCElement statusAttrTemplate = (template == null) ? null :
							template.getChildElement("StatusAttribute");
		Map<String,Object> statusMap = getStatus_Attributes();
		if(statusMap != null && 
				(template==null || statusAttrTemplate!=null)) {
			// For example, the map {A=1, B=2} with no template yields two StatusAttribute
			// elements, in HashMap iteration order, which is unspecified.
			Iterator<Map.Entry<String,Object>> statusIter = statusMap.entrySet().iterator();
			while(statusIter.hasNext()) {
				Map.Entry<String,Object> statusEntry = statusIter.next();
				
				// Create a StatusAttributeElement
				YFCElement statusAttrElement = outElem.createChild("StatusAttribute");
				
				// Populate Name
				if(template == null || 
						(statusAttrTemplate != null && statusAttrTemplate.hasAttribute("Name"))) {
					statusAttrElement.setAttribute("Name", statusEntry.getKey());
				}
				// Populate Value
				if(template == null || 
						(statusAttrTemplate != null && statusAttrTemplate.hasAttribute("Value"))) {
					Map<String, Object> temp = new HashMap<String, Object>();
					temp.put("Value",statusEntry.getValue());
					// The value is an Object, so it is passed to setAttributes in a one-entry map.
					statusAttrElement.setAttributes(temp);
				}
				
				// Add StatusAttributeElement as child to outElem
				outElem.appendChild(statusAttrElement);
			}
		}
			
		return outElem;
		
	}
	public void readXML(YFCElement manualRuleAdjElem) {
		super.readXML(manualRuleAdjElem);
		
		// Read StatusAttribute
		YFCIterable children = manualRuleAdjElem.getChildren("StatusAttribute");
		// Children without a Name are skipped, while a missing Value is still stored; a repeated
		// Name overwrites the earlier entry.
		while(children.hasNext()) {
			YFCElement childElem = (YFCElement)children.next();
			String attrName = childElem.getAttribute("Name");
			String attrValue = childElem.getAttribute("Value");
			if(!YFCObject.isVoid(attrName)) {
				Map<String, Object> statusMap = getStatus_Attributes();
				// The map is created only when the first named child appears. Entries are added to
				// an existing map, which is never cleared first.
				if(YFCObject.isVoid(statusMap)) {
					statusMap = new HashMap<String,Object>();
					setStatus_Attributes(statusMap);
				}
				statusMap.put(attrName, attrValue);
			}
		}
	}
}
