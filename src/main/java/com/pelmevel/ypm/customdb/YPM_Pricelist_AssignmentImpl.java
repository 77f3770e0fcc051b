/*
 * Pricelist assignment record that sorts its XML attribute names into housekeeping, direct
 * customer and dynamic groups. Using these groups, it decides whether the assignment applies to
 * everyone. It also loads its header through a context cache and adds customer master details to
 * its XML output. The groups live in static sets that are built once, when the class loads, from
 * getXMLAttributeNames.
 */
package com.pelmevel.ypm.customdb;

import com.pelmevel.shared.dbi.YFS_Customer;
import com.pelmevel.shared.dbi.YPM_Pricelist_Assignment;
import com.pelmevel.shared.dbi.YPM_Pricelist_Header;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.YPMFactory;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.ypm.business.extensions.impl.common.YPMAssignmentEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class YPM_Pricelist_AssignmentImpl
	extends YPM_Pricelist_Assignment
	implements YPMAssignmentEntity {

	private static final YFCLogCategory _cat = YFCLogCategory.instance(YPM_Pricelist_AssignmentImpl.class);
	
	//declare dynamic attribute fields
	private static List<String> oDBHouseKeepingAttrs = new ArrayList<String>();
	private static HashSet<String> oCustomerAttrs = new HashSet<String>();
	/**
	 * This set starts as every XML attribute name. Field initializers run before the static block
	 * because they come earlier in the source, so the block below can then strip the housekeeping
	 * and customer names, leaving only the dynamic attributes.
	 */
	private static HashSet<String> oDynamicAttrSet = new HashSet<String>(getXMLAttributeNames());
	
	static 
	{
		// These names are keys, the enterprise, the lock id and audit stamps. They are excluded
		// both from the dynamic set and from the check in assignedToEveryone.
		oDBHouseKeepingAttrs.add("PricelistAssignmentKey");
		oDBHouseKeepingAttrs.add("PricelistHeaderKey");
		oDBHouseKeepingAttrs.add("EnterpriseCode");
		oDBHouseKeepingAttrs.add("Lockid");
		oDBHouseKeepingAttrs.add("Createts");
		oDBHouseKeepingAttrs.add("Modifyts");
		oDBHouseKeepingAttrs.add("Createprogid");
		oDBHouseKeepingAttrs.add("Modifyprogid");
		oDBHouseKeepingAttrs.add("Createuserid");
		oDBHouseKeepingAttrs.add("Modifyuserid");
		
		// These customer names are excluded from the dynamic set, but assignedToEveryone still
		// checks them.
		oCustomerAttrs.add("CustomerID");
		oCustomerAttrs.add("Shareable");
		
		//remove housekeeping and customer attributes from attribute list
		oDynamicAttrSet.removeAll(oDBHouseKeepingAttrs);
		oDynamicAttrSet.removeAll(oCustomerAttrs);
	}
	
	@Override
	public Set<String> getDynamicAssignmentAttributes() {
		// Returns a read-only view, so callers cannot change the shared static set.
		return Collections.unmodifiableSet(oDynamicAttrSet);
	}
	
	@Override
	public Set<String> getDirectAssignmentAttributes() {
		return Collections.unmodifiableSet(oCustomerAttrs);
	}
	
	
	/**
	* Default Constructor
	*/
	public YPM_Pricelist_AssignmentImpl()
	{
	}
	
	/**
	 * Returns true only when every non-housekeeping attribute is void, except that CustomerType
	 * may also be "04". For example, if CustomerType is "04" and everything else is empty, the
	 * result is true; if CustomerID is "C1", the result is false.
	 */
	@Override
	public boolean assignedToEveryone()
	{
		HashSet<String> oAttrSet = new HashSet<String>(getXMLAttributeNames());
		oAttrSet.removeAll(oDBHouseKeepingAttrs);
		
		//iterate through all non-housekeeping attributes to see if
		//current list is assigned to everyone.
		for(Iterator<String> iter = oAttrSet.iterator(); iter.hasNext();)
		{
			String attrName = iter.next();
			// CustomerType is read through getCustomer_Type instead of the generic
			// getAttrForXMLName lookup, so that its "04" value can be treated like an empty one.
			if(equals(attrName, "CustomerType"))
			{
				if(!isVoid(getCustomer_Type()) && !equals(getCustomer_Type(),"04"))
				{
					_cat.verbose("Attribute didn't say all is "+attrName);
					return false;
				}
			}
			else
			{
				if(!YFCObject.isVoid(getAttrForXMLName(attrName)))
				{
					_cat.verbose("Attribute didn't say all is "+attrName);
					return false;
				}
			}
		}
		return true;
	}
	
	//cached header retrieval.
	@Override
	public YPM_Pricelist_Header getPricelist_Header()
	{
		// The header is fetched at most once, while it is not yet loaded. If the key is void,
		// nothing is fetched, and the parent decides what to return.
		if(!isPricelist_HeaderLoaded())
		{
			if(!isVoid(getPricelist_Header_Key()))
			{
				YFSContext oCtx = (YFSContext)this.getDBContext();
				// The lookup goes through the pricing cache tied to this record's context, passing
				// null for the last two arguments.
				YPM_Pricelist_Header oPLH = YPMFactory.getInstance().getCache(oCtx).getPricelistHeader(oCtx, getPricelist_Header_Key(), null, null);
				this.setPricelist_Header(oPLH);
			}
		}
		//always let parent handle what is returned
		return super.getPricelist_Header();
	}
	
	/**
	 * Here we add Customer master details for Customer ID as a child element.
	 */
	@Override
	public YFCElement getXML(YFCDocument doc, YFCElement template, String par_elementName) {
	  YFCElement element = super.getXML(doc, template, par_elementName);
	  
	  //If associated with customer, construct the customer master details.
	  if(!YFCObject.isVoid(getCustomer_ID()) && (template==null || template.getChildElement("Customer")!=null) ){
		  YFS_Customer oCustomer = YSCFactory.getInstance().getCustomer(((YFSContext)getDBContext()), getEnterprise_Code(), getCustomer_ID(), null);
		  
		  if(oCustomer!=null){
			  // The template's Customer child, or null when there is no template, shapes the
			  // customer element's output.
			  YFCElement customerElem = oCustomer.getXML(doc, template==null?null:template.getChildElement("Customer"), "Customer");
			  element.appendChild(customerElem);
		  }
	  }
	  
	  return element;
	}
	
	
}
