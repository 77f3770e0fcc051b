/*
 * Drives the price-list header APIs through call and error from YPMTestBase and checks the
 * returned attributes, list counts and error codes. Headers are made for ORG1 with create, and
 * lineCount reads a list's lines back through getPricelistLineList. The tests cover defaults and
 * updates, lookups by key or by organization and name, and list filters. They also cover
 * validation codes, inheritance between master and child, the line copy modes, and what a delete
 * takes along with it or is blocked by.
 */
package com.pelmevel.ypm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/** managePricelistHeader, getPricelistHeaderDetails, getPricelistHeaderList and the module start. */
class PricelistHeaderTest extends YPMTestBase {

	/**
	 * Start and end dates appended to headers that must pass the date checks; leaving either one
	 * out fails with YPM10000.
	 */
	private static final String DATES = " StartDateActive=\"2024-01-01\" EndDateActive=\"2030-12-31\"";

	/** Creates a header of ORG1 with the given name and extra attributes/children; returns its key. */
	private String create(String name, String attrs, String children) throws Exception {
		// attrs and children are spliced raw into the XML, so callers must pass well-formed
		// fragments; the key is read from the returned element.
		return call("managePricelistHeader", "<PricelistHeader OrganizationCode=\"ORG1\" PricelistName=\"" + name + "\" "
				+ attrs + ">" + children + "</PricelistHeader>").getAttribute("PricelistHeaderKey");
	}

	private int lineCount(String name) throws Exception {
		// Counts the PricelistLine elements returned for the named ORG1 list.
		return count(call("getPricelistLineList", "<PricelistLine><PricelistHeader PricelistName=\"" + name
				+ "\" OrganizationCode=\"ORG1\"/></PricelistLine>"), "PricelistLine");
	}

	/**
	 * A header created without PricingStatus comes back INACTIVE, and SellerOrganizationCode
	 * repeats OrganizationCode.
	 */
	@Test
	void managePricelistHeader() throws Exception {
		Element out = call("managePricelistHeader", "<PricelistHeader OrganizationCode=\"ORG1\" PricelistName=\"PL_A\""
				+ " Currency=\"USD\"" + DATES + "/>");
		String key = out.getAttribute("PricelistHeaderKey");
		assertFalse(key.isEmpty());
		assertEquals("INACTIVE", out.getAttribute("PricingStatus"));
		assertEquals("ORG1", out.getAttribute("SellerOrganizationCode"));
		assertEquals("USD", out.getAttribute("Currency"));

		// Modifying by key leaves the fields that are not sent, such as the name, unchanged.
		out = call("managePricelistHeader", "<PricelistHeader PricelistHeaderKey=\"" + key
				+ "\" PricingStatus=\"ACTIVE\" EndDateActive=\"2031-06-30\"/>");
		assertEquals("PL_A", out.getAttribute("PricelistName"));
		assertEquals("ACTIVE", out.getAttribute("PricingStatus"));
		// Dates are returned with a time part appended.
		assertEquals("2031-06-30T00:00:00", out.getAttribute("EndDateActive"));

		// Deleting by organization and name also returns the key of the removed header.
		out = call("managePricelistHeader", "<PricelistHeader OrganizationCode=\"ORG1\" PricelistName=\"PL_A\" Operation=\"Delete\"/>");
		assertEquals(key, out.getAttribute("PricelistHeaderKey"));
		assertEquals("YFC0002", error("getPricelistHeaderDetails", "<PricelistHeader PricelistHeaderKey=\"" + key + "\"/>"));
	}

	/**
	 * Looks up first by key, then by name plus organization; an unknown name gives YFC0002.
	 */
	@Test
	void getPricelistHeaderDetails() throws Exception {
		String key = create("PL_A", "Currency=\"USD\" PricingStatus=\"ACTIVE\"" + DATES, "");
		Element out = call("getPricelistHeaderDetails", "<PricelistHeader PricelistHeaderKey=\"" + key + "\"/>");
		assertEquals("PL_A", out.getAttribute("PricelistName"));
		assertEquals("ACTIVE", out.getAttribute("PricingStatus"));
		out = call("getPricelistHeaderDetails", "<PricelistHeader PricelistName=\"PL_A\" OrganizationCode=\"ORG1\"/>");
		assertEquals(key, out.getAttribute("PricelistHeaderKey"));
		assertEquals("YFC0002", error("getPricelistHeaderDetails", "<PricelistHeader PricelistName=\"NOPE\" OrganizationCode=\"ORG1\"/>"));
	}

	/**
	 * There are two ORG1 lists, one of them ACTIVE, and one ORG2 list in EUR. No filter gives 3,
	 * OrganizationCode gives 2, adding PricingStatus gives 1, and MaximumRecords 2 caps the 3 at
	 * 2.
	 */
	@Test
	void getPricelistHeaderList() throws Exception {
		create("PL_A", "Currency=\"USD\"" + DATES, "");
		create("PL_B", "Currency=\"USD\" PricingStatus=\"ACTIVE\"" + DATES, "");
		call("managePricelistHeader", "<PricelistHeader OrganizationCode=\"ORG2\" PricelistName=\"PL_C\" Currency=\"EUR\"" + DATES + "/>");
		Element all = call("getPricelistHeaderList", "<PricelistHeader/>");
		assertEquals("PricelistHeaderList", all.getTagName());
		assertEquals(3, count(all, "PricelistHeader"));
		Element org1 = call("getPricelistHeaderList", "<PricelistHeader OrganizationCode=\"ORG1\"/>");
		assertEquals(2, count(org1, "PricelistHeader"));
		Element active = call("getPricelistHeaderList", "<PricelistHeader OrganizationCode=\"ORG1\" PricingStatus=\"ACTIVE\"/>");
		assertEquals(1, count(active, "PricelistHeader"));
		assertEquals("PL_B", child(active, "PricelistHeader").getAttribute("PricelistName"));
		assertEquals(2, count(call("getPricelistHeaderList", "<PricelistHeader MaximumRecords=\"2\"/>"), "PricelistHeader"));
		// A root element other than PricelistHeader is refused with YCP0073.
		assertEquals("YCP0073", error("getPricelistHeaderList", "<PricelistLine/>"));
	}

	/** YPMEntityInitializer: the entity APIs are registered at start. */
	@Test
	void moduleStart() throws Exception {
		// Each list API answers an empty query with its own list root, which shows that all four
		// are reachable.
		assertEquals("PricelistLineList", call("getPricelistLineList", "<PricelistLine/>").getTagName());
		assertEquals("PricelistAssignmentList", call("getPricelistAssignmentList", "<PricelistAssignment/>").getTagName());
		assertEquals("PricingRuleList", call("getPricingRuleList", "<PricingRule/>").getTagName());
		assertEquals("PricingRuleAssignmentList", call("getPricingRuleAssignmentList", "<PricingRuleAssignment/>").getTagName());
	}

	/** The header checks of YPM_Pricelist_HeaderImpl and the API's own. */
	@Test
	void headerChecks() throws Exception {
		String h = "managePricelistHeader";
		// Create checks: a wrong root gives YCP0073, and a missing organization or a missing name
		// gives YPM10001.
		assertEquals("YCP0073", error(h, "<PricelistLine/>"));
		assertEquals("YPM10001", error(h, "<PricelistHeader PricelistName=\"PL_X\" Currency=\"USD\"" + DATES + "/>"));
		assertEquals("YPM10001", error(h, "<PricelistHeader OrganizationCode=\"ORG1\"/>"));
		// A details lookup by name also needs the organization.
		assertEquals("YPM10001", error("getPricelistHeaderDetails", "<PricelistHeader PricelistName=\"PL_X\"/>"));
		// an unknown key makes a new record: then the organization is required
		assertEquals("YPM10000", error(h, "<PricelistHeader PricelistHeaderKey=\"NEWKEY\" PricelistName=\"PL_X\" Currency=\"USD\"" + DATES + "/>"));
		// ORG1_SUB is refused as a header organization with YPM10091.
		assertEquals("YPM10091", error(h, "<PricelistHeader OrganizationCode=\"ORG1_SUB\" PricelistName=\"PL_X\" Currency=\"USD\"" + DATES + "/>"));
		// A missing currency, end date or start date each gives YPM10000.
		assertEquals("YPM10000", error(h, "<PricelistHeader OrganizationCode=\"ORG1\" PricelistName=\"PL_X\"" + DATES + "/>"));
		assertEquals("YPM10000", error(h, "<PricelistHeader OrganizationCode=\"ORG1\" PricelistName=\"PL_X\" Currency=\"USD\" EndDateActive=\"2030-12-31\"/>"));
		assertEquals("YPM10000", error(h, "<PricelistHeader OrganizationCode=\"ORG1\" PricelistName=\"PL_X\" Currency=\"USD\" StartDateActive=\"2024-01-01\"/>"));
		// An end date earlier than the start date gives YPM10013.
		assertEquals("YPM10013", error(h, "<PricelistHeader OrganizationCode=\"ORG1\" PricelistName=\"PL_X\" Currency=\"USD\""
				+ " StartDateActive=\"2024-01-01\" EndDateActive=\"2023-01-01\"/>"));
		assertEquals("YPM10012", error(h, "<PricelistHeader OrganizationCode=\"ORG1\" PricelistName=\"PL_X\" Currency=\"USD\" PricingStatus=\"BOGUS\"" + DATES + "/>"));
		// No failed create left a header behind.
		assertEquals(0, count(call("getPricelistHeaderList", "<PricelistHeader/>"), "PricelistHeader"));

		String key = create("PL_A", "Currency=\"USD\"" + DATES, "");
		// On modify, blanking the name or the currency gives YPM10002, and the date and status
		// checks are applied against the stored values.
		assertEquals("YPM10002", error(h, "<PricelistHeader PricelistHeaderKey=\"" + key + "\" PricelistName=\"\"/>"));
		assertEquals("YPM10002", error(h, "<PricelistHeader PricelistHeaderKey=\"" + key + "\" Currency=\"\"/>"));
		assertEquals("YPM10013", error(h, "<PricelistHeader PricelistHeaderKey=\"" + key + "\" EndDateActive=\"2020-01-01\"/>"));
		assertEquals("YPM10012", error(h, "<PricelistHeader PricelistHeaderKey=\"" + key + "\" PricingStatus=\"BOGUS\"/>"));
		Element out = call("getPricelistHeaderDetails", "<PricelistHeader PricelistHeaderKey=\"" + key + "\"/>");
		// The failed status change left the stored INACTIVE status untouched.
		assertEquals("INACTIVE", out.getAttribute("PricingStatus"));
	}

	/** Inheritance: the checks YPM10004..YPM10011, what a child takes from its master, and deleting a master. */
	@Test
	void inheritance() throws Exception {
		// The master has MarkedForListPrice Y and AbsoluteAdjustmentOverride 5; PL_O belongs to
		// ORG2 for the cross-organization case.
		String h = "managePricelistHeader";
		String master = create("PL_M", "Currency=\"USD\" MarkedForListPrice=\"Y\" AbsoluteAdjustmentOverride=\"5\"" + DATES, "");
		String other = call(h, "<PricelistHeader OrganizationCode=\"ORG2\" PricelistName=\"PL_O\" Currency=\"USD\"" + DATES + "/>")
				.getAttribute("PricelistHeaderKey");
		Element child = call(h, "<PricelistHeader OrganizationCode=\"ORG1\" PricelistName=\"PL_C\" MarkedForListPrice=\"Y\""
				+ " AbsoluteAdjustmentOverride=\"5\"" + DATES + "><InheritFromPricelistHeader PricelistName=\"PL_M\"/></PricelistHeader>");
		// The child sends no currency and takes USD from its master.
		assertEquals(master, child.getAttribute("InheritFromPricelistHeaderKey"));
		assertEquals("USD", child.getAttribute("Currency"));
		// MarkedForListPrice is dropped on the child, while its override is kept and returned as
		// 5.0.
		assertEquals("", child.getAttribute("MarkedForListPrice"));
		assertEquals("5.0", child.getAttribute("AbsoluteAdjustmentOverride"));
		Element m = call("getPricelistHeaderDetails", "<PricelistHeader PricelistHeaderKey=\"" + master + "\"/>");
		assertEquals("Y", m.getAttribute("MarkedForListPrice"));
		// On the master the flag is kept but the override is cleared, the reverse of the child.
		assertEquals("", m.getAttribute("AbsoluteAdjustmentOverride"));

		String x = "<PricelistHeader OrganizationCode=\"ORG1\" PricelistName=\"PL_X\"" + DATES;
		// Inheriting from itself gives YPM10004, by name on create and by key on modify.
		assertEquals("YPM10004", error(h, x + "><InheritFromPricelistHeader PricelistName=\"PL_X\"/></PricelistHeader>"));
		assertEquals("YPM10004", error(h, "<PricelistHeader PricelistHeaderKey=\"" + master + "\" InheritFromPricelistHeaderKey=\"" + master + "\"/>"));
		// An unknown master name gives YPM10005, an unknown master key YPM10006, a master of
		// another organization YPM10007, and a currency that differs from the master's YPM10008.
		assertEquals("YPM10005", error(h, x + "><InheritFromPricelistHeader PricelistName=\"NOPE\"/></PricelistHeader>"));
		assertEquals("YPM10006", error(h, x + " Currency=\"USD\" InheritFromPricelistHeaderKey=\"NOKEY\"/>"));
		assertEquals("YPM10007", error(h, x + " Currency=\"USD\" InheritFromPricelistHeaderKey=\"" + other + "\"/>"));
		assertEquals("YPM10008", error(h, x + " Currency=\"EUR\"><InheritFromPricelistHeader PricelistName=\"PL_M\"/></PricelistHeader>"));
		// PL_C is itself a child, so using it as a master gives YPM10009.
		assertEquals("YPM10009", error(h, x + "><InheritFromPricelistHeader PricelistName=\"PL_C\"/></PricelistHeader>"));
		// AddAllItemsFromCatalog cannot be combined with inheritance and gives YPM10011.
		assertEquals("YPM10011", error(h, x + " AddAllItemsFromCatalog=\"Y\"><InheritFromPricelistHeader PricelistName=\"PL_M\"/></PricelistHeader>"));
		// Giving a child a currency that differs from its master gives YPM10010.
		assertEquals("YPM10010", error(h, "<PricelistHeader OrganizationCode=\"ORG1\" PricelistName=\"PL_C\" Currency=\"EUR\"/>"));

		// a master's new currency goes to its children
		call(h, "<PricelistHeader PricelistHeaderKey=\"" + master + "\" Currency=\"EUR\"/>");
		// Changing the master to EUR also changes PL_C.
		assertEquals("EUR", call("getPricelistHeaderDetails", "<PricelistHeader OrganizationCode=\"ORG1\" PricelistName=\"PL_C\"/>")
				.getAttribute("Currency"));

		// a master with children cannot be deleted; once the child is gone it can
		assertEquals("YFC0008", error(h, "<PricelistHeader PricelistHeaderKey=\"" + master + "\" Operation=\"Delete\"/>"));
		call(h, "<PricelistHeader OrganizationCode=\"ORG1\" PricelistName=\"PL_C\" Operation=\"Delete\"/>");
		call(h, "<PricelistHeader PricelistHeaderKey=\"" + master + "\" Operation=\"Delete\"/>");
		// Only PL_O of ORG2 is left.
		assertEquals(1, count(call("getPricelistHeaderList", "<PricelistHeader/>"), "PricelistHeader"));
	}

	/** Lines through the header: add all catalog items, copy from another list (Copy/Replace) and its checks, delete. */
	@Test
	void lineOperationsAndDelete() throws Exception {
		// PL_D is made with AddAllItemsFromCatalog, which gives it 3 lines.
		String h = "managePricelistHeader";
		create("PL_D", "Currency=\"USD\" AddAllItemsFromCatalog=\"Y\"" + DATES, "");
		assertEquals(3, lineCount("PL_D"));
		// Copying into a new PL_E that sends no attributes takes the currency and end date from
		// PL_D, along with its 3 lines.
		Element e = call(h, "<PricelistHeader OrganizationCode=\"ORG1\" PricelistName=\"PL_E\">"
				+ "<CopyFromPricelistHeader PricelistName=\"PL_D\"/></PricelistHeader>");
		assertEquals("USD", e.getAttribute("Currency"));
		assertEquals("2030-12-31T00:00:00", e.getAttribute("EndDateActive"));
		assertEquals(3, lineCount("PL_E"));
		call(h, "<PricelistHeader OrganizationCode=\"ORG1\" PricelistName=\"PL_E\"><CopyFromPricelistHeader PricelistName=\"PL_D\"/>"
				+ "<PricelistLineList Mode=\"Replace\"/></PricelistHeader>");
		// Replace mode still leaves 3 lines, not 6, so the old lines are removed rather than added
		// to.
		assertEquals(3, lineCount("PL_E"));
		create("PL_G", "Currency=\"EUR\"" + DATES, "");
		String other = call(h, "<PricelistHeader OrganizationCode=\"ORG2\" PricelistName=\"PL_O\" Currency=\"USD\"" + DATES + "/>")
				.getAttribute("PricelistHeaderKey");

		// Adding all catalog items to a list that already exists gives YPM10003.
		assertEquals("YPM10003", error(h, "<PricelistHeader OrganizationCode=\"ORG1\" PricelistName=\"PL_D\" AddAllItemsFromCatalog=\"Y\"/>"));
		// Copy mode into PL_E, which already has lines, gives YPM10071.
		assertEquals("YPM10071", error(h, "<PricelistHeader OrganizationCode=\"ORG1\" PricelistName=\"PL_E\"><CopyFromPricelistHeader"
				+ " PricelistName=\"PL_D\"/><PricelistLineList Mode=\"Copy\"/></PricelistHeader>"));
		// Copying from PL_D, which is in USD, into PL_G, which is in EUR, gives YPM10070.
		assertEquals("YPM10070", error(h, "<PricelistHeader OrganizationCode=\"ORG1\" PricelistName=\"PL_G\"><CopyFromPricelistHeader"
				+ " PricelistName=\"PL_D\"/><PricelistLineList/></PricelistHeader>"));
		// Copying a list onto itself gives YPM10072; an unknown source gives YPM10016, and a
		// source of another organization gives YPM10069.
		assertEquals("YPM10072", error(h, "<PricelistHeader OrganizationCode=\"ORG1\" PricelistName=\"PL_D\"><CopyFromPricelistHeader"
				+ " PricelistName=\"PL_D\"/></PricelistHeader>"));
		assertEquals("YPM10016", error(h, "<PricelistHeader OrganizationCode=\"ORG1\" PricelistName=\"PL_X\"><CopyFromPricelistHeader"
				+ " PricelistName=\"NOPE\"/></PricelistHeader>"));
		assertEquals("YPM10069", error(h, "<PricelistHeader OrganizationCode=\"ORG1\" PricelistName=\"PL_X\"><CopyFromPricelistHeader"
				+ " PricelistHeaderKey=\"" + other + "\"/></PricelistHeader>"));

		// deleting a header deletes its lines, and its assignments when only its own organization assigned it
		call("managePricelistAssignment", "<PricelistAssignment EnterpriseCode=\"ORG1\"><PricelistHeader PricelistName=\"PL_D\"/></PricelistAssignment>");
		call(h, "<PricelistHeader OrganizationCode=\"ORG1\" PricelistName=\"PL_D\" Operation=\"Delete\"/>");
		// PL_E keeps its 3 copied lines after PL_D is deleted.
		assertEquals(3, lineCount("PL_E"));
		// PL_D's enterprise-wide assignment by ORG1 was deleted along with it.
		assertEquals(0, count(call("getPricelistAssignmentList", "<PricelistAssignment/>"), "PricelistAssignment"));
		// The only lines left are PL_E's 3: PL_D's went with it, and PL_G never had any.
		assertEquals(3, count(call("getPricelistLineList", "<PricelistLine/>"), "PricelistLine"));
		// an assignment made by another enterprise keeps it
		call("managePricelistAssignment", "<PricelistAssignment EnterpriseCode=\"ORG1_SUB\"><PricelistHeader PricelistName=\"PL_E\"/></PricelistAssignment>");
		// With ORG1_SUB's assignment on PL_E, the delete is refused with YFC0008 and the lines
		// stay.
		assertEquals("YFC0008", error(h, "<PricelistHeader OrganizationCode=\"ORG1\" PricelistName=\"PL_E\" Operation=\"Delete\"/>"));
		assertEquals(3, lineCount("PL_E"));
	}
}
