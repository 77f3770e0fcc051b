/*
 * Declares the rules-engine state (an IState) that gathers the results of a pricing run. It holds
 * rule execution statuses, coupon statuses and adjustment lists per line index, with summaries,
 * manual-rule results, and the applicable pricing rules. It can render itself as XML from a
 * template.
 */
package com.pelmevel.ypm.business.cartPricer.api;

import com.comergent.api.appservices.rulesEngine.IState;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.ypm.priced.YPMAdjustment;
import com.pelmevel.shared.ypm.priced.YPMPricedCouponLine;
import com.pelmevel.shared.ypm.priced.YPMPricedManualRuleAdjustment;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.ypm.business.price.order.priced.YPMPricedCouponLineImpl;

import java.util.List;
import java.util.Map;

public interface IPricingState extends IState
{
	public void addRuleExecutionStatus(YPM_Pricing_Rule aRule,
			Map<String, Object> attrValues, String statusCode,
			boolean isValid);

	/**
	 * Same as the overload above, but with an extra path argument that goes with the rule's
	 * status.
	 */
	public void addRuleExecutionStatus(String path,YPM_Pricing_Rule aRule,
			Map<String, Object> attrValues, String statusCode,
			boolean isValid);

	public YFCElement getXML(YFCDocument doc, YFCElement template,
			String elementName);

	/**
	 * Order, shipping and line adjustments are read separately, each for the line at the given
	 * index.
	 */
	public List<YPMAdjustment> getOrderAdjusmtentList(Integer nLineIndex);

	public List<YPMAdjustment> getShippingAdjusmtentList(Integer nLineIndex);

	public List<YPMAdjustment> getLineAdjustmentList(Integer nLineIndex);

	public List<YPMAdjustment> getAdjustmentSummary();
	
	public List<YPMAdjustment> getApplicableManualRuleSummary();

	public List<YPMAdjustment> getApplicableManualRuleList(Integer nLineIndex);
	
	public void addCouponStatus(String sCouponID,
			YFCElement element);

	/**
	 * Returns the implementation type, while the list below is typed by the YPMPricedCouponLine
	 * interface.
	 */
	public YPMPricedCouponLineImpl getCouponExecutionStatus(String sCouponID);
	
	public List<YPMPricedCouponLine> getCouponExecutionStatusList();
	
	public List<YPMPricedManualRuleAdjustment> getManualRuleExecutionStatusList(Integer nLineIndex);
	
	/**
	 * Object already provides toString, so redeclaring it here forces no implementation.
	 */
	public String toString();
	
	/**
	 * Rules added here are the ones read back through getApplicablePricingRules.
	 */
	public void addToApplicablePricingRuleList(
			YPM_Pricing_Rule dbRule) ;
	
	public List<YPM_Pricing_Rule> getApplicablePricingRules();

}
