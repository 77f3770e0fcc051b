/*
 * Sorts a pricing rule assignment's attributes for the assignment extension interface and adds
 * customer details to its XML. Attribute names come from getXMLAttributeNames minus the key,
 * enterprise, lock and audit columns. CustomerID and Shareable count as direct attributes and the
 * rest as dynamic ones. assignedToEveryone holds only when no remaining attribute has a value,
 * except that CustomerType may be void or "04". getXML appends a Customer element, looked up by
 * enterprise code and customer ID.
 */
package com.pelmevel.ypm.customdb;

import com.pelmevel.shared.dbi.YFS_Customer;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Assignment;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.ypm.business.extensions.impl.common.YPMAssignmentEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class YPM_Pricing_Rule_AssignmentImpl extends YPM_Pricing_Rule_Assignment implements YPMAssignmentEntity {
    /**
     * Logger instance
     */
    private static final YFCLogCategory _cat = YFCLogCategory.instance(YPM_Pricing_Rule_AssignmentImpl.class);
    
    /**
     * Key, enterprise, lock and audit columns, removed before attributes are classified or tested
     * in assignedToEveryone.
     */
    private static List<String> oDBHouseKeepingAttrs = new ArrayList<String>();
    
    static {
        oDBHouseKeepingAttrs.add("PricingRuleAssignmentKey");
        oDBHouseKeepingAttrs.add("PricingRuleKey");
        oDBHouseKeepingAttrs.add("EnterpriseCode");
        oDBHouseKeepingAttrs.add("Lockid");
        oDBHouseKeepingAttrs.add("Createts");
        oDBHouseKeepingAttrs.add("Modifyts");
        oDBHouseKeepingAttrs.add("Createprogid");
        oDBHouseKeepingAttrs.add("Modifyprogid");
        oDBHouseKeepingAttrs.add("Createuserid");
        oDBHouseKeepingAttrs.add("Modifyuserid");
    }
    
    /**
     * The attributes that tie an assignment to a specific customer; getDirectAssignmentAttributes
     * returns exactly these.
     */
    private static List<String> oCustomerAttrs;
    
    static {
        oCustomerAttrs = new ArrayList<String>();
        oCustomerAttrs.add("CustomerID");
        oCustomerAttrs.add("Shareable");
    }
    
    @Override
    public Set<String> getDynamicAssignmentAttributes() {
        Set<String> oAttrSet = new HashSet<String>(this.getXMLAttributeNames());
        oAttrSet.removeAll(oDBHouseKeepingAttrs);
        oAttrSet.removeAll(oCustomerAttrs);
        return oAttrSet;
    }
    
    @Override
    public Set<String> getDirectAssignmentAttributes() {
        // A new set is returned on each call, so callers can change it without altering
        // oCustomerAttrs.
        Set<String> oAttrSet = new HashSet<String>();
        oAttrSet.addAll(oCustomerAttrs);
        return oAttrSet;
    }
    
    @Override
    public boolean assignedToEveryone() {
        // Unlike getDynamicAssignmentAttributes, customer attributes stay in this set, so a
        // non-void CustomerID makes the result false. CustomerType "04" with all other attributes
        // void gives true; adding a CustomerID gives false.
        Set<String> oAttrSet = new HashSet<String>(this.getXMLAttributeNames());
        oAttrSet.removeAll(oDBHouseKeepingAttrs);
        Iterator<String> iter = oAttrSet.iterator();
        while (iter.hasNext()) {
            String attrName = iter.next();
            if (equals(attrName, "CustomerType")) {
                if (!isVoid(this.getCustomer_Type()) && !equals(this.getCustomer_Type(), "04")) {
                    _cat.verbose("Attribute didn't say all is " + attrName);
                    return false;
                }
            } else {
                if (!YFCObject.isVoid(this.getAttrForXMLName(attrName))) {
                    _cat.verbose("Attribute didn't say all is " + attrName);
                    return false;
                }
            }
        }
        return true;
    }
    
    @Override
    public YFCElement getXML(YFCDocument doc, YFCElement template, String elementName) {
        YFCElement element = super.getXML(doc, template, elementName);
        // The customer is fetched only when a customer ID is set and there is either no template
        // or one with a Customer child. That child template, or null, shapes the customer's XML.
        // If the lookup returns null, the element is returned without a Customer child.
        if (!YFCObject.isVoid(this.getCustomer_ID()) && (template == null || template.getChildElement("Customer") != null)) {
            YFS_Customer oCustomer = YSCFactory.getInstance().getCustomer(
                    (YFSContext) this.getDBContext(),
                    this.getEnterprise_Code(),
                    this.getCustomer_ID(),
                    null);
            if (oCustomer != null) {
                YFCElement customerElem = oCustomer.getXML(doc, template == null ? null : template.getChildElement("Customer"), "Customer");
                element.appendChild(customerElem);
            }
        }
        return element;
    }
}
