/*
 * Holds the inputs of a price list search (organization, enterprise, currency, customer, pricing
 * date and selection criteria) as a pricing item. It can be filled from a search header or from
 * XML through the inherited support, which uses the attribute map below. The pricing date starts
 * as the database date, and a void date never replaces it. readXML checks the organization and
 * currency, defaults the enterprise, and populates the fields. It then checks that any given
 * customer exists and validates the currency. The item has no pricing lines and reports rule
 * execution as suppressed.
 */
package com.pelmevel.ypm.business.price.plsearch.pricing;

import com.pelmevel.shared.dbi.YFS_Customer;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.pricing.YPMPricingItem;
import com.pelmevel.shared.ypm.pricing.YPMSelectionCriteria;
import com.pelmevel.shared.ypm.pricing.plsearch.YPMSearchPricelistHeader;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.util.YFCCurrencyUtils;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ypm.business.price.item.pricing.YPMSelectionCriteriaImpl;
import com.pelmevel.ypm.util.YPMXMLAwareSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YPMPricelistSearch extends YPMXMLAwareSupport implements
		YPMPricingItem {
	/**
	 * Context shared by every database-backed step: the default date, the organization lookup, the
	 * customer lookup and currency validation.
	 */
	private YFSContext oCtx = null;

	private YTimestamp pricingDate = null;

	public YPMPricelistSearch(YFSContext ctx) {
		oCtx = ctx;
		// The default comes from the database clock, not the JVM clock, so it matches other
		// database-dated work.
		pricingDate = YTimestamp.newTimestamp(oCtx.getDBDate().getTime());
	}

	public YPMPricelistSearch(YFSContext ctx,
			YPMSearchPricelistHeader plSearchInput) {
		// Chaining first sets the default date, so a void date in the header leaves that default
		// in place.
		this(ctx);
		// Read attributes
		setOrganization_Code(plSearchInput.getOrganization_Code());
		setEnterprise_Code(plSearchInput.getEnterprise_Code());
		setCurrency(plSearchInput.getCurrency());
		setCustomer_Id(plSearchInput.getCustomer_Id());
		setPricing_Date(plSearchInput.getPricing_Date());

		// Setup Selection Criteria
		setSelection_Criteria(plSearchInput.getSelection_Criteria());
	}

	protected YFSContext getContext() {
		return oCtx;
	}

	// //////////////////////////////////////////////////////////////////////////////
	// /////////////////// Implementation of YPMPricingItem /////////////////////////
	// //////////////////////////////////////////////////////////////////////////////

	private String currency = null;

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	private String customerID = null;

	public String getCustomer_Id() {
		return customerID;
	}

	public void setCustomer_Id(String id) {
		customerID = id;
	}

	private String enterpriseCode = null;

	public String getEnterprise_Code() {
		return enterpriseCode;
	}

	public void setEnterprise_Code(String enterpriseCode) {
		this.enterpriseCode = enterpriseCode;
	}

	private String orgCode = null;

	public String getOrganization_Code() {
		return orgCode;
	}

	public void setOrganization_Code(String orgCode) {
		this.orgCode = orgCode;
	}

	public YTimestamp getPricing_Date() {
		return pricingDate;
	}

	public void setPricing_Date(YTimestamp date) {
		// Null or void input is ignored, which keeps the database-date default set by the
		// constructor.
		if (!YFCObject.isVoid(date)) {
			pricingDate = date;
		}
	}

	private YPMSelectionCriteria selectionCriteria = null;

	public YPMSelectionCriteria getSelection_Criteria() {
		return selectionCriteria;
	}

	public void setSelection_Criteria(YPMSelectionCriteria selectionCriteria) {
		this.selectionCriteria = selectionCriteria;
	}

	/**
	 * Returns a new empty list on each call, because a search item carries no lines to price.
	 */
	public List getPricingLineList() {
		return new ArrayList();
	}

	/**
	 * Always true, so no pricing rules run for this item.
	 */
	public boolean isRuleExecutionSuppressed() {
		return true;
	}

	// //////////////////////////////////////////////////////////////////////////////
	// ///////////// Extension of YPMXMLAwareSupport /////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////
	private static Map<String, String> _attrMap = new HashMap();

	static {
		_attrMap.put("PricingDate", "Pricing_Date");
		_attrMap.put("Currency", "Currency");
		_attrMap.put("EnterpriseCode", "Enterprise_Code");
		_attrMap.put("OrganizationCode", "Organization_Code");
		_attrMap.put("CustomerID", "Customer_Id");
		_attrMap.put("SelectionCriteria", "Selection_Criteria");
	}

	public Map<String, String> getRegisteredXMLAttributeMap() {
		return _attrMap;
	}

	public Object getNewObjectForElementName(String sElementName) {
		Object obj = null;
		// SelectionCriteria is the only child element that gets an object, and it is built with
		// this item as its parent; any other name yields null.
		if ("SelectionCriteria".equals(sElementName)) {
			obj = new YPMSelectionCriteriaImpl(oCtx, this);
		}
		return obj;
	}

	public void readXML(YFCElement pricingItem) {
		String sOrgCode = pricingItem.getAttribute("OrganizationCode");
		// A missing OrganizationCode raises YPM10000 with that attribute blank to name the missing
		// field.
		if (YFCObject.isVoid(sOrgCode)) {
			YFCException yex = new YFCException("YPM10000");
			yex.setAttribute("OrganizationCode", "");
			throw yex;
		}
		// The organization is loaded here so its primary enterprise key can fill in a missing
		// EnterpriseCode.
		YFS_Organization oOrg = YCPFactory.getInstance()
				.getOrganization(oCtx, sOrgCode);
		if (YFCObject.isVoid(pricingItem.getAttribute("EnterpriseCode"))) {
			// Read the primary enterprise code from the organization
			pricingItem.setAttribute("EnterpriseCode", oOrg
					.getPrimary_Enterprise_Key());
		}
		if (YFCObject.isVoid(pricingItem.getAttribute("Currency"))) {
			YFCException yex = new YFCException("YPM10000");
			yex.setAttribute("Currency", "");
			throw yex;
		}
		// Runs only after the required attributes are checked and defaults are applied; the
		// customer and currency checks below depend on the fields it fills.
		super.readXML(pricingItem);

		// make sure Customer exists
		if (!YFCObject.isVoid(getCustomer_Id())) {
			YFS_Customer oCustomer = YSCFactory.getInstance().getCustomer(oCtx,
					getEnterprise_Code(), getCustomer_Id(),
					null);
			if (YFCObject.isVoid(oCustomer)) {
				YFCException yex = new YFCException("YPM10028");
				yex.setAttribute("CustomerID", getCustomer_Id());
				yex.setAttribute("EnterpriseCode", getEnterprise_Code());
				throw yex;
			}
		}
		YFCCurrencyUtils cUtils = new YFCCurrencyUtils();
		// Validation runs last, once the currency and enterprise fields are populated.
		cUtils.validateCurrency(oCtx, getCurrency(), getEnterprise_Code());
	}
}
