/*
 * Holds one pricing adjustment, meaning its amounts, ID, manual flag, pricing rule, rule action
 * and affected order lines, and converts it to and from XML through the YPMXMLAwareSupport base
 * class. The static _attrMap pairs XML names with this class's accessor suffixes, for example
 * AdjustmentID with Adjustment_Id. getXML builds the element and, for adjustment and manual-rule
 * output, merges in the pricing rule's attributes and children. readXML lets the base class read
 * the element, then builds a fresh pricing rule from that same element. Child objects for
 * AdjustmentAction and OrderLine come from getNewObjectForElementName, using the context and
 * priceable line given at construction.
 */
package com.pelmevel.ypm.business.price.item.priced;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.priced.YPMAdjustment;
import com.pelmevel.shared.ypm.priced.YPMAdjustmentOrderLineInfo;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntity;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntityLine;
import com.pelmevel.ypm.util.YPMXMLAwareSupport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class YPMAdjustmentImpl extends YPMXMLAwareSupport
    implements YPMAdjustment
{

    /**
     * The context is later used to create the rule and rule-action instances, and priceableLine is
     * handed to every order-line info made while reading XML.
     */
    public YPMAdjustmentImpl(YFSContext oCtx, IYPMPriceableEntity priceable, IYPMPriceableEntityLine priceableLine)
    {
        pricingRule = null;
        isManual = false;
        this.priceable = null;
        this.priceableLine = null;
        this.oCtx = null;
        this.priceable = priceable;
        this.priceableLine = priceableLine;
        this.oCtx = oCtx;
    }

    /**
     * One map shared by all instances and filled once in the static block; LinkedHashMap keeps the
     * put order when the map is iterated.
     */
    private static Map<String, String> _attrMap = new LinkedHashMap<>();

    public Map<String, String> getRegisteredXMLAttributeMap()
    {
        return _attrMap;
    }

    /**
     * Always returns null whatever the list holds; order-line data is reachable only through
     * getAdjustmentOrderLineInfoList.
     */
    public YPMAdjustmentOrderLineInfo getAdjustmentOrderLineInfo()
    {
        return null;
    }

    /**
     * Appends rather than replaces, creating the list on first use, so two calls leave two
     * entries; a null argument is added as an element.
     */
    public void setAdjustmentOrderLineInfo(YPMAdjustmentOrderLineInfo adjustmentOrderLineInfo)
    {
        if(getAdjustmentOrderLineInfoList() == null)
            setAdjustmentOrderLineInfoList(new ArrayList<YPMAdjustmentOrderLineInfo>());
        getAdjustmentOrderLineInfoList().add(adjustmentOrderLineInfo);
    }

    public List<YPMAdjustmentOrderLineInfo> getAdjustmentOrderLineInfoList()
    {
        return orderLineInfoList;
    }

    public void setAdjustmentOrderLineInfoList(List<YPMAdjustmentOrderLineInfo> orderLineInfoList)
    {
        this.orderLineInfoList = orderLineInfoList;
    }

    private List<YPMAdjustmentOrderLineInfo> orderLineInfoList;
    private Double adjustmentApplied;

    public Double getAdjustment_Applied()
    {
        return adjustmentApplied;
    }

    public void setAdjustment_Applied(Double adjustment)
    {
        adjustmentApplied = adjustment;
    }

    private Double adjustmentAvailable;

    public Double getAdjustment_Available()
    {
        return adjustmentAvailable;
    }

    public void setAdjustment_Available(Double adjustment)
    {
        adjustmentAvailable = adjustment;
    }

    private String adjustmentID;

    public String getAdjustment_Id()
    {
        return adjustmentID;
    }

    public void setAdjustment_Id(String adjID)
    {
        adjustmentID = adjID;
    }

    private Double adjustmentPerLine;

    public Double getAdjustment_Per_Line()
    {
        return adjustmentPerLine;
    }

    public void setAdjustment_Per_Line(Double adjustment)
    {
        adjustmentPerLine = adjustment;
    }

    private Double adjustmentPerUnit;

    public Double getAdjustment_Per_Unit()
    {
        return adjustmentPerUnit;
    }

    public void setAdjustment_Per_Unit(Double adjustment)
    {
        adjustmentPerUnit = adjustment;
    }

    private YPM_Pricing_Rule pricingRule;

    public YPM_Pricing_Rule getPricing_Rule()
    {
        return pricingRule;
    }

    public void setPricing_Rule(YPM_Pricing_Rule pricingRule)
    {
        this.pricingRule = pricingRule;
    }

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

    public YFCElement getXML(YFCDocument doc, YFCElement template)
    {
        return getXML(doc, template, "Adjustment");
    }

    public YFCElement getXML(YFCDocument doc, YFCElement template, String elementName)
    {
        String elementNameUsed = elementName;
        // Any name other than OrderLine or ApplicableManualRule becomes Adjustment, so passing
        // "Foo" yields an Adjustment element.
        if(!equals(elementName, "OrderLine") && !equals(elementName, "ApplicableManualRule"))
            elementNameUsed = "Adjustment";
        _cat.verbose((new StringBuilder()).append("Getting adjustment XML with template : ").append(template).toString());
        YFCElement adjElem = super.getXML(doc, template, elementNameUsed);
        // Only Adjustment and ApplicableManualRule output gets rule data; OrderLine output does
        // not. The rule is always rendered under the name Adjustment before merging.
        if(equals(elementNameUsed, "Adjustment") || equals(elementNameUsed, "ApplicableManualRule"))
            if(getPricing_Rule() != null)
            {
                YFCElement pricingRuleElem = getPricing_Rule().getXML(doc, template, "Adjustment");
                adjElem.setAttributes(pricingRuleElem.getAttributes());
                // Each child element of the rendered rule is appended to the adjustment element,
                // after the rule's attributes were copied on above.
                for(Iterator<YFCElement> iter = pricingRuleElem.getChildren().iterator(); iter.hasNext(); adjElem.appendChild(iter.next()));
            }
        return adjElem;
    }

    protected boolean appendChildXMLForElement(String sChildElementName, YFCElement retVal, YFCElement template)
    {
        // Returns true to report OrderLine as handled here even when the list is null or empty and
        // nothing is appended; any other name returns false.
        if(equals(sChildElementName, "OrderLine"))
        {
            if(getAdjustmentOrderLineInfoList() != null && getAdjustmentOrderLineInfoList().size() > 0)
            {
                for(Iterator<YPMAdjustmentOrderLineInfo> iter = getAdjustmentOrderLineInfoList().iterator(); iter.hasNext();)
                {
                    // Each list entry must extend YPMXMLAwareSupport, or this cast throws
                    // ClassCastException.
                    YPMXMLAwareSupport orderline = (YPMXMLAwareSupport)iter.next();
                    YFCElement orderlineElem = orderline.getXML(retVal.getOwnerDocument(), template, "OrderLine");
                    retVal.appendChild(orderlineElem);
                }

            }
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * AdjustmentAction yields a new rule action from the context, OrderLine a new info bound to
     * the constructor's priceable line, and any other name null.
     */
    protected Object getNewObjectForElementName(String sElementName)
    {
        if(equals(sElementName, "AdjustmentAction"))
            return YPM_Pricing_Rule_Action.newInstance(oCtx);
        if(equals(sElementName, "OrderLine"))
            return new YPMAdjustmentOrderLineInfoImpl(priceableLine);
        else
            return null;
    }

    public void readXML(YFCElement lineElem)
    {
        // The base read runs first; the rule read next replaces any rule set before, so the one
        // parsed from lineElem always wins.
        super.readXML(lineElem);
        YPM_Pricing_Rule pricingRule = YPM_Pricing_Rule.newInstance(oCtx);
        pricingRule.basicReadXML(lineElem);
        setPricing_Rule(pricingRule);
    }

    private YPM_Pricing_Rule_Action ruleAction;

    public YPM_Pricing_Rule_Action getPricing_Rule_Action()
    {
        return ruleAction;
    }

    public void setPricing_Rule_Action(YPM_Pricing_Rule_Action ruleAction)
    {
        this.ruleAction = ruleAction;
    }

    IYPMPriceableEntity priceable;
    IYPMPriceableEntityLine priceableLine;
    private YFSContext oCtx;
    private boolean isManual;

    static 
    {
        _attrMap.put("AdjustmentApplied", "Adjustment_Applied");
        _attrMap.put("AdjustmentAvailable", "Adjustment_Available");
        _attrMap.put("AdjustmentID", "Adjustment_Id");
        _attrMap.put("IsManualAdjustment", "IsManualAdjustment");
        _attrMap.put("AdjustmentPerLine", "Adjustment_Per_Line");
        _attrMap.put("AdjustmentPerUnit", "Adjustment_Per_Unit");
        // OrderLine maps to AdjustmentOrderLineInfo, whose setter appends, so each such entry adds
        // one more line rather than replacing the list.
        _attrMap.put("OrderLine", "AdjustmentOrderLineInfo");
        _attrMap.put("AdjustmentAction", "Pricing_Rule_Action");
        // Two XML names map to the same Pricing_Rule_Action property.
        _attrMap.put("ApplicableManualRuleAction", "Pricing_Rule_Action");
        _attrMap.put("MaximumAdjustmentAvailable", "Maximum_Adjustment_Available");
        _attrMap.put("MaximumAdjustmentPerUnit", "Maximum_Adjustment_Per_Unit");
    }

    public boolean isManualAdjustment()
    {
        return isManual;
    }
    
    /**
     * Gives the IsManualAdjustment map entry a get-prefixed accessor returning the same flag as
     * isManualAdjustment.
     */
    public boolean getIsManualAdjustment()
    {
    	return isManualAdjustment();
    }

    public void setIsManualAdjustment(boolean isManual)
    {
        this.isManual = isManual;
    }

    /**
     * A per-unit amount of any value, zero included, marks the adjustment as unit level; only null
     * means it is not.
     */
    public boolean isUnitLevelAdjustment()
    {
        return getAdjustment_Per_Unit() != null;
    }
}
