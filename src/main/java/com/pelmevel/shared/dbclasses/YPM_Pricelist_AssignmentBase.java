/*
 * Typed view of a price list assignment row, which holds a header key plus selection columns such
 * as customer, region, vertical and relationship type. The column getters and setters read and
 * write by the column names YPM_Pricelist_AssignmentDBHome registers. The Pricelist_Header
 * accessors reach the parent header through the relationship that the same home declares on
 * PRICELIST_HDR_KEY.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricelist_Assignment;
import com.pelmevel.shared.dbi.YPM_Pricelist_Header;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;
import java.util.Collection;

public abstract class YPM_Pricelist_AssignmentBase extends YFCEntity {
	public YPM_Pricelist_AssignmentDBHome getDBHomeInstance() { return YPM_Pricelist_AssignmentDBHome.getInstance(); }
	/**
	 * Goes through the shared DBHome's newEntity with the caller's context; every static method
	 * here reads that one instance.
	 */
	public static YPM_Pricelist_Assignment newInstance(YFCDBContext ctx) { return YPM_Pricelist_AssignmentDBHome.getInstance().newEntity(ctx); }
	public static Collection<String> getXMLAttributeNames() { return YPM_Pricelist_AssignmentDBHome.getInstance().getXMLAttributeNames(); }
	public YPM_Pricelist_Assignment readXML(YFCElement e) { return (YPM_Pricelist_Assignment) super.readXML(e); }
	public String getPricelist_Assignment_Key() { return (String) getColumnValue("PRICELIST_ASSIGNMENT_KEY"); }
	public void setPricelist_Assignment_Key(String v) { setColumnValue("PRICELIST_ASSIGNMENT_KEY", v); }
	/**
	 * The Pricelist_Header_Key accessors use column PRICELIST_HDR_KEY, the same column the
	 * Pricelist_Header parent relationship joins on.
	 */
	public String getPricelist_Header_Key() { return (String) getColumnValue("PRICELIST_HDR_KEY"); }
	public void setPricelist_Header_Key(String v) { setColumnValue("PRICELIST_HDR_KEY", v); }
	public String getEnterprise_Code() { return (String) getColumnValue("ENTERPRISE_CODE"); }
	public String getCustomer_ID() { return (String) getColumnValue("CUSTOMER_ID"); }
	public String getCustomer_Type() { return (String) getColumnValue("CUSTOMER_TYPE"); }
	public void setCustomer_Type(String v) { setColumnValue("CUSTOMER_TYPE", v); }
	public String getShareable() { return (String) getColumnValue("SHAREABLE"); }
	public void setShareable(String v) { setColumnValue("SHAREABLE", v); }
	public String getRegion_Key() { return (String) getColumnValue("REGION_KEY"); }
	public void setRegion_Key(String v) { setColumnValue("REGION_KEY", v); }
	public String getVertical() { return (String) getColumnValue("VERTICAL"); }
	public String getRelationship_Type() { return (String) getColumnValue("RELATIONSHIP_TYPE"); }
	public String getCustomer_Level() { return (String) getColumnValue("CUSTOMER_LEVEL"); }
	/**
	 * getPricelist_Header casts whatever getRelated holds under Pricelist_Header.
	 * setPricelist_Header stores a header under that same name, and isPricelist_HeaderLoaded asks
	 * the base class about the same relationship name.
	 */
	public YPM_Pricelist_Header getPricelist_Header() { return (YPM_Pricelist_Header) getRelated("Pricelist_Header"); }
	public void setPricelist_Header(YPM_Pricelist_Header p) { setRelated("Pricelist_Header", p); }
	public boolean isPricelist_HeaderLoaded() { return isRelationshipLoaded("Pricelist_Header"); }
}
