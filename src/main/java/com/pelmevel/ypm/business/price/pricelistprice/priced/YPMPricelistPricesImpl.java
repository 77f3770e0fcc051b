/*
 * Holds the result of a price list pricing request: the priced lines, the pricing organization
 * code, the pricing date and the unit and total precisions. The constructor reads both precisions
 * from the Pricing system rules of the pricing organization, so the context and request must be
 * assigned before that lookup. The organization code and date are resolved lazily on first use and
 * cached after that.
 */
package com.pelmevel.ypm.business.price.pricelistprice.priced;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.priced.pricelistprice.YPMPricelistPricedLine;
import com.pelmevel.shared.ypm.priced.pricelistprice.YPMPricelistPrices;
import com.pelmevel.shared.ypm.pricing.pricelistprice.YPMPricelistPricing;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.ypm.util.YPMUtils;

import java.util.ArrayList;
import java.util.List;

public class YPMPricelistPricesImpl implements YPMPricelistPrices {

	private YPMPricelistPricing pricing = null;
	private YTimestamp pricingDate = null;
	
	public YPMPricelistPricesImpl(YFSContext oCtx, YPMPricelistPricing pricing) {
		// Both fields must be assigned before getPricingOrgCode is called below, because that
		// method reads them.
		this.oCtx = oCtx;
		this.pricing = pricing;
		
		YFCDataBuf oDataBuf = new YFCDataBuf();
	     // The rules are looked up with the resolved pricing organization's code as
	     // EnterpriseCode, not the request's own organization code.
	     oDataBuf.append("EnterpriseCode", getPricingOrgCode());
	     String sUnitPrecision =  YSCFactory.getCache(oCtx).getSystemRules(oCtx, oDataBuf, "Pricing", "PRICING_PRECISION_FOR_AN_UNIT");
	     String sTotalPrecision =  YSCFactory.getCache(oCtx).getSystemRules(oCtx, oDataBuf, "Pricing", "PRICING_PRECISION_FOR_TOTAL");
	     
	     // parseInt throws NumberFormatException on a null or non-numeric rule value, so
	     // construction fails.
	     unitPrecision = Integer.parseInt(sUnitPrecision);
	     totalPrecision = Integer.parseInt(sTotalPrecision);
		 
	}
		
	public String getOrganization_Code() {
		return pricing.getOrganization_Code();
	}

	/**
	 * This live list is returned directly by getPricedLineList, so callers see every line added
	 * later.
	 */
	private List<YPMPricelistPricedLine> pricedLineList = new ArrayList<YPMPricelistPricedLine>();
	
	private int unitPrecision;
	private int totalPrecision;

	private String pricingOrgCode = null;
	private YFSContext oCtx = null;

	public String getPricingOrgCode() {
		// Caching applies only to a non-null result; a null lookup is retried on each call.
		if(pricingOrgCode == null) {
			pricingOrgCode = YPMUtils.getPricingOrganizationCode(oCtx, 
					pricing.getOrganization_Code());
		}
		return pricingOrgCode;
	}

	public List<YPMPricelistPricedLine> getPricedLineList() {
		return pricedLineList;
	}

	public void addPricedLineList(YPMPricelistPricedLine pricedLine) {
		// Appends without any check, so duplicates and nulls are kept.
		pricedLineList.add(pricedLine);
	}	

	public YTimestamp getPricing_Date() {
        // Fixed on first call: the request's date if set, otherwise the database date; later
        // changes to the request's date are not seen.
        if(pricingDate == null) {
            if(pricing.getPricing_Date() != null) {
                pricingDate = pricing.getPricing_Date();
            }
            else {
                pricingDate = YTimestamp.newTimestamp(oCtx.getDBDate().getTime());
            }
        }
        return pricingDate;
    }

    public int getUnitPrecision() {
	    return unitPrecision;
	}
	
	public int getTotalPrecision() {
		return totalPrecision;
	}
}
