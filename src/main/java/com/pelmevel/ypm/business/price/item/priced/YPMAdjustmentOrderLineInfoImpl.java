/*
 * Holds one line's adjustment figures as Double fields, together with that line's ID: amount
 * applied, amount available, per line, per unit, and the two maximums. The static map links XML
 * attribute names such as AdjustmentApplied to the property names, and
 * getRegisteredXMLAttributeMap returns it to the XML support superclass. The constructor stores
 * the priceable line in aLine, but the line ID is not taken from that line and has to be set
 * through setLine_Id.
 */
package com.pelmevel.ypm.business.price.item.priced;

import com.pelmevel.shared.ypm.priced.YPMAdjustmentOrderLineInfo;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntityLine;
import com.pelmevel.ypm.util.YPMXMLAwareSupport;

import java.util.HashMap;
import java.util.Map;

public class YPMAdjustmentOrderLineInfoImpl extends YPMXMLAwareSupport
    implements YPMAdjustmentOrderLineInfo
{

    /**
     * Package-private with no accessor; it is only assigned in the constructor.
     */
    IYPMPriceableEntityLine aLine;

    public YPMAdjustmentOrderLineInfoImpl(IYPMPriceableEntityLine aLine)
    {
        this.aLine = null;
        this.aLine = aLine;
    }

    /**
     * Static, so every instance shares one map, filled once when the class loads.
     */
    private static Map<String, String> _attrMap = new HashMap<>();

    public Map<String, String> getRegisteredXMLAttributeMap()
    {
        return _attrMap;
    }

    /**
     * Each adjustment field starts as null and stays null unless its setter is called.
     */
    private Double adjustment_Applied;

    public void setAdjustment_Applied(Double adjustment_Applied)
    {
        this.adjustment_Applied = adjustment_Applied;
    }

    public Double getAdjustment_Applied()
    {
        return adjustment_Applied;
    }

    private Double adjustment_Available;

    public void setAdjustment_Available(Double adjustment_Available)
    {
        this.adjustment_Available = adjustment_Available;
    }

    public Double getAdjustment_Available()
    {
        return adjustment_Available;
    }

    private Double adjustment_Per_Line;

    public void setAdjustment_Per_Line(Double adjustment_Per_Line)
    {
        this.adjustment_Per_Line = adjustment_Per_Line;
    }

    public Double getAdjustment_Per_Line()
    {
        return adjustment_Per_Line;
    }

    private Double adjustment_Per_Unit;

    public void setAdjustment_Per_Unit(Double adjustment_Per_Unit)
    {
        this.adjustment_Per_Unit = adjustment_Per_Unit;
    }

    public Double getAdjustment_Per_Unit()
    {
        return adjustment_Per_Unit;
    }

    /**
     * The maximum setters take camel-case parameters but assign these underscore-named fields,
     * which are the names the attribute map uses.
     */
    private Double maximum_Adjustment_Available;

    public Double getMaximum_Adjustment_Available()
    {
        return maximum_Adjustment_Available;
    }

    public void setMaximum_Adjustment_Available(Double maximumAdjustmentAvailable)
    {
        maximum_Adjustment_Available = maximumAdjustmentAvailable;
    }

    private Double maximum_Adjustment_Per_Unit;

    public Double getMaximum_Adjustment_Per_Unit()
    {
        return maximum_Adjustment_Per_Unit;
    }

    public void setMaximum_Adjustment_Per_Unit(Double maximumAdjustmentPerUnit)
    {
        maximum_Adjustment_Per_Unit = maximumAdjustmentPerUnit;
    }

    /**
     * Public, so it can be read or written directly as well as through getLine_Id and setLine_Id.
     */
    public String line_Id;

    static 
    {
        _attrMap.put("AdjustmentApplied", "Adjustment_Applied");
        _attrMap.put("AdjustmentAvailable", "Adjustment_Available");
        // LineID maps to Line_Id, so the line's ID sits among the adjustment attributes under the
        // same naming scheme.
        _attrMap.put("LineID", "Line_Id");
        _attrMap.put("AdjustmentPerLine", "Adjustment_Per_Line");
        _attrMap.put("AdjustmentPerUnit", "Adjustment_Per_Unit");
        _attrMap.put("MaximumAdjustmentAvailable", "Maximum_Adjustment_Available");
        _attrMap.put("MaximumAdjustmentPerUnit", "Maximum_Adjustment_Per_Unit");
    }

    public void setLine_Id(String line_Id)
    {
        this.line_Id = line_Id;
    }

    public String getLine_Id()
    {
        return line_Id;
    }

}
