/*
 * Computes line prices and their cart total. With a line index, it adds extendedPrice and
 * lineAdjustment into that line's linePrice. With no index, it walks every line index in the
 * cart's itemLineIndexMap, runs a fresh indexed instance for each, and adds the sum of their
 * results to linePriceTotal. The running sum is held in an instance field.
 */
package com.pelmevel.ypm.business.cartPricer.apps.action;

import com.comergent.api.appservices.rulesEngine.IState;
import com.pelmevel.ypm.business.cartPricer.api.RuleEngineDoubleProperty;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingAction;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
    Sums up the extended price to get line price
*/
public class LinePriceSummationAction extends BasePricingAction {
  /**
   * Holds the line's result for an indexed instance, or the cart sum for the unindexed one. It is
   * never reset, so reusing one instance accumulates across executions.
   */
  private double dSummedLinePrice = 0.0;
  
  public LinePriceSummationAction() { }
  public LinePriceSummationAction(int nLineIndex) {
    super(nLineIndex);
  }

  public void execute(IState state) {
	  // A negative lineId selects the cart-wide branch.
	  if(lineId > -1) {
	    RuleEngineDoubleProperty linePrice = getRuleEngineDoubleProperty(state, "linePrice");
      RuleEngineDoubleProperty extendedPrice = getRuleEngineDoubleProperty(state, "extendedPrice");
      RuleEngineDoubleProperty lineAdjustment = getRuleEngineDoubleProperty(state, "lineAdjustment");
      // Both additions are chained onto linePrice. For example, extendedPrice 40 and
      // lineAdjustment -6 raise linePrice by 34.
      linePrice.add(extendedPrice).add(lineAdjustment);
      dSummedLinePrice += linePrice.doubleValue();
	  } else {
      // iterate over all lines and accumulate the linePrice properties
      RuleEngineDoubleProperty linePriceTotal = getRuleEngineDoubleProperty(state, "linePriceTotal");
      Map itemLineIndexMap = (Map) getString(state, "cart", "itemLineIndexMap").getProperty().getValue();
      for(Iterator iter = itemLineIndexMap.values().iterator(); iter.hasNext();) {
        List skuLineIndexList = (List) iter.next();
        for(Iterator iiter = skuLineIndexList.iterator(); iiter.hasNext();) {
          String sLineIndex = (String) iiter.next();
          // Each index string must parse as an int, or parseInt throws NumberFormatException. A
          // new instance per line keeps each line's sum apart from this instance's running total.
          LinePriceSummationAction lpsa = new LinePriceSummationAction(Integer.parseInt(sLineIndex));  
          lpsa.perform(state);
          dSummedLinePrice += lpsa.getLinePrice();
        }
      }
      linePriceTotal.add(new Double(dSummedLinePrice));
	  }
  }
  
  public double getLinePrice() { return dSummedLinePrice; }
}
