/*
 * Selection input: person information plus an untyped attribute map.
 */
package com.pelmevel.shared.ypm.pricing;

import com.pelmevel.shared.dbi.YFS_Person_Info;

import java.util.Map;

public interface YPMSelectionCriteria {

	public YFS_Person_Info getPersonInfo();

	public Map getSelectionAttributes();

}
