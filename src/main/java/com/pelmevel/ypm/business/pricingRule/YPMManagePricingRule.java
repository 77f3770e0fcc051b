/*
 * Manages a pricing rule from an input element: it looks the rule up by the element's key data,
 * creates a new rule when nothing matches, then reads the element into the rule and saves it with
 * its children. These protected overrides plug into YPMManageEntityApi. After a manage, a
 * MANAGE_PRICING_RULE ON_SUCCESS event is raised when it is configured, and only then does the
 * base afterManage build the result.
 */
package com.pelmevel.ypm.business.pricingRule;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfs.core.YFSEventManager;
import com.pelmevel.ypm.bridge.YPMPricingBrigeUtil;
import com.pelmevel.ypm.business.pricelist.YPMManageEntityApi;
import com.pelmevel.ypm.business.pricingRule.customdb.YPM_Pricing_RuleCustomDBHomeImpl;

import java.util.HashMap;

/**
 * This API is exposed for Managing Pricing Rule.
 * For a given criteria, the Pricing Rule gets created if there was no previous match.
 * If there was any previous match then the details are modified.
 */

public class YPMManagePricingRule extends YPMManageEntityApi<YPM_Pricing_Rule>  {

  private static final YFCLogCategory _cat = YFCLogCategory.instance(
      YPMManagePricingRule.class);

  /**
   * The instance is created eagerly and shared, so it must hold no per-call state.
   */
  private static YPMManagePricingRule _instance = new YPMManagePricingRule();

  public static YPMManagePricingRule getInstance() {
    return _instance;
  }
  
  protected void deleteEntity(YPM_Pricing_Rule entity){
    entity.deleteRecursive();
  }
  
  protected YPM_Pricing_Rule getEntity(YFSContext ctx, YFCElement inDocElem){
    // A null result means no existing rule matched, so the element's data goes into a fresh
    // instance and is inserted rather than modified.
    YPM_Pricing_Rule aRule = 
        YPM_Pricing_RuleCustomDBHomeImpl.getInstance().selectWithKey(ctx, inDocElem);
    if(aRule == null){
      aRule   = YPM_Pricing_Rule.newInstance(ctx);
    }
    return aRule;
  }
  
  protected void loadAndUpdateEntity(YPM_Pricing_Rule entity, YFCElement inDocElem){
    entity.readXML(inDocElem);
    entity.updateRecursive();
  }
  
  protected YFCDocument afterManage(YFSContext ctx, 
      String operation, YPM_Pricing_Rule entity, YFCElement inDocElem){
    // The event is raised before the base result is built, so a failure while raising it stops the
    // manage call from returning.
    raiseManageEvent(ctx, operation, entity);
    return super.afterManage(ctx, operation, entity, inDocElem);
  }
  
  private void raiseManageEvent(YFSContext oCtx, String sOperation, YPM_Pricing_Rule aRule) {
    YFSEventManager oEventMgr = new YFSEventManager();
    // The template lookup and XML build run only when the event is configured, so unconfigured
    // installs pay nothing.
    if (oEventMgr.isRaiseEventReqd(oCtx, "MANAGE_PRICING_RULE", "ON_SUCCESS"))
    {
      YFCDocument templateDoc = YPMPricingBrigeUtil.getEventTemplate(oCtx,
          "MANAGE_PRICING_RULE", "ON_SUCCESS");
      YFCDocument eventDoc = YFCDocument.createDocument();
      YFCElement eventElem = aRule.getXML(eventDoc, templateDoc
          .getDocumentElement());
      eventDoc.appendChild(eventElem);
      // Operation is added when the template's root asks for it, or when the root has no
      // attributes at all and so takes full output.
      if (templateDoc.getDocumentElement().hasAttribute("Operation")
          || templateDoc.getDocumentElement().getAttributes().size() <= 0) {
        eventElem.setAttribute("Operation", sOperation);
      }
      oEventMgr.raiseEvent(oCtx, new HashMap<String, Object>(), eventDoc,
          "MANAGE_PRICING_RULE", "ON_SUCCESS", null);
    }
  }

}
