/*
 * Looks up one pricing rule from the attributes of an XML element, using a single shared instance.
 * It picks the first usable key combination in a fixed priority order and builds a WHERE clause
 * for it. Some branches filter through a coupon subquery. The finished clause is passed to the
 * rule database home's selectWithWhere. If the element carries none of the combinations, it
 * returns null without querying.
 */
package com.pelmevel.ypm.business.pricingRule.customdb;

import com.pelmevel.shared.dbclasses.YPM_CouponDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricing_RuleDBHome;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dom.YFCElement;

public class YPM_Pricing_RuleCustomDBHomeImpl {
    /**
     * Created eagerly; the private constructor means getInstance is the only way to reach it.
     */
    private static YPM_Pricing_RuleCustomDBHomeImpl _instance = new YPM_Pricing_RuleCustomDBHomeImpl();

    private YPM_Pricing_RuleCustomDBHomeImpl() {
    }

    public static YPM_Pricing_RuleCustomDBHomeImpl getInstance() {
        return _instance;
    }

    public YPM_Pricing_Rule selectWithKey(YFCDBContext ctx, YFCElement element) {
        YPM_Pricing_RuleDBHome ruleDBHome = YPM_Pricing_RuleDBHome.getInstance();
        YPM_CouponDBHome couponDBHome = YPM_CouponDBHome.getInstance();
        PLTQueryBuilder couponQry = new PLTQueryBuilder(couponDBHome, false);
        // Correlated subquery that ties a coupon row to the outer rule row by PricingRuleKey. It
        // ends with AND, so a coupon condition must be appended before it is used. Only the two
        // EXISTS branches below use it.
        couponQry.append(" SELECT '1' FROM ").append(couponDBHome.getTableCode())
                .append(" WHERE ").append(couponDBHome.getTableCode()).append(".")
                .append(couponDBHome.getColumnName("PricingRuleKey"))
                .append(" = ").append(ruleDBHome.getTableCode()).append(".")
                .append(ruleDBHome.getColumnName("PricingRuleKey")).appendAND();

        PLTQueryBuilder pltQry = new PLTQueryBuilder(ruleDBHome, true);
        // Branches are tried in order: PricingRuleKey, then coupon CouponKey, then
        // OrganizationCode with PricingRuleName, then OrganizationCode with coupon CouponID. The
        // first complete match wins, so an element carrying both a key and a name filters by key
        // alone.
        if (!YFCObject.isVoid(element.getAttribute("PricingRuleKey"))) {
            pltQry.appendString(ruleDBHome.getColumnName("PricingRuleKey"), "=", element.getAttribute("PricingRuleKey"));
        } else {
            if (!YFCObject.isVoid(element.getChildElement(couponDBHome.getXMLName())) &&
                    !YFCObject.isVoid(element.getChildElement(couponDBHome.getXMLName()).
                            getAttribute("CouponKey"))) {
                couponQry.appendString(couponDBHome.getColumnName("CouponKey"), "=", element.getChildElement(couponDBHome.getXMLName()).getAttribute("CouponKey"));
                // Matches rules that have at least one coupon row with the given CouponKey.
                pltQry.append(" EXISTS ( ").
                        appendQueryBuilder(couponQry).append(")");
            } else if (!YFCObject.isVoid(element.getAttribute("OrganizationCode")) &&
                    !YFCObject.isVoid(element.getAttribute("PricingRuleName"))) {
                pltQry.appendString(ruleDBHome.getColumnName("OrganizationCode"), "=", element.getAttribute("OrganizationCode")).
                        appendAND().
                        appendString(ruleDBHome.getColumnName("PricingRuleName"), "=", element.getAttribute("PricingRuleName"));
            } else if (!YFCObject.isVoid(element.getAttribute("OrganizationCode")) &&
                    !YFCObject.isVoid(element.getChildElement(couponDBHome.getXMLName())) &&
                    !YFCObject.isVoid(element.getChildElement(couponDBHome.getXMLName()).
                            getAttribute("CouponID"))) {
                couponQry.appendString(couponDBHome.getColumnName("CouponID"), "=", element.getChildElement(couponDBHome.getXMLName()).getAttribute("CouponID"));
                // Each branch checks both OrganizationCode and CouponID, so neither value is used
                // alone.
                pltQry.appendString(ruleDBHome.getColumnName("OrganizationCode"), "=", element.getAttribute("OrganizationCode")).
                        appendAND().
                        append(" EXISTS ( ").
                        appendQueryBuilder(couponQry).append(")");
            }
        }
        // No branch matched, for example OrganizationCode given without a name or coupon.
        // Returning null avoids a select with no filter.
        if (!pltQry.hasQueryAdded())
            return null;
        return ruleDBHome.selectWithWhere(ctx, pltQry);
    }
}
