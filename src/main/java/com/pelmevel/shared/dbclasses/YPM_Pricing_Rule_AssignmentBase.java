/*
 * Typed accessors for a pricing-rule assignment row, layered over the generic column and
 * relationship store in YFCEntity. Each getter reads one upper-case column name registered by
 * YPM_Pricing_Rule_AssignmentDBHome and casts the stored value, and each relationship call uses a
 * name that home passes to addParent. New instances and the XML attribute names all come from that
 * home's singleton.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Coupon;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Assignment;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;
import java.util.Collection;

public abstract class YPM_Pricing_Rule_AssignmentBase extends YFCEntity {
	public YPM_Pricing_Rule_AssignmentDBHome getDBHomeInstance() { return YPM_Pricing_Rule_AssignmentDBHome.getInstance(); }
	/**
	 * Passes a null context to newEntity; use the overload below when a database context is at
	 * hand.
	 */
	public static YPM_Pricing_Rule_Assignment newInstance() { return YPM_Pricing_Rule_AssignmentDBHome.getInstance().newEntity(null); }
	public static YPM_Pricing_Rule_Assignment newInstance(YFCDBContext ctx) { return YPM_Pricing_Rule_AssignmentDBHome.getInstance().newEntity(ctx); }
	public static Collection<String> getXMLAttributeNames() { return YPM_Pricing_Rule_AssignmentDBHome.getInstance().getXMLAttributeNames(); }
	/**
	 * The cast holds only while the base readXML returns this same entity type; anything else
	 * throws ClassCastException.
	 */
	public YPM_Pricing_Rule_Assignment readXML(YFCElement e) { return (YPM_Pricing_Rule_Assignment) super.readXML(e); }
	/**
	 * Each String cast matches the String.class type the home registers for that column.
	 */
	public String getPricing_Rule_Assignment_Key() { return (String) getColumnValue("PRICING_RULE_ASSIGNMENT_KEY"); }
	public String getPricing_Rule_Key() { return (String) getColumnValue("PRICING_RULE_KEY"); }
	public String getEnterprise_Code() { return (String) getColumnValue("ENTERPRISE_CODE"); }
	public String getCustomer_ID() { return (String) getColumnValue("CUSTOMER_ID"); }
	public String getCustomer_Type() { return (String) getColumnValue("CUSTOMER_TYPE"); }
	/**
	 * Only CUSTOMER_TYPE and REGION_KEY get setters here; the other columns are read-only through
	 * this class.
	 */
	public void setCustomer_Type(String v) { setColumnValue("CUSTOMER_TYPE", v); }
	public String getShareable() { return (String) getColumnValue("SHAREABLE"); }
	public String getRegion_Key() { return (String) getColumnValue("REGION_KEY"); }
	public void setRegion_Key(String v) { setColumnValue("REGION_KEY", v); }
	public String getVertical() { return (String) getColumnValue("VERTICAL"); }
	public String getRelationship_Type() { return (String) getColumnValue("RELATIONSHIP_TYPE"); }
	public String getCustomer_Level() { return (String) getColumnValue("CUSTOMER_LEVEL"); }
	/**
	 * "Pricing_Rule" must match the first argument of the home's addParent call, or the lookup
	 * will not find the link.
	 */
	public YPM_Pricing_Rule getPricing_Rule() { return (YPM_Pricing_Rule) getRelated("Pricing_Rule"); }
	public void setPricing_Rule(YPM_Pricing_Rule p) { setRelated("Pricing_Rule", p); }
	public boolean isPricing_RuleLoaded() { return isRelationshipLoaded("Pricing_Rule"); }
	/**
	 * "Coupon" has a setter only; no getter or loaded check is declared for it.
	 */
	public void setCoupon(YPM_Coupon p) { setRelated("Coupon", p); }
}
