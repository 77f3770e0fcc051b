/*
 * Pairs a price list line with a price list header and a context, works out and caches the line's
 * per-unit price, and orders pairs by that price. The base price is the line's list price with its
 * percent and absolute adjustments applied. The header's override adjustments are then applied on
 * top, and the result is rounded with the "Pricing" system rule's unit precision for the
 * organization. compareTo calls getUnitPrice on both sides, so sorting fills each pair's cache on
 * first use.
 */
package com.pelmevel.ypm.business.pricingMgr.apps.pmComergent.core;

import com.pelmevel.shared.dbi.YPM_Pricelist_Header;
import com.pelmevel.shared.dbi.YPM_Pricelist_Line;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCDoubleUtils;

/**
 * Helper class to keep data of Pricelist Line and the corresponding Pricelist
 * in one place and to compare the line with other line.
 */
class PricelistLineHeaderStruct implements Comparable<PricelistLineHeaderStruct>
{
  private static final YFCLogCategory _cat = YFCLogCategory.instance(PricelistLineHeaderStruct.class); 
  private YPM_Pricelist_Line plLine = null;
  private YPM_Pricelist_Header plHdr = null;
  /**
   * Filled by the first getUnitPrice call that has a line; it stays null while the line is null,
   * so that case is checked again on every call.
   */
  private Double computedUnitPrice = null;
  private final int BIGGER = 1;
  private final int EQUAL = 0;
  private final int SMALLER = -1;
  private YFSContext oCtx = null;

  public PricelistLineHeaderStruct(YFSContext oCtx, YPM_Pricelist_Line plLine, YPM_Pricelist_Header plHdr)
  {
    this.plHdr = plHdr;
    this.plLine = plLine;
    this.oCtx = oCtx;
  }

  public YPM_Pricelist_Line getPricelist_Line()
  {
    return this.plLine;
  }

  public YPM_Pricelist_Header getPricelist_Header()
  {
    return plHdr;
  }

  public YFSContext getContext()
  {
    return oCtx;
  }

  /**
   * Returns String in format 
   * Pricelist line = <PLKEY> Pricelist is = <PLKEY>
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Pricelist line = ").append((plLine != null)? plLine.getPricelist_Line_Key() : "null").append(" ");
    sb.append("Pricelist is = ").append((plHdr != null)?  plHdr.getPricelist_Header_Key() : "null");
    return sb.toString();
  }

  /**
   * Computes the per UOM price for thisline/header combination. 
   *  
   */
  public Double getUnitPrice()
  {
    if(computedUnitPrice != null)
    {
      return computedUnitPrice;
    }

    if(plLine == null)
    {
      return null;
    }

    Double listPrice = plLine.getList_Price();
    // Missing line values count as zero, so a line with no list price starts from a base of zero
    // before the adjustments.
    listPrice = (listPrice == null)? 0 : listPrice.doubleValue();
    Double absoluteAdjustment = plLine.getAbsolute_Adjustment();
    absoluteAdjustment = (absoluteAdjustment == null)? 0 : absoluteAdjustment.doubleValue();

    Double percentAdjustment = plLine.getPercent_Adjustment();
    percentAdjustment = (percentAdjustment == null)? 0 : percentAdjustment.doubleValue();

    YFCDataBuf oDataBuf = new YFCDataBuf();
    // The precision rule is looked up with the organization of the header reached through the
    // line, not through plHdr.
    oDataBuf.append("EnterpriseCode", plLine.getPricelist_Header().getOrganization_Code());
    
    String sUnitPricision =
      YSCFactory.getCache(oCtx).getSystemRules(
        oCtx,
        oDataBuf,
        "Pricing",
        "PRICING_PRECISION_FOR_AN_UNIT");
    // Integer.parseInt throws NumberFormatException if the rule value is not an integer.
    int nUnitPricision = Integer.parseInt(sUnitPricision);
    
    // For example, a list price of 100 with a percent adjustment of 10 and an absolute adjustment
    // of -5 gives 100 * 1.1 - 5 = 105.
    Double baseUnitPrice =  (listPrice * (1 + (percentAdjustment/100))) + absoluteAdjustment;
    if(plHdr == null)
    {
      computedUnitPrice = YFCDoubleUtils.roundOff(baseUnitPrice, nUnitPricision);
    }
    else
    {
      Double absOverride = plHdr.getAbsolute_Adjustment_Override();
      absOverride = (YFCObject.isVoid(absOverride))? 0 : absOverride.doubleValue();
      Double percentOverride = plHdr.getPercent_Adjustment_Override();
      percentOverride = (YFCObject.isVoid(percentOverride))? 0 : percentOverride.doubleValue();
      // Continuing the example, a percent override of 20 and an absolute override of 2 give 105 *
      // 1.2 + 2 = 128, which is then rounded.
      Double unitPrice = (baseUnitPrice  * (1+ (percentOverride /100) )) + absOverride;
      computedUnitPrice = YFCDoubleUtils.roundOff(unitPrice, nUnitPricision);
    }
    if(_cat.isVerboseEnabled()){
      _cat.verbose("Unit price of "+toString()+" = "+computedUnitPrice);
    }
    return computedUnitPrice;
  }

  /**
   * Compares current instance with other by comparing their unit price. If current 
   * instance's unit price is greater than other's then current gets BIGGER
   */ 
  public int compareTo(PricelistLineHeaderStruct obj)
  {
    // Either call may do the system-rule lookup and fill the cache if that price has not yet been
    // computed.
    Double myUnitPrice = getUnitPrice();
    Double otherUnitPrice = obj.getUnitPrice();

    // A pair with no price, which only happens when its line is null, sorts below any priced pair,
    // and two unpriced pairs are equal.
    if(myUnitPrice == null && otherUnitPrice == null)
    {
      return EQUAL;
    }
    if(myUnitPrice != null && otherUnitPrice == null)
    {
      return BIGGER;
    }
    if(myUnitPrice == null && otherUnitPrice != null)
    {
      return SMALLER;
    }
    if(myUnitPrice.doubleValue() == otherUnitPrice.doubleValue())
    {
      return EQUAL;
    }
    // The result is only ever 1, 0 or -1. For example, 12.5 against 10 gives BIGGER and 10 against
    // 12.5 gives SMALLER.
    return (((myUnitPrice.doubleValue() - otherUnitPrice.doubleValue()) > 0 )? BIGGER : SMALLER);
  }
}
