/*
 * Empty concrete subclass of YPM_Category_Item_Vw; all its behaviour is inherited.
 */
package com.pelmevel.ypm.customdb;

import com.pelmevel.shared.dbi.YPM_Category_Item_Vw;

public class YPM_Category_Item_VwImpl 
	extends YPM_Category_Item_Vw {
	
}
