/*
 * Builds the rule-engine state used to price one cart-like document, turning the priceable
 * entity's header, lines, shipping data and manual adjustments into named properties. getState
 * creates the state and reads the enterprise's unit and total precision. It stores the manual
 * rules that passed under "cart" before calling addLinesToState, because that helper reads the
 * list back out of the state. Each kept line gets its own "line[n]" path, and each item/UOM key
 * gets its own aggregated-quantity path. Manual rule adjustments are matched against the passed
 * rules and recorded as valid, invalid or not applicable.
 */
package com.pelmevel.ypm.business.cartPricer.apps;

import com.comergent.api.appservices.rulesEngine.IProperty;
import com.comergent.api.appservices.rulesEngine.RuleEngineProperty;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Assignment;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.YPMFactory;
import com.pelmevel.shared.ypm.pricing.YPMManualHeaderAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMManualLineAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMManualRuleHeaderAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMManualRuleLineAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMPricingShipInfo;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.ypm.business.cartPricer.api.IPricingState;
import com.pelmevel.ypm.business.cartPricer.api.IPricingStateFactory;
import com.pelmevel.ypm.business.cartPricer.api.IYPMPricer;
import com.pelmevel.ypm.business.cartPricer.api.RuleEngineDoubleProperty;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntity;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntityLine;
import com.pelmevel.ypm.business.cartPricer.apps.manualadjrule.YPMManualAdjustmentRuleLoader;
import com.pelmevel.ypm.business.cartPricer.bizAPI.YPMRuleEngineState;
import com.pelmevel.ypm.util.YPMUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YPMPricingStateFactory implements IPricingStateFactory {
  /**
   * Class-wide logger; every message here is verbose-level tracing of precisions, shipping data
   * and an empty line map.
   */
  private static final YFCLogCategory _cat =
      YFCLogCategory.instance(YPMPricingStateFactory.class);

  /** get a state */
  @Override
  public IPricingState getState(YFSContext oCtx, IYPMPriceableEntity priceable, IYPMPricer pricer) {

    // The state wraps the context and priceable; every property added below lands in this one
    // object, which is returned unchanged in type.
    YPMRuleEngineState state = new YPMRuleEngineState(oCtx, priceable);

    // Both precisions are looked up per enterprise code; unit precision is used only for line unit
    // prices, and total precision for every money total and adjustment.
    int nUnitPrecision = YPMFactory.getInstance().getCache(oCtx).getUnitPrecision(oCtx, priceable.getEnterprise_Code());
    int nTotalPrecision = YPMFactory.getInstance().getCache(oCtx).getTotalPrecision(oCtx, priceable.getEnterprise_Code());

    _cat.verbose(" Unit precision is : " + nUnitPrecision); 
    _cat.verbose(" Total precision is : " + nTotalPrecision); 

    // Rule-engine values are passed as "Y"/"N" strings rather than booleans; the same convention
    // is used for suppressShipping, isPriceLocked and the shipping flags.
    String distrLineAdj = YPMUtils.isLineDistributionEnabled(oCtx, priceable.getEnterprise_Code()) ? "Y" : "N";

    // Every document-level property shares this path; the helper methods also hard-code "cart", so
    // renaming it here alone would split the state.
    String path = "cart";

    // Manual pricing rules that passed for this document
    List<YPM_Pricing_Rule> allPassedManualRules = YPMManualAdjustmentRuleLoader.getAllManualRules(oCtx, priceable);

    // This must be added before addLinesToState runs, since that method reads the list back from
    // the state by the name "allPassedManualRulesList".
    IProperty passedManualDBRuleList = new RuleEngineProperty("allPassedManualRulesList", allPassedManualRules, -1);
    state.add(path, passedManualDBRuleList, 1);

    String suppressShipping = priceable.isShippingRuleExecutionSuppressed() ? "Y" : "N";

    List<String> lineIndices = new ArrayList<String>();

    // lineIndices is filled as a side effect: it ends up holding every kept line index in string
    // order, while the returned map groups those indices per item/UOM key.
    Map<ItemUOMStruct, List<String>> skuIndexMap = addLinesToState(priceable, state, nUnitPrecision, nTotalPrecision, lineIndices);

    if(skuIndexMap.isEmpty())
    {
        _cat.verbose("sku map is empty");
    }
    // The map gains one entry per item/UOM group even when all its lines are skipped, so it is
    // empty only when the priceable has no item groups; in that case the feature maps and index
    // properties are not added at all.
    if (!skuIndexMap.isEmpty()) {
      IProperty ftrProdMapProperty =  new RuleEngineProperty("ftrProdMap", priceable.getFeatureProductMap(), -1);
      IProperty prodFtrMapProperty =  new RuleEngineProperty("prodFtrMap", priceable.getProductFeatureMap(), -1);

      IProperty skuLineIndexMapProperty =  new RuleEngineProperty("itemLineIndexMap", skuIndexMap, -1);
      IProperty lineIndexListProperty =  new RuleEngineProperty("lineIndexList", lineIndices, -1);

      state.add(path, ftrProdMapProperty, 1);
      state.add(path, prodFtrMapProperty, 1);
      state.add(path, skuLineIndexMapProperty, 1);
      state.add(path, lineIndexListProperty, 1);
    }

    IProperty enterpriseCodeProperty =  new RuleEngineProperty("EnterpriseCode", priceable.getEnterprise_Code(), 0);

    // Document-level totals and adjustments all start at 0.0 with total precision, ready for the
    // rules to fill in.
    IProperty orderAdjProperty =  new RuleEngineDoubleProperty("orderAdjustment", new Double(0.0),nTotalPrecision);

    // Add the dynamic assignment attributes with the priceable's customer values to the rule engine state

    Iterator<String> attrIter = YPM_Pricing_Rule_Assignment.newInstance().getDynamicAssignmentAttributes().iterator();
    // Each dynamic assignment attribute becomes a property named after the attribute itself,
    // holding the customer's values for that attribute.
    while(attrIter.hasNext()) {
      String sAttrName = attrIter.next();
      IProperty attrProperty =  new RuleEngineProperty(sAttrName, priceable.getCustomerAttrValuesForAttrName(sAttrName), -1);
      state.add(path, attrProperty, 1);
    }

    IProperty customerProperty =  new RuleEngineProperty("CustomerID", priceable.getCustomerHierarchyList(), -1);
    IProperty distrLineAdjProperty =  new RuleEngineProperty("distributeLineAdjustments", distrLineAdj, 0);
    IProperty suppressShippingProperty =  new RuleEngineProperty("suppressShipping", suppressShipping, 0);
      
    IProperty linePriceTotalProperty =   new RuleEngineDoubleProperty("linePriceTotal", new Double(0.0), nTotalPrecision);
    IProperty orderSubtotalProperty =   new RuleEngineDoubleProperty("orderSubTotal", new Double(0.0), nTotalPrecision);
    IProperty orderTotalProperty =	new RuleEngineDoubleProperty("orderTotal", new Double(0.0), nTotalPrecision);
    
    IProperty currencyProperty =  new RuleEngineProperty("currency", priceable.getCurrency(), 0);
    
    // Adds shipping properties only when neither rule execution nor shipping rule execution is
    // suppressed.
    addShippingInfoToState(priceable, state, nTotalPrecision);

    state.add(path, linePriceTotalProperty, 1);
    state.add(path, currencyProperty, 1);
    state.add(path, orderSubtotalProperty, 1);
    state.add(path, orderTotalProperty, 1);

    state.add(path, customerProperty, 1);
    state.add(path, distrLineAdjProperty, 1);
    state.add(path, enterpriseCodeProperty, 1);
    state.add(path, orderAdjProperty, 1);
    state.add(path, suppressShippingProperty, 1);
      
    List<YPMManualHeaderAdjustment> manualHdrAdjList = priceable.getManualAdjustmentList();

    // A null header adjustment list is treated as empty, because the null check sits in the loop
    // condition; i is the adjustment's position in the list.
    for (int i=0; manualHdrAdjList != null && i < manualHdrAdjList.size() ; i++)
      state.addAdjustmentEntry(i, manualHdrAdjList.get(i));
  
    List<YPMManualRuleHeaderAdjustment> manualAdjList =priceable.getManualRuleAdjustmentList(); 
    
    for (int i=0; manualAdjList != null && i < manualAdjList.size() ; i++)
    {
    	YPMManualRuleHeaderAdjustment manualAdj = manualAdjList.get(i);
    	
    	// A probe rule holding only the key, name and pricing org code is built so that the
    	// passed-rule list can be searched by List.contains/indexOf, which rely on
    	// YPM_Pricing_Rule's equals.
    	YPM_Pricing_Rule manualRule = YPM_Pricing_Rule.newInstance();
    	manualRule.setPricing_Rule_Key(manualAdj.getPricing_Rule_Key());
    	manualRule.setPricing_Rule_Name(manualAdj.getPricing_Rule_Name());
    	manualRule.setOrganization_Code(priceable.getPricingOrgCode());
        if(allPassedManualRules.contains(manualRule))
        {
        	// indexOf returns the first equal rule; the full loaded rule replaces the probe so the
        	// state gets its complete data.
        	int nIndex = allPassedManualRules.indexOf(manualRule);
        	manualRule = allPassedManualRules.get(nIndex);
        	state.addPassedManualRuleAdjustment(path, manualAdj, manualRule, i,"YPM_RULE_VALID", null,true);
        }
        else
        {
        	// An unmatched adjustment is still recorded, with the bare probe rule, the status
        	// "YPM_RULE_INVALID" and false, so it is kept in the state rather than dropped.
        	state.addPassedManualRuleAdjustment(path, manualAdj, manualRule, i, "YPM_RULE_INVALID", null, false);
        }
    }

    return state;
  }

  /**
   * Document-level shipping properties: when shipping info is null, the charge is 0.0, the carrier
   * service code is "" and minimizeNoOfShipments is "N". The four shipping adjustment totals start
   * at 0.0.
   */
  private void addShippingInfoToState(IYPMPriceableEntity priceable, YPMRuleEngineState state, int nTotalPrecision) {
    String path = "cart";
    _cat.verbose("priceable.isRuleExecutionSuppressed() = " + priceable.isRuleExecutionSuppressed() + " : priceable.isShippingRuleExecutionSuppressed() = " + priceable.isShippingRuleExecutionSuppressed());
	    // Both suppression flags are checked; if either is set, no shipping properties are added
	    // at "cart".
	    if (!priceable.isRuleExecutionSuppressed() && !priceable.isShippingRuleExecutionSuppressed() ) {
	      YPMPricingShipInfo shipping = priceable.getPricing_Ship_Info();
	      _cat.verbose("Is shipping null? " + (shipping== null ? "true":"false"));
	      
	      if(_cat.isVerboseEnabled() && shipping!=null)
	      {
	        _cat.verbose("mini no of shipments is : " + shipping.isMinimizeNumberOfShipments());
	        _cat.verbose("carrieersc is : " + shipping.getCarrier_Service_Code());
	      }
	
	      // Nested null checks: a null ship info or a null charge both give 0.0; otherwise the
	      // stored charge is used. This property is built without the total precision argument.
	      IProperty shippingChargeProperty =  new RuleEngineDoubleProperty("ShippingCharge", shipping == null ? new Double(0.0) :
	        shipping.getShipping_Charge()==null? 0.0:shipping.getShipping_Charge());
	
	      IProperty carrierServiceProperty =  new RuleEngineProperty("carrierServiceCode", shipping==null ? "" :
	        shipping.getCarrier_Service_Code(), 0);
	
	      IProperty minNoShipmentProperty =  new RuleEngineProperty("minimizeNoOfShipments",shipping==null ? "N" :
		      shipping.isMinimizeNumberOfShipments() ? "Y" : "N", 0);
	
	      IProperty shippingAdjProperty =  new RuleEngineDoubleProperty("shippingAdjustment", new Double(0.0), nTotalPrecision);
	      IProperty shippingChargeAdjProperty =  new RuleEngineDoubleProperty("shippingChargeAdjustment", new Double(0.0), nTotalPrecision);
	      IProperty shippingSurchargeProperty =  new RuleEngineDoubleProperty("shippingSurcharge", new Double(0.0), nTotalPrecision);
	      IProperty adjustedShippingTotalProperty =  new RuleEngineDoubleProperty("adjustedShippingTotal", new Double(0.0), nTotalPrecision);
	
	      state.add(path, shippingAdjProperty, 1);
	      state.add(path, adjustedShippingTotalProperty, 1);
	      state.add(path, shippingChargeAdjProperty, 1);
	      state.add(path, shippingSurchargeProperty, 1);
	      state.add(path, shippingChargeProperty, 1);
	      state.add(path, carrierServiceProperty, 1);
	      state.add(path, minNoShipmentProperty, 1);
	    }
   }

  /**
   * Adds the priced lines to the rule engine state under "line[index]" and
   * the aggregated quantities per item/UOM. Returns the line indices per
   * item/UOM and collects all line indices, sorted, into lineIndices.
   */
  private Map<ItemUOMStruct, List<String>> addLinesToState(IYPMPriceableEntity priceable, YPMRuleEngineState state, int nUnitPrecision, int nTotalPrecision, List<String> lineIndices) {
    Map<ItemUOMStruct, List<String>> skuIndexMap = new HashMap<ItemUOMStruct, List<String>>();
    
    // Reads back the list that getState stored under "cart"; this method therefore depends on
    // being called after that property is added.
    List<YPM_Pricing_Rule> allPassedManualRules = (List<YPM_Pricing_Rule>) state.getStateEntry("cart", "allPassedManualRulesList").getProperty().getValue();

    Iterator<Map.Entry<ItemUOMStruct, List<IYPMPriceableEntityLine>>> iter =
    	priceable.getItemLineMap().entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry<ItemUOMStruct, List<IYPMPriceableEntityLine>> anEntry = iter.next();
      ItemUOMStruct aSkuStruct = anEntry.getKey();
      List<IYPMPriceableEntityLine> lineList = anEntry.getValue();
      List<String> lineIndexList = new ArrayList<String>();
      // Sums over the kept lines of one item/UOM group; for example, a locked line of quantity 3
      // plus an unlocked line of quantity 2 give aggregatedQty 5 and aggregatedNonLockedQty 2.
      double dAggregatedQty = 0;
      double dAggregatedNonLockedQty = 0;

	  Iterator<IYPMPriceableEntityLine> iiter = lineList.iterator();
	  while (iiter.hasNext()) {
	      IYPMPriceableEntityLine lineItem = iiter.next();
	      
	      // Skip information-only lines and lines without a unit price
	      Double dUnitPrice = lineItem.getUnitPrice();
	      // Skipped lines add nothing to the state, the quantities or the index lists, so a group
	      // whose lines are all skipped ends with an empty index list and zero quantities.
	      if(lineItem.isLinePriceForInformationOnly() || (dUnitPrice == null)) {
	          continue;
	      }
	        
	      dAggregatedQty += lineItem.getQuantity().doubleValue();
	      if (!lineItem.isPriceLocked()) {
	        dAggregatedNonLockedQty += lineItem.getQuantity().doubleValue();
	      }
	
	      String sLineIndex = Integer.toString(lineItem.getLineIndex());
	      lineIndexList.add(sLineIndex);  
	
	      // Each line's properties are stored under its own path; line index 7 gives "line[7]".
	      String path = new StringBuffer("line[").append(sLineIndex).append("]").toString();
	
	      IProperty priceProperty =   new RuleEngineDoubleProperty("unitPrice", dUnitPrice, nUnitPrecision);
	
	      // The extended price is computed before any rule runs as unit price times quantity; for
	      // example, 2.5 × 4 gives 10.0, rounded to total precision.
	      IProperty extPriceProperty =   new RuleEngineDoubleProperty("extendedPrice",
	          new Double(dUnitPrice.doubleValue() * lineItem.getQuantity().doubleValue()),  nTotalPrecision);
	      IProperty linePriceProperty =	new RuleEngineDoubleProperty("linePrice", new Double(0.0), nTotalPrecision);
	      IProperty lineTotalProperty =   new RuleEngineDoubleProperty("lineTotal", new Double(0.0), nTotalPrecision);
	
	      IProperty qtyProperty =  new RuleEngineDoubleProperty("quantity", lineItem.getQuantity());
	
	      IProperty lockProperty =  new RuleEngineProperty("isPriceLocked", lineItem.isPriceLocked()? "Y" : "N", 0);
	      IProperty deliveryMethodProperty =  new RuleEngineProperty("deliveryMethod", lineItem.getDelivery_Method(), 0);
	      IProperty shipDiscountEligibleProperty =  new RuleEngineProperty("shipDiscountEligible",
	          lineItem.isEligibleForShippingDiscount() ? "Y" : "N", 0);
	      
		        
	      // Per-line shipping adjustments follow the same two suppression checks as the
	      // document-level shipping properties.
	      if (!priceable.isRuleExecutionSuppressed() && !priceable.isShippingRuleExecutionSuppressed()) {
		      IProperty shippingAdjProperty = new RuleEngineDoubleProperty("shippingAdjustment", new Double(0.0), nTotalPrecision);
		      IProperty shippingChargeAdjProperty =  new RuleEngineDoubleProperty("shippingChargeAdjustment", new Double(0.0), nTotalPrecision);
		      IProperty shippingSurchargeProperty =  new RuleEngineDoubleProperty("shippingSurcharge", new Double(0.0), nTotalPrecision);
		
		      state.add(path, shippingAdjProperty, 1);
		      state.add(path, shippingChargeAdjProperty, 1);
		      state.add(path, shippingSurchargeProperty, 1);
	      }
	      IProperty orderAdjProperty =  new RuleEngineDoubleProperty("orderAdjustment", new Double(0.0), nTotalPrecision);
	      IProperty lineAdjProperty =   new RuleEngineDoubleProperty("lineAdjustment", new Double(0.0), nTotalPrecision);
	
	      state.add(path, priceProperty, 1);
	      state.add(path, extPriceProperty, 1);
	      state.add(path, linePriceProperty, 1);
	
	      state.add(path, lineTotalProperty, 1);
	      state.add(path, orderAdjProperty, 1);
	      state.add(path, lineAdjProperty, 1);
	      state.add(path, qtyProperty, 1);
	
	      state.add(path, lockProperty, 1);
	      state.add(path, deliveryMethodProperty, 1);
	      state.add(path, shipDiscountEligibleProperty, 1);
	
	      List<YPMManualLineAdjustment> lineManualAdjustmentList = lineItem.getManualAdjustmentList();
	
	      // Line-level manual adjustments are keyed by both their list position and the line's
	      // index.
	      for (int i=0; lineManualAdjustmentList != null && i < lineManualAdjustmentList.size() ; i++)
	        state.addAdjustmentEntry(i, lineItem.getLineIndex(), lineManualAdjustmentList.get(i));
	      
	      List<YPMManualRuleLineAdjustment> manualAdjList =lineItem.getManualRuleAdjustmentList();
		    
		    for (int i=0; manualAdjList != null && i < manualAdjList.size() ; i++)
		    {
		    	YPMManualRuleLineAdjustment manualAdj = manualAdjList.get(i);
		    	
		    	YPM_Pricing_Rule manualRule = YPM_Pricing_Rule.newInstance();
		    	manualRule.setPricing_Rule_Key(manualAdj.getPricing_Rule_Key());
		    	manualRule.setPricing_Rule_Name(manualAdj.getPricing_Rule_Name());
		    	manualRule.setOrganization_Code(priceable.getPricingOrgCode());
		        if(allPassedManualRules.contains(manualRule))
		        {
		        	int nIndex = allPassedManualRules.indexOf(manualRule);
		        	manualRule = allPassedManualRules.get(nIndex);
		        	// A passed rule is valid for a line only when it is an item rule; other rule
		        	// types are recorded as "YPM_RULE_NOT_APPLICABLE", still with true, and with
		        	// their rule type in the status map.
		        	if(manualRule.isItemRule())
		        	{
		        		state.addPassedManualRuleAdjustment(path, manualAdj, manualRule, i, "YPM_RULE_VALID",null, true);
		        	}
		        	else
		        	{
		        		Map<String, Object> statusMap = new HashMap<String, Object>();
		        		statusMap.put("RuleType", manualRule.getRule_Type());
		        		state.addPassedManualRuleAdjustment(path, manualAdj, manualRule, i, "YPM_RULE_NOT_APPLICABLE",statusMap, true);
		        		
		        	}
		        }
		        else
		        {
		        	// Not found among the passed rules: recorded as "YPM_RULE_INVALID" with false,
		        	// using the probe rule.
		        	state.addPassedManualRuleAdjustment(path, manualAdj, manualRule, i, "YPM_RULE_INVALID", null,false);
		        }
		    }
	    }
      skuIndexMap.put(aSkuStruct, lineIndexList);
      lineIndices.addAll(lineIndexList);

      // Aggregated quantities are stored under a path taken from the item/UOM key itself, cast to
      // String, not under "cart" or a line path.
      state.add((String) aSkuStruct.getKey(), new RuleEngineDoubleProperty("aggregatedQty", new Double(dAggregatedQty)), 1);
      state.add((String) aSkuStruct.getKey(), new RuleEngineDoubleProperty("aggregatedNonLockedQty", new Double(dAggregatedNonLockedQty)), 1);
    }

    // The indices are strings, so the sort is lexicographic: "10" comes before "2".
    Collections.sort(lineIndices);

    return skuIndexMap;
  }

  /**
   * Does nothing with the given state, pricer or priceable.
   */
  @Override
  public void releaseState(IPricingState state, IYPMPricer pricer, IYPMPriceableEntity priceable) {
  }
}
