/*
 * Collects manual pricing rule references from the header adjustments and from each line's
 * adjustments, deduplicated as rule keys and rule names. It then loads the matching manual rules
 * for the priceable's pricing organization in one query. If there is nothing to look up, it
 * returns an empty list without touching the database.
 */
package com.pelmevel.ypm.business.cartPricer.apps.manualadjrule;

import com.pelmevel.shared.dbclasses.YPM_Pricing_RuleDBHome;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.pricing.YPMManualRuleHeaderAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMManualRuleLineAdjustment;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntity;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntityLine;
import com.pelmevel.ypm.business.coupons.apps.YPMCouponLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class has methods to determine the object to load.
 * 
 */
public class YPMManualAdjustmentRuleLoader {
    
    private static final YFCLogCategory _cat = YFCLogCategory.instance(YPMCouponLoader.class);
    
    /**
     * getPricingLineList is iterated without a null check, so the priceable must supply a line
     * list, even an empty one. A null header adjustment list is tolerated.
     */
    public static List<YPM_Pricing_Rule> getAllManualRules(YFSContext oCtx, IYPMPriceableEntity priceable) {
        
        // These lists keep each identifier once through contains checks, so repeated references
        // produce no duplicates in the IN clauses.
        List<String> ruleNameList = new ArrayList<String>();
        List<String> ruleKeyList = new ArrayList<String>();
        
        List<YPM_Pricing_Rule> manualRuleList = new ArrayList<YPM_Pricing_Rule>();//adding all the rules
        
        
        List<YPMManualRuleHeaderAdjustment> hdrManualAdjList = priceable.getManualRuleAdjustmentList();
        
        if (hdrManualAdjList != null) {
            Iterator<YPMManualRuleHeaderAdjustment> iter = hdrManualAdjList.iterator();
            
            while (iter.hasNext()) {
                YPMManualRuleHeaderAdjustment hdrManualAdj = iter.next();

                // A key takes precedence over a name. An adjustment with key K1 and name N1 adds
                // only K1, and one with neither is ignored.
                if (!YFCObject.isVoid(hdrManualAdj.getPricing_Rule_Key())) {

                    if(!ruleKeyList.contains(hdrManualAdj.getPricing_Rule_Key())){                        
                        ruleKeyList.add(hdrManualAdj.getPricing_Rule_Key());
                    }

                } else {       

                    if (!YFCObject.isVoid(hdrManualAdj.getPricing_Rule_Name()) && !ruleNameList.contains(hdrManualAdj.getPricing_Rule_Name())) {
                        ruleNameList.add(hdrManualAdj.getPricing_Rule_Name());
                    }
                }
            }
        }
        
        
        Iterator<IYPMPriceableEntityLine> iter = priceable.getPricingLineList().iterator();

        while (iter.hasNext()) {
            IYPMPriceableEntityLine aLine = iter.next();
            
            List<YPMManualRuleLineAdjustment> lineManualAdjList = aLine.getManualRuleAdjustmentList();
            
            
            // Lines with no manual adjustments contribute nothing.
            if (lineManualAdjList == null) {
                continue;
            }
            
            
            Iterator<YPMManualRuleLineAdjustment> lineIter = lineManualAdjList.iterator();

            while (lineIter.hasNext()) {
                
                YPMManualRuleLineAdjustment lineManualAdj = lineIter.next();
                
                if (!YFCObject.isVoid(lineManualAdj.getPricing_Rule_Key())) {

                    if(!ruleKeyList.contains(lineManualAdj.getPricing_Rule_Key())){                        
                        ruleKeyList.add(lineManualAdj.getPricing_Rule_Key());
                    }

                } else {       

                    if (!YFCObject.isVoid(lineManualAdj.getPricing_Rule_Name()) && !ruleNameList.contains(lineManualAdj.getPricing_Rule_Name())) {
                        ruleNameList.add(lineManualAdj.getPricing_Rule_Name());
                    }
                }
            }
        }
        
        // When no adjustment carries a key or a name, no query is built.
        if (ruleKeyList.size() <= 0 && ruleNameList.size() <= 0) {
            return manualRuleList;
        }
        
        YPM_Pricing_RuleDBHome ruleDBHome = YPM_Pricing_RuleDBHome.getInstance();

        PLTQueryBuilder query = new PLTQueryBuilder(ruleDBHome, true);
        
        // Builds IsManualRule = 'Y' AND OrganizationCode = org AND ( … ). The parenthesis keeps
        // the later OR from escaping the two AND conditions.
        query.appendString(ruleDBHome.getColumnName("IsManualRule"), "=", "Y").appendAND().appendString(ruleDBHome.getColumnName("OrganizationCode"), "=", priceable.getPricingOrgCode()).appendAND().appendOpenParenthesis();
        
        if (ruleKeyList.size() > 0) {  
            String[] ruleKeys = new String[ruleKeyList.size()];
            query.appendStringForIN(ruleDBHome.getColumnName("PricingRuleKey"), ruleKeyList.toArray(ruleKeys));
        }
        
        if (ruleNameList.size() > 0) {
            
            String[] ruleNames = new String[ruleNameList.size()];
            // OR is added only when both lists are present. Keys [K1] and names [N1] give
            // (PricingRuleKey IN (K1) OR PricingRuleName IN (N1)).
            if (ruleKeyList.size() > 0) {

                query.appendOR();
                
            }
            query.appendStringForIN(ruleDBHome.getColumnName("PricingRuleName"), ruleNameList.toArray(ruleNames));
        }
        query.appendCloseParenthesis();
        
        // The result can differ in size from the identifier lists. Keys that belong to another
        // organization or to non-manual rules are filtered out, and a name can match several rows.
        manualRuleList = ruleDBHome.listWithWhere(oCtx, query, Integer.MAX_VALUE);

        _cat.verbose(" Number of valid and unique manual rules passed in input : " + manualRuleList.size());
        
        return manualRuleList;
    }

}
