// Stand-in for the platform's generated DB home of table YFS_CUSTOMER; written from how YPM and the stand-ins call it.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Customer;
import com.pelmevel.yfs.core.YFSEntityDBHome;

public class YFS_CustomerDBHome extends YFSEntityDBHome<YFS_Customer> {
	private static final YFS_CustomerDBHome instance = new YFS_CustomerDBHome();
	public static YFS_CustomerDBHome getInstance() { return instance; }
	protected YFS_CustomerDBHome() {
		super("YFS_Customer", "YFS_CUSTOMER", "Customer", "CustomerList");
		addPrimaryKey("CUSTOMER_KEY", "CustomerKey");
		addColumn("ORGANIZATION_CODE", "OrganizationCode", String.class);
		addColumn("CUSTOMER_ID", "CustomerID", String.class);
		addColumn("CUSTOMER_TYPE", "CustomerType", String.class);
		addColumn("VERTICAL", "Vertical", String.class);
		addColumn("RELATIONSHIP_TYPE", "RelationshipType", String.class);
		addColumn("CUSTOMER_LEVEL", "CustomerLevel", String.class);
		addColumn("PARENT_CUSTOMER_KEY", "ParentCustomerKey", String.class);
		addColumn("SOLD_TO_PERSON_INFO_KEY", "SoldToPersonInfoKey", String.class);
		addColumn("BILL_TO_PERSON_INFO_KEY", "BillToPersonInfoKey", String.class);
		setUniqueKey("ORGANIZATION_CODE", "CUSTOMER_ID");
		addParent("ParentCustomer", "ParentCustomer", YFS_CustomerDBHome.class, "PARENT_CUSTOMER_KEY", null);
		addParent("DefaultSoldToAddress", "DefaultSoldToAddress", YFS_Person_InfoDBHome.class, "SOLD_TO_PERSON_INFO_KEY", null);
		addParent("DefaultBillToAddress", "DefaultBillToAddress", YFS_Person_InfoDBHome.class, "BILL_TO_PERSON_INFO_KEY", null);
	}
}
