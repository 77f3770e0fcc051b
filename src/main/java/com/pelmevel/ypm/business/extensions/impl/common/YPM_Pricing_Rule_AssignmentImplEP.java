/*
 * Connects the shared assignment validator to the read-XML extension point for pricing rule
 * assignments. contribute casts the context to YFCEPReadXMLContent and hands its element and
 * entity to validateAfterAssignmentReadXML. This class adds the pricing rule check and supplies
 * the two error codes. A single shared instance is used.
 */
package com.pelmevel.ypm.business.extensions.impl.common;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Assignment;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEPReadXMLContent;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ypm.util.YPMUtils;

public class YPM_Pricing_Rule_AssignmentImplEP extends YPMManageAssignmentValidator<YPM_Pricing_Rule_Assignment> implements YCPExtension{
	
	private static final YPM_Pricing_Rule_AssignmentImplEP _instance = new YPM_Pricing_Rule_AssignmentImplEP();
	
	public static final YPM_Pricing_Rule_AssignmentImplEP getInstance() {
		return _instance;
	}
	
	private YPM_Pricing_Rule_AssignmentImplEP() {
		
	}
	
	@Override
	public void validateRelationShipEntity(YFSContext ctx, YPM_Pricing_Rule_Assignment entity) {
		// Only a new record or a changed rule key is checked. The rule must exist, and its
		// organization must equal the pricing organization derived from the assignment's
		// enterprise; otherwise YPM10067 reports the rule, both organization codes and the
		// enterprise.
		if(entity.isNewRecord() || entity.hasAttributeChanged("", "PricingRuleKey")) {
			YPM_Pricing_Rule oPR = entity.getPricing_Rule();
			if(oPR == null) {
				YFCException yex = new YFCException("YPM10066");
				yex.setAttribute("PricingRuleKey", entity.getPricing_Rule_Key());
				throw yex;
			}
			if(!YFCObject.equals(oPR.getOrganization_Code(), YPMUtils.getPricingOrganizationCode(ctx, entity.getEnterprise_Code()) )) {
				YFCException yex = new YFCException("YPM10067");
				yex.setAttribute("PricingRuleKey", entity.getPricing_Rule_Key());
				yex.setAttribute("PricingRuleName", oPR.getPricing_Rule_Name());
				yex.setAttribute("OrganizationCode", oPR.getOrganization_Code());
				yex.setAttribute("EnterpriseCode", entity.getEnterprise_Code());
				// For a coupon rule, the error also carries the coupon's ID and key so the
				// mismatch can be traced to that coupon.
				if (oPR.isCouponRule()) {
					yex.setAttribute("CouponID", oPR.getCoupon().getCoupon_ID());
					yex.setAttribute("CouponKey", oPR.getCoupon().getCoupon_Key());
				}
				throw yex;
			}
		}
	}
	
	@Override
	public void contribute(YFSContext env, String extensionPoint,
			Object context) {
		YFCEPReadXMLContent readXMLContent = (YFCEPReadXMLContent) context;
		validateAfterAssignmentReadXML(env, readXMLContent.element, (YPM_Pricing_Rule_Assignment) readXMLContent.entity);
	}

	/**
	 * This code is the same one the price list assignment uses for a customer given together with
	 * dynamic attributes.
	 */
	@Override
	public String getErrorCodeForConfusingAssignment(YPM_Pricing_Rule_Assignment entity) {
		return "YPM10089";
	}

	@Override
	public String getErrorCodeForNonB2BAssignment(YPM_Pricing_Rule_Assignment entity) {
		return "YPM10090";
	}

}
