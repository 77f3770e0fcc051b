/*
 * Base class for rule-engine pricing actions that read and write typed properties in the engine
 * state under a path, either "cart" or "line[n]". The final perform method first runs the coupon
 * exclusivity check in canExecuteAction, then the subclass's execute hook, then
 * updateExecutionStatus. That last step records the rule status and, for applied coupon rules,
 * sets coupon flags in the state so later coupon actions see them. Subclasses report their outcome
 * through setActionExecutionStatus, whose fields getActionExecutionStatus packs into the map that
 * the status update reads. The adjustment and suggestion helpers forward to YPMRuleEngineState,
 * passing lineId for line actions or null for cart ones.
 */
package com.pelmevel.ypm.business.cartPricer.apps;

import com.comergent.api.appservices.rulesEngine.IAction;
import com.comergent.api.appservices.rulesEngine.IState;
import com.comergent.api.appservices.rulesEngine.IStateEntry;
import com.comergent.api.appservices.rulesEngine.RuleEngineProperty;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Target_Item;
import com.pelmevel.shared.ypm.priced.YPMPricedManualRuleAdjustment;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ypm.business.cartPricer.api.IBasePricingRule;
import com.pelmevel.ypm.business.cartPricer.api.IPricingState;
import com.pelmevel.ypm.business.cartPricer.api.RuleEngineDoubleProperty;
import com.pelmevel.ypm.business.cartPricer.bizAPI.YPMRuleEngineState;

import java.util.HashMap;
import java.util.Map;

public abstract class BasePricingAction implements IAction, Cloneable {

  private static final YFCLogCategory _cat = YFCLogCategory
      .instance(BasePricingAction.class);

  /**
   * A value of -1 marks a cart-level action; only the constructors taking an item set a line
   * index.
   */
  protected int lineId = -1;
  /**
   * Default path used by every getter overload that takes no explicit path.
   */
  protected String m_itemName = "cart";
  /**
   * Starts at 1.0; this class only stores and returns it.
   */
  protected Double m_timesToApply = 1.0;
  protected YPM_Pricing_Rule_Action ruleAction = null;
  
  /**
   * When true, canExecuteAction returns true without any coupon checks and updateExecutionStatus
   * returns at once, so neither reads the current rule.
   */
  protected boolean isPartOfMultiLineAction = false;
  
  public BasePricingAction() {
    
  }
  
  public BasePricingAction(YPM_Pricing_Rule_Action action) {
    this.ruleAction = action;
  }
  
  /**
   * Builds the path from the index, so item 3 gives "line[3]".
   */
  public BasePricingAction(int item) {
    this.lineId = item;
    this.m_itemName = "line" + "[" + lineId + "]";
  }
  
  /**
   * this(item) runs first, so lineId and the line path are set before the rule action is stored.
   */
  public BasePricingAction(int item, YPM_Pricing_Rule_Action action) {
    this(item);
    this.ruleAction = action;
  }
  
  public Double getTimesToApply() {
    return m_timesToApply;
  }
  
  public void setTimesToApply(Double times){
    m_timesToApply = times;
  }
  
  
  public boolean isPartOfMultiLineAction() {
    return this.isPartOfMultiLineAction;
  }
  
  public void setIsPartOfMultiLineAction(boolean flag) {
    this.isPartOfMultiLineAction = flag;
  }

  /**
   * Always false here; subclasses may override it.
   */
  public boolean getIsError() {
    return false;
  }

  /**
   * Object.clone makes a shallow copy, so ruleAction and statusAttrMap are shared by both copies;
   * any exception is rethrown wrapped in YFCException.
   */
  public Object clone() {
    try {
      return super.clone();
    } catch (Exception ex) {
      throw new YFCException(ex);
    }
  }

  /**
   * Looks up the entry, and if it is absent adds a property with a null value and type argument 1,
   * then looks it up again so the returned entry is the one now held in state.
   */
  protected IStateEntry getNumeric(IState state, String path, String propName) {
    IStateEntry ret = state.getStateEntry(path, propName);

    if (ret == null) {
      _cat.verbose("Property: '" + propName	+ "' is not present in path : '" + path+ "', hence creating new numeric property");
      state.add(path, new RuleEngineProperty(propName, null, 1), 1);
      ret = state.getStateEntry(path, propName);
    }
    return ret;
  }

  /**
   * Same as the three-argument form, using this action's own path.
   */
  protected IStateEntry getNumeric(IState state, String propName) {
    return getNumeric(state, m_itemName, propName);
  }

  /**
   * A missing property is created holding Integer 0.
   */
  protected IStateEntry getInteger(IState state, String path, String propName) {
    IStateEntry ret = state.getStateEntry(path, propName);

    if (ret == null) {
      _cat.verbose("Property: '" + propName	+ "' is not present in path : '" + path+ "', hence creating new integer property");
      state.add(path, new RuleEngineProperty(propName, new Integer(0), 3), 1);
      ret = state.getStateEntry(path, propName);
    }
    return ret;
  }

  protected IStateEntry getInteger(IState state, String propName) {
    return getInteger(state, m_itemName, propName);
  }

  /**
   * A missing property is created holding an empty string, so an unset coupon flag reads as "" and
   * never equals "Y" in canExecuteAction.
   */
  protected IStateEntry getString(IState state, String path, String propName) {
    IStateEntry ret = state.getStateEntry(path, propName);

    if (ret == null) {
      _cat.verbose("Property: '" + propName+ "' is not present in path : '" + path+ "', hence creating new string property");
      state.add(path, new RuleEngineProperty(propName, new String(""),	0), 1);
      ret = state.getStateEntry(path, propName);
    }
    return ret;
  }

  protected IStateEntry getString(IState state, String propName) {
    return getString(state, m_itemName, propName);
  }

  /**
   * Resolves against this action's own path with no default, so a missing entry is created at 0.0.
   */
  public RuleEngineDoubleProperty getRuleEngineDoubleProperty(IState state, String propName) {
    return getRuleEngineDoubleProperty(state, m_itemName, propName);
  }

  public RuleEngineDoubleProperty getRuleEngineDoubleProperty(IState state, String propName, RuleEngineDoubleProperty defaultValue) {
    return getRuleEngineDoubleProperty(state, m_itemName, propName, defaultValue);
  }

  public RuleEngineDoubleProperty getRuleEngineDoubleProperty(IState state,  String path, String propName) {
    return getRuleEngineDoubleProperty(state, path, propName, null);
  }

  /**
   * The default only matters when the entry is missing: it creates 0.0, or a copy of the default's
   * value and precision. An existing entry is returned unchanged whatever default is passed, and
   * the result is the stored property itself.
   */
  public RuleEngineDoubleProperty getRuleEngineDoubleProperty(IState state, String path, String propName, RuleEngineDoubleProperty defaultValue) {
    IStateEntry ret = state.getStateEntry(path, propName);

    if (ret == null) {
      _cat.verbose("Property: '" + propName+ "' is not present in path : '" + path+ "', hence creating new REDouble property");
      RuleEngineDoubleProperty aProperty = null;
      if (defaultValue == null) {
        aProperty = new RuleEngineDoubleProperty(propName, new Double(0.0));
      } else {
        aProperty = new RuleEngineDoubleProperty(propName, Double.valueOf(defaultValue.doubleValue()),defaultValue.getPricision());
      }
      state.add(path, aProperty, 1);
      ret = state.getStateEntry(path, propName);
    }
    return (RuleEngineDoubleProperty) ret.getProperty();
  }

  /**
   * Passes lineId as given, even when it is -1. The applied amount fills both the available and
   * applied slots; for example, per unit -2.0 and applied -6.0 gives (lineId, -2.0, null, -6.0,
   * -6.0, ruleAction).
   */
  protected void addPerUnitAdjustmentEntry(IState state, double dPerUnitAdjustment, double dAdjustmentApplied) {
    ((YPMRuleEngineState) state).addAdjustmentEntry(new Integer(lineId), new Double(dPerUnitAdjustment), null, new Double(dAdjustmentApplied), new Double(dAdjustmentApplied), ruleAction);
  }
  
  /**
   * A line action puts the applied amount in the third slot with null as available; a cart action
   * leaves the line slots null and uses the amount as available. Both pass it as applied.
   */
  protected void addAdjustmentEntry(IState state, double dAdjustmentApplied) {
    if (lineId > -1) {	
      ((YPMRuleEngineState) state).addAdjustmentEntry(new Integer(lineId), null, Double.valueOf(dAdjustmentApplied),  null, Double.valueOf(dAdjustmentApplied), ruleAction);
    } else {
      ((YPMRuleEngineState) state).addAdjustmentEntry(null, null, null,  Double.valueOf(dAdjustmentApplied), Double.valueOf(dAdjustmentApplied), ruleAction);
    }		
  }
  
  /**
   * Always recorded at cart level, with available and applied given separately.
   */
  protected void addAdjustmentEntry(IState state, Double dAdjustmentAvailable, double dAdjustmentApplied) {
    ((YPMRuleEngineState) state).addAdjustmentEntry(null, null, null, dAdjustmentAvailable, Double.valueOf(dAdjustmentApplied), ruleAction);
  }
  
  
  /**
   * Line actions pass their index; cart actions pass null so the suggestion is held at cart level.
   */
  protected void addApplicableManualRuleSuggestion(IState state, Double dAdjustmentPerUnit, Double dAdjustmentAvailable, Double dMaxAdjustmentPerUnit, Double dMaxAdjustmentAvailable) {
    if(lineId > -1) {
      ((YPMRuleEngineState) state).addApplicableManualRuleSuggestion(new Integer(lineId), dAdjustmentPerUnit, dAdjustmentAvailable, dMaxAdjustmentPerUnit, dMaxAdjustmentAvailable, ruleAction);
    } else {
      ((YPMRuleEngineState) state).addApplicableManualRuleSuggestion(null, dAdjustmentPerUnit, dAdjustmentAvailable, dMaxAdjustmentPerUnit, dMaxAdjustmentAvailable, ruleAction);   
    }
  }
  
  /**
   * Final, so subclasses cannot skip the eligibility check. If canExecuteAction rejects a coupon,
   * it has already recorded the rejection status, and neither execute nor the status update runs.
   */
  public final void perform(IState state) {

    if (canExecuteAction(state)) {			
      
      _cat.verbose("Performing an Action on path " + m_itemName);
      if(ruleAction!=null) {
        _cat.verbose("Performing Action with key " + ruleAction.getPricing_Rule_Action_Key());
      }
      
      execute(state);
      updateExecutionStatus(state);
    } 

  }
  
  /**
   * The default hook only logs. The status stays "YPM_RULE_APPLIED" and valid, so
   * updateExecutionStatus still records the rule as applied.
   */
  public void execute(IState state) {
    _cat.verbose("Executing Nothing !!");
  }  

  /**
   * These defaults hold until a subclass calls setActionExecutionStatus.
   */
  private String statusMsgCode = "YPM_RULE_APPLIED";
  private boolean isValid = true;
  private Map<String, Object> statusAttrMap = null;
  /**
   * Returns the status message code, validity and attribute map used to set the rule status.
   */
  public Map<String, Object> getActionExecutionStatus() {
    // A new map is built on each call from the three fields, under the keys that
    // updateExecutionStatus and updateRuleActionExecutionStatus read.
    Map<String, Object> excnStatusMap = new HashMap<String, Object>();
    excnStatusMap.put("StatusMsgCode", statusMsgCode);
    excnStatusMap.put("Valid", isValid);
    excnStatusMap.put("StatusAttribute", statusAttrMap); 
    return excnStatusMap;
  }

  /**
   * Overwrites all three status fields at once; a null attribute map is stored as null.
   */
  protected void setActionExecutionStatus(String statusMsgCode, Map<String, Object> statusAttrMap, boolean isValid) {
    this.statusAttrMap = statusAttrMap;
    this.statusMsgCode = statusMsgCode;
    this.isValid = isValid;
  }
  
  /**
   * For a coupon rule, the action is not executed if this coupon is exclusive and another coupon
   * has already been applied, or if an exclusive coupon has already been applied.
   */
  private boolean canExecuteAction(IState state) {

    _cat.verbose("Evaluating if current action ( " + this.toString() + " ) can be executed ");
    
    // A multi-line action skips this check because the rule's eligibility was decided once for all
    // of its actions.
    if(isPartOfMultiLineAction()) {
      _cat.verbose("Multiple actions from same rule. Execution condition already evaluated.");
      return true;
    }
    // The state's current rule must be an IBasePricingRule, or this cast fails.
    YPM_Pricing_Rule dbRule = ((IBasePricingRule) state.getCurrentRule()).getPricingCartRule();
    if(dbRule!=null && dbRule.isCouponRule()) {

      // A line action (lineId above 0) of a cart-level coupon rule passes without checks; lineId 0
      // does not take this shortcut.
      if(!dbRule.isItemRule() && lineId > 0) {
        return true;
      }      
      // Coupon flags live under "cart" for cart rules, or under the item-and-UOM key of the target
      // for item rules.
      String sPropertyToCheck = "cart";
      if(dbRule.isItemRule()) {
        // Only the first target item picks the key, and the list must not be empty.
        YPM_Pricing_Rule_Target_Item aTarget = dbRule.getPricing_Rule_Target_ItemList().get(0);
        ItemUOMStruct anItemStruct = new ItemUOMStruct(aTarget.getTarget_Item_ID(), aTarget.getTarget_UOM());
        sPropertyToCheck = (String) anItemStruct.getKey();
      }      
      
      boolean isAnyCouponApplied = false;
      boolean isAnyExclusiveCouponApplied = false;
      String sCouponId = "";
      _cat.verbose(" sPropertyToCheck : " + sPropertyToCheck);

      //Logic for handling rules ignored on price lock in case of an Item rule
      if(dbRule.isItemRule() && dbRule.ignoreRuleOnPriceLock()) {
        _cat.verbose("Item Rule and rule is ignored on price lock");
        // Reads the flags under the key plus "nonLocked"; getString adds any missing flag to the
        // state as "".
        String sIsCouponDiscounted = (String) getString(state, sPropertyToCheck + "nonLocked", "isCuponDiscounted").getProperty().getValue();
        isAnyCouponApplied = YFCObject.equals(sIsCouponDiscounted,"Y");
        String sIsExclusiveCouponDiscounted = (String) getString(state, sPropertyToCheck + "nonLocked","isExclusiveDiscounted").getProperty().getValue();
        isAnyExclusiveCouponApplied = YFCObject.equals(sIsExclusiveCouponDiscounted, "Y");
        sCouponId = (String) getString(state, sPropertyToCheck + "nonLocked","couponID").getProperty().getValue();
        
        // An exclusive coupon is refused if any coupon already applied on this path, and the
        // status carries the earlier coupon's ID.
        if(dbRule.getCoupon().isExclusive() && isAnyCouponApplied) {
          Map<String, Object> statusAttr = new HashMap<String, Object>();
          statusAttr.put("CouponID", sCouponId);
          ((IPricingState) state).addRuleExecutionStatus(dbRule, statusAttr, "YPM_RULE_EXCLUSIVE_COUPON_ORDER", true);
          _cat.verbose("This is exclusive coupon and another coupon ( " + sCouponId + " ) has already applied.");          
          return false;
        }
        
        // Any coupon is refused once an exclusive one has applied on this path.
        if (isAnyExclusiveCouponApplied) {
          Map<String, Object> statusAttr = new HashMap<String, Object>();
          statusAttr.put("CouponID", sCouponId);
          ((IPricingState) state).addRuleExecutionStatus(dbRule, statusAttr, "YPM_RULE_EXCLUSIVE_COUPON_ALREADY_ORDER", true);
          _cat.verbose("An exclusive coupon ( " + sCouponId + " ) has already applied.");          
          return false;
        }        
       }
      // Item rules ignored on price lock that pass the nonLocked checks are checked again here
      // against the plain key, so they must pass both.
      String sIsCouponDiscounted = (String) getString(state, sPropertyToCheck, "isCuponDiscounted").getProperty().getValue();
      isAnyCouponApplied = YFCObject.equals(sIsCouponDiscounted,"Y");
      String sIsExclusiveCouponDiscounted = (String) getString(state, sPropertyToCheck, "isExclusiveDiscounted").getProperty().getValue();
      isAnyExclusiveCouponApplied = YFCObject.equals(sIsExclusiveCouponDiscounted, "Y");
      sCouponId = (String) getString(state, sPropertyToCheck, "couponID").getProperty().getValue();

      // Same two refusals as above, against the cart or item key.
      if(dbRule.getCoupon().isExclusive() && isAnyCouponApplied) {
        Map<String, Object> statusAttr = new HashMap<String, Object>();
        statusAttr.put("CouponID", sCouponId);
        ((IPricingState) state).addRuleExecutionStatus(dbRule, statusAttr, "YPM_RULE_EXCLUSIVE_COUPON_ORDER", true);
        _cat.verbose("This is exclusive coupon and another coupon ( " + sCouponId + " ) has already applied.");          
        return false;
      }                  
      
      if (isAnyExclusiveCouponApplied) {
        Map<String, Object> statusAttr = new HashMap<String, Object>();
        statusAttr.put("CouponID", sCouponId);
        ((IPricingState) state).addRuleExecutionStatus(dbRule, statusAttr, "YPM_RULE_EXCLUSIVE_COUPON_ALREADY_ORDER", true);
        _cat.verbose("An exclusive coupon ( " + sCouponId + " ) has already applied.");          
        return false;
      }
    }    
    
    // Rules that are not coupon rules, and a null rule, always pass.
    return true;    
  }
  
  
  /**
   * Update execution status of rule
   */
  protected void updateExecutionStatus(IState state) 
  {
    
    // The status was already handled once for the rule, so nothing is recorded or flagged here.
    if(isPartOfMultiLineAction()) {
      _cat.verbose("Multiple actions from same rule. Execution status update skipped.");
      return ;
    }
    YPM_Pricing_Rule dbRule = ((IBasePricingRule) state.getCurrentRule()).getPricingCartRule();

    // Mirrors the shortcut in canExecuteAction: a line action of a cart rule records no status and
    // sets no coupon flags.
    if(dbRule!=null && !dbRule.isItemRule() && lineId > 0) {
      return;
    }    
    if(getActionExecutionStatus() == null || !getActionExecutionStatus().containsKey("StatusMsgCode")) {
      _cat.error("Execution Status is null || Status msg code is not set");
    }
    // Read before updateRuleActionExecutionStatus so the coupon branch below sees the code this
    // action set.
    String actionExecutionStatus = (String)getActionExecutionStatus().get("StatusMsgCode");
    if(dbRule != null) {
      updateRuleActionExecutionStatus(state, dbRule);
    }

    // Coupon flags are set only when the action ended as applied; a status such as
    // "YPM_RULE_ADJUSTMENT_NOT_VALID" leaves them untouched.
    if  (dbRule!=null && dbRule.isCouponRule() && YFCObject.equals(actionExecutionStatus, "YPM_RULE_APPLIED")) {

      String sPropertyToCheck = "cart";

      if(dbRule.isItemRule()) {
        YPM_Pricing_Rule_Target_Item aTarget = dbRule.getPricing_Rule_Target_ItemList().get(0);
        ItemUOMStruct anItemStruct = new ItemUOMStruct(aTarget.getTarget_Item_ID(), aTarget.getTarget_UOM());
        sPropertyToCheck = (String) anItemStruct.getKey();
      }
      // Item rules ignored on price lock write only the nonLocked flags and return, leaving the
      // plain key's flags as they were.
      if(dbRule.ignoreRuleOnPriceLock() && dbRule.isItemRule()) {
        getString(state,sPropertyToCheck + "nonLocked","isCuponDiscounted").getProperty().setValue("Y");
        // The coupon's Is_Exclusive value is stored as it is, and canExecuteAction later compares
        // it with "Y".
        getString(state,sPropertyToCheck + "nonLocked","isExclusiveDiscounted").getProperty().setValue(dbRule.getCoupon().getIs_Exclusive());
        getString(state,sPropertyToCheck + "nonLocked","couponID").getProperty().setValue(dbRule.getCoupon().getCoupon_ID());
        return;
      }
      getString(state,sPropertyToCheck,"isCuponDiscounted").getProperty().setValue("Y");   
      getString(state,sPropertyToCheck,"isExclusiveDiscounted").getProperty().setValue(dbRule.getCoupon().getIs_Exclusive());
      getString(state,sPropertyToCheck,"couponID").getProperty().setValue(dbRule.getCoupon().getCoupon_ID());   
    }

  }

  protected void updateRuleActionExecutionStatus(IState state, YPM_Pricing_Rule dbRule) {
    Map<String, Object> excnStatus = getActionExecutionStatus();
    String path = null;
    // Only manual rules are recorded under a cart or line path; the others keep a null path and
    // use the overload without one.
    if(dbRule.isManualRule()) {
      //Manual rule status is added under the cart or line path
      path = "cart";
      if(lineId > -1) {
        // Same format as m_itemName, so for lineId 2 the path is "line[2]".
        path = new StringBuffer("line[").append(lineId).append("]").toString();
      }
    }

    // A missing "Valid" key counts as valid.
    boolean isValid = excnStatus.containsKey("Valid") ? ((Boolean)excnStatus.get("Valid")).booleanValue() :true;
    
    if (path==null) {
      ((IPricingState) state).addRuleExecutionStatus(dbRule, (Map<String, Object>) excnStatus.get("StatusAttribute"), (String)excnStatus.get("StatusMsgCode"), isValid);
    } else {
      ((IPricingState) state).addRuleExecutionStatus(path, dbRule, (Map<String, Object>) excnStatus.get("StatusAttribute"), (String)excnStatus.get("StatusMsgCode"), isValid);  
    }
    _cat.verbose("Rule status is applied successfully: " + excnStatus.get("StatusMsgCode"));

  }    

  
  /**
   * Returns Manual Adjustment to apply
   */
  protected YPMPricedManualRuleAdjustment getManualRuleAdjustmentToApply(IState state, String path) {
    // Looks up the manual adjustment for the given path and the current rule; ruleAction is not
    // used here.
    YPM_Pricing_Rule dbRule = ((IBasePricingRule) state.getCurrentRule()).getPricingCartRule();
    return ((YPMRuleEngineState) state).getManualRuleAdjustmentToApply(path, dbRule);
  }

  /**
   * Validates the passed manual adjustment against RuleAction.Maximum_Manual_Adjustment, or against
   * RuleAction.Adjustment when no maximum is set.
   */
  protected boolean validatePassedManualAdjustment(YPMPricedManualRuleAdjustment adjToApply) {
    // Starts valid, and each later check runs only while it still holds.
    boolean bAdjustmentValid = true;

    // 1. Either the passed adjustment or the rule action's adjustment must be present
    // 2.1 If Max Manual Adjustment is not specified, the passed adjustment must equal the rule action's adjustment
    // 2.2 Otherwise the passed adjustment must lie between zero and the max manual adjustment
    if (adjToApply.getAdjustment() == null && ruleAction.getAdjustment() == null) {
      // Neither a passed nor a configured adjustment exists, so nothing could be applied.
      bAdjustmentValid = false;
    }

    // With no maximum, a passed value must equal the rule action's adjustment exactly. A null
    // passed value skips this check.
    if (bAdjustmentValid && ruleAction.getMaximum_Manual_Adjustment() == null && adjToApply.getAdjustment()!=null &&
        !YFCObject.equals(adjToApply.getAdjustment(), ruleAction.getAdjustment())) {
      bAdjustmentValid = false;
    }

    if (bAdjustmentValid && ruleAction.getMaximum_Manual_Adjustment() != null && adjToApply.getAdjustment()!=null ) {
      _cat.verbose("Max and passed adj are not null");
      // A positive maximum allows the range 0 to max; with max 10, 12 and -1 are refused and 5 is
      // accepted.
      if(YFCDoubleUtils.greaterThan( ruleAction.getMaximum_Manual_Adjustment() ,  0.0) ) {
        if (YFCDoubleUtils.greaterThan(adjToApply.getAdjustment() , ruleAction.getMaximum_Manual_Adjustment()) || YFCDoubleUtils.lessThan(adjToApply.getAdjustment(),0.0)) {
          bAdjustmentValid = false;
        }            	
      }   else {
        // A maximum of zero or below allows the range max to 0. With max -10, -12 and 3 are
        // refused and -4 is accepted; a maximum of exactly 0 accepts only 0.
        _cat.verbose("Max is less than zero, i.e discount " + ruleAction.getMaximum_Manual_Adjustment() + " adj to aply: " + adjToApply.getAdjustment());
        if (YFCDoubleUtils.lessThan(adjToApply.getAdjustment() , ruleAction.getMaximum_Manual_Adjustment()) || YFCDoubleUtils.greaterThan(adjToApply.getAdjustment(),0.0)) {
          bAdjustmentValid = false;
          _cat.verbose("Passed Adjustment is invalid");
        }              	
      }
    }

    // The action is marked not valid with the rule action's attributes, so updateExecutionStatus
    // records that code and sets no coupon flags.
    if (!bAdjustmentValid) { 
      setActionExecutionStatus("YPM_RULE_ADJUSTMENT_NOT_VALID",ruleAction.getAttrValueMap(), bAdjustmentValid);
    }
    _cat.verbose("Passed Adjustment : " + adjToApply + " is valid!!");
    return bAdjustmentValid;
  }
  
}
