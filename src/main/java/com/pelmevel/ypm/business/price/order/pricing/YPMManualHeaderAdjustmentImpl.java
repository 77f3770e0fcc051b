/*
 * Holds one order-level manual adjustment, which is an amount plus an identifier, for the
 * XML-aware base to fill from the attributes named in the static map.
 */
package com.pelmevel.ypm.business.price.order.pricing;

import com.pelmevel.shared.ypm.pricing.YPMManualHeaderAdjustment;
import com.pelmevel.ypm.util.YPMXMLAwareSupport;

import java.util.HashMap;
import java.util.Map;

public class YPMManualHeaderAdjustmentImpl extends YPMXMLAwareSupport
		implements YPMManualHeaderAdjustment {

	public YPMManualHeaderAdjustmentImpl() {
	}
	
	/**
	 * Copies both values from any other implementation, so the copy and the source hold the same
	 * immutable Double and String.
	 */
	public YPMManualHeaderAdjustmentImpl(YPMManualHeaderAdjustment manAdj) {
		this.setAdjustment(manAdj.getAdjustment());
		setAdjustment_Id(manAdj.getAdjustment_Id());
	}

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

	/*
	 * (non-Javadoc)
	 *
	 * @see com.pelmevel.shared.ypm.pricing.YPMManualHeaderAdjustment#getAdjustment()
	 */
	public Double getAdjustment() {
		return adjustment;
	}

	public void setAdjustment(Double d) {
		adjustment = d;
	}

	private String adjustmentID = null;

	static {
		// Map values are accessor suffixes, not field names: "Adjustment_Id" matches
		// getAdjustment_Id/setAdjustment_Id while the field is adjustmentID. The map's initializer
		// is declared earlier in the class, so the map exists when this block runs.
		_attrMap.put("AdjustmentID", "Adjustment_Id");
		_attrMap.put("Adjustment", "Adjustment");
	}
	/**
	 * @return Returns the id.
	 */
	public String getAdjustment_Id() {
		return adjustmentID;
	}

	/**
	 * @param id
	 *            The id to set.
	 */
	public void setAdjustment_Id(String id) {
		adjustmentID = id;
	}

}
