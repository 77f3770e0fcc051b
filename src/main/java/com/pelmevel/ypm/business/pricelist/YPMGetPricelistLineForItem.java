/*
 * Builds an XML list of pricelist lines for items paired with pricelist headers, where each
 * matching item is paired with each matching pricelist, whether or not a line exists for the pair.
 * The input element is changed in place first: the pricing organization is written to
 * PricelistHeader, the catalog organization to Item, and then the Item criteria are turned into
 * SQL and removed. The item-pricelist query and the pricelist-line query are handed as SQL text to
 * a custom DB home, which lists rows under an extra filter that keeps either all pairs or only
 * pairs without a line. Paging or a record cap limits the list, and a separate count query joins
 * the two queries again when the template asks for a total.
 */
package com.pelmevel.ypm.business.pricelist;

import com.pelmevel.shared.dbclasses.YPM_Category_Item_VwDBHome;
import com.pelmevel.shared.dbclasses.YPM_Item_VwDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricelist_HeaderDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricelist_LineDBHome;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YPM_Pricelist_Line;
import com.pelmevel.shared.ycm.YCMFactory;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.util.YSCExecuteSqlUtil;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.datasecurity.YFCDSExtensionPointRegistry;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dblayer.YFCQueryBuilder;
import com.pelmevel.yfc.dblayer.page.YFCDBPageManager;
import com.pelmevel.yfc.dblayer.page.YFCPageData;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfs.core.YFSEntityDBHome;
import com.pelmevel.ypm.business.pricelist.customdb.YPM_Pricelist_Line_For_ItemCustomDBHome;
import com.pelmevel.ypm.util.YPMUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class YPMGetPricelistLineForItem {
    private static YFCLogCategory _cat = YFCLogCategory.instance(YPMGetPricelistLineForItem.class);

    /**
     * The class keeps no per-call state, only this instance and the logger, so one shared instance
     * serves every caller.
     */
    private static final YPMGetPricelistLineForItem _instance = new YPMGetPricelistLineForItem();

    private YPMGetPricelistLineForItem(){}

    public static YPMGetPricelistLineForItem getInstance() {
        return _instance;
    }

    /**
     * Lists the pricelist lines for the items matching the input criteria,
     * combined with the pricelists matching the PricelistHeader criteria.
     *
     * This function accepts the following parameters in the input XML.
     *
     * <OL>
     * <LI>OrganizationCode - used to derive the pricing and catalog organizations.</LI>
     * <LI>ExcludeItemsAlreadyInPricelist - Optional. If true, only items without a pricelist line are listed.</LI>
     * <LI>Item - item criteria, optionally with a CategoryFilter element.</LI>
     * <LI>Paginate - Optional element.</LI>
     * <LI>MaximumRecords - Optional attribute, defaults to 1000.</LI>
     * <LI>OrderBy - Optional element.</LI>
     * </OL>
     *
     * @param oCtx -
     *           YFSContext object
     * @param inDoc -
     *           input criteria XML.
     * @return XML list of the matching pricelist lines.
     */
    public YFCDocument getPricelistLineListForItem(YFSContext oCtx, YFCDocument inDoc) {

        // Later steps set attributes on this element's children and remove its Item child, so the
        // caller's input document is changed by this call.
        YFCElement inDocElem = inDoc.getDocumentElement();
        
        // Sets Pricing orgcode into PricelistHeader and Catalog orgcode into Item
        populatePricingAndCatalogOrgs(oCtx, inDocElem);
        
        
        YPM_Pricelist_Line_For_ItemCustomDBHome lineCustomDBHome =
            new YPM_Pricelist_Line_For_ItemCustomDBHome();
		
		// The item query must be built before the line query: it reads the pricing org set just
		// above and removes Item from the input, so the line query is built without the Item
		// criteria.
		PLTQueryBuilder sItemPricelistQry = getItemPricelistQry(oCtx, inDocElem);
		PLTQueryBuilder sPricelistLineQry = getPricelistLineQry(oCtx, inDocElem);
		
		lineCustomDBHome.setPricelistLineQry(sPricelistLineQry.getWhereClause());
		lineCustomDBHome.setItemPricelistQry(sItemPricelistQry.getWhereClause());

		List<YPM_Pricelist_Line> oLineList = null;
		// The same text is passed to the count query, so the listed rows and TotalNumberOfRecords
		// use an identical filter.
		StringBuffer sWhereClause = new StringBuffer(" /*PLACEHOLDER*/ WHERE ");

        // The count query shows the pairs come from a right outer join, so a null
        // PRICELIST_LINE_KEY marks a pair with no line. For example, an item in pricelists P1
        // (which has a line) and P2 (which has none) yields only the P2 row when this is true, and
        // both rows when it is false.
        boolean bListUnassignedOnly = inDocElem.getBooleanAttribute("ExcludeItemsAlreadyInPricelist", false);
		if( bListUnassignedOnly ) 
            {
                // Get only items which have no pricelist line in the pricelist
                sWhereClause.append(" PRICELIST_LINE_KEY IS NULL ");
            } else {
                //Get all items qualifying the Query
                sWhereClause.append(" (1 = 1) ");
            }

		// PageData is added to this document only when Paginate is given. Otherwise it stays a
		// bare Page root and no page data is copied to the output.
		YFCDocument pageDataDoc = YFCDocument.createDocument("Page");
		oLineList = getPricelistLineList(oCtx,lineCustomDBHome,sWhereClause.toString(),inDocElem,pageDataDoc);
		
		return processPriceLineListForXML(oCtx, oLineList, inDocElem, pageDataDoc,
		        sItemPricelistQry,
				sPricelistLineQry, sWhereClause.toString());
	}
	
	/**
	 * Overwrites any OrganizationCode the caller put on PricelistHeader or Item with the derived
	 * pricing and catalog codes.
	 */
	private void populatePricingAndCatalogOrgs(YFSContext oCtx, YFCElement inDocElem) {
    	
        // For "PricingOrganizationCode" - PricelistHeader/OrganizationCode
        // For "CatalogOrganizationCode" - Item/OrganizationCode
        String sOrgCode = inDocElem.getAttribute("OrganizationCode");
        String sPricingOrgCode = YPMUtils.getPricingOrganizationCode(oCtx, sOrgCode);
        
        YFCElement pricelistHdrElem = inDocElem.getChildElement(
            YPM_Pricelist_HeaderDBHome.getInstance().getXMLName(), true);
        pricelistHdrElem.setAttribute("OrganizationCode", sPricingOrgCode);
        
        // The catalog org is read from the organization record of the input OrganizationCode, not
        // from the pricing org.
        YFS_Organization oOrg = YCPFactory.getInstance().getOrganization(oCtx, sOrgCode);
        String sCatalogOrgCode = oOrg.getCatalog_Organization_Code();
        
        YFCElement itemElem = inDocElem.getChildElement("Item", true);
        itemElem.setAttribute("OrganizationCode", sCatalogOrgCode);
        
    }

    private YFCDocument processPriceLineListForXML(YFSContext oCtx,
                                                   List<YPM_Pricelist_Line> oLineList,
                                                   YFCElement inDocElem,
												   YFCDocument pageDataDoc,
                                                   PLTQueryBuilder sItemPricelistQry,
		                                           PLTQueryBuilder sPricelistLineQry,
		                                           String sWhereClause) {

        YFCDocument templateDoc = YCPTemplateManager.getInstance().getAPITemplate(oCtx, "getPricelistLineListForItem",
                                                                                  inDocElem.getOwnerDocument(), null);

        // A template whose root is not the pricelist-line list name is dropped, so lines are
        // written with a null template.
        if (templateDoc != null &&
            !YFCObject.equals(templateDoc.getDocumentElement().getNodeName(),
                              YPM_Pricelist_LineDBHome.getInstance().getListXMLName())) {
            // Ignore the template since it will return an invalid XML.
            templateDoc = null;
        }
        YFCElement templateListElem = (templateDoc==null)?null:templateDoc.getDocumentElement();
        YFCElement templateElem = (templateListElem == null) ? null : templateListElem.getChildElement(YPM_Pricelist_LineDBHome.getInstance().getXMLName());
        _cat.verbose("Template element is : " + templateElem);

        // create a output doc 

        YFCDocument outDoc =
            YFCDocument.createDocument(YPM_Pricelist_LineDBHome.getInstance().getListXMLName(),
                                       oCtx.getYFCLocale());

        // get pricelist line xml elements

        YFCElement pricelistLineListElem = outDoc.getDocumentElement();

        // The total is written only when the template's list root carries TotalNumberOfRecords. An
        // empty list skips the query and reports 0. With paging, the count covers every matching
        // row, not just the page.
        int iTotalRecords = 0;
        if( (templateListElem != null ) && templateListElem.hasAttribute("TotalNumberOfRecords")){
            if( oLineList.size() > 0 ) {
				iTotalRecords = countWithWhere(oCtx,inDocElem,sItemPricelistQry,sPricelistLineQry,sWhereClause);
			}
            pricelistLineListElem.setAttribute("TotalNumberOfRecords",iTotalRecords);
        }
        // With a template that has a list root but no line child, no lines are appended, though
        // the total may still be written.
        if( (templateDoc == null) || (templateElem != null)) {
            for (Iterator<YPM_Pricelist_Line> iter = oLineList.iterator(); iter.hasNext();) {
                YPM_Pricelist_Line aLine = iter.next();
                YFCElement pricelistLineElem = aLine.getXML(outDoc, templateElem);
                pricelistLineListElem.appendChild(pricelistLineElem);
            }
        }

		// Copies the PageData element built by formPageOutput into the output list.
		if( (pageDataDoc != null) && (pageDataDoc.getDocumentElement() != null)) {
			YFCElement pageDataElem = pageDataDoc.getDocumentElement().getChildElement("PageData");
			if( pageDataElem != null) {
				pricelistLineListElem.importNode(pageDataElem);
			}
		}
        // return outdoc

        return outDoc;
    }	

	/**
	 * With Paginate, the page manager fills colLineList and page metadata. Otherwise at most
	 * MaximumRecords rows are listed (1000 when the attribute is absent), ordered by OrderBy when
	 * it is present.
	 */
	private List<YPM_Pricelist_Line> getPricelistLineList(YFSContext oCtx,
			YPM_Pricelist_LineDBHome pricelistLineDBHome,String sWhereClause,
			YFCElement inDocElem,YFCDocument pageDataDoc) {
		List<YPM_Pricelist_Line> colLineList = new ArrayList<YPM_Pricelist_Line>();
		YFCElement ePageInfoElem = inDocElem.getChildElement("Paginate");

		YFCElement eOrderBy = inDocElem.getChildElement("OrderBy");

		if (ePageInfoElem!=null) {
			_cat.debug("Calling getPage with Page information: "+ePageInfoElem.getString());
			YFCPageData oPageData = YFCDBPageManager.getPage(oCtx,
					pricelistLineDBHome, colLineList, sWhereClause, ePageInfoElem, eOrderBy,
					null);

			if (oPageData != null)
			{
				YFCElement ePageDataRoot = pageDataDoc.getDocumentElement();
				YFCDBPageManager.formPageOutput(oCtx,oPageData,pageDataDoc,ePageDataRoot);
			}
		}
		else {
			// Obtain maximum records attribute
			int iMaxRecords = inDocElem.getIntAttribute("MaximumRecords", 1000);

			if (null == eOrderBy)
			{
				pricelistLineDBHome.listWithWhere(oCtx, sWhereClause, colLineList,
					iMaxRecords);
			}
			else
					{
						pricelistLineDBHome.listWithWhere(oCtx,
							sWhereClause,
							pricelistLineDBHome.getOrderByClause(eOrderBy),
							colLineList,
							iMaxRecords);
			}
		}
		return colLineList;
	}

	/**
	 * Counts the rows of the same right outer join the listing uses: every item-pricelist pair is
	 * kept, and for each pair the matching lines are joined on ITEM_ID, UOM and PRICELIST_HDR_KEY.
	 */
	private int countWithWhere(YFSContext oCtx, YFCElement inDocElem,
			PLTQueryBuilder sItemPricelistQry,
			PLTQueryBuilder sPricelistLineQry, 
			String sWhereClause) {
		PLTQueryBuilder sbuf = new PLTQueryBuilder(false).append(" SELECT  ").append(YFSEntityDBHome.YANTRA_IDENTIFIER);
		sbuf.append(" COUNT(1) FROM (");
		sbuf.appendQueryBuilder(sPricelistLineQry);
		sbuf.append(") YPM_PRICELIST_LINE ");
		sbuf.append(" RIGHT OUTER JOIN (");
		sbuf.appendQueryBuilder(sItemPricelistQry);
		sbuf.append(") YPM_ITEM_PRICELIST ");
		sbuf.append(" ON YPM_ITEM_PRICELIST.ITEM_ID = YPM_PRICELIST_LINE.ITEM_ID AND ")
		.append(" YPM_ITEM_PRICELIST.UOM = YPM_PRICELIST_LINE.UOM ")
		.append(" AND YPM_ITEM_PRICELIST.PRICELIST_HDR_KEY = YPM_PRICELIST_LINE.PRICELIST_HDR_KEY ")
		.append(sWhereClause);

		// The text from getWhereClause is run through a plain Statement below, not a prepared one.
		sbuf.disablePreparedStatement();

		Statement stmt = null;
		try{
		    YPM_Pricelist_LineDBHome.getInstance().sqlLog(sbuf.getReadableWhereClause());
			_cat.beginTimer(this.getClass().getName()+"countWithWhere");
			stmt = YSCExecuteSqlUtil.getConnectionForEntity(oCtx, YPM_Pricelist_LineDBHome.getInstance()).createStatement();
			ResultSet rs = stmt.executeQuery(sbuf.getWhereClause());
			// A COUNT query returns a single row, and its first column holds the total.
			rs.next();
			int retVal = rs.getInt(1);
			rs.close();
			return retVal;
		} catch(SQLException ex) {
			// The SQLException is rethrown as a YFCDBException for the pricelist-line table, with
			// the SQL text attached.
			YFCDBException dbex=  YFCEntityDBHome.getYFCException(oCtx, ex,oCtx.getDBType(),YPM_Pricelist_LineDBHome.getInstance().getTableCode());
			dbex.setSqlStatement(sbuf.toString());
			throw dbex;
		} finally {
			_cat.endTimer(this.getClass().getName()+"countWithWhere");
			try{stmt.close();}catch(Exception ex){ex.printStackTrace();}
		}
	}

	/**
	 * Selects from the pricelist-line table using criteria built from the whole remaining input.
	 * beforeList extensions may then add conditions before the query becomes plain text.
	 */
	private PLTQueryBuilder getPricelistLineQry(YFSContext oCtx, YFCElement inDocElem) {
        YPM_Pricelist_LineDBHome pricelistLineDBHome = YPM_Pricelist_LineDBHome.getInstance();
		YFCQueryBuilder.EntityNode qryNode = pricelistLineDBHome.getWhereClauseNodePS(oCtx,inDocElem);
		PLTQueryBuilder sPricelistLineQry = new PLTQueryBuilder(false)
											.append(pricelistLineDBHome.getSelectStmt(null))
											.append(" ")
											.appendQueryBuilder(new YFCQueryBuilder().getWhereClausePS(qryNode));
		YFCDSExtensionPointRegistry.getInstance().invokeExtensions(
			oCtx,
			"beforeList",
			sPricelistLineQry,
			pricelistLineDBHome.getTableName());
		sPricelistLineQry.disablePreparedStatement();
		return sPricelistLineQry;

    }
	
	private PLTQueryBuilder getItemPricelistQry(YFSContext oCtx, YFCElement inDocElem) {
		
		YPM_Item_VwDBHome itemDBHome = YPM_Item_VwDBHome.getInstance();
		
		YFCElement itemElem = inDocElem.getChildElement("Item");
		// A CategoryFilter is moved under a new child named by the category-item list XML name and
		// renamed to that entity's XML name, so the item where clause is built with it as a nested
		// category criterion.
		YFCElement categoryElem = itemElem.getChildElement("CategoryFilter");
		if(categoryElem!=null) {
			itemElem.removeChild(categoryElem);
			YFCElement categoryListElem = itemElem.createChild(YPM_Category_Item_VwDBHome.getInstance().getListXMLName());
			categoryListElem.appendChild(categoryElem);
			categoryListElem.renameChildElement(categoryElem,YPM_Category_Item_VwDBHome.getInstance().getXMLName());
		}
		
		
		// Uses the pricing org already written to PricelistHeader, so
		// populatePricingAndCatalogOrgs must have run first.
		PLTQueryBuilder sSellingEntClause = YCMFactory.getInstance().getItemFactory().getEntitlementWhereClause(
			oCtx,
			null,
			inDocElem.getChildElement("PricelistHeader").getAttribute("OrganizationCode"),
			"SELLING",
			YPM_Item_VwDBHome.getInstance().getTableName(),
			true);
		_cat.verbose("Selling entitlement where clause is: "+sSellingEntClause);
		// When a selling entitlement clause exists, the catalog OrganizationCode filter is dropped
		// and items are limited by the entitlement clause instead.
		if(sSellingEntClause!=null) {
			// Remove OrganizationCode if this was sent to enable entitlement items to pass through
			itemElem.removeAttribute("OrganizationCode");
		}
		PLTQueryBuilder sItemWhereClause = new YFCQueryBuilder().getWhereClausePS(itemDBHome.getWhereClauseNodePS(oCtx,itemElem));
		// The leading WHERE is stripped so this clause can follow the outer query's own WHERE and
		// be joined by AND.
		sItemWhereClause.removeWhere();
		if(sSellingEntClause!=null) {
			sItemWhereClause.appendAND().appendQueryBuilder(
				sSellingEntClause);
		}
		// Removing Item keeps the item criteria out of the header where clause and out of the
		// later line query.
		inDocElem.removeChild(itemElem);
		
		
		YPM_Pricelist_HeaderDBHome pricelistDBHome = YPM_Pricelist_HeaderDBHome.getInstance();		
		PLTQueryBuilder sPricelistWhereClause = new YFCQueryBuilder().getWhereClausePS(
			pricelistDBHome.getWhereClauseNodePS(oCtx,inDocElem.getChildElement(pricelistDBHome.getXMLName())));
		YFCDSExtensionPointRegistry.getInstance().invokeExtensions(
			oCtx,
			"beforeList",
			sPricelistWhereClause,
			pricelistDBHome.getTableName());
		// If extensions leave the text starting with " WHERE", the first six characters are cut
		// and the builder is rebuilt: " WHERE X = 1" becomes " X = 1".
		sPricelistWhereClause.removeWhere();
		if(sPricelistWhereClause.getReadableWhereClause().startsWith(" WHERE")){
			// Strip the leading " WHERE" still present after the extensions ran
			StringBuilder qryBuff = new StringBuilder();
			qryBuff.append(sPricelistWhereClause.getReadableWhereClause());
			sPricelistWhereClause = new PLTQueryBuilder(pricelistDBHome,false);
			sPricelistWhereClause.append(qryBuff.substring(6,qryBuff.length()));
		}
		
		PLTQueryBuilder sItemPricelistQry = new PLTQueryBuilder(false);
		// The two tables have no join condition besides these filters, so the result is a cross
		// product: 3 matching items and 2 matching pricelists give 6 rows. ITEM_ID, UOM and
		// PRICELIST_HDR_KEY are the columns the count query joins on.
		sItemPricelistQry.append(" SELECT YPM_ITEM_VW.ITEM_ID, YPM_ITEM_VW.UOM, YPM_ITEM_VW.SHORT_DESCRIPTION, YPM_PRICELIST_HDR.PRICELIST_HDR_KEY ")
				            .append(" FROM YPM_ITEM_VW, YPM_PRICELIST_HDR WHERE ")
					        .appendQueryBuilder(
					            sItemWhereClause).append(" AND ")
					            .appendQueryBuilder(sPricelistWhereClause);
		sItemPricelistQry.disablePreparedStatement();
		return sItemPricelistQry;
	}
	
}
