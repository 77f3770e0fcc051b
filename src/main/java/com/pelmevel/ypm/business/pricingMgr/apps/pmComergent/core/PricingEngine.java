/*
 * Prices the lines of a priceable entity from price lists. It finds the candidate price list
 * headers and loads their active, in-date lines for the entity's items in one database query. An
 * optional user exit may then narrow those lines, which are grouped by item and unit of measure,
 * and the cheapest applicable line is stamped onto each line item. The priced entity taken from
 * the input is the shared state: building the header query fills its price list inheritance map,
 * and building the item query fills its aggregated quantity map. Both maps are read later when
 * unit prices are chosen, so the database fetch must run before pricing. Child price lists are not
 * queried directly; their parent's lines are loaded and each child is evaluated as an alternative
 * price for the same line.
 */
package com.pelmevel.ypm.business.pricingMgr.apps.pmComergent.core;

import com.pelmevel.shared.dbclasses.YPM_Pricelist_HeaderDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricelist_LineDBHome;
import com.pelmevel.shared.dbi.YPM_Pricelist_Header;
import com.pelmevel.shared.dbi.YPM_Pricelist_Line;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSUserExitException;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntity;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntityLine;
import com.pelmevel.ypm.business.cartPricer.apps.ItemUOMStruct;
import com.pelmevel.ypm.business.price.YPMPricedEntity;
import com.pelmevel.ypm.business.pricingMgr.apps.pmComergent.bizAPI.PriceListSearch;
import com.pelmevel.ypm.japi.ue.YPMPricelistLineSelectionUE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;

/**
 * Its only field is the static logger; everything computed for one pricing call lives on the
 * YPMPricedEntity passed between methods.
 */
public class PricingEngine {

	private static final YFCLogCategory _cat = YFCLogCategory
			.instance(PricingEngine.class);

	/**
	 * Returns the priced entity taken from the input. Each stage that yields nothing returns it
	 * early with no prices stamped: no headers, no database lines, or nothing kept by the user
	 * exit. Callers must therefore treat unpriced lines as a normal outcome.
	 */
	public YPMPricedEntity calculatePrice(YFSContext oCtx,
			IYPMPriceableEntity priceEntity) {

		YPMPricedEntity pricedEntity = priceEntity.getPricedEntity();
		if (YFCObject.isVoid(priceEntity)) {
			return pricedEntity;
		}

		// The selected header list is kept and passed down to findUnitPrices, where it decides
		// whether a parent price list may price a line itself or only through its children.
		PriceListSearch plsearch = new PriceListSearch(oCtx, priceEntity);
		List<YPM_Pricelist_Header> plHdrList = plsearch
				.selectPricelistHeaderList();
		if (plHdrList == null || plHdrList.size() == 0) {
			// No price list found
			_cat.verbose("No pricelist is obtained from PriceListSearch.");
			return pricedEntity;
		} else if (_cat.isVerboseEnabled()) {
			_cat.verbose("Pricelists obtained from pricelist search are:");
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < plHdrList.size(); i++) {
				sb.append(plHdrList.get(i).getPricelist_Header_Key()).append(
						":");
			}
			_cat.verbose(sb.toString());
		}
		// Stored on the context before the line selection user exit is looked up and called.
		oCtx.setUEParam("EnterpriseCode", priceEntity.getEnterprise_Code());

		// get applicable price list lines from database
		List<YPM_Pricelist_Line> plLineList = getPriceListLineList(oCtx,
				priceEntity, plHdrList, pricedEntity);
		// Fetching the lines also fills the inheritance and aggregated quantity maps on
		// pricedEntity as a side effect; a null result means no line item needed pricing.
		if (plLineList == null || plLineList.size() == 0) {
			_cat.verbose("No pricelist line is found in database.");
			return pricedEntity;
		} else if (_cat.isVerboseEnabled()) {
			_cat.verbose("Pricelist lines obtained from database are:");
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < plLineList.size(); i++) {
				sb.append(plLineList.get(i).getPricelist_Line_Key()).append(
						"[PLH=").append(
						plLineList.get(i).getPricelist_Header_Key()).append(
						"]").append(":");
			}
			_cat.verbose(sb.toString());
		}

		// execute pricelist line selection UE
		List<YPM_Pricelist_Line> postUEplLineList = applyPriceListLineListUE(
				oCtx, pricedEntity, plLineList);
		// The exit can only keep, reorder or repeat lines from plLineList, never introduce new
		// ones, so an empty result means it kept no candidate.
		if (postUEplLineList == null || postUEplLineList.size() == 0) {
			_cat
					.verbose("No pricelist line was returned from pricelist line selection UE");
			return pricedEntity;
		} else if (_cat.isVerboseEnabled()) {
			_cat
					.verbose("Pricelist lines obtained from pricelist line selection UE are:");
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < postUEplLineList.size(); i++) {
				sb.append(postUEplLineList.get(i).getPricelist_Line_Key())
						.append("[PLH=").append(
								postUEplLineList.get(i)
										.getPricelist_Header_Key())
						.append("]").append(":");
			}
			_cat.verbose(sb.toString());
		}

		// Grouping uses the lines in the order the user exit returned them; the grouping is stored
		// on the entity and also passed on for the unit price search.
		Map<ItemUOMStruct, List<YPM_Pricelist_Line>> groupedPricelistLine = getPricelistLineGrouping(postUEplLineList);
		pricedEntity.setGroupedPricelistLine(groupedPricelistLine);

		pricedEntity = findUnitPrices(oCtx, priceEntity, groupedPricelistLine,
				pricedEntity, plHdrList);

		return pricedEntity;
	}

	/**
	 * Buckets lines by their item ID and unit of measure pair, keeping each bucket in input order.
	 * For example, lines for X/EA, Y/EA, X/EA give X/EA with the first and third lines and Y/EA
	 * with the second. Null or empty input gives an empty map.
	 */
	private Map<ItemUOMStruct, List<YPM_Pricelist_Line>> getPricelistLineGrouping(
			List<YPM_Pricelist_Line> pricelistLineList) {

		Map<ItemUOMStruct, List<YPM_Pricelist_Line>> plLineGroupMap = new HashMap<ItemUOMStruct, List<YPM_Pricelist_Line>>();

		if (pricelistLineList != null && pricelistLineList.size() != 0) {
			for (YPM_Pricelist_Line plLine : pricelistLineList) {
				ItemUOMStruct sku_uom = new ItemUOMStruct(plLine.getItem_ID(),
						plLine.getUnit_Of_Measure());
				if (plLineGroupMap.containsKey(sku_uom)) {
					List<YPM_Pricelist_Line> plLineList = plLineGroupMap
							.get(sku_uom);
					plLineList.add(plLine);
				} else {
					List<YPM_Pricelist_Line> plLineList = new ArrayList<YPM_Pricelist_Line>();
					plLineList.add(plLine);
					plLineGroupMap.put(sku_uom, plLineList);
				}
			}
		}

		return plLineGroupMap;
	}

	/**
	 * Loops through all entries of the aggregated quantity map and stamps the
	 * lowest unit price found among the applicable pricelist lines onto the
	 * corresponding line items.
	 */
	private YPMPricedEntity findUnitPrices(YFSContext oCtx,
			IYPMPriceableEntity priceEntity,
			Map<ItemUOMStruct, List<YPM_Pricelist_Line>> pricelistLineGroup,
			YPMPricedEntity pricedEntity, List<YPM_Pricelist_Header> selectedPLHList) {

		// Filled by getPriceableItemQuery during the database fetch; each key is either an
		// item/UOM pair standing for aggregated lines or the pair plus one line index.
		Map<AggregatedQuantityMapKey, AggregatedQuantityMapValue> aggQtyMap = pricedEntity
				.getAggregatedQuantityMap();

		Set<AggregatedQuantityMapKey> aggrQtyMapKeySet = aggQtyMap.keySet();

		if (aggrQtyMapKeySet != null && aggrQtyMapKeySet.size() > 0) {
			for (AggregatedQuantityMapKey mapKey : aggrQtyMapKeySet) {

				AggregatedQuantityMapValue mapValue = aggQtyMap.get(mapKey);
				ItemUOMStruct sku_uom = mapKey.getSku_Uom();

				if (_cat.isVerboseEnabled()) {
					_cat.verbose("Finding unit price for " + sku_uom);
				}

				// Null when no fetched line has this item and unit of measure, which
				// stampUnitPricesToLineItems treats as nothing to stamp.
				List<YPM_Pricelist_Line> applicablePricelistLines = pricelistLineGroup
						.get(sku_uom);
				stampUnitPricesToLineItems(oCtx, priceEntity, mapKey, mapValue,
						applicablePricelistLines, pricedEntity, selectedPLHList);

			}
		}
		return pricedEntity;
	}

	private void stampUnitPricesToLineItems(YFSContext oCtx,
			IYPMPriceableEntity priceEntity, AggregatedQuantityMapKey mapKey,
			AggregatedQuantityMapValue mapValue,
			List<YPM_Pricelist_Line> applicablePricelistLines,
			YPMPricedEntity pricedEntity, List<YPM_Pricelist_Header> selectedPLHList) {
		if (applicablePricelistLines == null
				|| applicablePricelistLines.size() == 0) {
			if (_cat.isVerboseEnabled())
				_cat.verbose("No pricelist found");
		} else {
			Integer lineIndex = mapKey.getIndex();

			Double aggQty = mapValue.getAggregatedQuantity();

			if (_cat.isVerboseEnabled()) {
				_cat.verbose("Line index =" + lineIndex
						+ " aggregated quantity = " + aggQty);
			}

			// Evaluate all pricelistlines and select which line can result
			// to lowest Price for the item
			PricelistLineHeaderStruct plHdrStruct = findLowestUnitPrice(oCtx,
					priceEntity, aggQty, applicablePricelistLines,
					pricedEntity, selectedPLHList);

			if (lineIndex != null) {
				stampUnitPrice(lineIndex.intValue(), pricedEntity, plHdrStruct);
			} else {
				List<Integer> siblingList = mapValue.getSiblingList();
				for (Integer index : siblingList) {
					stampUnitPrice(index.intValue(), pricedEntity, plHdrStruct);
				}
			}
		}
	}

	/**
	 * Sets the value of unit price, pricelist line and pricelist header.
	 * 
	 * @param index
	 * @param pricedEntity
	 * @param plHdrStruct
	 */
	private void stampUnitPrice(int index, YPMPricedEntity pricedEntity,
			PricelistLineHeaderStruct plHdrStruct) {

		// no pricelist line fits the quantity: the line stays unpriced
		if (plHdrStruct == null)
			return;
		// Header, line and price all come from the same struct, so the three values stamped at
		// index stay consistent.
		pricedEntity.setInheritedPricelistHeader(index, plHdrStruct
				.getPricelist_Header());
		pricedEntity.setPricelistLine(index, plHdrStruct.getPricelist_Line());
		pricedEntity.setUnitPrice(index, plHdrStruct.getUnitPrice());

	}

	/**
	 * Among the applicable pricelist lines (and the pricelists inheriting from
	 * their headers) finds the one resulting in the lowest unit price for the
	 * given aggregated quantity.
	 */
	private PricelistLineHeaderStruct findLowestUnitPrice(YFSContext oCtx,
			IYPMPriceableEntity priceEntity, Double aggregatedQuantity,
			List<YPM_Pricelist_Line> applicablePricelistLines,
			YPMPricedEntity pricedEntity, List<YPM_Pricelist_Header> selectedPLHList) {

		if (applicablePricelistLines == null
				|| applicablePricelistLines.size() == 0) {
			return null;
		}
		YTimestamp pricingDate = priceEntity.getPricing_Date();
		PricelistLineHeaderStruct selectedPlLineHdr = null;

		// Keys are the parent headers recorded by getPriceListHeaderQuery; a line whose header is
		// a key may be priced through one of that parent's child price lists instead.
		Map<YPM_Pricelist_Header, List<YPM_Pricelist_Header>> pricelistInheritanceMap = pricedEntity
				.getPricelistInheritanceMap();

		if (_cat.isVerboseEnabled()) {
			_cat.verbose("Iterating through all applicable pricelist lines");
		}
		// Lines are compared in list order; findSmallerPricedStruct keeps its first argument
		// unless it compares greater, so an earlier line wins a tie.
		for (YPM_Pricelist_Line pricelistLine : applicablePricelistLines) {

			if (_cat.isVerboseEnabled()) {
				_cat.verbose("Current pricelist line is "
						+ pricelistLine.getPricelist_Line_Key());
			}
			if (isApplicablePricelistLine(aggregatedQuantity, pricingDate,
					pricelistLine)) {

				YPM_Pricelist_Header plHdr = pricelistLine
						.getPricelist_Header();
				// The null third argument means the line is priced with its own header rather than
				// through an inherited price list.
				PricelistLineHeaderStruct currPlLineHdr = new PricelistLineHeaderStruct(
						oCtx, pricelistLine, null);

				if (pricelistInheritanceMap.containsKey(plHdr)) {
					if (_cat.isVerboseEnabled()) {
						_cat.verbose("Pricelist "
								+ plHdr.getPricelist_Header_Key()
								+ " has inherited pricelists");
					}
					List<YPM_Pricelist_Header> childPricelist_list = pricelistInheritanceMap
							.get(plHdr);

					// Yields the cheapest of the children and, when the parent was itself
					// selected, the parent line; that result then competes with the best found so
					// far.
					PricelistLineHeaderStruct lowestInheritedPriceStruct = findLowestUnitPriceFromInheritedPriceList(
							currPlLineHdr, childPricelist_list, selectedPLHList);

					selectedPlLineHdr = findSmallerPricedStruct(
							selectedPlLineHdr, lowestInheritedPriceStruct);
				} else {
					if (_cat.isVerboseEnabled()) {
						_cat.verbose("Pricelist "
								+ plHdr.getPricelist_Header_Key()
								+ " has no inherited pricelists");
					}
					selectedPlLineHdr = findSmallerPricedStruct(
							selectedPlLineHdr, currPlLineHdr);
				}
			}// Applicability check
			else {
				if (_cat.isVerboseEnabled()) {
					_cat.verbose("Current pricelist line is not applicable");
				}
			}
		}
		if (_cat.isVerboseEnabled()) {
			_cat.verbose("SelectedPlLineHdr is " + selectedPlLineHdr);
		}

		return selectedPlLineHdr;
	}

	/**
	 * Compares one parent line against the same line evaluated through each child price list. The
	 * parent struct is a candidate only when its header is in selectedPLHList. A parent that
	 * entered the query only through its children therefore cannot price the item directly. With
	 * no children, the parent struct is returned without that check.
	 */
	private PricelistLineHeaderStruct findLowestUnitPriceFromInheritedPriceList(
			PricelistLineHeaderStruct parentStruct,
			List<YPM_Pricelist_Header> inheritedPL_List,
			List<YPM_Pricelist_Header> selectedPLHList) {

		if (_cat.isVerboseEnabled()) {
			_cat
					.verbose("Finding inherited pricelist which can result in lowest unit price");
			_cat.verbose("Parent pricelist & line info: "
					+ parentStruct.toString());
		}

		if (inheritedPL_List == null || inheritedPL_List.size() == 0) {
			return parentStruct;
		}

		YPM_Pricelist_Line plLine = parentStruct.getPricelist_Line();
		PricelistLineHeaderStruct selectedStruct = null;
		if (selectedPLHList.contains(plLine.getPricelist_Header()))
			selectedStruct = parentStruct;

		for (YPM_Pricelist_Header plHdr : inheritedPL_List) {
			PricelistLineHeaderStruct currStruct = new PricelistLineHeaderStruct(
					parentStruct.getContext(), plLine, plHdr);

			if (_cat.isVerboseEnabled()) {
				_cat.verbose("Inherited pricelist & line info: "
						+ currStruct.toString());
			}

			// Replacement needs a strictly greater comparison, so on a tie the parent or the
			// earlier child is kept.
			if (selectedStruct == null
					|| (selectedStruct.compareTo(currStruct) > 0)) {
				selectedStruct = currStruct;
			}
		}
		if (_cat.isVerboseEnabled()) {
			_cat.verbose("Selected pricelist & line info: "
					+ selectedStruct.toString());
		}
		return selectedStruct;
	}

	/**
	 * If one of the arguments is null, returns the other one.
	 * 
	 * @param first
	 * @param second
	 * @return price list & line whichever has relatively smaller unit price
	 */
	private PricelistLineHeaderStruct findSmallerPricedStruct(
			PricelistLineHeaderStruct first, PricelistLineHeaderStruct second) {
		if (first == null) {
			if (second == null) {
				return null;
			} else {
				return second;
			}
		} else {
			if (second == null) {
				return first;
			} else {
				// A positive result means first is priced higher, so second is returned; equal
				// results keep first.
				return first.compareTo(second) > 0 ? second : first;
			}
		}
	}

	/**
	 * Checks the aggregated quantity against the line's tier and the pricing date against its
	 * active window. From quantity is inclusive and To quantity exclusive: with From 10 and To 50,
	 * quantities 10 and 49.5 match but 50 does not. Dates are inclusive at both ends because only
	 * before and after reject. A null bound leaves that side open, and a null quantity never
	 * matches.
	 */
	private boolean isApplicablePricelistLine(Double itemQty,
			YTimestamp pricingDate, YPM_Pricelist_Line plLine) {

		boolean valid = true;
		Double frmQty = plLine.getFrom_Quantity();
		Double toQty = plLine.getTo_Quantity();
		YTimestamp startDate = plLine.getStart_Date_Active();
		YTimestamp endDate = plLine.getEnd_Date_Active();

		// The pricing date is dereferenced only when the line carries a start or end date.
		if (itemQty == null || (frmQty != null && itemQty < frmQty)
				|| (toQty != null && itemQty >= toQty)
				|| (startDate != null && pricingDate.before(startDate))
				|| (endDate != null && pricingDate.after(endDate))) {
			valid = false;
		}
		return valid;
	}

	private boolean isValidParentPricelist(YPM_Pricelist_Header pricelist,
			IYPMPriceableEntity priceEntity) {
		boolean valid = true;
		YTimestamp reqDate = priceEntity.getPricing_Date();
		if (!"ACTIVE".equals(pricelist.getPricing_Status())
				|| (reqDate.after(pricelist.getEnd_Date_Active()))
				|| (reqDate.before(pricelist.getStart_Date_Active()))) {
			valid = false;
		}
		return valid;
	}

	/**
	 * Builds one query from three parts: the status and date filter, ANDed with the header key
	 * filter when one was built, then ANDed with the item filter. Results are ordered by item and
	 * UOM and fetched with no practical row limit. The header query is built first because it
	 * fills the inheritance map, and the item query fills the aggregated quantity map. Both calls
	 * run even when this method then returns null.
	 */
	private List<YPM_Pricelist_Line> getPriceListLineList(YFSContext ctx,
			IYPMPriceableEntity priceEntity,
			List<YPM_Pricelist_Header> plHdrList, YPMPricedEntity state) {

		PLTQueryBuilder hdrKeyQuery = getPriceListHeaderQuery(priceEntity,
				plHdrList, state);
		PLTQueryBuilder whereClause = getPricelistLineWhereClause(priceEntity);
		PLTQueryBuilder itemQuery = getPriceableItemQuery(priceEntity, state);

		if (itemQuery == null) {
			return null;
		}
		String orderByClause = "ITEM_ID,UOM";
		PLTQueryBuilder finalQuery;
		YPM_Pricelist_LineDBHome plLineDBHome = YPM_Pricelist_LineDBHome
				.getInstance();
		if (YFCObject.isVoid(hdrKeyQuery)) {
			finalQuery = whereClause.appendAND().appendQueryBuilder(itemQuery)
					.appendOrderBy(orderByClause);
		} else {
			finalQuery = whereClause.appendAND().appendQueryBuilder(
					hdrKeyQuery).appendAND().appendQueryBuilder(itemQuery)
					.appendOrderBy(orderByClause);
		}
		return plLineDBHome.listWithWhere(ctx, finalQuery,
				Integer.MAX_VALUE);
	}

	/**
	 * Produces ((START_DATE_ACTIVE IS NULL OR start <= date) AND (END_DATE_ACTIVE IS NULL OR end
	 * >= date) AND (status = ACTIVE)). Open-ended lines therefore match, and both date bounds are
	 * inclusive like those in isApplicablePricelistLine.
	 */
	private PLTQueryBuilder getPricelistLineWhereClause(
			IYPMPriceableEntity priceEntity) {
		YPM_Pricelist_LineDBHome plLineDBHome = YPM_Pricelist_LineDBHome
				.getInstance();
		PLTQueryBuilder pricelistLineQry = new PLTQueryBuilder(plLineDBHome,
				true);

		YTimestamp pricingDate = priceEntity.getPricing_Date();
		String startDateColumn = plLineDBHome.getColumnName("StartDateActive");
		String endDateColumn = plLineDBHome.getColumnName("EndDateActive");
		String activeColumn = plLineDBHome.getColumnName("PricingStatus");

		pricelistLineQry.appendOpenParenthesis();
		pricelistLineQry.appendOpenParenthesis();
		pricelistLineQry.append("START_DATE_ACTIVE IS NULL OR");
		pricelistLineQry.appendYTimestamp(startDateColumn, "<=", pricingDate);
		pricelistLineQry.appendCloseParenthesis();
		pricelistLineQry.appendAND();
		pricelistLineQry.appendOpenParenthesis();
		pricelistLineQry.append("END_DATE_ACTIVE IS NULL OR");
		pricelistLineQry.appendYTimestamp(endDateColumn, ">=", pricingDate);
		pricelistLineQry.appendCloseParenthesis();
		pricelistLineQry.appendAND();

		pricelistLineQry.appendOpenParenthesis();
		pricelistLineQry.appendString(activeColumn, "=",
				"ACTIVE");
		pricelistLineQry.appendCloseParenthesis();

		pricelistLineQry.appendCloseParenthesis();

		return pricelistLineQry;

	}

	/**
	 * This method constructs the aggregate qty map and based on that constructs
	 * the query.
	 * 
	 * @param priceEntity
	 * @param state
	 * @return the item query, or null if no line item is to be priced
	 */
	private PLTQueryBuilder getPriceableItemQuery(
			IYPMPriceableEntity priceEntity, YPMPricedEntity state) {

		boolean qtyAggregationEnabled = true;
		List<IYPMPriceableEntityLine> lineItems = priceEntity
				.getPricingLineList();
		if (lineItems == null || lineItems.size() == 0) {
			return null;
		}
		qtyAggregationEnabled = priceEntity.aggregateLineQuantityEnabled();

		YPM_Pricelist_LineDBHome plLineDBHome = YPM_Pricelist_LineDBHome
				.getInstance();
		PLTQueryBuilder query = new PLTQueryBuilder(plLineDBHome, false);

		String itemIdColumnName = plLineDBHome.getColumnName("ItemID");
		String uomColumnName = plLineDBHome.getColumnName("UnitOfMeasure");

		Map<ItemUOMStruct, String> itemCheckMap = new HashMap<ItemUOMStruct, String>();
		Map<AggregatedQuantityMapKey, AggregatedQuantityMapValue> aggQtyMap = state
				.getAggregatedQuantityMap();

		boolean firstEntry = true;
		query.appendOpenParenthesis();
		for (int i = 0; i < lineItems.size(); i++) {
			IYPMPriceableEntityLine lineItem = lineItems.get(i);

			// Price-locked lines get no map entry and are never stamped; their item is still
			// queried if an unlocked line shares it.
			if (lineItem.isPriceLocked()) {
				continue;
			}

			ItemUOMStruct sku_uom = new ItemUOMStruct(lineItem.getItem_Id(),
					lineItem.getUom());
			Double lineQty = lineItem.getQuantity();
			AggregatedQuantityMapKey aggQtyMapKey = null;
			AggregatedQuantityMapValue aggQtyMapValue = null;

			if (qtyAggregationEnabled && !lineItem.isLinePriceForInformationOnly()) {

				// Consolidate quantities of lines with the same sku+uom
				aggQtyMapKey = new AggregatedQuantityMapKey(sku_uom, null);
				if (aggQtyMap.containsKey(aggQtyMapKey)) {
					aggQtyMapValue = aggQtyMap.get(aggQtyMapKey);
					Double previousTotal = aggQtyMapValue
							.getAggregatedQuantity();
					Double newTotal = previousTotal + lineQty;
					aggQtyMapValue.setAggregatedQuantity(newTotal);

					// add to sibling list
					aggQtyMapValue.addToSiblingList(i);
				} else {
					aggQtyMapValue = new AggregatedQuantityMapValue();
					aggQtyMapValue.addToSiblingList(i);
					aggQtyMapValue.setAggregatedQuantity(lineQty);
					aggQtyMap.put(aggQtyMapKey, aggQtyMapValue);
				}

			} else {
				aggQtyMapKey = new AggregatedQuantityMapKey(sku_uom, i);
				aggQtyMapValue = new AggregatedQuantityMapValue();
				aggQtyMapValue.setAggregatedQuantity(lineQty);
				aggQtyMap.put(aggQtyMapKey, aggQtyMapValue);
			}

			// itemCheckMap acts as a set so each item/UOM pair appears once in the OR list,
			// however many lines share it.
			if (!itemCheckMap.containsKey(sku_uom)) {

				// avoid adding same item to the query
				itemCheckMap.put(sku_uom, null);
				if (!firstEntry) {
					query.appendOR();
				}
				query.appendOpenParenthesis();
				query.appendString(itemIdColumnName, "=", lineItem.getItem_Id());
				query.appendAND();
				// A blank unit of measure is queried as a single space.
				query.appendString(uomColumnName, "=", YFCObject.isVoid(lineItem
						.getUom()) ? " " : lineItem.getUom());
				query.appendCloseParenthesis();
				firstEntry = false;
			}
		}
		query.appendCloseParenthesis();
		state.setAggregatedQuantityMap(aggQtyMap);
		// No entry exists when, for example, every line is price locked; returning null makes
		// getPriceListLineList skip the database call.
		if (aggQtyMap.size() == 0) {
			query = null;
		}
		return query;
	}

	/**
	 * Builds an OR list of header keys in which each child price list is replaced by the header it
	 * inherits from, recording parent to children in the entity's inheritance map. Example:
	 * children C1 and C2 of P, plus P itself, give map {P: [C1, C2]} and query (key = P). Lines
	 * are thus fetched by the parent key, and each child is evaluated against them later.
	 */
	private PLTQueryBuilder getPriceListHeaderQuery(
			IYPMPriceableEntity priceEntity,
			List<YPM_Pricelist_Header> plHdrList, YPMPricedEntity state) {

		boolean isHeaderAddedInQuery = false;

		if (_cat.isVerboseEnabled()) {
			_cat.verbose("Constructing pricelist inheritance map");
		}
		Map<YPM_Pricelist_Header, List<YPM_Pricelist_Header>> inheritanceMap = state
				.getPricelistInheritanceMap();

		if (plHdrList == null || plHdrList.size() == 0) {
			return null;
		}

		YPM_Pricelist_HeaderDBHome plHdrDBHome = YPM_Pricelist_HeaderDBHome
				.getInstance();
		String hdrKeyColumnName = plHdrDBHome.getColumnName("PricelistHeaderKey");

		PLTQueryBuilder query = new PLTQueryBuilder(plHdrDBHome, false);
		boolean firstEntry = true;
		query.appendOpenParenthesis();
		YPM_Pricelist_Header currentPLHdr;
		// headerlist acts as a set, so a parent named by several children, or also selected
		// itself, is queried once.
		Map<YPM_Pricelist_Header, String> headerlist = new HashMap<YPM_Pricelist_Header, String>();
		for (YPM_Pricelist_Header plHdr : plHdrList) {
			currentPLHdr = plHdr;
			if (_cat.isVerboseEnabled()) {
				_cat.verbose("Evaluating pricelist header "
						+ plHdr.getPricelist_Header_Key());
			}
			if (plHdr.isChildPricelist()) {

				currentPLHdr = plHdr.getInherit_From_Pricelist_Header();
				if (_cat.isVerboseEnabled()) {
					_cat.verbose("Price list " + plHdr.getPricelist_Header_Key()
							+ " is inherited pricelist and its parent is "
							+ currentPLHdr.getPricelist_Header_Key());
				}
				List<YPM_Pricelist_Header> childPl_list = inheritanceMap
						.get(currentPLHdr);
				if (childPl_list != null) {
					childPl_list.add(plHdr);
					if (_cat.isVerboseEnabled()) {
						_cat.verbose("Inherited pricelist "
								+ plHdr.getPricelist_Header_Key()
								+ " added to existing list in inheritance map");
					}
				} else {
					childPl_list = new ArrayList<YPM_Pricelist_Header>();
					childPl_list.add(plHdr);
					inheritanceMap.put(currentPLHdr, childPl_list);
					if (_cat.isVerboseEnabled()) {
						_cat.verbose("Inherited pricelist "
								+ plHdr.getPricelist_Header_Key()
								+ " added to new list in inheritance map");
					}
				}
			} else {
				if (_cat.isVerboseEnabled()) {
					_cat.verbose(" Pricelist " + plHdr.getPricelist_Header_Key()
							+ " is not inherited pricelist");
				}
			}
			if (!headerlist.containsKey(currentPLHdr)) {
				headerlist.put(currentPLHdr, null);
				if (!firstEntry) {
					query.appendOR();
				} else {
					firstEntry = false;
				}
				query.appendString(hdrKeyColumnName, "=", currentPLHdr
						.getPricelist_Header_Key());
				isHeaderAddedInQuery = true;

			}
		}

		query.appendCloseParenthesis();
		state.setPricelistInheritanceMap(inheritanceMap);
		if (!isHeaderAddedInQuery) {
			query = null;
		}
		return query;
	}

	/**
	 * Lets the optional line selection user exit filter the candidate lines; with no exit
	 * configured, the input list is returned as is. The exit's input is the priced entity's XML
	 * shaped by the exit's template. A PricelistLineListToSelect element is added to it, holding
	 * each candidate line shaped by the template's PricelistLine child, or by a null template when
	 * that child is absent.
	 */
	private List<YPM_Pricelist_Line> applyPriceListLineListUE(YFSContext oCtx,
			YPMPricedEntity pricedEntity, List<YPM_Pricelist_Line> plLineList) {
		List<YPM_Pricelist_Line> modifiedList = plLineList;
		try {
			_cat.beginTimer("applyPriceListLineListUE");
			YPMPricelistLineSelectionUE oUserExit = (YPMPricelistLineSelectionUE) oCtx
					.getUserExit("ypm.ue.selectPricelistLine.class");

			if (YFCObject.isVoid(oUserExit)) {
				return plLineList;
			}
			YFCDocument userExitDoc = YFCDocument.createDocument();
			YFCDocument templateDoc = YCPTemplateManager.getInstance()
					.getUserExitTemplate(oCtx,
							"ypm.ue.selectPricelistLine.class");
			// A configured exit without a template is an error reported with code YCP0048.
			if (YFCObject.isVoid(templateDoc)) {
				throw new YFCException("YCP0048");
			}
			YFCElement userExitDocElem = pricedEntity.getXML(userExitDoc,
					templateDoc.getDocumentElement());

			// Add the list of pricelist lines to be selected
			YFCElement pricelistLinesToSelectElem = userExitDocElem
					.createChild("PricelistLineListToSelect");
			YFCElement pricelistLinesToSelectElemTemplate = templateDoc
					.getDocumentElement().getChildElement(
							"PricelistLineListToSelect");
			YFCElement pricelistLineTemplate = (pricelistLinesToSelectElemTemplate != null) ? pricelistLinesToSelectElemTemplate
					.getChildElement("PricelistLine")
					: null;

			if (plLineList != null) {
				Iterator<YPM_Pricelist_Line> iterator = plLineList.iterator();
				while (iterator.hasNext()) {
					pricelistLinesToSelectElem
							.appendChild(iterator.next().getXML(userExitDoc,
									pricelistLineTemplate));
				}
			}
			userExitDocElem.appendChild(pricelistLinesToSelectElem);
			userExitDoc.appendChild(userExitDocElem);
			_cat.debug("<<<<<------ selectPricelistLineListUE input : "
					+ userExitDoc.getDocumentElement());

			Document ueOutDoc = oUserExit.selectPricelistLine(oCtx, userExitDoc
					.getDocument());
			YFCDocument outDoc = YFCDocument.getDocumentFor(ueOutDoc);
			modifiedList = selectedPricelistLineList(oCtx, outDoc, plLineList);
		} catch (YFSUserExitException ex) {
			YFCException yex = new YFCException(ex, ex.getMessage());
			yex.setAttribute("UserExit",
					"ypm.ue.selectPricelistLine.class");
			throw yex;
		} finally {
			_cat.endTimer("applyPriceListLineListUE");
		}
		return modifiedList;

	}

	/**
	 * Maps each child element of the exit's output back to an original object by reading it into a
	 * fresh line and calling indexOf. Only lines equal to a candidate survive, in the exit's
	 * output order; unknown lines are dropped and repeats are kept. Empty output yields an empty
	 * list, which leaves the entity unpriced.
	 */
	private List<YPM_Pricelist_Line> selectedPricelistLineList(YFSContext oCtx,
			YFCDocument ueDoc, List<YPM_Pricelist_Line> originalList) {
		YFCElement ueElement = ueDoc.getDocumentElement();
		List<YPM_Pricelist_Line> selectedList = new ArrayList<YPM_Pricelist_Line>();
		for (Iterator<YFCElement> iter = ueElement.getChildren().iterator(); iter
				.hasNext();) {
			YFCElement childElem = iter.next();
			YPM_Pricelist_Line plLine = YPM_Pricelist_Line.newInstance(oCtx);
			plLine.basicReadXML(childElem);

			int nIndex = originalList.indexOf(plLine);
			if (nIndex > -1) {
				selectedList.add(originalList.get(nIndex));
			}

		}
		return selectedList;
	}

}
