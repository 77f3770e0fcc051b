/*
 * Exercises pricing rules end to end: managePricingRule creates each rule kind, and the tests read
 * rules back, assign them to one customer or to everyone, delete assignments and ask which rules
 * apply to a cart. Rule XML comes from small builders that share one ACTIVE USD date window, so
 * each test varies only the category, type, extra attributes and child lists. Results are checked
 * through DOM attributes, with names sorting values so that order does not matter, and through row
 * counts taken directly from the rule tables. Several counts span a whole table, so each test
 * relies on starting without rules or assignments of its own.
 */
package com.pelmevel.ypm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** managePricingRule, getPricingRuleList, getPricingRuleDetails, managePricingRuleAssignment, getPricingRuleAssignmentList,
 * deletePricingRuleAssignmentList and getApplicablePricingRuleList. */
class PricingRuleTest extends YPMTestBase {

	/**
	 * Rules built with this are ACTIVE from 2024 through 2030, which covers the PricingDate
	 * 2025-06-01 used by the applicability test.
	 */
	private static final String DATES = " StartDateActive=\"2024-01-01\" EndDateActive=\"2030-12-31\" Currency=\"USD\" PricingStatus=\"ACTIVE\"";

	/**
	 * Builds an ORG1 rule. attrs is appended right after DATES, so it must start with a space;
	 * children go inside the element as given.
	 */
	private static String rule(String name, String category, String type, String attrs, String children) {
		return "<PricingRule OrganizationCode=\"ORG1\" PricingRuleName=\"" + name + "\" RuleCategory=\"" + category
				+ "\" RuleType=\"" + type + "\"" + DATES + attrs + ">" + children + "</PricingRule>";
	}

	private static String action(String attrs) {
		return "<PricingRuleActionList><PricingRuleAction " + attrs + "/></PricingRuleActionList>";
	}

	/**
	 * One target item, in EACH units.
	 */
	private static String target(String item) {
		return "<PricingRuleTargetItemList><PricingRuleTargetItem TargetItemID=\"" + item + "\" TargetUOM=\"EACH\"/></PricingRuleTargetItemList>";
	}

	/**
	 * One item-attribute value for the color RED. Replacing "RED" swaps only the value, as the
	 * applicability loop does for BLUE.
	 */
	private static final String RED = "<PricingRuleTargetAttributeValueList><PricingRuleTargetAttributeValue TargetAttributeDomainID=\"ItemAttribute\""
			+ " TargetAttributeGroupID=\"Color\" TargetAttributeID=\"COLOR\" TargetAttributeValue=\"RED\"/></PricingRuleTargetAttributeValueList>";

	/**
	 * Item-quantity rule: 10 percent off when 5 units of the target item are bought, applied to
	 * all units.
	 */
	private static String qtyRule(String name, String item) {
		return rule(name, "PRICING", "ITEM_QUANTITY", "", action("Quantity=\"5\" AdjustmentType=\"PERCENT\" Adjustment=\"-10\" WhenToApply=\"ALL\"") + target(item));
	}

	/**
	 * Combination rule requiring all listed items: for each combination of 2 ITEM1, 2 off ITEM2.
	 */
	private static final String COMBO = rule("R_CMB", "PRICING", "COMBINATION", " ItemOperatorCode=\"ALL_ITEMS\"",
			action("AdjustmentType=\"ABSOLUTE\" Adjustment=\"-2\" WhenToApply=\"EACH_COMBINATION\"")
					+ "<PricingRuleItemList><PricingRuleItem ItemID=\"ITEM1\" UnitOfMeasure=\"EACH\" Quantity=\"2\"/></PricingRuleItemList>" + target("ITEM2"));

	/**
	 * Coupon rule without a PricingRuleName. The service names the rule after its CouponID, so the
	 * rule is later addressed as CP3.
	 */
	private static final String COUPON = "<PricingRule OrganizationCode=\"ORG1\" RuleCategory=\"PRICING\" RuleType=\"ITEM_QUANTITY\"" + DATES
			+ "><Coupon CouponID=\"CP3\"/>" + action("Quantity=\"1\" AdjustmentType=\"ABSOLUTE\" Adjustment=\"-1\" WhenToApply=\"SINGLE_ITEM\"") + target("ITEM3") + "</PricingRule>";

	/**
	 * Assignment by rule name for one enterprise; attrs needs a leading space, as in rule.
	 */
	private static String assign(String ent, String attrs, String rule) {
		return "<PricingRuleAssignment EnterpriseCode=\"" + ent + "\"" + attrs + "><PricingRule PricingRuleName=\"" + rule + "\"/></PricingRuleAssignment>";
	}

	/**
	 * Collects the attribute from every descendant with the tag, at any depth, then sorts the
	 * values, so assertions compare contents in a fixed order.
	 */
	private static List<String> names(Element list, String tag, String attr) {
		List<String> l = new ArrayList<>();
		NodeList nl = list.getElementsByTagName(tag);
		for (int i = 0; i < nl.getLength(); i++) l.add(((Element) nl.item(i)).getAttribute(attr));
		l.sort(null);
		return l;
	}

	/**
	 * Reads the first column of the first row as an int; used for COUNT queries, which always
	 * return one row.
	 */
	private int rows(String sql) throws Exception {
		try (ResultSet rs = conn.createStatement().executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void managePricingRuleCreatesEachKind() throws Exception {
		Element ot = call("managePricingRule", rule("R_OT", "PRICING", "ORDER_TOTAL", "", "<PricingRuleActionList>"
				+ "<PricingRuleAction OrderTotal=\"100\" AdjustmentType=\"PERCENT\" Adjustment=\"-10\"/>"
				+ "<PricingRuleAction OrderTotal=\"500\" AdjustmentType=\"PERCENT\" Adjustment=\"-15\"/></PricingRuleActionList>"));
		// Both order-total actions are kept, and an action sent without WhenToApply comes back as
		// SINGLE_ITEM.
		assertEquals(2, count(ot, "PricingRuleAction"));
		assertEquals("SINGLE_ITEM", child(ot, "PricingRuleAction").getAttribute("WhenToApply"));

		Element iq = call("managePricingRule", qtyRule("R_I1", "ITEM1"));
		// An ITEM_QUANTITY rule is flagged as an item rule, and its target gets its short
		// description from the item.
		assertEquals("Y", iq.getAttribute("IsItemRule"));
		assertEquals("Item one", child(iq, "PricingRuleTargetItem").getAttribute("TargetItemShortDesc"));

		Element cmb = call("managePricingRule", COMBO);
		assertEquals("ITEM1", child(cmb, "PricingRuleItem").getAttribute("ItemID"));
		assertEquals("ITEM2", child(cmb, "PricingRuleTargetItem").getAttribute("TargetItemID"));
		// A combination action has no Quantity; the quantity is stored on PricingRuleItem, which
		// reads back as 2.0 in the details test.
		assertEquals("", child(cmb, "PricingRuleAction").getAttribute("Quantity"));

		Element ship = call("managePricingRule", rule("R_SHIP", "SHIPPING", "ORDER_TOTAL", " CarrierServiceCode=\"UPS_GROUND\"",
				action("OrderTotal=\"50\" AdjustmentType=\"FLAT_FEE\" Adjustment=\"5\"")));
		assertEquals("UPS_GROUND", ship.getAttribute("CarrierServiceCode"));

		Element sur = call("managePricingRule", rule("R_SUR", "SHIPPING", "SURCHARGE", "",
				action("Adjustment=\"7\" ChargeCategory=\"Shipping\" ChargeName=\"Shipping\"") + RED));
		// A SURCHARGE rule with an attribute-value list is flagged as an attribute rule, and an
		// action sent without AdjustmentType comes back as ABSOLUTE.
		assertEquals("Y", sur.getAttribute("IsItemAttributeValueRule"));
		assertEquals("ABSOLUTE", child(sur, "PricingRuleAction").getAttribute("AdjustmentType"));
		assertEquals("RED", child(sur, "PricingRuleTargetAttributeValue").getAttribute("TargetAttributeValue"));

		Element cp = call("managePricingRule", COUPON);
		assertEquals("CP3", cp.getAttribute("PricingRuleName"));
		// The coupon rule takes its name from the coupon and is flagged as a coupon rule.
		assertEquals("Y", cp.getAttribute("IsCouponRule"));
		assertEquals("CP3", child(cp, "Coupon").getAttribute("CouponID"));
		// All six rules created in this test use DATES, so each one is ACTIVE.
		assertEquals(6, rows("SELECT COUNT(*) FROM YPM_PRICING_RULE WHERE PRICING_STATUS = 'ACTIVE'"));
	}

	@Test
	void managePricingRuleModifiesAndDeletes() throws Exception {
		Element ot = call("managePricingRule", rule("R_OT", "PRICING", "ORDER_TOTAL", "", "<PricingRuleActionList>"
				+ "<PricingRuleAction OrderTotal=\"100\" AdjustmentType=\"PERCENT\" Adjustment=\"-10\"/>"
				+ "<PricingRuleAction OrderTotal=\"500\" AdjustmentType=\"PERCENT\" Adjustment=\"-15\"/></PricingRuleActionList>"));
		NodeList acts = ot.getElementsByTagName("PricingRuleAction");
		String k1 = ((Element) acts.item(0)).getAttribute("PricingRuleActionKey");
		String k2 = ((Element) acts.item(1)).getAttribute("PricingRuleActionKey");
		Element mod = call("managePricingRule", "<PricingRule OrganizationCode=\"ORG1\" PricingRuleName=\"R_OT\" RuleType=\"COMBINATION\""
				+ " EndDateActive=\"2029-12-31\"><PricingRuleActionList><PricingRuleAction PricingRuleActionKey=\"" + k1 + "\" Adjustment=\"-12\"/>"
				+ "<PricingRuleAction PricingRuleActionKey=\"" + k2 + "\" Operation=\"Delete\"/></PricingRuleActionList></PricingRule>");
		// A RuleType sent on modify is not applied, so the rule stays ORDER_TOTAL.
		assertEquals("ORDER_TOTAL", mod.getAttribute("RuleType"));
		// A date sent without a time comes back at midnight.
		assertEquals("2029-12-31T00:00:00", mod.getAttribute("EndDateActive"));
		// Modifying k1 to -12 and deleting k2 leaves one action.
		assertEquals(1, count(mod, "PricingRuleAction"));
		assertEquals("-12.0", child(mod, "PricingRuleAction").getAttribute("Adjustment"));

		// assigned only by the rule's own organization: the delete takes the assignment and the children along
		call("managePricingRule", qtyRule("R_I1", "ITEM1"));
		call("managePricingRuleAssignment", assign("ORG1", "", "R_I1"));
		call("managePricingRule", "<PricingRule OrganizationCode=\"ORG1\" PricingRuleName=\"R_I1\" Operation=\"Delete\"/>");
		// The deleted rule's details can no longer be read.
		assertEquals("YFC0002", error("getPricingRuleDetails", "<PricingRule OrganizationCode=\"ORG1\" PricingRuleName=\"R_I1\"/>"));
		assertEquals(0, rows("SELECT COUNT(*) FROM YPM_PRICING_RULE_TARGET_ITEM"));
		assertEquals(0, rows("SELECT COUNT(*) FROM YPM_PRICING_RULE_ASSIGNMENT"));
		// The one remaining action is R_OT's modified k1.
		assertEquals(1, rows("SELECT COUNT(*) FROM YPM_PRICING_RULE_ACTION"));
		// the same for a coupon rule: its coupon and assignment go with it
		call("managePricingRule", COUPON);
		call("managePricingRuleAssignment", "<PricingRuleAssignment EnterpriseCode=\"ORG1\"><Coupon CouponID=\"CP3\"/></PricingRuleAssignment>");
		call("managePricingRule", "<PricingRule OrganizationCode=\"ORG1\" PricingRuleName=\"CP3\" Operation=\"Delete\"/>");
		assertEquals(0, rows("SELECT COUNT(*) FROM YPM_PRICING_RULE WHERE PRICING_RULE_NAME = 'CP3'"));
		assertEquals(0, rows("SELECT COUNT(*) FROM YPM_COUPON"));
		assertEquals(0, rows("SELECT COUNT(*) FROM YPM_PRICING_RULE_ASSIGNMENT"));

		// assigned by another enterprise: refused, nothing removed
		call("managePricingRuleAssignment", assign("ORG1_SUB", "", "R_OT"));
		// The refused delete leaves R_OT and its action in place.
		assertEquals("YFC0008", error("managePricingRule", "<PricingRule OrganizationCode=\"ORG1\" PricingRuleName=\"R_OT\" Operation=\"Delete\"/>"));
		assertEquals(1, rows("SELECT COUNT(*) FROM YPM_PRICING_RULE_ACTION"));
	}

	@Test
	void getPricingRuleListFilters() throws Exception {
		call("managePricingRule", qtyRule("R_I1", "ITEM1"));
		call("managePricingRule", COMBO);
		call("managePricingRule", COUPON);
		call("managePricingRule", rule("R_SHIP", "SHIPPING", "ORDER_TOTAL", "", action("OrderTotal=\"50\" AdjustmentType=\"FLAT_FEE\" Adjustment=\"5\"")));
		// RuleCategory PRICING excludes R_SHIP. RuleType ITEM_QUANTITY keeps CP3, since the coupon
		// rule is built as ITEM_QUANTITY.
		assertEquals(List.of("CP3", "R_CMB", "R_I1"), names(call("getPricingRuleList",
				"<PricingRule OrganizationCode=\"ORG1\" RuleCategory=\"PRICING\"/>"), "PricingRule", "PricingRuleName"));
		assertEquals(List.of("CP3", "R_I1"), names(call("getPricingRuleList",
				"<PricingRule OrganizationCode=\"ORG1\" RuleType=\"ITEM_QUANTITY\"/>"), "PricingRule", "PricingRuleName"));
		// ORG2 has no rules.
		assertEquals(0, count(call("getPricingRuleList", "<PricingRule OrganizationCode=\"ORG2\"/>"), "PricingRule"));
	}

	@Test
	void getPricingRuleDetailsWithChildrenAndCoupon() throws Exception {
		call("managePricingRule", COMBO);
		Element d = call("getPricingRuleDetails", "<PricingRule OrganizationCode=\"ORG1\" PricingRuleName=\"R_CMB\"/>");
		assertEquals("ALL_ITEMS", d.getAttribute("ItemOperatorCode"));
		assertEquals("EACH_COMBINATION", child(d, "PricingRuleAction").getAttribute("WhenToApply"));
		assertEquals("2.0", child(d, "PricingRuleItem").getAttribute("Quantity"));
		// The target ITEM2's short description comes back with the details.
		assertEquals("Item two", child(d, "PricingRuleTargetItem").getAttribute("TargetItemShortDesc"));

		String key = call("managePricingRule", COUPON).getAttribute("PricingRuleKey");
		// The same coupon rule can be found either by its CouponID or by its key, and both forms
		// return the Coupon child.
		Element c = call("getPricingRuleDetails", "<PricingRule OrganizationCode=\"ORG1\"><Coupon CouponID=\"CP3\"/></PricingRule>");
		assertEquals(key, c.getAttribute("PricingRuleKey"));
		assertEquals("ITEM3", child(c, "PricingRuleTargetItem").getAttribute("TargetItemID"));
		assertEquals("CP3", child(call("getPricingRuleDetails", "<PricingRule PricingRuleKey=\"" + key + "\"/>"), "Coupon").getAttribute("CouponID"));
	}

	@Test
	void managePricingRuleAssignmentForCustomerAndEveryone() throws Exception {
		call("managePricingRule", qtyRule("R_I1", "ITEM1"));
		call("managePricingRule", COUPON);
		Element cust = call("managePricingRuleAssignment", assign("ORG1", " CustomerID=\"CUST1\"", "R_I1"));
		assertEquals("CUST1", child(cust, "Customer").getAttribute("CustomerID"));
		// An assignment to one customer has a Customer child and an empty CustomerType.
		assertEquals("", cust.getAttribute("CustomerType"));
		Element all = call("managePricingRuleAssignment", "<PricingRuleAssignment EnterpriseCode=\"ORG1\"><Coupon CouponID=\"CP3\"/></PricingRuleAssignment>");
		// An assignment made without a customer comes back with CustomerType 04.
		assertEquals("04", all.getAttribute("CustomerType"));
		// the same assignment again is found, not doubled; then removed by the same identity
		assertEquals(cust.getAttribute("PricingRuleAssignmentKey"),
				call("managePricingRuleAssignment", assign("ORG1", " CustomerID=\"CUST1\"", "R_I1")).getAttribute("PricingRuleAssignmentKey"));
		call("managePricingRuleAssignment", assign("ORG1", " CustomerID=\"CUST1\" Operation=\"Delete\"", "R_I1"));
		// Only the coupon rule's assignment remains.
		assertEquals(1, rows("SELECT COUNT(*) FROM YPM_PRICING_RULE_ASSIGNMENT"));
	}

	@Test
	void getPricingRuleAssignmentList() throws Exception {
		String key = call("managePricingRule", qtyRule("R_I1", "ITEM1")).getAttribute("PricingRuleKey");
		call("managePricingRule", qtyRule("R_I3", "ITEM3"));
		call("managePricingRuleAssignment", assign("ORG1", " CustomerID=\"CUST1\"", "R_I1"));
		call("managePricingRuleAssignment", assign("ORG1", "", "R_I1"));
		call("managePricingRuleAssignment", assign("ORG1", "", "R_I3"));
		// Filtering by rule key returns R_I1's two assignments, with and without a customer, and
		// excludes R_I3's.
		Element l = call("getPricingRuleAssignmentList", "<PricingRuleAssignment EnterpriseCode=\"ORG1\" PricingRuleKey=\"" + key + "\"/>");
		assertEquals(2, count(l, "PricingRuleAssignment"));
		// Only the customer assignment has a Customer child.
		assertEquals(List.of("CUST1"), names(l, "Customer", "CustomerID"));
	}

	@Test
	void deletePricingRuleAssignmentListByFilter() throws Exception {
		call("managePricingRule", qtyRule("R_I1", "ITEM1"));
		call("managePricingRule", qtyRule("R_I3", "ITEM3"));
		call("managePricingRuleAssignment", assign("ORG1", " CustomerID=\"CUST1\"", "R_I1"));
		call("managePricingRuleAssignment", assign("ORG1", "", "R_I1"));
		call("managePricingRuleAssignment", assign("ORG1", "", "R_I3"));
		// CustomerType 04 matches the two assignments made without a customer, R_I1's and R_I3's,
		// and leaves the CUST1 assignment in place.
		Element out = call("deletePricingRuleAssignmentList", "<PricingRuleAssignment EnterpriseCode=\"ORG1\" CustomerType=\"04\"/>");
		assertEquals("2", out.getAttribute("NumberOfRecordsDeleted"));
		assertEquals(1, rows("SELECT COUNT(*) FROM YPM_PRICING_RULE_ASSIGNMENT WHERE CUSTOMER_ID = 'CUST1'"));
		assertEquals(1, rows("SELECT COUNT(*) FROM YPM_PRICING_RULE_ASSIGNMENT"));
	}

	@Test
	void getApplicablePricingRuleListForOneAndTwoItems() throws Exception {
		call("managePricingRule", qtyRule("R_I1", "ITEM1"));
		call("managePricingRule", qtyRule("R_I3", "ITEM3"));
		call("managePricingRule", COMBO);
		call("managePricingRule", COUPON);
		// R_I1 is assigned to CUST1 only; R_I3, R_CMB and the coupon rule are assigned without a
		// customer.
		call("managePricingRuleAssignment", assign("ORG1", " CustomerID=\"CUST1\"", "R_I1"));
		call("managePricingRuleAssignment", assign("ORG1", "", "R_I3"));
		call("managePricingRuleAssignment", assign("ORG1", "", "R_CMB"));
		call("managePricingRuleAssignment", "<PricingRuleAssignment EnterpriseCode=\"ORG1\"><Coupon CouponID=\"CP3\"/></PricingRuleAssignment>");
		String head = "<PricingRule OrganizationCode=\"ORG1\" EnterpriseCode=\"ORG1\" Currency=\"USD\" PricingDate=\"2025-06-01\"";
		String one = "><Item ItemID=\"ITEM1\" UnitOfMeasure=\"EACH\"/></PricingRule>";
		// For CUST1 and ITEM1, R_I1 applies through its customer assignment and R_CMB applies
		// because it needs ITEM1; R_I3 targets ITEM3, and the coupon rule is not listed.
		assertEquals(List.of("R_CMB", "R_I1"), names(call("getApplicablePricingRuleList", head + " CustomerID=\"CUST1\"" + one), "PricingRule", "PricingRuleName"));
		// Without CustomerID, R_I1's customer-only assignment no longer matches.
		assertEquals(List.of("R_CMB"), names(call("getApplicablePricingRuleList", head + one), "PricingRule", "PricingRuleName"));
		// two items: only the rules of these items (not R_I3 of ITEM3), no coupon rule
		String two = " CustomerID=\"CUST1\"><OrderLines><OrderLine LineID=\"1\" ItemID=\"ITEM2\" UnitOfMeasure=\"EACH\" Quantity=\"1\"/>"
				+ "<OrderLine LineID=\"2\" ItemID=\"ITEM1\" UnitOfMeasure=\"EACH\" Quantity=\"1\"/></OrderLines></PricingRule>";
		// The two-line cart gives the same two rules as ITEM1 alone for CUST1.
		assertEquals(List.of("R_CMB", "R_I1"), names(call("getApplicablePricingRuleList", head + two), "PricingRule", "PricingRuleName"));
		// an item-attribute rule applies when any item of the cart has its values
		for (String color : new String[] { "RED", "BLUE" }) {
			call("managePricingRule", rule("R_" + color, "SHIPPING", "SURCHARGE", "",
					action("Adjustment=\"7\" ChargeCategory=\"Shipping\" ChargeName=\"Shipping\"") + RED.replace("RED", color)));
			call("managePricingRuleAssignment", assign("ORG1", "", "R_" + color));
		}
		String attrItems = "><OrderLines><OrderLine LineID=\"1\" ItemID=\"ITEM2\" UnitOfMeasure=\"EACH\" Quantity=\"1\"/>"
				+ "<OrderLine LineID=\"2\" ItemID=\"ITEM3\" UnitOfMeasure=\"EACH\" Quantity=\"1\"/></OrderLines></PricingRule>";
		// With no customer and a cart of ITEM2 and ITEM3, the result is R_CMB (which targets
		// ITEM2), R_I3 (for ITEM3) and both color rules, but not R_I1.
		assertEquals(List.of("R_BLUE", "R_CMB", "R_I3", "R_RED"), names(call("getApplicablePricingRuleList", head + attrItems), "PricingRule", "PricingRuleName"));
	}

	@Test
	void ruleChecks() throws Exception {
		// A quantity action without WhenToApply, reused by several refused creates below.
		String qty = action("Quantity=\"5\" AdjustmentType=\"PERCENT\" Adjustment=\"-10\"");
		// the rule's own checks
		assertEquals("YPM10012", error("managePricingRule", qtyRule("X", "ITEM1").replace("\"ACTIVE\"", "\"FOO\"")));
		assertEquals("YPM10036", error("managePricingRule", rule("X", "PRICING", "FOO", "", qty + target("ITEM1"))));
		assertEquals("YPM10037", error("managePricingRule", rule("X", "FOO", "ITEM_QUANTITY", "", qty + target("ITEM1"))));
		assertEquals("YPM10013", error("managePricingRule", qtyRule("X", "ITEM1").replace("2030-12-31", "2023-01-01")));
		assertEquals("YPM10084", error("managePricingRule", rule("X", "SHIPPING", "ORDER_TOTAL", " IsManualRule=\"Y\"", action("OrderTotal=\"1\" AdjustmentType=\"PERCENT\" Adjustment=\"-1\""))));
		// the configurators' checks
		assertEquals("YPM10038", error("managePricingRule", rule("X", "SHIPPING", "COMBINATION", "", qty)));
		assertEquals("YPM10045", error("managePricingRule", rule("X", "PRICING", "ORDER_TOTAL", "", "")));
		assertEquals("YPM10054", error("managePricingRule", rule("X", "PRICING", "ORDER_TOTAL", "", qty)));
		assertEquals("YPM10053", error("managePricingRule", rule("X", "PRICING", "ITEM_QUANTITY", "", action("AdjustmentType=\"PERCENT\" Adjustment=\"-1\"") + target("ITEM1"))));
		assertEquals("YPM10047", error("managePricingRule", rule("X", "PRICING", "ITEM_QUANTITY", "", action("Quantity=\"1\" AdjustmentType=\"FLAT_FEE\" Adjustment=\"1\"") + target("ITEM1"))));
		assertEquals("YPM10040", error("managePricingRule", rule("X", "PRICING", "ITEM_QUANTITY", "", action("Quantity=\"1\" AdjustmentType=\"PERCENT\" Adjustment=\"-1\" WhenToApply=\"EACH_COMBINATION\"") + target("ITEM1"))));
		assertEquals("YPM10049", error("managePricingRule", rule("X", "PRICING", "ITEM_QUANTITY", "", qty)));
		// Combination checks: an operator other than ALL_ITEMS, two target items, and a rule item
		// with quantity 0.
		assertEquals("YPM10041", error("managePricingRule", COMBO.replace("ALL_ITEMS", "SOME")));
		assertEquals("YPM10043", error("managePricingRule", COMBO.replace("</PricingRuleTargetItemList>", "<PricingRuleTargetItem TargetItemID=\"ITEM3\" TargetUOM=\"EACH\"/></PricingRuleTargetItemList>")));
		assertEquals("YPM10059", error("managePricingRule", COMBO.replace("Quantity=\"2\"", "Quantity=\"0\"")));
		// Shipping checks: an unknown carrier service, a negative flat fee, a surcharge without
		// attribute values or with an integer value instead of a text value, and an unknown charge
		// name.
		assertEquals("YPM10033", error("managePricingRule", rule("X", "SHIPPING", "ORDER_TOTAL", " CarrierServiceCode=\"NOPE\"", action("OrderTotal=\"1\" AdjustmentType=\"FLAT_FEE\" Adjustment=\"1\""))));
		assertEquals("YPM10088", error("managePricingRule", rule("X", "SHIPPING", "ORDER_TOTAL", "", action("OrderTotal=\"1\" AdjustmentType=\"FLAT_FEE\" Adjustment=\"-1\""))));
		assertEquals("YPM10048", error("managePricingRule", rule("X", "SHIPPING", "SURCHARGE", "", action("Adjustment=\"7\""))));
		assertEquals("YPM10065", error("managePricingRule", rule("X", "SHIPPING", "SURCHARGE", "", action("Adjustment=\"7\"") + RED.replace("TargetAttributeValue=\"RED\"", "TargetAttributeIntegerValue=\"3\""))));
		assertEquals("YPM10035", error("managePricingRule", rule("X", "SHIPPING", "SURCHARGE", "", action("Adjustment=\"7\" ChargeCategory=\"Shipping\" ChargeName=\"Nope\"") + RED)));
		// A coupon rule without a target item is refused.
		assertEquals("YPM10042", error("managePricingRule", COUPON.replace(target("ITEM3"), "")));
		// None of the refused creates left a rule row behind.
		assertEquals(0, rows("SELECT COUNT(*) FROM YPM_PRICING_RULE"));

		// a modify that blanks a target item's ItemID is refused
		Element r = call("managePricingRule", qtyRule("R_I1", "ITEM1"));
		String tk = child(r, "PricingRuleTargetItem").getAttribute("PricingRuleTargetItemKey");
		// Blanking TargetItemID gets the same code as a combination item with quantity 0.
		assertEquals("YPM10059", error("managePricingRule", "<PricingRule OrganizationCode=\"ORG1\" PricingRuleName=\"R_I1\"><PricingRuleTargetItemList>"
				+ "<PricingRuleTargetItem PricingRuleTargetItemKey=\"" + tk + "\" TargetItemID=\"\"/></PricingRuleTargetItemList></PricingRule>"));
		// A coupon cannot be added to an existing named rule by a modify.
		assertEquals("YPM10092", error("managePricingRule", "<PricingRule OrganizationCode=\"ORG1\" PricingRuleName=\"R_I1\"><Coupon CouponID=\"C\"/></PricingRule>"));

		// the assignment validator (YPM_Pricing_Rule_AssignmentImplEP)
		assertEquals("YPM10090", error("managePricingRuleAssignment", assign("ORG1", " CustomerID=\"CONS1\"", "R_I1")));
		assertEquals("YPM10028", error("managePricingRuleAssignment", assign("ORG1", " CustomerID=\"NOBODY\"", "R_I1")));
		// Refused: an unknown CustomerType 09, and CustomerID given together with a CustomerType.
		assertEquals("YPM10027", error("managePricingRuleAssignment", assign("ORG1", " CustomerType=\"09\"", "R_I1")));
		assertEquals("YPM10089", error("managePricingRuleAssignment", assign("ORG1", " CustomerID=\"CUST1\" CustomerType=\"01\"", "R_I1")));
		// ORG2 may not assign ORG1's rule by its key.
		assertEquals("YPM10067", error("managePricingRuleAssignment", "<PricingRuleAssignment EnterpriseCode=\"ORG2\" PricingRuleKey=\"" + r.getAttribute("PricingRuleKey") + "\"/>"));
		// A rule name that does not exist is refused.
		assertEquals("YPM10063", error("managePricingRuleAssignment", assign("ORG1", "", "NOPE")));
		String ak = call("managePricingRuleAssignment", assign("ORG1", "", "R_I1")).getAttribute("PricingRuleAssignmentKey");
		// Resending an existing assignment key with a different enterprise is refused, so only the
		// ORG1 assignment remains.
		assertEquals("YPM10026", error("managePricingRuleAssignment", "<PricingRuleAssignment PricingRuleAssignmentKey=\"" + ak + "\" EnterpriseCode=\"ORG1_SUB\"/>"));
		assertEquals(1, rows("SELECT COUNT(*) FROM YPM_PRICING_RULE_ASSIGNMENT"));
	}
}
