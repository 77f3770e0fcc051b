/*
 * Checks each pricing user exit by registering a test implementation under a ypm.ue.<name>.class
 * system property and calling the public API that reaches it. data() runs before every test and
 * creates an assigned list with a quantity tier, an unassigned alternative list and the SAVE20
 * coupon rule. The expected figures (100 or 90 per ITEM1 unit, -20 from 500) follow from that
 * data. The nested classes are the implementations and build or edit DOM documents through newDoc
 * and setAll. Refuses implements all eight interfaces, so the last test can show that an exception
 * from any exit reaches the caller as the cause of a YFCException.
 */
package com.pelmevel.ypm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;
import com.pelmevel.ypm.japi.ue.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The eight user exits, configured as the platform does (ypm.ue.<name>.class), each with a customer implementation. */
class UserExitTest extends YPMTestBase {

	static final String ITEM_PRICE = "<ItemPrice OrganizationCode='ORG1' Currency='USD' PricingDate='2025-06-01'><LineItems>"
			+ "<LineItem LineID='1' ItemID='ITEM1' UnitOfMeasure='EACH' Quantity='3'/>"
			+ "<LineItem LineID='2' ItemID='ITEM1' UnitOfMeasure='EACH' Quantity='12'/></LineItems></ItemPrice>";
	/**
	 * 5 + 7 units add up to 12, so both lines price at 90 for 1080, which is enough for SAVE20.
	 */
	static final String ORDER = "<Order OrganizationCode='ORG1' Currency='USD' PricingDate='2025-06-01'><Shipping ShippingCharge='10'/>"
			+ "<OrderLines><OrderLine LineID='1' ItemID='ITEM1' UnitOfMeasure='EACH' Quantity='5'/>"
			+ "<OrderLine LineID='2' ItemID='ITEM1' UnitOfMeasure='EACH' Quantity='7'/></OrderLines>"
			+ "<Coupons><Coupon CouponID='SAVE20'/></Coupons></Order>";
	static final String COUPON = "<Coupon CouponID='SAVE20' OrganizationCode='ORG1' Currency='USD' PricingDate='2025-06-01'/>";

	/** PL_BASE (assigned): ITEM1 100, 90 from 10; PL_ALT (not assigned): ITEM1 120; coupon SAVE20: -20 from 500. */
	@BeforeEach
	void data() throws Exception {
		// Both headers share an active window around the pricing date; only PL_BASE is assigned
		// below.
		for (String pl : new String[] { "PL_BASE", "PL_ALT" })
			call("managePricelistHeader", "<PricelistHeader OrganizationCode='ORG1' PricelistName='" + pl + "' Currency='USD' "
					+ "PricingStatus='ACTIVE' StartDateActive='2020-01-01' EndDateActive='2030-12-31'/>");
		call("managePricelistLine", "<PricelistLineList OrganizationCode='ORG1'>"
				+ "<PricelistLine ItemID='ITEM1' UnitOfMeasure='EACH' ListPrice='100' PricingStatus='ACTIVE'><PricelistHeader PricelistName='PL_BASE'/>"
				+ "<PricelistLineQuantityTierList><PricelistLineQuantityTier FromQuantity='10' ListPrice='90'/></PricelistLineQuantityTierList></PricelistLine>"
				+ "<PricelistLine ItemID='ITEM1' UnitOfMeasure='EACH' ListPrice='120' PricingStatus='ACTIVE'><PricelistHeader PricelistName='PL_ALT'/></PricelistLine>"
				+ "</PricelistLineList>");
		// Only PL_BASE is assigned, so PL_ALT prices only when AltPricelist selects it.
		call("managePricelistAssignment", "<PricelistAssignment EnterpriseCode='ORG1'><PricelistHeader PricelistName='PL_BASE'/></PricelistAssignment>");
		call("managePricingRule", "<PricingRule OrganizationCode='ORG1' PricingRuleName='SAVE20' RuleCategory='PRICING' RuleType='ORDER_TOTAL' "
				+ "PricingStatus='ACTIVE' StartDateActive='2020-01-01' EndDateActive='2030-12-31' Currency='USD'><Coupon CouponID='SAVE20'/>"
				+ "<PricingRuleActionList><PricingRuleAction OrderTotal='500' AdjustmentType='ABSOLUTE' Adjustment='-20'/></PricingRuleActionList></PricingRule>");
		// The coupon rule is assigned to ORG1 as a whole through its CouponID.
		call("managePricingRuleAssignment", "<PricingRuleAssignment EnterpriseCode='ORG1'><Coupon CouponID='SAVE20'/></PricingRuleAssignment>");
	}

	static void configure(String name, Class<?> implementation) {
		// getName gives the binary name, Outer$Inner for these nested classes.
		System.setProperty("ypm.ue." + name + ".class", implementation.getName());
	}

	static Element line(Element root, int i) {
		// The root tag decides whether lines are OrderLine or LineItem; i counts from 0.
		return (Element) root.getElementsByTagName(root.getTagName().equals("Order") ? "OrderLine" : "LineItem").item(i);
	}

	static Document newDoc(String root) {
		try {
			// newDocumentBuilder declares a checked ParserConfigurationException, which is
			// rewrapped as unchecked so the exit methods need no throws clause.
			Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			d.appendChild(d.createElement(root));
			return d;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets attr to value on every element named tag. */
	static Document setAll(Document d, String tag, String attr, String value) {
		NodeList nl = d.getElementsByTagName(tag);
		// Edits the document in place and returns it, so calls can be nested as in FixedItemPrice.
		for (int i = 0; i < nl.getLength(); i++)
			((Element) nl.item(i)).setAttribute(attr, value);
		return d;
	}

	public static class FixedItemPrice implements YPMGetItemPriceUE {
		public Document getItemPrice(YFSEnvironment env, Document in) {
			// Overwrites every line's UnitPrice with 42 and any Shipping charge with 15. The
			// ItemPrice request has no Shipping element, so only the prices change there, while
			// the order-pricing test expects the 15.
			return setAll(setAll(in, "LineItem", "UnitPrice", "42"), "Shipping", "ShippingCharge", "15");
		}
	}

	public static class OneOffItemPrice implements YPMOverrideGetItemPriceUE {
		public Document overrideGetItemPrice(YFSEnvironment env, Document in) {
			NodeList nl = in.getElementsByTagName("LineItem");
			for (int i = 0; i < nl.getLength(); i++) {
				Element l = (Element) nl.item(i);
				// Reads the price the service computed, so every line must already be priced: 100
				// becomes 99.0 and 90 becomes 89.0 in Java's double format.
				l.setAttribute("UnitPrice", String.valueOf(Double.parseDouble(l.getAttribute("UnitPrice")) - 1));
			}
			return in;
		}
	}

	public static class QuotedOrderPrice implements YPMGetOrderPriceUE {
		public Document getOrderPrice(YFSEnvironment env, Document in) {
			// A fresh document that holds only OrderTotal; the test expects no OrderLine in the
			// output, so this answer replaces the whole result.
			Document out = newDoc("Order");
			out.getDocumentElement().setAttribute("OrderTotal", "999.99");
			return out;
		}
	}

	public static class HandlingFee implements YPMOverrideGetOrderPriceUE {
		public Document overrideGetOrderPrice(YFSEnvironment env, Document in) {
			Element o = in.getDocumentElement();
			// Adds 5 to the final total, which already includes rules and shipping.
			o.setAttribute("OrderTotal", String.valueOf(Double.parseDouble(o.getAttribute("OrderTotal")) + 5));
			return in;
		}
	}

	public static class AltPricelist implements YPMPricelistHeaderSelectionUE {
		public Document selectPricelistHeaderList(YFSEnvironment env, Document in) {
			// Ignores its input and returns only PL_ALT, which is assigned to no one.
			Document out = newDoc("PricelistHeaderList");
			Element h = out.createElement("PricelistHeader");
			h.setAttribute("PricelistName", "PL_ALT");
			out.getDocumentElement().appendChild(h);
			return out;
		}
	}

	/** Keeps the primary lines only (no quantity tiers). */
	public static class NoTiers implements YPMPricelistLineSelectionUE {
		public Document selectPricelistLine(YFSEnvironment env, Document in) {
			Document out = newDoc("PricelistLineList");
			NodeList nl = in.getElementsByTagName("PricelistLine");
			for (int i = 0; i < nl.getLength(); i++)
				if (((Element) nl.item(i)).getAttribute("FromQuantity").isEmpty())
					out.getDocumentElement().appendChild(out.importNode(nl.item(i), true));
			return out;
		}
	}

	public static class RejectCoupons implements YPMValidateCouponUE {
		public Document validateCoupon(YFSEnvironment env, Document in) {
			Document out = newDoc("Coupon");
			// Echoes the CouponID and rejects with a custom code, which the service passes through
			// in both validateCoupon and getOrderPrice.
			out.getDocumentElement().setAttribute("CouponID", in.getDocumentElement().getAttribute("CouponID"));
			out.getDocumentElement().setAttribute("Valid", "N");
			out.getDocumentElement().setAttribute("CouponStatusMsgCode", "UE_REJECTED");
			return out;
		}
	}

	/** 2.50 per unit ordered. */
	public static class PerUnitShipping implements YPMCalculateShippingChargeUE {
		public Document calculateShippingCharge(YFSEnvironment env, Document in) {
			// Sums Quantity over all OrderLine elements: 5 + 7 = 12, so 2.5 x 12 = 30.
			double qty = 0;
			NodeList nl = in.getElementsByTagName("OrderLine");
			for (int i = 0; i < nl.getLength(); i++)
				qty += Double.parseDouble(((Element) nl.item(i)).getAttribute("Quantity"));
			Document out = newDoc("Order");
			Element s = out.createElement("Shipping");
			s.setAttribute("ShippingCharge", String.valueOf(2.5 * qty));
			out.getDocumentElement().appendChild(s);
			return out;
		}
	}

	/** Refuses every call. */
	public static class Refuses implements YPMGetItemPriceUE, YPMOverrideGetItemPriceUE, YPMGetOrderPriceUE, YPMOverrideGetOrderPriceUE,
			YPMPricelistHeaderSelectionUE, YPMPricelistLineSelectionUE, YPMValidateCouponUE, YPMCalculateShippingChargeUE {
		/**
		 * Declared to return Document so each method can throw from a single return expression.
		 */
		private Document no() throws YFSUserExitException {
			throw new YFSUserExitException("refused");
		}
		public Document getItemPrice(YFSEnvironment e, Document d) throws YFSUserExitException { return no(); }
		public Document overrideGetItemPrice(YFSEnvironment e, Document d) throws YFSUserExitException { return no(); }
		public Document getOrderPrice(YFSEnvironment e, Document d) throws YFSUserExitException { return no(); }
		public Document overrideGetOrderPrice(YFSEnvironment e, Document d) throws YFSUserExitException { return no(); }
		public Document selectPricelistHeaderList(YFSEnvironment e, Document d) throws YFSUserExitException { return no(); }
		public Document selectPricelistLine(YFSEnvironment e, Document d) throws YFSUserExitException { return no(); }
		public Document validateCoupon(YFSEnvironment e, Document d) throws YFSUserExitException { return no(); }
		public Document calculateShippingCharge(YFSEnvironment e, Document d) throws YFSUserExitException { return no(); }
	}

	@Test
	void getItemPriceAnswerIsTheOutput() throws Exception {
		configure("getItemPrice", FixedItemPrice.class);
		Element out = call("getItemPrice", ITEM_PRICE);
		assertEquals("42", line(out, 0).getAttribute("UnitPrice"));
		assertEquals("42", line(out, 1).getAttribute("UnitPrice"));
		assertEquals("", line(out, 1).getAttribute("ListPrice")); // no list price looked up
	}

	/** Inside getOrderPrice the answer is read into the priced order (also Shipping@ShippingCharge) before the rules. */
	@Test
	void getItemPriceInsideOrderPricing() throws Exception {
		configure("getItemPrice", FixedItemPrice.class);
		Element out = call("getOrderPrice", ORDER);
		// Inside order pricing the answer's 42 is read as a number and written back as 42.0. 7 x
		// 42 = 294, and 12 x 42 = 504 reaches SAVE20's 500.
		assertEquals("42.0", line(out, 0).getAttribute("UnitPrice"));
		assertEquals("294.0", line(out, 1).getAttribute("ExtendedPrice"));
		assertEquals("504.0", out.getAttribute("LinePriceTotal"));
		assertEquals("-20.0", out.getAttribute("OrderAdjustment")); // SAVE20 reached on the UE's prices
		assertEquals("15.0", child(out, "Shipping").getAttribute("ShippingCharge"));
	}

	@Test
	void overrideGetItemPriceGetsThePriceAndReplacesIt() throws Exception {
		configure("overrideGetItemPrice", OneOffItemPrice.class);
		Element out = call("getItemPrice", ITEM_PRICE);
		assertEquals("99.0", line(out, 0).getAttribute("UnitPrice"));
		assertEquals("89.0", line(out, 1).getAttribute("UnitPrice"));
	}

	@Test
	void getOrderPriceAnswerIsTheOutput() throws Exception {
		configure("getOrderPrice", QuotedOrderPrice.class);
		Element out = call("getOrderPrice", ORDER);
		assertEquals("999.99", out.getAttribute("OrderTotal"));
		assertEquals(0, count(out, "OrderLine"));
	}

	@Test
	void overrideGetOrderPriceGetsTheTotalAfterRules() throws Exception {
		configure("overrideGetOrderPrice", HandlingFee.class);
		Element out = call("getOrderPrice", ORDER);
		assertEquals("1075.0", out.getAttribute("OrderTotal")); // 1080 - 20 + 10 shipping, + 5
		assertEquals("-20.0", out.getAttribute("OrderAdjustment"));
	}

	@Test
	void selectPricelistHeaderListChoosesThePricelist() throws Exception {
		assertEquals("100.0", line(call("getItemPrice", ITEM_PRICE), 0).getAttribute("UnitPrice")); // nothing configured
		configure("selectPricelistHeaderList", AltPricelist.class);
		Element out = call("getItemPrice", ITEM_PRICE);
		assertEquals("120.0", line(out, 0).getAttribute("UnitPrice"));
		assertEquals("120.0", line(out, 1).getAttribute("UnitPrice"));
	}

	@Test
	void selectPricelistLineFiltersTheLines() throws Exception {
		configure("selectPricelistLine", NoTiers.class);
		Element out = call("getItemPrice", ITEM_PRICE);
		assertEquals("100.0", line(out, 1).getAttribute("UnitPrice")); // 90 with the tier
		// 12 x 100.
		assertEquals("1200.0", line(out, 1).getAttribute("ExtendedPrice"));
	}

	@Test
	void validateCouponGivesTheStatus() throws Exception {
		configure("validateCoupon", RejectCoupons.class);
		Element out = call("validateCoupon", COUPON);
		assertEquals("N", out.getAttribute("Valid"));
		assertEquals("UE_REJECTED", out.getAttribute("CouponStatusMsgCode"));
		// The same exit also decides the coupon status inside getOrderPrice.
		Element order = call("getOrderPrice", ORDER);
		assertEquals("UE_REJECTED", child(order, "Coupon").getAttribute("CouponStatusMsgCode"));
		assertEquals("0.0", order.getAttribute("OrderAdjustment")); // the coupon is not applied
	}

	@Test
	void calculateShippingChargeSetsTheCharge() throws Exception {
		configure("calculateShippingCharge", PerUnitShipping.class);
		Element out = call("getOrderPrice", ORDER);
		assertEquals("30.0", child(out, "Shipping").getAttribute("ShippingCharge")); // 12 units
		assertEquals("1090.0", out.getAttribute("OrderTotal")); // 1060 + 30
	}

	/** An exception of the implementation comes back as the API's error. */
	@Test
	void exceptionOfTheUserExitIsTheError() {
		// Each row holds the exit name, the API that reaches it and the request. The two
		// list-selection exits are reached through getItemPrice and getOrderPrice respectively.
		String[][] paths = { { "getItemPrice", "getItemPrice", ITEM_PRICE }, { "overrideGetItemPrice", "getItemPrice", ITEM_PRICE },
				{ "getOrderPrice", "getOrderPrice", ORDER }, { "overrideGetOrderPrice", "getOrderPrice", ORDER },
				{ "selectPricelistHeaderList", "getItemPrice", ITEM_PRICE }, { "selectPricelistLine", "getOrderPrice", ORDER },
				{ "validateCoupon", "validateCoupon", COUPON }, { "calculateShippingCharge", "getOrderPrice", ORDER } };
		for (String[] p : paths) {
			configure(p[0], Refuses.class);
			// The thrown type is checked first, then its cause, which must be the exit's own
			// exception.
			YFCException e = assertThrows(YFCException.class, () -> call(p[1], p[2]), p[0]);
			assertInstanceOf(YFSUserExitException.class, e.getCause(), p[0]);
			// Cleared after each row, so only one refusing exit is configured at a time.
			System.clearProperty("ypm.ue." + p[0] + ".class");
		}
	}
}
