/*
 * Assembles the ordered list of rules used to price a cart. When rule execution is suppressed it
 * returns only the four always-firing summation and total rules. Otherwise it gathers the manual
 * rules stored in the cart's rule state, the database item and order rules and the loaded coupons,
 * and appends them in a fixed sequence: item rules, then order rules, then shipping rules, then
 * totals. Always-firing summation or total actions sit between the stages. Manual rules that the
 * database query also returns are taken out of the database lists, so the same rule is not added
 * twice. The shipping rules reuse those database and coupon lists after that removal.
 */
package com.pelmevel.ypm.business.coupons.apps;

import com.comergent.api.appservices.rulesEngine.IRule;
import com.comergent.api.appservices.rulesEngine.IStateEntry;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.ypm.business.cartPricer.api.IPricingState;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntity;
import com.pelmevel.ypm.business.cartPricer.apps.PricingRuleFactory;
import com.pelmevel.ypm.business.cartPricer.apps.action.LinePriceSummationAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.LineTotalAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.ManuallyAdjustedQtySummationAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.cart.CartSubTotalAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.cart.CartTotalAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.cart.shipping.ApplyMaxShippingChargeAdjustmentAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.cart.shipping.CalculateShippingChargeAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.cart.shipping.DistributeShippingChargeAdjustmentIfAny;
import com.pelmevel.ypm.business.cartPricer.apps.rule.AlwaysFiresRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CouponsRuleFactory extends PricingRuleFactory {
	private static YFCLogCategory _cat = YFCLogCategory.instance(CouponsRuleFactory.class);
	
	public CouponsRuleFactory() {
	}

	public ArrayList<IRule> getRules(YFSContext oCtx, IYPMPriceableEntity priceable) {
		ArrayList<IRule> rules = null;
		if(!priceable.isRuleExecutionSuppressed())
			rules = getPricingRules(oCtx, priceable);
		else
			rules = getSummationRules(oCtx, priceable);
		return rules;
	}

	/**
	 * Computes totals without running any pricing rule, in the same relative order the full
	 * pipeline uses.
	 */
	private ArrayList<IRule> getSummationRules(YFSContext oCtx, IYPMPriceableEntity priceable) {
		ArrayList<IRule> rules = new ArrayList();
		rules.add(new AlwaysFiresRule(new LinePriceSummationAction()));
		rules.add(new AlwaysFiresRule(new CartSubTotalAction()));
		rules.add(new AlwaysFiresRule(new LineTotalAction()));
		rules.add(new AlwaysFiresRule(new CartTotalAction()));
		return rules;
	}
	private ArrayList<IRule> getPricingRules(YFSContext oCtx, IYPMPriceableEntity priceable) {
		ArrayList<IRule> rules = new ArrayList();
		List<IRule> itemManualRules = null;
		List<IRule> itemCoupons = null;
		List<IRule> orderRules = null;
		List<IRule> orderManualRules = null;
		List<IRule> orderCoupons = null;
		List<IRule> itemRules = null;
		List<IRule> shippingRules = null;
	
		List<YPM_Pricing_Rule> allItemDBRules = null;
		List<YPM_Pricing_Rule> allOrderDBRules = null;
		List<YPM_Pricing_Rule> allCouponDBRules = null;
		List<YPM_Pricing_Rule> allCouponOrderDBRules = null;
		List<YPM_Pricing_Rule> allCouponItemDBRules = null;
		List<YPM_Pricing_Rule> allPassedManualRules = null;
		
		// Coupons are loaded once and later split into item and order coupons by isItemRule.
		allCouponDBRules = YPMCouponLoader.getAllCoupons(oCtx, priceable);
		IStateEntry entry = priceable.getPricedEntity().getRuleState().getStateEntry("cart", "allPassedManualRulesList");
		// Unchecked cast of the state property's value. The catalog-only branch below removes
		// entries through this list's own iterator.
		allPassedManualRules = (List<YPM_Pricing_Rule>)entry.getProperty().getValue();
		
		// In catalog-only mode every manual rule other than ITEM_QUANTITY/PRICING is recorded in
		// the rule state as YPM_RULE_NOT_APPLICABLE, with RunCatalogOnlyRules=Y, and then dropped
		// from the manual list.
		if(priceable.runCatalogOnlyRules())
		{
			// only item quantity pricing rules stay; the others are marked as not applicable
			for(Iterator<YPM_Pricing_Rule> iter = allPassedManualRules.iterator(); iter.hasNext();)
			{
				YPM_Pricing_Rule manualRule = iter.next();
				if(YFCObject.equals("ITEM_QUANTITY", manualRule.getRule_Type()) 
						&& YFCObject.equals("PRICING", manualRule.getRule_Category()))
					continue;
				IPricingState state = priceable.getPricedEntity().getRuleState();
				Map<String, Object> statusMap = new HashMap();
				statusMap.put("RunCatalogOnlyRules", "Y");
				state.addRuleExecutionStatus(manualRule, statusMap, "YPM_RULE_NOT_APPLICABLE", false);
				// Removing through the iterator avoids a ConcurrentModificationException during
				// the loop.
				iter.remove();
			}

		}
		itemManualRules = getPricingOrShippingItemRulesList(oCtx, allPassedManualRules, priceable, false);
		if(_cat.isVerboseEnabled())
			_cat.verbose((new StringBuilder("itemManualRules Count = ")).append(itemManualRules.size()).toString());
		rules.addAll(itemManualRules);
		// Placed right after the manual item rules and before the database item rules.
		rules.add(new AlwaysFiresRule(new ManuallyAdjustedQtySummationAction()));
		allItemDBRules = getItemRules(oCtx, priceable);
		// Runs only when both lists are non-empty and the priceable asks for suggested manual
		// adjustments. For each manual rule, indexOf (which uses equals) finds its first
		// occurrence among the database rules, removes it and marks the manual rule with
		// ignoreAssignmentValidation=Y. A rule listed twice in the database results keeps its
		// second copy.
		if(itemManualRules.size() > 0 && allItemDBRules.size() > 0 && priceable.suggestManualRuleAdjustments())
		{
			for(Iterator<YPM_Pricing_Rule> iter = allPassedManualRules.iterator(); iter.hasNext();)
			{
				YPM_Pricing_Rule passedManualRule = iter.next();
				int nIndex = allItemDBRules.indexOf(passedManualRule);
				if(nIndex > -1)
				{
					allItemDBRules.remove(nIndex);
					passedManualRule.setAttribute("ignoreAssignmentValidation", "Y");
				}
			}

		}
		// Uses the database list after the removal above, so manual rules already added are not
		// converted again.
		itemRules = getPricingOrShippingItemRulesList(oCtx, allItemDBRules, priceable, false);
		if(_cat.isVerboseEnabled())
			_cat.verbose((new StringBuilder("itemRules Count = ")).append(itemRules.size()).toString());
		rules.addAll(itemRules);
		allCouponItemDBRules = getCouponItemDBRule(allCouponDBRules);
		itemCoupons = getPricingOrShippingItemRulesList(oCtx, allCouponItemDBRules, priceable, false);
		if(_cat.isVerboseEnabled())
			_cat.verbose((new StringBuilder("itemCoupons Count = ")).append(itemCoupons.size()).toString());
		rules.addAll(itemCoupons);
		// Line prices are summed after every item-level rule (manual, database and coupon) and
		// before any order-level rule.
		rules.add(new AlwaysFiresRule(new LinePriceSummationAction()));
		orderManualRules = getPricingOrShippingOrderRulesList(oCtx, allPassedManualRules, priceable, false);
		if(_cat.isVerboseEnabled())
			_cat.verbose((new StringBuilder("orderManualRules Count = ")).append(orderManualRules.size()).toString());
		rules.addAll(orderManualRules);
		allOrderDBRules = getOrderRules(oCtx, priceable);
		// The same removal as for item rules, applied to order rules and driven by the same manual
		// list.
		if(orderManualRules.size() > 0 && allOrderDBRules.size() > 0 && priceable.suggestManualRuleAdjustments())
		{
			for(Iterator<YPM_Pricing_Rule> iter = allPassedManualRules.iterator(); iter.hasNext();)
			{
				YPM_Pricing_Rule passedManualRule = iter.next();
				int nIndex = allOrderDBRules.indexOf(passedManualRule);
				if(nIndex > -1)
				{
					allOrderDBRules.remove(nIndex);
					passedManualRule.setAttribute("ignoreAssignmentValidation", "Y");
				}
			}

		}
		orderRules = getPricingOrShippingOrderRulesList(oCtx, allOrderDBRules, priceable, false);
		if(_cat.isVerboseEnabled())
			_cat.verbose((new StringBuilder("orderRules Count = ")).append(orderRules.size()).toString());
		rules.addAll(orderRules);
		allCouponOrderDBRules = getCouponOrderDBRule(allCouponDBRules);
		orderCoupons = getPricingOrShippingOrderRulesList(oCtx, allCouponOrderDBRules, priceable, false);
		if(_cat.isVerboseEnabled())
			_cat.verbose((new StringBuilder("orderCoupons Count = ")).append(orderCoupons.size()).toString());
		rules.addAll(orderCoupons);
		// The subtotal comes after all order-level rules and before the shipping stage.
		rules.add(new AlwaysFiresRule(new CartSubTotalAction()));
		// Shipping receives the database lists after the removal of manual rules, plus the split
		// coupon lists.
		shippingRules = getRulesForShipping(oCtx, priceable, allItemDBRules, allOrderDBRules, allCouponItemDBRules, allCouponOrderDBRules);
		rules.addAll(shippingRules);
		// Line totals and then the cart total close the list, after shipping.
		rules.add(new AlwaysFiresRule(new LineTotalAction()));
		rules.add(new AlwaysFiresRule(new CartTotalAction()));
		return rules;
	}

	/**
	 * Builds the shipping rules; none when only catalog rules run or shipping
	 * rule execution is suppressed.
	 */
	protected List<IRule> getRulesForShipping(
			YFSContext oCtx, IYPMPriceableEntity priceable, List<YPM_Pricing_Rule> allItemRules, List<YPM_Pricing_Rule> allOrderRules, List<YPM_Pricing_Rule> allCouponItemRules, List<YPM_Pricing_Rule> allCouponOrderRules) {
		
		List<IRule> rules = new ArrayList();
		if(priceable.runCatalogOnlyRules())
			return rules;
		if(priceable.isShippingRuleExecutionSuppressed())
			return rules;
		// Adds the shipping-charge calculation first, then the item and order rules and the order
		// coupons converted with the shipping flag true. The max-charge adjustment and the
		// distribution actions are appended last.
		rules.add(new AlwaysFiresRule(new CalculateShippingChargeAction(oCtx)));
		List<IRule> itemRules = getPricingOrShippingItemRulesList(oCtx,allItemRules, priceable,true);
		
		if(_cat.isVerboseEnabled())
			_cat.verbose((new StringBuilder("Shipping surcharge rules Count = ")).append(itemRules.size()).toString());
		rules.addAll(itemRules);
		List<IRule> orderRules = getPricingOrShippingOrderRulesList(oCtx,allOrderRules, priceable, true);
		if(_cat.isVerboseEnabled())
			_cat.verbose((new StringBuilder("Shipping order total rules Count = ")).append(orderRules.size()).toString());
		rules.addAll(orderRules);
		List<IRule> orderCoupons = getPricingOrShippingOrderRulesList(oCtx,allCouponOrderRules, priceable, true);
		if(_cat.isVerboseEnabled())
			_cat.verbose((new StringBuilder("Shipping order total coupons Count = ")).append(orderCoupons.size()).toString());
		rules.addAll(orderCoupons);
		rules.add(new AlwaysFiresRule(new ApplyMaxShippingChargeAdjustmentAction()));
		rules.add(new AlwaysFiresRule(new DistributeShippingChargeAdjustmentIfAny()));
		return rules;
	}

	/**
	 * Keeps the coupons for which isItemRule is true. getCouponOrderDBRule keeps the rest, so each
	 * coupon lands in exactly one of the two lists.
	 */
	private List<YPM_Pricing_Rule> getCouponItemDBRule(List<YPM_Pricing_Rule> allCouponDBRules) {
		List<YPM_Pricing_Rule> itemCoupons = new ArrayList<YPM_Pricing_Rule>();
		for(int i=0; i < allCouponDBRules.size(); i++){
			YPM_Pricing_Rule dbRule = allCouponDBRules.get(i);
			if(dbRule.isItemRule()){
				itemCoupons.add(dbRule);
			} 
		}
		return itemCoupons;
	}

	/**
	 * Complement of getCouponItemDBRule: keeps every coupon that is not an item rule, in the order
	 * loaded.
	 */
	private List<YPM_Pricing_Rule> getCouponOrderDBRule(List<YPM_Pricing_Rule> allCouponDBRules) {
		List<YPM_Pricing_Rule> orderCoupons = new ArrayList<YPM_Pricing_Rule>();
		for(int i=0; i < allCouponDBRules.size(); i++){
			YPM_Pricing_Rule couponRule = allCouponDBRules.get(i);
			if(!couponRule.isItemRule()){
				orderCoupons.add(couponRule);
			} 
		}
		return orderCoupons;
	}
	
}
