package com.pelmevel.ypm.business.price.item.pricing;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.pricing.YPMPricingItem;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ypm.business.price.plsearch.pricing.YPMPricelistSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YPMPricingItemImpl extends YPMPricelistSearch implements YPMPricingItem{

	private YFSContext oCtx = null;
	public YPMPricingItemImpl(YFSContext oCtx){
		super(oCtx);
		this.oCtx = oCtx;
	}

    /**
     * Holds objects of class {@link com.pelmevel.shared.ypm.pricing.YPMPricingItemLine}.
     */
    protected List lineList = new ArrayList();

    /**
     * Returns a list of objects of type {@link com.pelmevel.shared.ypm.pricing.YPMPricingItemLine}
     * that can be priced.
     * Getter method for attribute lineList
     *
     * @return List list of  {@link com.pelmevel.shared.ypm.pricing.YPMPricingItemLine} objects
     */
    public List getPricingLineList() {
        return lineList;
    }

	public void setPricingLineList(List pricingLines){
		lineList = pricingLines;
	}

    private boolean suppressRuleExecution = false;

    /**
     * Flag that controls whether pricelist rule logic is applied, when
     * determining prices.
     *
     * @return boolean true if pricelist rule execution is to be suppressed
     */
    public boolean getIsRuleExecutionSuppressed()
    {
        return suppressRuleExecution;
    }
    public boolean isRuleExecutionSuppressed(){
    	return suppressRuleExecution;
    }

    /**
     * Flag that controls whether pricelist rule logic is applied, when
     * determining prices.
     *
     * @param value boolean; true if pricelist rule execution is to be suppressed
     */
    public void setIsRuleExecutionSuppressed(boolean value)
    {
        this.suppressRuleExecution = value;
    }

	private static Map<String,String> _attrMap = new HashMap<String,String>();
	static{
		_attrMap.put("PricingDate", "Pricing_Date");
		_attrMap.put("Currency", "Currency");
		_attrMap.put("SuppressRuleExecution", "IsRuleExecutionSuppressed");
		_attrMap.put("EnterpriseCode", "Enterprise_Code");
		_attrMap.put("OrganizationCode", "Organization_Code");
		_attrMap.put("LineItems","PricingLineList");
		_attrMap.put("CustomerID", "Customer_Id");
		_attrMap.put("SelectionCriteria","Selection_Criteria");
	}

	@Override
	public Map<String, String> getRegisteredXMLAttributeMap() {
		return _attrMap;
	}

	@Override
	public Object getNewObjectForElementName(String sElementName) {
		Object obj=null;
		if("LineItem".equals(sElementName))
			obj = new YPMPricingItemLineImpl();
		if("SelectionCriteria".equals(sElementName))
		    obj = new YPMSelectionCriteriaImpl(oCtx,this);
		return obj;
	}

	@Override
	public void readXML(YFCElement pricingItem){
		super.readXML(pricingItem);

		if(lineList == null || lineList.size() == 0){
			YFCException yex = new YFCException("YPM10079");
			throw yex;
		}

	}

}
