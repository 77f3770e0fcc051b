/*
 * Maps table YPM_PRICELIST_HDR as one shared instance, with typed columns, the housekeeping
 * columns, a unique name per organization and three relationships, two of which refer back to this
 * same home.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricelist_Header;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfs.core.YFSEntityDBHome;

public class YPM_Pricelist_HeaderDBHome extends YFSEntityDBHome<YPM_Pricelist_Header> {
	private static final YPM_Pricelist_HeaderDBHome instance = new YPM_Pricelist_HeaderDBHome();
	public static YPM_Pricelist_HeaderDBHome getInstance() { return instance; }
	protected YPM_Pricelist_HeaderDBHome() {
		super("YPM_Pricelist_Header", "YPM_PRICELIST_HDR", "PricelistHeader", "PricelistHeaderList");
		addPrimaryKey("PRICELIST_HDR_KEY", "PricelistHeaderKey");
		addColumn("PRICELIST_NAME", "PricelistName", String.class);
		addColumn("ORGANIZATION_CODE", "OrganizationCode", String.class);
		addColumn("SELLER_ORGANIZATION_CODE", "SellerOrganizationCode", String.class);
		addColumn("CURRENCY", "Currency", String.class);
		addColumn("START_DATE_ACTIVE", "StartDateActive", YTimestamp.class);
		addColumn("END_DATE_ACTIVE", "EndDateActive", YTimestamp.class);
		addColumn("PRICING_STATUS", "PricingStatus", String.class);
		addColumn("INHERIT_FROM_PRICELIST_HDR_KEY", "InheritFromPricelistHeaderKey", String.class);
		addColumn("ABSOLUTE_ADJUSTMENT_OVERRIDE", "AbsoluteAdjustmentOverride", Double.class);
		addColumn("PERCENT_ADJUSTMENT_OVERRIDE", "PercentAdjustmentOverride", Double.class);
		addColumn("MARKED_FOR_LIST_PRICE", "MarkedForListPrice", String.class);
		addHousekeeping();
		// A PRICELIST_NAME may repeat across organizations but only once within one
		// ORGANIZATION_CODE.
		setUniqueKey("PRICELIST_NAME", "ORGANIZATION_CODE");
		// The parent and ChildPricelistHeaderList both join on INHERIT_FROM_PRICELIST_HDR_KEY, and
		// the child list names Inherit_From_Pricelist_Header as its back-reference, so the two are
		// the two directions of one inheritance link.
		addParent("Inherit_From_Pricelist_Header", "InheritFromPricelistHeader", YPM_Pricelist_HeaderDBHome.class, "INHERIT_FROM_PRICELIST_HDR_KEY", null);
		addChildList("ChildPricelistHeaderList", "ChildPricelistHeaderList", YPM_Pricelist_HeaderDBHome.class, "INHERIT_FROM_PRICELIST_HDR_KEY", null, RESTRICT, "Inherit_From_Pricelist_Header");
		// Both child lists here use RESTRICT, unlike the CASCADE lists registered on the pricing
		// rule.
		addChildList("PricelistAssignmentList", "PricelistAssignmentList", YPM_Pricelist_AssignmentDBHome.class, "PRICELIST_HDR_KEY", null, RESTRICT, "Pricelist_Header");
	}
}
