/*
 * Builds a query for the pricing rule target item rows that match the items on the parent's
 * pricing order, and derives two lookup maps between those items and their attribute values. Each
 * public getter triggers lazy loading. loadTargetItems fills the shared query and itemInputList.
 * loadProductFeatureMaps calls it first because the catalog lookup reads that list. Both loaders
 * return early when their field is already set, so repeated getter calls reuse the first result
 * for the life of the object.
 */
package com.pelmevel.ypm.business.price.order.priceable;

import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_Target_ItemDBHome;
import com.pelmevel.shared.dbi.YFS_Additional_Attribute;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Target_Attribute_Value;
import com.pelmevel.shared.ycm.YCMItemInputStruct;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.pricing.YPMPricingOrder;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.ypm.bridge.YPMPricingBrigeUtil;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntityLine;
import com.pelmevel.ypm.business.cartPricer.apps.ItemUOMStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YPMPriceableRules extends YPMPriceableOrder {
	
	/**
	 * Logger object
	 */
	private static YFCLogCategory _cat = YFCLogCategory.instance(YPMPriceableRules.class);

	/**
	 * Public constructor
	 * 
	 * @param oCtx
	 * @param pricingObj
	 */
	public YPMPriceableRules(YFSContext oCtx, YPMPricingOrder pricingObj) {
		super(oCtx, pricingObj);
	}

	/**
	 * The query clause is built to find ALL ITEM Target
	 * 
	 * It also populates the list of ItemInputStructs (itemInputList) passed to Catalog to
	 * get values for certain static item dimension item_attributes
	 */
	public PLTQueryBuilder getPricingRuleTargetItemQueryClause() {
		// The query is built at most once; a later call returns the same builder without appending
		// the clauses again.
		loadTargetItems();
		return this.pricingRuleTargetItemQry;
	}
	


	/**
	 * This method would return a ProductInstance-->AttributeList
	 * map, built from the YFS_Additional_Attribute records of each ProductInstance.
	 */
	public Map<ItemUOMStruct, List<YPM_Pricing_Rule_Target_Attribute_Value>>
	  getProductFeatureMap() {
		// This getter and getFeatureProductMap share one load, so both maps are built from the
		// same catalog result.
		loadProductFeatureMaps();
		return productFeatureMap;
	}

	/**
	 * This method would return a FEATURE--> List<ProductInstance> map. To do this
	 * YPM_Pricing_Rule_Target_Attribute_Value objects has to be generated out of 
	 * YFS_Additional_Attribute objects and those generated object would be returned
	 * as the FEATURE.
	 */
	public Map<YPM_Pricing_Rule_Target_Attribute_Value, List<ItemUOMStruct>>
	  getFeatureProductMap() {
		loadProductFeatureMaps();
		return featureProductMap;
	}
	
	private void loadTargetItems() {
		// The null check keeps repeat calls from appending duplicate clauses to the query and
		// duplicate structs to itemInputList.
		if(pricingRuleTargetItemQry != null) {
			return;
		}
		
		pricingRuleTargetItemQry = new PLTQueryBuilder(
				YPM_Pricing_Rule_Target_ItemDBHome.getInstance(), false);

		// Fetch Catalog Organization
		String sCatalogOrgCode = YCPFactory.getInstance().getOrganization(oCtx, getPricingOrgCode()).getCatalog_Organization_Code();
		
		// Each key is one item and UOM pair. Only the first line under it supplies the item id and
		// UOM, and a key whose line list is empty adds neither a clause nor an input struct.
		Iterator<Map.Entry<ItemUOMStruct, List<IYPMPriceableEntityLine>>> iter = getItemLineMap().entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<ItemUOMStruct, List<IYPMPriceableEntityLine>> anEntry = iter.next();
			// Use the first line of the entry
			Iterator<IYPMPriceableEntityLine> iiter = anEntry.getValue().iterator();
			if(iiter.hasNext()) {
				IYPMPriceableEntityLine line = iiter.next();
				// OR is inserted only between groups. With two keys, A with UOM EA and B with no
				// UOM, the clause reads (TARGET_ITEM_ID = A AND TARGET_UOM = EA) OR
				// (TARGET_ITEM_ID = B AND TARGET_UOM = single space). A blank UOM is matched
				// against one space rather than dropped from the clause.
				if(pricingRuleTargetItemQry.hasQueryAdded()) {
					pricingRuleTargetItemQry.appendOR();
				}
				pricingRuleTargetItemQry.appendOpenParenthesis()
										.appendString("TARGET_ITEM_ID", "=", line.getItem_Id())
										.appendAND()
										.appendString("TARGET_UOM", "=", YFCObject.isVoid(line.getUom()) ? " " : line.getUom())
										.appendCloseParenthesis();
				
				// The catalog input keeps the line's UOM unchanged, without the single-space
				// substitution used in the query.
				itemInputList.add(new YCMItemInputStruct(line.getItem_Id(), line.getUom(), sCatalogOrgCode));
			}
			
		}
	}
		
	
	/**
	 * This method would load productFeatureMap and featureProductMap.
	 * These are DERIVED information the Priceable.
	 */
		private void loadProductFeatureMaps() {
		// Both maps are assigned together below, so a non-null productFeatureMap means the load
		// has already run.
		if(productFeatureMap != null) {
			return;
		}
		
		loadTargetItems();

		Map<YFS_Item, List<YFS_Additional_Attribute>> itemAttrMap = null;
		
		// With no order items or no item attribute values to look up, the catalog is not called
		// and both maps end up empty.
		if(itemInputList.size() > 0 && getItemAttributeValueList().size() > 0) {
			_cat.verbose("getItemAttributeValueList().size() is :"+getItemAttributeValueList().size());
			itemAttrMap = YPMPricingBrigeUtil.getItemWithAttributeValueMap(oCtx, itemInputList, getItemAttributeValueList());
			if (_cat.isVerboseEnabled()) printItemAttrMap(itemAttrMap);
		}
		else {
			itemAttrMap = new HashMap<YFS_Item, List<YFS_Additional_Attribute>>();
		}
		
		productFeatureMap = new HashMap<ItemUOMStruct, List<YPM_Pricing_Rule_Target_Attribute_Value>>();
		featureProductMap = new HashMap<YPM_Pricing_Rule_Target_Attribute_Value, List<ItemUOMStruct>>();

		Iterator<Map.Entry<YFS_Item, List<YFS_Additional_Attribute>>> iter = itemAttrMap.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<YFS_Item, List<YFS_Additional_Attribute>> anEntry = iter.next();
			YFS_Item anItem = anEntry.getKey();
			List<YFS_Additional_Attribute> aList = anEntry.getValue();
			
			// Every item returned by the catalog gets an entry, even when its attribute list is
			// empty.
			ItemUOMStruct itemStruct = new ItemUOMStruct(anItem.getItem_Id(), anItem.getUom());
			List<YPM_Pricing_Rule_Target_Attribute_Value> targetAttrList = new ArrayList<YPM_Pricing_Rule_Target_Attribute_Value>();
			productFeatureMap.put(itemStruct, targetAttrList);
			
			Iterator<YFS_Additional_Attribute> iiter = aList.iterator();
			while(iiter.hasNext()) {
				YFS_Additional_Attribute attr = iiter.next();
				// A new value object is built for each attribute. Two items share one feature
				// entry only when their generated objects compare equal as map keys. Otherwise
				// each item gets a separate single-item list.
				YPM_Pricing_Rule_Target_Attribute_Value targetAttrValue = getDummyRuleTargetAttrValueFor(attr);
				
				targetAttrList.add(targetAttrValue);
				
				List<ItemUOMStruct> itemUomStructList = null;
				if(featureProductMap.containsKey(targetAttrValue)) {
					itemUomStructList = featureProductMap.get(targetAttrValue);
				}
				else {
					itemUomStructList = new ArrayList<ItemUOMStruct>();
					featureProductMap.put(targetAttrValue, itemUomStructList);
				}
				itemUomStructList.add(itemStruct);
			}
		}
	}
		
	/**
	 * Copies the domain, group, value, integer value and double value from the item attribute into
	 * a new rule target attribute value, and uses the attribute's name as the target attribute id.
	 */
	private YPM_Pricing_Rule_Target_Attribute_Value getDummyRuleTargetAttrValueFor(YFS_Additional_Attribute oAttr) {
		YPM_Pricing_Rule_Target_Attribute_Value oAttrValue = 
			YPM_Pricing_Rule_Target_Attribute_Value.newInstance(oCtx);
		
		oAttrValue.setTarget_Attribute_Domain_ID(oAttr.getAttribute_Domain_ID());
		oAttrValue.setTarget_Attribute_Group_ID(oAttr.getAttribute_Group_ID());
		oAttrValue.setTarget_Attribute_ID(oAttr.getName());
		oAttrValue.setTarget_Attribute_Value(oAttr.getValue());
		oAttrValue.setTarget_Attribute_Integer_Value(oAttr.getInteger_Value());
		oAttrValue.setTarget_Attribute_Double_Value(oAttr.getDouble_Value());
		// The date value is not copied
		
		return oAttrValue;
	}

}
