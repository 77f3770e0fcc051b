/*
 * Clears item-level settings on a shipping order-total pricing rule and validates its actions and
 * carrier condition. doDefaulting wipes the item operator, price-lock and attribute-value flags
 * and empties any loaded, non-empty item and target lists. configureRuleAction checks each
 * action's order total, adjustment type and when-to-apply value, then forces quantity and
 * when-to-apply. configureRuleCondition validates the carrier service code through the bridge
 * utility. All three methods work on the rule object kept by the constructor.
 */
package com.pelmevel.ypm.business.pricingRule.manage;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.ypm.bridge.YPMPricingBrigeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class YPMShippingOrderTotalPricingRuleConfigurator extends YPMOrderTotalPricingRuleConfigurator {
	private YPM_Pricing_Rule aRule = null;

	public YPMShippingOrderTotalPricingRuleConfigurator(YPM_Pricing_Rule aRule) {
		super(aRule);
		this.aRule = aRule;
	}
	public void doDefaulting() {
		aRule.setItem_Operator_Code(null);
		aRule.setIgnore_Rule_On_Price_Lock(null);
		aRule.setIs_Item_Attribute_Value_Rule(null);
		// A list is replaced only when it is loaded and non-empty, so an unloaded or empty list is
		// left as it is.
		if (aRule.isPricing_Rule_Target_Attribute_ValueListLoaded() && aRule.getPricing_Rule_Target_Attribute_ValueList().size() > 0) {
			aRule.setPricing_Rule_Target_Attribute_ValueList(new ArrayList<>());
		}
		if ( aRule.isPricing_Rule_Target_ItemListLoaded() && aRule.getPricing_Rule_Target_ItemList().size() > 0 ) {
			aRule.setPricing_Rule_Target_ItemList(new ArrayList<>());
		}
		if ( aRule.isPricing_Rule_ItemListLoaded() && aRule.getPricing_Rule_ItemList().size() > 0 ) {
			aRule.setPricing_Rule_ItemList(new ArrayList<>());
		}
	}
	public void configureRuleAction() {
		// Actions are checked only for a new rule or one whose action list is loaded; otherwise
		// this method does nothing.
		if ( aRule.isNewRecord() || aRule.isPricing_Rule_ActionListLoaded() ) {
			Iterator<YPM_Pricing_Rule_Action> iter = aRule.getPricing_Rule_ActionList().iterator();
			while (iter.hasNext()) {
				YPM_Pricing_Rule_Action anAction = iter.next();
				// Only new actions or actions whose OrderTotal changed are checked, so an
				// existing, unchanged action with a void total passes.
				if (anAction.isNewRecord() || anAction.hasAttributeChanged("","OrderTotal")) {
					if (YFCObject.isVoid(anAction.getOrder_Total())) {
						Map<String, String> errDtl = new HashMap<String, String>();

						errDtl.put("PricingRuleActionKey",anAction.getPricing_Rule_Action_Key());
						errDtl.put("AdjustmentType",anAction.getAdjustment_Type());
						throwException(aRule, "YPM10054",errDtl);
					}
				}
				if (anAction.isNewRecord() || anAction.hasAttributeChanged("","AdjustmentType")) {
					// Only ABSOLUTE, PERCENT and FLAT_FEE are accepted; any other value raises
					// YPM10047 with that type in the details.
					if (!YFCObject.equals(anAction.getAdjustment_Type(), "ABSOLUTE") && 
							!YFCObject.equals(anAction.getAdjustment_Type(), "PERCENT") &&
							!YFCObject.equals(anAction.getAdjustment_Type(), "FLAT_FEE") ) {
						Map<String, String> errDtl = new HashMap<String, String>();

						errDtl.put("AdjustmentType",anAction.getAdjustment_Type());
						throwException(aRule, "YPM10047",errDtl);
					}
				}
				// A blank value is allowed because it is defaulted below; any other non-blank
				// value raises YPM10040.
				if (!YFCObject.isVoid(anAction.getWhen_To_Apply())) {
					if (!YFCObject.equals(anAction.getWhen_To_Apply(), "SINGLE_ITEM")) {
						Map<String, String> errDtl = new HashMap<String, String>();

						errDtl.put("WhenToApply",anAction.getWhen_To_Apply());
						throwException(aRule, "YPM10040",errDtl);
					}
				}
				// These values are set after the checks, so every action that reaches this point
				// ends with no quantity and SINGLE_ITEM.
				anAction.setQuantity( null );
				anAction.setWhen_To_Apply("SINGLE_ITEM");
				
				// The maximum manual adjustment is kept only on manual rules.
				if (!aRule.isManualRule() ) {
					anAction.setMaximum_Manual_Adjustment(null);
				}
				
			}
		}

	}

	public void configureRuleCondition() {
		// The code is validated only when it is non-void and the rule is new or the code changed.
		if ((aRule.isNewRecord() || aRule.hasAttributeChanged("","CarrierServiceCode")) && !YFCObject.isVoid(aRule.getCarrier_Service_Code())) {
			YPMPricingBrigeUtil.validateCarrierServiceCode((YFSContext)aRule.getDBContext(), aRule); 
		}
	}
}
