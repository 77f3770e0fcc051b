/*
 * Wraps an item/UOM struct and an optional index into a map key whose hash and equality both rest
 * on one string made from the struct's key followed by the index.
 */
package com.pelmevel.ypm.business.pricingMgr.apps.pmComergent.core;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.ypm.business.cartPricer.apps.ItemUOMStruct;

/**
 * This is the Wrapper class for putting the aggregated units in a Map.
 */
public class AggregatedQuantityMapKey
{
  private ItemUOMStruct sku_uom = null;
  private Integer index = null;

  public AggregatedQuantityMapKey(ItemUOMStruct sku_uom, Integer index)
  {
    this.sku_uom = sku_uom;
    this.index = index;
  }

  public Integer getIndex()
  {
    return index;
  }

  public ItemUOMStruct getSku_Uom()
  {
    return sku_uom;
  }

  public Object getKey()
  {
    Object sku_uom_key = sku_uom.getKey();
    // A null index adds nothing, so such a key compares by the struct's key alone, while an index
    // of 3 appends "3" to it.
    String indexKey = (index == null) ? "" : index.toString();
    return ""+sku_uom_key + indexKey;
  }

  public int hashCode()
  {
    return getKey().hashCode();
  }

  public boolean equals(Object o)
  {
    if(o != null && o instanceof AggregatedQuantityMapKey)
    {
      AggregatedQuantityMapKey other = (AggregatedQuantityMapKey)o;
      return YFCObject.equals(getKey(),other.getKey());
    }
    else
    {
      return false;
    }
  }
}
