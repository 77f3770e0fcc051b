/*
 * Typed accessors over a coupon row. Each getter casts the value stored under a column name that
 * YPM_CouponDBHome registers, and each setter stores under that same name, so a misspelled name
 * here would not match the mapping.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Coupon;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Assignment;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;
import java.util.List;

public abstract class YPM_CouponBase extends YFCEntity {
	public YPM_CouponDBHome getDBHomeInstance() { return YPM_CouponDBHome.getInstance(); }
	/**
	 * Narrows the inherited result to YPM_Coupon, so the cast throws ClassCastException if
	 * super.readXML returns another entity type.
	 */
	public YPM_Coupon readXML(YFCElement e) { return (YPM_Coupon) super.readXML(e); }
	public String getCoupon_Key() { return (String) getColumnValue("COUPON_KEY"); }
	public String getCoupon_ID() { return (String) getColumnValue("COUPON_ID"); }
	public void setOrganization_Code(String v) { setColumnValue("ORGANIZATION_CODE", v); }
	public String getIs_Exclusive() { return (String) getColumnValue("IS_EXCLUSIVE"); }
	public void setPricingRuleAssignmentList(List<YPM_Pricing_Rule_Assignment> l) { setChildList("PricingRuleAssignmentList", l); }
	public boolean isPricingRuleAssignmentListLoaded() { return isRelationshipLoaded("PricingRuleAssignmentList"); }
}
