/*
 * Extends YPM_Pricing_Rule_AssignmentBase with one abstract method returning the set of dynamic
 * assignment attribute names, with the same signature as on price-list assignments.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_AssignmentBase;
import java.util.Set;

public abstract class YPM_Pricing_Rule_Assignment extends YPM_Pricing_Rule_AssignmentBase {
	public abstract Set<String> getDynamicAssignmentAttributes();
}
