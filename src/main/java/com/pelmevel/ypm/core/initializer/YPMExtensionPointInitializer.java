/*
 * Attaches singleton listeners to named data-access events in the shared extension point registry.
 * The two assignment handlers hook AFTER_READ_XML on the pricelist assignment and pricing-rule
 * assignment tables. One item change listener hooks the insert, update and delete events of the
 * item and category-item tables. Unlike the entity initializer, this method has no initialized
 * flag, so each call registers everything again.
 */
package com.pelmevel.ypm.core.initializer;

import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.mdm.YFCModuleInitializer;
import com.pelmevel.ypm.business.extensions.impl.common.YPM_Item_Change_ListenerEP;
import com.pelmevel.ypm.business.extensions.impl.common.YPM_Pricelist_AssignmentImplEP;
import com.pelmevel.ypm.business.extensions.impl.common.YPM_Pricing_Rule_AssignmentImplEP;

public class YPMExtensionPointInitializer
	implements YFCModuleInitializer {

	public void initialize() {
	
		// The registry is a singleton, so these registrations are visible to every caller that
		// fetches it.
		YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
		epr.registerExtension("dbclasses.YPM_Pricelist_Assignment.AFTER_READ_XML", YPM_Pricelist_AssignmentImplEP.getInstance());
		epr.registerExtension("dbclasses.YPM_Pricing_Rule_Assignment.AFTER_READ_XML", YPM_Pricing_Rule_AssignmentImplEP.getInstance());
		
		// The same listener instance serves all item and category-item events, so it receives
		// inserts, updates and deletes alike.
		epr.registerExtension("dbclasses.YFS_Item.AFTER_INSERT", YPM_Item_Change_ListenerEP.getInstance());
		epr.registerExtension("dbclasses.YFS_Item.AFTER_DELETE", YPM_Item_Change_ListenerEP.getInstance());
		epr.registerExtension("dbclasses.YFS_Item.AFTER_UPDATE", YPM_Item_Change_ListenerEP.getInstance());
		epr.registerExtension("dbclasses.YFS_Category_Item.AFTER_INSERT", YPM_Item_Change_ListenerEP.getInstance());
		epr.registerExtension("dbclasses.YFS_Category_Item.AFTER_UPDATE", YPM_Item_Change_ListenerEP.getInstance());
		epr.registerExtension("dbclasses.YFS_Category_Item.AFTER_DELETE", YPM_Item_Change_ListenerEP.getInstance());
        epr.registerExtension("dbclasses.YFS_Category_Item.AFTER_INSERT", YPM_Item_Change_ListenerEP.getInstance());
        epr.registerExtension("dbclasses.YFS_Category_Item.AFTER_UPDATE", YPM_Item_Change_ListenerEP.getInstance());
        epr.registerExtension("dbclasses.YFS_Category_Item.AFTER_DELETE", YPM_Item_Change_ListenerEP.getInstance());
	}
}
