/*
 * Exercises the pricing APIs end to end: each test builds price lists, assignments and rules
 * through the module's own manage APIs, then calls getItemPrice, getOrderPrice or validateCoupon
 * and checks attributes of the returned XML. The priceLists and rules helpers build the shared
 * fixtures, and tests call priceLists before rules. The rules helper also sets a system property
 * that later getItemPrice calls in the same test depend on. String builders such as plLine,
 * itemPrice, order, line and coupon assemble the requests, while find and num read the answers
 * back. Several tests switch pricing modes and precision through ypm.rule.* system properties.
 */
package com.pelmevel.ypm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** getItemPrice, getOrderPrice and validateCoupon on data made with the module's own APIs. */
class PricingTest extends YPMTestBase {

	/**
	 * Starts with a space so it can follow a name attribute directly. Its 2020 to 2030 window
	 * covers the default pricing date 2025-06-01, and validateCoupon builds its expired and
	 * not-yet-effective cases from dates outside it.
	 */
	static final String ACTIVE = " OrganizationCode=\"ORG1\" Currency=\"USD\" PricingStatus=\"ACTIVE\""
			+ " StartDateActive=\"2020-01-01\" EndDateActive=\"2030-12-31\"";
	/**
	 * Tiers for PL_BASE's ITEM1: 10 to 49 units cost 90 and 50 or more cost 80, which
	 * quantityTiers checks at 9, 10, 49 and 50.
	 */
	static final String TIERS = "<PricelistLineQuantityTierList><PricelistLineQuantityTier FromQuantity=\"10\" ListPrice=\"90\"/>"
			+ "<PricelistLineQuantityTier FromQuantity=\"50\" ListPrice=\"80\"/></PricelistLineQuantityTierList>";

	/** PL_BASE for everyone: ITEM1 100 (90 from 10, 80 from 50), ITEM2 20. PL_CUST for CUST1: ITEM1 100 -5%. ITEM3 has no price. */
	void priceLists() throws Exception {
		// Headers are created first so the lines and assignments below can refer to them by
		// PricelistName.
		for (String pl : new String[] { "PL_BASE", "PL_CUST" })
			call("managePricelistHeader", "<PricelistHeader PricelistName=\"" + pl + "\"" + ACTIVE + "/>");
		// Only PL_BASE's ITEM1 carries tiers; PL_CUST's ITEM1 is 100 with -5 percent, so CUST1's
		// own list gives 95 at any quantity.
		call("managePricelistLine", "<PricelistLineList OrganizationCode=\"ORG1\">" + plLine("PL_BASE", "ITEM1", "ListPrice=\"100\"", TIERS)
				+ plLine("PL_BASE", "ITEM2", "ListPrice=\"20\"", "")
				+ plLine("PL_CUST", "ITEM1", "ListPrice=\"100\" PercentAdjustment=\"-5\"", "") + "</PricelistLineList>");
		// Without CustomerID the assignment covers every customer of ORG1, while the next one ties
		// PL_CUST to CUST1 only; by default CUST1 then gets the lower price of both lists, as
		// bestMatchOfPriceLists shows.
		call("managePricelistAssignment", "<PricelistAssignment EnterpriseCode=\"ORG1\"><PricelistHeader PricelistName=\"PL_BASE\"/></PricelistAssignment>");
		call("managePricelistAssignment", "<PricelistAssignment EnterpriseCode=\"ORG1\" CustomerID=\"CUST1\"><PricelistHeader PricelistName=\"PL_CUST\"/></PricelistAssignment>");
	}

	/**
	 * attrs is inserted verbatim (ListPrice and any adjustment or ToQuantity), and tiers is the
	 * raw tier list or an empty string.
	 */
	static String plLine(String pl, String item, String attrs, String tiers) {
		return "<PricelistLine ItemID=\"" + item + "\" UnitOfMeasure=\"EACH\" PricingStatus=\"ACTIVE\" " + attrs + "><PricelistHeader PricelistName=\""
				+ pl + "\"/>" + tiers + "</PricelistLine>";
	}

	/** Creates a pricing rule (a coupon rule when coupon is set) and assigns it to ORG1 with the given extra attributes (null: not assigned). */
	void rule(String name, String attrs, String coupon, String actions, String targetItem, String assignment) throws Exception {
		// Every rule gets the shared active window; a coupon rule gets a Coupon child, and the
		// target list is left out entirely when targetItem is null, as for the order-total and
		// shipping rules.
		call("managePricingRule", "<PricingRule PricingRuleName=\"" + name + "\"" + ACTIVE + " " + attrs + ">"
				+ (coupon == null ? "" : "<Coupon CouponID=\"" + coupon + "\"/>")
				+ "<PricingRuleActionList>" + actions + "</PricingRuleActionList>"
				+ (targetItem == null ? "" : "<PricingRuleTargetItemList><PricingRuleTargetItem TargetItemID=\"" + targetItem
						+ "\" TargetUOM=\"EACH\"/></PricingRuleTargetItemList>") + "</PricingRule>");
		// Null leaves the rule unassigned (LOST in validateCoupon); an empty string assigns it to
		// ORG1 as a whole. Coupon rules are assigned through their CouponID, other rules through
		// PricingRuleName.
		if (assignment != null)
			call("managePricingRuleAssignment", "<PricingRuleAssignment EnterpriseCode=\"ORG1\" " + assignment + ">"
					+ (coupon == null ? "<PricingRule PricingRuleName=\"" + name + "\"/>" : "<Coupon CouponID=\"" + coupon + "\"/>") + "</PricingRuleAssignment>");
	}

	/**
	 * ITEM_QUANTITY actions carry a Quantity threshold for the target item, and ORDER_TOTAL
	 * actions an OrderTotal threshold, as the actions in rules show.
	 */
	static final String ITEM_RULE = "RuleCategory=\"PRICING\" RuleType=\"ITEM_QUANTITY\"";
	static final String ORDER_RULE = "RuleCategory=\"PRICING\" RuleType=\"ORDER_TOTAL\"";

	/**
	 * Several actions can be concatenated for tiered rules, as in ruleOrderAndActionTiers.
	 */
	static String action(String attrs) {
		return "<PricingRuleAction " + attrs + "/>";
	}

	/** R_QTY -10% on ITEM1 from 5, R_OT -5% from 1000, coupon SAVE20 -20 from 500, manual M_CART up to -10%, M_ITEM up to -10% on ITEM2, R_SHIP -4 from 500.
	 * getItemPrice runs the rules too. */
	void rules() throws Exception {
		// Stays set until a test clears it; ruleOrderAndActionTiers relies on it for the R_TIER
		// adjustments that getItemPrice returns.
		System.setProperty("ypm.rule.RUN_RULES_IN_CATALOG_PRICING", "Y");
		// Every rule here gets an empty assignment, so each applies to all customers of ORG1.
		rule("R_QTY", ITEM_RULE, null, action("Quantity=\"5\" AdjustmentType=\"PERCENT\" Adjustment=\"-10\" WhenToApply=\"ALL\""), "ITEM1", "");
		rule("R_OT", ORDER_RULE, null, action("OrderTotal=\"1000\" AdjustmentType=\"PERCENT\" Adjustment=\"-5\""), null, "");
		rule("SAVE20", ORDER_RULE, "SAVE20", action("OrderTotal=\"500\" AdjustmentType=\"ABSOLUTE\" Adjustment=\"-20\""), null, "");
		// Manual rules carry MaximumManualAdjustment instead of Adjustment. They do not enter the
		// totals checked in getOrderPrice and only appear as suggestions when
		// SuggestManualRuleAdjustments is Y.
		rule("M_CART", ORDER_RULE + " IsManualRule=\"Y\"", null, action("OrderTotal=\"0\" AdjustmentType=\"PERCENT\" MaximumManualAdjustment=\"-10\""), null, "");
		rule("M_ITEM", ITEM_RULE + " IsManualRule=\"Y\"", null,
				action("Quantity=\"1\" AdjustmentType=\"PERCENT\" MaximumManualAdjustment=\"-10\" WhenToApply=\"ALL\""), "ITEM2", "");
		// This rule lowers the shipping charge rather than the subtotal, once the subtotal after
		// coupons reaches 500.
		rule("R_SHIP", "RuleCategory=\"SHIPPING\" RuleType=\"ORDER_TOTAL\" MinimizeNumberOfShipments=\"Y\"", null,
				action("OrderTotal=\"500\" AdjustmentType=\"ABSOLUTE\" Adjustment=\"-4\""), null, "");
	}

	/**
	 * Each request fixes ORG1, USD and the date 2025-06-01; tests that need another date replace
	 * that string afterwards.
	 */
	static String itemPrice(String attrs, String lines) {
		return "<ItemPrice OrganizationCode=\"ORG1\" Currency=\"USD\" PricingDate=\"2025-06-01\" " + attrs + "><LineItems>" + lines + "</LineItems></ItemPrice>";
	}

	/**
	 * Each order carries a shipping charge of 10, which R_SHIP lowers to 6 when it fires. more is
	 * appended after OrderLines and holds coupons and header manual adjustments.
	 */
	static String order(String attrs, String lines, String more) {
		return "<Order OrganizationCode=\"ORG1\" Currency=\"USD\" PricingDate=\"2025-06-01\" " + attrs + "><Shipping ShippingCharge=\"10\"/><OrderLines>"
				+ lines + "</OrderLines>" + more + "</Order>";
	}

	/**
	 * tag is LineItem for getItemPrice and OrderLine for getOrderPrice; inner holds line children
	 * such as ManualAdjustments.
	 */
	static String line(String tag, int id, String item, int qty, String inner) {
		return "<" + tag + " LineID=\"" + id + "\" ItemID=\"" + item + "\" UnitOfMeasure=\"EACH\" Quantity=\"" + qty + "\">" + inner + "</" + tag + ">";
	}

	/** The element of that tag whose attribute equals value. */
	static Element find(Element root, String tag, String attr, String value) {
		// getElementsByTagName searches all descendants in document order, so the first match
		// anywhere below root wins. getAttribute gives an empty string for an absent attribute, so
		// an empty value would match elements without it.
		NodeList nl = root.getElementsByTagName(tag);
		for (int i = 0; i < nl.getLength(); i++)
			if (value.equals(((Element) nl.item(i)).getAttribute(attr)))
				return (Element) nl.item(i);
		// When nothing matches, callers get null; the assertNull in ruleOrderAndActionTiers relies
		// on this.
		return null;
	}

	static void num(double expected, Element e, String attr) {
		// The tolerance absorbs binary rounding in figures such as 5% of 1046. An absent attribute
		// is an empty string, which Double.parseDouble rejects, so unpriced lines are checked with
		// assertEquals against an empty string instead.
		assertEquals(expected, Double.parseDouble(e.getAttribute(attr)), 0.0001, attr);
	}

	@Test
	void getItemPrice() throws Exception {
		priceLists();
		rules();
		String lines = line("LineItem", 1, "ITEM1", 3, "") + line("LineItem", 2, "ITEM1", 12, "") + line("LineItem", 3, "ITEM2", 4, "");
		Element out = call("getItemPrice", itemPrice("CustomerID=\"CUST1\"", lines));
		Element l1 = find(out, "LineItem", "LineID", "1"), l2 = find(out, "LineItem", "LineID", "2"), l3 = find(out, "LineItem", "LineID", "3");
		num(100, l1, "ListPrice"); // the customer's list: 100 -5%, lower than everyone's 100
		num(-5, l1, "PercentAdjustment");
		num(95, l1, "UnitPrice");
		// 3 x 95; there is no rule adjustment because 3 is below R_QTY's quantity 5.
		num(285, l1, "LinePrice");
		num(90, l2, "ListPrice"); // everyone's tier from 10 is lower than the customer's 95
		// 12 x 90.
		num(1080, l2, "ExtendedPrice");
		num(-108, l2, "LineAdjustment"); // R_QTY: 12 >= 5, -10%
		num(972, l2, "LinePrice");
		Element adj = child(l2, "Adjustment");
		assertEquals("R_QTY", adj.getAttribute("PricingRuleName"));
		// 10% of 90 per unit, consistent with -108 over 12 units.
		num(-9, adj, "AdjustmentPerUnit");
		// 4 x 20; M_ITEM is manual, so ITEM2 gets no adjustment.
		num(80, l3, "LinePrice");
		System.clearProperty("ypm.rule.RUN_RULES_IN_CATALOG_PRICING"); // not set: getItemPrice runs no rule
		num(0, find(call("getItemPrice", itemPrice("CustomerID=\"CUST1\"", lines)), "LineItem", "LineID", "2"), "LineAdjustment");

		out = call("getItemPrice", itemPrice("SuppressRuleExecution=\"Y\"", lines + line("LineItem", 4, "ITEM3", 2, "")));
		l2 = find(out, "LineItem", "LineID", "2");
		num(0, l2, "LineAdjustment");
		num(1080, l2, "LinePrice");
		num(100, find(out, "LineItem", "LineID", "1"), "UnitPrice"); // no customer: everyone's list only
		Element l4 = find(out, "LineItem", "LineID", "4");
		assertEquals("", l4.getAttribute("UnitPrice")); // no price list line: the line comes back unpriced
		assertEquals("", l4.getAttribute("LinePrice"));
		// An unknown CustomerID gives this error code instead of a priced answer.
		assertEquals("YPM10028", error("getItemPrice", itemPrice("CustomerID=\"NOBODY\"", lines)));

		// a line priced from a child list: its list price is the master line's
		call("managePricelistHeader", "<PricelistHeader PricelistName=\"PL_CHILD\"" + ACTIVE + " PercentAdjustmentOverride=\"-15\">"
				+ "<InheritFromPricelistHeader PricelistName=\"PL_BASE\"/></PricelistHeader>");
		// CUSTP gets only PL_CHILD, which has no lines of its own and inherits PL_BASE's with a
		// -15% override.
		call("managePricelistAssignment", "<PricelistAssignment EnterpriseCode=\"ORG1\" CustomerID=\"CUSTP\"><PricelistHeader PricelistName=\"PL_CHILD\"/></PricelistAssignment>");
		l3 = child(call("getItemPrice", itemPrice("CustomerID=\"CUSTP\"", line("LineItem", 3, "ITEM2", 4, ""))), "LineItem");
		// 20 x 0.85 = 17, while ListPrice stays the inherited 20.
		num(17, l3, "UnitPrice");
		num(20, l3, "ListPrice");
	}

	@Test
	void getOrderPrice() throws Exception {
		priceLists();
		rules();
		String lines = line("OrderLine", 1, "ITEM1", 5, "") + line("OrderLine", 2, "ITEM1", 7, "") + line("OrderLine", 3, "ITEM2", 4,
				"<ManualAdjustments><ManualAdjustment AdjustmentID=\"DMG\" AdjustmentPerUnit=\"-1\" AdjustmentPerLine=\"-2\"/></ManualAdjustments>");
		// NOPE matches no coupon rule; GW is a header manual adjustment with a fixed amount.
		Element out = call("getOrderPrice", order("SuggestManualRuleAdjustments=\"Y\"", lines,
				"<Coupons><Coupon CouponID=\"SAVE20\"/><Coupon CouponID=\"NOPE\"/></Coupons>"
						+ "<ManualAdjustments><ManualAdjustment AdjustmentID=\"GW\" Adjustment=\"-5\"/></ManualAdjustments>"));
		Element l1 = find(out, "OrderLine", "LineID", "1"), l2 = find(out, "OrderLine", "LineID", "2"), l3 = find(out, "OrderLine", "LineID", "3");
		num(90, l1, "UnitPrice"); // 5 + 7 of ITEM1 reach the tier from 10
		num(-45, l1, "LineAdjustment"); // R_QTY on the aggregated 12
		// 5 x 90 = 450, minus 45.
		num(405, l1, "LineTotal");
		// 7 x 90 = 630, minus 10% (63).
		num(567, l2, "LinePrice");
		num(-6, l3, "LineAdjustment"); // DMG: 4 x -1 - 2
		num(74, l3, "LinePrice");
		// 405 + 567 + 74.
		num(1046, out, "LinePriceTotal");
		num(-77.3, out, "OrderAdjustment"); // GW -5, R_OT -52.3 (5% of 1046), SAVE20 -20
		// 1046 - 77.3. R_OT fires because 1046 reaches 1000 after the item rule, and SAVE20
		// because it reaches 500.
		num(968.7, out, "Subtotal");
		num(-52.3, find(child(out, "Adjustments"), "Adjustment", "AdjustmentID", "R_OT"), "AdjustmentApplied");
		assertEquals("Y", find(child(out, "Adjustments"), "Adjustment", "AdjustmentID", "GW").getAttribute("IsManualAdjustment"));
		assertEquals("YPM_RULE_APPLIED", find(out, "Coupon", "CouponID", "SAVE20").getAttribute("CouponStatusMsgCode"));
		assertEquals("N", find(out, "Coupon", "CouponID", "NOPE").getAttribute("Valid"));
		assertEquals("YPM_RULE_INVALID", find(out, "Coupon", "CouponID", "NOPE").getAttribute("CouponStatusMsgCode"));
		Element shipping = child(out, "Shipping");
		num(10, shipping, "ShippingCharge");
		num(-4, shipping, "ShippingChargeAdjustment"); // R_SHIP: subtotal 968.7 >= 500
		// 10 - 4.
		num(6, shipping, "AdjustedShippingTotal");
		// 968.7 + 6.
		num(974.7, out, "OrderTotal");
		// suggestions of the manual rules: 10% of the line price 80, 10% of the line price total 1046
		num(-8, find(l3, "ApplicableManualRule", "PricingRuleName", "M_ITEM"), "MaximumAdjustmentAvailable");
		num(-104.6, find(child(out, "ApplicableManualRules"), "ApplicableManualRule", "PricingRuleName", "M_CART"), "MaximumAdjustmentAvailable");
	}

	@Test
	void quantityTiers() throws Exception {
		priceLists();
		// Without CustomerID only PL_BASE prices these lines.
		Element out = call("getItemPrice", itemPrice("", line("LineItem", 1, "ITEM1", 9, "") + line("LineItem", 2, "ITEM1", 10, "")
				+ line("LineItem", 3, "ITEM1", 49, "") + line("LineItem", 4, "ITEM1", 50, "")));
		num(100, find(out, "LineItem", "LineID", "1"), "UnitPrice"); // below the first tier
		num(90, find(out, "LineItem", "LineID", "2"), "UnitPrice"); // FromQuantity is inclusive
		num(90, find(out, "LineItem", "LineID", "3"), "UnitPrice"); // ToQuantity (next tier's From) is exclusive
		num(80, find(out, "LineItem", "LineID", "4"), "UnitPrice");
		// The tier price is also reported as ListPrice instead of the base 100.
		num(80, find(out, "LineItem", "LineID", "4"), "ListPrice");
		// a line whose ToQuantity the quantity passes does not price it
		call("managePricelistLine", "<PricelistLineList OrganizationCode=\"ORG1\">" + plLine("PL_BASE", "ITEM3", "ListPrice=\"10\" ToQuantity=\"5\"", "")
				+ "</PricelistLineList>");
		// Quantity 9 exceeds ToQuantity 5, so ITEM3 comes back without a UnitPrice.
		assertEquals("", child(call("getItemPrice", itemPrice("", line("LineItem", 1, "ITEM3", 9, ""))), "LineItem").getAttribute("UnitPrice"));
		// getItemPrice prices each line on its own quantity, getOrderPrice on the quantity of the item over all lines
		String lines = line("LineItem", 1, "ITEM1", 5, "") + line("LineItem", 2, "ITEM1", 7, "");
		out = call("getItemPrice", itemPrice("", lines));
		// Each line is below 10 on its own, so both stay at 100.
		num(100, find(out, "LineItem", "LineID", "2"), "UnitPrice");
		out = call("getOrderPrice", order("", lines.replace("LineItem", "OrderLine"), ""));
		num(90, find(out, "OrderLine", "LineID", "1"), "UnitPrice");
		// 5 + 7 = 12 units at the tier price 90.
		num(1080, out, "LinePriceTotal");
	}

	@Test
	void bestMatchOfPriceLists() throws Exception {
		priceLists();
		String lines = line("LineItem", 1, "ITEM1", 3, "") + line("LineItem", 2, "ITEM1", 12, "") + line("LineItem", 3, "ITEM2", 4, "");
		// null stands for the default behaviour with no property set. The other entries are
		// ypm.rule property suffixes, each set to Y for its own round.
		String[] modes = { null, "USE_ONLY_MOST_SPECIFIC_PRICELIST_CUSTOMER_ASSIGNMENT", "FIRST_CUSTOMER_ASSIGNMENT_THEN_ATTRIBUTE_ASSIGNMENT" };
		// union: the lowest price of both lists; most specific customer: the blank assignment is kept as well;
		// first customer assignment: only the customer's list (no tier, no ITEM2)
		String[][] expected = { { "95.0", "90.0", "20.0" }, { "95.0", "90.0", "20.0" }, { "95.0", "95.0", "" } };
		for (int m = 0; m < modes.length; m++) {
			// Each mode property is cleared after its round, so the next round runs with only its
			// own mode.
			if (m > 0)
				System.setProperty("ypm.rule." + modes[m], "Y");
			Element out = call("getItemPrice", itemPrice("CustomerID=\"CUST1\"", lines));
			for (int i = 0; i < 3; i++)
				assertEquals(expected[m][i], find(out, "LineItem", "LineID", "" + (i + 1)).getAttribute("UnitPrice"), modes[m] + " line " + (i + 1));
			if (m > 0)
				System.clearProperty("ypm.rule." + modes[m]);
		}
		// Appending the organization code sets the mode for ORG1 only, and it stays set for the
		// rest of this test.
		System.setProperty("ypm.rule.FIRST_CUSTOMER_ASSIGNMENT_THEN_ATTRIBUTE_ASSIGNMENT.ORG1", "Y");
		Element out = call("getItemPrice", itemPrice("CustomerID=\"CONS1\"", lines)); // no list of its own: everyone's
		num(100, find(out, "LineItem", "LineID", "1"), "UnitPrice");
		num(20, find(out, "LineItem", "LineID", "3"), "UnitPrice");
		// a list that ends on the pricing date, the first day of a 30-day search interval, still prices
		call("managePricelistHeader", "<PricelistHeader PricelistName=\"PL_JUNE\"" + ACTIVE.replace("2030-12-31", "2025-06-11") + "/>");
		call("managePricelistLine", "<PricelistLineList OrganizationCode=\"ORG1\">" + plLine("PL_JUNE", "ITEM2", "ListPrice=\"15\"", "") + "</PricelistLineList>");
		call("managePricelistAssignment", "<PricelistAssignment EnterpriseCode=\"ORG1\"><PricelistHeader PricelistName=\"PL_JUNE\"/></PricelistAssignment>");
		// The request's pricing date is moved to the list's last day by rewriting the default date
		// string.
		out = call("getItemPrice", itemPrice("", line("LineItem", 1, "ITEM2", 1, "")).replace("2025-06-01", "2025-06-11"));
		num(15, child(out, "LineItem"), "UnitPrice");
	}

	@Test
	void combinationRuleIgnoringManualAdjustments() throws Exception {
		priceLists();
		// -2 on ITEM2 for each 2 of ITEM1, not on lines with a manual adjustment
		call("managePricingRule", "<PricingRule PricingRuleName=\"R_CMB\"" + ACTIVE + " RuleCategory=\"PRICING\" RuleType=\"COMBINATION\""
				+ " ItemOperatorCode=\"ALL_ITEMS\" IgnoreRuleOnManualAdjustment=\"Y\"><PricingRuleActionList>"
				+ action("AdjustmentType=\"ABSOLUTE\" Adjustment=\"-2\" WhenToApply=\"EACH_COMBINATION\"") + "</PricingRuleActionList>"
				+ "<PricingRuleItemList><PricingRuleItem ItemID=\"ITEM1\" UnitOfMeasure=\"EACH\" Quantity=\"2\"/></PricingRuleItemList>"
				+ "<PricingRuleTargetItemList><PricingRuleTargetItem TargetItemID=\"ITEM2\" TargetUOM=\"EACH\"/></PricingRuleTargetItemList></PricingRule>");
		// Assigned to ORG1 as a whole, like the rules created by rules().
		call("managePricingRuleAssignment", "<PricingRuleAssignment EnterpriseCode=\"ORG1\"><PricingRule PricingRuleName=\"R_CMB\"/></PricingRuleAssignment>");
		String dmg = "<ManualAdjustments><ManualAdjustment AdjustmentID=\"DMG\" AdjustmentPerUnit=\"-1\"/></ManualAdjustments>";
		Element out = call("getOrderPrice", order("", line("OrderLine", 1, "ITEM1", 2, "") + line("OrderLine", 2, "ITEM2", 1, dmg)
				+ line("OrderLine", 3, "ITEM2", 1, ""), ""));
		num(-1, find(out, "OrderLine", "LineID", "2"), "LineAdjustment");
		num(-2, find(out, "OrderLine", "LineID", "3"), "LineAdjustment");
		// no ITEM1 in the order: the rule does not apply
		num(60, call("getOrderPrice", order("", line("OrderLine", 1, "ITEM2", 3, ""), "")), "LinePriceTotal");
	}

	@Test
	void ruleOrderAndActionTiers() throws Exception {
		priceLists();
		rules();
		// The actions are listed with the highest quantity first; the expectations show that the
		// highest threshold a line reaches decides its percentage.
		rule("R_TIER", ITEM_RULE, null, action("Quantity=\"5\" AdjustmentType=\"PERCENT\" Adjustment=\"-25\" WhenToApply=\"ALL\"")
				+ action("Quantity=\"2\" AdjustmentType=\"PERCENT\" Adjustment=\"-10\" WhenToApply=\"ALL\""), "ITEM2", "");
		Element out = call("getItemPrice", itemPrice("", line("LineItem", 1, "ITEM2", 3, "") + line("LineItem", 2, "ITEM2", 6, "")));
		num(-6, find(out, "LineItem", "LineID", "1"), "LineAdjustment"); // the highest tier reached: 3 -> -10%
		num(-30, find(out, "LineItem", "LineID", "2"), "LineAdjustment"); // 6 -> -25%
		// the order-total rule sees the line prices after the item rules: 1080 - 108 = 972 < 1000
		out = call("getOrderPrice", order("", line("OrderLine", 1, "ITEM1", 12, ""), ""));
		num(0, out, "OrderAdjustment");
		out = call("getOrderPrice", order("", line("OrderLine", 1, "ITEM1", 12, "") + line("OrderLine", 2, "ITEM2", 3, ""), ""));
		// 972 + 3 x 20 - 6 (R_TIER -10%) = 1026, and 5% of that is 51.3.
		num(1026, out, "LinePriceTotal");
		num(-51.3, out, "OrderAdjustment");
		// the shipping rule sees the subtotal after the coupons: 450 + 54 = 504 - 20 = 484 < 500, 450 + 72 - 20 = 502
		String coupon = "<Coupons><Coupon CouponID=\"SAVE20\"/></Coupons>";
		out = call("getOrderPrice", order("", line("OrderLine", 1, "ITEM1", 5, "") + line("OrderLine", 2, "ITEM2", 3, ""), coupon));
		num(484, out, "Subtotal");
		// Shipping stays 10 because 484 is below R_SHIP's 500.
		num(10, child(out, "Shipping"), "AdjustedShippingTotal");
		// 484 + 10.
		num(494, out, "OrderTotal");
		out = call("getOrderPrice", order("", line("OrderLine", 1, "ITEM1", 5, "") + line("OrderLine", 2, "ITEM2", 4, ""), coupon));
		// 4 ITEM2 units: 80 - 8 = 72, added to 450 and reduced by SAVE20.
		num(502, out, "Subtotal");
		// 502 + (10 - 4).
		num(508, out, "OrderTotal");
		// no rule runs when suppressed
		out = call("getOrderPrice", order("SuppressRuleExecution=\"Y\"", line("OrderLine", 1, "ITEM1", 5, "") + line("OrderLine", 2, "ITEM2", 4, ""), coupon));
		num(580, out, "Subtotal"); // 500 + 80, no R_QTY, no SAVE20
		// With rules suppressed the coupon is not returned at all, so find gives null.
		assertNull(find(out, "Coupon", "CouponID", "SAVE20"));
	}

	@Test
	void validateCoupon() throws Exception {
		priceLists();
		rules();
		// OrderTotal 0 makes the condition always met, so these coupons differ only in assignment
		// and status.
		String cond = action("OrderTotal=\"0\" AdjustmentType=\"PERCENT\" Adjustment=\"-1\"");
		// VIP is assigned for CUST1 only, LOST is never assigned, and OFF is assigned to the whole
		// enterprise.
		rule("VIP", ORDER_RULE, "VIP", cond, null, "CustomerID=\"CUST1\"");
		rule("LOST", ORDER_RULE, "LOST", cond, null, null);
		rule("OFF", ORDER_RULE, "OFF", cond, null, "");
		// Sending the rule again with only its name and PricingStatus INACTIVE gives the
		// NOT_ACTIVE case for OFF.
		call("managePricingRule", "<PricingRule OrganizationCode=\"ORG1\" PricingRuleName=\"OFF\" PricingStatus=\"INACTIVE\"/>");
		String[][] cases = { { "SAVE20", "", "YPM_RULE_VALID" }, { "NOPE", "", "YPM_RULE_INVALID" },
				{ "SAVE20", "PricingDate=\"2031-01-01\"", "YPM_RULE_EXPIRED" }, { "SAVE20", "PricingDate=\"2019-01-01\"", "YPM_RULE_NOT_YET_EFFECTIVE" },
				{ "VIP", "", "YPM_RULE_BAD_CUSTOMER" }, { "VIP", "CustomerID=\"CUST1\"", "YPM_RULE_VALID" }, { "LOST", "", "YPM_RULE_NOT_ASSIGNED" },
				{ "OFF", "", "YPM_RULE_NOT_ACTIVE" } };
		// Each case holds the coupon ID, extra request attributes and the expected status code;
		// 2031 and 2019 lie outside ACTIVE's window.
		for (String[] c : cases) {
			Element out = call("validateCoupon", coupon(c[0], c[1]));
			assertEquals(c[2], out.getAttribute("CouponStatusMsgCode"), c[0] + " " + c[1]);
			// Valid is Y only for the valid status and N for every other code.
			assertEquals(c[2].equals("YPM_RULE_VALID") ? "Y" : "N", out.getAttribute("Valid"));
		}
		// For an expired coupon the answer also names the attribute that failed.
		assertEquals("EndDateActive", child(call("validateCoupon", coupon("SAVE20", "PricingDate=\"2031-01-01\"")), "CouponStatusAttribute").getAttribute("Name"));
		// in an order: valid but its order total not reached
		Element out = call("getOrderPrice", order("", line("OrderLine", 1, "ITEM2", 3, ""), "<Coupons><Coupon CouponID=\"SAVE20\"/></Coupons>"));
		Element c = find(out, "Coupon", "CouponID", "SAVE20");
		// 3 x 20 = 60 is below SAVE20's 500, so the coupon is valid but not applied.
		assertEquals("YPM_RULE_CONDITION_NOT_SATISFIED", c.getAttribute("CouponStatusMsgCode"));
		num(60, out, "Subtotal");
	}

	@Test
	void roundingToPrecisionSettings() throws Exception {
		priceLists();
		// -33.3333% leaves a factor of 0.666667, so the unit price is 6.66667 before rounding.
		call("managePricelistLine", "<PricelistLineList OrganizationCode=\"ORG1\">"
				+ plLine("PL_BASE", "ITEM3", "ListPrice=\"10\" PercentAdjustment=\"-33.3333\"", "") + "</PricelistLineList>");
		String in = itemPrice("", line("LineItem", 1, "ITEM3", 3, ""));
		Element l = child(call("getItemPrice", in), "LineItem"); // 10 x 0.666667 = 6.66667
		num(6.67, l, "UnitPrice");
		// 3 x the rounded 6.67, so the unit price is rounded before it is multiplied.
		num(20.01, l, "ExtendedPrice");
		// The unit precision is set for ORG1 only, and the total precision keeps the 2 seen above.
		System.setProperty("ypm.rule.PRICING_PRECISION_FOR_AN_UNIT.ORG1", "4");
		l = child(call("getItemPrice", in), "LineItem");
		num(6.6667, l, "UnitPrice");
		num(20.0, l, "ExtendedPrice"); // 20.0001 to the total precision 2
		System.setProperty("ypm.rule.PRICING_PRECISION_FOR_AN_UNIT.ORG1", "0");
		// With both precisions at 0, 6.66667 rounds to 7 and the line becomes 3 x 7 = 21.
		System.setProperty("ypm.rule.PRICING_PRECISION_FOR_TOTAL", "0");
		l = child(call("getItemPrice", in), "LineItem");
		num(7, l, "UnitPrice");
		num(21, l, "LinePrice");
	}

	/**
	 * PricingDate is defaulted only when attrs lacks one, because XML forbids the same attribute
	 * twice on one element.
	 */
	static String coupon(String id, String attrs) {
		return "<Coupon CouponID=\"" + id + "\" OrganizationCode=\"ORG1\" Currency=\"USD\" "
				+ (attrs.contains("PricingDate") ? "" : "PricingDate=\"2025-06-01\" ") + attrs + "/>";
	}
}
