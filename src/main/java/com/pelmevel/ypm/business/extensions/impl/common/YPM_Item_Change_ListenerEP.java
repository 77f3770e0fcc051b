/*
 * Extension that, when contributed, resets the price list line cache for the given context, but
 * only if that cache is enabled. It has a single shared instance and a private constructor, and
 * ignores the extension point name and the context object.
 */
package com.pelmevel.ypm.business.extensions.impl.common;

import com.sterlingcommerce.woodstock.util.frame.Manager;
import com.pelmevel.shared.dbclasses.YPM_Pricelist_LineDBHome;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.log.YFCLogCategory;

public class YPM_Item_Change_ListenerEP implements YCPExtension{
	
	private static final YFCLogCategory _cat    = YFCLogCategory.instance(YPM_Item_Change_ListenerEP.class);
	
	private static final YPM_Item_Change_ListenerEP _instance = new YPM_Item_Change_ListenerEP();
	
	/**
	 * Evaluated once when the class loads: the dbclassCache property (default true) and the home's
	 * own caching state must both be true. Later changes to either are not picked up.
	 */
	private static boolean isPriceListLineCached = Manager.getBooleanProperty("dbclassCache", "YPM_PRICELIST_LINE.enabled", true) && YPM_Pricelist_LineDBHome.getInstance().isBeingCached();
		
	public static final YPM_Item_Change_ListenerEP getInstance() {
		return _instance;
	}
	
	private YPM_Item_Change_ListenerEP() {
		
	}

	@Override
	public void contribute(YFSContext env, String extensionPoint, Object context) {
		_cat.verbose("Setting Price list line Cache refresh ************************************");
		_cat.verbose("Is YPM_PRICELIST_LINE cache enabled :" + isPriceListLineCached);
		if(isPriceListLineCached) {
			_cat.verbose("Refreshing Cache of Price list line due to Item, Category or Category Item Change ************************************");
			YPM_Pricelist_LineDBHome.getInstance().resetCache(env);
		}
	}
	
	

}
