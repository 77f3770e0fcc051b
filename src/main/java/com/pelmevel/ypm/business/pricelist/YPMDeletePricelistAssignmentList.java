/*
 * Deletes the pricelist assignments that match the input element and reports how many were
 * removed. deletePricelistAssignmentList builds a where clause from the input through the DB home,
 * lists up to MaximumRecords matches, calls deleteRecursive on each, and writes the count onto the
 * input document, which is returned. The data security extension flag is read first, set to false
 * after the list query, and reset to its earlier value before returning.
 */
package com.pelmevel.ypm.business.pricelist;

import com.pelmevel.shared.dbclasses.YPM_Pricelist_AssignmentDBHome;
import com.pelmevel.shared.dbi.YPM_Pricelist_Assignment;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Iterator;
import java.util.List;

public class YPMDeletePricelistAssignmentList {
	private final static YFCLogCategory _cat = YFCLogCategory.instance(YPMDeletePricelistAssignmentList.class);
	public static YPMDeletePricelistAssignmentList _instance = new YPMDeletePricelistAssignmentList();

	private YPMDeletePricelistAssignmentList() {

	}

	public static YPMDeletePricelistAssignmentList getInstance() {
		return _instance;
	}

	public YFCDocument deletePricelistAssignmentList(YFSContext oCtx, YFCDocument inDoc) {
		YPM_Pricelist_AssignmentDBHome plaDBHome = YPM_Pricelist_AssignmentDBHome.getInstance();
		YFCElement inDocElem = inDoc.getDocumentElement();

		// The current flag is saved so the caller's setting is restored at the end.
		boolean bOldVal = oCtx.isDataSecurityExtensionDisabled();

		PLTQueryBuilder pltQryBuilder = new YFCQueryBuilder().getWhereClausePS(plaDBHome.getWhereClauseNodePS(oCtx,
				inDocElem));

		// A missing or blank MaximumRecords means no limit.
		int maxRecords = Integer.MAX_VALUE;
		if (inDocElem.hasAttribute("MaximumRecords") && !"".equals(inDocElem.getAttribute("MaximumRecords").trim())) {
			maxRecords = inDocElem.getIntAttribute("MaximumRecords");
		}

		List<YPM_Pricelist_Assignment> oPLAList = plaDBHome.listWithWhere(oCtx, pltQryBuilder, maxRecords);
		// Data security is switched on for the delete phase.
		oCtx.setDataSecurityExtensionDisabled(false);

		Iterator<YPM_Pricelist_Assignment> iter = oPLAList.iterator();
		while (iter.hasNext()) {
			YPM_Pricelist_Assignment oPLA = iter.next();
			oPLA.deleteRecursive();
		}

		// The count is the size of the listed set, so it is capped by MaximumRecords.
		inDoc.getDocumentElement().setAttribute("NumberOfRecordsDeleted", oPLAList.size());
		_cat.verbose(" Number of assignments deleted are : " + oPLAList.size());
		oCtx.setDataSecurityExtensionDisabled(bOldVal);
		return inDoc;

	}
}
