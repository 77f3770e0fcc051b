/*
 * Registers entity APIs for the pricing module's pricelist and pricing-rule tables, then registers
 * two delete-list API names as non-entity list APIs. initialize builds a map from entity name to
 * an API object that pairs each table's DB home with its implementation class. It hands the whole
 * map to YCPEntityApi.addEntityApis and then sets a static flag, so later calls return at once.
 * Pricelist lines get their own API class, YPMPricelistLineEntityApiImpl; the other four entities
 * use the generic YFCEntityApiImpl.
 */
package com.pelmevel.ypm.core.initializer;

import com.pelmevel.shared.dbclasses.YPM_Pricelist_AssignmentDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricelist_HeaderDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricelist_LineDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricing_RuleDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_AssignmentDBHome;
import com.pelmevel.ycp.core.PLTNonEntityListAPIRegistry;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.yfc.entityapi.YFCEntityApi;
import com.pelmevel.yfc.entityapi.YFCEntityApiImpl;
import com.pelmevel.yfc.mdm.YFCModuleInitializer;
import com.pelmevel.ypm.business.pricelist.YPMPricelistLineEntityApiImpl;
import com.pelmevel.ypm.customdb.YPM_Pricelist_AssignmentImpl;
import com.pelmevel.ypm.customdb.YPM_Pricelist_HeaderImpl;
import com.pelmevel.ypm.customdb.YPM_Pricelist_LineImpl;
import com.pelmevel.ypm.customdb.YPM_Pricing_RuleImpl;
import com.pelmevel.ypm.customdb.YPM_Pricing_Rule_AssignmentImpl;

import java.util.HashMap;
import java.util.Map;

public class YPMEntityInitializer 
	implements YFCModuleInitializer {

	/**
	 * This flag is static, so it is shared by every instance. It is set only as the last step of
	 * initialize, so if a call throws before then, the flag stays false and the next call redoes
	 * the registration.
	 */
	private static boolean _initialized = false;
	
	public void initialize() {
		
		if( _initialized )
			return;
		
		Map<String,YFCEntityApi> oMap = new HashMap<String,YFCEntityApi>();
		// The map must be fully populated before it is handed to addEntityApis, because it is
		// registered in a single call.
		this.populateEntityMap(oMap);
		YCPEntityApi.addEntityApis(oMap);

		//ypmdoc:APIName deletePricelistAssignmentList
		//ypmdoc:APIName deletePricingRuleAssignmentList
		PLTNonEntityListAPIRegistry.registerNonEntityListAPI("deletePricingRuleAssignmentList");
		PLTNonEntityListAPIRegistry.registerNonEntityListAPI("deletePricelistAssignmentList");
		_initialized = true;
	}
	
	private void populateEntityMap(Map<String,YFCEntityApi> entityMap) {

		// If any getInstance or constructor throws, the entries put before it stay in the map, and
		// the later ones are skipped.
		try
		{
			entityMap.put("PricelistHeader", 
					new YFCEntityApiImpl(YPM_Pricelist_HeaderDBHome.getInstance(),
							             YPM_Pricelist_HeaderImpl.class));
			
			entityMap.put("PricelistLine", 
					new YPMPricelistLineEntityApiImpl(YPM_Pricelist_LineDBHome.getInstance(),
											  		  YPM_Pricelist_LineImpl.class));
					
			entityMap.put("PricelistAssignment", 
					      new YFCEntityApiImpl(YPM_Pricelist_AssignmentDBHome.getInstance(),
							                   YPM_Pricelist_AssignmentImpl.class));
							     
			
			entityMap.put("PricingRule", new YFCEntityApiImpl(YPM_Pricing_RuleDBHome.getInstance(),
					                                          YPM_Pricing_RuleImpl.class));
					
			entityMap.put("PricingRuleAssignment", 
					      new YFCEntityApiImpl(YPM_Pricing_Rule_AssignmentDBHome.getInstance(), 
					    		               YPM_Pricing_Rule_AssignmentImpl.class));	
						
		}	
		catch(Exception ex)
		{
			// The exception is only printed, not rethrown, so initialize still registers whatever
			// entries the map already holds.
			ex.printStackTrace();
		}
	}
}
