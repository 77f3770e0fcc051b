/*
 * Exercises the four pricer and searcher interfaces through their Impl classes, against two price
 * lists that the XML APIs build before each test. priceLists creates a master list and a child
 * that inherits from it at a -20% override, then assigns the master to the whole enterprise and
 * the child to CUST1. Each test runs its Java call inside inTx, so the call works on one
 * YFSContext that is committed afterwards. The result is then flattened into strings and checked
 * with a single assertEquals. Because the shared result interfaces declare few getters, results
 * are cast to the Impl types to read lines and prices.
 */
package com.pelmevel.ypm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.shared.dbi.YPM_Pricelist_Header;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.YPMItemPricer;
import com.pelmevel.shared.ypm.YPMOrderPricer;
import com.pelmevel.shared.ypm.YPMPricelistPricer;
import com.pelmevel.shared.ypm.YPMPricelistSearcher;
import com.pelmevel.shared.ypm.pricing.YPMPricingItemLine;
import com.pelmevel.shared.ypm.pricing.YPMSelectionCriteria;
import com.pelmevel.shared.ypm.pricing.plsearch.YPMSearchPricelistHeader;
import com.pelmevel.shared.ypm.pricing.pricelistprice.YPMPricelistPricing;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.ypm.business.price.YPMItemPricerImpl;
import com.pelmevel.ypm.business.price.YPMOrderPricerImpl;
import com.pelmevel.ypm.business.price.YPMPricelistPricerImpl;
import com.pelmevel.ypm.business.price.YPMPricelistSearcherImpl;
import com.pelmevel.ypm.business.price.item.priced.YPMPricedItemImpl;
import com.pelmevel.ypm.business.price.item.priced.YPMPricedItemLineImpl;
import com.pelmevel.ypm.business.price.item.pricing.YPMPricingItemImpl;
import com.pelmevel.ypm.business.price.order.priced.YPMPricedOrderImpl;
import com.pelmevel.ypm.business.price.order.priced.YPMPricedOrderLineImpl;
import com.pelmevel.ypm.business.price.order.pricing.YPMPricingOrderImpl;
import com.pelmevel.ypm.business.price.pricelistprice.priced.YPMPricedLineByPricelistImpl;
import com.pelmevel.ypm.business.price.pricelistprice.priced.YPMPricelistPricedLineImpl;
import com.pelmevel.ypm.business.price.pricelistprice.priced.YPMPricelistPricesImpl;
import com.pelmevel.yfs.YFSRunner;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Java forms the platform's other modules call through com.pelmevel.shared.ypm, on data made with the module's APIs. */
class JavaApiTest extends YPMTestBase {

	/**
	 * Pricing date for the Java calls. Timestamp.valueOf reads it in the JVM's default time zone,
	 * and the date lies inside the active range of both lists.
	 */
	static final YTimestamp DATE = YTimestamp.newTimestamp(Timestamp.valueOf("2025-06-01 00:00:00").getTime());

	/** The calling module's line: item, UOM, quantity. */
	record Line(String id, String item, String uom, Double qty) implements YPMPricingItemLine {
		/**
		 * Plain accessors that map the record components onto the interface getters, so a test
		 * line needs no Impl class from the module.
		 */
		public String getItem_Id() { return item; }
		public String getUom() { return uom; }
		public String getLine_Id() { return id; }
		public Double getQuantity() { return qty; }
	}

	/** The calling module's price-list pricing input. */
	record Pricing(String org, YTimestamp date, List<YPMPricingItemLine> lines) implements YPMPricelistPricing {
		/**
		 * Returns the components as given; the line list is the List.of passed in by the test, so
		 * it cannot be modified.
		 */
		public String getOrganization_Code() { return org; }
		public YTimestamp getPricing_Date() { return date; }
		public List<YPMPricingItemLine> getPricingLineList() { return lines; }
	}

	/** The calling module's price-list search input. */
	record Search(String org, String currency, String customer, YTimestamp date) implements YPMSearchPricelistHeader {
		/**
		 * Enterprise code and selection criteria are always null here; only organization,
		 * currency, customer and date carry values.
		 */
		public String getOrganization_Code() { return org; }
		public String getEnterprise_Code() { return null; }
		public String getCurrency() { return currency; }
		public String getCustomer_Id() { return customer; }
		public YTimestamp getPricing_Date() { return date; }
		public YPMSelectionCriteria getSelection_Criteria() { return null; }
	}

	/** PL_M (master: ITEM1 100, ITEM2 50) for everyone; PL_C inherits from it at -20% for CUST1. */
	@BeforeEach
	void priceLists() throws Exception {
		// Master list PL_M is created ACTIVE so it can be priced; it has no items at this point.
		call("managePricelistHeader", "<PricelistHeader OrganizationCode='ORG1' PricelistName='PL_M' Currency='USD'"
				+ " StartDateActive='2020-01-01' EndDateActive='2030-12-31' PricingStatus='ACTIVE'/>");
		// PL_C names PL_M as its master and sets PercentAdjustmentOverride to -20, so its unit
		// prices come out at 80% of PL_M's list prices (100 becomes 80 and 50 becomes 40), as the
		// tests below expect.
		call("managePricelistHeader", "<PricelistHeader OrganizationCode='ORG1' PricelistName='PL_C' Currency='USD'"
				+ " StartDateActive='2020-01-01' EndDateActive='2030-12-31' PricingStatus='ACTIVE' PercentAdjustmentOverride='-20'>"
				+ "<InheritFromPricelistHeader PricelistName='PL_M'/></PricelistHeader>");
		// Lines are added only to the master; PL_C defines none of its own and still prices both
		// items.
		call("managePricelistLine", "<PricelistLineList OrganizationCode='ORG1'>"
				+ "<PricelistLine ItemID='ITEM1' UnitOfMeasure='EACH' ListPrice='100' PricingStatus='ACTIVE'><PricelistHeader PricelistName='PL_M'/></PricelistLine>"
				+ "<PricelistLine ItemID='ITEM2' UnitOfMeasure='EACH' ListPrice='50' PricingStatus='ACTIVE'><PricelistHeader PricelistName='PL_M'/></PricelistLine>"
				+ "</PricelistLineList>");
		// An assignment with no customer covers the whole enterprise ORG1; the second assignment
		// limits PL_C to CUST1.
		call("managePricelistAssignment", "<PricelistAssignment EnterpriseCode='ORG1'><PricelistHeader PricelistName='PL_M'/></PricelistAssignment>");
		call("managePricelistAssignment", "<PricelistAssignment EnterpriseCode='ORG1' CustomerID='CUST1'><PricelistHeader PricelistName='PL_C'/></PricelistAssignment>");
	}

	/** Runs a Java call in its own transaction, as YFSRunner.call does for an API. */
	<T> T inTx(Function<YFSContext, T> body) {
		// A fresh YFSContext on the test base's connection, so each Java call gets its own
		// transaction.
		YFSContext ctx = new YFSContext(conn);
		try {
			T result = body.apply(ctx);
			// The commit happens only after the body has returned, so the result is read inside
			// the same transaction that is committed.
			ctx.commit();
			return result;
		} catch (RuntimeException e) {
			// Only RuntimeException is caught, and Function.apply cannot throw checked exceptions,
			// so every exception the body can throw is rolled back and rethrown; an Error passes
			// through without a rollback.
			ctx.rollback();
			throw e;
		}
	}

	/**
	 * Quantities are 2, 1 and 1. For ITEM1, PL_M gives 100 list, 100 unit and 200 extended, while
	 * PL_C's -20% gives 80 unit and 160 extended. ITEM3 has no line in either list, so it still
	 * appears, but with an empty price map.
	 */
	@Test
	void getPricelistPricesGivesEachListsPricePerLine() {
		YPMPricelistPricer pricer = new YPMPricelistPricerImpl();
		Pricing in = new Pricing("ORG1", DATE, List.of(new Line("1", "ITEM1", "EACH", 2.0),
				new Line("2", "ITEM2", "EACH", 1.0), new Line("3", "ITEM3", "EACH", 1.0)));
		List<String> got = inTx(ctx -> {
			List<String> out = new ArrayList<>();
			// The YPMPricelistPrices interface declares only getPricing_Date, so the result is
			// cast to YPMPricelistPricesImpl to reach the lines. The elements come back as Object
			// and are cast one by one.
			for (Object o : ((YPMPricelistPricesImpl) pricer.getPricelistPrices(ctx, in)).getPricedLineList()) {
				YPMPricelistPricedLineImpl line = (YPMPricelistPricedLineImpl) o;
				// TreeMap orders entries by list name, so PL_C always prints before PL_M, whatever
				// order the pricer returns.
				Map<String, String> byList = new TreeMap<>();
				for (Object p : line.getPricedLineByPricelist()) {
					YPMPricedLineByPricelistImpl price = (YPMPricedLineByPricelistImpl) p;
					byList.put(price.getPricelist_Header().getPricelist_Name(),
							price.getList_Price() + "/" + price.getUnit_Price() + "/" + price.getExtended_Price());
				}
				// The map's toString renders as {PL_C=..., PL_M=...}, and an item with no prices
				// renders as {}.
				out.add(line.getItem_Id() + byList);
			}
			return out;
		});
		assertEquals(List.of("ITEM1{PL_C=100.0/80.0/160.0, PL_M=100.0/100.0/200.0}",
				"ITEM2{PL_C=50.0/40.0/40.0, PL_M=50.0/50.0/50.0}", "ITEM3{}"), got);
	}

	/**
	 * With CustomerID CUST1 the price comes from PL_C: ITEM1 is 80 × 3 = 240 and ITEM2 is 40 × 2 =
	 * 80, and each line names PL_C as its child list.
	 */
	@Test
	void itemPricerPricesFromTheCustomersChildList() throws Exception {
		String xml = "<ItemPrice OrganizationCode='ORG1' Currency='USD' PricingDate='2025-06-01' CustomerID='CUST1'><LineItems>"
				+ "<LineItem LineID='1' ItemID='ITEM1' UnitOfMeasure='EACH' Quantity='3'/>"
				+ "<LineItem LineID='2' ItemID='ITEM2' UnitOfMeasure='EACH' Quantity='2'/></LineItems></ItemPrice>";
		YPMItemPricer pricer = new YPMItemPricerImpl();
		// The XML is parsed once, outside the transaction; only readXML and price run inside inTx.
		YFCDocument inDoc = YFCDocument.getDocumentFor(YFSRunner.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
		List<String> got = inTx(ctx -> {
			// The pricing input takes the context in its constructor, so it is built inside the
			// lambda; readXML then fills it from the root element.
			YPMPricingItemImpl in = new YPMPricingItemImpl(ctx);
			in.readXML(inDoc.getDocumentElement());
			List<String> out = new ArrayList<>();
			for (Object o : ((YPMPricedItemImpl) pricer.price(ctx, in)).getPricedLineList()) {
				YPMPricedItemLineImpl l = (YPMPricedItemLineImpl) o;
				out.add(l.getItem_Id() + " " + l.getUnit_Price() + " " + l.getLine_Price() + " "
						+ l.getChild_Pricelist_Header().getPricelist_Name());
			}
			return out;
		});
		assertEquals(List.of("ITEM1 80.0 240.0 PL_C", "ITEM2 40.0 80.0 PL_C"), got);
	}

	/**
	 * With no CustomerID the lines carry PL_M's unit prices: 100 × 3 = 300 and 50 × 2 = 100, a
	 * total of 400. The manual adjustment of -5 brings the order total to 395.
	 */
	@Test
	void orderPricerTotalsTheLinesAndManualAdjustment() throws Exception {
		String xml = "<Order OrganizationCode='ORG1' Currency='USD' PricingDate='2025-06-01'><OrderLines>"
				+ "<OrderLine LineID='1' ItemID='ITEM1' UnitOfMeasure='EACH' Quantity='3'/>"
				+ "<OrderLine LineID='2' ItemID='ITEM2' UnitOfMeasure='EACH' Quantity='2'/></OrderLines>"
				+ "<ManualAdjustments><ManualAdjustment AdjustmentID='GW' Adjustment='-5'/></ManualAdjustments></Order>";
		YPMOrderPricer pricer = new YPMOrderPricerImpl();
		YFCDocument inDoc = YFCDocument.getDocumentFor(YFSRunner.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
		List<String> got = inTx(ctx -> {
			YPMPricingOrderImpl in = new YPMPricingOrderImpl(ctx);
			in.readXML(inDoc.getDocumentElement());
			YPMPricedOrderImpl priced = (YPMPricedOrderImpl) pricer.price(ctx, in);
			// The first entry is the order total, followed by one entry for each priced line.
			List<String> out = new ArrayList<>(List.of(String.valueOf(priced.getOrder_Total())));
			for (Object o : priced.getPricedLineList()) {
				YPMPricedOrderLineImpl l = (YPMPricedOrderLineImpl) o;
				out.add(l.getItem_Id() + " " + l.getUnit_Price() + " " + l.getLine_Total());
			}
			return out;
		});
		assertEquals(List.of("395.0", "ITEM1 100.0 300.0", "ITEM2 50.0 100.0"), got);
	}

	/**
	 * CUST1 gets PL_C through its own assignment and PL_M through the enterprise-wide one.
	 */
	@Test
	void pricelistSearcherFindsTheCustomersAndEveryonesLists() throws Exception {
		YPMPricelistSearcher searcher = new YPMPricelistSearcherImpl();
		List<String> got = inTx(ctx -> {
			List<String> out = new ArrayList<>();
			for (YPM_Pricelist_Header h : searcher.getAssignedPricelistHeaderList(ctx, new Search("ORG1", "USD", "CUST1", DATE)))
				out.add(h.getPricelist_Name());
			return out;
		});
		// Sorted so the assertion does not depend on the order the searcher returns.
		Collections.sort(got);
		assertEquals(List.of("PL_C", "PL_M"), got);
	}
}
