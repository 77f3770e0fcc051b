/*
 * Decides whether a cart-contents pricing rule fires and how many times its action is applied. The
 * constructor reads the item operator and the first action's when-to-apply setting. getRuleActions
 * counts how many whole qualifying combinations the cart holds, caps that count at the target
 * item's quantity, and registers each eligible target line with the multi-line action before
 * returning the rule's actions. All quantities come from getSKUCount, which can leave out
 * price-locked or manually adjusted quantities depending on the rule's flags.
 */
package com.pelmevel.ypm.business.cartPricer.apps.rule.aggregated;

import com.comergent.api.appservices.rulesEngine.IAction;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Item;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Target_Item;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.ypm.business.cartPricer.api.TieredQuantityActions;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingRule;
import com.pelmevel.ypm.business.cartPricer.apps.ItemUOMStruct;
import com.pelmevel.ypm.business.cartPricer.apps.action.multiline.MultiLineBasePricingAction;
import com.pelmevel.ypm.business.cartPricer.bizAPI.YPMRuleEngineState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CartContentsRule extends BasePricingRule {
	private static final YFCLogCategory _cat = YFCLogCategory
			.instance(CartContentsRule.class);
	protected List<YPM_Pricing_Rule_Item> m_cartContents = null;
	protected boolean m_andCombinations = false;
	protected boolean m_applyToCombinations = false;
	private List<TieredQuantityActions> m_quantityTiers = null;
	private MultiLineBasePricingAction action = null;

	public CartContentsRule(YPM_Pricing_Rule dbRule, IAction actionToPerform,
			YTimestamp pricingDate) {
		super(dbRule, actionToPerform);
		// With "ALL_ITEMS" every listed item must be present in its required quantity; any other
		// code lets each qualifying item count on its own.
		m_andCombinations = (YFCCommon.equals(m_dbRule.getItem_Operator_Code(), "ALL_ITEMS"));

		// Only the first action of the rule is consulted, so the rule needs at least one action.
		YPM_Pricing_Rule_Action anAction = dbRule.getPricing_Rule_ActionList()
				.get(0);
		m_applyToCombinations = (YFCCommon.equals(anAction.getWhen_To_Apply(),
				"EACH_COMBINATION"));
		m_cartContents = dbRule.getPricing_Rule_ItemList();
		// The action passed in must be a MultiLineBasePricingAction, or this cast throws
		// ClassCastException.
		this.action = (MultiLineBasePricingAction) actionToPerform;
		super.setPricingDate(pricingDate);
	}

	@Override
	public String getRuleName() {
		return "CartContentsRule";
	}

	@Override
	public ArrayList<IAction> getRuleActions() {
		ArrayList<IAction> ret = null;
		// Starting at the largest double lets the first item's count become the running minimum.
		Double combinationCount = Double.MAX_VALUE;
		if (m_andCombinations) {
			// Number of all ItemGrouping Items must be present
			Iterator<YPM_Pricing_Rule_Item> iter = m_cartContents.iterator();
			while (iter.hasNext()) {
				YPM_Pricing_Rule_Item content = iter.next();
				ItemUOMStruct triggerItemUOM = new ItemUOMStruct(
						content.getItem_ID(), content.getUnit_Of_Measure());
				// Example: item A needs 2 and the cart has 5, giving floor(2.5) = 2; item B needs
				// 3 and the cart has 4, giving 1; the minimum is 1 combination. An item with no
				// quantity forces the count to zero.
				Double occurences = getSKUCount(triggerItemUOM);
				if (occurences != null) {
					occurences = java.lang.Math.floor(occurences
							/ content.getQuantity());
					if (YFCDoubleUtils.lessThan(occurences, combinationCount)) {
						combinationCount = occurences;
					}
				} else {
					combinationCount = 0d;
				}
			}
		} else {
			// Number of any ItemGrouping Item
			combinationCount = 0d;
			Iterator<YPM_Pricing_Rule_Item> iter = m_cartContents.iterator();
			while (iter.hasNext()) {
				YPM_Pricing_Rule_Item content = iter.next();
				ItemUOMStruct triggerItemUOM = new ItemUOMStruct(
						content.getItem_ID(), content.getUnit_Of_Measure());
				Double occurences = getSKUCount(triggerItemUOM);
				// Only items meeting their required quantity contribute. With the same A and B as
				// above, the total is 2 + 1 = 3 combinations.
				if ((occurences != null)
						&& YFCDoubleUtils.greaterThanEqualTo(occurences,
								content.getQuantity())) {
					occurences = java.lang.Math.floor(occurences
							/ content.getQuantity());
					combinationCount += occurences;
				}
			}
		}
		_cat.verbose(" Combination count is : " + combinationCount);
		// With no combination the method returns null, so nothing is applied.
		if (combinationCount > 0) {
			YPM_Pricing_Rule_Target_Item targetItem = m_dbRule
					.getPricing_Rule_Target_ItemList().get(0);
			ItemUOMStruct targetItemStruct = new ItemUOMStruct(
					targetItem.getTarget_Item_ID(), targetItem.getTarget_UOM());
			Double targetCount = getSKUCount(targetItemStruct);
			_cat.verbose(" Target count is : " + targetCount);

			// The count cannot exceed the target quantity. For example, 3 combinations with a
			// target count of 2 give 2.
			if (YFCDoubleUtils.greaterThan(combinationCount, targetCount)) {
				combinationCount = targetCount;
			} else {
				if (m_cartContents.size() == 0) {
					combinationCount = 1d;
				}
			}
			// Times-to-apply is set only for "EACH_COMBINATION"; otherwise the action keeps
			// whatever count it already has.
			if (m_applyToCombinations) {
				action.setTimesToApply(combinationCount);
			}
			// Add all line indices
			addLineIndicesToAction(targetItemStruct);
			ret = m_ruleAction;
		}
		return ret;
	}

	/**
	 * Finds the cart lines holding the target item through the cart's itemLineIndexMap. It skips
	 * locked lines or manually adjusted lines when the rule says to ignore them, and hands each
	 * remaining line's extended price to the action.
	 */
	private void addLineIndicesToAction(ItemUOMStruct targetItemStruct) {
		Map<ItemUOMStruct, List<String>> itemLineIndexMap = (Map) getString(
				"cart", "itemLineIndexMap").getProperty().getValue();
		List<String> lineIndexList = itemLineIndexMap.get(targetItemStruct);
		Iterator<String> iter = lineIndexList.iterator();
		while (iter.hasNext()) {
			String lineIndex = iter.next();
			String path = "line[" + lineIndex + "]";
			if (m_dbRule.ignoreRuleOnPriceLock()) {
				String isUnitPriceLocked = (String) getString(path,
						"isPriceLocked").getProperty().getValue();
				if (YFCCommon.equals("Y", isUnitPriceLocked)) {
					continue;
				}
			}
			if (m_dbRule.ignoreRuleOnManualAdjustment()) {
				if (((YPMRuleEngineState) getState()).hasAnyManualAdjustment(lineIndex)) {
					continue;
				}
			}
			action.addLineIndex(lineIndex,
					getNumeric(path, "extendedPrice").getProperty().doubleValue());
			_cat.verbose(" Action will be performed on line index "
					+ lineIndex);
		}
	}

	/**
	 * Uses the non-locked aggregate when price-locked lines are ignored. When manual adjustments
	 * are ignored, it subtracts the manually adjusted quantity: for example, 10 aggregated minus 4
	 * manual gives 6. Null means no quantity is recorded, and callers treat that as the item being
	 * absent.
	 */
	protected Double getSKUCount(ItemUOMStruct itemStruct) {
		Double count = null;
		if (m_dbRule.ignoreRuleOnPriceLock()) {
			count = (Double) getNumeric((String) itemStruct.getKey(),
					"aggregatedNonLockedQty").getProperty().getValue();
		} else {
			count = (Double) getNumeric((String) itemStruct.getKey(),
					"aggregatedQty").getProperty().getValue();
		}

		if (m_dbRule.ignoreRuleOnManualAdjustment()) {
			Map<ItemUOMStruct, Double> itemManualQtyMap = (Map) getString(
					"cart", "productManualItemQtyMap").getProperty().getValue();
			Double dManuallyAdjustedItemQty = itemManualQtyMap
					.get(itemStruct);
			if (count != null && dManuallyAdjustedItemQty != null) {
				count = count - dManuallyAdjustedItemQty;
			}
		}

		return count;
	}

	/**
	 * The target counts as present only when its quantity, as adjusted by getSKUCount, is
	 * positive.
	 */
	@Override
	public boolean isRuleTargetPresent() {
		YPM_Pricing_Rule_Target_Item targetItem = m_dbRule
				.getPricing_Rule_Target_ItemList().get(0);
		ItemUOMStruct targetItemStruct = new ItemUOMStruct(
				targetItem.getTarget_Item_ID(), targetItem.getTarget_UOM());
		Double targetCount = getSKUCount(targetItemStruct);
		if ((targetCount != null) && (targetCount > 0))
			return true;
		return false;
	}

}
