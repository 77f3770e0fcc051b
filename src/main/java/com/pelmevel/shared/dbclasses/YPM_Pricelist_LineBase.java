/*
 * Typed accessors for a price list line, a row made unique by header, item, unit of measure,
 * active window, seller and starting quantity. Getters and setters go through the column names
 * YPM_Pricelist_LineDBHome registers. The Pricelist_Header accessors reach the owning header
 * through the parent relationship on PRICELIST_HDR_KEY. Each static helper delegates to that
 * home's single instance.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricelist_Header;
import com.pelmevel.shared.dbi.YPM_Pricelist_Line;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;
import java.util.Collection;

public abstract class YPM_Pricelist_LineBase extends YFCEntity {
	public YPM_Pricelist_LineDBHome getDBHomeInstance() { return YPM_Pricelist_LineDBHome.getInstance(); }
	public static YPM_Pricelist_Line newInstance(YFCDBContext ctx) { return YPM_Pricelist_LineDBHome.getInstance().newEntity(ctx); }
	public static Collection<String> getXMLAttributeNames() { return YPM_Pricelist_LineDBHome.getInstance().getXMLAttributeNames(); }
	/**
	 * Delegates the type lookup for x to the shared DBHome, where each column was registered as
	 * String, YTimestamp or Double.
	 */
	public static Class getAttributeType(String x) { return YPM_Pricelist_LineDBHome.getInstance().getAttributeType(x); }
	public YPM_Pricelist_Line readXML(YFCElement e) { return (YPM_Pricelist_Line) super.readXML(e); }
	public String getPricelist_Line_Key() { return (String) getColumnValue("PRICELIST_LINE_KEY"); }
	public String getPricelist_Header_Key() { return (String) getColumnValue("PRICELIST_HDR_KEY"); }
	public void setPricelist_Header_Key(String v) { setColumnValue("PRICELIST_HDR_KEY", v); }
	public String getItem_ID() { return (String) getColumnValue("ITEM_ID"); }
	public void setItem_ID(String v) { setColumnValue("ITEM_ID", v); }
	/**
	 * Unit_Of_Measure maps to column UOM, so code that works with column names must use UOM.
	 */
	public String getUnit_Of_Measure() { return (String) getColumnValue("UOM"); }
	public void setUnit_Of_Measure(String v) { setColumnValue("UOM", v); }
	public YTimestamp getStart_Date_Active() { return (YTimestamp) getColumnValue("START_DATE_ACTIVE"); }
	public void setStart_Date_Active(YTimestamp v) { setColumnValue("START_DATE_ACTIVE", v); }
	public YTimestamp getEnd_Date_Active() { return (YTimestamp) getColumnValue("END_DATE_ACTIVE"); }
	public void setEnd_Date_Active(YTimestamp v) { setColumnValue("END_DATE_ACTIVE", v); }
	public String getSeller_Organization_Code() { return (String) getColumnValue("SELLER_ORGANIZATION_CODE"); }
	public void setSeller_Organization_Code(String v) { setColumnValue("SELLER_ORGANIZATION_CODE", v); }
	/**
	 * The quantity and price getters cast to Double; a null column value stays null, and unboxing
	 * it to double throws a NullPointerException.
	 */
	public Double getFrom_Quantity() { return (Double) getColumnValue("FROM_QUANTITY"); }
	public Double getTo_Quantity() { return (Double) getColumnValue("TO_QUANTITY"); }
	public void setTo_Quantity(Double v) { setColumnValue("TO_QUANTITY", v); }
	/**
	 * List_Price, Absolute_Adjustment and Percent_Adjustment are read-only in this class.
	 */
	public Double getList_Price() { return (Double) getColumnValue("LIST_PRICE"); }
	public Double getAbsolute_Adjustment() { return (Double) getColumnValue("ABSOLUTE_ADJUSTMENT"); }
	public Double getPercent_Adjustment() { return (Double) getColumnValue("PERCENT_ADJUSTMENT"); }
	public String getPricing_Status() { return (String) getColumnValue("PRICING_STATUS"); }
	public void setPricing_Status(String v) { setColumnValue("PRICING_STATUS", v); }
	/**
	 * The header relationship joins on PRICELIST_HDR_KEY, so setPricelist_Header_Key and
	 * setPricelist_Header both bear on the same link.
	 */
	public YPM_Pricelist_Header getPricelist_Header() { return (YPM_Pricelist_Header) getRelated("Pricelist_Header"); }
	public void setPricelist_Header(YPM_Pricelist_Header p) { setRelated("Pricelist_Header", p); }
	public boolean isPricelist_HeaderLoaded() { return isRelationshipLoaded("Pricelist_Header"); }
}
