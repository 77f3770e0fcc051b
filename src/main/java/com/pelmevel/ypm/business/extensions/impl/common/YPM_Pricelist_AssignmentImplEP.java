/*
 * Connects the shared assignment validator to the read-XML extension point for price list
 * assignments. contribute casts the context to YFCEPReadXMLContent and passes its element and
 * entity to validateAfterAssignmentReadXML. This class adds the price list header check and the
 * two error codes used by that flow. One shared instance serves every call.
 */
package com.pelmevel.ypm.business.extensions.impl.common;

import com.pelmevel.shared.dbi.YPM_Pricelist_Assignment;
import com.pelmevel.shared.dbi.YPM_Pricelist_Header;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEPReadXMLContent;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ypm.util.YPMUtils;

public class YPM_Pricelist_AssignmentImplEP extends YPMManageAssignmentValidator<YPM_Pricelist_Assignment> implements YCPExtension{
	
	private static final YPM_Pricelist_AssignmentImplEP _instance = new YPM_Pricelist_AssignmentImplEP();
	
	public static final YPM_Pricelist_AssignmentImplEP getInstance() {
		return _instance;
	}
	
	private YPM_Pricelist_AssignmentImplEP() {
		
	}
	
	@Override
	public void contribute(YFSContext env, String extensionPoint, Object context) {
		// The context must be a YFCEPReadXMLContent holding a price list assignment; any other
		// type fails the cast.
		YFCEPReadXMLContent readXMLContent = (YFCEPReadXMLContent) context;
		validateAfterAssignmentReadXML(env, readXMLContent.element, (YPM_Pricelist_Assignment) readXMLContent.entity);
	}
	
	@Override
	public void validateRelationShipEntity(YFSContext ctx, YPM_Pricelist_Assignment entity) {

		// Only a new record or a changed header key is checked. The header must exist, and its
		// organization must equal the pricing organization that YPMUtils derives from the
		// assignment's enterprise; a mismatch throws YPM10031, which reports both codes and the
		// price list name.
		if(entity.isNewRecord() || entity.hasAttributeChanged("", "PricelistHeaderKey")) { 
			YPM_Pricelist_Header oPLH = entity.getPricelist_Header();
			if(oPLH == null) {
				YFCException yex = new YFCException("YPM10019");
				yex.setAttribute("PricelistHeaderKey", entity.getPricelist_Header_Key());
				throw yex;
			}
			if(!YFCObject.equals(oPLH.getOrganization_Code(), YPMUtils.getPricingOrganizationCode(ctx, entity.getEnterprise_Code()) )) {
				YFCException yex = new YFCException("YPM10031");
				yex.setAttribute("PricelistHeaderKey", entity.getPricelist_Header_Key());
				yex.setAttribute("PricelistName", oPLH.getPricelist_Name());
				yex.setAttribute("OrganizationCode", oPLH.getOrganization_Code());
				yex.setAttribute("EnterpriseCode", entity.getEnterprise_Code());
				throw yex;
			}
		}
		
	}

	/**
	 * Uses the same code as pricing rule assignments; only the non-business customer code differs
	 * between the two.
	 */
	@Override
	public String getErrorCodeForConfusingAssignment(YPM_Pricelist_Assignment entity) {
		return "YPM10089";
	}

	@Override
	public String getErrorCodeForNonB2BAssignment(YPM_Pricelist_Assignment entity) {
		return "YPM10029";
	}

}
