/*
 * Builds a map from each item/UOM key of the cart's itemLineIndexMap to the total quantity of that
 * item's lines that carry any manual adjustment. It stores the map on the cart as
 * productManualItemQtyMap. Items with no manually adjusted lines still get an entry of 0.0.
 */
package com.pelmevel.ypm.business.cartPricer.apps.action;

import com.comergent.api.appservices.rulesEngine.IState;
import com.comergent.api.appservices.rulesEngine.RuleEngineProperty;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingAction;
import com.pelmevel.ypm.business.cartPricer.apps.ItemUOMStruct;
import com.pelmevel.ypm.business.cartPricer.bizAPI.YPMRuleEngineState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
    Gets the manually adjusted quantities per line and forms a summmation map
    */
public class ManuallyAdjustedQtySummationAction extends BasePricingAction {
	public void execute(IState state) {
		Map itemLineIndexMap = (Map) getString(state, "cart", "itemLineIndexMap").getProperty().getValue();
		
		Map itemManualQtyMap = new HashMap();
		// iterate over all lines and form the summed up quantity property
		for (Iterator iter = itemLineIndexMap.entrySet().iterator(); iter.hasNext();) {
			Map.Entry anEntry = (Map.Entry) iter.next();
			ItemUOMStruct skuStruct = (ItemUOMStruct) anEntry.getKey();
			List skuLineIndexList = (List) anEntry.getValue();
			double manuallyAdjustedLineQty = 0.0;
			for (Iterator iiter = skuLineIndexList.iterator(); iiter.hasNext();) {
				String sLineIndex = (String) iiter.next();
				String path = new StringBuffer("line[").append(sLineIndex).append("]").toString();
				// The state must be a YPMRuleEngineState, or this cast throws ClassCastException.
				if (((YPMRuleEngineState) state).hasAnyManualAdjustment(sLineIndex)) {
					manuallyAdjustedLineQty += getRuleEngineDoubleProperty(state, path, "quantity").doubleValue();
				}
			}
			itemManualQtyMap.put(skuStruct, new Double(manuallyAdjustedLineQty));
		}
		// The map is placed on the cart path instead of on a line, so it covers all items at once.
		state.add("cart", new RuleEngineProperty("productManualItemQtyMap", itemManualQtyMap, -1), 1);
	}
}
