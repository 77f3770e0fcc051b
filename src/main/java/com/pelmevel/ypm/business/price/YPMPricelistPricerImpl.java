/*
 * Prices a set of item lines from price lists active on a pricing date. getPricelistPrices first
 * loads the active headers for the pricing organization and groups each under its master list key.
 * It then creates one priced line per input line, and queries the price list lines of those master
 * lists for the requested item and unit-of-measure pairs. Finally it hands each fetched line to
 * every priced line for its item, once per header in the master's group. The shared lists and maps
 * are filled in this order, and each step reads what the step before built.
 */
package com.pelmevel.ypm.business.price;

import com.pelmevel.shared.dbclasses.YPM_Pricelist_HeaderDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricelist_LineDBHome;
import com.pelmevel.shared.dbi.YPM_Pricelist_Header;
import com.pelmevel.shared.dbi.YPM_Pricelist_Line;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.YPMPricelistPricer;
import com.pelmevel.shared.ypm.priced.pricelistprice.YPMPricelistPrices;
import com.pelmevel.shared.ypm.pricing.YPMPricingItemLine;
import com.pelmevel.shared.ypm.pricing.pricelistprice.YPMPricelistPricing;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDateUtils;
import com.pelmevel.ypm.business.cartPricer.apps.ItemUOMStruct;
import com.pelmevel.ypm.business.price.pricelistprice.priced.YPMPricelistPricedLineImpl;
import com.pelmevel.ypm.business.price.pricelistprice.priced.YPMPricelistPricesImpl;
import com.pelmevel.ypm.business.pricingMgr.apps.pmComergent.bizAPI.PriceListSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YPMPricelistPricerImpl implements YPMPricelistPricer {
  /**
   * Logger used here only to time each phase with begin/end timer pairs.
   */
  private static final YFCLogCategory _cat = YFCLogCategory.instance( YPMPricelistPricerImpl.class);

  public YPMPricelistPrices getPricelistPrices(YFSContext oCtx, YPMPricelistPricing pricelistPricing) {
    _cat.beginTimer("getPricelistPrices");
    YPMPricelistPricesImpl pricelistPrices = new YPMPricelistPricesImpl(oCtx, pricelistPricing);
    Map<String, List<YPM_Pricelist_Header>> pricelistMap = getPricelistHeaderMap(oCtx, pricelistPrices);
    List<YPM_Pricelist_Line> pllineList = new ArrayList<YPM_Pricelist_Line>();   
    // The index must be built before populating, because it maps each item/UOM pair to the priced
    // lines that will receive prices; pllineList is filled in place by this call.
    Map<ItemUOMStruct, List<YPMPricelistPricedLineImpl>> itemLineIndexMap = loadPricelistLineList(oCtx, pricelistMap, pllineList,pricelistPrices, pricelistPricing);       
    populatePricelistPrices(pllineList, itemLineIndexMap, pricelistMap, pricelistPrices);
    _cat.endTimer("getPricelistPrices");
    return pricelistPrices;
  }

  
  /**
   * The previous-key caches only pay off because the lines come sorted by header key, then item,
   * then UOM, so each lookup repeats only when the key changes.
   */
  private void populatePricelistPrices(List<YPM_Pricelist_Line> pllineList, Map<ItemUOMStruct, List<YPMPricelistPricedLineImpl>> itemLineIndexMap, Map<String, List<YPM_Pricelist_Header>> pricelistMap, YPMPricelistPrices prices) {
    _cat.beginTimer("populatePricelistPrices");
        
    String sPrevPLHKey = "";
    String sPrevItemKey = "";
    List<YPM_Pricelist_Header> plhList = null;
    List<YPMPricelistPricedLineImpl> pricedLineList = null;
    Iterator<YPM_Pricelist_Line> pllIter = pllineList.iterator();
    while(pllIter.hasNext()) {
      YPM_Pricelist_Line pll = pllIter.next();
      // Lines outside the pricing date are skipped, e.g. a line starting after the pricing date or
      // ending before it; a null start or end counts as open.
      if((pll.getStart_Date_Active() != null && pll.getStart_Date_Active().after(prices.getPricing_Date())) ||
       (pll.getEnd_Date_Active() != null && pll.getEnd_Date_Active().before(prices.getPricing_Date())))
      continue;
        
       // Line header keys are master keys, because the line query filtered on the keys of
       // pricelistMap, so this fetches the master plus all lists inheriting from it.
       if(!YFCObject.equals(sPrevPLHKey, pll.getPricelist_Header_Key())) {
        plhList = pricelistMap.get(pll.getPricelist_Header_Key());
        sPrevPLHKey = pll.getPricelist_Header_Key();
      }
      Iterator<YPM_Pricelist_Header> plhIter = plhList.iterator();
      while(plhIter.hasNext()) {
        YPM_Pricelist_Header plh = plhIter.next();
        // Only the header whose key equals the line's own key is attached to the line, and only
        // once, so later passes keep it.
        if(YFCObject.equals(pll.getPricelist_Header_Key(), plh.getPricelist_Header_Key()) && !pll.isPricelist_HeaderLoaded())
          pll.setPricelist_Header(plh);            

        ItemUOMStruct itemStruct = new ItemUOMStruct(pll.getItem_ID(), pll.getUnit_Of_Measure());
        if(!YFCObject.equals(itemStruct.getKey(), sPrevItemKey)) {
          pricedLineList = itemLineIndexMap.get(itemStruct);
          sPrevItemKey = (String)itemStruct.getKey();
        }
        Iterator<YPMPricelistPricedLineImpl> pricedlineIter = pricedLineList.iterator();
        while(pricedlineIter.hasNext()) {
          YPMPricelistPricedLineImpl pricedLine = pricedlineIter.next();
          // Each priced line gets this line once per header in the group. For example, if master M
          // has children C1 and C2, a line on M for X/EA is added three times, as (line, M),
          // (line, C1) and (line, C2).
          pricedLine.addPriceByPricelist(pll, plh);
        }
      }            
    }
    _cat.endTimer("populatePricelistPrices");
  }

  private Map<ItemUOMStruct, List<YPMPricelistPricedLineImpl>> loadPricelistLineList(YFSContext oCtx, Map<String, List<YPM_Pricelist_Header>> pricelistMap, List<YPM_Pricelist_Line> pllineList,YPMPricelistPricesImpl pricelistPrices, YPMPricelistPricing pricelistPricing) {
    _cat.beginTimer("loadPricelistLineList");
    YPM_Pricelist_LineDBHome pllDBHome = YPM_Pricelist_LineDBHome.getInstance();
    Map<ItemUOMStruct, List<YPMPricelistPricedLineImpl>> itemLineIndexMap = new HashMap<>();
    PLTQueryBuilder pricelistLineQry = new PLTQueryBuilder(pllDBHome, true);    
    // The array is sized to the key set, so toArray fills it in place; these master keys form the
    // IN filter.
    String [] masterPLHKeys = new String [pricelistMap.size()];
    pricelistMap.keySet().toArray(masterPLHKeys);
    pricelistLineQry.appendOpenParenthesis()
                    .append(pllDBHome.getColumnName("StartDateActive")).append(" IS NULL ").appendOR()
                    .appendYTimestamp(pllDBHome.getColumnName("StartDateActive"), "<=", pricelistPrices.getPricing_Date())
                    .appendCloseParenthesis()
                    .appendAND()
                    .appendOpenParenthesis()
                    .append(pllDBHome.getColumnName("EndDateActive")).append(" IS NULL ").appendOR()
                    .appendYTimestamp(pllDBHome.getColumnName("EndDateActive"), ">=", pricelistPrices.getPricing_Date())
                    .appendCloseParenthesis()
                    .appendAND()
                    .appendString(pllDBHome.getColumnName("PricingStatus"), "=", "ACTIVE");
    
    pricelistLineQry.appendAND().appendStringForIN(pllDBHome.getColumnName("PricelistHeaderKey"), masterPLHKeys);
    pricelistLineQry.appendAND().appendOpenParenthesis();
    
    Iterator<YPMPricingItemLine> iter  = pricelistPricing.getPricingLineList().iterator();
    while(iter.hasNext()) {
      YPMPricingItemLine inputLine = iter.next();
      ItemUOMStruct itemStruct = new ItemUOMStruct(inputLine.getItem_Id(), inputLine.getUom());
      List<YPMPricelistPricedLineImpl> temp = null;
      // Repeated item/UOM input lines share one list, so only the first occurrence adds a query
      // clause.
      if(itemLineIndexMap.containsKey(itemStruct)) {
        temp = itemLineIndexMap.get(itemStruct);
      } else {
        temp = new ArrayList<> ();
        itemLineIndexMap.put(itemStruct, temp);
        // OR goes before every clause except the first. Inputs A/EA, B/EA, A/EA give ((A and EA)
        // OR (B and EA)), with the third line reusing A's list.
        if(itemLineIndexMap.size() > 1) pricelistLineQry.appendOR();
        pricelistLineQry.appendOpenParenthesis().appendString(pllDBHome.getColumnName("ItemID"), "=", inputLine.getItem_Id()).appendAND().appendString(pllDBHome.getColumnName("UnitOfMeasure"), "=", inputLine.getUom()).appendCloseParenthesis();
      }
      
      // A priced line is made and registered for every input line, even when no query runs, so
      // every input line appears in the result.
      YPMPricelistPricedLineImpl pricedLine = new YPMPricelistPricedLineImpl(pricelistPrices, inputLine);
      
      temp.add(pricedLine);        
      pricelistPrices.addPricedLineList(pricedLine);
    }

    pricelistLineQry.appendCloseParenthesis();
    // With no headers the IN list would be empty, so the query is skipped and pllineList stays
    // empty; it is also skipped when there are no input lines, since the item group would be
    // empty.
    if(pricelistMap.size() <= 0) {
      _cat.debug("PricelistPricer :: No active price list headers found ..... ");
    } else if(itemLineIndexMap.size() > 0) {
      // This ordering is what populatePricelistPrices relies on for its key caches.
      pllDBHome.listWithWhere(oCtx, pricelistLineQry,"ORDER BY PRICELIST_HDR_KEY, ITEM_ID, UOM", pllineList, Integer.MAX_VALUE);
    }
    _cat.endTimer("loadPricelistLineList");
    return itemLineIndexMap;
  }

  
  private Map<String, List<YPM_Pricelist_Header>> getPricelistHeaderMap(YFSContext oCtx, YPMPricelistPricesImpl prices) {
    _cat.beginTimer("getPricelistHeaderMap");
    Map<String, List<YPM_Pricelist_Header>> plhMap = new HashMap<> ();
        
    // The interval's element 1 serves as the upper bound on start and element 0 as the lower bound
    // on end, so the query keeps headers whose active range overlaps the interval.
    List<YTimestamp> dateList = PriceListSearch.getDateIntervalForADate(prices.getPricing_Date());

    YPM_Pricelist_HeaderDBHome plDBHome = YPM_Pricelist_HeaderDBHome.getInstance();
    // Query PLT table to get all active records for this org
    PLTQueryBuilder pricelistQry = new PLTQueryBuilder(plDBHome, true);
    pricelistQry.appendString(plDBHome.getColumnName("OrganizationCode"), "=", prices.getPricingOrgCode());
    pricelistQry.appendAND();
    pricelistQry.appendString(plDBHome.getColumnName("PricingStatus"), "=", "ACTIVE");        
    pricelistQry.appendAND().appendOpenParenthesis();
        pricelistQry.appendYTimestamp(plDBHome.getColumnName("StartDateActive"), "<=", dateList.get(1)).appendAND()
                            .appendYTimestamp(plDBHome.getColumnName("EndDateActive"), ">=", dateList.get(0));
    pricelistQry.appendCloseParenthesis();
    List<YPM_Pricelist_Header> plhList = new ArrayList<>();
    plDBHome.listWithWhere(oCtx, pricelistQry, plhList, Integer.MAX_VALUE);
    
    // The query uses a date interval around the pricing date, so drop headers
    // not active on the pricing date itself and group the rest by master price list
    Iterator<YPM_Pricelist_Header> iter = plhList.iterator();
    while(iter.hasNext()) {
      YPM_Pricelist_Header oPLH = iter.next();
      if(YFCDateUtils.GT(oPLH.getStart_Date_Active(), prices.getPricing_Date(), true) ||
          YFCDateUtils.LT(oPLH.getEnd_Date_Active(), prices.getPricing_Date(), true)) {
        iter.remove();
        continue;
      }
        
       String sMasterPLHKey = "";
       List<YPM_Pricelist_Header> temp = null;
       // A master list groups under its own key, and any other list groups under the key it
       // inherits from. Master and children therefore end up in one list, in query order.
       if(oPLH.isMasterPricelist()) {
         sMasterPLHKey = oPLH.getPricelist_Header_Key();
       } else {
         sMasterPLHKey = oPLH.getInherit_From_Pricelist_Header_Key();
       }
       
       // A child can be read before its master, so the group list is created by whichever header
       // arrives first.
       if(plhMap.containsKey(sMasterPLHKey)) {
         temp = plhMap.get(sMasterPLHKey);
       } else {
         temp = new ArrayList<> ();
         plhMap.put(sMasterPLHKey, temp);
       }

       temp.add(oPLH);
    }

    _cat.endTimer("getPricelistHeaderMap");
    return plhMap;

  }    

    
}
