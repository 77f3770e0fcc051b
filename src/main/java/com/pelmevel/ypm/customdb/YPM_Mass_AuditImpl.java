package com.pelmevel.ypm.customdb;

import com.pelmevel.shared.dbi.YPM_Mass_Audit;

/**
* The Database Object Implementation class for <code> YPM_Mass_Audit </code>.
*/
public class YPM_Mass_AuditImpl  extends YPM_Mass_Audit
{
	
	/**
	* Default Constructor
	*/
	public YPM_Mass_AuditImpl()
	{
	
	}

}
