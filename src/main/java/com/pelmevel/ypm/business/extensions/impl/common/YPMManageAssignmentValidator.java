/*
 * Validates and normalizes an assignment entity after its XML is read; subclasses supply the
 * related-entity check and two error codes. validateAfterAssignmentReadXML is the entry point. It
 * rejects an enterprise change on an existing row, runs the subclass check, and rejects input that
 * names a customer while also setting a dynamic attribute; only then does it default the fields.
 * An assignment goes one of two ways: direct, where a customer ID clears the dynamic attributes,
 * or dynamic, where the direct attributes are cleared and the customer type and region are
 * checked. The entity must also implement YPMAssignmentEntity, because the entry point and every
 * helper cast it.
 */
package com.pelmevel.ypm.business.extensions.impl.common;

import com.pelmevel.shared.dbi.YFS_Customer;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSRuleManager;

import java.util.Iterator;

public abstract class YPMManageAssignmentValidator<T extends YFCEntity> {

private static final YFCLogCategory _cat = YFCLogCategory.instance(YPMManageAssignmentValidator.class);
	
	/**
	 * Called before any customer checks; an implementation rejects a bad parent link by throwing.
	 */
	public abstract void validateRelationShipEntity(YFSContext oCtx, T entity);
	
	public abstract String getErrorCodeForConfusingAssignment(T entity);
	public abstract String getErrorCodeForNonB2BAssignment(T entity);
		
	public void validateAfterAssignmentReadXML(YFSContext oCtx, YFCElement element, T entity) {
		
		YPMAssignmentEntity anAssignment = (YPMAssignmentEntity) entity;
		
		// An existing row may not move to another enterprise; new records skip this check.
		if(!entity.isNewRecord() && entity.hasAttributeChanged("", "EnterpriseCode")) {
			YFCException yex = new YFCException("YPM10026");
			yex.setAttribute("EnterpriseCode", anAssignment.getEnterprise_Code());
			throw yex;
		}
		
		validateRelationShipEntity(oCtx, entity);
		
		// CustomerID is read from the incoming element, not the entity, so only input that itself
		// names a customer is rejected here. A dynamic attribute cleared to void in the same input
		// still passes.
		if(!YFCObject.isVoid(element.getAttribute("CustomerID")) && hasAnyDynamicAssignmentAttributeChangedToNotVoid(entity)) {
			YFCException yex = new YFCException(getErrorCodeForConfusingAssignment(entity));
			yex.setAttributes(element.getAttributes());
			throw yex;
		}
		
		defaultAndValidateAttributes(oCtx, element, entity);
	}
	

	/**
	 * The direct path runs when the entity has a customer ID that is new or changed. The customer
	 * must exist under the enterprise and be a business customer, and then the dynamic attributes
	 * are cleared. Otherwise a new record, or one with any changed dynamic attribute, has its
	 * direct attributes cleared and its dynamic ones validated. An existing record with neither
	 * kind of change is left untouched.
	 */
	private void defaultAndValidateAttributes( YFSContext oCtx, YFCElement element, T entity) {
		YPMAssignmentEntity anAssignment = (YPMAssignmentEntity) entity;
		if(!YFCObject.isVoid(anAssignment.getCustomer_ID()) && (entity.isNewRecord() || entity.hasAttributeChanged("", "CustomerID"))) { 
			YFS_Customer oCustomer = YSCFactory.getInstance().getCustomer(oCtx, anAssignment.getEnterprise_Code(), anAssignment.getCustomer_ID(), null);
			if(YFCObject.isVoid(oCustomer)) {
				YFCException yex = new YFCException("YPM10028");
				yex.setAttribute("CustomerID", anAssignment.getCustomer_ID());
				yex.setAttribute("EnterpriseCode", anAssignment.getEnterprise_Code());
				throw yex;
			}
			if(!oCustomer.isBusiness()) {
				YFCException yex = new YFCException(getErrorCodeForNonB2BAssignment(entity));
				yex.setAttribute("CustomerID", anAssignment.getCustomer_ID());
				yex.setAttribute("EnterpriseCode", anAssignment.getEnterprise_Code());
				yex.setAttribute("CustomerType", oCustomer.getCustomer_Type());
				throw yex;
			}
			resetDynamicAssignmentAttributes(entity);
		}
		else if(entity.isNewRecord() || hasAnyDynamicAssignmentAttributeChanged(entity)) {
			resetDirectAssignmentAttributes(entity);
			validateDynamicAssignmentAttributes(oCtx, element, entity);
		}
	}
	
	
	
	/**
	 * Only attributes that currently hold a value are written: first a placeholder, then null.
	 * Void attributes are skipped.
	 */
	private void resetDynamicAssignmentAttributes(T entity) {
		Iterator<String> iter = ((YPMAssignmentEntity) entity).getDynamicAssignmentAttributes().iterator();
		while(iter.hasNext()) {
			String attrName = iter.next();
			if(!YFCObject.isVoid(entity.getAttrForXMLName(attrName))) {
				entity.setAttrForXMLName(attrName, "xyz");
				entity.setAttrForXMLName(attrName, null);
			}
		}

	}
	
	private void resetDirectAssignmentAttributes(T entity) {
		Iterator<String> iter = ((YPMAssignmentEntity) entity).getDirectAssignmentAttributes().iterator();
		while(iter.hasNext()) {
			String attrName = iter.next();
			if(!YFCObject.isVoid(entity.getAttrForXMLName(attrName))) {
				entity.setAttrForXMLName(attrName, "xyz");
				entity.setAttrForXMLName(attrName, null);
			}
		}

	}
	
	/**
	 * Unlike the not-void variant below, a change to void counts here, so clearing a dynamic
	 * attribute still triggers re-validation of the dynamic path.
	 */
	private boolean hasAnyDynamicAssignmentAttributeChanged(T entity) {
		Iterator<String> iter = ((YPMAssignmentEntity) entity).getDynamicAssignmentAttributes().iterator();
		while(iter.hasNext()) {
			String attrName = iter.next();
			if(entity.hasAttributeChanged("", attrName)) {
				return true;
			}
		}
		return false;
	}
	
	private boolean hasAnyDynamicAssignmentAttributeChangedToNotVoid(T entity) {
		Iterator<String> iter = ((YPMAssignmentEntity) entity).getDynamicAssignmentAttributes().iterator();
		while(iter.hasNext()) {
			String attrName = iter.next();
			if(entity.hasAttributeChanged("", attrName) && !YFCObject.isVoid(entity.getAttrForXMLName(attrName))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The type block runs when a customer type is set and is new, changed, or present in the input
	 * element. Only a new or changed type is checked against the four allowed codes. A type of 04
	 * clears the dynamic attributes, writes 04 back after that reset, and returns early, which
	 * skips the region check and the final normalization.
	 */
	private void validateDynamicAssignmentAttributes(YFSContext oCtx, YFCElement element, T entity)  {
		YPMAssignmentEntity anAssignment = (YPMAssignmentEntity) entity;
		
		if( !YFCObject.isVoid(anAssignment.getCustomer_Type()) && ( entity.isNewRecord() || entity.hasAttributeChanged("", "CustomerType") || !YFCObject.isVoid(element.getAttribute("CustomerType")))) {
			if( (entity.isNewRecord() || entity.hasAttributeChanged("", "CustomerType")) && !YFCObject.equals(anAssignment.getCustomer_Type(), "01") && 
					!YFCObject.equals(anAssignment.getCustomer_Type(), "02") && !YFCObject.equals(anAssignment.getCustomer_Type(), "03") 
					&& !YFCObject.equals(anAssignment.getCustomer_Type(), "04") ) {
				YFCException yex = new YFCException("YPM10027");
				yex.setAttribute("CustomerType", anAssignment.getCustomer_Type());
				throw yex;				
			}
			if(YFCObject.equals(anAssignment.getCustomer_Type(), "04")) {
				resetDynamicAssignmentAttributes(entity);
				anAssignment.setCustomer_Type("04");

				return;
			}
		}
		// A new or changed region key needs the enterprise's SELLING region schema. Without one,
		// YCP0108 is thrown; otherwise the region details are looked up with the key and that
		// schema.
		if(!YFCObject.isVoid(anAssignment.getRegion_Key()) && (entity.isNewRecord() || entity.hasAttributeChanged("", "RegionKey") )) {
			String sRegionSchemaKey = YFSRuleManager.getRegionSchemaKey(oCtx, anAssignment.getEnterprise_Code(), "SELLING", "PROD", true);
			_cat.verbose("Region Schema key for SELLING is -- " + sRegionSchemaKey);
			if(YFCObject.isVoid(sRegionSchemaKey)) {
				YFCException yex = new YFCException("YCP0108");
				yex.setAttribute("EnterpriseCode", anAssignment.getEnterprise_Code());
				yex.setAttribute("Purpose", "SELLING");
				yex.setAttribute("ItemGroupCode", " ");
				throw yex;
			}
			YSCFactory.getInstance().getRegionImpl().getRegionDetails(oCtx, anAssignment.getRegion_Key(), "", sRegionSchemaKey, "");
		}
		
		// Final normalization: assignedToEveryone forces type 04, and a leftover 04 on an entity
		// not assigned to everyone is set to null. Because an input of 04 returns early above,
		// this step sees 04 only when the type block was skipped, for example on an existing row
		// whose type is unchanged and absent from the input.
		if(anAssignment.assignedToEveryone()) {
			anAssignment.setCustomer_Type("04");
		}
		else if(YFCObject.equals(anAssignment.getCustomer_Type(), "04")) {
			anAssignment.setCustomer_Type(null);
		}
	}
}
