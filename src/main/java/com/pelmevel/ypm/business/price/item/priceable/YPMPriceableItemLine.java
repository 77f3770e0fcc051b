/*
 * Presents an input pricing item line to the pricer. It reads the item ID, UOM, quantity and line
 * ID straight through to the wrapped input. Price lock, delivery method, shipping discount
 * eligibility and manual adjustments are fixed to false or null. It keeps its position and owning
 * priceable entity so that getUnitPrice can fetch the matching priced line by index.
 */
package com.pelmevel.ypm.business.price.item.priceable;

import com.pelmevel.shared.dbi.YPM_Pricelist_Header;
import com.pelmevel.shared.dbi.YPM_Pricelist_Line;
import com.pelmevel.shared.ypm.pricing.YPMManualLineAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMManualRuleLineAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMPricingItemLine;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntity;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntityLine;
import com.pelmevel.ypm.business.price.item.priced.YPMPricedItemLineImpl;

import java.util.List;

public class YPMPriceableItemLine implements IYPMPriceableEntityLine
{

    protected YPMPricingItemLine baseItemLine;
    protected YPM_Pricelist_Header inheritedPlHdr;
    protected YPM_Pricelist_Line pricelistLine;
    private IYPMPriceableEntity priceable;
    protected int lineIndex;

    /**
     * The fields are first reset to null and -1 and then assigned. lineIndex ends as nLineIndex,
     * while inheritedPlHdr and pricelistLine stay null here.
     */
    public YPMPriceableItemLine(YPMPricingItemLine input, int nLineIndex, IYPMPriceableEntity priceable)
    {
        baseItemLine = null;
        inheritedPlHdr = null;
        pricelistLine = null;
        this.priceable = null;
        lineIndex = -1;
        lineIndex = nLineIndex;
        baseItemLine = input;
        this.priceable = priceable;
    }

    public int getLineIndex()
    {
        return lineIndex;
    }

    public IYPMPriceableEntity getPriceableEntity()
    {
        return priceable;
    }

    protected YPMPricingItemLine getBasePricingLineItem()
    {
        return baseItemLine;
    }

    /**
     * These getters read through to the wrapped input, so a null input only fails once one of them
     * is called.
     */
    public String getItem_Id()
    {
        return getBasePricingLineItem().getItem_Id();
    }

    public String getUom()
    {
        return getBasePricingLineItem().getUom();
    }

    public Double getQuantity()
    {
        return getBasePricingLineItem().getQuantity();
    }

    public String getLine_Id()
    {
        return getBasePricingLineItem().getLine_Id();
    }

    public boolean isPriceLocked()
    {
        return false;
    }

    /**
     * Always null. The computed price comes from getUnitPrice below, not from this getter.
     */
    public Double getUnit_Price()
    {
        return null;
    }

    public String getDelivery_Method()
    {
    	return null;
    }
    
    public boolean isEligibleForShippingDiscount() {
    	return false;
    }
    
    public boolean isLinePriceForInformationOnly()
    {
    	return false;
    }
    
    public List<YPMManualLineAdjustment> getManualAdjustmentList()
    {
    	return null;
    }
    
	/**
	 * lineIndex must be a valid position in the priced line list, and that element must be a
	 * YPMPricedItemLineImpl. For example, index 2 reads the third priced line, while -1 or an
	 * index past the end throws IndexOutOfBoundsException.
	 */
	public Double getUnitPrice()
	{
		YPMPricedItemLineImpl pricedItemLine = (YPMPricedItemLineImpl)priceable.getPricedEntity().getPricedLineList().get(lineIndex);
		return pricedItemLine.getUnit_Price();
	}

	@Override
	public List<YPMManualRuleLineAdjustment> getManualRuleAdjustmentList() 
	{
		return null;
	}

}
