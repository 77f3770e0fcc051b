package com.pelmevel.ypm.business.price.pricelistprice.priced;

import com.pelmevel.shared.dbi.YPM_Pricelist_Header;
import com.pelmevel.shared.dbi.YPM_Pricelist_Line;
import com.pelmevel.shared.ypm.priced.pricelistprice.YPMPricedLineByPricelist;
import com.pelmevel.yfc.util.YFCDoubleUtils;

public class YPMPricedLineByPricelistImpl implements
		YPMPricedLineByPricelist {
	private YPM_Pricelist_Header plh = null;
	private YPM_Pricelist_Line pll = null;
	private Double absoluteAdjustment = null;
	private Double percentAdjustment = null;
	private Double listPrice = null;
	private Double unitPrice = null;

	private YPMPricelistPricesImpl prices = null;
    private YPMPricelistPricedLineImpl pricedLine = null;

	public YPMPricedLineByPricelistImpl(
			YPMPricelistPricesImpl prices,
            YPMPricelistPricedLineImpl pricedLine,
			YPM_Pricelist_Header plh) {
		super();
		this.plh = plh;
        this.prices = prices;
		this.pricedLine = pricedLine;
	}
	
	public Double getAbsolute_Adjustment() {
		return absoluteAdjustment;
	}

	public Double getExtended_Price() {
		return YFCDoubleUtils.roundOff(
				(getUnit_Price().doubleValue() * pricedLine
						.getQuantity().doubleValue()), prices.getTotalPrecision());
	}

	public Double getList_Price() {
		return listPrice;
	}

	public Double getPercent_Adjustment() {
		return percentAdjustment;
	}

	public YPM_Pricelist_Header getPricelist_Header() {
		return plh;
	}

	public YPM_Pricelist_Line getSelected_Pricelist_Line() {
		return pll;		
	}

	public Double getUnit_Price() {
		return unitPrice;
	}
	
	
    /**
     * @param pll YPM_Pricelist_Line
     *  
     *  This method is handling both parent and child pricelists
     *  For parent price list, the attributes are PER and AA along
     *  with some list price. For child pricelist header, the
     *  header overrides for PER and AA are applied on top of the
     *  price computed from the pricelist line.
     *  
     *  For several lines of the same pricelist, we pick the lowest priced one. 
     */
    public void updatePricelistPrice(YPM_Pricelist_Line pll) {
        double dUnitPrice = calculateUnitPrice(pll.getList_Price(), pll.getPercent_Adjustment(), pll.getAbsolute_Adjustment());
        double dTempListPrice = 0.0;
        
        if(plh.isChildPricelist()) {
            //For this child pricelist, calculate unit price with the PER/AA
            //for the child pricelist.
            dTempListPrice = dUnitPrice;
            dUnitPrice = calculateUnitPrice(dUnitPrice, plh.getPercent_Adjustment_Override(), plh.getAbsolute_Adjustment_Override());
        }
        
        //Round-off the unit-price        
        dUnitPrice = YFCDoubleUtils.roundOff(dUnitPrice, prices.getUnitPrecision());
        
        if(getUnit_Price() == null || YFCDoubleUtils.lessThan(dUnitPrice, getUnit_Price())) {
            unitPrice = dUnitPrice;
            //save the PLL used for pricing
            this.pll = pll;
            //save details of current pricing if the current pricelist is a child or not.
            if(plh.isChildPricelist()) {
                listPrice = dTempListPrice;
                percentAdjustment = plh.getPercent_Adjustment_Override();
                absoluteAdjustment = plh.getAbsolute_Adjustment_Override();
            }
            else {
                listPrice = pll.getList_Price();
                percentAdjustment = pll.getPercent_Adjustment();
                absoluteAdjustment = pll.getAbsolute_Adjustment();
            }
        }
    }

   private double calculateUnitPrice(Double dListPrice, Double dPercentAdjustment, Double dAbsoluteAdjustment) {
        //Calculate Unit Price
        double dTotalAdjustment = 0.0;
        
        if(dPercentAdjustment != null) {
            dTotalAdjustment = (dPercentAdjustment.doubleValue() * dListPrice.doubleValue()) * 0.01;
        }
        if(dAbsoluteAdjustment != null) {
            dTotalAdjustment = dTotalAdjustment + dAbsoluteAdjustment.doubleValue();
        }
        return dListPrice.doubleValue() + dTotalAdjustment;
    }	
   
}
