/*
 * Drives the pricelist-line APIs by sending XML strings built by small helpers, then reads the
 * results back as DOM elements or straight from the database. Each test first creates pricelist
 * headers with header, then adds lines with lines, and checks the returned attributes in document
 * order. Quantity tiers are stored as extra rows in YPM_PRICELIST_LINE, so listings and price
 * lists show a tiered line once for itself and once for each tier. Assertions on whole lists and
 * on table counts require each test to start with no pricelists, lines or audit rows of its own.
 */
package com.pelmevel.ypm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** managePricelistLine, getPricelistLineList, getPricelistLineListForItem, massManagePricelistLine and copyPricelist. */
class PricelistLineTest extends YPMTestBase {

	/**
	 * Validity window given to every header that header creates; the PL_B line in the mass-manage
	 * test sets its own dates inside this span.
	 */
	private static final String DATES = " StartDateActive=\"2024-01-01\" EndDateActive=\"2030-12-31\"";
	/**
	 * Two tiers: from 10 units at 9, and from 50 units at 8. Each tier's ToQuantity is filled from
	 * the next tier's FromQuantity, so the first tier becomes 10 to 50 and the last one stays
	 * open-ended, as managePricelistLine checks.
	 */
	private static final String TIERS = "<PricelistLineQuantityTierList><PricelistLineQuantityTier FromQuantity=\"10\" ListPrice=\"9\"/>"
			+ "<PricelistLineQuantityTier FromQuantity=\"50\" ListPrice=\"8\"/></PricelistLineQuantityTierList>";

	/**
	 * Creates a USD header in the given organization and returns its PricelistHeaderKey; extra is
	 * inserted as child XML, for example an InheritFromPricelistHeader element.
	 */
	private String header(String org, String name, String extra) throws Exception {
		return call("managePricelistHeader", "<PricelistHeader OrganizationCode=\"" + org + "\" PricelistName=\"" + name
				+ "\" Currency=\"USD\"" + DATES + ">" + extra + "</PricelistHeader>").getAttribute("PricelistHeaderKey");
	}

	/**
	 * Builds one line that names its pricelist only by PricelistName. The organization comes from
	 * the enclosing list, so the line is meant to be wrapped by lines or lineList, which set
	 * OrganizationCode to ORG1; attrs and children are inserted verbatim.
	 */
	private static String line(String pl, String item, String attrs, String children) {
		return "<PricelistLine ItemID=\"" + item + "\" UnitOfMeasure=\"EACH\" " + attrs + "><PricelistHeader PricelistName=\""
				+ pl + "\"/>" + children + "</PricelistLine>";
	}

	/**
	 * Sends all given lines in one managePricelistLine call for ORG1 and returns the response
	 * root.
	 */
	private Element lines(String... lines) throws Exception {
		return call("managePricelistLine", "<PricelistLineList OrganizationCode=\"ORG1\">" + String.join("", lines) + "</PricelistLineList>");
	}

	/** The values of one attribute on the direct children of a list, in order. */
	private static List<String> attrs(Element list, String name) {
		List<String> l = new ArrayList<>();
		NodeList nl = list.getChildNodes();
		// The instanceof check skips whitespace text nodes between children. An absent attribute
		// reads as the empty string, which is how an open tier end shows up as "".
		for (int i = 0; i < nl.getLength(); i++)
			if (nl.item(i) instanceof Element)
				l.add(((Element) nl.item(i)).getAttribute(name));
		return l;
	}

	/**
	 * Returns the first column of the first row as text. The query must yield at least one row,
	 * because the result of next is not checked and getString then has no current row to read.
	 */
	private String sql(String query) throws Exception {
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(query)) {
			rs.next();
			return rs.getString(1);
		}
	}

	/**
	 * Ordering by ItemID and then ListPrice descending makes one descending run per item over the
	 * line's own price and its tier prices, for example 11.0, 9.5, 7.0 after the modify below.
	 */
	private List<String> prices(String pl) throws Exception {
		return attrs(call("getPricelistLineList", "<PricelistLine><PricelistHeader OrganizationCode=\"ORG1\" PricelistName=\"" + pl
				+ "\"/><OrderBy><Attribute Name=\"ItemID\"/><Attribute Name=\"ListPrice\" Desc=\"Y\"/></OrderBy></PricelistLine>"), "ListPrice");
	}

	@Test
	void managePricelistLine() throws Exception {
		header("ORG1", "PL_A", "");
		// The line's own row is the first PricelistLine child of the response. A new line sent
		// without PricingStatus comes back INACTIVE, and ItemShortDesc is filled in from the item.
		Element pl = child(lines(line("PL_A", "ITEM1", "ListPrice=\"10\"", TIERS)), "PricelistLine");
		String key = pl.getAttribute("PricelistLineKey");
		assertEquals("10.0", pl.getAttribute("ListPrice"));
		assertEquals("INACTIVE", pl.getAttribute("PricingStatus"));
		assertEquals("Item one", pl.getAttribute("ItemShortDesc"));
		Element tiers = child(pl, "PricelistLineQuantityTierList");
		assertEquals(List.of("10.0", "50.0"), attrs(tiers, "FromQuantity"));
		// Tier 10 gets ToQuantity 50 from the tier after it; tier 50 is last, so its ToQuantity
		// stays empty.
		assertEquals(List.of("50.0", ""), attrs(tiers, "ToQuantity"));
		assertEquals(List.of("9.0", "8.0"), attrs(tiers, "ListPrice"));

		// modify the line and its tiers: change one, delete one, add one
		Element out = call("managePricelistLine", "<PricelistLineList OrganizationCode=\"ORG1\"><PricelistLine PricelistLineKey=\""
				+ key + "\" ListPrice=\"11\" PricingStatus=\"ACTIVE\"><PricelistLineQuantityTierList>"
				+ "<PricelistLineQuantityTier FromQuantity=\"10\" ListPrice=\"9.5\"/><PricelistLineQuantityTier FromQuantity=\"50\" Operation=\"Delete\"/>"
				+ "<PricelistLineQuantityTier FromQuantity=\"100\" ListPrice=\"7\"/></PricelistLineQuantityTierList></PricelistLine></PricelistLineList>");
		assertEquals("11.0", child(out, "PricelistLine").getAttribute("ListPrice"));
		// ITEM1 now has the line at 11, tier 10 at 9.5 and the new tier 100 at 7; tier 50 is gone.
		assertEquals(List.of("11.0", "9.5", "7.0"), prices("PL_A"));
		tiers = child(out, "PricelistLineQuantityTierList");
		assertEquals(List.of("10.0", "100.0"), attrs(tiers, "FromQuantity"));
		// Setting the line ACTIVE also sets each of its remaining tiers to ACTIVE.
		assertEquals(List.of("ACTIVE", "ACTIVE"), attrs(tiers, "PricingStatus"));

		// deleting the line deletes its tiers
		call("managePricelistLine", "<PricelistLineList OrganizationCode=\"ORG1\"><PricelistLine PricelistLineKey=\"" + key
				+ "\" Operation=\"Delete\"/></PricelistLineList>");
		// An empty price list shows that neither the line nor any of its tiers remain.
		assertEquals(List.of(), prices("PL_A"));
	}

	@Test
	void getPricelistLineList() throws Exception {
		// hdr is PL_A's key. PL_B's ITEM1 line at 40 must not appear in any result filtered by
		// this key.
		String hdr = header("ORG1", "PL_A", "");
		lines(line("PL_A", "ITEM1", "ListPrice=\"10\"", TIERS), line("PL_A", "ITEM2", "ListPrice=\"20\"", ""),
				line("PL_A", "ITEM3", "ListPrice=\"30\"", ""));
		header("ORG1", "PL_B", "");
		lines(line("PL_B", "ITEM1", "ListPrice=\"40\"", ""));

		Element all = call("getPricelistLineList", "<PricelistLine PricelistHeaderKey=\"" + hdr + "\"/>");
		assertEquals("PricelistLineList", all.getTagName());
		// Three lines plus the two tiers of ITEM1 make five rows.
		assertEquals(5, attrs(all, "ListPrice").size());
		// Item filter: the EXISTS on YPM_ITEM_VW
		Element item1 = call("getPricelistLineList", "<PricelistLine PricelistHeaderKey=\"" + hdr
				+ "\"><Item OrganizationCode=\"ORG1\" ItemID=\"ITEM1\"/><OrderBy><Attribute Name=\"ListPrice\"/></OrderBy></PricelistLine>");
		assertEquals(List.of("ITEM1", "ITEM1", "ITEM1"), attrs(item1, "ItemID"));
		// Ascending ListPrice puts tier 50 (price 8) first, then tier 10 (price 9), then the line
		// itself (price 10, no FromQuantity).
		assertEquals(List.of("50.0", "10.0", ""), attrs(item1, "FromQuantity"));
		// Without a header key, the Item filter searches every pricelist, and only PL_A holds
		// ITEM2.
		assertEquals(List.of("ITEM2"), attrs(call("getPricelistLineList", "<PricelistLine><Item OrganizationCode=\"ORG1\" ItemID=\"ITEM2\"/></PricelistLine>"), "ItemID"));
		Element top = call("getPricelistLineList", "<PricelistLine PricelistHeaderKey=\"" + hdr
				+ "\" MaximumRecords=\"2\"><OrderBy><Attribute Name=\"ListPrice\" Desc=\"Y\"/></OrderBy></PricelistLine>");
		// MaximumRecords is applied after sorting: of 30, 20, 10, 9 and 8, the two highest remain.
		assertEquals(List.of("30.0", "20.0"), attrs(top, "ListPrice"));
	}

	@Test
	void getPricelistLineListForItem() throws Exception {
		String a = header("ORG1", "PL_A", ""), b = header("ORG1", "PL_B", "");
		header("ORG2", "PL_X", "");
		// PL_X belongs to ORG2, so it must not appear in the ORG1 queries below.
		lines(line("PL_A", "ITEM1", "ListPrice=\"10\"", ""), line("PL_B", "ITEM1", "ListPrice=\"40\"", ""),
				line("PL_B", "ITEM3", "ListPrice=\"30\"", ""));
		Element out = call("getPricelistLineListForItem", "<PricelistLine OrganizationCode=\"ORG1\"><Item ItemID=\"ITEM1\"/>"
				+ "<OrderBy><Attribute Name=\"ListPrice\"/></OrderBy></PricelistLine>");
		// Each ORG1 pricelist is listed once, in order of its ITEM1 price: PL_A at 10, then PL_B
		// at 40.
		assertEquals(List.of(a, b), attrs(out, "PricelistHeaderKey"));
		assertEquals(List.of("10.0", "40.0"), attrs(out, "ListPrice"));
		assertEquals(List.of("Y", "Y"), attrs(out, "ItemInPricelist"));
		assertEquals(List.of("Item one", "Item one"), attrs(out, "ItemShortDesc"));

		out = call("getPricelistLineListForItem", "<PricelistLine OrganizationCode=\"ORG1\"><Item ItemID=\"ITEM3\"/>"
				+ "<OrderBy><Attribute Name=\"ListPrice\"/></OrderBy></PricelistLine>");
		assertEquals(List.of(a, b), attrs(out, "PricelistHeaderKey"));
		assertEquals(List.of("N", "Y"), attrs(out, "ItemInPricelist"));
		// A pricelist that lacks the item is still listed, with ItemInPricelist N and ListPrice
		// 0.0, and that zero price sorts it first.
		assertEquals(List.of("0.0", "30.0"), attrs(out, "ListPrice"));
		out = call("getPricelistLineListForItem", "<PricelistLine OrganizationCode=\"ORG1\" ExcludeItemsAlreadyInPricelist=\"Y\">"
				+ "<Item ItemID=\"ITEM3\"/></PricelistLine>");
		// ExcludeItemsAlreadyInPricelist drops PL_B, which already holds ITEM3, and leaves only
		// PL_A.
		assertEquals(List.of(a), attrs(out, "PricelistHeaderKey"));
		// A request without OrganizationCode is refused.
		assertEquals("YPM10000", error("getPricelistLineListForItem", "<PricelistLine/>"));
	}

	@Test
	void massManagePricelistLine() throws Exception {
		header("ORG1", "PL_A", "");
		header("ORG1", "PL_B", "");
		// The PL_B line carries its own dates with a time of day; the audit check below relies on
		// them.
		lines(line("PL_A", "ITEM1", "ListPrice=\"10\"", ""), line("PL_A", "ITEM2", "ListPrice=\"20\"", ""),
				line("PL_B", "ITEM1", "ListPrice=\"40\" StartDateActive=\"2024-03-05T15:42:07\" EndDateActive=\"2029-11-20T18:30:45\"", ""));
		String m = "massManagePricelistLine";
		Element out = call(m, "<MassManage OrganizationCode=\"ORG1\" Operation=\"Update\"><SearchCriteria><PricelistLine ItemID=\"ITEM1\">"
				+ "<PricelistHeader PricelistName=\"PL_A\"/></PricelistLine></SearchCriteria>"
				+ "<PricelistLineUpdate ListPrice=\"10\" ListPriceUpdType=\"PERCENT\"/></MassManage>");
		// Only ITEM1 in PL_A matches, and 10 percent added to 10 gives 11.
		assertEquals("1", out.getAttribute("NumberOfRecordsAffected"));
		assertEquals(List.of("11.0", "20.0"), prices("PL_A"));

		// with transaction audit on, each line gets a YFS_AUDIT row whose date references are YYYYMMDDHH24MISS
		System.setProperty("ypm.audit", "Y");
		out = call(m, "<MassManage OrganizationCode=\"ORG1\" Operation=\"Update\"><SearchCriteria><PricelistLine>"
				+ "<Item ItemID=\"ITEM1\"/></PricelistLine></SearchCriteria><PricelistLineUpdate ListPrice=\"5\" ListPriceUpdType=\"ADD\"/></MassManage>");
		// The search has no header, so ITEM1 matches in both pricelists: PL_A goes from 11 to 16
		// and PL_B from 40 to 45.
		assertEquals("2", out.getAttribute("NumberOfRecordsAffected"));
		assertEquals(List.of("16.0", "20.0"), prices("PL_A"));
		assertEquals(List.of("45.0"), prices("PL_B"));
		// Only the PL_B line has dates of its own, and 2024-03-05T15:42:07 is stored as
		// 20240305154207. The PL_A line's audit row holds the text null in REFERENCE_4 and is
		// filtered out.
		assertEquals("20240305154207|20291120183045", sql("SELECT REFERENCE_4 || '|' || REFERENCE_5 FROM YFS_AUDIT WHERE REFERENCE_4 <> 'null'"));
		// Both updated lines share the returned MassAuditID as their audit transaction key.
		assertEquals("2", sql("SELECT COUNT(*) FROM YFS_AUDIT WHERE AUDIT_TRAN_KEY = '" + out.getAttribute("MassAuditID") + "'"));

		out = call(m, "<MassManage OrganizationCode=\"ORG1\" Operation=\"Delete\"><SearchCriteria><PricelistLine ListPrice=\"20\"/>"
				+ "</SearchCriteria></MassManage>");
		// Only ITEM2 in PL_A is still at 20, because PL_B's line moved to 45.
		assertEquals("1", out.getAttribute("NumberOfRecordsAffected"));
		assertEquals(List.of("16.0"), prices("PL_A"));
		// There is one YPM_MASS_AUDIT row per successful mass call: the two updates and this
		// delete.
		assertEquals("3", sql("SELECT COUNT(*) FROM YPM_MASS_AUDIT"));
		assertEquals("Delete", sql("SELECT OPERATION FROM YPM_MASS_AUDIT WHERE MASS_AUDIT_ID = '" + out.getAttribute("MassAuditID") + "'"));

		// Each refused request differs from a valid one in one point: a wrong root element, no
		// OrganizationCode, an Insert operation, an Update with no PricelistLineUpdate, an unknown
		// update attribute, or an invalid PricingStatus.
		assertEquals("YPM10014", error(m, "<PricelistLine/>"));
		assertEquals("YCP0046", error(m, "<MassManage Operation=\"Update\"/>"));
		assertEquals("YPM10076", error(m, "<MassManage OrganizationCode=\"ORG1\" Operation=\"Insert\"/>"));
		assertEquals("YPM10015", error(m, "<MassManage OrganizationCode=\"ORG1\" Operation=\"Update\"/>"));
		assertEquals("YPM10077", error(m, "<MassManage OrganizationCode=\"ORG1\" Operation=\"Update\"><PricelistLineUpdate Foo=\"1\"/></MassManage>"));
		assertEquals("YPM10012", error(m, "<MassManage OrganizationCode=\"ORG1\" Operation=\"Update\"><PricelistLineUpdate PricingStatus=\"X\"/></MassManage>"));
	}

	@Test
	void copyPricelist() throws Exception {
		header("ORG1", "PL_A", "");
		lines(line("PL_A", "ITEM1", "ListPrice=\"10\"", TIERS), line("PL_A", "ITEM2", "ListPrice=\"20\"", ""));
		call("copyPricelist", "<PricelistHeader OrganizationCode=\"ORG1\" PricelistName=\"PL_C\">"
				+ "<CopyFromPricelistHeader PricelistName=\"PL_A\"/></PricelistHeader>");
		// The copy creates PL_C. It receives ITEM1's line at 10 with its tiers at 9 and 8, then
		// ITEM2 at 20.
		assertEquals(List.of("10.0", "9.0", "8.0", "20.0"), prices("PL_C"));
		// A copy request without CopyFromPricelistHeader is refused.
		assertEquals("YPM10068", error("copyPricelist", "<PricelistHeader OrganizationCode=\"ORG1\" PricelistName=\"PL_D\"/>"));
	}

	/** The checks of the managePricelistLine API, YPMManagePricelistLine and YPM_Pricelist_LineImpl. */
	@Test
	void lineChecks() throws Exception {
		String key = header("ORG1", "PL_A", "");
		String other = header("ORG2", "PL_X", "");
		// PL_CH inherits from PL_A and is used below to show that an inheriting pricelist takes no
		// lines of its own.
		header("ORG1", "PL_CH", "<InheritFromPricelistHeader PricelistName=\"PL_A\"/>");
		lines(line("PL_A", "ITEM1", "ListPrice=\"10\"", TIERS));
		// The tier at FromQuantity 10 is the only row with that value, so this is a tier key, not
		// a line key.
		String tierKey = sql("SELECT PRICELIST_LINE_KEY FROM YPM_PRICELIST_LINE WHERE FROM_QUANTITY = 10");
		String m = "managePricelistLine";
		// A root other than PricelistLineList is refused.
		assertEquals("YCP0073", error(m, "<PricelistLine/>"));
		// This list lacks OrganizationCode.
		assertEquals("YPM10000", error(m, "<PricelistLineList>" + line("PL_A", "ITEM2", "ListPrice=\"1\"", "") + "</PricelistLineList>"));
		// FromQuantity belongs on tiers and is refused on the line itself.
		assertEquals("YPM10093", error(m, lineList(line("PL_A", "ITEM2", "ListPrice=\"1\" FromQuantity=\"5\"", ""))));
		// The line has neither a PricelistHeader nor a header key.
		assertEquals("YPM10001", error(m, lineList("<PricelistLine ItemID=\"ITEM2\" ListPrice=\"1\"/>")));
		assertEquals("YPM10016", error(m, lineList(line("NOPE", "ITEM2", "ListPrice=\"1\"", ""))));
		// The line has no ItemID.
		assertEquals("YPM10024", error(m, lineList("<PricelistLine ListPrice=\"1\"><PricelistHeader PricelistName=\"PL_A\"/></PricelistLine>")));
		// Modify and Delete need an existing line, and ITEM2 has none in PL_A; Create of ITEM1
		// would duplicate the existing line.
		assertEquals("YFC0002", error(m, lineList(line("PL_A", "ITEM2", "ListPrice=\"1\" Operation=\"Modify\"", ""))));
		assertEquals("YFC0002", error(m, lineList(line("PL_A", "ITEM2", "Operation=\"Delete\"", ""))));
		assertEquals("YFC0001", error(m, lineList(line("PL_A", "ITEM1", "ListPrice=\"1\" Operation=\"Create\"", ""))));
		// A tier row's key cannot be modified as if it were a line.
		assertEquals("YPM10021", error(m, lineList("<PricelistLine PricelistLineKey=\"" + tierKey + "\" ListPrice=\"3\"/>")));
		assertEquals("YPM10023", error(m, lineList(line("PL_CH", "ITEM2", "ListPrice=\"1\"", ""))));
		// The header of ORG2 is used inside an ORG1 list.
		assertEquals("YPM10075", error(m, lineList("<PricelistLine PricelistHeaderKey=\"" + other + "\" ItemID=\"ITEM2\" ListPrice=\"1\"/>")));
		// The start date falls after the end date.
		assertEquals("YPM10013", error(m, lineList(line("PL_A", "ITEM2", "ListPrice=\"1\" StartDateActive=\"2025-01-01\" EndDateActive=\"2024-01-01\"", ""))));
		assertEquals("YPM10012", error(m, lineList(line("PL_A", "ITEM2", "ListPrice=\"1\" PricingStatus=\"BOGUS\"", ""))));
		// A missing ListPrice and a negative ListPrice get separate codes.
		assertEquals("YPM10017", error(m, lineList(line("PL_A", "ITEM2", "", ""))));
		assertEquals("YPM10018", error(m, lineList(line("PL_A", "ITEM2", "ListPrice=\"-1\"", ""))));
		// Tier checks: a tier without FromQuantity, ToQuantity below FromQuantity, a tier without
		// ListPrice (same code as a line without one), and tiers 10 to 30 and 20 onward, which
		// overlap.
		assertEquals("YPM10025", error(m, lineList(line("PL_A", "ITEM2", "ListPrice=\"1\"", tier("ListPrice=\"2\"")))));
		assertEquals("YPM10020", error(m, lineList(line("PL_A", "ITEM2", "ListPrice=\"1\"", tier("FromQuantity=\"10\" ToQuantity=\"5\" ListPrice=\"2\"")))));
		assertEquals("YPM10017", error(m, lineList(line("PL_A", "ITEM2", "ListPrice=\"1\"", tier("FromQuantity=\"10\"")))));
		assertEquals("YPM10022", error(m, lineList(line("PL_A", "ITEM2", "ListPrice=\"1\"", "<PricelistLineQuantityTierList>"
				+ "<PricelistLineQuantityTier FromQuantity=\"10\" ToQuantity=\"30\" ListPrice=\"2\"/>"
				+ "<PricelistLineQuantityTier FromQuantity=\"20\" ListPrice=\"2\"/></PricelistLineQuantityTierList>"))));
		// the module does not check the catalog: a line for an unknown item is kept, without a short description
		Element out = child(lines(line("PL_A", "NOPE", "ListPrice=\"5\"", "")), "PricelistLine");
		// The line is stored in PL_A, and UnitPrice mirrors the ListPrice of 5.0.
		assertEquals(key, out.getAttribute("PricelistHeaderKey"));
		assertEquals("", out.getAttribute("ItemShortDesc"));
		assertEquals("5.0", out.getAttribute("UnitPrice"));
	}

	/**
	 * Wraps raw line XML in an ORG1 list, for lines that must fail a later check rather than the
	 * organization check.
	 */
	private static String lineList(String lines) {
		return "<PricelistLineList OrganizationCode=\"ORG1\">" + lines + "</PricelistLineList>";
	}

	/**
	 * Wraps one tier in its list element.
	 */
	private static String tier(String attrs) {
		return "<PricelistLineQuantityTierList><PricelistLineQuantityTier " + attrs + "/></PricelistLineQuantityTierList>";
	}
}
