/*
 * Exposes the priced shipping details of an order by wrapping a pricing-side ship info and the
 * owning priced order. Carrier service code and the minimize-shipments flag come straight from the
 * pricing ship info. Each shipping amount, and the adjustment list, returns a locally set value
 * when one exists, else falls back to the priced order's numeric values or its rule state. A
 * static map pairs XML attribute names with property names, and getNewObjectForElementName builds
 * the list and adjustment objects for Adjustments elements.
 */
package com.pelmevel.ypm.business.price.order.priced;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.priced.YPMAdjustment;
import com.pelmevel.shared.ypm.priced.YPMPricedShipInfo;
import com.pelmevel.shared.ypm.pricing.YPMPricingShipInfo;
import com.pelmevel.ypm.business.price.item.priced.YPMAdjustmentImpl;
import com.pelmevel.ypm.util.YPMXMLAwareSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YPMPricedShipInfoImpl extends YPMXMLAwareSupport implements YPMPricedShipInfo
{
	private YPMPricedOrderImpl pricedOrder = null;
	private YPMPricingShipInfo pricingShipInfo = null;
	private YFSContext oCtx = null;
	
	/**
	 * Stores the references as given; the getters dereference shipInfo and pricedOrder, so both
	 * must be non-null before any getter is called.
	 */
	public YPMPricedShipInfoImpl(YFSContext oCtx, YPMPricingShipInfo shipInfo, YPMPricedOrderImpl pricedOrder) {
		pricingShipInfo = shipInfo;
		this.pricedOrder = pricedOrder;
		this.oCtx = oCtx;
	}
	
	public String getCarrier_Service_Code() {
		return pricingShipInfo.getCarrier_Service_Code();
	}
	
	/* XML Serialization */
	private static Map<String, String> _attrMap = new HashMap<String, String>();
	static{
		// Keys are XML attribute names and values the property names they pair with, each matching
		// a getter here once "get" is prefixed.
		_attrMap.put("CarrierServiceCode", "Carrier_Service_Code");
		_attrMap.put("ShippingCharge", "Shipping_Charge");
		_attrMap.put("MinimizeNumberOfShipments", "IsMinimizeNumberOfShipments");
		_attrMap.put("AdjustedShippingTotal", "Adjusted_Shipping_Total");
		_attrMap.put("Adjustments", "ShippingAdjustmentList");
		_attrMap.put("ShippingSurcharge", "Shipping_Surcharge"); 
		_attrMap.put("ShippingAdjustment", "Shipping_Adjustment"); 
		_attrMap.put("ShippingChargeAdjustment", "Shipping_Charge_Adjustment"); 
		
	}
	
	@Override
	public Map<String, String> getRegisteredXMLAttributeMap() {
		return _attrMap;
	}
	
	
	private Double adjustedShippingTotal = null;
	
	public Double getAdjusted_Shipping_Total() {
		if (adjustedShippingTotal == null) {
			// Until the setter stores a value, the total is read from the priced order under
			// "adjustedShippingTotal"; setting null brings this fallback back.
			return pricedOrder.getNumericValue("adjustedShippingTotal");
		}
		return adjustedShippingTotal;
	}
	
	public void setAdjusted_Shipping_Total(Double amount) {
		adjustedShippingTotal = amount;
	}

	

	private List<YPMAdjustment> shippingAdjustmentList = null;
	
	/*
	 * ShippingAdjustmentList
	 */
	public List<YPMAdjustment> getShippingAdjustmentList() {
		// Uses the rule state's list only when no list was set and the order has a rule state;
		// otherwise the field is returned, which may be null.
		if (shippingAdjustmentList == null && pricedOrder.getRuleState() != null) {
			return pricedOrder.getRuleState().getShippingAdjusmtentList(null);
		}
		return shippingAdjustmentList;
	}
	
	public void setShippingAdjustmentList(List<YPMAdjustment> shippingAdjustmentList) {
		this.shippingAdjustmentList = shippingAdjustmentList;
	}
	
	// shipping_Adjustment
	private Double shippingAdjustment = null;
	/**
	 * Like the other amounts, an explicit value wins; for example, after
	 * setShipping_Adjustment(5.0) this returns 5.0 without consulting the priced order.
	 */
	public Double getShipping_Adjustment() {
		if (shippingAdjustment == null) {
			return pricedOrder.getNumericValue("shippingAdjustment");
		}
		return shippingAdjustment;
	}
	public void setShipping_Adjustment(Double amount) {
		shippingAdjustment = amount;
	}
	
	// shipping_Charge_Adjustment
	private Double shippingChargeAdjustment = null;
	public Double getShipping_Charge_Adjustment() {
		if (shippingChargeAdjustment == null) {
			return pricedOrder.getNumericValue("shippingChargeAdjustment");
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
			return pricedOrder.getNumericValue("shippingSurcharge");
		}
		return shippingSurcharge;
	}
	public void setShipping_Surcharge(Double amount) {
		shippingSurcharge = amount;
	}
	
	private Double shippingCharge = null;
	public Double getShipping_Charge() {
		
		if (shippingCharge == null) {
			// Unset charge is looked up under the key "ShippingCharge".
			return pricedOrder.getNumericValue("ShippingCharge");
		}
		return shippingCharge;
	}
	public void setShipping_Charge(Double shippingCharge) {
		this.shippingCharge = shippingCharge;
	}
	
	/**
	 * The get-prefixed form matches the map value "IsMinimizeNumberOfShipments" and delegates to
	 * the same flag.
	 */
	public boolean getIsMinimizeNumberOfShipments(){
		return  isMinimizeNumberOfShipments();
	}
	
	public boolean isMinimizeNumberOfShipments() {
		return pricingShipInfo.isMinimizeNumberOfShipments();
	}
	
	@Override
	protected Object getNewObjectForElementName(String sElementName) {
		// An "Adjustments" element yields an empty list, each "Adjustment" a new adjustment bound
		// to the order's priceable entity, and any other name null.
		if(equals(sElementName, "Adjustments")){
			return new ArrayList<YPMAdjustment>();
		}else if(equals(sElementName, "Adjustment")){
			return new YPMAdjustmentImpl(oCtx, pricedOrder.getPriceableEntity(), null);
		}
		return null;
	}
	
	
}
