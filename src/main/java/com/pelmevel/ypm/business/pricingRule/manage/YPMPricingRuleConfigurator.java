package com.pelmevel.ypm.business.pricingRule.manage;

import com.pelmevel.shared.dbclasses.YFS_Charge_NameDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_ActionDBHome;
import com.pelmevel.shared.dbi.YFS_Charge_Category;
import com.pelmevel.shared.dbi.YFS_Charge_Name;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Item;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Target_Attribute_Value;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Target_Item;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSRuleManager;
import com.pelmevel.ypm.bridge.YPMPricingBrigeUtil;
import com.pelmevel.ypm.business.pricingRule.manage.coupon.YPMItemQtyCouponConfigurator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class YPMPricingRuleConfigurator {

	private YPM_Pricing_Rule ruleToConfigure = null;

	public static YPMPricingRuleConfigurator getInstance(YPM_Pricing_Rule aRule) {
		YPMPricingRuleConfigurator ruleConfigurator = null;
		if (YFCObject.equals(aRule.getRule_Category(),
				"PRICING")) { // If it is pricing rule
			if (YFCObject.equals(aRule.getRule_Type(),
					"COMBINATION")) { // If it is combination rule
				ruleConfigurator = new YPMCombinationPricingRuleConfigurator(
						aRule);
			} else if (YFCObject.equals(aRule.getRule_Type(),
					"ITEM_QUANTITY")) { // If it is item quantity rule
				if (aRule.isCouponRule()) { // If this is a coupon rule
					ruleConfigurator = new YPMItemQtyCouponConfigurator(aRule);
				} else {
					ruleConfigurator = new YPMItemQtyPricingRuleConfigurator(
							aRule);
				}
			} else if (YFCObject.equals(aRule.getRule_Type(),
					"ORDER_TOTAL")) { // If it is a order total rule
				ruleConfigurator = new YPMOrderTotalPricingRuleConfigurator(aRule);
			}
		} else if (YFCObject //If rule category is SHIPPING
				.equals(aRule.getRule_Category(),
						"SHIPPING")) {
			if (YFCObject.equals(aRule.getRule_Type(),
					"ORDER_TOTAL")) { // If it is order total shipping rule
				ruleConfigurator = new YPMShippingOrderTotalPricingRuleConfigurator(aRule);
			} else if ((!aRule.isCouponRule()) && (YFCObject.equals(aRule.getRule_Type(), //If rule type is shipping surcharge
					"SURCHARGE"))) {
				ruleConfigurator = new YPMShippingSurchargePricingRuleConfigurator(aRule);
			}
		} 
		//Any other category of rule is not allowed
		if (ruleConfigurator == null) {
			throwException(aRule, "YPM10038", null);
		}

		ruleConfigurator.setPricingRule(aRule);
		return ruleConfigurator;
	}

	private void setPricingRule(YPM_Pricing_Rule aRule) {
		ruleToConfigure = aRule;
	}

	protected YPM_Pricing_Rule getPricingRule() {
		return ruleToConfigure;
	}

	public void configure() {

		if (getPricingRule().isNewRecord()) {
			doDefaultingForNewRecord();
		}

		doDefaulting();

		configureRuleCondition();

		configureRuleTarget();

		configureRuleAction();

		doCommonValidations();
	}

	public abstract void doDefaultingForNewRecord();

	public abstract void doDefaulting();

	public abstract void configureRuleCondition();

	public abstract void configureRuleAction();

	public abstract void configureRuleTarget();

	private void doCommonValidations() {
		/*
		 * Validate rule actions. Validate rule items. Validate attribute values.
		 */
		validateRuleActions();

		validateRuleItems();

		validateAttributeValues();
	}

	private void validateAttributeValues() {
		if ((ruleToConfigure.isNewRecord())
				|| (ruleToConfigure
						.isPricing_Rule_Target_Attribute_ValueListLoaded())) {
			Iterator<YPM_Pricing_Rule_Target_Attribute_Value> iter = ruleToConfigure
					.getPricing_Rule_Target_Attribute_ValueList().iterator();
			while (iter.hasNext()) {
				YPM_Pricing_Rule_Target_Attribute_Value oAttrValue = iter.next();

				if (oAttrValue.getAttribute() == null) { // Instantiated attribute cannot be null
					Map<String, String> errDtl = new HashMap<String, String>();
					errDtl.put("PricingRuleTargetAttributeValueKey", oAttrValue
							.getPricing_Rule_Target_Attribute_Value_Key());
					errDtl.put("TargetAttributeDomainID", oAttrValue
							.getTarget_Attribute_Domain_ID());
					errDtl.put("TargetAttributeGroupID", oAttrValue
							.getTarget_Attribute_Group_ID());
					errDtl.put("TargetAttributeID", oAttrValue
							.getTarget_Attribute_ID());
					throwException(ruleToConfigure, "YPM10064", errDtl);
				}

				if (!oAttrValue.isAttributeValidForPricing()) { //Assigned attribute should be valid for pricing
					Map<String, String> errDtl = new HashMap<String, String>();
					errDtl.put("PricingRuleTargetAttributeValueKey", oAttrValue
							.getPricing_Rule_Target_Attribute_Value_Key());
					errDtl.put("TargetAttributeDomainID", oAttrValue
							.getTarget_Attribute_Domain_ID());
					errDtl.put("TargetAttributeGroupID", oAttrValue
							.getTarget_Attribute_Group_ID());
					errDtl.put("TargetAttributeID", oAttrValue
							.getTarget_Attribute_ID());
					errDtl.put("TargetAttributeValue", oAttrValue
							.getTarget_Attribute_Value());
					errDtl.put("TargetAttributeDoubleValue", ((oAttrValue
							.getTarget_Attribute_Double_Value() == null) ? ""
									: oAttrValue
									.getTarget_Attribute_Double_Value()
									.toString()));
					errDtl.put("TargetAttributeIntegerValue", ((oAttrValue
							.getTarget_Attribute_Integer_Value() == null) ? ""
									: oAttrValue
									.getTarget_Attribute_Integer_Value()
									.toString()));
					throwException(ruleToConfigure, "YPM10074", errDtl);
				}

				if (!oAttrValue.isAssignedValueValid()) { // Assigned attribute value must be valid value for the attribute
					Map<String, String> errDtl = new HashMap<String, String>();
					errDtl.put("PricingRuleTargetAttributeValueKey", oAttrValue
							.getPricing_Rule_Target_Attribute_Value_Key());
					errDtl.put("TargetAttributeDomainID", oAttrValue
							.getTarget_Attribute_Domain_ID());
					errDtl.put("TargetAttributeGroupID", oAttrValue
							.getTarget_Attribute_Group_ID());
					errDtl.put("TargetAttributeID", oAttrValue
							.getTarget_Attribute_ID());
					errDtl.put("TargetAttributeValue", oAttrValue
							.getTarget_Attribute_Value());
					errDtl.put("TargetAttributeDoubleValue", ((oAttrValue
							.getTarget_Attribute_Double_Value() == null) ? ""
									: oAttrValue
									.getTarget_Attribute_Double_Value()
									.toString()));
					errDtl.put("TargetAttributeIntegerValue", ((oAttrValue
							.getTarget_Attribute_Integer_Value() == null) ? ""
									: oAttrValue
									.getTarget_Attribute_Integer_Value()
									.toString()));
					throwException(ruleToConfigure, "YPM10065", errDtl);
				}

			}
		}
	}

	private void validateRuleItems() {

		YPM_Pricing_Rule_Item anItem;
		Iterator<YPM_Pricing_Rule_Item> iter;
		Map<String, String> errDtl;

		if ((ruleToConfigure.isNewRecord())
				|| (ruleToConfigure.isPricing_Rule_ItemListLoaded())) {
			iter = ruleToConfigure.getPricing_Rule_ItemList().iterator();
			while (iter.hasNext()) {
				anItem = iter.next();

				// ItemID
				if (((anItem.isNewRecord()) || (anItem.hasAttributeChanged("",
						"ItemID")))
						&& (YFCObject.isVoid(anItem.getItem_ID()))) { //ItemId in Condition cannot be null
					errDtl = new HashMap<String, String>();
					errDtl.put("PricingRuleItemKey", anItem
							.getPricing_Rule_Item_Key());
					errDtl.put("ItemID", anItem.getItem_ID());
					errDtl.put("UnitOfMeasure", anItem.getUnit_Of_Measure());
					errDtl.put("Quantity", ((anItem.getQuantity() == null) ? ""
							: anItem.getQuantity().toString()));
					throwException(ruleToConfigure, "YPM10058", errDtl);
				}

				// Quantity
				if (((anItem.isNewRecord()) || (anItem.hasAttributeChanged("",
						"Quantity")))
						&& ((YFCObject.isVoid(anItem.getQuantity())) || (YFCDoubleUtils
								.lessThanEqualTo(anItem.getQuantity(), 0.0)))) { // Quantity must be given and greater than 0
					errDtl = new HashMap<String, String>();
					errDtl.put("PricingRuleItemKey", anItem
							.getPricing_Rule_Item_Key());
					errDtl.put("ItemID", anItem.getItem_ID());
					errDtl.put("UnitOfMeasure", anItem.getUnit_Of_Measure());
					errDtl.put("Quantity", ((anItem.getQuantity() == null) ? ""
							: anItem.getQuantity().toString()));
					throwException(ruleToConfigure, "YPM10059", errDtl);
				}
			}
		}

		// Target Items
		if ((ruleToConfigure.isNewRecord())
				|| (ruleToConfigure.isPricing_Rule_Target_ItemListLoaded())) {
			YPM_Pricing_Rule_Target_Item anItem2;
			Iterator<YPM_Pricing_Rule_Target_Item> iter2 = ruleToConfigure
					.getPricing_Rule_Target_ItemList().iterator();
			while (iter2.hasNext()) {
				anItem2 = iter2.next();

				if (((anItem2.isNewRecord()) || (anItem2.hasAttributeChanged("",
						"TargetItemID")))
						&& (YFCObject.isVoid(anItem2.getTarget_Item_ID()))) { //Item Id cannot be null
					errDtl = new HashMap<String, String>();
					errDtl.put("PricingRuleTargetItemKey", anItem2
							.getPricing_Rule_Target_Item_Key());
					errDtl.put("TargetItemID", anItem2.getTarget_Item_ID());
					errDtl.put("TargetUnitOfMeasure", anItem2.getTarget_UOM());
					throwException(ruleToConfigure, "YPM10059", errDtl);
				}
			}
		}
	}

	private void validateRuleActions() {
		YFS_Charge_Name shippingChargeName = null;
		boolean shippingChargeNameLoaded = false;

		Double dAdjustment;
		YFS_Charge_Category oCategory;
		Iterator<YPM_Pricing_Rule_Action> iter;

		Map<String, String> errDtl;

		String sErrorCode;
		if ((ruleToConfigure.isNewRecord())
				|| (ruleToConfigure.isPricing_Rule_ActionListLoaded())) { //For Insert or update operation of rule action
			if (ruleToConfigure.getPricing_Rule_ActionList().size() <= 0) { //Pricing Rule shall be associated with atleast one rule action
				errDtl = new HashMap<String, String>();
				errDtl
				.put(YPM_Pricing_Rule_ActionDBHome.getInstance()
						.getXMLName(), Integer.toString(ruleToConfigure
								.getPricing_Rule_ActionList().size()));
				throwException(ruleToConfigure, "YPM10045", errDtl);
			}

			iter = ruleToConfigure.getPricing_Rule_ActionList().iterator();
			while (iter.hasNext()) {
				YPM_Pricing_Rule_Action anAction = iter.next();
				errDtl = new HashMap<String, String>();
				errDtl.put("AdjustmentType", anAction.getAdjustment_Type());
				errDtl.put("OrderTotal", ((anAction.getOrder_Total() == null) ? ""
						: anAction.getOrder_Total().toString()));
				errDtl.put("Quantity", ((anAction.getQuantity() == null) ? ""
						: anAction.getQuantity().toString()));
				errDtl.put("Adjustment", ((anAction.getAdjustment() == null) ? ""
						: anAction.getAdjustment().toString()));

				if ((!YFCObject.isVoid(anAction.getCharge_Name()))
						&& (YFCObject.isVoid(anAction.getCharge_Category()))) {
					/*
					 * A charge name is kept only together with a charge category. Without a
					 * charge category the charge name is cleared as well.
					 */
					anAction.setCharge_Name(null);
				}

				/*
				 * If the action is new or its adjustment type changed and the adjustment type
				 * is ABSOLUTE or FLAT_FEE, the rule must have a currency.
				 */
				if ((YFCObject.isVoid(ruleToConfigure.getCurrency()))
						&& ((anAction.isNewRecord()) || (anAction.hasAttributeChanged("","AdjustmentType")))) {
					if ((YFCObject.equals(anAction.getAdjustment_Type(),
							"ABSOLUTE"))
							|| (YFCObject.equals(anAction.getAdjustment_Type(), 
									"FLAT_FEE"))) { // Currency cannot be null if the adjustment type is absolute or flat fee
						throwException(ruleToConfigure, "YPM10032", errDtl);
					}
				}

				boolean bAdjustmentChanged = false;

				// Adjustment
				if ((anAction.isNewRecord())
						|| (anAction.hasAttributeChanged("", "Adjustment"))) { // When the adjustment is new or changed
					bAdjustmentChanged = true;

					if ((YFCObject.isVoid(anAction.getAdjustment()))) {
						if (!ruleToConfigure.isManualRule()) { // If rule is not manual, then adjustment cannot be null
							throwException(ruleToConfigure, "YPM10039",
									errDtl);
						} else if (YFCObject.isVoid(anAction
								.getMaximum_Manual_Adjustment())) { //If rule is manual then both adjustment and maximum manual adjustment cannot be null
							errDtl.put("MaximumManualAdjustment", ((anAction
									.getMaximum_Manual_Adjustment() == null) ? ""
											: anAction
											.getMaximum_Manual_Adjustment()
											.toString()));
							throwException(ruleToConfigure, "YPM10083",
									errDtl);
						}
					} 
				}

				//Flat fee adjustment cannot be negative.
				if ((YFCObject.equals(anAction.getAdjustment_Type(),
						"FLAT_FEE"))
						&& (YFCDoubleUtils
								.lessThan(anAction.getAdjustment(), 0.0))) { //If Adjustment type is Flat Fee in Rule Action, then-
					throwException(ruleToConfigure, "YPM10088", errDtl); // Rule Action adjustment cannot be less than 0
				}

				//Only if rule is manual
				if ((ruleToConfigure.isManualRule()) 
						&& (((anAction.isNewRecord()) || (anAction
								.hasAttributeChanged("",
								"MaximumManualAdjustment")))
								&& (YFCObject.isVoid(anAction.getAdjustment())) && (YFCObject
										.isVoid(anAction
												.getMaximum_Manual_Adjustment())))) { //Both adjustment and maximum manual adjustment cannot be null
					errDtl.put("MaximumManualAdjustment", ((anAction
							.getMaximum_Manual_Adjustment() == null) ? ""
									: anAction.getMaximum_Manual_Adjustment().toString()));
					throwException(ruleToConfigure, "YPM10083", errDtl);
				}
 
				/*
				 * If rule is manual, validate the adjustment against the maximum manual
				 * adjustment: the adjustment must not exceed the maximum manual adjustment
				 * in absolute value, and both must have the same sign.
				 * For flat fee the maximum manual adjustment must not be greater than the
				 * adjustment.
				 */
				if ((ruleToConfigure.isManualRule())
						&& (!YFCObject.isVoid(anAction.getAdjustment()))
						&& (!YFCObject.isVoid(anAction
								.getMaximum_Manual_Adjustment()))) {
					sErrorCode = "";
					
					if (YFCObject.equals(anAction.getAdjustment_Type(),
							"FLAT_FEE")) {
						if (YFCDoubleUtils.greaterThan(anAction.getMaximum_Manual_Adjustment(), anAction.getAdjustment())) {
							sErrorCode = "YPMErrorCodes.TODO, don't know if we should be supporting shipping manual rules";
						}
					} else {

						if (YFCDoubleUtils
								.greaterThan(Math.abs(anAction.getAdjustment().doubleValue()),Math.abs(anAction.getMaximum_Manual_Adjustment().doubleValue())))						 {
							sErrorCode = "YPM10094";
							if (bAdjustmentChanged) {
								sErrorCode = "YPM10095";
							}
						}

						if ((YFCDoubleUtils.lessThan(anAction.getAdjustment(),
								0.0))
								&& (YFCDoubleUtils.greaterThan(anAction
										.getMaximum_Manual_Adjustment(), 0.0))) {
							sErrorCode = "YPM10096";
							if (bAdjustmentChanged) {
								sErrorCode = "YPM10097";
							}
						}

						if ((YFCDoubleUtils.lessThan(anAction
								.getMaximum_Manual_Adjustment(), 0.0))
								&& (YFCDoubleUtils.greaterThan(anAction
										.getAdjustment(), 0.0))) {
							sErrorCode = "YPM10098";
							if (bAdjustmentChanged) {
								sErrorCode = "YPM10099";
							}
						}
					}

					if (!YFCObject.isVoid(sErrorCode)) {
						errDtl.put("MaximumManualAdjustment", ((anAction.getMaximum_Manual_Adjustment() == null) ? ""
										: anAction.getMaximum_Manual_Adjustment().toString()));
						throwException(ruleToConfigure, sErrorCode, errDtl);
					}
				}

				// ChargeCategory.
				boolean bRuleCategoryChanged = false;
				oCategory = null;
				if ((!YFCObject.isVoid(anAction.getCharge_Category()))
						&& ((anAction.isNewRecord())
								|| (anAction.hasAttributeChanged("",
										"ChargeCategory"))
								|| (anAction.hasAttributeChanged("",
										"ChargeName"))
								|| (anAction.hasAttributeChanged("",
										"Adjustment"))
								|| (anAction.hasAttributeChanged("",
										"MaximumManualAdjustment")) || (anAction
										.hasAttributeChanged("",
												"AdjustmentType")))) {

					if ((anAction.isNewRecord())
							|| (anAction.hasAttributeChanged("",
									"ChargeCategory"))) {
						bRuleCategoryChanged = true;
					}
					
					if((!shippingChargeNameLoaded)) {
						shippingChargeNameLoaded = true;
						//Get the shipping charge name from the system rules.
						YFCDataBuf oDataBuf = new YFCDataBuf();
						oDataBuf.append("OrganizationCode", ruleToConfigure.getOrganization_Code());
						oDataBuf.append("DocumentType", "0001"); 
						
						String sChargeKey = YFSRuleManager.getSystemRules((YFSContext)ruleToConfigure.getDBContext(), oDataBuf, "Pricing", "CHARGE_NAME_FOR_SHIPPING");
						shippingChargeName = YFS_Charge_NameDBHome.getInstance().selectWithPK((YFSContext)ruleToConfigure.getDBContext(), sChargeKey);
					}
					
					oCategory = YPMPricingBrigeUtil.validateAndGetChargeNameAndCategory((YFSContext)ruleToConfigure.getDBContext(), ruleToConfigure, anAction, shippingChargeName);

				}

				/*
				 * Use the adjustment; when it is not given, use the maximum manual adjustment.
				 */
				dAdjustment = ((YFCObject.isNull(anAction.getAdjustment())) ? anAction
						.getMaximum_Manual_Adjustment()
						: anAction.getAdjustment());
				// Validation - if adjustment is being considered.
				if (oCategory != null) {
					sErrorCode = "";
					if (YFCObject.equals(oCategory.getIs_Billable(), "Y")) {
						if (YFCObject.equals(oCategory.getIs_Discount(), "Y")) { //If Category is billable and a discount
							if ((!YFCObject.equals(anAction
									.getAdjustment_Type(),
									"FLAT_FEE"))
									&& (YFCDoubleUtils.greaterThan(
											dAdjustment, 0.0))) { // A discount category does not allow positive adjustments
								sErrorCode = "YPM10060";
								if (!bRuleCategoryChanged) {
									sErrorCode = "YPM10055";
								}
							}
						} else if ((YFCObject.equals(anAction
								.getAdjustment_Type(),
								"FLAT_FEE"))
								|| (YFCDoubleUtils.lessThan(dAdjustment, 0.0))) { // If the category
																				  // is not a discount it does
																				  // not allow
																				  // negative or flat fee adjustments
							sErrorCode = "YPM10061";
							if (!bRuleCategoryChanged) {
								sErrorCode = "YPM10056";
							}
						}
					} else if ((YFCObject.equals(anAction
							.getAdjustment_Type(),
							"FLAT_FEE"))
							|| (!YFCDoubleUtils
									.equals(dAdjustment.doubleValue(),
											0.0))) { //If the category is not billable, no flat fee or non-zero adjustment is allowed
						sErrorCode = "YPM10062";
						if (!bRuleCategoryChanged) {
							sErrorCode = "YPM10057";
						}
					}

					if (!YFCObject.isVoid(sErrorCode)) {
						errDtl.put("ChargeCategory", anAction
								.getCharge_Category());
						errDtl.put("IsBillable", oCategory.getIs_Billable());
						errDtl.put("IsDiscount", oCategory.getIs_Discount());
						if (ruleToConfigure.isManualRule()) { // If the rule is manual
							errDtl.put("MaximumManualAdjustment",
									((anAction.getMaximum_Manual_Adjustment() == null) ? ""
											: anAction
											.getMaximum_Manual_Adjustment()
											.toString()));
						}
						throwException(ruleToConfigure, sErrorCode, errDtl);
					}
				}
			}

		}
	}

	protected static void throwException(YPM_Pricing_Rule aRule,
			String sErrorCode, Map errDtl) {
		YFCException yex = new YFCException(sErrorCode);
		if (errDtl != null) {
			yex.setAttributes(errDtl);
		}

		if (!YFCObject.isVoid(aRule.getPricing_Rule_Key())) {
			yex.setAttribute("PricingRuleKey", aRule.getPricing_Rule_Key());
		}
		yex.setAttribute("OrganizationCode", aRule.getOrganization_Code());
		yex.setAttribute("PricingRuleName", aRule.getPricing_Rule_Name());
		yex.setAttribute("RuleCategory", aRule.getRule_Category());
		yex.setAttribute("RuleType", aRule.getRule_Type());
		yex.setAttribute("IsCouponRule", aRule.getIs_Coupon_Rule());
		if (aRule.isManualRule()) {
			yex.setAttribute("IsManualRule", aRule.getIs_Manual_Rule());
		}
		if (aRule.isCouponRule()) {
			if (!YFCObject.isVoid(aRule.getCoupon().getCoupon_Key())) {
				yex.setAttribute("CouponKey", aRule.getCoupon().getCoupon_Key());
			}
			if (!YFCObject.isVoid(aRule.getCoupon().getCoupon_ID())) {
				yex.setAttribute("CouponID", aRule.getCoupon().getCoupon_ID());
			}
		}
		throw yex;
	}

}
