/*
 * Drives the price-list assignment APIs through call and error from YPMTestBase and checks the
 * returned attributes and error codes. Each test first makes its headers with header, links them
 * to ORG1 with assign, and reads state back with list and values. Region assignments need a
 * selling region schema, which the ypm.region.schema.ORG1 system property supplies before any
 * RegionKey is used. The tests cover how customer, region and CustomerType replace one another on
 * modify, the Copy, Merge and Replace modes of copying, and which lists a customer is found to
 * have.
 */
package com.pelmevel.ypm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** managePricelistAssignment, getPricelistAssignmentList, deletePricelistAssignmentList, copyPricelistAssignment and getAssignedPricelistHeaderList. */
class PricelistAssignmentTest extends YPMTestBase {

	/**
	 * Creates an ACTIVE USD header of ORG1 whose active range covers the pricing date used later,
	 * and returns its generated key.
	 */
	private String header(String name) throws Exception {
		return call("managePricelistHeader", "<PricelistHeader OrganizationCode=\"ORG1\" PricelistName=\"" + name
				+ "\" Currency=\"USD\" StartDateActive=\"2024-01-01\" EndDateActive=\"2030-12-31\" PricingStatus=\"ACTIVE\"/>")
				.getAttribute("PricelistHeaderKey");
	}

	/**
	 * Links the named list to enterprise ORG1. attrs is spliced raw into the start tag, so an
	 * empty string gives an assignment with neither customer nor region.
	 */
	private Element assign(String pricelist, String attrs) throws Exception {
		return call("managePricelistAssignment", "<PricelistAssignment EnterpriseCode=\"ORG1\" " + attrs
				+ "><PricelistHeader PricelistName=\"" + pricelist + "\"/></PricelistAssignment>");
	}

	/**
	 * filter is spliced raw into an empty PricelistAssignment element, which serves as the query.
	 */
	private Element list(String filter) throws Exception {
		return call("getPricelistAssignmentList", "<PricelistAssignment " + filter + "/>");
	}

	/** Values of one attribute over the elements of a tag, in document order. */
	private static List<String> values(Element root, String tag, String attr) {
		// getElementsByTagName searches all descendants in document order, and getAttribute
		// returns "" for a missing attribute; that is why the expected lists hold "" for unset
		// fields.
		List<String> l = new ArrayList<>();
		NodeList nl = root.getElementsByTagName(tag);
		for (int i = 0; i < nl.getLength(); i++)
			l.add(((Element) nl.item(i)).getAttribute(attr));
		return l;
	}

	@Test
	void managePricelistAssignment() throws Exception {
		// Gives ORG1 the region schema RS1; without it a RegionKey is refused with YCP0108, as
		// validatorChecks shows.
		System.setProperty("ypm.region.schema.ORG1", "RS1");
		String keyA = header("PL_A");
		Element all = assign("PL_A", "");
		// An assignment with neither customer nor region comes back with CustomerType 04.
		assertEquals("04", all.getAttribute("CustomerType"));
		assertEquals(keyA, all.getAttribute("PricelistHeaderKey"));
		Element cust = assign("PL_A", "CustomerID=\"CUST1\" Shareable=\"Y\"");
		// The customer is returned in a nested Customer element, which child reads.
		assertEquals("CUST1", child(cust, "Customer").getAttribute("CustomerID"));
		Element reg = assign("PL_A", "RegionKey=\"R_CA\" CustomerType=\"01\"");
		assertEquals("R_CA", reg.getAttribute("RegionKey"));

		// a region put on the customer assignment drops the customer; CustomerType 04 drops the region
		String ck = cust.getAttribute("PricelistAssignmentKey"), rk = reg.getAttribute("PricelistAssignmentKey");
		Element m = call("managePricelistAssignment", "<PricelistAssignment PricelistAssignmentKey=\"" + ck
				+ "\" RegionKey=\"R_US\" Operation=\"Modify\"/>");
		assertEquals("R_US", m.getAttribute("RegionKey"));
		// Joining the two attributes checks, in one assertion, that CustomerID and Shareable are
		// both gone.
		assertEquals("", m.getAttribute("CustomerID") + m.getAttribute("Shareable"));
		// There is no Operation attribute, yet the key of an existing record makes this call a
		// modify. CustomerType 04 clears the region, so the joined value is "04|".
		m = call("managePricelistAssignment", "<PricelistAssignment PricelistAssignmentKey=\"" + rk + "\" CustomerType=\"04\"/>");
		assertEquals("04|", m.getAttribute("CustomerType") + "|" + m.getAttribute("RegionKey"));

		call("managePricelistAssignment", "<PricelistAssignment PricelistAssignmentKey=\"" + rk + "\" Operation=\"Delete\"/>");
		// Of the three assignments made above, deleting the region one leaves 2.
		assertEquals(2, count(list("EnterpriseCode=\"ORG1\""), "PricelistAssignment"));
		// Deleting the same key again fails with YFC0002, because the record no longer exists.
		assertEquals("YFC0002", error("managePricelistAssignment",
				"<PricelistAssignment PricelistAssignmentKey=\"" + rk + "\" Operation=\"Delete\"/>"));
	}

	/**
	 * PL_A is assigned to everyone and to CUST1, and PL_B to CUST1, which makes three rows;
	 * filtering by PL_A's key and CUST1 leaves exactly one.
	 */
	@Test
	void getPricelistAssignmentList() throws Exception {
		String keyA = header("PL_A");
		header("PL_B");
		assign("PL_A", "");
		assign("PL_A", "CustomerID=\"CUST1\"");
		assign("PL_B", "CustomerID=\"CUST1\"");
		assertEquals(3, count(list("EnterpriseCode=\"ORG1\""), "PricelistAssignment"));
		Element l = list("PricelistHeaderKey=\"" + keyA + "\" CustomerID=\"CUST1\"");
		assertEquals(List.of(keyA), values(l, "PricelistAssignment", "PricelistHeaderKey"));
		// The list output nests the customer, whose ParentCustomerKey is expected to be CKP.
		assertEquals("CKP", child(l, "Customer").getAttribute("ParentCustomerKey"));
		// A nested PricelistHeader name also works as a filter; PL_B's only assignment is the
		// CUST1 one.
		assertEquals(List.of("CUST1"), values(call("getPricelistAssignmentList",
				"<PricelistAssignment><PricelistHeader PricelistName=\"PL_B\"/></PricelistAssignment>"), "PricelistAssignment", "CustomerID"));
	}

	/**
	 * Deleting by enterprise and CUST1 removes both customer rows, one on each list, and reports
	 * the count as the string "2". PL_A's enterprise-wide row, with CustomerType 04, remains.
	 */
	@Test
	void deletePricelistAssignmentList() throws Exception {
		String keyA = header("PL_A");
		header("PL_B");
		assign("PL_A", "");
		assign("PL_A", "CustomerID=\"CUST1\"");
		assign("PL_B", "CustomerID=\"CUST1\"");
		Element out = call("deletePricelistAssignmentList", "<PricelistAssignment EnterpriseCode=\"ORG1\" CustomerID=\"CUST1\"/>");
		assertEquals("2", out.getAttribute("NumberOfRecordsDeleted"));
		Element l = list("EnterpriseCode=\"ORG1\"");
		assertEquals(List.of(keyA), values(l, "PricelistAssignment", "PricelistHeaderKey"));
		assertEquals(List.of("04"), values(l, "PricelistAssignment", "CustomerType"));
	}

	/**
	 * PL_A gets three assignments: enterprise-wide, CUST1 shareable, and region R_CA. The copy
	 * template fills in the target list and the Mode.
	 */
	@Test
	void copyPricelistAssignment() throws Exception {
		System.setProperty("ypm.region.schema.ORG1", "RS1");
		header("PL_A");
		String keyB = header("PL_B");
		String keyC = header("PL_C");
		assign("PL_A", "");
		assign("PL_A", "CustomerID=\"CUST1\" Shareable=\"Y\"");
		assign("PL_A", "RegionKey=\"R_CA\"");
		String copy = "<PricelistHeader EnterpriseCode=\"ORG1\" PricelistName=\"%s\"><CopyFromPricelistHeader PricelistName=\"PL_A\"/>"
				+ "<PricelistAssignmentList Mode=\"%s\"/></PricelistHeader>";

		Element out = call("copyPricelistAssignment", String.format(copy, "PL_C", "Copy"));
		// Copy into the empty PL_C gives three new rows, all pointing at PL_C's key.
		assertEquals(List.of(keyC, keyC, keyC), values(out, "PricelistAssignment", "PricelistHeaderKey"));
		// Only the enterprise-wide row carries CustomerType 04; the customer and region rows have
		// none, so getAttribute returns "".
		assertEquals(List.of("04", "", ""), values(out, "PricelistAssignment", "CustomerType"));
		// Repeating the same Copy into PL_C, which now has assignments, fails with YPM10073.
		assertEquals("YPM10073", error("copyPricelistAssignment", String.format(copy, "PL_C", "Copy")));

		// Merge: the matching customer assignment is kept and made shareable, the others are added
		String own = assign("PL_B", "CustomerID=\"CUST1\"").getAttribute("PricelistAssignmentKey");
		// CUSTP is not among PL_A's assignments, so this row has nothing to match during the
		// merge.
		assign("PL_B", "CustomerID=\"CUSTP\"");
		out = call("copyPricelistAssignment", String.format(copy, "PL_B", "Merge"));
		// The output lists three assignments, as many as the source has.
		assertEquals(3, count(out, "PricelistAssignment"));
		Element l = list("PricelistHeaderKey=\"" + keyB + "\" CustomerID=\"CUST1\"");
		assertEquals(List.of(own), values(l, "PricelistAssignment", "PricelistAssignmentKey"));
		assertEquals(List.of("Y"), values(l, "PricelistAssignment", "Shareable"));
		// 2 existing rows + 3 copied − 1 matched CUST1 row = 4 rows on PL_B.
		assertEquals(4, count(list("PricelistHeaderKey=\"" + keyB + "\""), "PricelistAssignment"));

		// Replace: PL_B ends with exactly PL_A's three assignments
		call("copyPricelistAssignment", String.format(copy, "PL_B", "Replace"));
		l = list("PricelistHeaderKey=\"" + keyB + "\"");
		// Replace drops CUSTP. The two value lists, read in the same order, pair up as
		// enterprise-wide, CUST1 and region R_CA.
		assertEquals(List.of("", "CUST1", ""), values(l, "PricelistAssignment", "CustomerID"));
		assertEquals(List.of("", "", "R_CA"), values(l, "PricelistAssignment", "RegionKey"));
	}

	/**
	 * Six lists: one for everyone, one for CUST1, two for CUSTP (shareable and not shareable), and
	 * two for regions R_CA and R_US.
	 */
	@Test
	void getAssignedPricelistHeaderList() throws Exception {
		System.setProperty("ypm.region.schema.ORG1", "RS1");
		for (String n : new String[] { "PL_ALL", "PL_OWN", "PL_PARENT", "PL_PARENT_NS", "PL_CA", "PL_US" })
			header(n);
		assign("PL_ALL", "");
		assign("PL_OWN", "CustomerID=\"CUST1\"");
		assign("PL_PARENT", "CustomerID=\"CUSTP\" Shareable=\"Y\"");
		assign("PL_PARENT_NS", "CustomerID=\"CUSTP\"");
		assign("PL_CA", "RegionKey=\"R_CA\"");
		assign("PL_US", "RegionKey=\"R_US\"");
		String in = "<PricelistHeader OrganizationCode=\"ORG1\" EnterpriseCode=\"ORG1\" Currency=\"USD\" PricingDate=\"2025-06-01\" CustomerID=\"%s\"/>";

		// CUST1 gets both region lists and CUSTP's shareable list, but not the non-shareable
		// PL_PARENT_NS. sort(null) uses natural order, so the check ignores the order returned.
		List<String> all = values(call("getAssignedPricelistHeaderList", String.format(in, "CUST1")), "PricelistHeader", "PricelistName");
		all.sort(null);
		assertEquals(List.of("PL_ALL", "PL_CA", "PL_OWN", "PL_PARENT", "PL_US"), all);
		// CUSTP sees both of its own lists, shareable or not, plus the enterprise-wide and region
		// lists, but not CUST1's.
		List<String> parent = values(call("getAssignedPricelistHeaderList", String.format(in, "CUSTP")), "PricelistHeader", "PricelistName");
		parent.sort(null);
		assertEquals(List.of("PL_ALL", "PL_CA", "PL_PARENT", "PL_PARENT_NS", "PL_US"), parent);

		System.setProperty("ypm.rule.USE_ONLY_MOST_SPECIFIC_PRICELIST_CUSTOMER_ASSIGNMENT", "Y");
		// With the customer rule on, CUST1 gets only the list assigned directly to it.
		assertEquals(List.of("PL_OWN"), values(call("getAssignedPricelistHeaderList", String.format(in, "CUST1")), "PricelistHeader", "PricelistName"));
		// The customer rule is cleared before the region rule is set, so the next result reflects
		// the region rule alone: only PL_CA.
		System.clearProperty("ypm.rule.USE_ONLY_MOST_SPECIFIC_PRICELIST_CUSTOMER_ASSIGNMENT");
		System.setProperty("ypm.rule.USE_ONLY_MOST_SPECIFIC_PRICELIST_REGION_ASSIGNMENT", "Y");
		assertEquals(List.of("PL_CA"), values(call("getAssignedPricelistHeaderList", String.format(in, "CUST1")), "PricelistHeader", "PricelistName"));
	}

	/**
	 * Each call differs from a valid assignment in one point, so each error code maps to one
	 * check: unknown header key, ORG2 assigning an ORG1 list, unknown customer, CONS1, a customer
	 * given together with a CustomerType, and CustomerType 09.
	 */
	@Test
	void validatorChecks() throws Exception {
		String keyA = header("PL_A");
		String a = "<PricelistAssignment EnterpriseCode=\"%s\" PricelistHeaderKey=\"%s\" %s/>";
		assertEquals("YPM10019", error("managePricelistAssignment", String.format(a, "ORG1", "NOPE", "")));
		assertEquals("YPM10031", error("managePricelistAssignment", String.format(a, "ORG2", keyA, "")));
		assertEquals("YPM10028", error("managePricelistAssignment", String.format(a, "ORG1", keyA, "CustomerID=\"NOBODY\"")));
		assertEquals("YPM10029", error("managePricelistAssignment", String.format(a, "ORG1", keyA, "CustomerID=\"CONS1\"")));
		assertEquals("YPM10089", error("managePricelistAssignment", String.format(a, "ORG1", keyA, "CustomerID=\"CUST1\" CustomerType=\"01\"")));
		assertEquals("YPM10027", error("managePricelistAssignment", String.format(a, "ORG1", keyA, "CustomerType=\"09\"")));
		// no selling region schema for the enterprise
		assertEquals("YCP0108", error("managePricelistAssignment", String.format(a, "ORG1", keyA, "RegionKey=\"R_CA\"")));
		System.setProperty("ypm.region.schema.ORG1", "RS1");
		// None of the failed calls left a row behind.
		assertEquals(0, count(list("EnterpriseCode=\"ORG1\""), "PricelistAssignment"));

		String key = assign("PL_A", "RegionKey=\"R_CA\"").getAttribute("PricelistAssignmentKey");
		// Changing the enterprise of an existing assignment is refused with YPM10026.
		assertEquals("YPM10026", error("managePricelistAssignment",
				"<PricelistAssignment PricelistAssignmentKey=\"" + key + "\" EnterpriseCode=\"ORG2\"/>"));
	}
}
