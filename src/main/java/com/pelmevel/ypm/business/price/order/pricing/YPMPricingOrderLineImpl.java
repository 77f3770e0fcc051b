/*
 * Models one order line for pricing. It adds to the inherited item line a delivery method, flags
 * for shipping-discount eligibility, information-only pricing and price locking, a unit price and
 * two adjustment lists. The static map and getNewObjectForElementName tell the inherited XML
 * reading which attributes and child elements to bind. readXML then requires a locked line to
 * carry a unit price.
 */
package com.pelmevel.ypm.business.price.order.pricing;

import com.pelmevel.shared.ypm.pricing.YPMManualLineAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMManualRuleLineAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMPricingOrderLine;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ypm.business.price.item.pricing.YPMPricingItemLineImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class YPMPricingOrderLineImpl extends YPMPricingItemLineImpl implements
		YPMPricingOrderLine {

	/**
	 * Starts as "SHP" and keeps that value unless DeliveryMethod is supplied or the setter is
	 * called; no value is validated here.
	 */
	protected String deliveryMethod = "SHP";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelmevel.shared.ypm.pricing.YPMPricingOrderLine#getDelivery_Method()
	 */
	public String getDelivery_Method() {
		return deliveryMethod;
	}

	/**
	 * @param string
	 *            The deliveryMethod to set.
	 */
	public void setDelivery_Method(String string) {
		deliveryMethod = string;
	}

	/**
	 * Starts true, unlike the other flags, and stays true unless set to false.
	 */
	protected boolean isEligibleForShippingDiscount = true;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelmevel.shared.ypm.pricing.YPMPricingOrderLine#isEligibleForShippingDiscount
	 * ()
	 */
	public boolean isEligibleForShippingDiscount() {
		return isEligibleForShippingDiscount;
	}

	/**
	 * get-form accessors like this one match the Is-prefixed property names in the map, such as
	 * IsEligibleForShippingDiscount, while the is-form serves the interface.
	 */
	public boolean getIsEligibleForShippingDiscount() {
		return isEligibleForShippingDiscount;
	}

	/**
	 * @param isEligibile
	 *            isEligibleShipping boolean
	 */
	public void setIsEligibleForShippingDiscount(boolean isEligibile) {
		isEligibleForShippingDiscount = isEligibile;
	}

	protected boolean isPriceForInformationOnly = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelmevel.shared.ypm.pricing.YPMPricingOrderLine#isLinePriceForInformationOnly
	 * ()
	 */
	public boolean isLinePriceForInformationOnly() {
		return isPriceForInformationOnly;
	}

	public boolean getIsLinePriceForInformationOnly() {
		return isPriceForInformationOnly;
	}

	/**
	 * @param isInfo
	 *            The isPriceForInformationOnly to set.
	 */
	public void setIsLinePriceForInformationOnly(boolean isInfo) {
		isPriceForInformationOnly = isInfo;
	}

	protected boolean isPriceLocked = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelmevel.shared.ypm.pricing.YPMPricingOrderLine#isPriceLocked()
	 */
	public boolean isPriceLocked() {
		return isPriceLocked;
	}

	public boolean getIsPriceLocked() {
		return isPriceLocked;
	}

	public void setIsPriceLocked(boolean isLocked) {
		isPriceLocked = isLocked;
	}

	private List<YPMManualLineAdjustment> manualAdjList = new ArrayList<YPMManualLineAdjustment>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelmevel.shared.ypm.pricing.YPMPricingOrderLine#getManualAdjustmentList()
	 */
	public List<YPMManualLineAdjustment> getManualAdjustmentList() {
		// Returns the live list, so entries a caller adds change this line.
		return manualAdjList;
	}

	/**
	 * @param adjList
	 *            The manualAdjList to set.
	 */
	public void setManualAdjustmentList(List adjList) {
		// Takes a raw List, so entries are not checked to be YPMManualLineAdjustment until they
		// are read through the typed getter.
		manualAdjList = adjList;
	}

	/**
	 * Null until set; readXML relies on this to detect a locked line with no UnitPrice.
	 */
	protected Double unitPrice = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelmevel.shared.ypm.pricing.YPMPricingOrderLine#getUnit_Price()
	 */
	public Double getUnit_Price() {
		return unitPrice;
	}

	/**
	 * @param d
	 *            The unitPrice to set.
	 */
	public void setUnit_Price(Double d) {
		unitPrice = d;
	}

	// Mapping of XML Attr. Name -> Java Attr Name
	private static Map<String, String> _attrMap = new LinkedHashMap<String, String>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelmevel.ypm.util.YPMXMLAwareSupport#getRegisteredXMLAttributeMap()
	 */
	public Map<String, String> getRegisteredXMLAttributeMap() {
		return _attrMap;
	}

	private List<YPMManualRuleLineAdjustment> manualRuleAdjustmentList = new ArrayList<YPMManualRuleLineAdjustment>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelmevel.ypm.util.YPMXMLAwareSupport#getNewObjectForElementName(java.lang
	 * .String)
	 */
	public Object getNewObjectForElementName(String sElementName) {
		Object obj = null;

		// The same ManualAdjustment element name yields a line-level adjustment here but a
		// header-level one in YPMPricingOrderImpl, so the parent being read decides the type.
		if ("ManualAdjustment".equals(sElementName)) {
			obj = new YPMManualLineAdjustmentImpl();
		} else if ("ManualRuleAdjustment".equals(sElementName)) {
			obj = new YPMPricingManualRuleAdjustmentImpl();
		}

		// Null for any other element name.
		return obj;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelmevel.ypm.util.YPMXMLAwareSupport#readXML(com.pelmevel.yfc.dom
	 * .YFCElement)
	 */
	public void readXML(YFCElement pricingItem) {
		// Runs first, so isPriceLocked and unitPrice hold whatever the inherited reading set
		// before the check uses them.
		super.readXML(pricingItem);

		// For example, a locked line with UnitPrice 12.5 passes, a locked line with no UnitPrice
		// throws, and an unlocked line may omit UnitPrice.
		if (this.isPriceLocked && YFCObject.isVoid(getUnit_Price())) {
			YFCException yex = new YFCException("YPM10078");
			// Names the missing attribute with an empty value. The rule adjustment check differs:
			// it copies all of the element's attributes.
			yex.setAttribute("UnitPrice", "");
			throw yex;
		}
	}

	static {
		// Insertion order is kept. ItemID, LineID, UnitOfMeasure and Quantity name properties that
		// have no accessor in this class.
		_attrMap.put("ItemID", "Item_Id");
		_attrMap.put("LineID", "Line_Id");
		_attrMap.put("UnitOfMeasure", "Uom");
		_attrMap.put("Quantity", "Quantity");
		_attrMap.put("IsLinePriceForInformationOnly",
				"IsLinePriceForInformationOnly");
		_attrMap.put("EligibleForShippingDiscount",
				"IsEligibleForShippingDiscount");
		_attrMap.put("IsPriceLocked", "IsPriceLocked");
		_attrMap.put("UnitPrice", "Unit_Price");
		_attrMap.put("DeliveryMethod", "Delivery_Method");
		_attrMap.put("ManualAdjustments", "ManualAdjustmentList");
		_attrMap.put("ManualRuleAdjustments", "ManualRuleAdjustmentList");
	}

	/* (non-Javadoc)
	 * @see com.pelmevel.shared.ypm.pricing.YPMPricingOrderLine#getManualRuleAdjustmentList()
	 */
	public List<YPMManualRuleLineAdjustment> getManualRuleAdjustmentList() {
		return manualRuleAdjustmentList;
	}

	public void setManualRuleAdjustmentList(List manualRuleAdjustmentList) {
		this.manualRuleAdjustmentList = manualRuleAdjustmentList;
	}

}
