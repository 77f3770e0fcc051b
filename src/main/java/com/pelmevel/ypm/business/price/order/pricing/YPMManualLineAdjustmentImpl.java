/*
 * Holds one line-level manual adjustment: an identifier, an amount per line and an amount per
 * unit. Each value is null until set, and the XML-aware base fills them from the three attributes
 * in the static map.
 */
package com.pelmevel.ypm.business.price.order.pricing;

import com.pelmevel.shared.ypm.pricing.YPMManualLineAdjustment;
import com.pelmevel.ypm.util.YPMXMLAwareSupport;

import java.util.HashMap;
import java.util.Map;

public class YPMManualLineAdjustmentImpl extends YPMXMLAwareSupport
		implements YPMManualLineAdjustment {
	
	public YPMManualLineAdjustmentImpl() {
	}
	
	/**
	 * Copies all three values from any YPMManualLineAdjustment, so a null amount in the source
	 * stays null here.
	 */
	public YPMManualLineAdjustmentImpl(YPMManualLineAdjustment manAdj) {
		setAdjustment_Id(manAdj.getAdjustment_Id());
		setAdjustment_Per_Line(manAdj.getAdjustment_Per_Line());
		setAdjustment_Per_Unit(manAdj.getAdjustment_Per_Unit());
	}

	// Mapping of XML Attr. Name -> Java Attr Name
	private static Map<String, String> _attrMap = new HashMap<>();

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.pelmevel.ypm.util.YPMXMLAwareSupport#getRegisteredXMLAttributeMap()
	 */
	public Map<String, String> getRegisteredXMLAttributeMap() {
		return _attrMap;
	}

	private String adjustmentID = null;

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.pelmevel.shared.ypm.pricing.YPMManualLineAdjustment#getAdjustment_Id()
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

	private Double adjPerLine = null;

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.pelmevel.shared.ypm.pricing.YPMManualLineAdjustment#getAdjustment_Per_Line
	 * ()
	 */
	public Double getAdjustment_Per_Line() {
		return adjPerLine;
	}

	public void setAdjustment_Per_Line(Double adj) {
		adjPerLine = adj;
	}

	private Double adjPerUnit = null;

	static {
		// Each value names an accessor pair, so "AdjustmentPerLine" corresponds to
		// setAdjustment_Per_Line and the field adjPerLine; keep each entry in step with its
		// accessors. The map's initializer appears earlier in the class, so it is non-null when
		// these entries are added.
		_attrMap.put("AdjustmentID", "Adjustment_Id");
		_attrMap.put("AdjustmentPerLine", "Adjustment_Per_Line");
		_attrMap.put("AdjustmentPerUnit", "Adjustment_Per_Unit");
	}
	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.pelmevel.shared.ypm.pricing.YPMManualLineAdjustment#getAdjustment_Per_Unit
	 * ()
	 */
	public Double getAdjustment_Per_Unit() {
		return adjPerUnit;
	}

	public void setAdjustment_Per_Unit(Double adj) {
		adjPerUnit = adj;
	}

}
