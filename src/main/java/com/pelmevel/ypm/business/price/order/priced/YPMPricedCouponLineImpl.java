package com.pelmevel.ypm.business.price.order.priced;

import com.pelmevel.shared.ypm.priced.YPMPricedCouponLine;
import com.pelmevel.shared.ypm.pricing.YPMPricingCouponLine;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.ypm.business.price.order.pricing.YPMPricingCouponLineImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This is the priced version of YPMPricingCouponLine
 */
public class YPMPricedCouponLineImpl
				extends YPMPricingCouponLineImpl
				implements YPMPricedCouponLine {
	
	public YPMPricedCouponLineImpl() {
		
	}
	/**
	 * @param aCoupon
	 */
	public YPMPricedCouponLineImpl( YPMPricingCouponLine aCoupon ) {
		// Only the coupon id is copied from the source line; validity stays false, the message
		// code null and the status map empty.
		setCoupon_Id(aCoupon.getCoupon_Id());
	}
	
	/** CouponStatusAttributes **/
	private Map<String,Object> couponStatusAttributeMap = new HashMap<String,Object>();
	
	/**
	 * Return the Map of CouponStatusAttributes
	 */
	public Map<String, Object> getCoupon_Status_Attributes() {
		return this.couponStatusAttributeMap;
	}
	
	public void setCoupon_Status_Attributes(Map<String, Object> attributes) {
		// The given map is stored as is and may be null. getXML then writes no status attributes,
		// and readXML creates a new map if it finds a named entry.
		this.couponStatusAttributeMap = attributes;
	}
	
	private String statusMsgCode = null;
	
	public String getCoupon_Status_Msg_Code() {
		return this.statusMsgCode;
	}
	
	public void setCoupon_Status_Msg_Code(String code) {
		this.statusMsgCode = code;
	}
	
	/** isValid **/
	private boolean isValid = false;	//default to false
	
	public boolean isValid(){
		return isValid;
	}
	
	public boolean getIsValid() {
		// Delegates so that both accessors always report the same flag.
		return isValid();
	}
	
	public void setIsValid(boolean value) {
		this.isValid = value;
	}
	
	/**
	 * MAP for XML interface
	 */
	private static Map<String, String> _attrMap = new HashMap<String, String>();
	
	static {
		_attrMap.put("CouponID", "Coupon_Id");
		// The XML attribute Valid is registered against IsValid, matching the getIsValid and
		// setIsValid pair.
		_attrMap.put("Valid", "IsValid");
		_attrMap.put("CouponStatusMsgCode", "Coupon_Status_Msg_Code");
	}
	
	/**
	 * Returns a Map containing the XML Attributes and their 
	 * Interface names as key-value pairs.
	 */
	public Map<String, String> getRegisteredXMLAttributeMap() {
		return _attrMap;
	}

	/**
	 * Generates the XML content for this coupon line as a "Coupon" element.
	 * 
	 * @param outDoc
	 * @param template
	 */
	public YFCElement getXML(YFCDocument outDoc, YFCElement template) {
		return this.getXML(outDoc, template, "Coupon");
	}
	
	/**
	 * This method just helps drive the configuration-specified XML attributes
	 * to be part of the outgoing XML
	 * 
	 * @param outDoc
	 * @param template
	 * @param elementName
	 */
	public YFCElement getXML(YFCDocument outDoc, YFCElement template, String elementName) {
		YFCElement outElem = super.getXML(outDoc, template, elementName);
		
		// With no template, every status entry is written with both Name and Value. With a
		// template, nothing is written unless it has a CouponStatusAttribute child, and each
		// attribute only if that child declares it.
		YFCElement couponStatusAttrTemplate = (template == null) ? null :
						template.getChildElement("CouponStatusAttribute");
		
		Map<String,Object> couponStatusMap = getCoupon_Status_Attributes();
		if(couponStatusMap != null && 
				(template==null || couponStatusAttrTemplate!=null)) {
			Iterator<Map.Entry<String,Object>> statusIter = couponStatusMap.entrySet().iterator();
			while(statusIter.hasNext()) {
				Map.Entry<String,Object> statusEntry = statusIter.next();
				
				// Create a CouponStatusAttributeElement
				YFCElement statusAttrElement = outElem.createChild("CouponStatusAttribute");
				
				// Populate Name
				if(template == null || 
						(couponStatusAttrTemplate != null && 
								couponStatusAttrTemplate.hasAttribute("Name"))) {
					statusAttrElement.setAttribute("Name", statusEntry.getKey());
				}
				// Populate Value
				if(template == null || 
						(couponStatusAttrTemplate != null && 
								couponStatusAttrTemplate.hasAttribute("Value"))) {
					// The value is typed Object, so it is handed over in a one-entry map to
					// setAttributes.
					Map<String, Object> temp = new HashMap<String,Object>();
					temp.put("Value",statusEntry.getValue());
					statusAttrElement.setAttributes(temp);
				}
				
				// Add CouponStatusAttributeElement as child to outElem
				outElem.appendChild(statusAttrElement);
			}
		}
		return outElem;
		
	}
	
	public void readXML(YFCElement lineElem) {
		
		super.readXML(lineElem);
		
		// Read CouponStatusAttribute
		YFCIterable children = lineElem.getChildren("CouponStatusAttribute");
		while(children.hasNext()) {
			YFCElement childElem = (YFCElement)children.next();
			String attrName = childElem.getAttribute("Name");
			String attrValue = childElem.getAttribute("Value");
			// Entries with a void Name are dropped. A void Value is still stored. For duplicate
			// names, the last one read wins.
			if(!YFCObject.isVoid(attrName)) {
				Map<String, Object> couponStatusMap = getCoupon_Status_Attributes();
				// Entries read here are added to any existing map, which is not cleared first.
				if(YFCObject.isVoid(couponStatusMap)) {
					couponStatusMap = new HashMap<String,Object>();
					setCoupon_Status_Attributes(couponStatusMap);
				}
				couponStatusMap.put(attrName, attrValue);
			}
		}
	}

}
