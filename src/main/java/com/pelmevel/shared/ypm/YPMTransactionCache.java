/*
 * Contract for the per-context pricing cache handed out by YPMFactory, giving pricelist header
 * lookups and per-enterprise precision values.
 */
package com.pelmevel.shared.ypm;

import com.pelmevel.shared.dbi.YPM_Pricelist_Assignment;
import com.pelmevel.shared.dbi.YPM_Pricelist_Header;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;

import java.util.List;
import java.util.Map;

public interface YPMTransactionCache {

	public YPM_Pricelist_Header getPricelistHeader(YFSContext oCtx, String sPricelistHeaderKey,
			String sPricelistName, String sOrganizationCode);

	/**
	 * Maps each matching header to its assignments, built from two query builders: one for headers
	 * and one for assignments.
	 */
	public Map<YPM_Pricelist_Header, List<YPM_Pricelist_Assignment>> getPricelistHeaderMapForCriteria(
			YFSContext oCtx, PLTQueryBuilder sPLWhereClause, PLTQueryBuilder sPLAQryClause, int nMode);

	/**
	 * Unit and total precision are looked up separately by enterprise code.
	 */
	public int getUnitPrecision(YFSContext oCtx, String sEnterpriseCode);

	public int getTotalPrecision(YFSContext oCtx, String sEnterpriseCode);

}
