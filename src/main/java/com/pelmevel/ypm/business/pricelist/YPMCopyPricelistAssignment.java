/*
 * Builds a target pricelist's assignment list from a source pricelist's assignments and returns
 * the target header as XML. copyPricelistAssignment resolves the pricing organization from
 * EnterpriseCode and loads both headers through getPricelistHeader. It reads the mode with
 * getPLAListMode and passes both headers to copyPricelistAssignments, which deletes, inserts or
 * reuses assignment records through insertNewPLAFor. The new list is set on the header only while
 * the output is rendered. Afterwards the header's previous list, or its unloaded state, is put
 * back.
 */
package com.pelmevel.ypm.business.pricelist;

import com.pelmevel.shared.dbclasses.YPM_Pricelist_AssignmentDBHome;
import com.pelmevel.shared.dbi.YPM_Pricelist_Assignment;
import com.pelmevel.shared.dbi.YPM_Pricelist_Header;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.YPMFactory;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ypm.util.YPMUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Replaces the list of YPM_Pricelist_Assignment objects belonging to the YPM_Pricelist_Header with a new list made up
 * of copies of the copy-from pricelist's assignments.
 */
public class YPMCopyPricelistAssignment {

	/**
	 * Eagerly created single instance; the class keeps no per-call state, so callers share it
	 * through getInstance.
	 */
	private static YPMCopyPricelistAssignment _instance = new YPMCopyPricelistAssignment();

	private YPMCopyPricelistAssignment() {
	}

	public static YPMCopyPricelistAssignment getInstance() {
		return _instance;
	}

	public YFCDocument copyPricelistAssignment(YFSContext oCtx, YFCDocument inDoc) {
		YFCElement inDocElem = inDoc.getDocumentElement();
		String sEnterpriseCode = inDocElem.getAttribute("EnterpriseCode");
		// Both the target and the source header are looked up under this one organization code.
		String sPricingOrgCode = YPMUtils.getPricingOrganizationCode(oCtx, sEnterpriseCode);

		// get current pricelist
		YPM_Pricelist_Header oPLH = getPricelistHeader(oCtx, inDocElem, sPricingOrgCode);
		// load copy from pricelist
		YPM_Pricelist_Header oCopyFromPLH = getPricelistHeader(oCtx, inDocElem
				.getChildElement("CopyFromPricelistHeader"), sPricingOrgCode);

		// The mode defaults to Copy unless the assignment list element asks for Replace or Merge.
		String sMode = getPLAListMode(inDocElem);
		List<YPM_Pricelist_Assignment> oNewPLAList = copyPricelistAssignments(oPLH, oCopyFromPLH, sEnterpriseCode, sMode);
		// Remembers whether the header already held a loaded list, so its cached state can be
		// restored once the output is built.
		List oOldPLAList = null;
		if (oPLH.isPricelistAssignmentListLoaded()) {
			oOldPLAList = oPLH.getPricelistAssignmentList();
		}
		// The new list is swapped in so that getXML renders the copied assignments rather than the
		// stored ones.
		oPLH.setPricelistAssignmentList(oNewPLAList);

		YFCDocument outDoc = YFCDocument.createDocument(inDoc.getLocale());
		YFCDocument template = YCPTemplateManager.getInstance().getAPITemplate(oCtx, "copyPricelistAssignment", inDoc,
				null);
		YFCElement outElem = oPLH.getXML(outDoc, (template == null) ? null : template.getDocumentElement());
		outDoc.appendChild(outElem);
		// Restores the earlier list; if none was loaded, the header is marked unloaded so a later
		// read fetches it again.
		if (oOldPLAList != null) {
			oPLH.setPricelistAssignmentList(oOldPLAList);
		} else {
			oPLH.setPricelistAssignmentListLoaded(false);
		}
		return outDoc;

	}

	/**
	 * @return a list of YPM_Pricelist_Assignment objects to store on <p>oPLH</p>
	 */
	private List<YPM_Pricelist_Assignment> copyPricelistAssignments(YPM_Pricelist_Header oPLH,
			YPM_Pricelist_Header oCopyFromPLH, String sEnterpriseCode, String sMode) {

		// Both lists are read for the same enterprise code.
		List<YPM_Pricelist_Assignment> oPLAList = oPLH.getPricelistAssignmentList(sEnterpriseCode);
		List<YPM_Pricelist_Assignment> oCopyFromPLAList = oCopyFromPLH.getPricelistAssignmentList(sEnterpriseCode);
		List<YPM_Pricelist_Assignment> oNewList = new ArrayList<YPM_Pricelist_Assignment>();

		// Replace deletes every existing assignment before copying, so no existing record reaches
		// the result.
		if (YFCObject.equals(sMode, "Replace")) {
			// delete old PLAs
			Iterator<YPM_Pricelist_Assignment> iter = oPLAList.iterator();
			while (iter.hasNext()) {
				iter.next().delete();
			}
		}

		// Copy is refused with YPM10073 when the target already has assignments.
		if (YFCObject.equals(sMode, "Copy") && oPLAList.size() > 0) {
			throw new YFCException("YPM10073");
		}

		// Full copy runs for Replace, for Copy, and for Merge into an empty target; only Merge
		// into a non-empty target takes the matching branch below.
		if (YFCObject.equals(sMode, "Replace") || YFCObject.equals(sMode, "Copy") || oPLAList.size() <= 0) {
			Iterator<YPM_Pricelist_Assignment> iter = oCopyFromPLAList.iterator();
			while (iter.hasNext()) {
				YPM_Pricelist_Assignment oCopyFromPLA = iter.next();
				insertNewPLAFor(oCopyFromPLA, oPLH, oNewList);
			}
		} else {
			// Merge example: existing A and B, source A2 and C, where A equals A2 apart from keys,
			// gives the result [A, new copy of C]; B is not added to the result.
			Iterator<YPM_Pricelist_Assignment> iter = oCopyFromPLAList.iterator();
			while (iter.hasNext()) {
				YPM_Pricelist_Assignment oCopyFromPLA = iter.next();
				boolean exists = false;

				Iterator<YPM_Pricelist_Assignment> iiter = oPLAList.iterator();
				while (iiter.hasNext()) {
					YPM_Pricelist_Assignment oPLA = iiter.next();
					// blank out the pk values so we can compare all other attributes using equals
					String sOldPLAKey = oPLA.getPricelist_Assignment_Key();
					String sOldPLHKey = oPLA.getPricelist_Header_Key();
					// Keys are swapped so equals compares only the remaining attributes against
					// the source record.
					oPLA.setPricelist_Assignment_Key(null);
					oPLA.setPricelist_Header_Key(oCopyFromPLH.getPricelist_Header_Key());
					if (oPLA.equals(oCopyFromPLA)) {
						// make a customer assignment shareable if the copied one is
						if (!YFCObject.isVoid(oPLA.getCustomer_ID()) && !YFCObject.equals(oPLA.getShareable(), "Y")
								&& YFCObject.equals(oCopyFromPLA.getShareable(), "Y")) {
							// Real keys are put back before update so the change is written to the
							// existing record.
							oPLA.setPricelist_Assignment_Key(sOldPLAKey);
							oPLA.setPricelist_Header_Key(sOldPLHKey);
							oPLA.setShareable("Y");
							oPLA.update();
						}
						oNewList.add(oPLA);
						// restore the PKey values
						oPLA.setPricelist_Assignment_Key(sOldPLAKey);
						oPLA.setPricelist_Header_Key(sOldPLHKey);
						exists = true;
						iiter.remove(); // the existing matching PLA is kept instead of inserting a copy
						break;
					} else {
						// restore the PKey values
						oPLA.setPricelist_Assignment_Key(sOldPLAKey);
						oPLA.setPricelist_Header_Key(sOldPLHKey);
					}
				}
				// Source assignments with no equal existing record are inserted as new copies.
				if (!exists) {
					insertNewPLAFor(oCopyFromPLA, oPLH, oNewList);
				}
			}
		}

		return oNewList;
	}

	private void insertNewPLAFor(YPM_Pricelist_Assignment oCopyFromPLA, YPM_Pricelist_Header oPLH,
			List<YPM_Pricelist_Assignment> newList) {
		// The clone takes every attribute of the source; only its key, header key and new-record
		// flag are reset before insert.
		YPM_Pricelist_Assignment oPLA = (YPM_Pricelist_Assignment) oCopyFromPLA.clone();
		oPLA.setPricelist_Assignment_Key(null);
		oPLA.setPricelist_Header_Key(oPLH.getPricelist_Header_Key());
		oPLA.setNewRecord(true);
		oPLA.insert();
		newList.add(oPLA);
	}

	private String getPLAListMode(YFCElement inDocElem) {
		String sMode = "Copy";
		YFCElement plaListElem = inDocElem.getChildElement(YPM_Pricelist_AssignmentDBHome.getInstance()
				.getListXMLName());
		// Any Mode value other than Replace or Merge, or a missing list element, leaves the
		// default Copy.
		if (plaListElem != null
				&& (YFCObject.equals(plaListElem.getAttribute("Mode"), "Replace") || YFCObject.equals(plaListElem
						.getAttribute("Mode"), "Merge"))) {
			sMode = plaListElem.getAttribute("Mode");
		}
		return sMode;
	}

	private YPM_Pricelist_Header getPricelistHeader(YFSContext oCtx, YFCElement pricelistElement,
			String sOrganizationCode) {

		// The header is found by PricelistHeaderKey or PricelistName within the pricing
		// organization, through the context's cache.
		YPM_Pricelist_Header oPLH = YPMFactory.getInstance().getCache(oCtx).getPricelistHeader(oCtx,
				pricelistElement.getAttribute("PricelistHeaderKey"),
				pricelistElement.getAttribute("PricelistName"), sOrganizationCode);
		// A missing header fails with YPM10016, carrying the lookup values so the error shows what
		// was searched for.
		if (oPLH == null) {
			YFCException yex = new YFCException("YPM10016");
			yex.setAttribute("PricelistHeaderKey", pricelistElement.getAttribute("PricelistHeaderKey"));
			yex.setAttribute("PricelistName", pricelistElement.getAttribute("PricelistName"));
			yex.setAttribute("OrganizationCode", sOrganizationCode);
			throw yex;
		}
		return oPLH;
	}
}
