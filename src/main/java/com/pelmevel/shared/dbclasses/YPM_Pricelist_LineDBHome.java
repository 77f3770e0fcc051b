/*
 * Maps table YPM_PRICELIST_LINE as one shared instance with typed columns, the housekeeping
 * columns, a seven-column unique key and a parent link to its price list header.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricelist_Line;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfs.core.YFSEntityDBHome;

public class YPM_Pricelist_LineDBHome extends YFSEntityDBHome<YPM_Pricelist_Line> {
	private static final YPM_Pricelist_LineDBHome instance = new YPM_Pricelist_LineDBHome();
	public static YPM_Pricelist_LineDBHome getInstance() { return instance; }
	protected YPM_Pricelist_LineDBHome() {
		super("YPM_Pricelist_Line", "YPM_PRICELIST_LINE", "PricelistLine", "PricelistLineList");
		addPrimaryKey("PRICELIST_LINE_KEY", "PricelistLineKey");
		addColumn("PRICELIST_HDR_KEY", "PricelistHeaderKey", String.class);
		addColumn("ITEM_ID", "ItemID", String.class);
		addColumn("UOM", "UnitOfMeasure", String.class);
		addColumn("START_DATE_ACTIVE", "StartDateActive", YTimestamp.class);
		addColumn("END_DATE_ACTIVE", "EndDateActive", YTimestamp.class);
		addColumn("SELLER_ORGANIZATION_CODE", "SellerOrganizationCode", String.class);
		addColumn("FROM_QUANTITY", "FromQuantity", Double.class);
		addColumn("TO_QUANTITY", "ToQuantity", Double.class);
		addColumn("LIST_PRICE", "ListPrice", Double.class);
		addColumn("ABSOLUTE_ADJUSTMENT", "AbsoluteAdjustment", Double.class);
		addColumn("PERCENT_ADJUSTMENT", "PercentAdjustment", Double.class);
		addColumn("PRICING_STATUS", "PricingStatus", String.class);
		addColumn("MASS_AUDIT_ID", "MassAuditID", String.class);
		addHousekeeping();
		// Quantity tiers coexist through FROM_QUANTITY: lines for the same header, item, UOM,
		// dates and seller with FROM_QUANTITY 1 and 10 are distinct, while a second line starting
		// at 1 collides. TO_QUANTITY and the price columns are outside the key.
		setUniqueKey("PRICELIST_HDR_KEY", "ITEM_ID", "UOM", "START_DATE_ACTIVE", "END_DATE_ACTIVE", "SELLER_ORGANIZATION_CODE", "FROM_QUANTITY");
		// YPM_Pricelist_HeaderDBHome registers no child list of lines, so this relationship runs
		// from a line to its header.
		addParent("Pricelist_Header", "PricelistHeader", YPM_Pricelist_HeaderDBHome.class, "PRICELIST_HDR_KEY", null);
	}
}
