/*
 * Maps table YPM_PRICELIST_ASSIGNMENT as one shared instance: nine String columns, the
 * housekeeping columns, an eight-column unique key and a parent link to the price list header.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YPM_Pricelist_Assignment;
import com.pelmevel.yfs.core.YFSEntityDBHome;

public class YPM_Pricelist_AssignmentDBHome extends YFSEntityDBHome<YPM_Pricelist_Assignment> {
	private static final YPM_Pricelist_AssignmentDBHome instance = new YPM_Pricelist_AssignmentDBHome();
	public static YPM_Pricelist_AssignmentDBHome getInstance() { return instance; }
	protected YPM_Pricelist_AssignmentDBHome() {
		super("YPM_Pricelist_Assignment", "YPM_PRICELIST_ASSIGNMENT", "PricelistAssignment", "PricelistAssignmentList");
		addPrimaryKey("PRICELIST_ASSIGNMENT_KEY", "PricelistAssignmentKey");
		addColumn("PRICELIST_HDR_KEY", "PricelistHeaderKey", String.class);
		addColumn("ENTERPRISE_CODE", "EnterpriseCode", String.class);
		addColumn("CUSTOMER_ID", "CustomerID", String.class);
		addColumn("CUSTOMER_TYPE", "CustomerType", String.class);
		addColumn("SHAREABLE", "Shareable", String.class);
		addColumn("REGION_KEY", "RegionKey", String.class);
		addColumn("VERTICAL", "Vertical", String.class);
		addColumn("RELATIONSHIP_TYPE", "RelationshipType", String.class);
		addColumn("CUSTOMER_LEVEL", "CustomerLevel", String.class);
		addHousekeeping();
		// SHAREABLE is the only added column left out of this key, so two assignments for the same
		// header and selection that differ only in Shareable, say Y and N, collide on it.
		setUniqueKey("PRICELIST_HDR_KEY", "ENTERPRISE_CODE", "CUSTOMER_ID", "CUSTOMER_TYPE", "REGION_KEY", "VERTICAL", "RELATIONSHIP_TYPE", "CUSTOMER_LEVEL");
		// The header it points to lists it back in PricelistAssignmentList, which names
		// Pricelist_Header as its back-reference.
		addParent("Pricelist_Header", "PricelistHeader", YPM_Pricelist_HeaderDBHome.class, "PRICELIST_HDR_KEY", null);
	}
}
