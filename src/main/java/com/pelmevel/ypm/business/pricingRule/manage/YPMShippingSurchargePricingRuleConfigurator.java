/*
 * Validates and defaults a shipping-surcharge pricing rule, which the constructor stores in a
 * field that every method reads and edits. The two defaulting methods mark the rule as an item
 * attribute-value rule and clear item lists and settings it does not use. The configure methods
 * check that there is exactly one action, that it is absolute and applied to all, that a new or
 * changed carrier service code is valid, and that at least one target attribute value exists.
 * Failures go to the inherited throwException with an error code and a detail map.
 */
package com.pelmevel.ypm.business.pricingRule.manage;

import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_ActionDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_Target_Attribute_ValueDBHome;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.ypm.bridge.YPMPricingBrigeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class YPMShippingSurchargePricingRuleConfigurator extends YPMPricingRuleConfigurator {
	private YPM_Pricing_Rule aRule = null;
	
	public YPMShippingSurchargePricingRuleConfigurator(YPM_Pricing_Rule aRule) {
		this.aRule = aRule;
	}
	/**
	 * New records are flagged as item and item attribute-value rules, and their adjustment
	 * distribution is cleared.
	 */
	public void doDefaultingForNewRecord() {
		aRule.setIs_Item_Rule("Y");
		aRule.setIs_Item_Attribute_Value_Rule("Y");
		aRule.setDistribute_Adjustment(null);
	}
	public void doDefaulting() {
		aRule.setMinimize_Number_Of_Shipments(null);
		aRule.setItem_Operator_Code(null);
		// A list is replaced with an empty one only when it is loaded and non-empty, so child
		// lists that were never loaded are left alone.
		if (aRule.isPricing_Rule_Target_ItemListLoaded() && aRule.getPricing_Rule_Target_ItemList().size() > 0) {
			aRule.setPricing_Rule_Target_ItemList(new ArrayList<>());
		}
		if ( aRule.isPricing_Rule_ItemListLoaded() && aRule.getPricing_Rule_ItemList().size() > 0 ) {
			aRule.setPricing_Rule_ItemList(new ArrayList<>());
		}
	}
	public void configureRuleAction() {
		// Action checks run only for new records or when the action list has been loaded, so an
		// existing rule without loaded actions skips them.
		if ( aRule.isNewRecord() || aRule.isPricing_Rule_ActionListLoaded() ) {
			if (aRule.getPricing_Rule_ActionList().size() <= 0) {
				Map<String, String> errDtl = new HashMap<String, String>();

				// The detail maps the action XML name to the count found, for example "0" here or
				// "2" below.
				errDtl.put(YPM_Pricing_Rule_ActionDBHome.getInstance().getXMLName(),Integer.toString(aRule.getPricing_Rule_ActionList().size()));
				throwException(aRule, "YPM10045",errDtl);
			}
			else if (aRule.getPricing_Rule_ActionList().size() > 1) {
				Map<String, String> errDtl = new HashMap<String, String>();

				errDtl.put(YPM_Pricing_Rule_ActionDBHome.getInstance().getXMLName(),Integer.toString(aRule.getPricing_Rule_ActionList().size()));
				throwException(aRule, "YPM10046",errDtl);
			}
			// only one rule action exists. Check the adjustment type
			YPM_Pricing_Rule_Action anAction = aRule.getPricing_Rule_ActionList().get(0);
			
			// A blank adjustment type passes this check and is set to ABSOLUTE below.
			if (!YFCObject.isVoid( anAction.getAdjustment_Type() ) ) {
				if (!YFCObject.equals(anAction.getAdjustment_Type(), "ABSOLUTE") ) {
					Map<String, String> errDtl = new HashMap<String, String>();

					errDtl.put("AdjustmentType",anAction.getAdjustment_Type());
					throwException(aRule, "YPM10047",errDtl);
				}
			}
			if (!YFCObject.isVoid(anAction.getWhen_To_Apply())) {
				if (!YFCObject.equals(anAction.getWhen_To_Apply(), "ALL")) {
					Map<String, String> errDtl = new HashMap<String, String>();

					errDtl.put("WhenToApply",anAction.getWhen_To_Apply());
					throwException(aRule, "YPM10040",errDtl);
				}
			}
			// After the checks, these values are forced, so blank input ends as ABSOLUTE and ALL,
			// and quantity and order total are cleared.
			anAction.setAdjustment_Type("ABSOLUTE");
			anAction.setWhen_To_Apply("ALL");
			anAction.setQuantity(null);
			anAction.setOrder_Total(null);
			// The maximum manual adjustment is kept only on manual rules.
			if (!aRule.isManualRule() ) {
				anAction.setMaximum_Manual_Adjustment(null);
			}
		}
	}
	public void configureRuleCondition() {
		// The carrier service code is checked only when the rule is new or the code changed, and
		// only when the code is non-empty.
		if ((aRule.isNewRecord() || aRule.hasAttributeChanged("","CarrierServiceCode")) && !YFCObject.isVoid(aRule.getCarrier_Service_Code())) {
			YPMPricingBrigeUtil.validateCarrierServiceCode((YFSContext)aRule.getDBContext(), aRule); 
		}
	}
	public void configureRuleTarget() {
		// This uses the same new-or-loaded guard as the action checks and requires at least one
		// target attribute value.
		if ( ((aRule.isNewRecord() || aRule.isPricing_Rule_Target_Attribute_ValueListLoaded())) && 
				aRule.getPricing_Rule_Target_Attribute_ValueList().size() <= 0 ) {
			Map<String, String> errDtl = new HashMap<String, String>();

			errDtl.put(YPM_Pricing_Rule_Target_Attribute_ValueDBHome.getInstance().getXMLName(),Integer.toString(aRule.getPricing_Rule_Target_Attribute_ValueList().size()));
			throwException(aRule, "YPM10048",errDtl);
			
		}
	}
}
