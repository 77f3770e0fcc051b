/*
 * Extends YPM_Pricelist_AssignmentBase with one abstract method that returns the set of dynamic
 * assignment attribute names.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YPM_Pricelist_AssignmentBase;
import java.util.Set;

public abstract class YPM_Pricelist_Assignment extends YPM_Pricelist_AssignmentBase {
	public abstract Set<String> getDynamicAssignmentAttributes();
}
