/*
 * Adds an attribute-value map and a readable label to a pricing rule action. getAttrValueMap takes
 * each XML attribute name of the action, drops the rule key, lock and audit columns, and keeps
 * each remaining attribute whose value is not null. toString joins quantity, order total,
 * adjustment type and the owning rule's coupon ID or rule name with "::".
 */
package com.pelmevel.ypm.customdb;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class YPM_Pricing_Rule_ActionImpl extends YPM_Pricing_Rule_Action {
    
    /**
     * Names left out of getAttrValueMap; the list is filled once at class load and shared by all
     * instances.
     */
    private static List<String> oDBHouseKeepingAttrs = new ArrayList<String>();
    static {
        oDBHouseKeepingAttrs.add("PricingRuleKey");
        oDBHouseKeepingAttrs.add("Lockid");
        oDBHouseKeepingAttrs.add("Createts");
        oDBHouseKeepingAttrs.add("Modifyts");
        oDBHouseKeepingAttrs.add("Createprogid");
        oDBHouseKeepingAttrs.add("Modifyprogid");
        oDBHouseKeepingAttrs.add("Createuserid");
        oDBHouseKeepingAttrs.add("Modifyuserid");
    }
    
    private Set<String> getAttributes() {
        Set<String> oAttrSet = new HashSet<String>(this.getXMLAttributeNames());
        oAttrSet.removeAll(oDBHouseKeepingAttrs);
        return oAttrSet;
    }
    
    @Override
    public Map<String, Object> getAttrValueMap() {
        Map<String, Object> attrValueMap = new HashMap<String, Object>();
        Iterator<String> iter = getAttributes().iterator();
        while (iter.hasNext()) {
            String attrName = iter.next();
            Object val = this.getAttrForXMLName(attrName);
            if (val != null) {
                attrValueMap.put(attrName, val);
            }
        }
        return attrValueMap;
    }
    
    @Override
    public String toString() {
        StringBuffer sbuf = new StringBuffer("Action");
        sbuf.append("::").append(this.getQuantity()).append("::").append(this.getOrder_Total()).append("::").append(this.getAdjustment_Type()).append("::");
        // The label needs the owning rule to be reachable, and for a coupon rule its coupon as
        // well, since the coupon ID replaces the rule name.
        if (this.getPricingRule().isCouponRule()) {
            sbuf.append(this.getPricingRule().getCoupon().getCoupon_ID());
        } else {
            sbuf.append(this.getPricingRule().getPricing_Rule_Name());
        }
        return sbuf.toString();
    }
}
