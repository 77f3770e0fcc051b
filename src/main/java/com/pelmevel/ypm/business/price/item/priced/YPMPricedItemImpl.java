package com.pelmevel.ypm.business.price.item.priced;

import com.pelmevel.shared.dbi.YPM_Pricelist_Header;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.priced.YPMPricedItem;
import com.pelmevel.shared.ypm.pricing.YPMSelectionCriteria;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ypm.business.cartPricer.api.IPricingState;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntity;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntityLine;
import com.pelmevel.ypm.business.price.YPMPricedEntity;
import com.pelmevel.ypm.business.price.item.pricing.YPMSelectionCriteriaImpl;
import com.pelmevel.ypm.util.YPMXMLAwareSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An implementation of YPMPricedItem
 *
 */

public class YPMPricedItemImpl extends YPMPricedEntity implements YPMPricedItem
{

	private static YFCLogCategory _cat = YFCLogCategory.instance(YPMPricedItemImpl.class);

	private IYPMPriceableEntity priceableEntity = null;

	//Context of execution
	protected YFSContext oCtx = null;

	/**
	 * Creates an instance of YPMPricedItemImpl.
	 *
	 * @param	oCtx				YFSContext object
	 * @param	priceableEntity	The Priceable Entity corresponding to this Priced Item.
	 */
	public YPMPricedItemImpl(YFSContext oCtx, IYPMPriceableEntity priceableEntity) {
		this.priceableEntity = priceableEntity;
		this.oCtx = oCtx;
	}

	/**
	 * Returns a reference to the Priceable Entity corresponding to this Priced Item
	 *
	 */
	public IYPMPriceableEntity getPriceableEntity() {
		return priceableEntity;
	}

	//
	// Values lazily loaded from the priceable entity
	//

	private String currency = null;
	/**
	 * For internal use only.
	 *
	 */
	public String getCurrency() {
		// Each lazy getter caches only a non-null value. A null from the entity is fetched again
		// on the next call.
		if (currency == null)
			currency = getPriceableEntity().getCurrency();
		return currency;
	}

	private String customerID = null;
	/**
	 * For internal use only.
	 *
	 */
	public String getCustomer_Id() {
		if (customerID == null)
			customerID = getPriceableEntity().getCustomer_Id();
		return customerID;
	}

	private String enterpriseCode = null;
	/**
	 * For internal use only.
	 *
	 */
	public String getEnterprise_Code() {
		if (enterpriseCode == null)
			enterpriseCode = getPriceableEntity().getEnterprise_Code();
		return enterpriseCode;
	}

	private String organizationCode = null;
	/**
	 * For internal use only.
	 *
	 */
	public String getOrganization_Code() {
		if (organizationCode == null)
			organizationCode = getPriceableEntity().getOrganization_Code();
		return organizationCode;
	}

	private String orderReference = null;
	/**
	 * For internal use only.
	 *
	 */
	public String getOrder_Reference() {
		if (orderReference == null)
			orderReference = getPriceableEntity().getOrder_Reference();
		return orderReference;
	}

	private YPMSelectionCriteria selectionCriteria = null;
	/**
	 * For internal use only.
	 *
	 */
	public YPMSelectionCriteria getSelection_Criteria() {
		if (selectionCriteria == null) {
			selectionCriteria = getPriceableEntity().getSelection_Criteria();
			if(selectionCriteria != null){
				// Criteria that do not implement YPMXMLAwareSupport are wrapped in
				// YPMSelectionCriteriaImpl. A null result is not cached and is fetched again on
				// every call.
				if(!YPMXMLAwareSupport.class.isAssignableFrom(selectionCriteria.getClass())){
					selectionCriteria = new YPMSelectionCriteriaImpl(selectionCriteria, oCtx, getPriceableEntity());
				}
			}
		}
		return selectionCriteria;
	}

	private List pricedLineList = new ArrayList();
	/**
	 * For internal use only.
	 *
	 */
	public List getPricedLineList() {
		// Priced lines are built once, each carrying its index in the entity's list. If the entity
		// has no lines (null or empty), the build is retried on every call.
		if (pricedLineList.size() <= 0) {
			List inputLineList = priceableEntity.getPricingLineList();
			if (inputLineList != null) {
				for (int i=0; i<inputLineList.size(); i++) {
					YPMPricedItemLineImpl pricedLine =
							new YPMPricedItemLineImpl(oCtx, i, (IYPMPriceableEntityLine)inputLineList.get(i), this);
					pricedLineList.add(pricedLine);
				}
			}
		}
		return pricedLineList;
	}

	private YTimestamp pricingDate = null;
	/**
	 * For internal use only.
	 *
	 */
	public YTimestamp getPricing_Date() {
		if (pricingDate == null)
			pricingDate = getPriceableEntity().getPricing_Date();
		return pricingDate;
	}

	/**
	 * For internal use only.
	 *
	 */
	public boolean isRuleExecutionSuppressed() {
		// Not cached, so this always reflects the entity's current value.
		return getPriceableEntity().isRuleExecutionSuppressed();
	}

	/**
	 * This map is static and shared by all instances, and the getter returns the same object. It
	 * maps XML names to the property names behind the get/set methods, e.g. PricingDate to
	 * getPricing_Date. Note that PricelistHeaderListToSelect differs in case from
	 * PriceListHeaderListToSelect.
	 */
	private static Map<String, String> _attrMap = new HashMap<String, String>();
	/**
	 * For internal use only.
	 *
	 */
	public Map<String, String> getRegisteredXMLAttributeMap(){
		return _attrMap;
	}

	/**
	 * For internal use only.
	 *
	 */
	public boolean getIsRuleExecutionSuppressed() {
		// Exists so the mapped name IsRuleExecutionSuppressed resolves to a getter.
		return isRuleExecutionSuppressed();
	}


	private IPricingState state = null;
	/**
	 * For internal use only.
	 *
	 */
	public IPricingState getRuleState() {
		return state;
	}
	/**
	 * For internal use only.
	 *
	 */
	public void setRuleState(IPricingState state) {
		this.state = state;
	}

	// Pricelist headers to select, held as header objects rather than keys.
	private List<YPM_Pricelist_Header> oPriceListHeaderListToSelect = null;

	static {
		_attrMap.put("PricingDate", "Pricing_Date");
		_attrMap.put("Currency", "Currency");
		_attrMap.put("SuppressRuleExecution", "IsRuleExecutionSuppressed");
		_attrMap.put("EnterpriseCode", "Enterprise_Code");
		_attrMap.put("OrganizationCode", "Organization_Code");
		_attrMap.put("LineItems", "PricedLineList");
		_attrMap.put("CustomerID", "Customer_Id");
		_attrMap.put("OrderReference", "Order_Reference");
		_attrMap.put("SelectionCriteria", "Selection_Criteria");
		_attrMap.put("PricelistHeaderListToSelect", "PriceListHeaderListToSelect");
	}

	/**
	 * For internal use only.
	 *
	 */
	public void setPriceListHeaderListToSelect(List<YPM_Pricelist_Header> oPricelistHdrList) {
		this.oPriceListHeaderListToSelect = oPricelistHdrList;
	}

	/**
	 * For internal use only.
	 *
	 */
	public List<YPM_Pricelist_Header> getPriceListHeaderListToSelect() {
		return this.oPriceListHeaderListToSelect;
	}

	//
	// Java XML Binding support
	// Overrides
	//

	/**
	 * For internal use only.
	 *
	 */
	protected boolean readChildListXMLForListElement(String sListElementName, YFCElement listElem) {

			boolean bListElementRead = false;

			if (equals(sListElementName, "LineItems")) {
				// Fewer LineItem elements than priced lines raises YPM10044 with both counts.
				// Extra elements are ignored, because the loop below runs once per priced line.
				if (listElem.getElementsByTagName("LineItem").getLength() < getPricedLineList().size()) {
					YFCException yex = new YFCException("YPM10044");
					yex.setAttribute("UserExit Input : LineItems", Integer.toString(getPricedLineList().size()));
					yex.setAttribute("UserExit Output : LineItems", Integer.toString(listElem.getElementsByTagName("LineItem").getLength()));
					throw yex;
				}

				Iterator lineXMLIter = listElem.getChildren("LineItem").iterator();
				Iterator lineIter = getPricedLineList().iterator();

				while(lineIter.hasNext()) {

					YPMPricedItemLineImpl pricedItemLine = (YPMPricedItemLineImpl)lineIter.next();
					// Lines pair by position: the nth LineItem element is read into the nth priced
					// line.
					YFCElement lineElem = (YFCElement)lineXMLIter.next();

					pricedItemLine.readXML(lineElem);
				}

				bListElementRead = true;
			}

			return bListElementRead;
	}

	/**
	 * For internal use only.
	 *
	 */
	protected boolean readChildXMLForElement(String childElementName, YFCElement childElem) {

		// SelectionCriteria is reported as handled but never read, so XML input cannot change the
		// criteria.
		if (equals(childElementName, "SelectionCriteria"))
			//no-op
			return true;

		return false;
	}

	/**
	 * For internal use only.
	 *
	 */
	public void readXML(YFCElement el) {

		// Do not expose the order rule state to the application

		IPricingState savedState = getRuleState();
		// The rule state is hidden while the base class reads the XML. The finally block restores
		// it even if reading throws.
		setRuleState(null);

		try {
			super.readXML(el);
		} finally {
			setRuleState(savedState);
		}
	}

}
