/*
 * Manages assignments that link a pricing rule, and for coupon rules also its coupon, to an
 * enterprise. getEntity finds the linked rule from either a PricingRuleKey or nested
 * PricingRule/Coupon elements. That lookup also rewrites the input: it writes PricingRuleKey back
 * and removes both child elements, so the assignment lookup and the later readXML see only flat
 * attributes. beforeInsert checks that EnterpriseCode names an enterprise. beforeModify drops the
 * nested elements so the existing assignment's link is not changed.
 */
package com.pelmevel.ypm.business.pricingRule;

import com.pelmevel.shared.dbclasses.YPM_CouponDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricing_RuleDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_AssignmentDBHome;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Assignment;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ypm.business.pricelist.YPMManageEntityApi;
import com.pelmevel.ypm.business.pricingRule.customdb.YPM_Pricing_RuleCustomDBHomeImpl;
import com.pelmevel.ypm.util.YPMUtils;

/**
 * This API is exposed for Managing Pricing Rule AssignmentManager.
 * Here the association happens between the Priceable Item and the Pricing Rule.
 */

public class YPMManagePricingRuleAssignment extends YPMManageEntityApi<YPM_Pricing_Rule_Assignment>  {

  /**
   * Private constructor plus an eager static instance, so getInstance is the only way in.
   */
  private static final YPMManagePricingRuleAssignment _instance = 
      new YPMManagePricingRuleAssignment();
  private static final YFCLogCategory _cat = YFCLogCategory.instance(YPMManagePricingRuleAssignment.class);

  private YPMManagePricingRuleAssignment() {
    super();
  }

  public static YPMManagePricingRuleAssignment getInstance() {
    return _instance;
  }
  
  protected void beforeInsert(
      YFSContext ctx, YPM_Pricing_Rule_Assignment entity, YFCElement inDocElem){
    // An empty EnterpriseCode fails with YPM10030 before any organization lookup.
    if(YFCObject.isVoid(inDocElem.getAttribute("EnterpriseCode") )) {
      YFCException yex = new YFCException ( "YPM10030" );
      yex.setAttribute ("EnterpriseCode", "");
      throw yex;
    }
    
    YFS_Organization  oOrg = YCPFactory.getInstance().getOrganization(ctx, 
        inDocElem.getAttribute("EnterpriseCode") );
    if(!oOrg.isEnterprise()){
      YFCException yex = new YFCException ( "YFS10113" );
      yex.setAttribute ("EnterpriseCode",
                        inDocElem.getAttribute("EnterpriseCode") );
      throw yex;
    }
    
    // getEntity usually sets the rule already; this covers entities whose rule was not loaded
    // there.
    if((!entity.isPricing_RuleLoaded() )) {
      YPM_Pricing_Rule oPR = setPricingRuleKey(ctx, inDocElem);
      if(oPR !=null){
        entity.setPricing_Rule(oPR);
      }
    }
  }
  
  protected void beforeModify(YFSContext ctx, YPM_Pricing_Rule_Assignment entity, 
      YFCElement inDocElem){
    // The nested PricingRule and Coupon elements are removed so a modify cannot re-point the
    // assignment to another rule.
    YFCElement pricingRuleElem = inDocElem.getChildElement("PricingRule");
    YFCElement couponElem = inDocElem.getChildElement("Coupon");
    
    if(pricingRuleElem != null){
      inDocElem.removeChild(pricingRuleElem);
    }
    if(couponElem != null){
      inDocElem.removeChild(couponElem);
    }
    
  }
  
  
  protected YPM_Pricing_Rule_Assignment getEntity(YFSContext ctx, YFCElement inDocElem){
    
    YPM_Pricing_Rule oPR = null;
    // The rule is resolved only when no assignment key is given; with a key, the existing record
    // is found directly.
    if(YFCObject.isVoid( inDocElem.getAttribute("PricingRuleAssignmentKey") )) {
      if(YFCObject.isVoid(inDocElem.getAttribute("EnterpriseCode") )) {
        YFCException yex = new YFCException ( "YPM10030" );
        yex.setAttribute ("EnterpriseCode", "");
        throw yex;
      }
      oPR = setPricingRuleKey(ctx, inDocElem);
    }
    
    // Runs after setPricingRuleKey, so the element now carries the resolved PricingRuleKey and no
    // nested children.
    YPM_Pricing_Rule_Assignment oPRA = 
        YPM_Pricing_Rule_AssignmentDBHome.getInstance().selectWithKey(ctx, inDocElem);
    
    if(oPRA == null){
      oPRA = YPM_Pricing_Rule_Assignment.newInstance(ctx);
    }
    if(oPR != null){
      oPRA.setPricing_Rule(oPR);
      // Coupon rules pass their coupon on to the assignment as well.
      if(oPR.isCouponRule()){
        oPRA.setCoupon(oPR.getCoupon());
      }
    }
    return oPRA;
  }

  /**
   * Returns null when PricingRuleKey is already set, but in both cases strips the nested elements
   * from the element it is given.
   */
  private YPM_Pricing_Rule setPricingRuleKey(YFSContext oCtx, YFCElement element){
    YPM_Pricing_Rule oPR = null;
    String sEntCode = element.getAttribute("EnterpriseCode");
    String sOrgCode = YPMUtils.getPricingOrganizationCode(oCtx, sEntCode );

    YFCElement pricingRuleElem = element.getChildElement(
        YPM_Pricing_RuleDBHome.getInstance().getXMLName(), true);
    YFCElement couponElem = element.getChildElement(
        YPM_CouponDBHome.getInstance().getXMLName(), true);
    // Any OrganizationCode in the input is overwritten with the pricing organization derived from
    // the enterprise.
    pricingRuleElem.setAttribute("OrganizationCode", sOrgCode);
    if(YFCObject.isVoid( element.getAttribute("PricingRuleKey") )) {
      // Fails when there is no CouponKey and either the organization code is empty or both
      // PricingRuleName and CouponID are empty. For example, with no CouponKey, OrganizationCode
      // "ORG1", no rule name and no CouponID, it throws YPM10052.
      if(( YFCObject.isVoid( couponElem.getAttribute("CouponKey")))
          &&(YFCObject.isVoid(pricingRuleElem.getAttribute("OrganizationCode"))
            || (
                (YFCObject.isVoid(pricingRuleElem.getAttribute("PricingRuleName")))
                && YFCObject.isVoid(couponElem.getAttribute("CouponID"))
              )
            )
           ) {
        YFCException yex = new YFCException ( "YPM10052" );
        yex.setAttribute ("PricingRuleKey", "");
        yex.setAttribute ("PricingRuleName", pricingRuleElem.getAttribute("PricingRuleName"));
        yex.setAttribute ("OrganizationCode", pricingRuleElem.getAttribute("OrganizationCode"));
        yex.setAttribute ("CouponID", couponElem.getAttribute("CouponID"));
        yex.setAttribute ("CouponKey", couponElem.getAttribute("CouponKey"));
        throw yex;
      }

      // The coupon element is moved under the rule element so the custom lookup can match the rule
      // by its coupon.
      pricingRuleElem.appendChild(element.removeChild(couponElem));

      oPR = YPM_Pricing_RuleCustomDBHomeImpl.getInstance().
                          selectWithKey(oCtx, pricingRuleElem);
      if(oPR == null) {
        YFCException yex = new YFCException ( "YPM10063" );
        yex.setAttribute ("PricingRuleKey", "");
        yex.setAttribute ("PricingRuleName", pricingRuleElem.getAttribute("PricingRuleName"));
        yex.setAttribute ("OrganizationCode", pricingRuleElem.getAttribute("OrganizationCode"));
        yex.setAttribute ("CouponID", couponElem.getAttribute("CouponID"));
        yex.setAttribute ("CouponKey", couponElem.getAttribute("CouponKey"));
        throw yex;
      }
      // The key is written back so the assignment's selectWithKey and readXML pick up the rule
      // link.
      element.setAttribute("PricingRuleKey", oPR.getPricing_Rule_Key());
    }
    // In the path where a key was given, the coupon child is still attached here and has to be
    // removed.
    if (element.getChildElement("Coupon")!= null ){

      element.removeChild(element.getChildElement("Coupon"));
    }
    element.removeChild(pricingRuleElem);
    return oPR;
  }
  
  protected void deleteEntity(YPM_Pricing_Rule_Assignment entity){
    entity.deleteRecursive();
  }
  
  protected void loadAndUpdateEntity(YPM_Pricing_Rule_Assignment entity, YFCElement inDocElem){
    entity.readXML(inDocElem);
    entity.updateRecursive();
  }

}
