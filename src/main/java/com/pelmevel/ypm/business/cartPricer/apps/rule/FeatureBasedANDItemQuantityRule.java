package com.pelmevel.ypm.business.cartPricer.apps.rule;

import com.comergent.api.appservices.rulesEngine.IAction;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Target_Attribute_Value;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.ypm.business.cartPricer.api.TieredQuantityActions;
import com.pelmevel.ypm.business.cartPricer.apps.BasePricingRule;
import com.pelmevel.ypm.business.cartPricer.apps.ItemUOMStruct;
import com.pelmevel.ypm.business.cartPricer.apps.action.multiline.MultiLineBasePricingAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * feature based rules with line quantity defined as tiers
 */


public class FeatureBasedANDItemQuantityRule extends BasePricingRule {
    
    
    private static final YFCLogCategory _cat = YFCLogCategory.instance(FeatureBasedANDItemQuantityRule.class);

    

    //quantity tiers with their actions
    protected List<TieredQuantityActions> m_quantityTiers = null;

    public FeatureBasedANDItemQuantityRule(YPM_Pricing_Rule dbRule,
            List<TieredQuantityActions> actionList,
            YTimestamp pricingDate) {
        super(dbRule);
        this.m_quantityTiers = actionList;
        super.setPricingDate(pricingDate);
    }

    public String getRuleName() {
        return "FeatureBasedANDItemQuantityRule";
    }


    /**
     * "slow" but per rule set of actions, should be cached per rule...
     */
    public ArrayList<IAction> getRuleActions() {
        
        // Retrieve all attributes defined per cart pricing rule.
        List<YPM_Pricing_Rule_Target_Attribute_Value> targetAttributes = 
                        m_dbRule.getPricing_Rule_Target_Attribute_ValueList();

        // Map used to group all items together tied to a single action.
        HashMap<Double, MultiLineBasePricingAction> qtyXActions = new HashMap<Double, MultiLineBasePricingAction>();
        
        Map<ItemUOMStruct, List<YPM_Pricing_Rule_Target_Attribute_Value>> prodFtrMap = 
                        (Map) this.getString("cart", "prodFtrMap").getProperty().getValue();
        Map<YPM_Pricing_Rule_Target_Attribute_Value,List<ItemUOMStruct>> ftrProdMap = 
                        (Map) this.getString("cart", "ftrProdMap").getProperty().getValue();
        Map<ItemUOMStruct, List<String>> itemLineIndexMap = 
                        (Map) this.getString("cart", "itemLineIndexMap").getProperty().getValue();
        
        //Could optimize by just verifying all target features are in the prodFtrMap
        //rather than looking at <em>all</em> the features.
        Iterator<ItemUOMStruct> itemIter = prodFtrMap.keySet().iterator();
        while(itemIter.hasNext() ) {
            ItemUOMStruct anItemUOMKey = itemIter.next();
            List<YPM_Pricing_Rule_Target_Attribute_Value> ftrList = prodFtrMap.get(anItemUOMKey);
            if ( isSubsetOf(targetAttributes, ftrList) ) {
                
                _cat.verbose(" Item key " + anItemUOMKey + " is part of feature rule");
                //item is part of this rule... get the aggregate quantity
                List<String> lineIndexList = itemLineIndexMap.get(anItemUOMKey);
                Iterator<String> iter = lineIndexList.iterator();
                while(iter.hasNext() ) {
                    String lineIndex = iter.next();
                    String path = "line[" + lineIndex + "]";
                    
                    if (this.m_dbRule.ignoreRuleOnPriceLock()) {
                        String isUnitPriceLocked = (String) this.getString(path, "isPriceLocked")
                                                                     .getProperty()
                                                                     .getValue();
                        //If unit price of orderline is locked then no change with price of that orderline
                        //hence continue
                        if(YFCCommon.equals("Y", isUnitPriceLocked)) {
                            continue;
                        }
                    }
                    
                    Double dQty = getQuantityForLine(path, anItemUOMKey);

                    // walk the tiers and see if any of them
                    // apply and take the first one that
                    // does. iterate from the GREATEST to the LEAST
                    // which means walking the indices in reverse.
                    int max = m_quantityTiers.size();
                    
                    //of this should find <em>ONE</em> item
                    for(int i = (max-1); i >= 0; i--) {
                        TieredQuantityActions tqa = m_quantityTiers.get(i);
                        if ( YFCDoubleUtils
                        		.greaterThanEqualTo(dQty, tqa.getQuantity()) ) {
                        
                            /*
                             * we're good to go... 
                             * we have to set the qty and the actions
                             * as long as they're remaining consistent
                             * we can use them...  we can retrieve
                             * a line index, however we will need
                             * to iterate the lines again in action to 
                             * set the properties which "should" be ok...
                             */
                            
                            MultiLineBasePricingAction bpa = qtyXActions.get(tqa.getQuantity());
                            if ( bpa == null ) {
                                bpa = (MultiLineBasePricingAction) tqa.getAction();
                                qtyXActions.put(tqa.getQuantity(), bpa);
                                m_ruleAction.add(bpa);
                            }
                            //extended price per line
                            bpa.addLineIndex(lineIndex,  getNumeric(path, "extendedPrice").getProperty().doubleValue() );
                            break;
                        }
                    }
                }
            }
        }
        
        return m_ruleAction;
    }
    
    
    /**
     * returns the quantity of the line at the given path.
     */
    protected Double getQuantityForLine(String sLinePath, ItemUOMStruct anItemUOMStruct) {
        return  (Double) this.getNumeric(sLinePath, "quantity").getProperty().getValue();
    }
    
    /**
     * a quick and dirty test to see if all the elements of the target
     * list are part of the list of all features.
     * 
     * @param targetFeatures
     * @param allFeatures
     */
    protected boolean isSubsetOf(List<YPM_Pricing_Rule_Target_Attribute_Value> targetFeatures, List<YPM_Pricing_Rule_Target_Attribute_Value> allFeatures) {

        if (targetFeatures == null || targetFeatures.size() == 0 ) {
            //trivial case and the rule runs against all the
            //features on all the lines... kind of an interesting edge case
            return true;
        }

        //Other edge case ....
        if (allFeatures == null || allFeatures.size() == 0 ) {
            return false;
        }
        

        Iterator<YPM_Pricing_Rule_Target_Attribute_Value> iter = targetFeatures.iterator();
        while (iter.hasNext()) {
            /*
             * need a better, more generic, way of comparing one drop ship
             * feature to another but as of now, pricing rule key is the only
             * field differing between the two.
             */
            YPM_Pricing_Rule_Target_Attribute_Value targetAttr = iter
                    .next();
            String sOldVal = targetAttr.getPricing_Rule_Key();
            targetAttr.setPricing_Rule_Key(null);
            if (allFeatures.contains(targetAttr) == false) {
            
                targetAttr.setPricing_Rule_Key(sOldVal);
                _cat.verbose("All features doesn't contain target: "+targetAttr);
                return false;
            }
            
            targetAttr.setPricing_Rule_Key(sOldVal);
        }
        return true;
    }
    
    
    
}
