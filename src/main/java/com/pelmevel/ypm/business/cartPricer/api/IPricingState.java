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
	public void addRuleExecutionStatus(YPM_Pricing_Rule pricingRuleData,
			Map<String, Object> appliedValuesMap, String targetXPath,
			boolean ruleApplied);

	public void addRuleExecutionStatus(String ruleName,YPM_Pricing_Rule pricingRuleData,
			Map<String, Object> appliedValuesMap, String targetXPath,
			boolean ruleApplied);

	public YFCElement getXML(YFCDocument doc, YFCElement parentEle,
			String sMethodAlias);

	public List<YPMAdjustment> getOrderAdjusmtentList(Integer level);

	public List<YPMAdjustment> getShippingAdjusmtentList(Integer level);

	public List<YPMAdjustment> getLineAdjustmentList(Integer level);

	public List<YPMAdjustment> getAdjustmentSummary();
	
	public List<YPMAdjustment> getApplicableManualRuleSummary();

	public List<YPMAdjustment> getApplicableManualRuleList(Integer level);
	
	public void addCouponStatus(String couponCode,
			YFCElement couponUsageDetailsEle);

	public YPMPricedCouponLineImpl getCouponExecutionStatus(String couponCode);
	
	public List<YPMPricedCouponLine> getCouponExecutionStatusList();
	
	public List<YPMPricedManualRuleAdjustment> getManualRuleExecutionStatusList(Integer lineIndex);
	
	public String toString();
	
	public void addToApplicablePricingRuleList(
			YPM_Pricing_Rule pricingRuleData) ;
	
	public List<YPM_Pricing_Rule> getApplicablePricingRules();

}
