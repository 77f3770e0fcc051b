/*
 * Typed accessors for a price list header row, including its self-referencing inheritance link and
 * its assignment children. The column accessors read and write by the column names
 * YPM_Pricelist_HeaderDBHome registers. Inherit_From_Pricelist_Header reaches the header whose key
 * sits in INHERIT_FROM_PRICELIST_HDR_KEY, and ChildPricelistHeaderList goes the other way, to the
 * headers that name this one. PricelistAssignmentList returns the assignment rows joined on
 * PRICELIST_HDR_KEY. Each child-list getter asks its protected where-clause method for the filter,
 * so a subclass can override that method to narrow what is fetched.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricelist_Assignment;
import com.pelmevel.shared.dbi.YPM_Pricelist_Header;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;
import java.util.Collection;
import java.util.List;

public abstract class YPM_Pricelist_HeaderBase extends YFCEntity {
	public YPM_Pricelist_HeaderDBHome getDBHomeInstance() { return YPM_Pricelist_HeaderDBHome.getInstance(); }
	/**
	 * Passes a null context to newEntity, unlike the overload below, which forwards the caller's
	 * context.
	 */
	public static YPM_Pricelist_Header newInstance() { return YPM_Pricelist_HeaderDBHome.getInstance().newEntity(null); }
	public static YPM_Pricelist_Header newInstance(YFCDBContext ctx) { return YPM_Pricelist_HeaderDBHome.getInstance().newEntity(ctx); }
	public static String getTableCode() { return YPM_Pricelist_HeaderDBHome.getInstance().getTableCode(); }
	public static Collection<String> getXMLAttributeNames() { return YPM_Pricelist_HeaderDBHome.getInstance().getXMLAttributeNames(); }
	public YPM_Pricelist_Header readXML(YFCElement e) { return (YPM_Pricelist_Header) super.readXML(e); }
	public String getPricelist_Header_Key() { return (String) getColumnValue("PRICELIST_HDR_KEY"); }
	public void setPricelist_Header_Key(String v) { setColumnValue("PRICELIST_HDR_KEY", v); }
	public String getPricelist_Name() { return (String) getColumnValue("PRICELIST_NAME"); }
	public String getOrganization_Code() { return (String) getColumnValue("ORGANIZATION_CODE"); }
	public void setOrganization_Code(String v) { setColumnValue("ORGANIZATION_CODE", v); }
	public void setSeller_Organization_Code(String v) { setColumnValue("SELLER_ORGANIZATION_CODE", v); }
	public String getCurrency() { return (String) getColumnValue("CURRENCY"); }
	public void setCurrency(String v) { setColumnValue("CURRENCY", v); }
	/**
	 * The active-date getters cast to YTimestamp, the type their columns are registered with.
	 */
	public YTimestamp getStart_Date_Active() { return (YTimestamp) getColumnValue("START_DATE_ACTIVE"); }
	public YTimestamp getEnd_Date_Active() { return (YTimestamp) getColumnValue("END_DATE_ACTIVE"); }
	public String getPricing_Status() { return (String) getColumnValue("PRICING_STATUS"); }
	public void setPricing_Status(String v) { setColumnValue("PRICING_STATUS", v); }
	/**
	 * This column is the join column both for the Inherit_From_Pricelist_Header parent and for
	 * other headers' ChildPricelistHeaderList.
	 */
	public String getInherit_From_Pricelist_Header_Key() { return (String) getColumnValue("INHERIT_FROM_PRICELIST_HDR_KEY"); }
	public void setInherit_From_Pricelist_Header_Key(String v) { setColumnValue("INHERIT_FROM_PRICELIST_HDR_KEY", v); }
	/**
	 * A null column value comes back as null from the Double cast, so callers that unbox to double
	 * must check for null first or get a NullPointerException.
	 */
	public Double getAbsolute_Adjustment_Override() { return (Double) getColumnValue("ABSOLUTE_ADJUSTMENT_OVERRIDE"); }
	public void setAbsolute_Adjustment_Override(Double v) { setColumnValue("ABSOLUTE_ADJUSTMENT_OVERRIDE", v); }
	public Double getPercent_Adjustment_Override() { return (Double) getColumnValue("PERCENT_ADJUSTMENT_OVERRIDE"); }
	public void setPercent_Adjustment_Override(Double v) { setColumnValue("PERCENT_ADJUSTMENT_OVERRIDE", v); }
	public String getMarked_For_List_Price() { return (String) getColumnValue("MARKED_FOR_LIST_PRICE"); }
	public void setMarked_For_List_Price(String v) { setColumnValue("MARKED_FOR_LIST_PRICE", v); }
	public YPM_Pricelist_Header getInherit_From_Pricelist_Header() { return (YPM_Pricelist_Header) getRelated("Inherit_From_Pricelist_Header"); }
	public void setInherit_From_Pricelist_Header(YPM_Pricelist_Header p) { setRelated("Inherit_From_Pricelist_Header", p); }
	public boolean isInherit_From_Pricelist_HeaderLoaded() { return isRelationshipLoaded("Inherit_From_Pricelist_Header"); }
	/**
	 * For header A, this returns the headers whose INHERIT_FROM_PRICELIST_HDR_KEY equals A's
	 * PRICELIST_HDR_KEY, say B and C, which inherit from A; B's getInherit_From_Pricelist_Header
	 * then leads back to A.
	 */
	public List<YPM_Pricelist_Header> getChildPricelistHeaderList() { return getChildList("ChildPricelistHeaderList", getChildPricelistHeaderListWhereClause()); }
	protected String getChildPricelistHeaderListWhereClause() { return getChildListWhereClause("ChildPricelistHeaderList"); }
	public List<YPM_Pricelist_Assignment> getPricelistAssignmentList() { return getChildList("PricelistAssignmentList", getPricelistAssignmentListWhereClause()); }
	public void setPricelistAssignmentList(List<YPM_Pricelist_Assignment> l) { setChildList("PricelistAssignmentList", l); }
	public boolean isPricelistAssignmentListLoaded() { return isRelationshipLoaded("PricelistAssignmentList"); }
	/**
	 * Among the relationships in this class, only PricelistAssignmentList exposes a setter for its
	 * loaded flag, stored under the same relationship name that isPricelistAssignmentListLoaded
	 * reads.
	 */
	public void setPricelistAssignmentListLoaded(boolean b) { setRelationshipLoaded("PricelistAssignmentList", b); }
	protected String getPricelistAssignmentListWhereClause() { return getChildListWhereClause("PricelistAssignmentList"); }
}
