/*
 * Presents a priceable order entity as a priced order: header totals, adjustments, coupons, manual
 * rules, shipping info and priced lines, bound to XML through the name map in the static block.
 * Most getters follow one order of lookup: a value set through the setter wins; otherwise, once a
 * rule state exists, the value is read from it; otherwise it comes from the input entity or is
 * null. Priced lines are built lazily from the entity's pricing lines and cached, and both the XML
 * writer and reader walk that same cached list. When writing and reading "LineItems", price-locked
 * lines are skipped, so the two sides pair up by position; "OrderLines" input is read into every
 * line.
 */
package com.pelmevel.ypm.business.price.order.priced;

import com.comergent.api.appservices.rulesEngine.IStateEntry;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.priced.YPMAdjustment;
import com.pelmevel.shared.ypm.priced.YPMPricedCouponLine;
import com.pelmevel.shared.ypm.priced.YPMPricedManualRuleAdjustment;
import com.pelmevel.shared.ypm.priced.YPMPricedOrder;
import com.pelmevel.shared.ypm.priced.YPMPricedShipInfo;
import com.pelmevel.shared.ypm.pricing.YPMManualHeaderAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMManualRuleHeaderAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMPricingCouponLine;
import com.pelmevel.shared.ypm.pricing.YPMPricingShipInfo;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntity;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntityLine;
import com.pelmevel.ypm.business.price.item.priced.YPMAdjustmentImpl;
import com.pelmevel.ypm.business.price.item.priced.YPMPricedItemImpl;
import com.pelmevel.ypm.business.price.order.pricing.YPMManualHeaderAdjustmentImpl;
import com.pelmevel.ypm.util.YPMXMLAwareSupport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class YPMPricedOrderImpl extends YPMPricedItemImpl implements YPMPricedOrder {

    //////////////////////////////////////////////////////////////////
    /**  Log4J category instance for logging */
    public static final YFCLogCategory _cat=YFCLogCategory.instance(YPMPricedOrderImpl.class);

    //////////////////////////////////////////////////////////////////
    public YPMPricedOrderImpl(YFSContext  oCtx, IYPMPriceableEntity priceableEntity) {
        super(oCtx, priceableEntity); 
        YPMPricingShipInfo pricingShipInfo = getPriceableEntity().getPricing_Ship_Info();
        // Priced shipping info is built only when the entity carries pricing ship info and
        // shipping rule execution is not suppressed; otherwise getPriced_Ship_Info returns null
        // until the setter is called.
        if ((pricingShipInfo != null) && (getPriceableEntity().isShippingRuleExecutionSuppressed() == false) ) {
            // The new ship info gets this order as its parent, so it is created here, after super
            // has set up the entity.
            YPMPricedShipInfoImpl pricedShipInfo = new YPMPricedShipInfoImpl(oCtx, pricingShipInfo, this);
            setPriced_Ship_Info(pricedShipInfo);
        }
    }


    ////////////////////////////////////////////////////////////////////////////
    /**
     *  Returns the list of priced line items in this order.
     */
    private List pricedLineList = new ArrayList();

    /**
     * An empty cache triggers a build, so an entity with zero pricing lines is rebuilt (to an
     * empty list) on every call. Each priced line gets its index, its entity line and this order
     * as parent; the cached list itself is returned, so callers and both XML methods share the
     * same line objects.
     */
    public List getPricedLineList()  {
        if (pricedLineList.size() <= 0) {
            List inputLineList = getPriceableEntity().getPricingLineList();
            // The list is replaced rather than cleared, so a list handed out by an earlier call is
            // not changed by the rebuild.
            pricedLineList = new ArrayList(); 

            for (int i=0; i<inputLineList.size(); i++) {
                YPMPricedOrderLineImpl pricedLine = new YPMPricedOrderLineImpl(oCtx, i,(IYPMPriceableEntityLine) inputLineList.get(i), this);
                pricedLineList.add(pricedLine);
            }
        }
        return pricedLineList;
    }

    ////////////////////////////////////////////////////////////////////////


    private static Map<String, String> _attrMap = new LinkedHashMap<String, String>();

    ////////////////////////////////////////////////////////////////////////
    static {
        // Keys are the XML names, values the property names exposed by this class's accessors (for
        // example "Order_Total" with getOrder_Total). LinkedHashMap keeps the order of insertion.
        _attrMap.put("PricingDate",   "Pricing_Date");
        _attrMap.put("OrderReference","Order_Reference");
        _attrMap.put("Currency",   "Currency");
        _attrMap.put("SuppressRuleExecution",   "IsRuleExecutionSuppressed");
        _attrMap.put("EnterpriseCode",  "Enterprise_Code");
        _attrMap.put("OrganizationCode",  "Organization_Code");
        _attrMap.put("CustomerID",  "Customer_Id");
        // "IsShippingRuleExecutionSuppressed" matches getIsShippingRuleExecutionSuppressed below,
        // which exists so this name has a get-prefixed accessor.
        _attrMap.put("SuppressShipping",  "IsShippingRuleExecutionSuppressed");
        _attrMap.put("OrderTotal",  "Order_Total");
        _attrMap.put("OrderAdjustment",  "Order_Adjustment");
        _attrMap.put("Subtotal",  "Subtotal");
        _attrMap.put("LinePriceTotal",  "Line_Price_Total");
        _attrMap.put("SelectionCriteria",  "Selection_Criteria");
        _attrMap.put("ManualRuleAdjustments", "PricedManualRuleAdjustmentList");
        _attrMap.put("ApplicableManualRules", "ApplicableManualRuleList");
        _attrMap.put("ApplicableManualRuleSummary", "ApplicableManualRuleSummary");

        _attrMap.put("ManualAdjustments", "ManualAdjustmentList");
        _attrMap.put("Adjustments", "AdjustmentList");
        _attrMap.put("AdjustmentSummary", "AdjustmentSummary");
        _attrMap.put("Coupons", "PricedCouponLineList");
        // "LineItems" and "OrderLines" both name PricedLineList; they differ only in how
        // readChildListXMLForListElement pairs elements with lines.
        _attrMap.put("LineItems", "PricedLineList");
        _attrMap.put("OrderLines", "PricedLineList");
        _attrMap.put("Shipping", "Priced_Ship_Info");
        _attrMap.put("PricelistHeaderListToSelect","PriceListHeaderListToSelect");
        _attrMap.put("RunCatalogOnlyRules","RunCatalogOnlyRules");
        _attrMap.put("SuggestManualRuleAdjustments","SuggestManualRuleAdjustments");
    }

    /**
     * Returns the shared static map itself, so a change made through it affects every instance.
     */
    public Map<String, String> getRegisteredXMLAttributeMap() {
        return _attrMap;
    }


    ////////////////////////////////////////////////////////////////////////
    private Double orderTotal = null;
    /**
     * A null field means "not set": the value then comes from the rule state entry "orderTotal",
     * or is null if rules have not run. Passing null to the setter restores this fallback.
     */
    public Double getOrder_Total() {

        if (orderTotal == null) {
            return getNumericValue("orderTotal");
        } else
            return orderTotal;
    }

    /**
     * Overrides the rule-state value for this instance only.
     */
    public void setOrder_Total(Double amount) {
        orderTotal = amount;

    }

    /////////////////////////////////////////////////////////////////////////
    private YPMPricedShipInfo pricedShipInfo = null;
    /**
     * No fallback: this is whatever the constructor or the setter stored, possibly null.
     */
    public YPMPricedShipInfo getPriced_Ship_Info()
    {
        return pricedShipInfo;
    }
    public void setPriced_Ship_Info(YPMPricedShipInfo shipInfo)
    {
        this.pricedShipInfo = shipInfo;
    }
    /////////////////////////////////////////////////////////////////////////////
    private Double subTotal = null;
    /**
     * Falls back to the rule state property "orderSubTotal", whose name differs from the accessor
     * name.
     */
    public Double getSubtotal() {
        if (subTotal == null) {
            return getNumericValue("orderSubTotal");
        } else
            return subTotal;
    }

    public void setSubtotal(Double amount) {
        subTotal = amount;

    }

    ///////////////////// Boolean Scalar Members of this class ////////////////////////

    public boolean isShippingRuleExecutionSuppressed() {
        // Always read from the entity; this class has no setter or cached copy for it.
        return getPriceableEntity().isShippingRuleExecutionSuppressed();
    } 
    
    public boolean getIsShippingRuleExecutionSuppressed() {
        return isShippingRuleExecutionSuppressed();
    } 
    
    /**
     * Delegates to the entity on each call, like getSuggestManualRuleAdjustments.
     */
    public boolean getRunCatalogOnlyRules() {
        return getPriceableEntity().runCatalogOnlyRules();
    } 

    public boolean getSuggestManualRuleAdjustments() {
        return getPriceableEntity().suggestManualRuleAdjustments();
    }
    ///////////////////////////////////////////////////////////////////////////

    private Double linePriceTotal = null;
    /**
     * Same fallback pattern as getOrder_Total, using the "linePriceTotal" rule state entry.
     */
    public Double getLine_Price_Total() {
        if (linePriceTotal == null) {
            return getNumericValue("linePriceTotal");
        } else
            return linePriceTotal;
    }

    public void setLine_Price_Total(Double amount) {
        linePriceTotal = amount;

    }

    //////////////////////////////////////////////////////////////////
    private Double orderAdjustment = null;
    /**
     * Same fallback pattern, using the "orderAdjustment" rule state entry.
     */
    public Double getOrder_Adjustment() {
        if (orderAdjustment == null) {
            return getNumericValue("orderAdjustment");
        } else
            return orderAdjustment;
    }

    public void setOrder_Adjustment(Double amount) {
        orderAdjustment = amount;

    }

    //////////////////////////////////////////////////////////////////
    private List<YPMPricedCouponLine>  pricedCouponLineList=null;
    /**
     * Caches coupons converted from the entity input, so they are converted only once when no rule
     * state exists.
     */
    private List<YPMPricedCouponLine>  pricingCouponLineList=null;
    public void setPricedCouponLineList(List<YPMPricedCouponLine> pricedCouponLineList) {
        this.pricedCouponLineList = pricedCouponLineList;
    }


    /**
     * Three sources in turn: the set list; else the rule state's coupon execution status list,
     * fetched again on each call and not cached; else the converted input coupons. Once a rule
     * state appears, the input cache is no longer returned.
     */
    public List<YPMPricedCouponLine> getPricedCouponLineList() {
        if(pricedCouponLineList==null){
            //if rules were executed get from the rule state
            if( getRuleState()!=null ) return getRuleState().getCouponExecutionStatusList();
            //else from input
            if(pricingCouponLineList==null){
                pricingCouponLineList =new ArrayList<YPMPricedCouponLine>();
                List <YPMPricingCouponLine> inputCoupons=getPriceableEntity().getCouponLineList();
                // An entity with no coupon list yields an empty list, not null.
                if(inputCoupons!=null){
                    Iterator< YPMPricingCouponLine> iter=inputCoupons.iterator();
                    while(iter.hasNext()){
                        YPMPricingCouponLine inputCoupon=iter.next();
                        // Each input coupon is wrapped, so the returned list holds priced coupon
                        // objects.
                        YPMPricedCouponLineImpl aCoupon=new YPMPricedCouponLineImpl(inputCoupon);
                        pricingCouponLineList.add(aCoupon);
                    }
                }
            }
            return pricingCouponLineList;
        } 
        return pricedCouponLineList;
    }



    ////////////////////////////////////////////////////////////////////
    private List<YPMAdjustment> adjustmentList=null;
    /**
     * With neither a set list nor a rule state, this returns null rather than an empty list.
     */
    public List<YPMAdjustment> getAdjustmentList() {
        if ( (adjustmentList==null) && (getRuleState()!=null) )  {
            return getRuleState().getOrderAdjusmtentList(null);
        } else
            return adjustmentList;
    }
    public void setAdjustmentList(List<YPMAdjustment> adjustmentList) {
        this.adjustmentList = adjustmentList;
    }

    ////////////////////////////////////////////////////////////////////
    private List<YPMManualHeaderAdjustment> manualAdjustmentList=null;
    /**
     * On the first call with an unset field, the entity's list is stored in the field, so later
     * calls and the setter both bypass the entity. If the entity returns null, the field stays
     * null and the entity is asked again next time.
     */
    public List<YPMManualHeaderAdjustment> getManualAdjustmentList() {
        //If none was set, get list of manual adjustments from the priceable entity
        if (manualAdjustmentList ==null){
            manualAdjustmentList = getPriceableEntity().getManualAdjustmentList();

            if( manualAdjustmentList !=null && manualAdjustmentList.size()>0 ) { 
                // Only the first element is checked; if it does not extend YPMXMLAwareSupport,
                // every element is treated the same and wrapped in YPMManualHeaderAdjustmentImpl.
                if(!YPMXMLAwareSupport.class.isAssignableFrom(manualAdjustmentList.get(0).getClass()) ){
                    //Convert to a YPMManualHeaderAdjustmentImpl list
                    List tempManualAdjustmentList = new ArrayList();
                    Iterator iter= manualAdjustmentList.iterator();
                    while(iter.hasNext()){
                        YPMManualHeaderAdjustment adj=(YPMManualHeaderAdjustment)iter.next();
                        tempManualAdjustmentList.add(new YPMManualHeaderAdjustmentImpl(adj));
                    }

                    // The stored list is the wrapped copy, so the entity's own list is left as it
                    // was.
                    manualAdjustmentList = tempManualAdjustmentList;
                }    
            }
        }
        return manualAdjustmentList;

    }
    public void setManualAdjustmentList(List<YPMManualHeaderAdjustment> manualAdjustmentList) {
        this.manualAdjustmentList =manualAdjustmentList;
    }



    /////////////////////////////////////////////////////////////////
    private List<YPMAdjustment> adjustmentSummaryList = null;
    /**
     * Same pattern as getAdjustmentList: a set value wins, else the rule state summary, else null.
     */
    public List<YPMAdjustment> getAdjustmentSummary() {
        if ((adjustmentSummaryList == null) && (getRuleState() != null)) {
            return getRuleState().getAdjustmentSummary();
        } else
            return adjustmentSummaryList;
    }
    public void setAdjustmentSummary(List<YPMAdjustment> adjustmentSummaryList) {
        this.adjustmentSummaryList = adjustmentSummaryList;
    }

    /////////////////////////////////////////////////////////////////////////
    protected Double getNumericValue(String propertyName) {
        // Without a rule state every numeric fallback yields null, so totals read before rules run
        // are null unless set.
        if (getRuleState() == null) {
            return null;
        }
        // All numeric values are looked up under the "cart" path.
        String path = "cart";
        IStateEntry  numericStateEntry =  getRuleState().getStateEntry(path, propertyName);
        // A missing entry or property gives null; the property value is cast to Double.
        if ((numericStateEntry != null) &&
            (numericStateEntry.getProperty() != null))
            return (Double) numericStateEntry.getProperty().getValue();
        else
            return null;
    }



    /////////////////////////////////////////////////////////////////////////
    public boolean appendChildListXMLForListElement(String sListElementName, YFCElement retVal, YFCElement template)  {


        // Handles only "LineItems"; any other name returns false and is left unhandled here.
        if (equals(sListElementName,"LineItems") ) {
            // The LineItems element is always appended, even when no line is written.
            YFCElement listChild = retVal.getOwnerDocument().createElement("LineItems");
            retVal.appendChild(listChild);
            YFCElement lineItemTemplate = (template == null) ? null:template.getChildElement("LineItem");
            // A template without a "LineItem" child writes an empty LineItems element; with no
            // template at all, every unlocked line is written untemplated.
            if ((template == null) || (lineItemTemplate != null)) {
                for (Iterator i = getPricedLineList().iterator(); i.hasNext(); ) {
                    YPMPricedOrderLineImpl anObj = (YPMPricedOrderLineImpl) i.next();

                    // Price-locked lines are left out, so the output holds only unlocked lines, in
                    // list order, which the reader relies on.
                    if ( anObj.isPriceLocked() ) {
                                continue;
                            }

                    // Each line writes itself as a "LineItem" element in the same document as its
                    // parent.
                    YFCElement child = anObj.getXML(listChild.getOwnerDocument(), lineItemTemplate, "LineItem");
                    listChild.appendChild(child);
                }
            }
            return true;
        }  

        return false;
    }
    /**
     * For "LineItems", LineItem children are paired in order with unlocked lines only. Example:
     * lines A (locked), B, C and two LineItem children give B the first and C the second; extra
     * children are ignored.
     */
    public boolean readChildListXMLForListElement(String sListElementName, YFCElement listElem) {

        // For Line Items, skipping price-locked lines
        if (equals(sListElementName,"LineItems") ) {
 

            Iterator lineXMLIter = listElem.getChildren("LineItem").iterator();
            Iterator lineIter = getPricedLineList().iterator();
            while (lineIter.hasNext()) {
                YPMPricedOrderLineImpl pricedOrderLine = (YPMPricedOrderLineImpl) lineIter.next();
                if ( pricedOrderLine.isPriceLocked() ) {
                    continue;
                }

                // Fewer LineItem children than unlocked lines raises YPM10044, carrying the count
                // of all child nodes of the list element.
                if (!lineXMLIter.hasNext()) {
                     YFCException yex = new YFCException("YPM10044");
                     yex.setAttribute("UserExit Output : LineItems",
                     Integer.toString(listElem.getChildNodes().getLength()));                     
                    throw yex;
                }
                YFCElement lineElem = (YFCElement)lineXMLIter.next();
                // Each line reads its new values from the matched element.
                pricedOrderLine.readXML(lineElem);
            }            return true;
        }  
       // For Priced Lines 
        if (equals(sListElementName,"OrderLines") ) {

            // For "OrderLines", the number of OrderLine elements must be at least the number of
            // priced lines, locked ones included; otherwise YPM10087 is raised with both counts.
            if( listElem.getElementsByTagName("OrderLine").getLength()<getPricedLineList().size() ) {
                 YFCException yex = new YFCException("YPM10087"); 
                 yex.setAttribute("UserExit Input : LineItems",
                 Integer.toString(getPricedLineList().size()));
                 yex.setAttribute("UserExit Output : LineItems",
                 Integer.toString(listElem.getElementsByTagName("OrderLine").getLength()));                     
                throw yex;
            } 
            
 

            Iterator lineXMLIter = listElem.getChildren("OrderLine").iterator();
            Iterator lineIter = getPricedLineList().iterator();
            // No locked-line skipping here: every priced line reads the next OrderLine child in
            // order, and extra children are ignored.
            while (lineIter.hasNext()) {
                YPMPricedOrderLineImpl pricedOrderLine = (YPMPricedOrderLineImpl) lineIter.next();
                YFCElement lineElem = (YFCElement)lineXMLIter.next();
                pricedOrderLine.readXML(lineElem);
            }
            // True tells the caller this list element was fully handled.
            return true;
        }  

        return false;
    }
    
    /////////////////////////////////////////////////////////////////////
    protected Object getNewObjectForElementName(String sElementName)
    {
        // Create an Object as part of readXML to handle the Template meta data
        if (equals(sElementName,"Adjustments") || equals(sElementName,"AdjustmentSummary") || equals(sElementName,"ApplicableManualRules") || equals(sElementName,"ApplicableManualRuleSummary") )
            return new ArrayList();
        else if (equals(sElementName,"Adjustment") || equals(sElementName,"ApplicableManualRule") )
            return new YPMAdjustmentImpl(oCtx, getPriceableEntity(), null);
        else if (equals(sElementName,"Coupons") )
            return new ArrayList();
        else if (equals(sElementName,"Coupon") )
            return new YPMPricedCouponLineImpl();
        else
            return null;  // we don't know the object to create
    }
    
    
    ///////////////////////////////////////////////////////////////////////////////////////
    private List<YPMPricedManualRuleAdjustment>  pricedManualRuleAdjustmentList=null;
    /**
     * Caches manual rule adjustments converted from the entity input, mirroring
     * pricingCouponLineList.
     */
    private List<YPMPricedManualRuleAdjustment>  pricingManualRuleAdjustmentList=null;
    public void setPricedManualRuleAdjustmentList(List<YPMPricedManualRuleAdjustment> pricedManualRuleAdjustmentList) {
        this.pricedManualRuleAdjustmentList = pricedManualRuleAdjustmentList;
    }


    /**
     * Same three-source order as getPricedCouponLineList: the set list, else the rule state's
     * manual rule execution status list, else the converted input, built once.
     */
    public List<YPMPricedManualRuleAdjustment> getPricedManualRuleAdjustmentList() { 

        if(pricedManualRuleAdjustmentList==null){
            //if rules were executed get from the rule state
            if( getRuleState()!=null ){ 
                return getRuleState().getManualRuleExecutionStatusList(null);
            }
            //else from input
            if(pricingManualRuleAdjustmentList==null){
                pricingManualRuleAdjustmentList =new ArrayList<YPMPricedManualRuleAdjustment>();
                List <YPMManualRuleHeaderAdjustment> inputManualRuleAdjustmentList = getPriceableEntity().getManualRuleAdjustmentList();
                // A missing input list yields an empty list, not null.
                if (inputManualRuleAdjustmentList != null) {
                    Iterator< YPMManualRuleHeaderAdjustment> iter=inputManualRuleAdjustmentList.iterator();
                    while(iter.hasNext()){
                        YPMManualRuleHeaderAdjustment inputManualRuleAdjustment=iter.next();
                        // Each input header adjustment is wrapped in a priced manual rule
                        // adjustment.
                        YPMPricedManualRuleAdjustmentImpl aManualRuleAdjustment=new YPMPricedManualRuleAdjustmentImpl(inputManualRuleAdjustment);
                        pricingManualRuleAdjustmentList.add(aManualRuleAdjustment);
                    }
                }
            }
            return pricingManualRuleAdjustmentList;
        } 
            return pricedManualRuleAdjustmentList;
    }
    /////////////////////////////////////////////////////////////////
    private List<YPMAdjustment> applicableManualRuleList = null;
    /**
     * A set list wins, else the rule state's applicable manual rules, else null.
     */
    public List<YPMAdjustment> getApplicableManualRuleList() {
        if ((applicableManualRuleList == null) && (getRuleState() != null)) {
            return getRuleState().getApplicableManualRuleList(null);
        } else
            return applicableManualRuleList;
    }
    public void setApplicableManualRuleList(List<YPMAdjustment> applicableManualRuleList) {
        this.applicableManualRuleList = applicableManualRuleList;
    }
    /////////////////////////////////////////////////////////////////
    private List<YPMAdjustment> applicableManualRuleSummaryList = null;
    public void setApplicableManualRuleSummary(List<YPMAdjustment> applicableManualRuleSummaryList) {
        this.applicableManualRuleSummaryList = applicableManualRuleSummaryList;
    }
    /**
     * Same pattern, using the rule state's applicable manual rule summary.
     */
    public List<YPMAdjustment> getApplicableManualRuleSummary() {
        if ((applicableManualRuleSummaryList == null) && (getRuleState() != null)) {
            return getRuleState().getApplicableManualRuleSummary();
        } else
            return applicableManualRuleSummaryList;
    }

   //////////////////////////////////////////////////////////////////////
    protected boolean appendChildXMLForElement(String sChildElementName, YFCElement retVal, YFCElement template) {
       // Returns false for every name, so no single child element is handled by this class.
       return false;
    }
}
