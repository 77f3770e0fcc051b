/*
 * Prices one order line on top of the item-line pricing, adding delivery, shipping and order-level
 * amounts and adjustment lists. A value set through a setter always wins. Otherwise the numeric
 * getters fall back to getNumericValue by key, the adjustment-list getters fall back to the priced
 * entity's rule state keyed by the priceable line's index, and the flags are read straight from
 * the priceable line. A price lock changes how unit price is read and blocks writes to it. For
 * XML, a static ordered name map and getNewObjectForElementName describe the attributes and child
 * objects, and readXML strips LineAdjustments from LineItem input before the superclass reads it.
 */
package com.pelmevel.ypm.business.price.order.priced;

import com.pelmevel.shared.dbi.YPM_Pricelist_Line;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.YPMFactory;
import com.pelmevel.shared.ypm.priced.YPMAdjustment;
import com.pelmevel.shared.ypm.priced.YPMPricedManualRuleAdjustment;
import com.pelmevel.shared.ypm.priced.YPMPricedOrderLine;
import com.pelmevel.shared.ypm.pricing.YPMManualLineAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMManualRuleLineAdjustment;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntityLine;
import com.pelmevel.ypm.business.price.YPMPricedEntity;
import com.pelmevel.ypm.business.price.item.priced.YPMAdjustmentImpl;
import com.pelmevel.ypm.business.price.item.priced.YPMPricedItemLineImpl;
import com.pelmevel.ypm.business.price.order.pricing.YPMManualLineAdjustmentImpl;
import com.pelmevel.ypm.util.YPMXMLAwareSupport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class YPMPricedOrderLineImpl extends YPMPricedItemLineImpl implements YPMPricedOrderLine
{
		
	public static final YFCLogCategory _cat = YFCLogCategory.instance(YPMPricedOrderLineImpl.class);
	/**
	 * Keeps its own copy of the context passed to the superclass, because the unit precision
	 * lookup and the adjustment objects built during XML reading need it.
	 */
	private YFSContext oCtx = null;
	
	public YPMPricedOrderLineImpl(YFSContext oCtx, int lineIndex,
			IYPMPriceableEntityLine lineItem, YPMPricedEntity pricedEntity) 
	{
		super(oCtx, lineIndex, lineItem, pricedEntity);
		this.oCtx = oCtx;
	}
	
	// <ShippingInfo>
	
	/*
	 * Delivery_Method
	 */
	private String deliveryMethod = null;
	public String getDelivery_Method() {
		if (deliveryMethod == null) {
			// The value is cached after the first read, but if the priceable line returns null the
			// lookup runs again on every call.
			deliveryMethod = getPriceableLine().getDelivery_Method();
		}
		return deliveryMethod;
	}

	// </ShippingInfo>
	
	// <PricingInfo>
	

	/*
	 * IsEligibleForShippingDiscount
	 */
		
	public boolean isEligibleForShippingDiscount() {
		return getPriceableLine().isEligibleForShippingDiscount();
	}
	
	/**
	 * These getIs aliases match the property names in _attrMap, so the flags resolve during XML
	 * mapping; for example, EligibleForShippingDiscount maps to IsEligibleForShippingDiscount.
	 */
	public boolean getIsEligibleForShippingDiscount() {
		return isEligibleForShippingDiscount();
	}
	
	/*
	 * IsPriceLocked
	 */
	public boolean isPriceLocked() {
		return getPriceableLine().isPriceLocked();
	}
	
	public boolean getIsPriceLocked() {
		return isPriceLocked();
	}
	
	/*
	 * Line_Total
	 */
	private Double lineTotal = null;
	public Double getLine_Total() {
		if (lineTotal == null) {
			// The fallback value is not stored, so while the field is null each call reads
			// getNumericValue again; calling setLine_Total(null) brings the fallback back.
			return getNumericValue("lineTotal");
		}
		return lineTotal;
	}
	public void setLine_Total(Double lineTotal) {
		this.lineTotal = lineTotal;
	}
	
	
	/*
	 * LinePriceForInformationOnly
	 */
	public boolean isLinePriceForInformationOnly() {
		return getPriceableLine().isLinePriceForInformationOnly();
	}
	
	public boolean getIsLinePriceForInformationOnly() {
		return isLinePriceForInformationOnly();
	}
	
	/*
	 * UnitPrice
	 */
	@Override
	public Double getUnit_Price() {
		// For a locked line the price comes from the priceable line, rounded with the enterprise's
		// unit precision from the factory cache, and the superclass value is ignored.
		if (isPriceLocked()) {
			int nUnitPrecision = YPMFactory.getInstance().getCache(oCtx).getUnitPrecision(
					oCtx, getPriceableLine().getPriceableEntity().getEnterprise_Code());
			return YFCDoubleUtils.roundOff(getPriceableLine().getUnit_Price(), nUnitPrecision);
		}
		return super.getUnit_Price();
	}
	
	@Override
	public void setUnit_Price(Double unitPrice) {
		// While the line is locked, writes are silently dropped, so repricing cannot overwrite a
		// locked price.
		if (!isPriceLocked()) {
			super.setUnit_Price(unitPrice);
		}
	}
	
	/*
	 * OrderAdjustment
	 */
	private Double orderAdjustment = null;
	public Double getOrder_Adjustment() {
		if (orderAdjustment == null) {
			return getNumericValue("orderAdjustment");
		}
		return orderAdjustment;
	}
	public void setOrder_Adjustment(Double amount) {
		orderAdjustment = amount;
	}
	
	private List<YPMAdjustment> orderAdjustmentList = null;
	
	/*
	 * OrderAdjustmentList
	 */
	public List<YPMAdjustment> getOrderAdjustmentList() {
		// A list set through the setter wins, even an empty one. Otherwise the rule state's list
		// for this line index is returned without caching, and the result is null when there is no
		// rule state.
		if (orderAdjustmentList == null && getPricedEntity().getRuleState() != null) {
			return getPricedEntity().getRuleState().getOrderAdjusmtentList(
					new Integer(getPriceableLine().getLineIndex()) );
		}
		return orderAdjustmentList;
	}
	
	public void setOrderAdjustmentList(List<YPMAdjustment> orderAdjustmentList) {
		this.orderAdjustmentList = orderAdjustmentList;
	}
	
	
	// shipping_Adjustment
	private Double shippingAdjustment = null;
	public Double getShipping_Adjustment() {
		if (shippingAdjustment == null) {
			return getNumericValue("shippingAdjustment");
		}
		return shippingAdjustment;
	}
	public void setShipping_Adjustment(Double amount) {
		shippingAdjustment = amount;
	}
	
	private List<YPMAdjustment> shippingAdjustmentList = null;
	
	/*
	 * ShippingAdjustmentList
	 */
	public void setShippingAdjustmentList(List<YPMAdjustment> shippingAdjustmentList) {
		this.shippingAdjustmentList = shippingAdjustmentList;
	}
	public List<YPMAdjustment> getShippingAdjustmentList() {
		if (shippingAdjustmentList == null && getPricedEntity().getRuleState() != null) {
			return getPricedEntity().getRuleState().getShippingAdjusmtentList(
					new Integer(getPriceableLine().getLineIndex()) );
		}
		return shippingAdjustmentList;
	}
	
	// <ManualAdjustments>
	
	private List<YPMManualLineAdjustment> manualAdjustmentList = null;
	
	/*
	 * ManualAdjustmentList
	 */
	public List<YPMManualLineAdjustment> getManualAdjustmentList() {
		// Read once from the priceable line and cached. Only the first element's class is checked:
		// if it already supports XML, the list is used as is; otherwise every entry is wrapped in
		// a YPMManualLineAdjustmentImpl inside a new list, leaving the priceable line's own list
		// unchanged. An empty list is kept without wrapping.
		if (manualAdjustmentList == null && getPriceableLine() != null) {
			manualAdjustmentList = getPriceableLine().getManualAdjustmentList();
			// Wrap plain input adjustments so they can be serialized to XML
			if(manualAdjustmentList != null && manualAdjustmentList.size() > 0 &&
			   !YPMXMLAwareSupport.class.isAssignableFrom(manualAdjustmentList.get(0).getClass())){
				List<YPMManualLineAdjustment> tempManualAdjustmentList = new ArrayList<YPMManualLineAdjustment>();
				Iterator<YPMManualLineAdjustment> iter = manualAdjustmentList.iterator();
				while(iter.hasNext()){
					YPMManualLineAdjustment adj = iter.next();
					tempManualAdjustmentList.add(new YPMManualLineAdjustmentImpl(adj));
				}
				manualAdjustmentList = tempManualAdjustmentList;
			}
		}
		_cat.verbose("Manual Adjustments : " + manualAdjustmentList);
		return manualAdjustmentList;
	}
	
	public void setManualAdjustmentList(List<YPMManualLineAdjustment> manualAdjustmentList) {
		this.manualAdjustmentList = manualAdjustmentList;
	}
	
	// </ManualAdjustments>
	
	// shipping_Charge_Adjustment
	private Double shippingChargeAdjustment = null;
	public Double getShipping_Charge_Adjustment() {
		if (shippingChargeAdjustment == null) {
			return getNumericValue("shippingChargeAdjustment");
		}
		return shippingChargeAdjustment;
	}
	public void setShipping_Charge_Adjustment(Double amount) {
		shippingChargeAdjustment = amount;
	}
	
	// shipping_Surcharge
	private Double shippingSurcharge = null;
	public Double getShipping_Surcharge() {
		if (shippingSurcharge == null) {
			return getNumericValue("shippingSurcharge");
		}
		return shippingSurcharge;
	}
	public void setShipping_Surcharge(Double amount) {
		shippingSurcharge = amount;
	}
	
	
	/* XML Serialization */
	private static Map<String, String> _attrMap = new LinkedHashMap<String, String>();
	static{
		// Keys are XML names and values are property names that match getter suffixes, for example
		// LineTotal maps to Line_Total and getLine_Total. LinkedHashMap keeps this insertion
		// order, and the map is filled once and shared by all instances.
		_attrMap.put("LineID", "Line_Id");
		_attrMap.put("ItemID", "Item_Id");
		_attrMap.put("UnitOfMeasure", "Uom");
		_attrMap.put("DeliveryMethod", "Delivery_Method");
		_attrMap.put("ListPrice", "List_Price");
		_attrMap.put("PercentAdjustment", "Percent_Adjustment");
		_attrMap.put("AbsoluteAdjustment", "Absolute_Adjustment");
		_attrMap.put("UnitPrice", "Unit_Price");
		_attrMap.put("Quantity", "Quantity");
		_attrMap.put("ExtendedPrice", "Extended_Price");
		_attrMap.put("LineAdjustment", "Line_Adjustment");
		_attrMap.put("OrderAdjustment", "Order_Adjustment");
		_attrMap.put("ShippingAdjustment", "Shipping_Adjustment");
		_attrMap.put("ShippingChargeAdjustment", "Shipping_Charge_Adjustment");
		_attrMap.put("LinePrice", "Line_Price");
		_attrMap.put("LineTotal", "Line_Total");
		_attrMap.put("ShippingSurcharge", "Shipping_Surcharge");
		_attrMap.put("IsPriceLocked", "IsPriceLocked");
		_attrMap.put("IsLinePriceForInformationOnly", "IsLinePriceForInformationOnly");
		_attrMap.put("EligibleForShippingDiscount", "IsEligibleForShippingDiscount");
		_attrMap.put("ManualRuleAdjustments", "PricedManualRuleAdjustmentList");
		_attrMap.put("ApplicableManualRules", "ApplicableManualRuleList");
		_attrMap.put("ManualAdjustments", "ManualAdjustmentList");
		_attrMap.put("SelectedPricelistLine", "Selected_Pricelist_Line");
		_attrMap.put("LineAdjustments", "LineAdjustmentList"); 
		_attrMap.put("ShippingAdjustments", "ShippingAdjustmentList"); 
		_attrMap.put("OrderAdjustments", "OrderAdjustmentList");
		
	}
	
	@Override
	public Map<String, String> getRegisteredXMLAttributeMap() {
		// Every instance returns the same static map, so changing the returned map affects all
		// lines.
		return _attrMap;
	}
	
	@Override
	protected Object getNewObjectForElementName(String sElementName) {
		
		// Container elements get a fresh empty list, which their Adjustment or
		// ApplicableManualRule children then fill.
		if(equals(sElementName, "LineAdjustments")
				|| equals(sElementName, "ShippingAdjustments")
				|| equals(sElementName, "OrderAdjustments")
				|| equals(sElementName, "ApplicableManualRules")) {
			
			return new ArrayList<YPMAdjustment>();
			
		}
		
		if (equals(sElementName, "Adjustment")
				 ||  equals(sElementName,"ApplicableManualRule") 
				 ) {
			// Both child element kinds become adjustments bound to the priceable line and its
			// entity.
			return new YPMAdjustmentImpl(oCtx, getPriceableLine().getPriceableEntity(), getPriceableLine());
		}
		else if (equals(sElementName, "SelectedPricelistLine")) {
			
			return YPM_Pricelist_Line.newInstance(oCtx);
		}
		// Any other name gets no object here, including ManualAdjustments and
		// ManualRuleAdjustments.
		return null;
	}
	
	
		/*
		 * ApplicableManualRules
		 */

		/*
		 * ApplicableManualRuleList
		 */
		private List<YPMAdjustment> applicableManualRuleList = null;
		
		public void setApplicableManualRuleList(List<YPMAdjustment> applicableManualRuleList) {
			this.applicableManualRuleList = applicableManualRuleList;
		}
		
		public List<YPMAdjustment> getApplicableManualRuleList() {
			// Follows the same precedence as the order adjustment list: a set value first, then
			// the rule state per line index, otherwise null.
			if (applicableManualRuleList == null && getPricedEntity().getRuleState() != null) {
				return getPricedEntity().getRuleState().getApplicableManualRuleList( 
						new Integer(getPriceableLine().getLineIndex()) );
			}
			return applicableManualRuleList;
		}
		
		/*
		 * ManualRuleAdjustments
		 */

		/*
		 * PricedManualRuleAdjustmentList
		 */
		private List<YPMPricedManualRuleAdjustment> pricedManualRuleAdjustmentList = null;
		public void setPricedManualRuleAdjustmentList(
				List<YPMPricedManualRuleAdjustment> pricedManualRuleAdjustmentList) {
			this.pricedManualRuleAdjustmentList = pricedManualRuleAdjustmentList;
		}
		
		/**
		 * A cache used only when there is no rule state; it is kept apart from the set list so
		 * that building it does not count as an explicit value.
		 */
		private List<YPMPricedManualRuleAdjustment> pricingManualRuleAdjustmentList = null;
		
		
		public List<YPMPricedManualRuleAdjustment> getPricedManualRuleAdjustmentList() {
			
			// Precedence is the set list first, then the rule state's execution status list for
			// this line index (not cached), then the list built from the input.
			if (pricedManualRuleAdjustmentList == null) {
				
				if (getPricedEntity().getRuleState() != null) {
					return getPricedEntity().getRuleState().getManualRuleExecutionStatusList(
							new Integer(getPriceableLine().getLineIndex()) );
				}
				else {
					
					// Without a rule state, build the list from the input manual rule adjustments
					if (pricingManualRuleAdjustmentList == null) {
						
						// Built only once and empty if the input list is null; later calls return
						// this same list even if the input changes.
						pricingManualRuleAdjustmentList = new ArrayList<YPMPricedManualRuleAdjustment>();
						
						List<YPMManualRuleLineAdjustment> inputManualRuleAdjustmentList = getPriceableLine().getManualRuleAdjustmentList();
						if (inputManualRuleAdjustmentList!=null) {
							
							Iterator<YPMManualRuleLineAdjustment> iter = inputManualRuleAdjustmentList.iterator();
							while (iter.hasNext()) {
							
								YPMManualRuleLineAdjustment inputManualRuleAdjustment = iter.next();
							
								// Each input manual rule adjustment is wrapped one to one, keeping
								// the input order.
								YPMPricedManualRuleAdjustmentImpl aManualRuleAdjustment =
									
									new YPMPricedManualRuleAdjustmentImpl( inputManualRuleAdjustment);
							
								pricingManualRuleAdjustmentList.add(aManualRuleAdjustment);
							}
						}
					}
					
					return pricingManualRuleAdjustmentList;
				}
			}
			else {
				return pricedManualRuleAdjustmentList;
			}
			
		}
	
	@Override
	public void readXML(YFCElement lineElem)
	{
		// Line adjustments on an input LineItem are dropped before reading
		if(YFCObject.equals(lineElem.getNodeName(),"LineItem")){
			YFCElement lineAdjElem = lineElem.getChildElement("LineAdjustments");
			if(lineAdjElem!=null){
				lineElem.removeChild(lineAdjElem);
			}
		}
		super.readXML(lineElem);
	}
	
}
