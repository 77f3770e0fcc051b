/*
 * Lets the shared assignment validator treat any assignment entity alike: two sets of attribute
 * names, the customer, type and region fields it reads or overwrites, and an everyone flag.
 */
package com.pelmevel.ypm.business.extensions.impl.common;

import java.util.Set;

public interface YPMAssignmentEntity {

	public Set<String> getDynamicAssignmentAttributes();
	public Set<String> getDirectAssignmentAttributes();
	
	public String getEnterprise_Code();
	public String getCustomer_ID();
	public String getCustomer_Type();
	public void setCustomer_Type(String sCustomerType);
	public String getShareable();
	public String getVertical();
	public String getRelationship_Type();
	public String getCustomer_Level();
	public String getRegion_Key();
	public void setRegion_Key(String sRegionKey);
	
	public boolean assignedToEveryone();
	
}
