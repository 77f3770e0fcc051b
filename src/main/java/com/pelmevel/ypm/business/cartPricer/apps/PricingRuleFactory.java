/*
 * Turns pricing rule records read from the database into rule objects, each holding the discount,
 * surcharge or fee actions that apply it. getItemRules and getOrderRules load the records that
 * match the priceable entity's organization, currency, pricing date, status and rule assignments.
 * getPricingOrShippingItemRulesList and getPricingOrShippingOrderRulesList keep the records of the
 * wanted kind and category, then call createAnItemRule or createOrderRule to choose the rule class
 * and build its tiered actions. The action class depends on the rule category, adjustment type,
 * when-to-apply value and manual flag, and on whether the priceable aggregates line quantities.
 * Records that map to no rule give null, which the list builders log and skip.
 */
package com.pelmevel.ypm.business.cartPricer.apps;

import com.comergent.api.appservices.rulesEngine.IAction;
import com.comergent.api.appservices.rulesEngine.IRule;
import com.pelmevel.shared.dbclasses.YPM_Pricing_RuleDBHome;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.ypm.business.cartPricer.api.IPricingRuleFactory;
import com.pelmevel.ypm.business.cartPricer.api.TieredAmountActions;
import com.pelmevel.ypm.business.cartPricer.api.TieredQuantityActions;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntity;
import com.pelmevel.ypm.business.cartPricer.apps.action.cart.CartFlatDiscountAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.cart.CartFlatManualRuleDiscountAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.cart.CartPercentageDiscountAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.cart.CartPercentageManualRuleDiscountAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.cart.shipping.CartShipFlatDiscountAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.cart.shipping.CartShipFlatFeeAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.cart.shipping.CartShipPercentageDiscountAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.multiline.MultiLineItemFlatDiscountAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.multiline.MultiLineItemFlatManualRuleDiscountAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.multiline.MultiLineItemPercentageDiscountAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.multiline.MultiLineItemPercentageManualRuleDiscountAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.multiline.MultiLineItemShipFlatDiscountAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.multiline.MultiLineItemSingleUnitFlatDiscountAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.multiline.MultiLineItemSingleUnitPercentageDiscountAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.multiline.aggregated.AggregatedMultiLineItemFlatDiscountAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.multiline.aggregated.AggregatedMultiLineItemPercentageDiscountAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.multiline.aggregated.AggregatedMultiLineItemSingleUnitFlatDiscountAction;
import com.pelmevel.ypm.business.cartPricer.apps.action.multiline.aggregated.AggregatedMultiLineItemSingleUnitPercentageDiscountAction;
import com.pelmevel.ypm.business.cartPricer.apps.rule.CartTotalRule;
import com.pelmevel.ypm.business.cartPricer.apps.rule.CartTotalShippingRule;
import com.pelmevel.ypm.business.cartPricer.apps.rule.FeatureBasedANDItemQuantityRule;
import com.pelmevel.ypm.business.cartPricer.apps.rule.ItemQuantityRule;
import com.pelmevel.ypm.business.cartPricer.apps.rule.ItemShippingDiscountRule;
import com.pelmevel.ypm.business.cartPricer.apps.rule.aggregated.AggregatedFeatureBasedANDItemQuantityRule;
import com.pelmevel.ypm.business.cartPricer.apps.rule.aggregated.AggregatedItemQuantityRule;
import com.pelmevel.ypm.business.cartPricer.apps.rule.aggregated.AggregatedItemShippingDiscountRule;
import com.pelmevel.ypm.business.cartPricer.apps.rule.aggregated.CartContentsRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class PricingRuleFactory implements IPricingRuleFactory{

	/**
	 * Static logger shared by every subclass instance; it reports skipped records and combination
	 * rules built for non-aggregated entities.
	 */
	private static final YFCLogCategory _cat = YFCLogCategory.instance(PricingRuleFactory.class);
    

   @Override
   public abstract List <IRule> getRules(YFSContext oEnv, IYPMPriceableEntity priceable);
   
   /**
    * Builds one tier per action record, in list order, pairing the action's order-total threshold
    * with the action from getAmountActionForTier. A rule with no action records gives an empty
    * list. The same method serves pricing and shipping order rules, because the category is read
    * from the record.
    */
   protected List <TieredAmountActions> getOrderTotalTieredActions(YPM_Pricing_Rule dbRuleRecord ) {
      ArrayList <TieredAmountActions> actionList = new ArrayList <TieredAmountActions> ();
      List <YPM_Pricing_Rule_Action> dbRuleActionList = dbRuleRecord.getPricing_Rule_ActionList();
      Iterator <YPM_Pricing_Rule_Action> iter = dbRuleActionList.iterator();
      while(iter.hasNext() ) {
         YPM_Pricing_Rule_Action action= iter.next();
         // The rule record is passed in so getAmountActionForTier can choose the manual-rule
         // action classes when the rule is manual.
         IAction discount = getAmountActionForTier(dbRuleRecord, dbRuleRecord.getRule_Category(), action );
         TieredAmountActions tier = new TieredAmountActions(action.getOrder_Total(), discount);
         //add it to the list
         actionList.add(tier);
      }
      
      return actionList;
   }

   /**
    * Picks the cart-level action class for one tier. For a PRICING rule, ABSOLUTE gives a flat
    * discount and any other adjustment type gives a percentage, each in a manual-rule variant when
    * the rule is manual. Any category that does not equal PRICING takes the shipping branch. There
    * ABSOLUTE gives a flat shipping discount, FLAT_FEE a flat fee, and anything else a percentage.
    * For example, category SHIPPING with type FLAT_FEE yields a CartShipFlatFeeAction.
    */
   private IAction getAmountActionForTier(YPM_Pricing_Rule rule, String ruleCategory, YPM_Pricing_Rule_Action action ) {
      IAction discount = null;
      String sAdjustmentType = action.getAdjustment_Type(); 
      // The manual flag is checked only in the pricing branch, so shipping tiers never use
      // manual-rule action classes.
      if ( YFCCommon.equals(ruleCategory, "PRICING") ) {
         if ( YFCCommon.equals(sAdjustmentType , "ABSOLUTE") ) {
            if ( rule.isManualRule() ) {
               discount =  new CartFlatManualRuleDiscountAction( action );
            }
            else {
               discount =  new CartFlatDiscountAction( action );
            }
         }
         else {
            if ( rule.isManualRule() ) {
               discount =  new CartPercentageManualRuleDiscountAction( action );
            }
            else { 
               discount =  new CartPercentageDiscountAction( action );
            }
         }
      } // if -  ( YFCCommon.equals(ruleCategory, "PRICING") )
     //shipping - Category
      else {
         if ( YFCCommon.equals(sAdjustmentType , "ABSOLUTE") ) {
             discount =  new CartShipFlatDiscountAction( action );
          }
         else if ( YFCCommon.equals(sAdjustmentType , "FLAT_FEE" ) ) {
             discount =  new CartShipFlatFeeAction( action );
          } 
          else {
             discount =  new CartShipPercentageDiscountAction( action );
          }
       }
      return discount;

   }// getAmountActionForTier
   
   
   /**
    * Builds quantity tiers for rules that target item attribute values. For PRICING, a
    * when-to-apply other than ALL or EACH_COMBINATION gives single-unit actions, aggregated when
    * the priceable aggregates line quantities. ALL or EACH_COMBINATION give whole-line actions,
    * with manual variants. For shipping, only ALL with ABSOLUTE produces an action. Every other
    * shipping record still adds a tier, but its action is null.
    */
   protected List <TieredQuantityActions> getFeatureQuantityTieredActionsForItemQuantityRule(YPM_Pricing_Rule dbRuleRecord, IYPMPriceableEntity priceable ) {
      //seperate Logic to be used for rules with feature attributes
      List <TieredQuantityActions> ret = new ArrayList<TieredQuantityActions> () ;
      for (Iterator <YPM_Pricing_Rule_Action> iter = dbRuleRecord.getPricing_Rule_ActionList().iterator() ; iter.hasNext() ;) {
         YPM_Pricing_Rule_Action action = iter.next();
         IAction discount = null;
         if ( YFCCommon.equals( dbRuleRecord.getRule_Category(), "PRICING" ) ) {
            //PRICING
            if ( !YFCCommon.equals(action.getWhen_To_Apply(), "ALL") 
                  && !YFCCommon.equals(action.getWhen_To_Apply(), "EACH_COMBINATION") ) {
               if ( YFCCommon.equals(action.getAdjustment_Type(), "ABSOLUTE") ) {
                  // The aggregation choice here follows the priceable entity, not the rule record.
                  // The manual flag is not consulted for single-unit actions.
                  if ( priceable.aggregateLineQuantityEnabled() ) {
                     discount = new AggregatedMultiLineItemSingleUnitFlatDiscountAction(action);
                  }
                  else {
                     discount = new MultiLineItemSingleUnitFlatDiscountAction(action);
                  }
                  
               }
               else { //percent
                  if ( priceable.aggregateLineQuantityEnabled() ) {
                     discount =  new AggregatedMultiLineItemSingleUnitPercentageDiscountAction(action); 
                  }
                  else {
                     discount =  new MultiLineItemSingleUnitPercentageDiscountAction(action); 
                  }
                  
               }
            }
            else {
               if ( YFCCommon.equals(action.getAdjustment_Type(), "ABSOLUTE") ) {
                  if ( dbRuleRecord.isManualRule() ) {
                     discount = new MultiLineItemFlatManualRuleDiscountAction(action);
                  }
                  else {
                     discount = new MultiLineItemFlatDiscountAction(action);
                  }
                  
               }
               else { //percent
                  if ( dbRuleRecord.isManualRule() ) {
                     discount =  new MultiLineItemPercentageManualRuleDiscountAction(action);
                  }
                  else {
                     discount =  new MultiLineItemPercentageDiscountAction(action);
                  }
                  
               }
            }

         }// PRICING
         else { // Shipping

            // Both conditions must hold; for example, ALL with a percentage adjustment leaves
            // discount null in the tier.
            if (  YFCCommon.equals(action.getWhen_To_Apply(), "ALL")
                  && YFCCommon.equals(action.getAdjustment_Type(), "ABSOLUTE") ) {
               discount = new MultiLineItemShipFlatDiscountAction(action);

            }

         }
         // A missing quantity becomes a 0.0 threshold, so every feature tier has a numeric
         // quantity. A record with no quantity and 10% off becomes tier (0.0, percentage action).
         ret.add(new TieredQuantityActions(action.getQuantity() == null ? new Double(0.0): action.getQuantity(), discount));
      }// for loop    

      return ret;

   }


   
   /**
    * Builds the single action for a combination rule from the first action record only; an empty
    * action list makes get(0) throw. SINGLE_ITEM and EACH_COMBINATION always use the aggregated
    * action classes, whatever the priceable's setting. ALL uses whole-line actions with manual
    * variants. Any other when-to-apply value, including null, returns null.
    */
   protected IAction getActionForCombinationRule( YPM_Pricing_Rule dbRuleRecord, IYPMPriceableEntity priceable ) {
      //combination rule uses only its first action
      YPM_Pricing_Rule_Action action = dbRuleRecord.getPricing_Rule_ActionList().get(0);
      IAction ret = null;
      // Any adjustment type other than ABSOLUTE, including null, is treated as a percentage in the
      // else branch.
      if ( YFCCommon.equals(action.getAdjustment_Type(), "ABSOLUTE") ) {
         if ( YFCCommon.equals(action.getWhen_To_Apply(), "SINGLE_ITEM") ) {
            ret = new AggregatedMultiLineItemSingleUnitFlatDiscountAction(action);
         }
         else if ( YFCCommon.equals(action.getWhen_To_Apply(), "EACH_COMBINATION") ) {
            ret = new AggregatedMultiLineItemFlatDiscountAction(action);
         }
         else if (YFCCommon.equals(action.getWhen_To_Apply(), "ALL") ) {
            if ( dbRuleRecord.isManualRule() ) {
               ret = new MultiLineItemFlatManualRuleDiscountAction(action);
            }
            else {
               ret = new MultiLineItemFlatDiscountAction(action);
            }
         }
      }
      else { //percent
         if ( YFCCommon.equals(action.getWhen_To_Apply(), "SINGLE_ITEM") ) {
            ret = new AggregatedMultiLineItemSingleUnitPercentageDiscountAction(action);
         }
         else if ( YFCCommon.equals(action.getWhen_To_Apply(), "EACH_COMBINATION") ) {
            ret = new AggregatedMultiLineItemPercentageDiscountAction(action);
         }
         else if (YFCCommon.equals(action.getWhen_To_Apply(), "ALL") ) {
            if ( dbRuleRecord.isManualRule() ) {
               ret = new MultiLineItemPercentageManualRuleDiscountAction(action);
            }
            else {
               ret = new MultiLineItemPercentageDiscountAction(action);
            }
         }
      }
      return ret;
   }
   
   /**
    * Builds quantity tiers for plain item-quantity rules. The action choice matches the PRICING
    * branch of the feature-based method, but the rule category is not checked. The quantity is
    * passed to the tier as it is, with no 0.0 default for null.
    */
   protected List<TieredQuantityActions>  getQuantityTieredActionsForItemQuantityRule(YPM_Pricing_Rule dbRuleRecord, IYPMPriceableEntity priceable) {
      
      List <TieredQuantityActions> ret = new ArrayList <TieredQuantityActions> (); 
      List <YPM_Pricing_Rule_Action> actions =  dbRuleRecord.getPricing_Rule_ActionList();
      for (Iterator <YPM_Pricing_Rule_Action> iter = actions.iterator() ; iter.hasNext() ;) {
         YPM_Pricing_Rule_Action action = iter.next();
         IAction discount = null;
         TieredQuantityActions tier = null;

         // As in the feature-based method, every when-to-apply value except ALL and
         // EACH_COMBINATION selects per-unit actions.
         if ( !YFCCommon.equals(action.getWhen_To_Apply(), "ALL") 
               && !YFCCommon.equals(action.getWhen_To_Apply(), "EACH_COMBINATION") ) {
            if ( YFCCommon.equals(action.getAdjustment_Type(), "ABSOLUTE") ) {
               // Aggregated single-unit classes are chosen when the priceable aggregates line
               // quantities; otherwise the per-line single-unit classes are used.
               if ( priceable.aggregateLineQuantityEnabled() ) {
                  discount = new AggregatedMultiLineItemSingleUnitFlatDiscountAction(action);
               }
               else {
                  discount = new MultiLineItemSingleUnitFlatDiscountAction(action);
               }
               
            }
            else { //percent
               if ( priceable.aggregateLineQuantityEnabled() ) {
                  discount =  new AggregatedMultiLineItemSingleUnitPercentageDiscountAction(action); 
               }
               else {
                  discount =  new MultiLineItemSingleUnitPercentageDiscountAction(action); 
               }
               
            }
         }
         else {
            // Whole-line actions take the manual-rule variant when the record is manual, so they
            // match what the combination and feature methods choose for ALL.
            if ( YFCCommon.equals(action.getAdjustment_Type(), "ABSOLUTE") ) {
               if ( dbRuleRecord.isManualRule() ) {
                  discount = new MultiLineItemFlatManualRuleDiscountAction(action);
               }
               else {
                  discount = new MultiLineItemFlatDiscountAction(action);
               }
            }
            else { //percent
               if ( dbRuleRecord.isManualRule() ) {
                  discount =  new MultiLineItemPercentageManualRuleDiscountAction(action);
               }
               else {
                  discount =  new MultiLineItemPercentageDiscountAction(action);
               }
               
            }

         }

         tier = new TieredQuantityActions(action.getQuantity(), discount);
         ret.add( tier );        
      }    

      return ret ;
   }



   /**
    * Builds a WHERE clause one condition at a time and returns the matching rule records. It
    * requires the item or order flag, then non-manual rules unless the priceable asks for manual
    * suggestions. It then requires the priceable's currency or no currency, ACTIVE status and the
    * pricing organization. The pricing date must fall within the start and end dates, coupon rules
    * are excluded, and an assignment row must match the priceable's assignment clause. Item rules
    * also need a target item or attribute-value match.
    */
   private List <YPM_Pricing_Rule> getRules(YFSContext oEnv, boolean isItemRule, IYPMPriceableEntity priceable) {

      // With no target-item condition there is nothing to match item rules against, so an empty
      // list is returned and no query runs.
      if ( isItemRule && !priceable.getPricingRuleTargetItemQueryClause().hasQueryAdded() ) {
         return new ArrayList<YPM_Pricing_Rule> ();
      }
      else {
         YPM_Pricing_RuleDBHome ruleDBHome = YPM_Pricing_RuleDBHome.getInstance();
         PLTQueryBuilder query = new PLTQueryBuilder(ruleDBHome,true);
         // create where condition
         if ( isItemRule ) {
         // Item rules need the flag to be exactly Y. Order rules, in the else branch, accept any
         // other value or NULL.
         query.appendString(ruleDBHome.getColumnName ("IsItemRule"),"=","Y");
         }
         else {
            query.append(" (").appendString(ruleDBHome.getColumnName ("IsItemRule"),
                  "<>","Y").appendOR().append(ruleDBHome.getColumnName ("IsItemRule")).append(" IS NULL ")
                  .append(") ");
       
         }
         // Every optional fragment that follows ends with its own AND, so the chain of conditions
         // stays well formed whichever branches run.
         query.appendAND();
         // filter manual rule based on priceable request
         if ( !priceable.suggestManualRuleAdjustments() ) {
            query.append(" (").appendString(ruleDBHome.getColumnName ("IsManualRule"),
                  "<>","Y").appendOR().append(ruleDBHome.getColumnName ("IsManualRule")).append(" IS NULL ")
                  .append(") ").appendAND();

         }
         // select currency specific or any currency rules.  
         query.appendOpenParenthesis().appendString(ruleDBHome.getColumnName ("Currency"),"=",priceable.getCurrency()).appendOR().append(ruleDBHome.getColumnName ("Currency"))
            .append(" IS NULL ").appendCloseParenthesis().appendAND()
            
            .appendString(ruleDBHome.getColumnName ("PricingStatus"),"=","ACTIVE").appendAND()
               
            .appendString(ruleDBHome.getColumnName ("OrganizationCode"),"=",priceable.getPricingOrgCode()).appendAND()
            
            .appendYTimestamp(ruleDBHome.getColumnName ("StartDateActive"),"<=", priceable.getPricing_Date()).appendAND()
            
            .appendYTimestamp(ruleDBHome.getColumnName ("EndDateActive"),">=", priceable.getPricing_Date())
            
            .appendAND().appendOpenParenthesis().append(ruleDBHome.getColumnName ("IsCouponRule")).append(" IS NULL ").appendOR()
            .appendString(ruleDBHome.getColumnName ("IsCouponRule"),"<>","Y" ).appendCloseParenthesis()
            
            .appendAND().append(" EXISTS ( SELECT '1' FROM YPM_PRICING_RULE_ASSIGNMENT WHERE ")
            .appendQueryBuilder(priceable.getPricingRuleAssignmentQryClause()).appendAND()
            .append(" YPM_PRICING_RULE.PRICING_RULE_KEY = YPM_PRICING_RULE_ASSIGNMENT.PRICING_RULE_KEY ) ") ;
   
         // The parenthesis opened here holds an OR of two EXISTS tests. Target-item rows match
         // only rules that are not attribute-value rules. Attribute-value rows, added below, match
         // only rules flagged as attribute-value rules.
         if ( isItemRule  ) {
            query.appendAND().append(" ( EXISTS ( SELECT '1' FROM YPM_PRICING_RULE_TARGET_ITEM WHERE ")
            .appendQueryBuilder(priceable.getPricingRuleTargetItemQueryClause())
                  .appendAND().appendOpenParenthesis().append(ruleDBHome.getColumnName ("IsItemAttributeValueRule"))
                  .append(" IS NULL ").appendOR().appendString(ruleDBHome.getColumnName ("IsItemAttributeValueRule"),"<>", "Y" )
                  .appendCloseParenthesis().appendAND()
                  .append(" YPM_PRICING_RULE.PRICING_RULE_KEY = YPM_PRICING_RULE_TARGET_ITEM.PRICING_RULE_KEY )");
            //fetch when map size >0 and valid query for YPM_PRCNG_RULE_TARG_ATTR_VALUE
            if ( priceable.getFeatureProductMap().size() > 0 && priceable.getPricingRuleTargetItemAttributeValueQueryClause().hasQueryAdded() ) {
               query.appendOR().append(" EXISTS ( SELECT '1' FROM YPM_PRCNG_RULE_TARG_ATTR_VALUE WHERE ")
               .appendOpenParenthesis().appendQueryBuilder(
                        priceable.getPricingRuleTargetItemAttributeValueQueryClause())
                        .appendCloseParenthesis().appendAND().appendString(ruleDBHome.getColumnName ("IsItemAttributeValueRule"), "=", "Y")
                        .appendAND().append(" YPM_PRICING_RULE.PRICING_RULE_KEY = YPM_PRCNG_RULE_TARG_ATTR_VALUE.PRICING_RULE_KEY )");
            }
    
            // Closes the parenthesis opened before the first EXISTS, so the OR does not escape the
            // surrounding AND conditions.
            query.append(") ");
         } //   if ( isItemRule  ) {

         // Integer.MAX_VALUE is passed as the row limit, so every matching record is returned.
         return YPM_Pricing_RuleDBHome.getInstance().listWithWhere(oEnv, query, Integer.MAX_VALUE);
      }
   }
   
   
   /**
    * Loads item rule records. When the priceable asks for catalog-only rules, it removes in place
    * every record that is not both ITEM_QUANTITY and PRICING. This relies on the returned list
    * supporting removal through its iterator.
    */
   protected List <YPM_Pricing_Rule> getItemRules(YFSContext oEnv, IYPMPriceableEntity priceable) {
      List <YPM_Pricing_Rule> allItemDBRules = getRules(oEnv, true, priceable); 
      if ( priceable.runCatalogOnlyRules() ) {
         //remove the cart rules from list
         Iterator <YPM_Pricing_Rule> iter = allItemDBRules.iterator();
         while( iter.hasNext() ) { 
            YPM_Pricing_Rule aRule = iter.next();
            // A record is kept only when both its type and its category match. A PRICING record of
            // type COMBINATION, for example, is removed.
            if ( YFCObject.equals("ITEM_QUANTITY", aRule.getRule_Type()) &&
                  YFCObject.equals("PRICING", aRule.getRule_Category()) ) {
               //Catalog only rule
            }
            else {
               // Iterator.remove is used because removing through the list inside the loop would
               // break the iteration.
               iter.remove();
            }
         }
         
      }
      return allItemDBRules;
   }


   /**
    * Maps an order rule record to a rule object with tiers from getOrderTotalTieredActions. A
    * PRICING record becomes a cart-total rule only when its type is ORDER_TOTAL; any other PRICING
    * type returns null. Any category other than PRICING becomes a cart-total shipping rule,
    * whatever its type.
    */
   protected IRule createOrderRule(YFSContext oCtx, YPM_Pricing_Rule dbRuleRecord, IYPMPriceableEntity priceable ) {
      IRule ret = null;

      if  ( YFCObject.equals(dbRuleRecord.getRule_Category(), "PRICING") ) {
         //PRICING
         if ( YFCObject.equals(dbRuleRecord.getRule_Type(), "ORDER_TOTAL") ) {
            ret = new CartTotalRule(dbRuleRecord, getOrderTotalTieredActions(dbRuleRecord), priceable.getPricing_Date() );
         }
      }
      else {
    //SHIPPING
         ret = new CartTotalShippingRule(dbRuleRecord, getOrderTotalTieredActions(dbRuleRecord), priceable.getPricing_Date() );
      }
      return ret;
   }
   
     
   /**
    * Dispatches an item rule record by type. Attribute-value rules accept only ITEM_QUANTITY and
    * SURCHARGE. Other item rules accept only COMBINATION and ITEM_QUANTITY. Any other type returns
    * null, which the list builder logs as invalid.
    */
   protected IRule createAnItemRule(YFSContext oCtx,YPM_Pricing_Rule dbRule,IYPMPriceableEntity priceable ) {

      IRule aRule = null;
      // The attribute-value flag is checked first, so an attribute-value record of type
      // COMBINATION returns null rather than reaching createCombinationalRule.
      if ( dbRule.isItemAttributeValueRule() ) {
         String ruleType = dbRule.getRule_Type();
         if ( YFCCommon.equals(ruleType, "ITEM_QUANTITY") || 
               YFCCommon.equals(ruleType, "SURCHARGE") ) {
            aRule =  createFeatureItemQuantityRule(oCtx,dbRule,priceable);
         }
         
      }
      else {
         String ruleType = dbRule.getRule_Type();
         if ( YFCCommon.equals(ruleType, "COMBINATION") ) {
            aRule =  createCombinationalRule(oCtx,dbRule,priceable);
         }
         else if ( YFCCommon.equals(ruleType, "ITEM_QUANTITY") ) {
            aRule =  createItemQuantityRule(oCtx,dbRule,priceable);
         }
   
      }
  
      return aRule;
   }


   /**
    * Builds the tiers first, then wraps them in the aggregated or per-line item-quantity rule
    * according to the priceable. The tier actions follow the same setting for their single-unit
    * choice.
    */
   private IRule createItemQuantityRule(YFSContext oCtx, YPM_Pricing_Rule dbRule, IYPMPriceableEntity priceable) {

      IRule ret = null;
      List <TieredQuantityActions> actionList = getQuantityTieredActionsForItemQuantityRule(dbRule, priceable);
      if ( priceable.aggregateLineQuantityEnabled() ) {
         ret = new AggregatedItemQuantityRule( dbRule, actionList, priceable.getPricing_Date() );
      }
      else {
         ret = new ItemQuantityRule( dbRule, actionList, priceable.getPricing_Date() );
      }
      return ret;
   }
   
   /**
    * Uses the feature-based tiers, where null quantities default to 0.0. ITEM_QUANTITY becomes a
    * feature-based quantity rule and SURCHARGE an item shipping discount rule, each aggregated
    * when the priceable aggregates line quantities. Any other type returns null.
    */
   protected IRule createFeatureItemQuantityRule(YFSContext oCtx, YPM_Pricing_Rule dbRuleRecord, IYPMPriceableEntity priceable) {

      String ruleType = dbRuleRecord.getRule_Type();
      IRule ret = null;
      List <TieredQuantityActions> actionList = getFeatureQuantityTieredActionsForItemQuantityRule(dbRuleRecord, priceable);
      
      if ( YFCCommon.equals(ruleType, "ITEM_QUANTITY") ) {
         if ( priceable.aggregateLineQuantityEnabled() ) {
            ret = new AggregatedFeatureBasedANDItemQuantityRule( dbRuleRecord, actionList, priceable.getPricing_Date() );
         }
         else {
            ret = new FeatureBasedANDItemQuantityRule( dbRuleRecord, actionList, priceable.getPricing_Date() );
         }
      }
      else if ( YFCCommon.equals(ruleType, "SURCHARGE") ) {
         // SURCHARGE records reach here only when they are attribute-value rules, because
         // createAnItemRule does not dispatch SURCHARGE for other records.
         if ( priceable.aggregateLineQuantityEnabled() ) {
            ret = new AggregatedItemShippingDiscountRule( dbRuleRecord, actionList, priceable.getPricing_Date() );
         }
         else {
            ret = new ItemShippingDiscountRule( dbRuleRecord, actionList, priceable.getPricing_Date() );
         }
      }
      return ret;
   }   

   /**
    * Always returns a cart-contents rule. For a non-aggregated priceable it only logs an error
    * first. The action comes from the first action record, and it may be null if the when-to-apply
    * value is not recognised.
    */
   protected IRule createCombinationalRule(YFSContext oCtx, YPM_Pricing_Rule dbRule,IYPMPriceableEntity priceable) {
      // only logged; the rule is created either way
      if ( !priceable.aggregateLineQuantityEnabled() ) {
         _cat.error("Combination Rule supported only for aggregated entities");
      }
      return new CartContentsRule(dbRule, getActionForCombinationRule(dbRule, priceable), priceable.getPricing_Date());
   }

   
   /**
    * Catalog-only pricing never uses order-level rules, so an empty list is returned without
    * querying.
    */
   protected List <YPM_Pricing_Rule> getOrderRules(YFSContext oEnv, IYPMPriceableEntity priceable) {
      //do not fetch order rules when only catalog rules are to be run
      if ( priceable.runCatalogOnlyRules() ) {
         return new ArrayList<YPM_Pricing_Rule>();
      }
      else {
         return getRules( oEnv,  false, priceable);
      }
     
   }


   /**
    * Keeps records that are item rules and whose category equals SHIPPING or PRICING, as the flag
    * chooses. It converts each through createAnItemRule and keeps input order. A null input list
    * is allowed and gives an empty result.
    */
   protected ArrayList <IRule>  getPricingOrShippingItemRulesList(YFSContext oCtx, List <YPM_Pricing_Rule>ruleList, 
         IYPMPriceableEntity priceable ,boolean toGetShipping ) {
      ArrayList <IRule>  constructedRules = new ArrayList <IRule> ();

      String requiredRuleCategory = (toGetShipping) ? "SHIPPING" : ( "PRICING");

      
      // The null check sits in the loop condition, so a null list simply runs zero iterations.
      for(int i = 0; ruleList != null && i < ruleList.size(); i++){
         YPM_Pricing_Rule dbRule = ruleList.get(i);
         //skip non Item rule
         if ( !dbRule.isItemRule() ) {
            _cat.verbose("Skipping Non Item Rule \nRuleName: "+dbRule.getPricing_Rule_Name()+ 
                  "\nRuleType: "+dbRule.getRule_Type()+"\nRuleCategory: "+dbRule.getRule_Category());
            continue;
         }
         //skip if not the correct type
         if ( !YFCObject.equals( dbRule.getRule_Category(), requiredRuleCategory) ) {
            continue;
         }
         // A null result means the type or category had no mapping. The record is logged and
         // skipped, so one bad record does not stop the others.
         IRule  aRule = createAnItemRule(oCtx, dbRule, priceable );
         if ( aRule != null ) {
            constructedRules.add(aRule);
         }
         else {
            _cat.error("Skipping Invalid Item Rule \nRuleName: "+dbRule.getPricing_Rule_Name()+"\nRuleType: "+dbRule.getRule_Type()+
                  "\nRuleCategory: "+dbRule.getRule_Category());
         }
      }

      return constructedRules;
   }

   /**
    * Mirrors the item list builder for order rules: item records are skipped, the category must
    * match, and createOrderRule builds each rule. Unlike the item version, it calls iterator()
    * directly, so orderDBRules must not be null.
    */
   protected  List <IRule>  getPricingOrShippingOrderRulesList( YFSContext oCtx, List <YPM_Pricing_Rule >orderDBRules, 
         IYPMPriceableEntity priceable ,boolean toGetShipping ) {

      List <IRule>  constructedRules = new ArrayList <IRule> ();
      YPM_Pricing_Rule dbRule = null;
      String requiredRuleCategory = (toGetShipping) ? "SHIPPING" : ( "PRICING");

      for(Iterator <YPM_Pricing_Rule> iter = orderDBRules .iterator(); iter.hasNext();) {
         dbRule = iter.next();
         //skip Item rules
         if ( dbRule.isItemRule() ) { 
            _cat.verbose("Skipping Non Order Rule \nRuleName: "+dbRule.getPricing_Rule_Name()+"\nRuleType: "+dbRule.getRule_Type()+
                  "\nRuleCategory: "+dbRule.getRule_Category());
            continue;
         }
         if ( !YFCObject.equals( dbRule.getRule_Category(), requiredRuleCategory) ) {
            continue;
         }
         // Null comes back for a PRICING record whose type is not ORDER_TOTAL. It is logged as
         // invalid and left out of the result.
         IRule  aRule = createOrderRule(oCtx, dbRule, priceable );
         if (aRule != null ) {
            constructedRules.add(aRule);
         }
         else {
            _cat.error("Skipping Invalid Order Rule \nRuleName: "+dbRule.getPricing_Rule_Name()+"\nRuleType: "+dbRule.getRule_Type()+
                  "\nRuleCategory: "+dbRule.getRule_Category());
         }
      }

      return constructedRules;
   }


}
