/*
 * Holds one map entry's aggregated quantity, starting at 0.0, together with a list of integer
 * sibling indexes that are added one at a time.
 */
package com.pelmevel.ypm.business.pricingMgr.apps.pmComergent.core;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the Wrapper class for putting the aggregated units in a Map.
 */
public class AggregatedQuantityMapValue
{
  private Double aggregatedQty = 0.0;
  private List<Integer> siblingIndexList = null;

  public AggregatedQuantityMapValue()
  {
    super();
  }

  public Double getAggregatedQuantity()
  {
    return aggregatedQty;
  }

  public void setAggregatedQuantity(Double aggregatedQty)
  {
    this.aggregatedQty = aggregatedQty;
  }

  public void addToSiblingList(int index)
  {
    // The list is created on the first add, so getSiblingList returns null until then and callers
    // must check for that.
    if(siblingIndexList == null)
    {
      siblingIndexList = new ArrayList<>();
    }
    siblingIndexList.add(index);
  }

  public List<Integer> getSiblingList()
  {
    return siblingIndexList;
  }

}
