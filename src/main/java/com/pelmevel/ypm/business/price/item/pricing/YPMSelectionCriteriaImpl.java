/*
 * Builds the selection criteria for a pricing request, either from XML or by copying another
 * criteria object. A price-list assignment object stores the standard assignment attributes, a map
 * mirrors the dynamic assignment attributes, and an optional person info record is kept. Both
 * paths default the customer type to "03" when the pricing input has no customer ID. readXML then
 * validates the type and reads PersonInfo only when no region key was given. getXML writes the
 * assignment object's element and appends any person info beneath it.
 */
package com.pelmevel.ypm.business.price.item.pricing;

import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.shared.dbi.YPM_Pricelist_Assignment;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.pricing.YPMPricingItem;
import com.pelmevel.shared.ypm.pricing.YPMSelectionCriteria;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ypm.util.YPMXMLAwareSupport;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class YPMSelectionCriteriaImpl extends YPMXMLAwareSupport implements YPMSelectionCriteria {
    private YFSContext oCtx = null;
    /**
     * The context creates this object and the person info record, and the input is consulted only
     * for its customer ID.
     */
    private YPM_Pricelist_Assignment assignObj = null;
    private YPMPricingItem input = null;
    
    public YPMSelectionCriteriaImpl(YFSContext oCtx, YPMPricingItem input){
        this.oCtx = oCtx;
        this.assignObj = YPM_Pricelist_Assignment.newInstance(oCtx);
        this.input = input;
    }
   
    public YPMSelectionCriteriaImpl(YPMSelectionCriteria criteria, YFSContext oCtx, YPMPricingItem input){
        this(oCtx, input);

        personInfo = criteria.getPersonInfo();
        // The entries are copied into this instance's own map, so later puts here leave the source
        // criteria's map unchanged.
        selectionAttributes.putAll(criteria.getSelectionAttributes());
        
        // For example, with no customer ID and no CustomerType entry the map gets "03". That value
        // reaches assignObj only if CustomerType is one of its dynamic assignment attributes.
        if(YFCObject.isVoid(input.getCustomer_Id())&& YFCObject.isVoid(selectionAttributes.get("CustomerType"))){
            selectionAttributes.put("CustomerType","03");
        }
        
        //copy the selection criteria to the pricelist assignment object
        if(this.selectionAttributes != null){
            Set<String> attributeNames = assignObj.getDynamicAssignmentAttributes();
            
            Iterator<String> attrIter = attributeNames.iterator();
            while(attrIter.hasNext()){
                String attrName = attrIter.next();
                
                // Only names that the assignment object reports as dynamic are pushed into it, and
                // all other entries stay only in the map.
                if(selectionAttributes.containsKey(attrName)){
                    assignObj.setAttrForXMLName(attrName, selectionAttributes.get(attrName));
                }
            }
        }                
    }        
    
    private YFS_Person_Info personInfo=null;
    public YFS_Person_Info getPersonInfo(){
        return personInfo;
    }

    private Map selectionAttributes = new HashMap();
    public Map getSelectionAttributes(){
        return selectionAttributes;
    }
    
    public void readXML(YFCElement selectionElem) {
        //delegate reading to the pricelist assignment object (will pick up all standard assignment attributes)
        assignObj.basicReadXML(selectionElem);
        
        if(YFCObject.isVoid(input.getCustomer_Id()) && YFCObject.isVoid(assignObj.getCustomer_Type())){
            assignObj.setCustomer_Type("03");
        }
        
        //add all additional attributes to the SelectionAttribute Object
        Set<String> attributeNames = assignObj.getDynamicAssignmentAttributes();
        
        // The map is filled after the default is applied, so it carries the "03" whenever
        // CustomerType is a dynamic attribute.
        Iterator<String> attrIter = attributeNames.iterator();
        while(attrIter.hasNext()){
            String attrName = attrIter.next();
            selectionAttributes.put(attrName, assignObj.getAttrForXMLName(attrName));
        }
        
        //sanity check the customer type
        if( !isVoid(assignObj.getCustomer_Type()) && !equals(assignObj.getCustomer_Type(), "01")&&
                !equals(assignObj.getCustomer_Type(), "02")&&
                !equals(assignObj.getCustomer_Type(), "03")){
            
            // Any type other than void, "01", "02" or "03" fails here; for example, "04" throws
            // YPM10027 carrying "04". The map has already been filled by this point.
            YFCException yex = new YFCException("YPM10027");  
            yex.setAttribute("CustomerType", assignObj.getCustomer_Type());
            throw yex;             
        }
                        
        
        // When a region key is present, any PersonInfo child is ignored and the previous
        // personInfo value is kept.
        if(isVoid(assignObj.getRegion_Key())){
            //check if there is a PersonInfo element
            YFCElement personInfoElem = selectionElem.getChildElement("PersonInfo");
            if(personInfoElem != null){
                //TODO: how do we handle the scenario where 
                //      both a region code and a PersonInfo is set
                this.personInfo = YFS_Person_Info.newInstance(oCtx); 			
                this.personInfo.basicReadXML(personInfoElem);
            }
        }
    }

    /**
     * readXML here does not call the base reader, so no attribute map is registered.
     */
    public java.util.Map<String,String> getRegisteredXMLAttributeMap(){return null;}
    
    public YFCElement getXML(YFCDocument doc, YFCElement template){
        return getXML(doc, template, "SelectionCriteria");
    }
        
    public YFCElement getXML(YFCDocument doc, YFCElement template, String elementName){
        YFCElement pielem = null;
    	YFCElement retVal = assignObj.getXML(doc, template, elementName); 
            if(personInfo != null ){
                // The whole template goes to the person info record when it is null, is itself a
                // PersonInfo element, or has no PersonInfo child. Otherwise only its PersonInfo
                // child is passed.
                if(YFCCommon.isVoid(template) || "PersonInfo".equals(template.getNodeName()) || YFCCommon.isVoid(template.getChildElement("PersonInfo"))){
                    pielem =  personInfo.getXML(doc, template);
                }else{
                    pielem = personInfo.getXML(doc, template.getChildElement("PersonInfo"));
                }
                // The person info is nested under the element named elementName
                // ("SelectionCriteria" by default), and it is omitted entirely when personInfo is
                // null.
                retVal.appendChild(pielem);
            }
    	return retVal;
    }
}
