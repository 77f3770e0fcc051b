package com.pelmevel.ypm.business.cartPricer.apps.action;

import com.comergent.api.appservices.rulesEngine.IState;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.ypm.business.cartPricer.api.RuleEngineDoubleProperty;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingAction;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
    Sums up the line price and all components of the adjustments on the line price
	to form the line Total.
	Steps: lineTotal = linePrice + orderAdj + shippingChargeAdj + shippingSurcharge + shipAdj 
 */
public class LineTotalAction extends BasePricingAction {
	
	public void execute(IState state) {
		Map itemLineIndexMap = (Map) getString(state, "cart", "itemLineIndexMap").getProperty().getValue();
		String suppressShipping = (String) getString(state, "cart", "suppressShipping").getProperty().getValue();
		//      iterate over all lines and form the lineTotal property
		for (Iterator iter = itemLineIndexMap.values().iterator(); iter.hasNext();) {
			List skuLineIndexList = (List) iter.next();
			for (Iterator iiter = skuLineIndexList.iterator(); iiter.hasNext();) {
				String sLineIndex = (String) iiter.next();
				String sPath = new StringBuffer("line[").append(sLineIndex).append("]").toString();
				// first get the line price properties
				RuleEngineDoubleProperty linePrice = getRuleEngineDoubleProperty(state, sPath, "linePrice");
				RuleEngineDoubleProperty lineTotal = getRuleEngineDoubleProperty(state, sPath, "lineTotal");
				if (YFCObject.equals(suppressShipping, "N")) {
					RuleEngineDoubleProperty shippingChargeAdjustment = getRuleEngineDoubleProperty(state, sPath, "shippingChargeAdjustment");
					RuleEngineDoubleProperty shippingSurcharge = getRuleEngineDoubleProperty(state, sPath, "shippingSurcharge");
					RuleEngineDoubleProperty shippingAdjustment = getRuleEngineDoubleProperty(state, sPath, "shippingAdjustment");
					shippingAdjustment.add(shippingChargeAdjustment).add(shippingSurcharge);
					lineTotal.add(shippingAdjustment);
				}
				
				RuleEngineDoubleProperty orderAdjustment = getRuleEngineDoubleProperty(state, sPath, "orderAdjustment");
				lineTotal.add(linePrice).add(orderAdjustment);
			}
		}
	}
}
