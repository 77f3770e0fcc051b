/*
 * Loads the coupon pricing rules that apply to a priceable entity's coupon lines. getAllCoupons
 * copies the entity's coupon lines and lets the validate-coupon user exit drop the invalid ones.
 * It then queries the coupon rules of the pricing organization whose coupon id is among those
 * left, keys the rows by coupon id, and has rearrangeCouponsToList return them in coupon-line
 * order. Both validateCouponUE and rearrangeCouponsToList record coupon outcomes in the priced
 * entity's shared rule state.
 */
package com.pelmevel.ypm.business.coupons.apps;

import com.pelmevel.shared.dbclasses.YPM_CouponDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricing_RuleDBHome;
import com.pelmevel.shared.dbi.YPM_Coupon;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.pricing.YPMPricingCouponLine;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSUserExitException;
import com.pelmevel.ypm.business.cartPricer.api.IPricingState;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntity;
import com.pelmevel.ypm.business.price.order.priced.YPMPricedCouponLineImpl;
import com.pelmevel.ypm.japi.ue.YPMValidateCouponUE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

public class YPMCouponLoader {
	
private static final YFCLogCategory _cat = YFCLogCategory.instance(YPMCouponLoader.class);
	
	/**
	 * Returns an empty list when the entity has no coupon lines or every coupon is rejected, and
	 * otherwise the matching rules in coupon-line order.
	 */
	public static List<YPM_Pricing_Rule> getAllCoupons(YFSContext oCtx, IYPMPriceableEntity priceable) {
		List<YPM_Pricing_Rule> couponList = new ArrayList<YPM_Pricing_Rule>();
		if(priceable.getCouponLineList() == null || priceable.getCouponLineList().size() == 0) {
			return couponList;
		}
		
		YPM_Pricing_RuleDBHome ruleDBHome = YPM_Pricing_RuleDBHome.getInstance();
		YPM_CouponDBHome couponDBHome = YPM_CouponDBHome.getInstance();
		
		// A copy, so validateCouponUE can remove rejected lines without changing the entity's own
		// coupon list.
		List<YPMPricingCouponLine> couponToLoadList = new ArrayList<YPMPricingCouponLine>(priceable.getCouponLineList());
		validateCouponUE(oCtx, priceable, couponToLoadList);
		
		if(couponToLoadList == null || couponToLoadList.size() == 0) {
			return couponList;
		}
		
		// Builds a filter for rules that are coupon rules of the pricing org and have a matching
		// coupon row; for ids A and B the subquery reads CouponID IN ( 'A', 'B' ).
		PLTQueryBuilder query = new PLTQueryBuilder(ruleDBHome, true); 
		query.appendString(ruleDBHome.getColumnName("IsCouponRule"), "=", "Y")
		     .appendAND()
			 .appendString(ruleDBHome.getColumnName("OrganizationCode"), "=", priceable.getPricingOrgCode())
			 .appendAND()
			 .append(" EXISTS ( SELECT '1' FROM YPM_COUPON WHERE ").append(couponDBHome.getColumnName("CouponID")).append(" IN ( ");
		Iterator<YPMPricingCouponLine> iter = couponToLoadList.iterator();
		while(iter.hasNext()) {
			String sCouponId = iter.next().getCoupon_Id();
			// escape quotes so a coupon id cannot break out of the SQL literal
			query.append("'").append(sCouponId == null ? null : sCouponId.replace("'", "''")).append("'");
			// The comma goes only between ids, never after the last one.
			if(iter.hasNext()) query.append(", ");
		}
		// Ties the subquery's coupon row to the outer rule row, so only rules owning one of the
		// listed coupons match.
		query.append(" ) AND YPM_COUPON.PRICING_RULE_KEY = YPM_PRICING_RULE.PRICING_RULE_KEY ) ");
		
		// Integer.MAX_VALUE means no practical limit on the number of rows read.
		List<YPM_Pricing_Rule> ruleList = ruleDBHome.listWithWhere( oCtx, query, Integer.MAX_VALUE );
		Map<String, YPM_Pricing_Rule> couponsTable = new HashMap<String, YPM_Pricing_Rule>();
		Iterator<YPM_Pricing_Rule> iter1 = ruleList.iterator();
		while(iter1.hasNext()) {
			YPM_Pricing_Rule couponRule = iter1.next();
			YPM_Coupon aCoupon = couponRule.getCoupon();
			// If two rules carry the same coupon id, the one read last replaces the earlier one.
			couponsTable.put(aCoupon.getCoupon_ID(), couponRule);
		}
		
		couponList = rearrangeCouponsToList(priceable, couponToLoadList, couponsTable);
		return couponList;
	}
	
	/**
	 * Output follows couponToLoadList order; a coupon id listed twice yields its rule twice.
	 */
	private static List<YPM_Pricing_Rule> rearrangeCouponsToList(IYPMPriceableEntity priceable, List<YPMPricingCouponLine> couponToLoadList, Map<String, YPM_Pricing_Rule> couponsTable) {
		List<YPM_Pricing_Rule> rearrangedCoupons = new ArrayList<YPM_Pricing_Rule>();
		Iterator<YPMPricingCouponLine> iter = couponToLoadList.iterator();
		while(iter.hasNext()) {
			String sCouponID = iter.next().getCoupon_Id();
			YPM_Pricing_Rule couponRule = couponsTable.get(sCouponID);
			// No rule was found, so the coupon is marked invalid; a status entry with Valid="N" is
			// created first when none exists, for example when no user exit is configured.
			if(couponRule == null) {
				IPricingState state = priceable.getPricedEntity().getRuleState();
				YPMPricedCouponLineImpl couponStatus = state.getCouponExecutionStatus(sCouponID);
				if(couponStatus == null) {
					YFCElement element = YFCDocument.createDocument("Coupon").getDocumentElement();
					element.setAttribute("Valid", "N");
					state.addCouponStatus(sCouponID, element);
					couponStatus = state.getCouponExecutionStatus(sCouponID);
				}
				couponStatus.setIsValid(false);
				couponStatus.setCoupon_Status_Msg_Code("YPM_RULE_INVALID");
			}
			else if(!priceable.runCatalogOnlyRules()) {
				rearrangedCoupons.add(couponRule);
			}
			else if(YFCObject.equals("ITEM_QUANTITY", couponRule.getRule_Type())  && YFCObject.equals("PRICING", couponRule.getRule_Category())) {
				rearrangedCoupons.add(couponRule);
			}
			else {
				// Any other rule is left out and recorded as not applicable, with a
				// RunCatalogOnlyRules flag.
				IPricingState state = priceable.getPricedEntity().getRuleState();
				Map<String, Object> statusMap = new HashMap<String, Object>();
				statusMap.put("RunCatalogOnlyRules", "Y");
				state.addRuleExecutionStatus(couponRule, statusMap, "YPM_RULE_NOT_APPLICABLE", false);
			}
		}
		return rearrangedCoupons;
	}
	
	/**
	 * Calls the user exit once per coupon and removes from the list, in place, each coupon whose
	 * recorded status is invalid.
	 */
	private static void validateCouponUE(YFSContext oCtx, IYPMPriceableEntity priceable, List<YPMPricingCouponLine> couponToLoadList) {
		try {
			_cat.beginTimer("validateCouponUE");
			oCtx.setUEParam("EnterpriseCode", priceable.getEnterprise_Code());
			YPMValidateCouponUE oUserExit = (YPMValidateCouponUE) oCtx.getUserExit("ypm.ue.validateCoupon.class");
			// Without a configured user exit the list is left unchanged.
			if(!YFCObject.isVoid(oUserExit)) {
				YFCDocument templateDoc = YCPTemplateManager.getInstance().getUserExitTemplate(oCtx, "ypm.ue.validateCoupon.class");
				// The user exit needs an output template; its absence raises error YFS10430.
				if(templateDoc == null) {
					YFCException yex = new YFCException("YFS10430");
					yex.setAttribute("UserExit", "ypm.ue.validateCoupon.class");
					throw yex;
				}

				YFCDocument userExitDoc = YFCDocument.createDocument();
				// One input document is reused for every call; only its CouponID attribute changes
				// between iterations.
				YFCElement userExitDocElem = priceable.getXML(userExitDoc, templateDoc.getDocumentElement(), "Coupon");
				userExitDoc.appendChild(userExitDocElem);
				
				Iterator<YPMPricingCouponLine> iter = couponToLoadList.iterator();
				while(iter.hasNext()) {
					YPMPricingCouponLine couponLine = iter.next();
					userExitDocElem.setAttribute("CouponID", couponLine.getCoupon_Id());
					
					_cat.debug("<<<<<------ validateCouponUE input : " + userExitDoc.getDocumentElement());
					Document ueOutDoc = oUserExit.validateCoupon(oCtx, userExitDoc.getDocument());
					YFCDocument outDoc = YFCDocument.getDocumentFor(ueOutDoc);
					
					IPricingState state = priceable.getPricedEntity().getRuleState();
					state.addCouponStatus(couponLine.getCoupon_Id(), outDoc.getDocumentElement());
					if(!state.getCouponExecutionStatus(couponLine.getCoupon_Id()).isValid()) {
						// Removing through the iterator keeps the loop valid while the list
						// shrinks.
						iter.remove();
					}
				}
			}
			
		}
		catch(YFSUserExitException ex) {
			// Wraps the user-exit failure in a YFCException that names the user exit.
			YFCException yex = new YFCException(ex, ex.getMessage());
			yex.setAttribute("UserExit", "ypm.ue.validateCoupon.class");
			throw yex;
		}
		finally {
			// Stops the timer on every path, including thrown exceptions.
			_cat.endTimer("validateCouponUE");
		}
	}
	
}
