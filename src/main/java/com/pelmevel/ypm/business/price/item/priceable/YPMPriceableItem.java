/*
 * Presents an item pricing request (a YPMPricingItem) to the pricing engine as a priceable entity.
 * At construction each input line is wrapped in a YPMPriceableItemLine and indexed by item and
 * unit of measure. Enterprise, customer, region, customer hierarchy and pricing organization
 * values are looked up on first use and cached in fields. Those values feed PLTQueryBuilder where
 * clauses for pricelist assignments, rule assignments, rule target items and rule target attribute
 * values. The product/feature maps depend on the target items, so loadProductFeatureMaps always
 * runs loadTargetItems first. Shipping, coupons and manual adjustments are not supplied: they
 * return null, true or false.
 */
package com.pelmevel.ypm.business.price.item.priceable;

import com.pelmevel.shared.dbclasses.YPM_Pricing_RuleDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_Target_Attribute_ValueDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_Target_ItemDBHome;
import com.pelmevel.shared.dbi.YFS_Additional_Attribute;
import com.pelmevel.shared.dbi.YFS_Customer;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.shared.dbi.YPM_Pricelist_Assignment;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Assignment;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Target_Attribute_Value;
import com.pelmevel.shared.ycm.YCMAttributeValueInputStruct;
import com.pelmevel.shared.ycm.YCMItemInputStruct;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.pricing.YPMManualHeaderAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMManualRuleHeaderAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMPricingCouponLine;
import com.pelmevel.shared.ypm.pricing.YPMPricingItem;
import com.pelmevel.shared.ypm.pricing.YPMPricingItemLine;
import com.pelmevel.shared.ypm.pricing.YPMPricingShipInfo;
import com.pelmevel.shared.ypm.pricing.YPMSelectionCriteria;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.ypm.bridge.YPMPricingBrigeUtil;
import com.pelmevel.ypm.business.cartPricer.api.IPricingRuleFactory;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntity;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntityLine;
import com.pelmevel.ypm.business.cartPricer.apps.ItemUOMStruct;
import com.pelmevel.ypm.business.price.YPMPricedEntity;
import com.pelmevel.ypm.business.price.item.priced.YPMPricedItemImpl;
import com.pelmevel.ypm.util.YPMUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class YPMPriceableItem implements IYPMPriceableEntity {

	private static YFCLogCategory _cat = YFCLogCategory.instance(YPMPriceableItem.class);

	private YPMPricingItem pricingItem = null;
	protected YFSContext oCtx = null;
	private List<IYPMPriceableEntityLine> pricingInputLineList = null;
	
	/**
	 * Key is item id plus UOM and value is the lines with that key in input order. It is filled
	 * only by addLineToMap during construction.
	 */
	protected Map<ItemUOMStruct, List<IYPMPriceableEntityLine>> oItemLineMap = 
		new HashMap<ItemUOMStruct, List<IYPMPriceableEntityLine>>();
	/**
	 * Stays null until loadTargetItems runs, and a non-null value is what stops loadTargetItems
	 * from running again.
	 */
	protected PLTQueryBuilder pricingRuleTargetItemQry = null;
	/**
	 * Filled by loadTargetItems with at most one entry per item/UOM key, carrying the catalog
	 * organization of the pricing org. It is read when the product/feature maps are built.
	 */
	protected List<YCMItemInputStruct> itemInputList = 
		new ArrayList<YCMItemInputStruct>();
	
	protected List<YCMAttributeValueInputStruct> colAttributeValues = null;
	/**
	 * productFeatureMap and featureProductMap are built together by loadProductFeatureMaps as
	 * inverse views: item to its attribute values, and attribute value to its items.
	 */
	protected Map<ItemUOMStruct, List<YPM_Pricing_Rule_Target_Attribute_Value>> productFeatureMap = null;
	protected Map<YPM_Pricing_Rule_Target_Attribute_Value, List<ItemUOMStruct>> featureProductMap = null;
	protected PLTQueryBuilder pricingRuleTargetItemAttributeValueQry = null;

	protected IPricingRuleFactory ruleFactory = null;

	protected YPMPricingItem getPricingObject() {
		return pricingItem;
	}
	
	public YPMPriceableItem(YFSContext oCtx, YPMPricingItem itemInput) {
		this.pricingItem = itemInput;
		this.oCtx = oCtx;
		// Because this runs inside the constructor, a subclass override of initializeLines
		// executes before that subclass's own field initializers.
		initializeLines();
	}

	protected void initializeLines() {
		// If the input has no line list the loop is skipped and an empty list is stored, so
		// getPricingLineList returns an empty list rather than null.
		List inputLineList = getPricingObject().getPricingLineList();
		List oLineList = new ArrayList();

		if (getPricingObject().getPricingLineList() != null) {
			for (int i = 0; i < inputLineList.size(); i++) {
				// The position i in the input list becomes the line's index, which is what later
				// log messages report as the line index.
				IYPMPriceableEntityLine lineItem = new YPMPriceableItemLine(
						(YPMPricingItemLine) inputLineList.get(i), i, this);
				oLineList.add(lineItem);
				addLineToMap(lineItem);
			}
		}
		setPricingLineList(oLineList);
	}

	protected void addLineToMap(IYPMPriceableEntityLine lineItem) {
		List<IYPMPriceableEntityLine> itemLineList = null;
		// Lines whose ItemUOMStruct keys are equal share one list; each new key gets a fresh list
		// that is registered before the line is appended.
		ItemUOMStruct itemUom = new ItemUOMStruct(lineItem.getItem_Id(), lineItem.getUom());
		if(oItemLineMap.containsKey(itemUom)){
			itemLineList = oItemLineMap.get(itemUom);
		}else{
			itemLineList = new ArrayList<IYPMPriceableEntityLine>();
			oItemLineMap.put(itemUom, itemLineList);
		}
		itemLineList.add(lineItem);
	}

	protected void setPricingLineList(List oLineList) {
		pricingInputLineList = oLineList;
	}
	
	@Override
	public String getOrder_Reference() {
		// Always the empty string, never null.
		return "";
	}

	@Override
	public List<IYPMPriceableEntityLine> getPricingLineList() {
		return pricingInputLineList;
	}
	
	private String sEnterpriseCode = null;
	@Override
	public String getEnterprise_Code() {
		if (sEnterpriseCode == null) {
			// With no enterprise code on the input, the primary enterprise of the organization in
			// Organization_Code is used. Either way the result is cached in sEnterpriseCode.
			if (YFCObject.isVoid(getPricingObject().getEnterprise_Code())) {
				sEnterpriseCode = YCPFactory.getInstance().getOrganization(oCtx,
						getPricingObject().getOrganization_Code()).getPrimary_Enterprise_Key();
			} else {
				sEnterpriseCode = getPricingObject().getEnterprise_Code();
			}
		}
		return sEnterpriseCode;
	}

	@Override
	public YTimestamp getPricing_Date() {
		return getPricingObject().getPricing_Date();
	}

	@Override
	public String getCurrency() {
		return getPricingObject().getCurrency();
	}

	@Override
	public String getCustomer_Id() {
		return getPricingObject().getCustomer_Id();
	}
	
	private YFS_Customer oCustomer = null;
	public YFS_Customer getCustomer() {
		// The lookup happens only when a customer id is given. A null result is not cached, so a
		// missing customer is looked up again on each call.
		if (oCustomer == null && !YFCObject.isVoid(getCustomer_Id())) {
			oCustomer = YSCFactory.getInstance().getCustomer(oCtx,
					getEnterprise_Code(), getCustomer_Id(), null);
		}
		return oCustomer;
	}

	@Override
	public String getOrganization_Code() {
		return getPricingObject().getOrganization_Code();
	}

	@Override
	public YPMSelectionCriteria getSelection_Criteria() {
		return getPricingObject().getSelection_Criteria();
	}

	@Override
	public YPMPricingShipInfo getPricing_Ship_Info() {
		return null;
	}

	private Boolean bRuleExecutionSuppressed = null;

	@Override
	public boolean isRuleExecutionSuppressed() {
		// Tri-state cache: null means not yet computed. The default is suppressed (true). It
		// becomes false only when the input does not suppress rules and
		// YPMUtils.runRulesInCatalogPricing returns true for the enterprise. For example, with an
		// unsuppressed input and that check returning false, the result stays true.
		if (bRuleExecutionSuppressed == null) { //first call
			bRuleExecutionSuppressed = new Boolean(true);
			if(getPricingObject().isRuleExecutionSuppressed()) {
				bRuleExecutionSuppressed = new Boolean(true);
			}   
			else if(YPMUtils.runRulesInCatalogPricing(oCtx, getEnterprise_Code())) {
			    bRuleExecutionSuppressed = new Boolean(false);
			}
		}
		return bRuleExecutionSuppressed.booleanValue();
	}

	@Override
	public boolean isShippingRuleExecutionSuppressed() {
		return true;
	}

	@Override
	public List<YPMPricingCouponLine> getCouponLineList() {
		// Returns null rather than an empty list, as do the manual adjustment getters below.
		return null;
	}

	@Override
	public List<YPMManualHeaderAdjustment> getManualAdjustmentList() {
		return null;
	}

	@Override
	public PLTQueryBuilder getPricelistAssignmentQryClause() {
		// Each attribute name in this set becomes one AND group in getAssignmentQryClause, matched
		// against the request's value for that attribute.
		YPM_Pricelist_Assignment pla = YPM_Pricelist_Assignment.newInstance(oCtx);
		Set<String> oAttrSet = pla.getDynamicAssignmentAttributes();

		return getAssignmentQryClause(pla, oAttrSet);
	}
	@Override
	public PLTQueryBuilder getPricingRuleAssignmentQryClause() {
		YPM_Pricing_Rule_Assignment pra = YPM_Pricing_Rule_Assignment.newInstance(oCtx);
		Set<String> oAttrSet = pra.getDynamicAssignmentAttributes();

		return getAssignmentQryClause(pra, oAttrSet);
	}

	@Override
	public List<String> getRegionHierarchyList(){
		return getCustomerAttrValuesForAttrName("RegionKey");
	}


	/**
	 * One cache serves both overloads below. Whichever runs first fixes the list, and later calls
	 * with a different address or key still get that first list.
	 */
	private List<String> oRegionList = null;
	
	private List<String> getRegionHierarchyList(YFS_Person_Info oPI) {
		if(oRegionList == null){
			oRegionList = YPMPricingBrigeUtil.getRegionKeys(oCtx, oPI, getEnterprise_Code());
		}
		return oRegionList;
	}
	
	private List<String> getRegionHierarchyList(String sRegionKey){
		if(oRegionList == null){
			oRegionList = YPMPricingBrigeUtil.getRegionKeys(oCtx, sRegionKey,getEnterprise_Code());
		}
		return oRegionList;
	}

	private List<String> oCustomerHierarchyList = null;

	@Override
	public List<String> getCustomerHierarchyList(){
		if(oCustomerHierarchyList == null){
			oCustomerHierarchyList = new ArrayList<String>();
			// The hierarchy is built only when the first CustomerType value is "01" and a customer
			// id exists. It is the customer followed by its parent ids from YPMPricingBrigeUtil.
			// Otherwise an empty list is cached. The size check always passes, because the
			// CustomerType lookup always appends "04".
			List oAttrValueList = getCustomerAttrValuesForAttrName("CustomerType");
			if(oAttrValueList.size() > 0 && YFCObject.equals((String) oAttrValueList.get(0), "01") && !YFCObject.isVoid(getCustomer_Id())){
				oCustomerHierarchyList.add(getCustomer_Id());
				oCustomerHierarchyList.addAll(
					YPMPricingBrigeUtil.getParentCustomerIDList(oCtx, 
							getCustomer_Id(), getEnterprise_Code()));

			}
		}
		return oCustomerHierarchyList;
	}	
	
	@Override
	public List getCustomerAttrValuesForAttrName(String sAttrName){
		List oAttrValues = new ArrayList();
		if(getSelection_Criteria() != null){
			if(YFCObject.equals(sAttrName, "RegionKey")){
				// An explicit RegionKey selection attribute takes precedence over the person info
				// address.
				if(!YFCObject.isVoid(getSelection_Criteria().getSelectionAttributes().get("RegionKey"))){
					return getRegionHierarchyList((String) getSelection_Criteria().getSelectionAttributes().get("RegionKey"));
				}
				if(getSelection_Criteria().getPersonInfo() != null){
					return getRegionHierarchyList(getSelection_Criteria().getPersonInfo());
				}	
			}else if(getSelection_Criteria().getSelectionAttributes() != null && 
			   getSelection_Criteria().getSelectionAttributes().containsKey(sAttrName) && 
			   !YFCObject.isVoid(getSelection_Criteria().getSelectionAttributes().get(sAttrName))){
				oAttrValues.add(getSelection_Criteria().getSelectionAttributes().get(sAttrName));
			}
			// With no customer id and no usable CustomerType value, "03" is put first. For
			// example, criteria with no CustomerType and no customer id give ["03", "04"].
			if(YFCObject.equals(sAttrName, "CustomerType") && YFCObject.isVoid(getCustomer_Id()) && 
					   (oAttrValues.isEmpty() || (oAttrValues.size() > 0 && YFCObject.isVoid(oAttrValues.get(0)))) ){
				oAttrValues.add(0, "03");
			}
		}
		else{
			YFS_Customer oCustomer = getCustomer(); 
			if(oCustomer != null){
				if(YFCObject.equals(sAttrName, "RegionKey")){
					// Region Key is calculated from the address structure based on the rule
					// 1. Sold To address, if available
					// 2. Bill To Address, if Sold To address is not available
					YFS_Person_Info anAddress = null;
					if(oCustomer.isBusiness() &&  oCustomer.getDefaultSoldToAddress() != null){
						anAddress = oCustomer.getDefaultSoldToAddress();
					}
					if(anAddress == null){
						anAddress = oCustomer.getDefaultBillToAddress();
					}
					if(anAddress != null){
						return getRegionHierarchyList(anAddress);
					}
				}else{
					// Any other attribute is read from the customer by its XML name, and a void
					// value adds nothing.
					Object anObj = oCustomer.getAttrForXMLName(sAttrName); 
					if(!YFCObject.isVoid(anObj)){
						oAttrValues.add(anObj);
					}
				}
			}else if(YFCObject.equals(sAttrName, "CustomerType")){
				oAttrValues.add("03");
			}
		}
		// Every CustomerType request ends with "04", so that result is never empty. For example, a
		// customer whose type is "01" yields ["01", "04"].
		if(YFCObject.equals(sAttrName, "CustomerType")){
			oAttrValues.add("04");
		}
		return oAttrValues;
	}

	/**
	 * Builds, in effect: EnterpriseCode = E AND (attr IN (...) OR attr = v OR attr IS NULL) for
	 * each attribute, AND the customer condition. For example, with CustomerType values ["01",
	 * "04"], customer C1 and parent P1 it gives (CustomerType IN ('01','04') OR CustomerType IS
	 * NULL) AND (CustomerID = 'C1' OR (CustomerID = 'P1' AND Shareable = 'Y') OR CustomerID IS
	 * NULL).
	 */
	protected PLTQueryBuilder getAssignmentQryClause(
			YFCEntity anAssignmentEntity, Set<String> oAttrSet) {
		YFCEntityDBHome aAssignmentDBHome = anAssignmentEntity.getDBHomeInstance();
		PLTQueryBuilder pricelistAsnmtQry = new PLTQueryBuilder(aAssignmentDBHome, false);
		pricelistAsnmtQry.appendString(aAssignmentDBHome.getColumnName("EnterpriseCode"), "=", getEnterprise_Code());
		Iterator<String> iter = oAttrSet.iterator();

		while (iter.hasNext()) {
			String sAttrName = iter.next();
			pricelistAsnmtQry.appendAND().appendOpenParenthesis();
			List<Object> attrValueList = getCustomerAttrValuesForAttrName(sAttrName);
			if(attrValueList.size() >1) {
				// The class of the first value decides how the whole list is written, and every
				// element is cast to that type. Numbers are written through doubleValue, so 5
				// becomes 5.0, and dates go through formatTimestamp.
				if (attrValueList.get(0) instanceof String) {
					String[] attrValueArray = new String[attrValueList.size()];
					// add each values returned by getCustomerAttrValuesForAttrName as an IN condition
					pricelistAsnmtQry.appendStringForIN(aAssignmentDBHome.getColumnName(sAttrName), attrValueList.toArray(attrValueArray));
				} else if(attrValueList.get(0) instanceof Number){
					pricelistAsnmtQry.append(aAssignmentDBHome.getColumnName(sAttrName)).append(" IN (");
					Iterator iiter = attrValueList.iterator();
					while(iiter.hasNext()){
						pricelistAsnmtQry.append(
								String.valueOf(((Number)iiter.next()).doubleValue()));
						if(iiter.hasNext()){
							pricelistAsnmtQry.append(", ");
						}
					}
					pricelistAsnmtQry.append(")");
				} else if(attrValueList.get(0) instanceof Date){
					pricelistAsnmtQry.append(aAssignmentDBHome.getColumnName(sAttrName)).append(" IN (");
					Iterator iiter = attrValueList.iterator();
					while(iiter.hasNext()){
						pricelistAsnmtQry.append(
								YFCEntityDBHome.formatTimestamp((Date)iiter.next()));
						if(iiter.hasNext()){
							pricelistAsnmtQry.append(", ");
						}
					}
					pricelistAsnmtQry.append(")");
				}
				pricelistAsnmtQry.appendOR();
			} else if(attrValueList.size() == 1){
				Object oAttrValue = attrValueList.get(0);
				if(oAttrValue instanceof String){
					pricelistAsnmtQry.appendString(aAssignmentDBHome.getColumnName(sAttrName), "=", (String)oAttrValue);
				}else if(oAttrValue instanceof Number){
					pricelistAsnmtQry.append(aAssignmentDBHome.getColumnName(sAttrName)).append("=").append(
							String.valueOf(((Number)oAttrValue).doubleValue()));
				}else if(oAttrValue instanceof Date){
					pricelistAsnmtQry.append(aAssignmentDBHome.getColumnName(sAttrName)).append("=").append(
							YFCEntityDBHome.formatTimestamp((Date)oAttrValue));
				}
				pricelistAsnmtQry.appendOR();
			}
			// IS NULL is always added, so an assignment that leaves this attribute empty matches
			// every request. With no values the group is just that test.
			pricelistAsnmtQry.append(aAssignmentDBHome.getColumnName(sAttrName)).append(" IS NULL ").appendCloseParenthesis();
		}

		// Customer hierarchy condition
		pricelistAsnmtQry.appendAND().appendOpenParenthesis();
		List<String> oCustomerList = getCustomerHierarchyList();
		// The first id, the request's own customer, matches unconditionally. Each later id from
		// the parent list matches only with Shareable = 'Y'.
		if(oCustomerList.size() > 0){
			Iterator<String> iter1 = oCustomerList.iterator();
			pricelistAsnmtQry.appendString(aAssignmentDBHome.getColumnName("CustomerID"), "=", iter1.next());
			while(iter1.hasNext()){
				pricelistAsnmtQry.appendOR().appendOpenParenthesis().
				appendString(aAssignmentDBHome.getColumnName("CustomerID"), "=", iter1.next()).
				appendAND().append(aAssignmentDBHome.getColumnName("Shareable")).append(" = 'Y' ").
				appendCloseParenthesis();
			}
			pricelistAsnmtQry.appendOR();
		}
		// Assignments without a customer are always included.
		pricelistAsnmtQry.append(aAssignmentDBHome.getColumnName("CustomerID")).append(" IS NULL ").appendCloseParenthesis();

		return pricelistAsnmtQry;
	}
	private String sPricingOrgCode = null;
	
	@Override
	public String getPricingOrgCode() {
		// Taken from the organization record of Organization_Code and cached after the first call.
		if(sPricingOrgCode == null){
			sPricingOrgCode = YCPFactory.getInstance().getOrganization(oCtx, 
					getOrganization_Code()).getPricing_Organization_Code();
		}
		return sPricingOrgCode;
	}

	@Override
	public YFCElement getXML (YFCDocument outDoc, YFCElement templateElem, String elementName) {
		// Output is produced by the priced entity, which is created on demand below.
		return getPricedEntity().getXML(outDoc, templateElem, elementName);
	}

	public YFSContext getContext() {
		return oCtx;
	}

	@Override
	public boolean aggregateLineQuantityEnabled() {
		return false;
	}
	private YPMPricedEntity pricedEntity = null;
	@Override
	public YPMPricedEntity getPricedEntity(){
		// Created lazily on first use. setPricedEntity can replace it at any time, including
		// before the first call.
		if(pricedEntity == null){
			pricedEntity = new YPMPricedItemImpl(oCtx, this);
		}
		return pricedEntity;
	}	
	@Override
	public void setPricedEntity(YPMPricedEntity pricedEntity){
		this.pricedEntity = pricedEntity;
	}
	
	/**
	 * Runs at most once. It ORs one (TARGET_ITEM_ID = id AND TARGET_UOM = uom) group per item/UOM
	 * key that has a usable line, and records the same items in itemInputList. If no line
	 * qualifies, the query stays empty.
	 */
	private void loadTargetItems(){
		if(pricingRuleTargetItemQry != null){
			return;
		}
		pricingRuleTargetItemQry = 
			new PLTQueryBuilder(
					YPM_Pricing_Rule_Target_ItemDBHome.getInstance(), 
					false);
		String sCatalogOrgCode = 
			YCPFactory.getInstance().getOrganization(oCtx, getPricingOrgCode()).getCatalog_Organization_Code();
		Iterator<Map.Entry<ItemUOMStruct, List<IYPMPriceableEntityLine>>> iter = 
			getItemLineMap().entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<ItemUOMStruct, List<IYPMPriceableEntityLine>> anEntry = iter.next();
			Iterator<IYPMPriceableEntityLine> iiter = anEntry.getValue().iterator();
			while(iiter.hasNext()){
				IYPMPriceableEntityLine line = iiter.next();
				// Lines priced for information only and lines without a unit price are not used as
				// rule targets.
				if(line.isLinePriceForInformationOnly()) continue;
				_cat.verbose(" Unit price for line index " + line.getLineIndex() + " is : " + line.getUnitPrice());
				if(line.getUnitPrice() == null) continue;
				// OR is written only between groups, so the first group has no leading OR.
				if(pricingRuleTargetItemQry.hasQueryAdded()){
					pricingRuleTargetItemQry.appendOR();
				}
				pricingRuleTargetItemQry.
					appendOpenParenthesis().
					appendString("TARGET_ITEM_ID", "=", 
									line.getItem_Id()).appendAND().
					appendString("TARGET_UOM", "=", 
									(YFCObject.isVoid(line.getUom()) ? " " : line.getUom())).
					appendCloseParenthesis();
				itemInputList.add(new YCMItemInputStruct(line.getItem_Id(), line.getUom(), 
							sCatalogOrgCode));
				break; // One Line for each item is enough 
			}
		}
	}
	
	@Override
	public PLTQueryBuilder getPricingRuleTargetItemQueryClause() {
		loadTargetItems();
		return pricingRuleTargetItemQry;
	}
	@Override
	public PLTQueryBuilder getPricingRuleTargetItemAttributeValueQueryClause() {
		// Cached after the first build. Each key of featureProductMap becomes a group requiring
		// equality on id and value and on domain, group, integer and double value. Each of those
		// four is tested with IS NULL when absent, so null-ness must match as well.
		if(pricingRuleTargetItemAttributeValueQry != null){
			return pricingRuleTargetItemAttributeValueQry;
		}
		loadProductFeatureMaps();
		pricingRuleTargetItemAttributeValueQry = 
			new PLTQueryBuilder(YPM_Pricing_Rule_Target_Attribute_ValueDBHome.getInstance(), 
					false);
		Iterator<YPM_Pricing_Rule_Target_Attribute_Value> iter = 
			featureProductMap.keySet().iterator();
		while(iter.hasNext()){
			YPM_Pricing_Rule_Target_Attribute_Value attr = iter.next();
			if(pricingRuleTargetItemAttributeValueQry.hasQueryAdded()){
				pricingRuleTargetItemAttributeValueQry.appendOR();
			}
			pricingRuleTargetItemAttributeValueQry.appendOpenParenthesis().
				appendString("ATTRIBUTE_ID", "=", 
						attr.getTarget_Attribute_ID()).appendAND().
				appendString("ATTRIBUTE_VALUE", "=", 
						attr.getTarget_Attribute_Value()).appendAND();
			if(attr.getTarget_Attribute_Domain_ID() == null){
				pricingRuleTargetItemAttributeValueQry.append(" ATTRIBUTE_DOMAIN_ID IS NULL ");
			}else{
				pricingRuleTargetItemAttributeValueQry.appendString(
						"ATTRIBUTE_DOMAIN_ID", "=", 
						attr.getTarget_Attribute_Domain_ID());
			}
			pricingRuleTargetItemAttributeValueQry.appendAND();
			if(attr.getTarget_Attribute_Group_ID() == null){
				pricingRuleTargetItemAttributeValueQry.append(" ATTRIBUTE_GROUP_ID IS NULL ");
			}else{
				pricingRuleTargetItemAttributeValueQry.appendString(
						"ATTRIBUTE_GROUP_ID", "=", 
						attr.getTarget_Attribute_Group_ID());
			}
			pricingRuleTargetItemAttributeValueQry.appendAND();
			if(attr.getTarget_Attribute_Integer_Value() == null){
				pricingRuleTargetItemAttributeValueQry.append(" ATTRIBUTE_INTEGER_VALUE IS NULL ");
			}else{
				pricingRuleTargetItemAttributeValueQry.appendLong(
						"ATTRIBUTE_INTEGER_VALUE", "=", 
						attr.getTarget_Attribute_Integer_Value());
			}
			pricingRuleTargetItemAttributeValueQry.appendAND();
			if(attr.getTarget_Attribute_Double_Value() == null){
				pricingRuleTargetItemAttributeValueQry.append(" ATTRIBUTE_DOUBLE_VALUE IS NULL ");
			}else{
				pricingRuleTargetItemAttributeValueQry.appendDouble(
						"ATTRIBUTE_DOUBLE_VALUE", "=", 
						attr.getTarget_Attribute_Double_Value());
			}
			pricingRuleTargetItemAttributeValueQry.appendCloseParenthesis();
		}
		return pricingRuleTargetItemAttributeValueQry;
	}
	
	/**
	 * Loaded once, with Integer.MAX_VALUE as the row limit so no rows are cut off. Each row is
	 * converted to the input struct the item attribute lookup expects.
	 */
	protected List<YCMAttributeValueInputStruct> getItemAttributeValueList(){
		if(colAttributeValues == null){
			colAttributeValues = new ArrayList<YCMAttributeValueInputStruct>();
			PLTQueryBuilder attrQry = getItemAttributeValueWhereClause();
			List<YPM_Pricing_Rule_Target_Attribute_Value> attrList = 
				YPM_Pricing_Rule_Target_Attribute_ValueDBHome.getInstance().listWithWhere(oCtx, attrQry, Integer.MAX_VALUE);
			Iterator<YPM_Pricing_Rule_Target_Attribute_Value> iter = attrList.iterator();
			while(iter.hasNext()){
				colAttributeValues.add(iter.next().getAttributeValueInputStruct());
			}
		}
		return colAttributeValues;
	}

	/**
	 * Restricts target attribute values by an EXISTS test on YPM_PRICING_RULE for rules of the
	 * pricing organization whose RULE_TYPE is ITEM_QUANTITY.
	 */
	protected PLTQueryBuilder getItemAttributeValueWhereClause(){
		PLTQueryBuilder attrQry = 
			new PLTQueryBuilder(YPM_Pricing_Rule_Target_Attribute_ValueDBHome.getInstance(), true);
			PLTQueryBuilder ruleQry = 
				new PLTQueryBuilder(YPM_Pricing_RuleDBHome.getInstance(), true);
			ruleQry.appendString("ORGANIZATION_CODE", "=", getPricingOrgCode()).appendAND().
				appendString("RULE_TYPE", "=", "ITEM_QUANTITY");
		attrQry.append(" EXISTS ( SELECT '1' FROM YPM_PRICING_RULE ").
			appendQueryBuilder(ruleQry).append(" ) ");
		return attrQry;
	}
	
	private void loadProductFeatureMaps(){
		// A null productFeatureMap marks the maps as not built. Target items are loaded first
		// because itemInputList is filled there.
		if(productFeatureMap == null){
			loadTargetItems();
			Map<YFS_Item, List<YFS_Additional_Attribute>> itemAttrMap = null;
			// The item/attribute lookup is called only when there are both items and rule
			// attribute values. Otherwise an empty map is used, leaving both derived maps empty
			// but non-null.
			if(itemInputList.size() > 0 && getItemAttributeValueList().size() > 0){
				_cat.verbose("getItemAttributeValueList().size() is :" + getItemAttributeValueList().size());
				itemAttrMap = YPMPricingBrigeUtil.getItemWithAttributeValueMap(
						oCtx, itemInputList, getItemAttributeValueList());
				if( _cat.isVerboseEnabled()) printItemAttrMap(itemAttrMap);
			}else{
				itemAttrMap = new HashMap<YFS_Item, List<YFS_Additional_Attribute>>();
			}
			productFeatureMap = 
				new HashMap<ItemUOMStruct, List<YPM_Pricing_Rule_Target_Attribute_Value>>();

			featureProductMap  = 
				new HashMap<YPM_Pricing_Rule_Target_Attribute_Value, List<ItemUOMStruct>>();
			Iterator<Map.Entry<YFS_Item, List<YFS_Additional_Attribute>>> iter =
				itemAttrMap.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry<YFS_Item, List<YFS_Additional_Attribute>> anEntry = iter.next();
				YFS_Item anItem = anEntry.getKey();
				List<YFS_Additional_Attribute> aList = anEntry.getValue();
				// The key is built from the item's own id and UOM. Each item gets a list even when
				// it has no matching attributes.
				ItemUOMStruct itemStruct = new ItemUOMStruct(anItem.getItem_Id(), anItem.getUom());
				List<YPM_Pricing_Rule_Target_Attribute_Value> targetAttrList = 
					new ArrayList<YPM_Pricing_Rule_Target_Attribute_Value>();
				productFeatureMap.put(itemStruct, targetAttrList);
				Iterator<YFS_Additional_Attribute> iiter = aList.iterator();
				while(iiter.hasNext()){
					YFS_Additional_Attribute attr = iiter.next();
					YPM_Pricing_Rule_Target_Attribute_Value targetAttrValue = 
						getDummyRuleTargetAttrValueFor(attr);
					targetAttrList.add(targetAttrValue);
					List<ItemUOMStruct> itemUomStructList = null;
					// Values that are equal as map keys share one item list. For example, if A/EA
					// and B/EA both have the same attribute value, it maps to [A/EA, B/EA].
					if(featureProductMap.containsKey(targetAttrValue)){
						itemUomStructList = featureProductMap.get(targetAttrValue);
					}else{
						itemUomStructList =  new ArrayList<ItemUOMStruct>();
						featureProductMap.put(targetAttrValue, itemUomStructList);
					}
					itemUomStructList.add(itemStruct);
				}
			}
		}
	}
	@Override
	public Map<ItemUOMStruct, List<YPM_Pricing_Rule_Target_Attribute_Value>> getProductFeatureMap(){
		// Both map getters build the maps on first access, so either one can be called first.
		loadProductFeatureMaps();
		return productFeatureMap;
	}
	@Override
	public Map<YPM_Pricing_Rule_Target_Attribute_Value, List<ItemUOMStruct>> getFeatureProductMap(){
		loadProductFeatureMaps();
		return featureProductMap;
	}
	
	@Override
	public Map<ItemUOMStruct, List<IYPMPriceableEntityLine>> getItemLineMap() {
		// Returns the live map, not a copy, so changes made by a caller show up in later calls.
		return oItemLineMap;
	}

	private YPM_Pricing_Rule_Target_Attribute_Value getDummyRuleTargetAttrValueFor(
			YFS_Additional_Attribute oAttr) {
		// Six fields are copied from the item attribute: domain, group, name as the attribute id,
		// value, and the integer and double values. These are the fields the attribute value query
		// tests.
		YPM_Pricing_Rule_Target_Attribute_Value oAttrValue = 
			YPM_Pricing_Rule_Target_Attribute_Value.newInstance(oCtx);
		oAttrValue.setTarget_Attribute_Domain_ID(oAttr.getAttribute_Domain_ID());
		oAttrValue.setTarget_Attribute_Group_ID(oAttr.getAttribute_Group_ID());
		oAttrValue.setTarget_Attribute_ID(oAttr.getName());
		oAttrValue.setTarget_Attribute_Value(oAttr.getValue());
		
		oAttrValue.setTarget_Attribute_Integer_Value(oAttr.getInteger_Value());
		oAttrValue.setTarget_Attribute_Double_Value(oAttr.getDouble_Value());
		return oAttrValue;
	}

	
	/**
	 * Called only when verbose logging is enabled. An empty map logs that fact and then writes
	 * nothing more, and attribute lists that are null or empty are reported per item.
	 */
	public void printItemAttrMap(Map<YFS_Item, List<YFS_Additional_Attribute>> itemAttrMap){
		if(itemAttrMap == null){
			_cat.verbose("attrMap is null");
			return;
		}
		if(itemAttrMap.size() == 0){
			_cat.verbose("attrMap is empty" );
		}
		Iterator<Map.Entry<YFS_Item, List<YFS_Additional_Attribute>>> entryIter = 
			itemAttrMap.entrySet().iterator();
		while(entryIter.hasNext()){
			Map.Entry<YFS_Item, List<YFS_Additional_Attribute>> anEntry = entryIter.next();
			YFS_Item item = anEntry.getKey();
			List<YFS_Additional_Attribute> attributeList = anEntry.getValue();
			_cat.verbose("Attributes of " + item.getItem_Id() + " are:");
			if(attributeList == null || attributeList.size() == 0) {
				_cat.verbose("null or empty");
				continue;
			}
			Iterator<YFS_Additional_Attribute> attrIter = 
				attributeList.iterator();
			while(attrIter.hasNext()){
				YFS_Additional_Attribute attribute = 
					attrIter.next();
				_cat.verbose("Name = " + attribute.getName());
				_cat.verbose("Value = " + attribute.getValue());
			}
		}
			
	}
	
	@Override
	public List<YPMManualRuleHeaderAdjustment> getManualRuleAdjustmentList() {
		// Returns null, not an empty list, and rule adjustments are never suggested.
		return null;
	}

	@Override
	public boolean suggestManualRuleAdjustments() {
		return false;
	}

	@Override
	public boolean runCatalogOnlyRules() {
		// Catalog-only rule mode is not used for item pricing here.
		return false;
	}

}
