/*
 * Collects, for one item line, the price each pricelist header offers for it. Each pricelist line
 * passed in must cover the line's quantity. Matching lines are grouped by their header key, and
 * each group keeps only its lowest unit price.
 */
package com.pelmevel.ypm.business.price.pricelistprice.priced;

import com.pelmevel.shared.dbi.YPM_Pricelist_Header;
import com.pelmevel.shared.dbi.YPM_Pricelist_Line;
import com.pelmevel.shared.ypm.priced.pricelistprice.YPMPricedLineByPricelist;
import com.pelmevel.shared.ypm.priced.pricelistprice.YPMPricelistPricedLine;
import com.pelmevel.shared.ypm.pricing.YPMPricingItemLine;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.util.YFCDoubleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YPMPricelistPricedLineImpl implements
		YPMPricelistPricedLine {
	private YPMPricingItemLine itemLine = null;
	private YPMPricelistPricesImpl prices = null;
	
	public YPMPricelistPricedLineImpl(
			YPMPricelistPricesImpl prices,
			YPMPricingItemLine itemLine) {
		super();
		this.itemLine = itemLine;
		this.prices = prices;
	}

	/**
	 * Copies the map's values into a new list, so a caller can change it without touching the map;
	 * HashMap gives no fixed order.
	 */
	public List<YPMPricedLineByPricelist> getPricedLineByPricelist() {
		return new ArrayList<YPMPricedLineByPricelist>(priceByPLMap.values());
	}

	public String getItem_Id() {
		return itemLine.getItem_Id();
	}

	public String getLine_Id() {
		return itemLine.getLine_Id();
	}

	public Double getQuantity() {
		return itemLine.getQuantity();
	}

	public String getUom() {
		return itemLine.getUom();
	}
	
	/**
	 * Keyed by pricelist header key, so each header has at most one entry.
	 */
	private Map<String, YPMPricedLineByPricelistImpl> priceByPLMap = new HashMap();
	public void addPriceByPricelist(YPM_Pricelist_Line pll, YPM_Pricelist_Header plh) {
	    //Check if this Pricelist Line falls within the range of this line	    
	    if(!YFCObject.isVoid(pll.getFrom_Quantity())) {	            
            // The from-quantity is inclusive: quantity 5 with from 5 passes.
            if (YFCDoubleUtils.lessThan(this.getQuantity(),pll.getFrom_Quantity()) ) 
            	return;
	    }
	    // The to-quantity is exclusive: quantity 10 with to 10 is skipped.
	    if (!YFCObject.isVoid(pll.getTo_Quantity()) &&
			YFCDoubleUtils.greaterThanEqualTo(this.getQuantity(), pll.getTo_Quantity()) ) {
			return;
	    }
	  
	    YPMPricedLineByPricelistImpl priceByPricelist = null;
	    if(priceByPLMap.containsKey(plh.getPricelist_Header_Key())) {
	        priceByPricelist = priceByPLMap.get(plh.getPricelist_Header_Key());
	    }
	    else {
	        // The header given with the first line for a key is kept; later calls with the same
	        // key reuse it.
	        priceByPricelist = new YPMPricedLineByPricelistImpl(prices, this, plh);
	        priceByPLMap.put(plh.getPricelist_Header_Key(), priceByPricelist);
	    }
	    
	    // This replaces the stored price only when this line's rounded unit price is lower.
	    priceByPricelist.updatePricelistPrice(pll);
	    
	}

}
