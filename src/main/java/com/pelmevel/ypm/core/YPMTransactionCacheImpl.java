/*
 * Caches pricing lookups on top of the entity maps inherited from YFCTransactionCacheImpl, grouped
 * by a table code or by a named bucket ("PricelistSearch", "PricelistAssignmentSearch",
 * "PricingPrecisionCache"). Each cached lookup first reads the bucket through getEntityMap and, on
 * a miss, queries the database home and stores the result with addObjectToCache, so later calls on
 * this cache reuse it. Composite cache keys come from prepareKey, which joins up to four values
 * with "||" separators. Precision getters fill the cache on a miss and then call themselves to
 * read the stored value, while pricing rule and coupon lookups always go to the database.
 */
package com.pelmevel.ypm.core;

import com.pelmevel.shared.dbclasses.YPM_CouponDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricelist_AssignmentDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricelist_HeaderDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricing_RuleDBHome;
import com.pelmevel.shared.dbi.YPM_Coupon;
import com.pelmevel.shared.dbi.YPM_Pricelist_Assignment;
import com.pelmevel.shared.dbi.YPM_Pricelist_Header;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.YPMTransactionCache;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCTransactionCacheImpl;
import com.pelmevel.ypm.business.pricingMgr.apps.pmComergent.bizAPI.PriceListSearch;
import com.pelmevel.ypm.util.YPMUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YPMTransactionCacheImpl extends YFCTransactionCacheImpl implements
		YPMTransactionCache {

	/**
	 * Used only for debug traces written when entries are added to the cache.
	 */
	private static YFCLogCategory _cat = YFCLogCategory
			.instance(YPMTransactionCacheImpl.class);

	/**
	 * @see YPMTransactionCache#getPricelistHeader(YFSContext , String ,
	 *      String , String )
	 */
	@Override
	public YPM_Pricelist_Header getPricelistHeader(YFSContext oCtx,
			String sPricelistHeaderKey, String sPricelistName,
			String sOrganizationCode) {
		// Cache is checked first; a non-void header key wins over the name and organization pair.
		YPM_Pricelist_Header oPricelistHeader = getPricelistHeaderFromCache(
				sPricelistHeaderKey, sPricelistName, sOrganizationCode);
		if (oPricelistHeader == null) {
			// One query element carries all three criteria and is handed to selectWithKey.
			YFCElement queryElem = YFCDocument
					.createDocument("PricelistHeader")
					.getDocumentElement();
			queryElem.setAttribute("PricelistName",
					sPricelistName);
			queryElem.setAttribute("OrganizationCode",
					sOrganizationCode);
			queryElem.setAttribute("PricelistHeaderKey",
					sPricelistHeaderKey);
			oPricelistHeader = YPM_Pricelist_HeaderDBHome.getInstance()
					.selectWithKey(oCtx, queryElem);
			
			if (oPricelistHeader != null) {
				// The header is stored twice, under its primary key and under its name and
				// organization key, so either lookup route in getPricelistHeaderFromCache hits on
				// a later call.
				addObjectToCache(YPM_Pricelist_Header.getTableCode(),
						oPricelistHeader.getPricelist_Header_Key(),
						oPricelistHeader);

				// Built from the loaded record rather than the arguments, so a lookup by key also
				// primes later lookups by name; for example name "PL1" and organization "ORG" give
				// "PL1||ORG||||".
				String sUniqueKey = prepareKey(oPricelistHeader
						.getPricelist_Name(), oPricelistHeader
						.getOrganization_Code(), null, null);
				addObjectToCache(YPM_Pricelist_Header.getTableCode(),
						sUniqueKey, oPricelistHeader);

				_cat
						.debug("*********** adding PLH to TDC **************");
				_cat.debug("sPrimaryKey: "
						+ oPricelistHeader.getPricelist_Header_Key()
						+ " Unique Key: " + sUniqueKey);
				_cat
						.debug("*********** adding PLH to TDC **************");
			}
		}
		// Null when neither the cache nor the database has the header; a miss is not cached, so
		// the query repeats on each such call.
		return oPricelistHeader;
	}

	private YPM_Pricelist_Header getPricelistHeaderFromCache(
			String sPricelistHeaderKey, String sPricelistName,
			String sOrganizationCode) {
		Map<String, YPM_Pricelist_Header> entityMap = getEntityMap(YPM_Pricelist_Header
				.getTableCode());
		if (entityMap == null) {
			return null;
		}

		// When a key is supplied only the key route is tried, even if that key is not cached but
		// the name and organization are.
		if (!YFCCommon.isVoid(sPricelistHeaderKey)) {
			return entityMap.get(sPricelistHeaderKey);
		} else {
			// Must match the key format used when storing at the unique key, with the last two
			// slots left empty.
			String sUniqueKey = prepareKey(sPricelistName, sOrganizationCode,
					null, null);
			if (!YFCCommon.isVoid(sUniqueKey)) {
				return entityMap.get(sUniqueKey);
			}
		}
		return null;
	}

	/*
	 * a utility method to prepare the key (primary as well as unique)
	 */
	private String prepareKey(Object o1, Object o2, Object o3, Object o4) {
		// Void parts are left empty but all three separators are always written, so each value
		// keeps its slot: ("PL1", null, null, null) gives "PL1||||||".
		StringBuffer sKey = new StringBuffer();
		if (!YFCCommon.isVoid(o1)) {
			sKey.append(o1);
		}
		sKey.append("||");
		if (!YFCCommon.isVoid(o2)) {
			sKey.append(o2);
		}
		sKey.append("||");
		if (!YFCCommon.isVoid(o3)) {
			sKey.append(o3);
		}
		sKey.append("||");
		if (!YFCCommon.isVoid(o4)) {
			sKey.append(o4);
		}
		return sKey.toString();
	}

	/**
	 * @see YPMTransactionCache#getPricelistHeaderMapForCriteria(YFSContext ,
	 *      PLTQueryBuilder, PLTQueryBuilder , int )
	 */
	@Override
	public Map<YPM_Pricelist_Header, List<YPM_Pricelist_Assignment>> getPricelistHeaderMapForCriteria(
			YFSContext oCtx, PLTQueryBuilder sPLWhereClause,
			PLTQueryBuilder sPLAQryClause, int nMode) {

		// Two new builders, one over the header table and one over the assignment table; each
		// combines both caller clauses through an EXISTS subquery joined on PRICELIST_HDR_KEY.
		PLTQueryBuilder PLWhereClause = new PLTQueryBuilder(
				YPM_Pricelist_HeaderDBHome.getInstance(), true);
		PLTQueryBuilder PLAWhereClause = new PLTQueryBuilder(
				YPM_Pricelist_AssignmentDBHome.getInstance(), true);
		StringBuffer sPLJoinPLAQry = new StringBuffer(
				" YPM_PRICELIST_ASSIGNMENT.PRICELIST_HDR_KEY = YPM_PRICELIST_HDR.PRICELIST_HDR_KEY ");
		// Header filter: the caller's header criteria AND an assignment exists that meets the
		// assignment criteria and belongs to this header.
		PLWhereClause.appendQueryBuilder(sPLWhereClause).appendAND()
				.append(
						" EXISTS ( SELECT '1' FROM YPM_PRICELIST_ASSIGNMENT ")
				.appendWHERE().appendQueryBuilder(sPLAQryClause).appendAND()
				.append(sPLJoinPLAQry).append(" ) ");

		// Assignment filter: the caller's assignment criteria AND a matching header exists for the
		// assignment's header key.
		PLAWhereClause.appendQueryBuilder(sPLAQryClause).appendAND().append(
				" EXISTS ( SELECT '1' FROM YPM_PRICELIST_HDR ").appendQueryBuilder(sPLWhereClause).appendAND()
				.append(sPLJoinPLAQry).append(" ) ");

		// The UNION bit of nMode decides whether only headers are loaded (union) or assignments
		// are loaded and grouped by header.
		boolean bUnion = (nMode & PriceListSearch.UNION) > 0;
		// The key holds the readable header where clause and the union flag, so the same criteria
		// searched in the two modes are cached as separate entries.
		Map<YPM_Pricelist_Header, List<YPM_Pricelist_Assignment>> oPLHPLAMap = getSearchedPricelistFromCache(
				PLWhereClause.getReadableWhereClause(), bUnion);

		if (oPLHPLAMap == null) {
			// On a map miss, an assignment list cached under the same assignment where clause is
			// reused instead of querying again.
			List<YPM_Pricelist_Assignment> oPLAList = getSearchedPricelistAssignmentFromCache(PLAWhereClause
					.getReadableWhereClause());
			oPLHPLAMap = new HashMap<YPM_Pricelist_Header, List<YPM_Pricelist_Assignment>>();
			List<YPM_Pricelist_Header> oPLHList = null;
			if (oPLAList == null) {
				if (bUnion) {
					// Integer.MAX_VALUE as the row limit leaves the result uncapped in practice;
					// map values end up null in this mode.
					oPLHList = YPM_Pricelist_HeaderDBHome.getInstance().listWithWhere(oCtx, PLWhereClause, Integer.MAX_VALUE);
				} else {
					oPLAList = YPM_Pricelist_AssignmentDBHome.getInstance()
							.listWithWhere(oCtx, PLAWhereClause,
									Integer.MAX_VALUE);
					// The raw assignment list is cached under its own where clause, in addition to
					// the grouped map stored below.
					addObjectToCache("PricelistAssignmentSearch",
							PLAWhereClause.getReadableWhereClause(), oPLAList);
					_cat.debug("*********** adding PLA Searched PLAList to TDC **************");
					_cat.debug("sWhereClause: " + PLAWhereClause.getReadableWhereClause()
							+ "List Size: " +oPLAList.size());
					_cat.debug("*********** adding PLA Searched PLAList to TDC **************");
				}
			}
			// If an assignment list came from the cache, grouping uses it even in union mode,
			// since populateMap prefers assignments over headers.
			populateMap(oPLAList, oPLHList, oPLHPLAMap);
			String sKey = prepareKey(PLWhereClause.getReadableWhereClause(),
					Boolean.toString(bUnion), null, null);
			// Stored under the same key format that getSearchedPricelistFromCache builds, so a
			// repeat search with identical clauses and mode returns this map.
			addObjectToCache("PricelistSearch",sKey,oPLHPLAMap);
			_cat.debug("*********** adding PL Searched PLHList to TDC **************");
			_cat.debug("sWhereClause: " + PLWhereClause.getReadableWhereClause() + " nMode: "
					+ Integer.toBinaryString(nMode)
					+ "List Size: " +oPLHPLAMap.size());
			_cat.debug("*********** adding PL Searched PLHList to TDC **************");
		}
		return oPLHPLAMap;
	}

	/**
	 * Groups the assignments by their pricelist header; when there are no
	 * assignments, adds each pricelist header to the map with a null list.
	 */
	private void populateMap(
			List<YPM_Pricelist_Assignment> oPLAList,
			List<YPM_Pricelist_Header> oPLHList,
			Map<YPM_Pricelist_Header, List<YPM_Pricelist_Assignment>> oPLPLAMap) {
		// Grouping depends on the header's equals and hashCode; assignments sharing an equal
		// header land in one list, in query order. An empty assignment list yields an empty map.
		if (oPLAList != null) {
			Iterator<YPM_Pricelist_Assignment> iter = oPLAList
					.iterator();
			while (iter.hasNext()) {
				YPM_Pricelist_Assignment oPLA = iter.next();
				List<YPM_Pricelist_Assignment> oPLPLAMapList = null;
				YPM_Pricelist_Header oPLH = oPLA
						.getPricelist_Header();
				if (oPLPLAMap.containsKey(oPLH)) {
					oPLPLAMapList = oPLPLAMap
							.get(oPLH);
				} else {
					oPLPLAMapList = new ArrayList<YPM_Pricelist_Assignment>();
					oPLPLAMap.put(oPLH, oPLPLAMapList);
				}
				oPLPLAMapList.add(oPLA);
			}
		} else {
			// Reached only without an assignment list; each header maps to null rather than to an
			// empty list.
			Iterator<YPM_Pricelist_Header> iter = oPLHList.iterator();
			while (iter.hasNext()) {
				YPM_Pricelist_Header oPLH = iter.next();
				oPLPLAMap.put(oPLH, null);
			}
		}
	}

	/**
	 * Looks up a cached pricelist search result by where clause and union mode.
	 */
	private Map<YPM_Pricelist_Header, List<YPM_Pricelist_Assignment>> getSearchedPricelistFromCache(
			String sWhereClause, boolean bUnion) {
		Map<String, Map<YPM_Pricelist_Header, List<YPM_Pricelist_Assignment>>> entityMap = getEntityMap("PricelistSearch");
		if (entityMap == null) {
			return null;
		}

		if (!YFCCommon.isVoid(sWhereClause)) {
			// Must match the key built before storing in getPricelistHeaderMapForCriteria: where
			// clause, union flag, two empty slots.
			String sKey = prepareKey(sWhereClause, Boolean.toString(bUnion),
					null, null);
			return entityMap
					.get(sKey);
		}
		return null;
	}
	
	private List<YPM_Pricelist_Assignment> getSearchedPricelistAssignmentFromCache(
			String sWhereClause) {
		Map<String, List<YPM_Pricelist_Assignment>> entityMap = getEntityMap("PricelistAssignmentSearch");
		if (entityMap == null) {
			return null;
		}

		if (!YFCCommon.isVoid(sWhereClause)) {
			// Keyed by the readable assignment where clause alone, with no mode flag.
			return entityMap.get(sWhereClause);
		}
		return null;
	}

	/*
	 * 
	 * Implementation of Method overriden from YPMTransactionCache
	 */
	@Override
	public int getUnitPrecision(YFSContext oCtx, String sEnterpriseCode) {

		// Bucket maps an enterprise code to a map of the two precision rule names and their
		// Integer values.
		Map<String, Map<String, Integer>> entPrecisionMap = getEntityMap("PricingPrecisionCache");

		if (entPrecisionMap != null
				&& entPrecisionMap.containsKey(sEnterpriseCode)) {
			Map<String, Integer> precisionMap = entPrecisionMap
					.get(sEnterpriseCode);
			return precisionMap
					.get("PRICING_PRECISION_FOR_AN_UNIT").intValue();
		}
		// After the populate call an entry exists under sEnterpriseCode, so the recursive call
		// takes the cached branch and returns.
		populatePricingPrecisions(oCtx, sEnterpriseCode);

		return getUnitPrecision(oCtx, sEnterpriseCode);
	}

	/*
	 * 
	 * Implementation of Method overriden from YPMTransactionCache
	 */
	@Override
	public int getTotalPrecision(YFSContext oCtx, String sEnterpriseCode) {

		Map<String, Map<String, Integer>> entPrecisionMap = getEntityMap("PricingPrecisionCache");

		if (entPrecisionMap != null
				&& entPrecisionMap.containsKey(sEnterpriseCode)) {
			Map<String, Integer> precisionMap = entPrecisionMap
					.get(sEnterpriseCode);
			return precisionMap.get("PRICING_PRECISION_FOR_TOTAL")
					.intValue();
		}
		// Same fill-then-recurse step as getUnitPrecision; one populate call fills both
		// precisions.
		populatePricingPrecisions(oCtx, sEnterpriseCode);
		return getTotalPrecision(oCtx, sEnterpriseCode);
	}

	/*
	 * Method to read the precisions from the system rules and populate cache
	 */
	private void populatePricingPrecisions(YFSContext oCtx,
			String sEnterpriseCode) {
		Map<String, Integer> precisionMap = new HashMap<String, Integer>();
		YFCDataBuf oDataBuf = new YFCDataBuf();
		// Rules are read for the pricing organization resolved from the enterprise, yet the entry
		// is cached under the enterprise code passed in.
		String pricingOrg = YPMUtils.getPricingOrganizationCode(oCtx,
				sEnterpriseCode);
		oDataBuf.append("EnterpriseCode", pricingOrg);
		String sUnitPricision = YSCFactory.getCache(oCtx).getSystemRules(oCtx,
				oDataBuf, "Pricing", "PRICING_PRECISION_FOR_AN_UNIT");
		// The rule text is parsed as a decimal integer; a non-numeric value throws
		// NumberFormatException.
		precisionMap.put("PRICING_PRECISION_FOR_AN_UNIT", new Integer(
				sUnitPricision));
		String sTotalPricision = YSCFactory.getCache(oCtx).getSystemRules(oCtx,
				oDataBuf, "Pricing", "PRICING_PRECISION_FOR_TOTAL");
		precisionMap.put("PRICING_PRECISION_FOR_TOTAL", new Integer(
				sTotalPricision));
		_cat
				.debug("*********** adding pricing precisions to TDC **************");
		addObjectToCache("PricingPrecisionCache", sEnterpriseCode, precisionMap);
	}

	/**
	 * Gets PricingRule by key or name
	 * 
	 * @param ctx
	 * @param sPricingRuleKey
	 * @param sOrganizationCode
	 * @param sPricingRuleName
	 * @return the pricing rule
	 */
	public YPM_Pricing_Rule getPricingRule(YFSContext ctx,
			String sPricingRuleKey, String sOrganizationCode,
			String sPricingRuleName) {
		// A non-void key selects by primary key and ignores the other arguments; results are never
		// cached here.
		if (!YFCCommon.isVoid(sPricingRuleKey)) {
			return YPM_Pricing_RuleDBHome.getInstance().selectWithPK(ctx,
					sPricingRuleKey);
		} else {
			PLTQueryBuilder query = new PLTQueryBuilder(
					YPM_Pricing_RuleDBHome.getInstance(), true);
			// The organization code is first resolved to its pricing organization code, then
			// matched together with the rule name.
			query.appendString(
					"ORGANIZATION_CODE",
					"=",
					YCPFactory.getInstance().getOrganization(ctx,
							sOrganizationCode).getPricing_Organization_Code()).appendAND().appendString(
					"PRICING_RULE_NAME", "=", sPricingRuleName);
			return YPM_Pricing_RuleDBHome.getInstance().selectWithWhere(ctx,
					query);
		}
	}
	
	/**
	 * Gets the Coupon by key or couponId and orgCode
	 * 
	 * @param ctx
	 * @param sCouponKey
	 * @param sOrganizationCode
	 * @param couponId
	 * @return the coupon
	 */
	public YPM_Coupon getCoupon(YFSContext ctx,
			String sCouponKey, String sOrganizationCode, String couponId) {
		// Same choice as getPricingRule: primary key if given, else pricing organization plus
		// coupon id, with no caching.
		if (!YFCCommon.isVoid(sCouponKey)) {
			return YPM_CouponDBHome.getInstance().selectWithPK(ctx, sCouponKey);
		}
		else
		{
		PLTQueryBuilder query = new PLTQueryBuilder(
				YPM_CouponDBHome.getInstance(), true);
		query.appendString(
				"ORGANIZATION_CODE",
				"=",
				YCPFactory.getInstance().getOrganization(ctx,
						sOrganizationCode).getPricing_Organization_Code()).appendAND().appendString(
				"COUPON_ID", "=", couponId);
		return YPM_CouponDBHome.getInstance().selectWithWhere(ctx,
				query);
		}
	}

}
