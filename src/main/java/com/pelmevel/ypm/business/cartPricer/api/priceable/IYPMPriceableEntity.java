/*
 * Declares what a pricer reads from something being priced, on top of the order and item views it
 * extends. This covers query clauses for price-list and rule assignment and for rule targets, the
 * customer and region hierarchy lists, and the pricing organization. It also gives the pricing
 * lines, lookup maps between item/UOM keys, rule target attribute values and lines, and a priced
 * entity that can be read back after it is set.
 */
package com.pelmevel.ypm.business.cartPricer.api.priceable;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Target_Attribute_Value;
import com.pelmevel.shared.ypm.pricing.YPMPricingItem;
import com.pelmevel.shared.ypm.pricing.YPMPricingOrder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.ypm.business.cartPricer.apps.ItemUOMStruct;
import com.pelmevel.ypm.business.price.YPMPricedEntity;

import java.util.List;
import java.util.Map;

public interface IYPMPriceableEntity extends YPMPricingOrder,
		YPMPricingItem
{

	public YFCElement getXML(YFCDocument doc, YFCElement template,
			String elementName);
	
	public PLTQueryBuilder getPricelistAssignmentQryClause();

	public PLTQueryBuilder getPricingRuleAssignmentQryClause();

	public List<String> getCustomerHierarchyList();

	public List<String> getRegionHierarchyList();

	public String getPricingOrgCode();

	public List<IYPMPriceableEntityLine> getPricingLineList();

	public boolean aggregateLineQuantityEnabled();

	public YPMPricedEntity getPricedEntity();

	public PLTQueryBuilder getPricingRuleTargetItemQueryClause();

	public PLTQueryBuilder getPricingRuleTargetItemAttributeValueQueryClause();

	/**
	 * This map goes from item/UOM to target attribute values, and the next one goes the other way
	 * round.
	 */
	public Map<ItemUOMStruct,List<YPM_Pricing_Rule_Target_Attribute_Value>> getProductFeatureMap();
		
	public Map<YPM_Pricing_Rule_Target_Attribute_Value,List<ItemUOMStruct>> getFeatureProductMap();
	
	/**
	 * Maps each item/UOM key to the pricing lines that carry it.
	 */
	public Map<ItemUOMStruct,List<IYPMPriceableEntityLine>> getItemLineMap();

	/**
	 * Returns a raw, untyped List.
	 */
	public List getCustomerAttrValuesForAttrName(String pAttributeName);

	/**
	 * Pairs with getPricedEntity, which reads back what is stored here.
	 */
	public void setPricedEntity(YPMPricedEntity pricedEntity);

}
