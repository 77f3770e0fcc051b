/*
 * Keeps the working state of one pricing pass over a priceable cart: numeric rule-engine
 * properties inherited from RuleEngineState, a matrix of applied adjustments keyed by rule action
 * and path, a second matrix of suggested manual-rule adjustments, and per-rule and per-coupon
 * execution statuses. Manual line and header adjustments are added into the "lineAdjustment" and
 * "orderAdjustment" properties and then recorded in the matrix under a synthetic rule action, so
 * later lookups treat them like rule results. Rule evaluation records each outcome through
 * addRuleExecutionStatus, and callers check isRuleAlreadyEvaluated before isRuleValid because the
 * latter assumes a stored status. Getters slice the matrices by path ("cart" or a line index) and
 * by rule category, and the dump methods render all of this for verbose logging.
 */
package com.pelmevel.ypm.business.cartPricer.bizAPI;

import com.comergent.api.appservices.rulesEngine.IListType;
import com.comergent.api.appservices.rulesEngine.IProperty;
import com.comergent.api.appservices.rulesEngine.IStateEntry;
import com.comergent.api.appservices.rulesEngine.RuleEngineState;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.priced.YPMAdjustment;
import com.pelmevel.shared.ypm.priced.YPMPricedCouponLine;
import com.pelmevel.shared.ypm.priced.YPMPricedManualRuleAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMManualHeaderAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMManualLineAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMManualRuleHeaderAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMManualRuleLineAdjustment;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.ypm.business.cartPricer.api.IPricingState;
import com.pelmevel.ypm.business.cartPricer.api.RuleEngineDoubleProperty;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntity;
import com.pelmevel.ypm.business.price.order.priced.YPMPricedCouponLineImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class maintains the state of the rule engine during the evaluation of rules  
 */

public class YPMRuleEngineState extends RuleEngineState implements IPricingState {

	private static final YFCLogCategory _cat = YFCLogCategory
			.instance(YPMRuleEngineState.class);

	/**
	 * Applied adjustments; rows are rule actions and columns are paths, either "cart" or a line
	 * index written as a decimal string.
	 */
	private YPMAdjustmentMatrix adjusments = null;
	/**
	 * Suggested manual-rule adjustments, filled by addApplicableManualRuleSuggestion and read only
	 * when the priceable asks for suggestions.
	 */
	private YPMAdjustmentMatrix applicableManualRuleAdjusments = null;
	private YPMManualRuleExecutionStatus manualRuleExcnStatus= new YPMManualRuleExecutionStatus(); 
	/**
	 * The flat-fee shipping action currently held in the cart column, so that a newer one can
	 * replace it; null when none is held.
	 */
	private YPM_Pricing_Rule_Action lastShippingFlatFeeAction = null;
	/**
	 * Statuses of rules without a coupon, keyed by the rule object itself, so lookups depend on
	 * YPM_Pricing_Rule equality.
	 */
	private Map<YPM_Pricing_Rule, YPMRuleExecutionStatus> ruleExcnStatus = new HashMap<YPM_Pricing_Rule, YPMRuleExecutionStatus>();
	/**
	 * Statuses of coupon rules keyed by coupon ID; a later rule for the same coupon replaces the
	 * earlier entry.
	 */
	private Map<String, YPMRuleExecutionStatus> couponExcnStatus = new HashMap<String, YPMRuleExecutionStatus>();
	private IYPMPriceableEntity priceable = null;
	private List<YPM_Pricing_Rule> applicablePricingRules = new ArrayList<YPM_Pricing_Rule>();
	
	private YFSContext oCtx= null;

	/**
	 * Both matrices are built over the same context and priceable; nothing else is set up, so
	 * statuses and the applicable rule list start empty.
	 */
	public YPMRuleEngineState(YFSContext oCtx, IYPMPriceableEntity priceable) {
		adjusments = new YPMAdjustmentMatrix(oCtx, priceable);
		applicableManualRuleAdjusments = new YPMAdjustmentMatrix(oCtx, priceable);
		this.priceable = priceable;
		this.oCtx = oCtx;
	}
	
	public boolean hasAnyManualAdjustment(String path) {
		return adjusments.hasAnyManualAdjustment(path);
	}
	
	public void addManualRuleExecutionStatus(YPM_Pricing_Rule manualRule, String statusCode, Map<String,Object> statusMap, boolean isValid) {
		manualRuleExcnStatus.addManualRuleExecutionStatus(manualRule, statusCode, statusMap, isValid);
	}
	
	public void addPassedManualRuleAdjustment(String path, YPMManualRuleLineAdjustment manualAdj, YPM_Pricing_Rule manualRule, int index,String statusCode, Map<String,Object> statusMap, boolean isValid) {
		manualRuleExcnStatus.addPassedManualRuleAdjustment(path, manualAdj, manualRule,index, statusCode, statusMap, isValid);
	}
	
	public void addPassedManualRuleAdjustment(String path, YPMManualRuleHeaderAdjustment manualAdj, YPM_Pricing_Rule manualRule, int index,String statusCode, Map<String,Object> statusMap, boolean isValid) {	
		manualRuleExcnStatus.addPassedManualRuleAdjustment(path, manualAdj, manualRule, index, statusCode, statusMap, isValid);
	}
	
	public YPMPricedManualRuleAdjustment getManualRuleAdjustmentToApply(String path, YPM_Pricing_Rule aRule) {
		return manualRuleExcnStatus.getManualRuleAdjustmentToApply(path, aRule);
	}
	
	public void addToApplicablePricingRuleList(YPM_Pricing_Rule dbRule) {
		applicablePricingRules.add(dbRule);
	}
	
	public List<YPM_Pricing_Rule> getApplicablePricingRules() {
		return applicablePricingRules;
	}
	
	public void addAdjustmentEntry(int nAdjustmentIndex,
			int nLineIndex, YPMManualLineAdjustment lineAdj) {
		Double dAdjPerUnit = lineAdj.getAdjustment_Per_Unit();
		Double dAdjPerLine = lineAdj.getAdjustment_Per_Line();
		String sPath = new StringBuffer("line[").append(nLineIndex).append(
				"]").toString();
		String sAdjustmentKey = new StringBuffer("line[").append(nLineIndex)
				.append("].").append(nAdjustmentIndex).toString();

		// Created at zero on first use, so the first adjustment on a line measures from 0.
		RuleEngineDoubleProperty dLineAdj = getRuleEngineDoubleProperty(
				sPath, "lineAdjustment");

		// The delta is taken from the before and after values rather than by summing the inputs,
		// so a null input simply contributes nothing.
		double dOldVal = dLineAdj.doubleValue();

		if (dAdjPerLine != null) {
			dLineAdj.add(dAdjPerLine);
		}

		// Per-unit amounts scale by the line's "quantity" property as read at call time; a missing
		// quantity is created as 0, giving no per-unit effect.
		if (dAdjPerUnit != null) {
			RuleEngineDoubleProperty dQuantity = getRuleEngineDoubleProperty(
					sPath, "quantity");

			dLineAdj.add(new Double(dAdjPerUnit.doubleValue()
					* dQuantity.doubleValue()));
		}

		double dAdjustmentApplied = dLineAdj.doubleValue() - dOldVal;

		// A throwaway action and rule stand in for the manual adjustment so the matrix can key it
		// like a real rule result; marking it an item rule in PRICING puts it in the line's
		// pricing lists.
		YPM_Pricing_Rule_Action action = YPM_Pricing_Rule_Action
				.newInstance();
		YPM_Pricing_Rule rule = YPM_Pricing_Rule.newInstance();
		action.setPricing_Rule_Action_Key(sAdjustmentKey);
		rule.setPricing_Rule_Name(lineAdj.getAdjustment_Id());
		rule.setIs_Item_Rule("Y");
		rule.setRule_Category("PRICING");
		action.setPricingRule(rule);

		// Available and applied are both the delta, so the lookup in the generic overload is
		// skipped; the matrix column becomes the plain index "2", not "line[2]".
		addAdjustmentEntry(new Integer(nLineIndex), dAdjPerUnit,
				dAdjPerLine, new Double(dAdjustmentApplied), new Double(dAdjustmentApplied),
				action);
	}

	/**
	 * Header counterpart: adds the amount to the cart's "orderAdjustment" property and records the
	 * delta under key "cart." plus the index, e.g. "cart.1". No item-rule flag is set, and the
	 * null line index sends the entry to the "cart" column.
	 */
	public void addAdjustmentEntry(int nAdjustmentIndex,
			YPMManualHeaderAdjustment hdrAdj) {
		RuleEngineDoubleProperty dOrderAdj = getRuleEngineDoubleProperty(
				"cart", "orderAdjustment");

		double dOldVal = dOrderAdj.doubleValue();

		dOrderAdj.add(hdrAdj.getAdjustment());

		double dAdjustmentApplied = dOrderAdj.doubleValue() - dOldVal;

		String sAdjustmentKey = new StringBuffer("cart").append(".")
				.append(nAdjustmentIndex).toString();

		YPM_Pricing_Rule_Action action = YPM_Pricing_Rule_Action
				.newInstance();
		YPM_Pricing_Rule rule = YPM_Pricing_Rule.newInstance();
		action.setPricing_Rule_Action_Key(sAdjustmentKey);
		rule.setPricing_Rule_Name(hdrAdj.getAdjustment_Id());
		rule.setRule_Category("PRICING");
		action.setPricingRule(rule);

		addAdjustmentEntry(null, null, null, new Double(dAdjustmentApplied), new Double(dAdjustmentApplied),
				action);
	}
	
	public YFCElement getXML(YFCDocument doc,YFCElement template,String elementName){
		return priceable.getXML(doc,template,elementName);
	}

	/**
	 * Builds a status from the coupon element's XML and stores it under the given coupon ID,
	 * replacing any status already held for that coupon, including one made by
	 * addRuleExecutionStatus.
	 */
	public void addCouponStatus(String sCouponID, YFCElement element) {
		
		YPMRuleExecutionStatus ruleExecutionStatus = new YPMRuleExecutionStatus();
		ruleExecutionStatus.readXML(element);
		ruleExecutionStatus.setCoupon_Id(sCouponID);
		_cat.verbose(" Adding coupon status :" + sCouponID + " :: "+element);
		couponExcnStatus.put(sCouponID, ruleExecutionStatus);
	}

	public void addRuleExecutionStatus(YPM_Pricing_Rule aRule,
			Map<String,Object> attrValues, String statusCode,
			boolean isValid) {
		addRuleExecutionStatus(null, aRule, attrValues, statusCode, isValid);
	}
	
	/**
	 * The new status is put into its map before its fields are set; this works because the map
	 * holds the same object that is filled in below.
	 */
	public void addRuleExecutionStatus(String path, YPM_Pricing_Rule aRule,
			Map<String,Object> attrValues, String statusCode,
			boolean isValid) {
		YPMRuleExecutionStatus ruleExecutionStatus = new YPMRuleExecutionStatus();
		_cat.verbose(" Adding Rule status :" + aRule.getPricing_Rule_Name() +" :: " + statusCode);
		
		// Coupon rules are keyed by coupon ID rather than by rule, so every rule tied to one
		// coupon shares one slot and the last call wins.
		if (aRule.isCouponRule()) {
			String sCouponID = aRule.getCoupon().getCoupon_ID();
			couponExcnStatus.put(sCouponID, ruleExecutionStatus);
			_cat.verbose(" Adding Coupon status :" + sCouponID + " :: "+statusCode);
			ruleExecutionStatus.setCoupon_Id(sCouponID);
		} else {
			ruleExcnStatus.put(aRule, ruleExecutionStatus);
		}
		
		// Manual rules are also tracked in the manual status store, with the path unless
		// YFCObject.isVoid rejects it, and without a path otherwise.
		if (aRule.isManualRule()) {
			if (!YFCObject.isVoid(path)) {
				manualRuleExcnStatus.addManualRuleExecutionStatus(path, aRule, statusCode, attrValues, isValid);
			} else {
				manualRuleExcnStatus.addManualRuleExecutionStatus(aRule, statusCode, attrValues, isValid);
			}
		}
		
		ruleExecutionStatus.setCoupon_Status_Msg_Code(statusCode);
		ruleExecutionStatus.setPricingRule(aRule);
		ruleExecutionStatus.setCoupon_Status_Attributes(attrValues);
		ruleExecutionStatus.setIsValid(isValid);
	}

	/**
	 * Uses the same keying as addRuleExecutionStatus, so a coupon rule counts as evaluated once
	 * any rule of that coupon has been recorded.
	 */
	public boolean isRuleAlreadyEvaluated(YPM_Pricing_Rule aRule) {
		if (aRule.isCouponRule()) {
			return couponExcnStatus.containsKey(aRule.getCoupon()
					.getCoupon_ID());
		} else {
			return ruleExcnStatus.containsKey(aRule);
		}
	}

	/**
	 * Precondition: the rule, or its coupon, must already have a status, checked with
	 * isRuleAlreadyEvaluated; otherwise the map returns null and the call throws
	 * NullPointerException.
	 */
	public boolean isRuleValid(YPM_Pricing_Rule aRule) {
		if (aRule.isCouponRule()) {
			return couponExcnStatus.get(aRule.getCoupon()
					.getCoupon_ID()).isValid();
		}
		return ruleExcnStatus.get(aRule).isValid();
	}

	public List<YPMPricedCouponLine> getCouponExecutionStatusList() {
		// Returns a fresh list copied from the map values, so adding to it does not change the
		// stored statuses.
		return new ArrayList<YPMPricedCouponLine>(couponExcnStatus.values());
	}
	
	/**
	 * The cast holds because every stored value is a YPMRuleExecutionStatus; an unknown ID gives
	 * null.
	 */
	public YPMPricedCouponLineImpl getCouponExecutionStatus(String sCouponID) {
		return (YPMPricedCouponLineImpl) couponExcnStatus.get(sCouponID);
	}
	
	public List<YPMPricedManualRuleAdjustment> getManualRuleExecutionStatusList(Integer nLineIndex) {
		return manualRuleExcnStatus.getManualRuleExecutionStatusList(nLineIndex);
	} 

	public void addAdjustmentEntry(Integer nLineIndex,
			Double dAdjustmentPerUnit, Double dAdjustmentPerLine,
			Double dAdjustmentAvailable, Double dAdjustmentApplied,
			YPM_Pricing_Rule_Action action) {
		if (nLineIndex != null && dAdjustmentAvailable == null) {
			if (!action.getPricingRule().isItemRule()) {
				YPMAdjustmentMatrix.CellValue value = adjusments
						.getCell(action, "cart");
				if (value != null) {
					dAdjustmentAvailable = value.getAdjustment_Available();
				}
			} else {
				dAdjustmentAvailable = dAdjustmentApplied;
			}
		}

		String sPath = nLineIndex == null ? "cart" : nLineIndex.toString();
        _cat.verbose("adding Adjustment Entry For path : " +  sPath); 
        
		// only the latest flat fee shipping adjustment on the cart is kept.
		if (YFCObject.equals(sPath, "cart") && YFCObject.equals(action.getAdjustment_Type(), "FLAT_FEE")){
			// Removes the previous flat-fee cart entry and marks its rule as not applied before
			// this action takes its place, so two flat fees never stand together in the cart
			// column.
			resetFlatFeeShippingAdjustment();
			lastShippingFlatFeeAction = action;
		}
			
        
		adjusments.addAdjustmentEntry(sPath, dAdjustmentPerUnit,
				dAdjustmentPerLine, dAdjustmentAvailable, dAdjustmentApplied,
				action); 
		
	}
	
	/**
	 * Suggestions keep maximum per-unit and maximum available amounts beside the suggested ones;
	 * per-line and applied are passed as null because nothing has been applied.
	 */
	public void addApplicableManualRuleSuggestion(Integer nLineIndex, Double dAdjustmentPerUnit, 
			Double dAdjustmentAvailable, Double dMaxAdjustmentPerUnit, Double dMaxAdjustmentAvailable, YPM_Pricing_Rule_Action action) {
		String sPath = nLineIndex == null ? "cart" : nLineIndex.toString();
		applicableManualRuleAdjusments.addAdjustmentEntry(sPath, dAdjustmentPerUnit, null, 
				dAdjustmentAvailable, null, dMaxAdjustmentPerUnit, dMaxAdjustmentAvailable, action);
	}
	
	
	/**
	 * Drops every cart-level, non-item SHIPPING adjustment that is not a flat fee and records its
	 * rule as not applied but valid; line columns of those actions are left alone.
	 */
	public void resetNonFlatFeeShippingAdjustments() {
		Iterator<YPM_Pricing_Rule_Action> iter = adjusments.getRowIndices().iterator();
		while(iter.hasNext()) {
			YPM_Pricing_Rule_Action action = iter.next();
			if (!YFCObject.equals(action.getAdjustment_Type(), "FLAT_FEE") &&
					YFCObject.equals(action.getPricingRule().getRule_Category(), "SHIPPING") && !action.getPricingRule().isItemRule()) {
					adjusments.removeCell(action, "cart");
					addRuleExecutionStatus(action.getPricingRule(), null, "YPM_RULE_NOT_APPLIED", true);
			}
		}
	}
	
	/**
	 * Does nothing when no flat fee is held; otherwise clears it from the cart column, marks its
	 * rule not applied, and forgets it so a second call does nothing.
	 */
	public void resetFlatFeeShippingAdjustment() {
		if (lastShippingFlatFeeAction == null) {
			return;
		}
		
		adjusments.removeCell(lastShippingFlatFeeAction, "cart");
		addRuleExecutionStatus(lastShippingFlatFeeAction.getPricingRule(), null, "YPM_RULE_NOT_APPLIED", true);
		lastShippingFlatFeeAction = null;
	}

	/**
	 * Lazily creates the property with value 0.0 when the path has none, then re-reads it so the
	 * returned object is the one stored in state and updates through add() persist.
	 */
	public RuleEngineDoubleProperty getRuleEngineDoubleProperty(String path,
			String propName) {
		IStateEntry ret = getStateEntry(path, propName);
		if (ret == null) {
			add(path, new RuleEngineDoubleProperty(propName,
					new Double(0.00)), 1);
			ret = getStateEntry(path, propName);
		}
		// The cast assumes any existing entry under this name was created as a
		// RuleEngineDoubleProperty.
		return (RuleEngineDoubleProperty) ret.getProperty();
	}

	/**
	 * A null index means the cart column; false is passed to the matrix alongside the PRICING
	 * category, while getLineAdjustmentList passes true for the same category.
	 */
	public List<YPMAdjustment> getOrderAdjusmtentList(Integer nLineIndex) {
		if (nLineIndex == null) {
			return adjusments.getAdjustmentList("cart", "PRICING", false);
		}

		return adjusments.getAdjustmentList(nLineIndex.toString(), "PRICING",
				false);
	}

	@Override
	public List<YPMAdjustment> getShippingAdjusmtentList(Integer nLineIndex) {
		if (nLineIndex == null) {
			return adjusments.getAdjustmentList("cart", "SHIPPING", false);
		}
		return adjusments.getAdjustmentList(nLineIndex.toString(), "SHIPPING",
				null);
	}
	
	/**
	 * The index must not be null, since toString is called on it directly.
	 */
	public List<YPMAdjustment> getLineAdjustmentList(Integer nLineIndex) {
		List<YPMAdjustment> lineAdjustments =  adjusments.getAdjustmentList(nLineIndex.toString(), "PRICING", true);
		_cat.verbose("Size of line adjustments is : " + lineAdjustments.size());
		return lineAdjustments;
	}

	public List<YPMAdjustment> getAdjustmentSummary() {
		return adjusments.getAdjustmentSummary();
	}
	
	/**
	 * Returns null, not an empty list, when the priceable does not ask for manual rule
	 * suggestions; callers must check for null.
	 */
	public List<YPMAdjustment> getApplicableManualRuleSummary() {
		if (!priceable.suggestManualRuleAdjustments()) {
			return null;
		}
		return applicableManualRuleAdjusments.getAdjustmentSummary();
	}
	
	public List<YPMAdjustment> getApplicableManualRuleList(Integer nLineIndex) {
		if (!priceable.suggestManualRuleAdjustments()) {
			return null;
		}
		
		if (nLineIndex == null) {
			return applicableManualRuleAdjusments.getAdjustmentList("cart", null, false);
		}
		
		// No category filter is applied to suggestions, so entries of any rule category come back.
		return applicableManualRuleAdjusments.getAdjustmentList(nLineIndex.toString(), null, true);
	}
	
	
	/**
	 * Non-static inner class: one record per evaluated rule or coupon, holding the message code,
	 * attribute map and validity. Fields start as invalid with an empty message code and coupon ID
	 * until the setters run.
	 */
	public class YPMRuleExecutionStatus extends YPMPricedCouponLineImpl {

		private YPM_Pricing_Rule aRule = null;
		private Map<String,Object> attrMap = null;
		private boolean bIsValid = false;
		private String statusMsgCode = "";
		private String couponId = "";

		public YPM_Pricing_Rule getPricingRule() {
			return aRule;
		}

		public void setPricingRule(YPM_Pricing_Rule rule) {
			aRule = rule;
		}

		public boolean isValid() {
			return bIsValid;
		}

		public void setIsValid(boolean isValid) {
			bIsValid = isValid;
		}

		public Map<String,Object> getCoupon_Status_Attributes() {
			return attrMap;
		}

		public String getCoupon_Status_Msg_Code() {
			return statusMsgCode;
		}

		public String getCoupon_Id() {
			return couponId;
		}
			
		public boolean getIsValid() {
			return this.isValid();
		}

		public void setCoupon_Status_Msg_Code(String code) {
			statusMsgCode = code;
		}

		public void setCoupon_Status_Attributes(Map<String,Object> attributes) {
			attrMap = attributes;
		}

		public void setCoupon_Id(String couponId) {
			this.couponId = couponId;
		}
		
		/**
		 * Builds a multi-line description; the rule part is only added when a rule is set, and
		 * attributes are listed one per line.
		 */
		public String toString(){
			StringBuffer sb = new StringBuffer("");
			if(!YFCObject.isVoid(aRule)){
				sb.append("Rule name = ").append(aRule.getPricing_Rule_Name())
				  .append("Rule Key = ").append(aRule.getPricing_Rule_Key())
				  .append("Is Manual Rule = ").append(aRule.getIs_Manual_Rule()).append("\n");
			}	
			sb.append("CouponID = ").append(couponId).append("\n");
			sb.append("isValid = ").append(bIsValid).append("\n");
			sb.append("Coupon_Status_MsgCode = ").append(statusMsgCode).append("\n");
			if(attrMap!=null && attrMap.size()>0){
				Set<Map.Entry<String,Object>> entrySet = attrMap.entrySet();
				Iterator<Map.Entry<String,Object>> iter = entrySet.iterator();
				while(iter.hasNext()){
					Map.Entry<String,Object> entry = iter.next();
					sb.append(entry.getKey()).append(" = ").append(entry.getValue()).append("\n");
				}
			}
			return sb.toString();
		}		
	}
	
	/**
	 * Checks the verbose flag first so the costly toString is not built when the log level would
	 * drop it.
	 */
	public void dumpState() {
		if (!_cat.isVerboseEnabled()) {
			return;
		}
		
		_cat.verbose(toString());
	}
	
	/**
	 * Dump order: inherited properties, the applied matrix, plain rule statuses, coupon statuses,
	 * then manual rule statuses.
	 */
	public String toString() { 
		StringBuffer dump = new StringBuffer(
				"BEGIN: ****************Pricing Rule Execution Status Dump****************");

		dump.append(getStateDump());

		dump.append("\n Adjustment matrix: \n" + adjusments.toString());
		dump.append("\n Rule Execution Status: \n");
		
		Iterator<YPMRuleExecutionStatus> iter = ruleExcnStatus.values().iterator();
		while (iter.hasNext()) {
			dump.append("\n" + iter.next().toString());
		}
		
		dump.append("\n Coupon Execution Status: \n");
		Iterator<YPMRuleExecutionStatus> iter1= couponExcnStatus.values().iterator();
		while (iter1.hasNext()) {
			dump.append("\n" + iter1.next().toString());
		}
		
		// add manual rule evaluation matrix 
		dump.append("\n Manual Rule Execution status matrix: \n" + manualRuleExcnStatus.toString());

		dump.append("END: ****************Pricing Rule Execution Status Dump****************");

		return dump.toString();
	}
	
	public Object clone(){
		return this;
	}
	
	/**
	 * Walks the inherited m_properties list and writes each entry as path.name with a type label
	 * and value. Each property's type code chooses the cast; any exception from a cast or a null
	 * value is caught per entry, writing "ERROR RETRIEVING" instead, so one bad property does not
	 * stop the dump.
	 */
	public String getStateDump() {
		int count = 0;
		int i = 0;
		StringBuffer ret = new StringBuffer(500);
		ret.append("current state\n{\n");
		for (i = 0; i < m_properties.size(); i++) {

			IStateEntry se = (IStateEntry) m_properties.get(i);
			IProperty prop = se.getProperty();
			ret.append("    ").append(se.getPath()).append(".");

			// process the property by its type
			try {
				if (prop.getType() == 3) {
					int value;
					value = ((Integer) prop.getValue()).intValue();
					ret.append(prop.getName()).append(":int =").append(value);
				} else if (prop.getType() == 1) {
					double value;
					value = ((Double) prop.getValue()).doubleValue();
					ret.append(prop.getName()).append(":numeric =").append(
							value);
				} else if (prop.getType() == 4) {
					long value;
					value = ((Long) prop.getValue()).longValue();
					ret.append(prop.getName()).append(":long =").append(value);
				} else if (prop.getType() == 5) {
					Object value;
					value = prop.getValue();
					// A null value in this branch writes nothing after the path and dot.
					if (value != null) {
						ret.append(prop.getName()).append(":bignumb =").append(
								value.toString());
					}
				} else if (prop.getType() == 0) {
					String value;
					value = (String) prop.getValue();
					ret.append(prop.getName()).append(":string =").append(value);
				} else if (prop.getType() == 2) {
					IListType value;
					List values;
					Iterator j;
					int valcount = 0;

					String val;
					// List-type values have their elements cast to String and joined with ", ".
					value = (IListType) prop.getValue();
					values = value.getValues();
					j = values.iterator();
					ret.append(prop.getName()).append(":list ={");
					while (j.hasNext()) {
						val = (String) j.next();
						if (valcount > 0) {
							ret.append(", ").append(val);
						} else {
							ret.append(val);
						}
						valcount++;
					}
					ret.append("}");
				} else if (prop.getValue() != null) {
					if (List.class.isAssignableFrom(prop.getValue().getClass())) {
						ret.append(prop.getName()).append(":list =").append(getString((List)prop.getValue()));
					} else if (Map.class.isAssignableFrom(prop.getValue().getClass())) {						
						ret.append(prop.getName()).append(":map =").append(getString((Map)prop.getValue()));
					} else {
						ret.append(prop.getName()).append(":").append(prop.getValue().getClass()).append(" =").append(prop.getValue());
					}
				} else {
					ret.append(prop.getName()).append(":").append("NULL");
				}
			} catch (Exception e) {
				ret.append(prop.getName()).append(":ERROR RETRIEVING");
			}
			ret.append("\n");

		}
		ret.append("}\n");
		return ret.toString();
	}
	
	/**
	 * Renders a map as " (k ->v, ) ", recursing into keys and values that are maps or lists; for
	 * example a map {a=[1,2]} becomes " (a -> {1, 2, } , ) ". A null key or value throws here, and
	 * the caller's catch turns that into the error marker.
	 */
	private StringBuffer getString(Map aMap) {
		StringBuffer sbuf = new StringBuffer(" (");
		Iterator<Map.Entry> iter = aMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry anEntry = iter.next();
			Object key = anEntry.getKey();
			Object value = anEntry.getValue();
			
			if (Map.class.isAssignableFrom(key.getClass())) {
				sbuf.append(getString((Map)key)).append(" ->");
			} else if (List.class.isAssignableFrom(key.getClass())) {			
				sbuf.append(getString((List)key)).append(" ->");
			} else {
				sbuf.append(key.toString()).append(" ->");
			}
			
			
			if (Map.class.isAssignableFrom(value.getClass())) {
				sbuf.append(getString((Map)value));
			} else if (List.class.isAssignableFrom(value.getClass())) {			
				sbuf.append(getString((List)value));
			} else {
				sbuf.append(value.toString());
			}
			sbuf.append(", ");
		}
		sbuf.append(") ");
		return sbuf;
	}
	
	/**
	 * Renders a list as " {v, } " with the same recursion into nested maps and lists, so [1,2]
	 * gives " {1, 2, } ".
	 */
	private StringBuffer getString(List aList) {
		StringBuffer sbuf = new StringBuffer(" {");
		Iterator iter = aList.iterator();		
		while (iter.hasNext()) {
			Object value = iter.next();
			if (Map.class.isAssignableFrom(value.getClass())) {
				sbuf.append(getString((Map)value));
			} else if (List.class.isAssignableFrom(value.getClass())) {			
				sbuf.append(getString((List)value));
			} else {
				sbuf.append(value.toString());
			}
			sbuf.append(", ");
		}
		sbuf.append("} ");
		return sbuf;
	}	
}
