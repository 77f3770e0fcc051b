/*
 * Typed accessors for a pricing rule row and for the child rows hung off its PRICING_RULE_KEY:
 * actions, qualifying items, target items, target attribute values, a single coupon and its
 * assignments. The column accessors read and write by the column names YPM_Pricing_RuleDBHome
 * registers, with the flags and codes stored as Strings and the active window as YTimestamp. Each
 * child-list getter takes its filter from a protected where-clause method that a subclass can
 * override. The two target lists also expose the rows held in their deleted list.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Coupon;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Assignment;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Item;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Target_Attribute_Value;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Target_Item;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;
import java.util.List;

public abstract class YPM_Pricing_RuleBase extends YFCEntity {
	public YPM_Pricing_RuleDBHome getDBHomeInstance() { return YPM_Pricing_RuleDBHome.getInstance(); }
	/**
	 * Passes a null context to newEntity, unlike the next overload, which forwards the caller's
	 * YFCDBContext.
	 */
	public static YPM_Pricing_Rule newInstance() { return YPM_Pricing_RuleDBHome.getInstance().newEntity(null); }
	public static YPM_Pricing_Rule newInstance(YFCDBContext ctx) { return YPM_Pricing_RuleDBHome.getInstance().newEntity(ctx); }
	public YPM_Pricing_Rule readXML(YFCElement e) { return (YPM_Pricing_Rule) super.readXML(e); }
	/**
	 * The key accessors use PRICING_RULE_KEY, the column that every child relationship of this
	 * rule joins on, so children are matched by whatever value it holds.
	 */
	public String getPricing_Rule_Key() { return (String) getColumnValue("PRICING_RULE_KEY"); }
	public void setPricing_Rule_Key(String v) { setColumnValue("PRICING_RULE_KEY", v); }
	/**
	 * The name and ORGANIZATION_CODE form the unique key, so renaming a rule to a name already
	 * used in its organization clashes.
	 */
	public String getPricing_Rule_Name() { return (String) getColumnValue("PRICING_RULE_NAME"); }
	public void setPricing_Rule_Name(String v) { setColumnValue("PRICING_RULE_NAME", v); }
	public String getOrganization_Code() { return (String) getColumnValue("ORGANIZATION_CODE"); }
	public void setOrganization_Code(String v) { setColumnValue("ORGANIZATION_CODE", v); }
	public String getRule_Type() { return (String) getColumnValue("RULE_TYPE"); }
	public String getRule_Category() { return (String) getColumnValue("RULE_CATEGORY"); }
	public void setRule_Category(String v) { setColumnValue("RULE_CATEGORY", v); }
	/**
	 * PRICING_STATUS, like the other coded values, is a free String; nothing in this class checks
	 * its value.
	 */
	public String getPricing_Status() { return (String) getColumnValue("PRICING_STATUS"); }
	public void setPricing_Status(String v) { setColumnValue("PRICING_STATUS", v); }
	public YTimestamp getStart_Date_Active() { return (YTimestamp) getColumnValue("START_DATE_ACTIVE"); }
	/**
	 * The start and end dates are read-only here and come back as YTimestamp, matching their
	 * registration.
	 */
	public YTimestamp getEnd_Date_Active() { return (YTimestamp) getColumnValue("END_DATE_ACTIVE"); }
	public String getCurrency() { return (String) getColumnValue("CURRENCY"); }
	/**
	 * Flag columns such as IS_COUPON_RULE are Strings, not Booleans, so callers compare text
	 * values.
	 */
	public String getIs_Coupon_Rule() { return (String) getColumnValue("IS_COUPON_RULE"); }
	public void setIs_Coupon_Rule(String v) { setColumnValue("IS_COUPON_RULE", v); }
	public String getIs_Item_Rule() { return (String) getColumnValue("IS_ITEM_RULE"); }
	public void setIs_Item_Rule(String v) { setColumnValue("IS_ITEM_RULE", v); }
	public String getIs_Manual_Rule() { return (String) getColumnValue("IS_MANUAL_RULE"); }
	public String getIs_Item_Attribute_Value_Rule() { return (String) getColumnValue("IS_ITEM_ATTRIBUTE_VALUE_RULE"); }
	public void setIs_Item_Attribute_Value_Rule(String v) { setColumnValue("IS_ITEM_ATTRIBUTE_VALUE_RULE", v); }
	/**
	 * The getter name spells out Manual_Adjustment, but the column is IGNORE_RULE_ON_MANUAL_ADJ.
	 */
	public String getIgnore_Rule_On_Manual_Adjustment() { return (String) getColumnValue("IGNORE_RULE_ON_MANUAL_ADJ"); }
	public String getIgnore_Rule_On_Price_Lock() { return (String) getColumnValue("IGNORE_RULE_ON_PRICE_LOCK"); }
	public void setIgnore_Rule_On_Price_Lock(String v) { setColumnValue("IGNORE_RULE_ON_PRICE_LOCK", v); }
	public String getDistribute_Adjustment() { return (String) getColumnValue("DISTRIBUTE_ADJUSTMENT"); }
	public void setDistribute_Adjustment(String v) { setColumnValue("DISTRIBUTE_ADJUSTMENT", v); }
	/**
	 * Each getter casts getColumnValue under the literal name, so a stored value of another type
	 * than the registered String would throw ClassCastException.
	 */
	public String getItem_Operator_Code() { return (String) getColumnValue("ITEM_OPERATOR_CODE"); }
	public void setItem_Operator_Code(String v) { setColumnValue("ITEM_OPERATOR_CODE", v); }
	public String getMinimize_Number_Of_Shipments() { return (String) getColumnValue("MINIMIZE_NUMBER_OF_SHIPMENTS"); }
	public void setMinimize_Number_Of_Shipments(String v) { setColumnValue("MINIMIZE_NUMBER_OF_SHIPMENTS", v); }
	public String getCarrier_Service_Code() { return (String) getColumnValue("CARRIER_SERVICE_CODE"); }
	public void setCarrier_Service_Code(String v) { setColumnValue("CARRIER_SERVICE_CODE", v); }
	/**
	 * Unlike the item and target lists, the action list has only a getter and a loaded check in
	 * this class.
	 */
	public List<YPM_Pricing_Rule_Action> getPricing_Rule_ActionList() { return getChildList("Pricing_Rule_ActionList", getPricing_Rule_ActionListWhereClause()); }
	public boolean isPricing_Rule_ActionListLoaded() { return isRelationshipLoaded("Pricing_Rule_ActionList"); }
	protected String getPricing_Rule_ActionListWhereClause() { return getChildListWhereClause("Pricing_Rule_ActionList"); }
	public List<YPM_Pricing_Rule_Item> getPricing_Rule_ItemList() { return getChildList("Pricing_Rule_ItemList", getPricing_Rule_ItemListWhereClause()); }
	public void setPricing_Rule_ItemList(List<YPM_Pricing_Rule_Item> l) { setChildList("Pricing_Rule_ItemList", l); }
	public boolean isPricing_Rule_ItemListLoaded() { return isRelationshipLoaded("Pricing_Rule_ItemList"); }
	protected String getPricing_Rule_ItemListWhereClause() { return getChildListWhereClause("Pricing_Rule_ItemList"); }
	/**
	 * The getDeleted variants for the target item and target attribute value lists call
	 * getDeletedList with the same relationship name the live getters use, so both stay tied to
	 * one registered relationship.
	 */
	public List<YPM_Pricing_Rule_Target_Item> getPricing_Rule_Target_ItemList() { return getChildList("Pricing_Rule_Target_ItemList", getPricing_Rule_Target_ItemListWhereClause()); }
	public void setPricing_Rule_Target_ItemList(List<YPM_Pricing_Rule_Target_Item> l) { setChildList("Pricing_Rule_Target_ItemList", l); }
	public boolean isPricing_Rule_Target_ItemListLoaded() { return isRelationshipLoaded("Pricing_Rule_Target_ItemList"); }
	public List<YPM_Pricing_Rule_Target_Item> getDeletedPricing_Rule_Target_ItemList() { return getDeletedList("Pricing_Rule_Target_ItemList"); }
	protected String getPricing_Rule_Target_ItemListWhereClause() { return getChildListWhereClause("Pricing_Rule_Target_ItemList"); }
	public List<YPM_Pricing_Rule_Target_Attribute_Value> getPricing_Rule_Target_Attribute_ValueList() { return getChildList("Pricing_Rule_Target_Attribute_ValueList", getPricing_Rule_Target_Attribute_ValueListWhereClause()); }
	public void setPricing_Rule_Target_Attribute_ValueList(List<YPM_Pricing_Rule_Target_Attribute_Value> l) { setChildList("Pricing_Rule_Target_Attribute_ValueList", l); }
	public boolean isPricing_Rule_Target_Attribute_ValueListLoaded() { return isRelationshipLoaded("Pricing_Rule_Target_Attribute_ValueList"); }
	public List<YPM_Pricing_Rule_Target_Attribute_Value> getDeletedPricing_Rule_Target_Attribute_ValueList() { return getDeletedList("Pricing_Rule_Target_Attribute_ValueList"); }
	protected String getPricing_Rule_Target_Attribute_ValueListWhereClause() { return getChildListWhereClause("Pricing_Rule_Target_Attribute_ValueList"); }
	/**
	 * Coupon is a single child rather than a list, joined on PRICING_RULE_KEY, a column the coupon
	 * row also carries; this class gives only read access and a loaded check.
	 */
	public YPM_Coupon getCoupon() { return (YPM_Coupon) getRelated("Coupon"); }
	public boolean isCouponLoaded() { return isRelationshipLoaded("Coupon"); }
	/**
	 * PricingRuleAssignmentList is registered as RESTRICT in the home, while the coupon's list of
	 * the same name reaches rows through the same PRICING_RULE_KEY join.
	 */
	public List<YPM_Pricing_Rule_Assignment> getPricingRuleAssignmentList() { return getChildList("PricingRuleAssignmentList", getPricingRuleAssignmentListWhereClause()); }
	public void setPricingRuleAssignmentList(List<YPM_Pricing_Rule_Assignment> l) { setChildList("PricingRuleAssignmentList", l); }
	protected String getPricingRuleAssignmentListWhereClause() { return getChildListWhereClause("PricingRuleAssignmentList"); }
}
