/*
 * Applies, checks and configures a pricing rule entity when it is read from an input element, and
 * answers lookups about its targets, actions and assignments. In readXML, a checkpoint is taken,
 * input flags and, on update, identity attributes are stripped, and the superclass applies the
 * rest. New records are then defaulted and checked for mandatory fields, while existing ones are
 * checked for blanked fields. Next come the flag-combination checks, the value checks against
 * common codes, dates and currency, and finally the rule configurator. The checkpoint must exist
 * before super.readXML, because every hasAttributeChanged call compares against it by name. Delete
 * handling stops assignments owned by the rule's own organization from blocking a delete.
 */
package com.pelmevel.ypm.customdb;

import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_AssignmentDBHome;
import com.pelmevel.shared.dbi.YFS_Common_Code;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Assignment;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Target_Item;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCCurrencyUtils;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCAttrType;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCDateUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSRuleManager;
import com.pelmevel.ypm.business.cartPricer.apps.ItemUOMStruct;
import com.pelmevel.ypm.business.pricingRule.manage.YPMPricingRuleConfigurator;
import com.pelmevel.ypm.util.YPMUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YPM_Pricing_RuleImpl extends YPM_Pricing_Rule {
    
    /**
     * @return true if the field "Ignore_Rule_On_Price_Lock" of the object is "Y"
     */
    @Override
    public boolean ignoreRuleOnPriceLock() {
        return YFCObject.equals(this.getIgnore_Rule_On_Price_Lock(), "Y");
    }
    
    /**
     * @return true if the field "Distribute_Adjustment" of the object is "Y"
     */
    @Override
    public boolean distributeAdjustment() {
        return YFCObject.equals(this.getDistribute_Adjustment(), "Y");
    }
    
    /**
     * This method is used to serialize the data from the input XML (readable format) to the DB type.
     * 
     * @param element
     * @return the value returned by the superclass readXML
     */
    @Override
    public YPM_Pricing_Rule readXML(YFCElement element) {
        YFSContext oCtx = (YFSContext) this.getDBContext();
        // The checkpoint name is the transaction ID followed by the entity class name; the same
        // string is passed to both validation helpers so their hasAttributeChanged calls compare
        // against the values held before the element was applied.
        String sCheckPoint = oCtx.getTxnID() + this.getEntityClassName();
        this.createCheckPoint(sCheckPoint);
        
        // These two flags are never taken from the input; IsCouponRule is only set to "Y" by
        // defaultMandatoryAttributes, when a coupon is loaded on a new record.
        element.removeAttribute("IsCouponRule");
        element.removeAttribute("IsItemRule");
        
        // Removing these before super.readXML keeps the stored values on update, so the later
        // checks for existing records never see a changed type, category, organization or manual
        // flag.
        if (!this.isNewRecord()) {
            // Attributes that should not be changed when user modifies rule
            element.removeAttribute("RuleType");
            element.removeAttribute("RuleCategory");
            element.removeAttribute("OrganizationCode");
            element.removeAttribute("IsManualRule");
        }
        
        // The superclass result is kept and returned unchanged once every check below has passed.
        YPM_Pricing_Rule oldVal = super.readXML(element);
        
        // Defaulting runs before validation so that a coupon rule without a name, or a rule
        // without a status, can pass the mandatory checks with the defaulted values.
        if (this.isNewRecord()) {
            this.defaultMandatoryAttributes();
            this.validateMandatoryAttributes();
        } else {
            // Because IsCouponRule was stripped from the input, this compares a loaded coupon
            // against the stored flag; an existing rule that has a coupon but is not marked as a
            // coupon rule fails with YPM10092.
            if (this.isCouponLoaded() && !this.isCouponRule()) {
                YFCException yex = new YFCException("YPM10092");
                yex.setAttribute("PricingRuleKey", this.getPricing_Rule_Key());
                yex.setAttribute("PricingRuleName", this.getPricing_Rule_Name());
                yex.setAttribute("OrganizationCode", this.getOrganization_Code());
                throw yex;
            }
            this.validateAttributesModifications(sCheckPoint);
        }
        
        // This and the next two checks run for new and existing records alike: a manual rule may
        // not be a coupon rule, may not ignore manual adjustments, and may not be in the SHIPPING
        // category.
        if (this.isManualRule() && this.isCouponRule()) {
            YFCException yex = new YFCException("YPM10081");
            yex.setAttribute("PricingRuleKey", this.getPricing_Rule_Key());
            yex.setAttribute("PricingRuleName", this.getPricing_Rule_Name());
            yex.setAttribute("OrganizationCode", this.getOrganization_Code());
            yex.setAttribute("IsCouponRule", this.getIs_Coupon_Rule());
            yex.setAttribute("IsManualRule", this.getIs_Manual_Rule());
            // The coupon ID is added to the error only when both the coupon and its ID are
            // present, so a coupon rule without a loaded coupon still reports the other
            // attributes.
            if (!YFCObject.isVoid(this.getCoupon()) && !YFCObject.isVoid(this.getCoupon().getCoupon_ID())) {
                yex.setAttribute("CouponID", this.getCoupon().getCoupon_ID());
            }
            throw yex;
        }
        
        if (this.ignoreRuleOnManualAdjustment() && this.isManualRule()) {
            YFCException yex = new YFCException("YPM10082");
            yex.setAttribute("PricingRuleKey", this.getPricing_Rule_Key());
            yex.setAttribute("PricingRuleName", this.getPricing_Rule_Name());
            yex.setAttribute("OrganizationCode", this.getOrganization_Code());
            yex.setAttribute("IgnoreRuleOnManualAdjustment", this.getIgnore_Rule_On_Manual_Adjustment());
            yex.setAttribute("IsManualRule", this.getIs_Manual_Rule());
            throw yex;
        }
        
        if (this.isManualRule() && YFCObject.equals(this.getRule_Category(), "SHIPPING")) {
            YFCException yex = new YFCException("YPM10084");
            yex.setAttribute("PricingRuleKey", this.getPricing_Rule_Key());
            yex.setAttribute("PricingRuleName", this.getPricing_Rule_Name());
            yex.setAttribute("OrganizationCode", this.getOrganization_Code());
            yex.setAttribute("RuleCategory", this.getRule_Category());
            yex.setAttribute("IsManualRule", this.getIs_Manual_Rule());
            throw yex;
        }
        
        // Value checks come after the flag checks, and the configurator runs only if nothing above
        // has thrown.
        this.validateAttributeValues(oCtx, sCheckPoint);
        
        YPMPricingRuleConfigurator ruleConfigurator = YPMPricingRuleConfigurator.getInstance(this);
        ruleConfigurator.configure();
        
        return oldVal;
    }
    
    /**
     * @return true if the field "Is_Coupon_Rule" is "Y"
     */
    @Override
    public boolean isCouponRule() {
        return this.equals(this.getIs_Coupon_Rule(), "Y");
    }
    
    @Override
    public boolean isItemRule() {
        return this.equals(this.getIs_Item_Rule(), "Y");
    }
    
    @Override
    public boolean isManualRule() {
        return this.equals(this.getIs_Manual_Rule(), "Y");
    }
    
    @Override
    public boolean ignoreRuleOnManualAdjustment() {
        return this.equals(this.getIgnore_Rule_On_Manual_Adjustment(), "Y");
    }
    
    @Override
    public boolean isItemAttributeValueRule() {
        return this.equals(this.getIs_Item_Attribute_Value_Rule(), "Y");
    }
    
    /**
     * Only attributes changed since the checkpoint are checked, so an update may leave a field out
     * but cannot blank it; each failure throws YPM10002 naming the blanked field with an empty
     * value.
     */
    private void validateAttributesModifications(String sCheckPoint) {
        // If the name is changed, then it should not be empty.
        if (this.hasAttributeChanged(sCheckPoint, "PricingRuleName") && YFCObject.isVoid(this.getPricing_Rule_Name())) {
            YFCException yex = new YFCException("YPM10002");
            yex.setAttribute("PricingRuleName", "");
            throw yex;
        }
        
        if (this.hasAttributeChanged(sCheckPoint, "StartDateActive") && YFCObject.isVoid(this.getStart_Date_Active())) {
            YFCException yex = new YFCException("YPM10002");
            yex.setAttribute("StartDateActive", "");
            throw yex;
        }
        
        if (this.hasAttributeChanged(sCheckPoint, "EndDateActive") && YFCObject.isVoid(this.getEnd_Date_Active())) {
            YFCException yex = new YFCException("YPM10002");
            yex.setAttribute("EndDateActive", "");
            throw yex;
        }
        
        // If PricingStatus is changed, then it should not be empty.
        if (this.hasAttributeChanged(sCheckPoint, "PricingStatus") && YFCObject.isVoid(this.getPricing_Status())) {
            YFCException yex = new YFCException("YPM10002");
            yex.setAttribute("PricingStatus", "");
            throw yex;
        }
    }
    
    /**
     * On create or change, the status must exist as a PRICING_STATUS common code for the rule's
     * organization, unless it was filled in with INACTIVE by defaultMandatoryAttributes, which
     * marks that case with DefaultedPricingStatus.
     */
    private void validateAttributeValues(YFSContext oCtx, String sCheckPoint) {
        if (!YFCObject.equals(this.getAttribute("DefaultedPricingStatus"), "Y") &&
                (this.isNewRecord() || this.hasAttributeChanged(sCheckPoint, "PricingStatus"))) {
            YFS_Common_Code oCode = YFSRuleManager.getCommonCode((YFSContext) this.getDBContext(),
                    "PRICING_STATUS", this.getPricing_Status(), null, this.getOrganization_Code());
            if (YFCObject.isVoid(oCode)) {
                YFCException yex = new YFCException("YPM10012");
                yex.setAttribute("PricingStatus", this.getPricing_Status());
                throw yex;
            }
        }
        
        // The date check runs when either date is new or changed, and throws YPM10013 when GTE
        // reports the start date as not before the end date; for example, a start date equal to
        // the end date is rejected, whatever the true flag adds.
        if ((this.isNewRecord() || this.hasAttributeChanged(sCheckPoint, "StartDateActive") || this.hasAttributeChanged(sCheckPoint, "EndDateActive")) &&
                YFCDateUtils.GTE(this.getStart_Date_Active(), this.getEnd_Date_Active(), true)) {
            YFCException yex = new YFCException("YPM10013");
            yex.setAttribute("StartDateActive", this.getStart_Date_Active().getString());
            yex.setAttribute("EndDateActive", this.getEnd_Date_Active().getString());
            throw yex;
        }
        
        // Currency is optional; it is validated against the organization only when present and new
        // or changed.
        if (!isVoid(this.getCurrency()) &&
                (this.isNewRecord() || this.hasAttributeChanged(sCheckPoint, "Currency"))) {
            (new YFCCurrencyUtils()).validateCurrency(oCtx, this.getCurrency(), this.getOrganization_Code());
        }
    }
    
    /**
     * A coupon loaded with a new rule marks the rule as a coupon rule and gives the coupon the
     * rule's organization; a coupon rule without a name then takes its coupon ID as the name, and
     * a missing status becomes INACTIVE.
     */
    private void defaultMandatoryAttributes() {
        if (this.isNewRecord() && this.isCouponLoaded()) {
            this.setIs_Coupon_Rule("Y");
            this.getCoupon().setOrganization_Code(this.getOrganization_Code());
        }
        
        if (this.isCouponRule() && this.isVoid(this.getPricing_Rule_Name())) {
            this.setPricing_Rule_Name(this.getCoupon().getCoupon_ID());
        }
        
        if (YFCObject.isVoid(this.getPricing_Status())) {
            this.setPricing_Status("INACTIVE");
            this.setAttribute("DefaultedPricingStatus", "Y");
        }
    }
    
    /**
     * Checks run in a fixed order and the first missing field throws YPM10000 naming it, so the
     * start date is reported before the end date, organization, type, category and name.
     */
    private void validateMandatoryAttributes() {
        if (YFCObject.isVoid(this.getStart_Date_Active())) {
            YFCException yex = new YFCException("YPM10000");
            yex.setAttribute("StartDateActive", "");
            throw yex;
        }
        
        if (YFCObject.isVoid(this.getEnd_Date_Active())) {
            YFCException yex = new YFCException("YPM10000");
            yex.setAttribute("EndDateActive", "");
            throw yex;
        }
        
        if (YFCObject.isVoid(this.getOrganization_Code())) {
            YFCException yex = new YFCException("YPM10000");
            yex.setAttribute("OrganizationCode", "");
            throw yex;
        }
        
        // A rule may only be created under the organization that getPricingOrganizationCode
        // returns for its own code; if that call maps organization A to B, creating under A fails
        // with YPM10091 carrying both codes.
        String sPricingOrg = YPMUtils.getPricingOrganizationCode((YFSContext) this.getDBContext(), this.getOrganization_Code());
        if (!YFCObject.equals(sPricingOrg, this.getOrganization_Code())) {
            YFCException yex = new YFCException("YPM10091");
            yex.setAttribute("OrganizationCode", this.getOrganization_Code());
            yex.setAttribute("PricingOrganizationCode", sPricingOrg);
            throw yex;
        }
        
        if (YFCObject.isVoid(this.getRule_Type())) {
            YFCException yex = new YFCException("YPM10000");
            yex.setAttribute("RuleType", "");
            throw yex;
        }
        
        if (YFCObject.isVoid(this.getRule_Category())) {
            YFCException yex = new YFCException("YPM10000");
            yex.setAttribute("RuleCategory", "");
            throw yex;
        }
        
        if (YFCObject.isVoid(this.getPricing_Rule_Name())) {
            YFCException yex = new YFCException("YPM10000");
            yex.setAttribute("PricingRuleName", "");
            throw yex;
        }
        
        // Type and category must each exist as common codes for the organization, and fail with
        // YPM10036 and YPM10037.
        YFS_Common_Code oCode = YFSRuleManager.getCommonCode((YFSContext) this.getDBContext(),
                "RULE_TYPE", this.getRule_Type(), null, this.getOrganization_Code());
        if (YFCObject.isVoid(oCode)) {
            YFCException yex = new YFCException("YPM10036");
            yex.setAttribute("RuleType", this.getRule_Type());
            throw yex;
        }
        
        oCode = YFSRuleManager.getCommonCode((YFSContext) this.getDBContext(),
                "RULE_CATEGORY", this.getRule_Category(), null, this.getOrganization_Code());
        if (YFCObject.isVoid(oCode)) {
            YFCException yex = new YFCException("YPM10037");
            yex.setAttribute("RuleCategory", this.getRule_Category());
            throw yex;
        }
    }
    
    /**
     * Builds one ItemUOMStruct per target item, keyed by its getKey value; targets sharing a key
     * keep only the last one in list order.
     */
    public Map getTarget_ItemUOMStruct_Map() {
        Map oMap = new HashMap();
        Iterator iter = this.getPricing_Rule_Target_ItemList().iterator();
        while (iter.hasNext()) {
            YPM_Pricing_Rule_Target_Item targetSkuBean = (YPM_Pricing_Rule_Target_Item) iter.next();
            ItemUOMStruct aSku = new ItemUOMStruct(targetSkuBean.getTarget_Item_ID(),
                    targetSkuBean.getTarget_UOM());
            oMap.put(aSku.getKey(), aSku);
        }
        return oMap;
    }
    
    // First target item of the rule, cached on first access
    private YPM_Pricing_Rule_Target_Item aPricingRuleTarget = null;
    
    /**
     * This getter and getXTargetUom share the cached first target. Once set, it is reused even if
     * the target list changes later. A null or empty list leaves the cache null, so the lookup is
     * retried on the next call and null is returned.
     */
    public String getXTargetItemID() {
        if (this.aPricingRuleTarget == null) {
            List olist = this.getPricing_Rule_Target_ItemList();
            if ((olist != null) && (olist.size() > 0)) {
                this.aPricingRuleTarget = (YPM_Pricing_Rule_Target_Item) olist.get(0);
            }
        }
        if (this.aPricingRuleTarget == null) {
            return null;
        }
        return this.aPricingRuleTarget.getTarget_Item_ID();
    }
    
    /**
     * The item ID and UOM returned by this pair always come from the same cached target.
     */
    public String getXTargetUom() {
        if (this.aPricingRuleTarget == null) {
            List olist = this.getPricing_Rule_Target_ItemList();
            if ((olist != null) && (olist.size() > 0)) {
                this.aPricingRuleTarget = (YPM_Pricing_Rule_Target_Item) olist.get(0);
            }
        }
        if (this.aPricingRuleTarget == null) {
            return null;
        }
        return this.aPricingRuleTarget.getTarget_UOM();
    }
    
    /**
     * The single placeholder takes the pricing rule key, and actions come back sorted by order
     * total, then by quantity.
     */
    protected String getPricing_Rule_ActionListWhereClause() {
        StringBuffer sbuf = new StringBuffer();
        sbuf.append(" WHERE ");
        sbuf.append("YPM_PRICING_RULE_ACTION.PRICING_RULE_KEY= ");
        sbuf.append(" ?");
        sbuf.append(" ORDER BY ORDER_TOTAL, QUANTITY ");
        return sbuf.toString();
    }
    
    /**
     * Narrows the base assignment clause to one enterprise. The values bind in placeholder order,
     * the rule key for the base clause and then the enterprise code appended here.
     * Integer.MAX_VALUE is passed as the row limit.
     */
    @Override
    public List<YPM_Pricing_Rule_Assignment> getPricingRuleAssignmentList(String sEnterpriseCode) {
        String whereClause = getPricingRuleAssignmentListWhereClause();
        StringBuffer sbuf = new StringBuffer(whereClause);
        sbuf.append(" AND ");
        sbuf.append("YPM_PRICING_RULE_ASSIGNMENT");
        sbuf.append(".");
        sbuf.append("ENTERPRISE_CODE");
        sbuf.append(" =  ? ");
        
        Object[] arr = { new YFCAttrType("PricingRuleKey", YFCEntityDBHome.fixDBStringForPS(getPricing_Rule_Key()), "String"),
                new YFCAttrType("EnterpriseCode", YFCEntityDBHome.fixDBStringForPS(sEnterpriseCode), "String")};
        
        return YPM_Pricing_Rule_AssignmentDBHome.getInstance().listEntitiesWithWhereClausePS(getDBContext(), sbuf.toString(), Integer.MAX_VALUE, null, arr);
    }
    
    /**
     * For a coupon rule whose coupon has its assignment list loaded, that list is replaced by an
     * empty one first, so the superclass delete finds no loaded coupon assignments.
     */
    @Override
    public void deleteRecursive() {
          if(this.isCouponRule() && this.getCoupon() != null
             && this.getCoupon().isPricingRuleAssignmentListLoaded()) {
             this.getCoupon().setPricingRuleAssignmentList(new ArrayList<YPM_Pricing_Rule_Assignment>());
          }
          super.deleteRecursive();
       }
       
        /**
         * Assignments only block the delete when some belong to another enterprise. With 3
         * assignments, all under the rule's organization, the list is emptied so
         * super.validateDelete sees none; with 3 assignments of which 2 are the organization's
         * own, the counts differ and all 3 are checked.
         */
        @Override
       public void validateDelete() throws YFCDBException {
          List<YPM_Pricing_Rule_Assignment> allAssignmentList = this.getPricingRuleAssignmentList();
          if(allAssignmentList.size() > 0) {
             List<YPM_Pricing_Rule_Assignment> pricingOrgOwnedAssignmentList = this.getPricingRuleAssignmentList(this.getOrganization_Code());
             // Assignments that all belong to the rule's organization do not block the delete
             if(YFCObject.equals(allAssignmentList.size(), pricingOrgOwnedAssignmentList.size())) {
                this.setPricingRuleAssignmentList(new ArrayList<YPM_Pricing_Rule_Assignment>());
             }
          }
          super.validateDelete();
          // The full list is put back after validation, so later code sees the rule's real
          // assignments rather than the emptied list.
          this.setPricingRuleAssignmentList(allAssignmentList);
       }
}
