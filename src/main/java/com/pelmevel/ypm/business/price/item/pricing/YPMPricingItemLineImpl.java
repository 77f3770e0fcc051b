/*
 * Holds one pricing item line, made up of an item ID, a line ID, a quantity and a unit of measure.
 * readXML first checks that the required ItemID and Quantity attributes are present and that
 * Quantity parses as a number. It then hands the element to the base reader, which receives the
 * attribute pairing from getRegisteredXMLAttributeMap.
 */
package com.pelmevel.ypm.business.price.item.pricing;

import com.pelmevel.shared.ypm.pricing.YPMPricingItemLine;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ypm.util.YPMXMLAwareSupport;

import java.util.HashMap;
import java.util.Map;

public class YPMPricingItemLineImpl extends YPMXMLAwareSupport implements YPMPricingItemLine{

    protected String itemID;
    public YPMPricingItemLineImpl(){}

	public String getItem_Id() {
		return itemID;
	}

	public void setItem_Id(String item_id){
		itemID = item_id;
	}
	
    protected String lineID;

	public String getLine_Id() {
		return lineID;
	}

	public void setLine_Id(String id){
		lineID = id;
	}

    protected Double quantity;
    public Double getQuantity(){
        return quantity;
    }
	public void setQuantity(Double qty){
		quantity = qty;
	}

    protected String uom;

    /**
     * Gets the uom attribute.
     *
     * @return Returns a String
     */
    public String getUom() {
        return uom;
    }

    /**
     * Sets the uom attribute.
     *
     * @param uom The uom to set.
     */
    public void setUom(String uom) {
        this.uom = uom;
    }


    /**
     * Keys are XML attribute names and values are the property names of the get/set pairs above,
     * so "UnitOfMeasure" pairs with getUom/setUom. The map is static and shared by every instance.
     */
    private static Map<String,String> _attrMap= new HashMap<String,String>();
    static{
		_attrMap.put("ItemID","Item_Id");
		_attrMap.put("LineID", "Line_Id");
		_attrMap.put("UnitOfMeasure", "Uom");
        _attrMap.put("Quantity", "Quantity");
    }
	public Map<String, String> getRegisteredXMLAttributeMap() {
	    return _attrMap;
	}
	
	public void readXML(YFCElement pricingItemLine){
		String itemID = pricingItemLine.getAttribute("ItemID");
		// Both checks run before super.readXML, so a line missing either attribute fails before
		// any field is set.
		if(YFCObject.isVoid(itemID)){
			YFCException yex = new YFCException("YPM10000");
			// The empty attribute records which attribute was missing. ItemID is checked first, so
			// when both are missing only ItemID is reported.
			yex.setAttribute("ItemID", "");  
	        throw yex; 
		}
		String sQty = pricingItemLine.getAttribute("Quantity");
		if(YFCObject.isVoid(sQty)){
			YFCException yex = new YFCException("YPM10000");
			yex.setAttribute("Quantity", "");  
	        throw yex; 
		}
		
		pricingItemLine.getDoubleAttribute("Quantity"); // parsed only to check that Quantity is numeric
		super.readXML(pricingItemLine);
	}

}
