/*
 * Base for the priced result of an entity. It holds lookup maps for one pricing pass: pricelist
 * inheritance, aggregated quantities, and pricelist lines grouped by item and UOM. Index-based
 * setters write a chosen header, pricelist line or unit price onto one priced line. Subclasses
 * supply the line list, the rule state and the header selection.
 */
package com.pelmevel.ypm.business.price;

import com.pelmevel.shared.dbi.YPM_Pricelist_Header;
import com.pelmevel.shared.dbi.YPM_Pricelist_Line;
import com.pelmevel.ypm.business.cartPricer.api.IPricingState;
import com.pelmevel.ypm.business.cartPricer.apps.ItemUOMStruct;
import com.pelmevel.ypm.business.price.item.priced.YPMPricedItemLineImpl;
import com.pelmevel.ypm.business.pricingMgr.apps.pmComergent.core.AggregatedQuantityMapKey;
import com.pelmevel.ypm.business.pricingMgr.apps.pmComergent.core.AggregatedQuantityMapValue;
import com.pelmevel.ypm.util.YPMXMLAwareSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class YPMPricedEntity 
extends YPMXMLAwareSupport 
{
	public abstract List getPricedLineList();

	/**
	 * Starts as an empty map, but the setter replaces the reference as given, so null is possible
	 * afterwards.
	 */
	private Map<YPM_Pricelist_Header, List<YPM_Pricelist_Header>> pricelistInheritanceMap = new HashMap<YPM_Pricelist_Header, List<YPM_Pricelist_Header>>();

	public void setPricelistInheritanceMap(Map<YPM_Pricelist_Header, List<YPM_Pricelist_Header>> pricelistInheritanceMap) {
		this.pricelistInheritanceMap = pricelistInheritanceMap;
	}

	public Map<YPM_Pricelist_Header, List<YPM_Pricelist_Header>> getPricelistInheritanceMap() {
		return pricelistInheritanceMap;
	}

	private Map<AggregatedQuantityMapKey, AggregatedQuantityMapValue> aggQtyMap = null;

	/**
	 * @return the aggregatedQuantityMap
	 */
	public Map<AggregatedQuantityMapKey, AggregatedQuantityMapValue> getAggregatedQuantityMap() 
	{
		// Created lazily, so this getter never returns null, even after a null was set.
		if(aggQtyMap == null) 
		{
			aggQtyMap = new HashMap<AggregatedQuantityMapKey, AggregatedQuantityMapValue>();
		}
		return aggQtyMap;
	}

	public void setAggregatedQuantityMap( Map<AggregatedQuantityMapKey, AggregatedQuantityMapValue> aggQtyMap) 
	{
		this.aggQtyMap = aggQtyMap;
	}	

	/**
	 * lineIndex is a position in getPricedLineList. Each line there must be a
	 * YPMPricedItemLineImpl, or the cast throws ClassCastException; the same holds for the next
	 * two setters.
	 */
	public void setInheritedPricelistHeader(int lineIndex, YPM_Pricelist_Header plHdr) 
	{
		((YPMPricedItemLineImpl)getPricedLineList().get(lineIndex)).setChild_Pricelist_Header(plHdr);
	}

	public void setPricelistLine(int lineIndex, YPM_Pricelist_Line pricelistLine) 
	{
		((YPMPricedItemLineImpl)getPricedLineList().get(lineIndex)).setSelected_Pricelist_Line(pricelistLine);
	}

	public void setUnitPrice(int lineIndex, Double unitPrice) 
	{
		((YPMPricedItemLineImpl)getPricedLineList().get(lineIndex)).setUnit_Price(unitPrice);
	}

	public abstract IPricingState getRuleState();

	public abstract void setRuleState(IPricingState state);

	/**
	 * Package-private with no default, so getGroupedPricelistLine returns null until set.
	 */
	Map<ItemUOMStruct, List<YPM_Pricelist_Line>> groupedPricelistLine = null;

	public void setGroupedPricelistLine(Map<ItemUOMStruct, List<YPM_Pricelist_Line>> groupedPricelistLine) 
	{
		this.groupedPricelistLine = groupedPricelistLine;
	}


	public Map<ItemUOMStruct, List<YPM_Pricelist_Line>> getGroupedPricelistLine() 
	{
		return groupedPricelistLine;
	}	

	public abstract void setPriceListHeaderListToSelect(List<YPM_Pricelist_Header> priceListHeaders);
}
