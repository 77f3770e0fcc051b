package com.pelmevel.ypm.business.cartPricer.apps;

import com.comergent.api.appservices.rulesEngine.IAction;
import com.comergent.api.appservices.rulesEngine.IStateEntry;
import com.comergent.api.appservices.rulesEngine.Rule;
import com.comergent.api.appservices.rulesEngine.RuleEngineProperty;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Assignment;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Target_Item;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.ypm.business.cartPricer.api.IBasePricingRule;
import com.pelmevel.ypm.business.cartPricer.api.IPricingState;
import com.pelmevel.ypm.business.cartPricer.bizAPI.YPMRuleEngineState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base for cart pricing rules. evaluate() checks validity, then target presence, then asks the
 * subclass for actions. Each outcome is recorded as an execution status on the pricing state.
 */
public abstract class BasePricingRule extends Rule implements IBasePricingRule {

	private static YFCLogCategory _cat = YFCLogCategory.instance(BasePricingRule.class);
	protected YPM_Pricing_Rule m_dbRule = null;
	protected ArrayList m_ruleAction = new ArrayList();
	protected int m_item = 0;
	protected String m_itemName = null;
	protected YTimestamp m_pricingdate = null;

	public BasePricingRule(YPM_Pricing_Rule dbRule, IAction ruleAction) {
		m_dbRule = dbRule;
		if (ruleAction != null)
			m_ruleAction.add(ruleAction);
	}

	public BasePricingRule(YPM_Pricing_Rule dbRule, ArrayList actions) {
		m_dbRule = dbRule;
		// The caller's list is stored, not copied, so later changes to it change this rule's
		// actions.
		m_ruleAction = actions;
	}

	public BasePricingRule(YPM_Pricing_Rule dbRule) {

		m_dbRule = dbRule;
	}

	public BasePricingRule(ArrayList actions) {
		m_ruleAction = actions;
	}

	public BasePricingRule() {
	}

	public BasePricingRule(YPM_Pricing_Rule dbRule, int item, IAction ruleAction) {
		m_item = item;
		// Example: item 3 gives the path "line[3]". Constructors without an item leave this null,
		// and the one-argument getNumeric/getString use it as the path.
		m_itemName = "line[" + m_item + "]";
		m_dbRule = dbRule;
		if (ruleAction != null)
			m_ruleAction.add(ruleAction);
	}

	public BasePricingRule(YPM_Pricing_Rule dbRule, int item, ArrayList actions) {
		m_item = item;
		m_itemName = "line[" + m_item + "]";
		m_dbRule = dbRule;
		m_ruleAction = actions;
	}

	public BasePricingRule(YPM_Pricing_Rule dbRule, int item) {
		m_item = item;
		m_itemName = "line[" + m_item + "]";
		m_dbRule = dbRule;
	}

	public BasePricingRule(int item, ArrayList actions) {
		m_item = item;
		m_itemName = "line[" + m_item + "]";
		m_ruleAction = actions;
	}

	public BasePricingRule(int item) {
		m_item = item;
		m_itemName = "line[" + m_item + "]";
	}

	public void setPricingDate(YTimestamp date) {
		m_pricingdate = date;
	}

	public YTimestamp getPricingDate() {
		return m_pricingdate;
	}

	public String getRuleName() {
		return ("base rule");
	}

	public YPM_Pricing_Rule getPricingCartRule() {
		return m_dbRule;
	}

	/**
	 * A null m_dbRule is always valid. Otherwise the checks run in order, and the first failure
	 * records its status code and returns false.
	 */
	public boolean isValidRule() {

        if(m_dbRule != null)
        {
        	// The state must be a YPMRuleEngineState, or this cast throws.
        	YPMRuleEngineState state = (YPMRuleEngineState)getState();
			Map<String, Object> statusAttribute = new HashMap<String, Object>();

			// A rule already evaluated in this state returns its earlier result without re-running
			// checks or adding status.
			if (state.isRuleAlreadyEvaluated(m_dbRule))
			{
				return state.isRuleValid(m_dbRule);
			}
			if (_cat.isVerboseEnabled())
				_cat.verbose("Evaluating validity of rule: " +
				    m_dbRule.getPricing_Rule_Name());

			if(YFCCommon.equals(m_dbRule.getPricing_Status(), "INACTIVE")){
				statusAttribute.put("PricingStatus", m_dbRule.getPricing_Status());
				state.addRuleExecutionStatus(m_dbRule, statusAttribute, "YPM_RULE_NOT_ACTIVE", false);
				return false;
			}

			_cat.verbose("Validate pricing date");
			// Check that the pricing date falls within the rule's active period
			if(getPricingDate() != null){
				if(m_dbRule.getStart_Date_Active().after(getPricingDate())){
					statusAttribute.put("StartDateActive", m_dbRule.getStart_Date_Active());
					state.addRuleExecutionStatus(m_dbRule, statusAttribute, "YPM_RULE_NOT_YET_EFFECTIVE", false);
					return false;
				}
		        if(getPricingDate().after(m_dbRule.getEnd_Date_Active())){
					statusAttribute.put("EndDateActive", m_dbRule.getEnd_Date_Active());
					state.addRuleExecutionStatus(m_dbRule, statusAttribute, "YPM_RULE_EXPIRED", false);
		        	return false;
		        }
			}

	        _cat.verbose("Validate currency");

			// A rule with no currency matches any cart currency.
			if(!YFCCommon.isVoid(m_dbRule.getCurrency())){
				String sCurrency = (String) getString("cart", "currency").getProperty().getValue();
				if(!YFCCommon.equals(m_dbRule.getCurrency(), sCurrency)){
					statusAttribute.put("Currency", m_dbRule.getCurrency());
					state.addRuleExecutionStatus(m_dbRule, statusAttribute, "YPM_RULE_BAD_CURRENCY", false);
					return false;
				}
			}

			// Carrier and shipment checks apply only to SHIPPING rules.
			if(YFCCommon.equals(m_dbRule.getRule_Category(),"SHIPPING")){

				_cat.verbose("Validate carrier service code");

				String sCarrierServiceCode = (String)getString("cart", "carrierServiceCode").getProperty().getValue();
				// A void carrier service code on the rule matches any cart carrier.
				if(!YFCCommon.isVoid(m_dbRule.getCarrier_Service_Code()) &&
						!YFCCommon.equals(m_dbRule.getCarrier_Service_Code(), sCarrierServiceCode)){
					statusAttribute.put("CarrierServiceCode", m_dbRule.getCarrier_Service_Code());
					state.addRuleExecutionStatus(m_dbRule, statusAttribute, "YPM_RULE_BAD_SHIP_METHOD", false);
					return false;
				}
				// Check if the ruleis for shipping and if so, if the min numeber of shipments
				// rule condition specified in the rule and what has been specified for the cart
				// do not match.
				if(!m_dbRule.isItemRule()){
					_cat.verbose("Validate MinimizeNoOfShipments");

					String sMinNoShipments = (String)getString("cart", "minimizeNoOfShipments").getProperty().getValue();
					// Any flag other than "Y", including null, is treated as "N" and must match
					// the cart value exactly.
					String sDBValue = (YFCCommon.equals(m_dbRule.getMinimize_Number_Of_Shipments(), "Y")) ? "Y" : "N";
					if(!YFCCommon.equals(sDBValue, sMinNoShipments)){
						statusAttribute.put("MinimizeNumberOfShipments", sDBValue);
					    state.addRuleExecutionStatus(m_dbRule, statusAttribute, "YPM_RULE_BAD_MIN_NO_OF_SHIPMENTS", false);
					    return false;
					}
				}
			}
			// Coupon rules always need a matching assignment. Manual rules need one unless their
			// ignoreAssignmentValidation attribute is "Y".
			if(m_dbRule.isCouponRule() ||
					(m_dbRule.isManualRule() && !YFCObject.equals(m_dbRule.getAttribute("ignoreAssignmentValidation"), "Y"))){
			    boolean bIsRuleValid = validateRuleAssignments();
	            if(!bIsRuleValid){
	            	return false;
	            }
			}

			// statusAttribute is still empty here, because every failed check returned earlier.
			state.addRuleExecutionStatus(m_dbRule, statusAttribute, "YPM_RULE_VALID", true);
        }
        // by default we assume that the rule is valid
        _cat.verbose("Rule is valid:");
        // Also reached when m_dbRule is null.
        return true;
	}

	/**
	 * Filters the enterprise's assignments one attribute at a time. The rule is valid only if at
	 * least one assignment survives every attribute. A void assigned value matches any input.
	 */
	private boolean validateRuleAssignments() {

		_cat.verbose("validateRuleAssignments");

		IPricingState state = (IPricingState) getState();
		// The instance is only used to get the dynamic attribute names.
		YPM_Pricing_Rule_Assignment aDummyAssignment = YPM_Pricing_Rule_Assignment.newInstance();

		String sEnterpriseCode = (String)getString("cart", "EnterpriseCode").getProperty().getValue();
		// Construct the set of attributes that represent the assignment
		Set<String> attrSet = new HashSet<String>(aDummyAssignment.getDynamicAssignmentAttributes());
		// The set keeps CustomerID once, even if it is already a dynamic attribute.
		attrSet.add("CustomerID");
		Map<String, Object> statusAttribute = new HashMap<String, Object>();
		// Copied because assignments are removed below; the rule's own list must stay intact.
		List<YPM_Pricing_Rule_Assignment> oAssignmentList = new ArrayList<YPM_Pricing_Rule_Assignment>(m_dbRule.getPricingRuleAssignmentList(sEnterpriseCode));
		if(m_dbRule.isCouponRule()){
			_cat.verbose("Evaluating validity of coupon: " + m_dbRule.getCoupon().getCoupon_ID());
		}
		_cat.verbose("Evaluating validity of rule: RK:"+m_dbRule.getPricing_Rule_Key()+": RN:"+
				m_dbRule.getPricing_Rule_Name());
		if(oAssignmentList.size() <= 0){
		    _cat.verbose("No assignments for enterprise");
			// There is a not a single assignment for the enterprise to which cart belongs
			// This rule is hence invalid.
			state.addRuleExecutionStatus(m_dbRule, statusAttribute, "YPM_RULE_NOT_ASSIGNED", false);
			return false;
		}
		// Attributes are currently multi valued, and their input plugins may specify a value to be
		// used in place of a multi valued attribute. Hence check for these attributes values, and
		// rework the logic of processing the attributes.
		List<String> rearrangedAttributeList = new ArrayList<String>();
		Map<String, List> attrValueMap = new HashMap<String, List>();
		Iterator<String> iter = attrSet.iterator();
		while(iter.hasNext()){

			String sAttrName = iter.next();
			// Each attribute's cart entry must hold a List of candidate values; the first element
			// is the input value.
			List oPossibleValues = (List)getString("cart", sAttrName).getProperty().getValue();
			Object attrValue = (oPossibleValues.size() > 0) ? oPossibleValues.get(0) : null;
			attrValueMap.put(sAttrName, oPossibleValues);
			// Attributes without an input value go to the front. Example: A (void) and B ("X") are
			// processed as [A, B].
			if(!YFCObject.isVoid(attrValue))
			    rearrangedAttributeList.add(sAttrName);
			else
				rearrangedAttributeList.add(0, sAttrName);
		}

		// The above loop changes the order of processing the attributes, so that attributes whose
		// value will actually be used for validation are processed later. This makes the
		// loop faster, since there is a lot of deletion that is being performed on the
		// oAssignmentList.
		Iterator<String> iter1 = rearrangedAttributeList.listIterator();
		// The failure status names the attribute at which the list first becomes empty.
		while(iter1.hasNext()){

			String sAttrName = iter1.next();
			// The value in a multi-valued attribute will always be the first object in the list
			List oPossibleValues = attrValueMap.get(sAttrName);
			Object oInputValue = (oPossibleValues.size() > 0) ? oPossibleValues.get(0) : null;
			if(_cat.isVerboseEnabled()){
				StringBuffer sb = new StringBuffer("Attribute = ").append(sAttrName);
				sb.append(" Input Value = ").append(oInputValue);
				_cat.verbose(sb.toString());
			}
			Iterator<YPM_Pricing_Rule_Assignment> iiter = oAssignmentList.iterator();
			while(iiter.hasNext()){

				YPM_Pricing_Rule_Assignment anAssignment = iiter.next();
				Object attrVal = anAssignment.getAttrForXMLName(sAttrName);

				if(_cat.isVerboseEnabled()){
					StringBuffer sb = new StringBuffer("Assignment Key = ").append(
					    anAssignment.getPricing_Rule_Assignment_Key());
					sb.append(" Assigned Value = ").append(attrVal);
					_cat.verbose(sb.toString());
				}
				// An assignment for another customer survives only if it is shareable ("Y") and
				// its customer is among the cart's candidate values. Example: input "C1",
				// candidates [C1, C2], shareable assignment for C2 is kept.
				if(YFCCommon.equals(sAttrName, "CustomerID")){
					String sCustomerID = (String) oInputValue;
					if(!YFCCommon.isVoid(attrVal)){
						// if customer is not void, it means that this (anAssignment)
						// assignment is tied to a particular customer.
						// But since the customer id input for this cart is void, this
						// assignment is no more valid
						if(YFCCommon.isVoid(sCustomerID)){
							iiter.remove();
						}else
						// If the assigned customer and input customer dont match,
						// remove the assignment, if the assignment is not shareable.
						// If shareable, check if this customer is present in the shared
						// list.
						// NOTE: check assumes that the customer is the first attribute
						// in the list
						if(!YFCCommon.equals(attrVal, sCustomerID) &&
						      (!YFCCommon.equals(anAssignment.getShareable(), "Y") ||
						    	(YFCCommon.equals(anAssignment.getShareable(), "Y") &&
								 !oPossibleValues.contains(attrVal)))){
							iiter.remove();
						}
					}
				}else if(!YFCCommon.isVoid(attrVal)){
					// If the assigned value and input value dont match for this attribute,
					// remove this assignment in consideration.
					// NOTE: The check assumes single valued attributes.

					if(!oPossibleValues.contains(attrVal)){
						iiter.remove();
					}
				}
			}
			if(oAssignmentList.size() <= 0){
				// If there is not a single assignment that qualifies, then this rule as
				// a result needs to be returned as invalid.
				if(YFCCommon.equals(sAttrName, "CustomerID")){
	                statusAttribute.put("CustomerID", oInputValue);
	                state.addRuleExecutionStatus(m_dbRule, statusAttribute, "YPM_RULE_BAD_CUSTOMER", false);
				}else if(YFCCommon.equals(sAttrName, "RegionKey"))
				{
					statusAttribute.put("RegionKey", oInputValue);
					state.addRuleExecutionStatus(m_dbRule, statusAttribute, "YPM_RULE_BAD_REGION", false);
				}else{
					statusAttribute.put(sAttrName, oInputValue);
					state.addRuleExecutionStatus(m_dbRule, statusAttribute, "YPM_RULE_BAD_ATTRIBUTE", false);
				}
	            return false;
			}
		}
		// we reach this point, only when there is an assignment qualification for all attrs
		return true;
	}

	/**
	 * A missing property is added with the default 0 and then looked up again.
	 */
	protected IStateEntry getNumeric(String path, String propName)
	{
		IStateEntry ret = m_state.getStateEntry(path, propName);
		if(ret == null)
		{
			m_state.add(path, new RuleEngineProperty(propName, new Double(0), 1), 1);
			ret = m_state.getStateEntry(path, propName);
		}
		return ret;
	}

	protected IStateEntry getNumeric(String propName)
	{
		return getNumeric(m_itemName, propName);
	}

	protected IStateEntry getString(String path, String propName)
	{
		IStateEntry ret = m_state.getStateEntry(path, propName);
		if(ret == null)
		{
			// Same as getNumeric, with an empty string as the default.
			m_state.add(path, new RuleEngineProperty(propName, new String(""), 0), 1);
			ret = m_state.getStateEntry(path, propName);
		}
		return ret;
	}

	protected IStateEntry getString(String propName)
	{
		return getString(m_itemName, propName);
	}

	/**
	 * Returns null when the rule is invalid or its target is missing. The invalid case adds no
	 * status here, because isValidRule already recorded it.
	 */
	public final ArrayList evaluate()
	{
		ArrayList ret = null;
		boolean validRule = true;

		_cat.verbose("Evaluating rule : " + this.getRuleName());
		if(isValidRule())
		{
			if(!isRuleTargetPresent() && m_dbRule != null)
			{
				IPricingState state = (IPricingState)m_state;
				Map<String, Object> statusMap = new HashMap<String, Object>();
				// Target details are reported only when the rule has exactly one target item.
				if(m_dbRule.getPricing_Rule_Target_ItemList().size() == 1){
				    YPM_Pricing_Rule_Target_Item target = m_dbRule.getPricing_Rule_Target_ItemList().get(0);
				    statusMap.put("TargetItemID", target.getTarget_Item_ID());
				    statusMap.put("TargetUnitOfMeasure", target.getTarget_UOM());
				}
				state.addRuleExecutionStatus(m_dbRule, statusMap, "YPM_RULE_TARGET_SKU_MISSING", true);
				_cat.verbose("Rule target not present: ");
				return ret;
			}
			ret = getRuleActions();
			_cat.verbose("Number of actions to execute is: " + (ret==null?"No Actions" : ret.size()));
		}
		else
		{
			validRule = false;
		}
		// A valid rule with no actions is recorded as a condition not satisfied.
		if (validRule && m_dbRule != null && (ret == null || ret.size()==0)){
			IPricingState state = (IPricingState)m_state;
			state.addRuleExecutionStatus(m_dbRule, null, "YPM_RULE_CONDITION_NOT_SATISFIED", true);
			_cat.verbose("Rule condition not satisfied: ");
		}
		return ret;
	}
	/**
	 * Subclasses override this to report a missing target; the default always reports the target
	 * as present.
	 */
	public boolean isRuleTargetPresent() {
		return true;
	}

	public abstract ArrayList<IAction> getRuleActions();
}
