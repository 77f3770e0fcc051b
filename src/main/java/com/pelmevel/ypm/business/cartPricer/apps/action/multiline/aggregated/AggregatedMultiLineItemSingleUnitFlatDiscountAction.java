/*
 * Spreads one single-unit flat adjustment across the rule's lines, for item rules and for other
 * rule categories alike. The amount comes from the rule action or from the second constructor, and
 * it is applied once rather than multiplied by a count. Three protected hooks use the pricing rule
 * to decide whether to distribute, which line property receives the adjustment and which property
 * weights the split. When distributing, each line except the last gets a weighted share and the
 * last takes the remainder; otherwise the first line gets all of it.
 */
package com.pelmevel.ypm.business.cartPricer.apps.action.multiline.aggregated;

import com.comergent.api.appservices.rulesEngine.IState;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.ypm.business.cartPricer.api.RuleEngineDoubleProperty;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.ItemSingleUnitFlatDiscountAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.multiline.MultiLineItemSingleUnitFlatDiscountAction;

import java.util.Iterator;

public class AggregatedMultiLineItemSingleUnitFlatDiscountAction extends MultiLineItemSingleUnitFlatDiscountAction{
	
	/**
	 * Amount to spread, set by either constructor and changed nowhere else in this class.
	 */
	private double m_adjustment = 0.0d;
	public AggregatedMultiLineItemSingleUnitFlatDiscountAction(
			YPM_Pricing_Rule_Action action) {
		super(action);
		m_adjustment = action.getAdjustment();
	}
	
	public AggregatedMultiLineItemSingleUnitFlatDiscountAction(double dAdjustment,
			YPM_Pricing_Rule_Action action) {
		super(action);
		m_adjustment = dAdjustment;
	}
	
	protected boolean isDistributionEnabled(IState state){
		// Item rules follow the cart's distributeLineAdjustments flag, and other rules use the
		// pricing rule's own distributeAdjustment() setting.
		if(ruleAction.getPricingRule().isItemRule()){
			String sDristribute = (String) getString(state, "cart",
					"distributeLineAdjustments").getProperty().getValue();
			return YFCObject.equals("Y", sDristribute);
			
		} else {
			return ruleAction.getPricingRule().distributeAdjustment();
		}
	}
	
	protected String getLinePropertyNameForAdjustment(){
		// Non-item rules write to orderAdjustment when the category is PRICING and to
		// shippingChargeAdjustment for any other category. The same name is read before and after
		// each line's action to measure what that action applied.
		if(ruleAction.getPricingRule().isItemRule()){
			return "lineAdjustment";
		} else if(YFCObject.equals(ruleAction.getPricingRule().getRule_Category(), "PRICING")){
			return "orderAdjustment";
		} else {
			return "shippingChargeAdjustment";
		}		
	}
	
	protected String getLineWeightagePropertyName(){
		if(ruleAction.getPricingRule().isItemRule()){
			return "extendedPrice";
		} else {
			return "linePrice";
		}		
	}
	
	public void execute(IState state) {
		
		if(isDistributionEnabled(state)){
			
			RuleEngineDoubleProperty totalAdj = getRuleEngineDoubleProperty(
					state, "cart", "linePriceTotal").getBaseCopy();
			
			totalAdj.add(Double.valueOf(m_adjustment));
			double dRemaining = totalAdj.doubleValue();
			

			Iterator<String> iter = getLineIndices().iterator();
			while (iter.hasNext()) {
				String productIndex = iter.next();


				BasePricingAction discount = null;

				RuleEngineDoubleProperty lineAdjustment = getRuleEngineDoubleProperty(
						state, "line[" + productIndex + "]", getLinePropertyNameForAdjustment());
				double dOldVal = lineAdjustment.doubleValue();
				if (iter.hasNext()) {
					
					// split by the line's weightage property
					double dLineWeightPrice = getNumeric(state,
							"line[" + productIndex + "]", getLineWeightagePropertyName()).getProperty().doubleValue();
					if (areAllLinesZero()) {
						dLineWeightPrice = 1.0;
					}
					double dPerLineAdjusment = (totalAdj.doubleValue() * dLineWeightPrice)
							/ getTotalWeight();
					discount = new ItemSingleUnitFlatDiscountAction(
							new Integer(productIndex), dPerLineAdjusment,
							ruleAction);
				} else {
					discount = new ItemSingleUnitFlatDiscountAction(
							new Integer(productIndex), dRemaining, ruleAction);
				}


				discount.setIsPartOfMultiLineAction(true);

				discount.perform(state);

				
				// Subtracts the measured change in the chosen adjustment property, so the last
				// line takes exactly what the earlier lines did not.
				dRemaining = dRemaining
						- (lineAdjustment.doubleValue() - dOldVal);
			}			
			
		} else {
			// no distribution: the whole adjustment goes to the first line
			ItemSingleUnitFlatDiscountAction discount = new ItemSingleUnitFlatDiscountAction(new Integer(getLineIndices().get(0)),
					m_adjustment, ruleAction);
			discount.setIsPartOfMultiLineAction(true);
			discount.perform(state);
		}
	}

}
