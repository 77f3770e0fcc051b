/*
 * Wraps one YPMPricingOrderLine for pricing and passes its lock state, delivery method, shipping
 * discount eligibility and information-only flag through to the input line. Two unit prices are
 * offered: the input price, returned only for locked lines, and the computed price, read from the
 * order's priced entity at this line's index. Manual and manual-rule adjustment lists are read
 * from the input line on first use and then cached.
 */
package com.pelmevel.ypm.business.price.order.priceable;

import com.pelmevel.shared.ypm.pricing.YPMManualLineAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMManualRuleLineAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMPricingOrderLine;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntity;
import com.pelmevel.ypm.business.price.item.priceable.YPMPriceableItemLine;
import com.pelmevel.ypm.business.price.order.priced.YPMPricedOrderLineImpl;

import java.util.List;

public class YPMPriceableOrderLine extends YPMPriceableItemLine {

    protected YPMPricingOrderLine baseOrderLine=null;

	public YPMPriceableOrderLine(YPMPricingOrderLine input, int nLineIndex, IYPMPriceableEntity priceable){
		super(input, nLineIndex, priceable);
        // A typed reference is kept so the order-line getters need no cast.
        this.baseOrderLine = input;
	}

	protected YPMPricingOrderLine getBasePricingLineItem(){
		return baseOrderLine;
	}

    public boolean isPriceLocked()
    {
        return getBasePricingLineItem().isPriceLocked();
    }

    public Double getUnit_Price()
    {
        // A locked line keeps its input price; for an unlocked line, null is returned and the
        // price must come from pricing. For example, a locked line with input price 5.0 returns
        // 5.0, while the same line unlocked returns null.
        if (isPriceLocked()){
             return getBasePricingLineItem().getUnit_Price();
        }
        return null;
    }

    public Double getUnitPrice()
    {
        // The priced line list must hold a YPMPricedOrderLineImpl at the same position as this
        // line. YPMPriceableOrder.getPricedEntity creates that priced order on first call.
        YPMPricedOrderLineImpl pricedOrderLine = (YPMPricedOrderLineImpl)getPriceableEntity().
            getPricedEntity().getPricedLineList().get(lineIndex);

        return pricedOrderLine.getUnit_Price();
    }

    public String getDelivery_Method()
    {
        return getBasePricingLineItem().getDelivery_Method();
    }

    public boolean isEligibleForShippingDiscount()
    {
        return getBasePricingLineItem().isEligibleForShippingDiscount();
    }

    public boolean isLinePriceForInformationOnly()
    {
        return getBasePricingLineItem().isLinePriceForInformationOnly();
    }

  public List<YPMManualLineAdjustment> manualAdjustmentList=null;

    public List<YPMManualLineAdjustment> getManualAdjustmentList()
    {
        // Fetched from the input line once; a null result is fetched again on the next call.
        if(this.manualAdjustmentList == null){
            
            YPMPricingOrderLine orderLine = getBasePricingLineItem();
            manualAdjustmentList = orderLine.getManualAdjustmentList();
            
        }
        return manualAdjustmentList;
    }

    public List<YPMManualRuleLineAdjustment> manualRuleAdjustmentList=null;
    
    public List<YPMManualRuleLineAdjustment> getManualRuleAdjustmentList()
    {
        if(this.manualRuleAdjustmentList == null){            
            YPMPricingOrderLine orderLine = getBasePricingLineItem();
            manualRuleAdjustmentList = orderLine.getManualRuleAdjustmentList();            
        }
        return manualRuleAdjustmentList;        
    }
}
