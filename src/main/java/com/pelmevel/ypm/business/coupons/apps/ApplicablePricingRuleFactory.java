/*
 * Loads the item-level pricing rules from the database that may apply to one priceable entity and
 * wraps each one as a rules-engine rule. getRules passes the priceable through getItemRules, which
 * builds and runs a single SQL query from the priceable's own query clauses, and then through
 * getApplicableItemRules, which turns each returned row into a rule object.
 * getPricingRuleItemQueryClause adds the item and unit-of-measure part of that query, built from
 * the priceable's item-line map. No state is kept between calls apart from the logger.
 */
package com.pelmevel.ypm.business.coupons.apps;

import com.comergent.api.appservices.rulesEngine.IRule;
import com.pelmevel.shared.dbclasses.YPM_Pricing_RuleDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_ItemDBHome;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.ypm.business.cartPricer.api.IPricingRuleFactory;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntity;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntityLine;
import com.pelmevel.ypm.business.cartPricer.apps.ItemUOMStruct;
import com.pelmevel.ypm.business.cartPricer.apps.applicableRule.ItemAttributeValueRule;
import com.pelmevel.ypm.business.cartPricer.apps.applicableRule.ItemQuantityOrCombinationRule;
import com.pelmevel.ypm.business.cartPricer.apps.applicableRuleAction.ApplicableItemRuleAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ApplicablePricingRuleFactory implements IPricingRuleFactory {
	private static YFCLogCategory _cat = YFCLogCategory.instance(ApplicablePricingRuleFactory.class);
	
	public ApplicablePricingRuleFactory() {
	}

	public List<IRule> getRules(YFSContext oEnv, IYPMPriceableEntity priceable) {
		return getApplicableItemRules(oEnv, getItemRules(oEnv, priceable), priceable);
	}

	protected List<YPM_Pricing_Rule> getItemRules(YFSContext oEnv, IYPMPriceableEntity priceable) {
		// With no target-item clause there is nothing to match against
		// YPM_PRICING_RULE_TARGET_ITEM, so an empty list is returned and no query runs.
		if(!priceable.getPricingRuleTargetItemQueryClause().hasQueryAdded())
			return new ArrayList();
		YPM_Pricing_RuleDBHome ruleDBHome = YPM_Pricing_RuleDBHome.getInstance();
		PLTQueryBuilder query = new PLTQueryBuilder(ruleDBHome, true);
		query.appendString(ruleDBHome.getColumnName("IsItemRule"), "=", "Y");
		// A rule matches when its currency equals the priceable's currency or when it has no
		// currency, so rules with no currency apply in every currency.
		query.appendAND().appendOpenParenthesis()
				.appendString(ruleDBHome.getColumnName("Currency"), "=", priceable.getCurrency())
				.appendOR().append(ruleDBHome.getColumnName("Currency"))
				.append(" IS NULL ").appendCloseParenthesis();
		query.appendAND().appendString(ruleDBHome.getColumnName("PricingStatus"), "=", "ACTIVE");
		query.appendAND().appendString(ruleDBHome.getColumnName("OrganizationCode"), "=", priceable.getPricingOrgCode());
		// Together with the next condition, this keeps only rules whose active window holds the
		// pricing date, with both ends inclusive.
		query.appendAND().appendYTimestamp(
				ruleDBHome.getColumnName("StartDateActive"), "<=", priceable.getPricing_Date());
		query.appendAND().appendYTimestamp(
				ruleDBHome.getColumnName("EndDateActive"), ">=", priceable.getPricing_Date());
		// Coupon rules are left out here: IsCouponRule must be null or anything other than Y.
		query.appendAND().appendOpenParenthesis()
				.append(ruleDBHome.getColumnName("IsCouponRule")).append(" IS NULL ")
				.appendOR().appendString(ruleDBHome.getColumnName("IsCouponRule"), "<>", "Y")
				.appendCloseParenthesis();
		// A correlated subquery: the rule must have at least one assignment row that meets the
		// priceable's assignment clause and shares its PRICING_RULE_KEY.
		query.appendAND().append(" EXISTS ( SELECT '1' FROM YPM_PRICING_RULE_ASSIGNMENT WHERE ")
				.appendQueryBuilder(priceable.getPricingRuleAssignmentQryClause())
				.appendAND().append(" YPM_PRICING_RULE.PRICING_RULE_KEY = " + "YPM_PRICING_RULE_ASSIGNMENT.PRICING_RULE_KEY ) ");
		// Opens a group of OR-ed EXISTS tests, which the append at the end of the method closes. A
		// non-attribute-value rule qualifies through a matching target-item row or a matching
		// rule-item row. An attribute-value rule can only qualify through the optional third test.
		query.appendAND().append(" ( EXISTS ( SELECT '1' FROM YPM_PRICING_RULE_TARGET_ITEM WHERE ")
				.appendOpenParenthesis().appendQueryBuilder(priceable.getPricingRuleTargetItemQueryClause()).appendCloseParenthesis()
				.appendAND().appendOpenParenthesis()
				.append(ruleDBHome.getColumnName("IsItemAttributeValueRule")).append(" IS NULL ")
				.appendOR().appendString(ruleDBHome.getColumnName("IsItemAttributeValueRule"), "<>", "Y")
				.appendCloseParenthesis()
				.appendAND().append(" YPM_PRICING_RULE.PRICING_RULE_KEY = " + "YPM_PRICING_RULE_TARGET_ITEM.PRICING_RULE_KEY )");
		// The rule-item match uses the item/UOM disjunction built from every line of the
		// priceable.
		query.appendOR().append(" EXISTS ( SELECT '1' FROM YPM_PRICING_RULE_ITEM WHERE ")
				.appendOpenParenthesis().appendQueryBuilder(getPricingRuleItemQueryClause(oEnv, priceable)).appendCloseParenthesis()
				.appendAND().appendOpenParenthesis()
				.append(ruleDBHome.getColumnName("IsItemAttributeValueRule")).append(" IS NULL ")
				.appendOR().appendString(ruleDBHome.getColumnName("IsItemAttributeValueRule"), "<>", "Y")
				.appendCloseParenthesis()
				.appendAND().append(" YPM_PRICING_RULE.PRICING_RULE_KEY = " + "YPM_PRICING_RULE_ITEM.PRICING_RULE_KEY )");
		// The attribute-value test is added only when the feature-product map is not empty and the
		// attribute-value clause holds conditions. Otherwise attribute-value rules cannot match at
		// all.
		if(priceable.getFeatureProductMap().size() > 0 && priceable.getPricingRuleTargetItemAttributeValueQueryClause().hasQueryAdded())
		{
			query.appendOR().append(" EXISTS ( SELECT '1' FROM YPM_PRCNG_RULE_TARG_ATTR_VALUE WHERE (")
			.appendQueryBuilder(priceable.getPricingRuleTargetItemAttributeValueQueryClause())
			.appendCloseParenthesis()
			.appendAND().appendString(ruleDBHome.getColumnName("IsItemAttributeValueRule"), "=", "Y")
			.appendAND().append(" YPM_PRICING_RULE.PRICING_RULE_KEY = " + "YPM_PRCNG_RULE_TARG_ATTR_VALUE.PRICING_RULE_KEY )");
		}
		// Closes the parenthesis opened by " ( EXISTS" above. Without it the OR-ed tests would
		// bind to the earlier AND conditions and the SQL would be unbalanced.
		query.append(") ");
		return YPM_Pricing_RuleDBHome.getInstance().listWithWhere(oEnv, query, Integer.MAX_VALUE);
	}
	
	/**
	 * Builds one (ITEM_ID = ? AND UOM = ?) term per priceable line and joins the terms with OR.
	 * For example, line A with UOM EACH and line B with a void UOM give (ITEM_ID='A' AND
	 * UOM='EACH') OR (ITEM_ID='B' AND UOM=' '). Repeated item/UOM pairs produce repeated terms.
	 */
	private PLTQueryBuilder getPricingRuleItemQueryClause(YFSContext oEnv, IYPMPriceableEntity priceable)
    {
        PLTQueryBuilder pricingRuleItemQry = new PLTQueryBuilder(YPM_Pricing_Rule_ItemDBHome.getInstance(), false);
        for(Iterator<Map.Entry<ItemUOMStruct, List<IYPMPriceableEntityLine>>> iter = priceable.getItemLineMap().entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry<ItemUOMStruct, List<IYPMPriceableEntityLine>> anEntry = iter.next();
            for(Iterator<IYPMPriceableEntityLine> iiter = anEntry.getValue().iterator(); iiter.hasNext();)
            {
                IYPMPriceableEntityLine line = iiter.next();
                // OR goes in only before the second and later terms, so the clause never starts
                // with a dangling operator.
                if(pricingRuleItemQry.hasQueryAdded())
                    pricingRuleItemQry.appendOR();
                pricingRuleItemQry.appendOpenParenthesis()
                						.appendString("ITEM_ID", "=", line.getItem_Id())
                						.appendAND()
                						.appendString("UOM", "=", YFCObject.isVoid(line.getUom()) ? " " : line.getUom())
                						.appendCloseParenthesis();
            }

        }
        return pricingRuleItemQry;
    }

	/**
	 * Keeps the query's order. Each rule gets its own new ApplicableItemRuleAction, so no action
	 * instance is shared between rules. Only attribute-value rules also receive the pricing date.
	 */
	private List<IRule> getApplicableItemRules(YFSContext oEnv, List<YPM_Pricing_Rule> dbRules, IYPMPriceableEntity priceable) {
		List<IRule> rules = new ArrayList();
		for(Iterator<YPM_Pricing_Rule> iter = dbRules.iterator(); iter.hasNext();) {
			YPM_Pricing_Rule dbRule = iter.next();
			IRule rule;
			ApplicableItemRuleAction action = new ApplicableItemRuleAction();
			if (dbRule.isItemAttributeValueRule()) {
				rule = new ItemAttributeValueRule(dbRule, action, priceable.getPricing_Date());
				rules.add(rule);
			} else {
				rule = new ItemQuantityOrCombinationRule(dbRule, action);
				rules.add(rule);
			}
		}
		_cat.debug("Size of rules is ---> "+rules.size());
		return rules;
	}	
}
