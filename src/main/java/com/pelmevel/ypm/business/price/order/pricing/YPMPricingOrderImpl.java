/*
 * Models an order submitted for pricing. It adds to the inherited item pricing a coupon list,
 * order-level manual and manual rule adjustments, shipping details and several switches. The
 * static attribute map pairs XML names with accessor names from this class and its superclass, and
 * getNewObjectForElementName supplies a fresh object for each recognized child element. Together
 * these decide which classes make up a parsed order. YPMApplicablePricingRulesImpl reuses this
 * parsing after turning a single Item into an order line.
 */
package com.pelmevel.ypm.business.price.order.pricing;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.pricing.YPMManualHeaderAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMManualRuleHeaderAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMPricingCouponLine;
import com.pelmevel.shared.ypm.pricing.YPMPricingOrder;
import com.pelmevel.shared.ypm.pricing.YPMPricingShipInfo;
import com.pelmevel.ypm.business.price.item.pricing.YPMPricingItemImpl;
import com.pelmevel.ypm.business.price.item.pricing.YPMSelectionCriteriaImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class YPMPricingOrderImpl extends YPMPricingItemImpl implements
		YPMPricingOrder {

	/**
	 * Kept so that each SelectionCriteria object created below receives the same context the order
	 * was built with.
	 */
	private YFSContext oCtx = null;

	public YPMPricingOrderImpl(YFSContext oCtx) {
		super(oCtx);
		this.oCtx = oCtx;
	}

	// List of Coupon Lines
	public List<YPMPricingCouponLine> couponList = new ArrayList<YPMPricingCouponLine>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelmevel.shared.ypm.pricing.YPMPricingOrder#getCouponLineList()
	 */
	public List<YPMPricingCouponLine> getCouponLineList() {
		// Returns the live list, not a copy, so entries a caller adds become part of this order;
		// the field is also public.
		return couponList;
	}

	/**
	 * @param couponList
	 *            The couponList to set.
	 */
	public void setCouponLineList(List couponList) {
		// Takes a raw List, so elements are not type-checked here. An entry that is not a coupon
		// line fails only when it is read as YPMPricingCouponLine.
		this.couponList = couponList;
	}

	private boolean suppressShipping = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelmevel.shared.ypm.pricing.YPMPricingOrder#isShippingRuleExecutionSuppressed
	 * ()
	 */
	public boolean isShippingRuleExecutionSuppressed() {
		return suppressShipping;
	}

	/**
	 * Returns the same flag as isShippingRuleExecutionSuppressed. This get-form pairs with the
	 * setter under the property name used in the map.
	 */
	public boolean getIsShippingRuleExecutionSuppressed() {
		return suppressShipping;
	}

	/**
	 * 
	 * @param bool
	 *            The isShippingExecSupressed to set.
	 */
	public void setIsShippingRuleExecutionSuppressed(boolean bool) {
		suppressShipping = bool;
	}

	private List<YPMManualHeaderAdjustment> manHdrAdjList = new ArrayList<YPMManualHeaderAdjustment>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelmevel.shared.ypm.pricing.YPMPricingOrder#getManualAdjustmentList()
	 */
	public List<YPMManualHeaderAdjustment> getManualAdjustmentList() {
		return manHdrAdjList;
	}

	/**
	 * @param adjList
	 *            The manHdrAdjList to set.
	 */
	public void setManualAdjustmentList(List adjList) {
		// The same raw-List rule as setCouponLineList applies here.
		manHdrAdjList = adjList;
	}

	// Order reference
	private String orderReference = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelmevel.shared.ypm.pricing.YPMPricingOrder#getOrder_Reference()
	 */
	public String getOrder_Reference() {
		return orderReference;
	}

	/**
	 * @param orderReference
	 *            The Order Reference to set.
	 */
	public void setOrder_Reference(String orderReference) {
		this.orderReference = orderReference;
	}

	// Shipping Charges and the type of shipping
	private YPMPricingShipInfo pricingShipInfo = new YPMPricingShipInfoImpl();

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelmevel.shared.ypm.pricing.YPMPricingOrder#getPricing_Ship_Info()
	 */
	public YPMPricingShipInfo getPricing_Ship_Info() {
		// Not null unless a caller sets null, because the field starts as a new
		// YPMPricingShipInfoImpl.
		return pricingShipInfo;
	}

	/**
	 * @param shipInfo
	 *            The pricingShipInfo to set.
	 */
	public void setPricing_Ship_Info(YPMPricingShipInfo shipInfo) {
		pricingShipInfo = shipInfo;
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
		// The map is a LinkedHashMap, so iterating it yields entries in the order the static block
		// adds them.
		return _attrMap;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelmevel.ypm.util.YPMXMLAwareSupport#getNewObjectForElementName(java.lang
	 * .String)
	 */
	public Object getNewObjectForElementName(String sElementName) {

		// SelectionCriteria
		if ("SelectionCriteria".equals(sElementName)) {
			// Passes this order as the second argument, so the criteria object is built with a
			// reference to the order it belongs to.
			return new YPMSelectionCriteriaImpl(oCtx, this);
		}

		// Pricing Lines
		if ("OrderLine".equals(sElementName)) {
			return new YPMPricingOrderLineImpl();
		}

		if ("ManualAdjustment".equals(sElementName)) {
			return new YPMManualHeaderAdjustmentImpl();
		}

		if ("Coupon".equals(sElementName)) {
			return new YPMPricingCouponLineImpl();
		}
		
		if ("ManualRuleAdjustment".equals(sElementName)) {
			return new YPMPricingManualRuleAdjustmentImpl();
		}

		// Any other element name, OrderLines and Coupons included, gets null from here.
		return null;

	}

	private List<YPMManualRuleHeaderAdjustment> manualRuleAdjustmentList = new ArrayList<YPMManualRuleHeaderAdjustment>();
	
	public void setManualRuleAdjustmentList(List manualRuleAdjustmentList) {
		this.manualRuleAdjustmentList = manualRuleAdjustmentList;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelmevel.shared.ypm.pricing.YPMPricingOrder#
	 * getManualRuleAdjustmentList()
	 */
	public List<YPMManualRuleHeaderAdjustment> getManualRuleAdjustmentList() {
		return manualRuleAdjustmentList;
	}

	private boolean suggestManualRuleAdjustments = false;

	/**
	 * This get-form matches the map property SuggestManualRuleAdjustments, while
	 * suggestManualRuleAdjustments() below serves the interface. Both read the same flag, which
	 * defaults to false.
	 */
	public boolean getSuggestManualRuleAdjustments() {
		return suggestManualRuleAdjustments;
	}

	public void setSuggestManualRuleAdjustments(
			boolean suggestManualRuleAdjustments) {
		this.suggestManualRuleAdjustments = suggestManualRuleAdjustments;
	}
	
	/* (non-Javadoc)
	 * @see com.pelmevel.shared.ypm.pricing.YPMPricingOrder#suggestManualRuleAdjustments()
	 */
	public boolean suggestManualRuleAdjustments() {
		return suggestManualRuleAdjustments;
	}

	private boolean runCatalogOnlyRules = false;

	static {
		// Several values, such as Pricing_Date, Currency, Customer_Id and PricingLineList, name
		// properties that have no accessor in this class.
		_attrMap.put("OrderReference", "Order_Reference");
		_attrMap.put("PricingDate", "Pricing_Date");
		_attrMap.put("Currency", "Currency");
		_attrMap.put("SuppressRuleExecution", "IsRuleExecutionSuppressed");
		_attrMap.put("SuppressShipping",
				"IsShippingRuleExecutionSuppressed");
		_attrMap.put("SuggestManualRuleAdjustments", "SuggestManualRuleAdjustments");
		_attrMap.put("RunCatalogOnlyRules", "RunCatalogOnlyRules");
		_attrMap.put("EnterpriseCode", "Enterprise_Code");
		_attrMap.put("OrganizationCode", "Organization_Code");
		_attrMap.put("CustomerID", "Customer_Id");
		// From here on, the values name object and list properties, such as Pricing_Ship_Info and
		// CouponLineList, rather than strings, numbers or flags.
		_attrMap.put("SelectionCriteria", "Selection_Criteria");
		_attrMap.put("Shipping", "Pricing_Ship_Info");
		_attrMap
				.put("ManualAdjustments", "ManualAdjustmentList");
		_attrMap
			.put("ManualRuleAdjustments", "ManualRuleAdjustmentList");
		_attrMap.put("OrderLines", "PricingLineList");
		_attrMap.put("Coupons", "CouponLineList");
	}

	/**
	 * Serves the interface; it reads the same flag as getRunCatalogOnlyRules, which defaults to
	 * false.
	 */
	public boolean runCatalogOnlyRules() {
		return runCatalogOnlyRules;
	}

	public void setRunCatalogOnlyRules(boolean runCatalogOnlyRules) {
		this.runCatalogOnlyRules = runCatalogOnlyRules;
	}

	public boolean getRunCatalogOnlyRules() {
		return runCatalogOnlyRules;
	}
	
}
