/*
 * Contract for finding price lists: getAssignedPricelistHeaderList takes a YFSContext and a
 * YPMSearchPricelistHeader and returns the matching YPM_Pricelist_Header records as a list.
 */
package com.pelmevel.shared.ypm;

import com.pelmevel.shared.dbi.YPM_Pricelist_Header;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.pricing.plsearch.YPMSearchPricelistHeader;

import java.util.List;

public interface YPMPricelistSearcher {

	public List<YPM_Pricelist_Header> getAssignedPricelistHeaderList(YFSContext oCtx, YPMSearchPricelistHeader plSearchInput);

}
