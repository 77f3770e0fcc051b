/*
 * Applies set-based insert, update and delete statements to the pricelist line table, so that a
 * whole selection of lines changes in one SQL statement. The XML entry point validates a
 * MassManage document and locks the pricing organization. It turns the search criteria into a
 * where clause and builds one UPDATE or DELETE, which runs on the master connection. The header
 * entry points insert lines from the catalog's item view or from another pricelist, or delete all
 * lines of a header. Each path stamps rows with a mass audit ID, writes a mass audit record and
 * per-row audit rows through INSERT ... SELECT, then resets the line cache and raises the
 * ON_MASS_MANAGE event.
 */
package com.pelmevel.ypm.business.pricelist;

import com.sterlingcommerce.woodstock.util.frame.Manager;
import com.pelmevel.shared.dbclasses.YPM_Category_Item_VwDBHome;
import com.pelmevel.shared.dbclasses.YPM_Item_VwDBHome;
import com.pelmevel.shared.dbclasses.YPM_Mass_AuditDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricelist_HeaderDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricelist_LineDBHome;
import com.pelmevel.shared.dbi.YFS_Common_Code;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YPM_Mass_Audit;
import com.pelmevel.shared.dbi.YPM_Pricelist_Header;
import com.pelmevel.shared.dbi.YPM_Pricelist_Line;
import com.pelmevel.shared.ycm.YCMFactory;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.util.YSCMultiSchemaHelper;
import com.pelmevel.ycp.customdb.YFS_Object_LockImpl;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.datasecurity.YFCDSExtensionPointRegistry;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dblayer.YFCQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCExtensionPointRegistry;
import com.pelmevel.yfs.common.YFSRuleManager;
import com.pelmevel.yfs.core.YFSEventManager;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Stateless service used through the single instance from getInstance; all shared data lives in
 * static fields set at class load.
 */
public class YPMMassManagePricelistLine {

	private static final YFCLogCategory _cat = YFCLogCategory.instance(YPMMassManagePricelistLine.class);
	private static final YPMMassManagePricelistLine _instance = new YPMMassManagePricelistLine();

	/**
	 * Evaluated once when the class loads: true only if the dbclassCache property for the line
	 * table is on (default true) and the line home reports it is cached, which decides whether
	 * refreshPricelistLineCache resets the cache.
	 */
	private static boolean isPriceListLineCached = Manager.getBooleanProperty("dbclassCache", "YPM_PRICELIST_LINE" + ".enabled", true) && YPM_Pricelist_LineDBHome.getInstance().isBeingCached();

	private YPMMassManagePricelistLine() {
	}

	/**
	 * Returns the leading SELECT expression that yields a new primary key for each selected row;
	 * callers append ", " and the remaining columns. The key is the quoted schema prefix followed
	 * by a timestamp and a sequence value.
	 */
	private String getPrimaryKeyGeneratorSQL(YFSContext oEnv, String replaceString) {
		String sPKPrefix =  "'" + YSCMultiSchemaHelper.getPrimaryKeyPrefix(oEnv) + "'";
		StringBuffer sSelect = new StringBuffer("");
		if( oEnv.getDBType() == 2) {
			// Type 2 strips '-', ' ', ':' and '.' from the current timestamp and keeps its last 15
			// characters, then appends the last 9 characters of SEQ_NO, a placeholder for a column
			// holding a row number.
			sSelect.append("SELECT ("+sPKPrefix+" + (RIGHT(REPLACE(REPLACE(REPLACE(REPLACE(CONVERT(VARCHAR, GETDATE(), 121 ),'-',''),' ',''),':',''),'.',''), 15) + RIGHT(RTRIM(CONVERT(CHAR, SEQ_NO)),9)))");
			String sSql = sSelect.toString();
			// Puts the caller's column in place of SEQ_NO; callers pass AUDIT_KEY or
			// PRICELIST_LINE_KEY, which hold no regex replacement characters, so replaceFirst
			// inserts them as written.
			sSql = sSql.replaceFirst("SEQ_NO", replaceString);
			return sSql;
		} else {
			if( oEnv.getDBType() == 3) {
				// Uses NEXTVAL FOR SEQ_YFS_TABLE_KEY in the select list, so every row of an INSERT
				// ... SELECT draws its own sequence value.
				sSelect.append("SELECT CONCAT(" + sPKPrefix +",CONCAT(REPLACE(REPLACE(SUBSTR(CHAR(CURRENT TIMESTAMP),3,18),'-',''),'.',''),CHAR(NEXTVAL FOR SEQ_YFS_TABLE_KEY))) ");
			} else if( oEnv.getDBType() == 1) {
				sSelect.append("SELECT " + sPKPrefix + "||TO_CHAR(sysdate,'YYMMDDHH24MISS')||TO_CHAR(SEQ_YFS_TABLE_KEY.NEXTVAL)");
			}
		}
		return sSelect.toString();
	}

	public static YPMMassManagePricelistLine getInstance() {
		return _instance;
	}

	/**
	 * Mass manage of Pricelist Lines
	 *
	 * @param oCtx , environment
	 * @param inDoc , MassManage input
	 * @return inDoc as is
	 */
	public YFCDocument massManagePricelistLine(YFSContext oCtx, YFCDocument inDoc) {
		// Validation runs before the lock, so a malformed request fails without taking the
		// organization lock.
		validateInputXML(oCtx, inDoc);
		YFCElement inDocElem = inDoc.getDocumentElement();
		// The lock key includes the organization code, so mass manage calls for one pricing
		// organization share a single lock key.
		waitForManagePricelistLineLock(oCtx, inDocElem.getAttribute("OrganizationCode"));
		processMassManagePricelistLine(oCtx, inDocElem);
		// By now inDoc carries the MassAuditID and NumberOfRecordsAffected that
		// processMassManagePricelistLine set on it, so event listeners see both.
		raiseEventForMassManage(oCtx, inDoc);
		return inDoc;
	}//massManagePricelistLine

	private void raiseEventForMassManage(YFSContext oCtx, YFCDocument inDoc) {
		YFSEventManager oEventMgr = new YFSEventManager();
		// The event goes out only when the context says it is required; an empty map is passed as
		// the event's key data.
		if (oEventMgr.isRaiseEventReqd(oCtx, "MANAGE_PRICELIST_LINE", "ON_MASS_MANAGE")) {
			oEventMgr.raiseEvent(oCtx, new HashMap(), inDoc, "MANAGE_PRICELIST_LINE", "ON_MASS_MANAGE", null);
		}
	}

	/**
	 * Attributes that an Update request may set. HashSet order is undefined, so the order of SET
	 * assignments varies, but each assignment targets its own column.
	 */
	private static Set<String> _updatableAttrs = new HashSet<String>();
	static {
		_updatableAttrs.add("AbsoluteAdjustment");
		_updatableAttrs.add("PercentAdjustment");
		_updatableAttrs.add("ListPrice");
		_updatableAttrs.add("PricingStatus");
	}

	/**
	 * Runs one XML mass manage request end to end and writes the affected row count back onto the
	 * input element.
	 */
	private void processMassManagePricelistLine(YFSContext oCtx, YFCElement inDocElem) {
		//constuct where clause
		PLTQueryBuilder sWhereClause = getWhereClauseForManage(oCtx, inDocElem);
		//Invoke any ds if registered
		invokeDSExtensions(oCtx, inDocElem.getAttribute("Operation"), sWhereClause);
		String sMassAuditID = inDocElem.getAttribute("MassAuditID");
		// A caller-supplied MassAuditID is kept; otherwise a new key is generated and stored on
		// the element, so the SQL clause, both audits and the event all use the same ID.
		if (YFCObject.isVoid(sMassAuditID)) {
			//Generate the mass audit ID
			inDocElem.setAttribute("MassAuditID", YPM_Mass_AuditDBHome.getInstance().getUniqueKey(oCtx));
		}
		// Built only after the ID is settled, because the UPDATE stamps MASS_AUDIT_ID with it.
		String sMassManageClause = getMassManageClause(oCtx, inDocElem, sWhereClause);
		int numOfRecs = 0;
		boolean bIsDelete = YFCObject.equals(inDocElem.getAttribute("Operation"), "Delete");

		// For a Delete, rows are audited first, because they no longer exist once deleted.
		// recordIntoAudit returns 1 when auditing is off, or else the number of audit rows
		// written.
		int nContinue = 0;

		if(bIsDelete)
			nContinue = recordIntoAudit(oCtx, inDocElem, sWhereClause);

		// A Delete whose audit insert matched 0 rows is skipped: numOfRecs stays 0, so no mass
		// audit is written, the cache is not reset and NumberOfRecordsAffected is 0.
		if( (bIsDelete && nContinue > 0 )||!bIsDelete)
		{
			//Process Mass manage
			numOfRecs = executeUpdate(oCtx, sMassManageClause);
		}

		//if mass manage was a success
		//record into mass audit
		if( numOfRecs > 0) {
			// The mass audit record is written only when at least one line changed.
			recordIntoMassAudit(oCtx, inDocElem, sWhereClause);
			//if delete is being performed, record into audit before the delete
			//else record into audit post update
			if (!bIsDelete) {
				// An Update is audited afterwards: recordIntoAudit finds the changed lines by the
				// MASS_AUDIT_ID that the UPDATE just stamped on them.
				recordIntoAudit(oCtx, inDocElem, sWhereClause);
			}
		}
		//reset the cache
		refreshPricelistLineCache(oCtx,numOfRecs);

		inDocElem.setIntAttribute("NumberOfRecordsAffected", numOfRecs);
	}

	/**
	 * Any operation other than Delete, including the Insert used by the header paths, goes to the
	 * beforeUpdateWithWhere extension point. The where clause builder is handed over before any
	 * SQL text is built from it.
	 */
	private void invokeDSExtensions(YFSContext oCtx, String sOperation, PLTQueryBuilder whereClause) {
		//invoke the data security extension point for a delete or an update
		if (YFCObject.equals(sOperation, "Delete")) {
			YFCDSExtensionPointRegistry.getInstance().invokeExtensions(oCtx, "beforeDeleteWithWhere", whereClause, YPM_Pricelist_LineDBHome.getInstance().getTableName());
		}else {
			YFCDSExtensionPointRegistry.getInstance().invokeExtensions(oCtx, "beforeUpdateWithWhere", whereClause, YPM_Pricelist_LineDBHome.getInstance().getTableName());
		}
	}

	/**
	 * Does nothing when no row changed; otherwise it runs the after-mass-manage extension point
	 * and then resets the line cache if caching is on.
	 */
	private void refreshPricelistLineCache(YFSContext oCtx, int nNumberOfRecs) {
		if(nNumberOfRecs <= 0)
			return;
		YFCExtensionPointRegistry.getInstance().invokeExtensions(oCtx, "com.pelmevel.ypm.ep.afterMassManagePricelistLine", null);
		_cat.verbose("Is YPM_PRICELIST_LINE cache enabled :" + isPriceListLineCached);
		if (isPriceListLineCached) {
			YPM_Pricelist_LineDBHome.getInstance().resetCache(oCtx);
		}
	}

	/**
	 * Runs one SQL text through a plain Statement on the MASTER connection and returns the update
	 * count. It also runs the temporary table creation and drop statements. The statement is
	 * always closed and the timer always ended. An SQLException is rethrown as a YFCDBException
	 * that carries the failing SQL text.
	 */
	private int executeUpdate(YFSContext oCtx, String sMassManageClause) {
		try {
			YPM_Pricelist_LineDBHome.getInstance().sqlLog(sMassManageClause);
			_cat.beginTimer("massManagePricelistLine");
			Statement oStmt = oCtx.getConnectionForTableType("MASTER").createStatement();
			try {
				int nNumberOfRecs = oStmt.executeUpdate(sMassManageClause);
				_cat.verbose("Number Of Records affected as part of mass manage are : " + nNumberOfRecs);
				return nNumberOfRecs;
			} finally {
				oStmt.close();
			}
		} catch (SQLException ex) {
			YFCDBException dbex = YPM_Pricelist_LineDBHome.getYFCException(oCtx, ex, oCtx.getDBType(), YPM_Pricelist_LineDBHome.getInstance().getTableCode());
			dbex.setSqlStatement(sMassManageClause);
			throw dbex;
		} finally {
			_cat.endTimer("massManagePricelistLine");
		}
	}

	/**
	 * Builds the full DELETE or UPDATE text. An UPDATE always sets the mass audit ID, increments
	 * Lockid and stamps the modify program, user and timestamp, then adds each requested updatable
	 * attribute, and finally appends the where clause.
	 */
	private String getMassManageClause(YFSContext oCtx, YFCElement inDocElem, PLTQueryBuilder sWhereClause) {
		String sOperation = inDocElem.getAttribute("Operation");
		PLTQueryBuilder sUpdateClause = new PLTQueryBuilder(false);
		if (YFCObject.equals(sOperation, "Delete")) {
			sUpdateClause.append(" DELETE ").append(" /* YANTRA */ ").append(" FROM ").append(YPM_Pricelist_LineDBHome.getInstance().getTableName()).append(" ").appendQueryBuilder(sWhereClause);
		} else {
			sUpdateClause.append(" UPDATE ").append(" /* YANTRA */ ").append(YPM_Pricelist_LineDBHome.getInstance().getTableName()).append(" SET ");
			YPM_Pricelist_LineDBHome lineDBHome = YPM_Pricelist_LineDBHome.getInstance();
			YFCElement pricelistLineElem = inDocElem.getChildElement("PricelistLineUpdate");
			// Stamping MASS_AUDIT_ID lets the later audit select exactly the rows this UPDATE
			// touched.
			sUpdateClause.appendString(lineDBHome.getColumnName("MassAuditID"), "=", inDocElem.getAttribute("MassAuditID"))
			.append(", ").append(lineDBHome.getColumnName("Lockid")).append(" = ").append(lineDBHome.getColumnName("Lockid")).append(" + 1, ")
			.append(lineDBHome.getColumnName("Modifyprogid")).append(" = ").append("'").append(oCtx.getProgID()).append("', ")
			.append(lineDBHome.getColumnName("Modifyuserid")).append(" = ").append("'").append(oCtx.getUserID()).append("', ")
			.append(lineDBHome.getColumnName("Modifyts")).append(" = ").append(YFCCommon.formatTimestampForSQL(oCtx.getDBDate()));
			// Counts only the updatable attributes; the audit and housekeeping assignments above
			// do not make an update valid on their own.
			boolean bHasUpdates = false;
			if (pricelistLineElem != null && pricelistLineElem.getAttributes().size() > 0) {
				Iterator<String> iter = _updatableAttrs.iterator();
				while (iter.hasNext()) {
					String sAttrName = iter.next();
					String sAttrUpdType = new String(sAttrName + "UpdType");
					String sAttrUpdTypeValue = pricelistLineElem.getAttribute(sAttrUpdType);
					// A Double attribute is applied when its UpdType is empty (replace), ADD or
					// PERCENT. Any other UpdType value leaves that attribute out of the SET list.
					if (YFCObject.equals(YPM_Pricelist_Line.getAttributeType(sAttrName), Double.class)) {
						if (!YFCObject.isVoid(pricelistLineElem.getAttribute(sAttrName))) {
							if (YFCObject.isVoid(sAttrUpdTypeValue) || YFCObject.equals(sAttrUpdTypeValue, "ADD") || YFCObject.equals(sAttrUpdTypeValue, "PERCENT")) {
								double dAdjustment = pricelistLineElem.getDoubleAttribute(sAttrName);
								sUpdateClause.append(", ");
								bHasUpdates = true;
								addCondition(oCtx, sUpdateClause, lineDBHome.getColumnName(sAttrName), sAttrUpdTypeValue, dAdjustment);
							}
						}
					} else if (YFCObject.equals(YPM_Pricelist_Line.getAttributeType(sAttrName), String.class)) {
						// A String attribute ignores its UpdType and is set to the given text;
						// PricingStatus must also exist as a common code for the organization.
						if (!YFCObject.isVoid(pricelistLineElem.getAttribute(sAttrName))) {
							bHasUpdates = true;
							if(YFCObject.equals("PricingStatus", sAttrName))
								validatePricingStatus(oCtx, inDocElem.getAttribute("OrganizationCode"), pricelistLineElem.getAttribute(sAttrName));
							sUpdateClause.append(", ").appendString(lineDBHome.getColumnName(sAttrName), "=", pricelistLineElem.getAttribute(sAttrName));
						}
					}
				}
			}

			// Throws YPM10077 when no updatable attribute was supplied. It attaches the attributes
			// of the nested line element if present, else an empty PricelistLineUpdate marker.
			if (!bHasUpdates) {
				YFCException yex = new YFCException("YPM10077");
				// PricelistLineUpdate is non-null here, because validateInputXML requires it for
				// Update, the only non-Delete operation that reaches this method.
				YFCElement updateLineELem = inDocElem.getChildElement("PricelistLineUpdate").getChildElement(YPM_Pricelist_LineDBHome.getInstance().getXMLName());
				if (updateLineELem != null) {
					yex.setAttributes(updateLineELem.getAttributes());
				} else {
					yex.setAttribute("PricelistLineUpdate", "");
				}
				throw yex;
			}
			sUpdateClause.appendQueryBuilder(sWhereClause);
		}
		// Prepared-statement mode is turned off so values are written into the text, since
		// executeUpdate runs the string through a plain Statement with no bind parameters.
		sUpdateClause.disablePreparedStatement();
		return sUpdateClause.getWhereClause();
	}

	private void validatePricingStatus(YFSContext oCtx, String sOrgCode, String sPricingStatus) {
		// Looks up the value under the PRICING_STATUS code type for the organization and throws
		// YPM10012, naming the status, when no code is found.
		YFS_Common_Code oCode = YFSRuleManager.getCommonCode(oCtx, "PRICING_STATUS", sPricingStatus, null, sOrgCode);
		//validate CommonCode exists
		if(YFCObject.isVoid(oCode)){
			YFCException yex = new YFCException("YPM10012");
			yex.setAttribute("PricingStatus", sPricingStatus);
			throw yex;
		}
	}

	/**
	 * Appends "column = expression" for one numeric attribute. The list price column, found by
	 * comparing column names, is never set below 0.
	 */
	private boolean addCondition(YFSContext oCtx, PLTQueryBuilder query, String sColumnName, String sUpdType, double dVal) {
		boolean bNonNegativeColumn = YFCObject.equals(sColumnName, YPM_Pricelist_LineDBHome.getInstance().getColumnName("ListPrice"));
		StringBuffer sNewVal = null;
		if (YFCObject.isVoid(sUpdType)) {
			//simple replace
			if (bNonNegativeColumn && dVal <= 0) {
				dVal = 0;
			}
			sNewVal = new StringBuffer(Double.toString(dVal));
			query.append(sColumnName).append(" = ").append(sNewVal);
			return true;
		} else {

			StringBuffer sCoalesceCol = null;
			// A NULL column counts as 0 in arithmetic; type 3 casts the column to DOUBLE inside
			// COALESCE.
			if (oCtx.getDBType() == 3) {
				sCoalesceCol = new StringBuffer(" COALESCE(DOUBLE(").append(sColumnName).append("), 0) ");
			} else {
				sCoalesceCol = new StringBuffer(" COALESCE(").append(sColumnName).append(", 0) ");
			}
			if (YFCObject.equals(sUpdType, "ADD")) {
				sNewVal = new StringBuffer(" (").append(sCoalesceCol).append(" + ").append(Double.toString(dVal)).append(") ");
			} else if (YFCObject.equals(sUpdType, "PERCENT")) {
				// PERCENT scales the current value: with 80 and 25 this gives 80 * (1 + 25 / 100)
				// = 100.
				sNewVal = new StringBuffer(" (").append(sCoalesceCol).append(" * ( 1 + ").append(Double.toString(dVal)).append(" / 100 ) )");
			}
			if (sNewVal != null) {
				query.append(sColumnName).append(" = ");
				if (bNonNegativeColumn) {
					// For list price the expression is wrapped in a CASE that keeps only positive
					// results: ADD -100 on a price of 80 gives -20, so 0 is stored.
					query.append(" CASE WHEN ").append(sNewVal).append(" > 0 THEN ").append(sNewVal).append(" ELSE 0 END ");
				} else {
					query.append(sNewVal);
				}

				return true;
			}
		}
		// Reached only for an UpdType that is neither ADD nor PERCENT, in which case nothing is
		// appended.
		return false;
	}

	/**
	 * Builds the where clause on the line table from SearchCriteria/PricelistLine, adding an
	 * EXISTS subquery against the item view when an Item filter is given.
	 */
	private PLTQueryBuilder getWhereClauseForManage(YFSContext oCtx, YFCElement inDocElem) {
		String sOrgCode = inDocElem.getAttribute("OrganizationCode");
		YFCElement searchElem = inDocElem.getChildElement("SearchCriteria", true);
		YFCElement pricelistLineElem = searchElem.getChildElement(YPM_Pricelist_LineDBHome.getInstance().getXMLName(), true);

		YFCElement itemElem = pricelistLineElem.getChildElement("Item");
		PLTQueryBuilder sItemQry = null;
		if (itemElem != null) {
			// The Item element is imported into its own document, and the catalog organization of
			// the pricing organization is set on that copy before it is turned into the item view
			// query.
			YFCDocument itemDoc = YFCDocument.createDocument();
			itemElem = itemDoc.importNode(itemElem, true);
			itemDoc.appendChild(itemElem);

			YFS_Organization oOrg = YCPFactory.getInstance().getOrganization(oCtx, sOrgCode);
			String sCatOrgCode = oOrg.getCatalog_Organization_Code();
			itemElem.setAttribute("OrganizationCode", sCatOrgCode);

			sItemQry = getItemQry(oCtx, itemElem);
		}

		YFCElement pricelistElem = pricelistLineElem.getChildElement(YPM_Pricelist_HeaderDBHome.getInstance().getXMLName(), true);
		// The header criteria are always restricted to the request's organization. This attribute
		// is also set on the input document, so it appears in the search XML the mass audit
		// stores.
		pricelistElem.setAttribute("OrganizationCode", sOrgCode);

		YPM_Pricelist_LineDBHome plLDBHome = YPM_Pricelist_LineDBHome.getInstance();
		PLTQueryBuilder sWhereClause = new YFCQueryBuilder().getWhereClausePS(plLDBHome.getWhereClauseNodePS(oCtx, pricelistLineElem));

		if (sItemQry != null) {
			YPM_Item_VwDBHome itemDBHome = YPM_Item_VwDBHome.getInstance();
			// Matches a line only if at least one item view row passes the item filter and has the
			// same item ID and unit of measure as the line.
			sWhereClause.append(" AND EXISTS ( SELECT '1' FROM ").append(itemDBHome.getTableName()).appendQueryBuilder(sItemQry).appendAND().append(itemDBHome.getTableCode()).append(".").append(itemDBHome.getColumnName("ItemID")).append(" = ").append(plLDBHome.getTableCode()).append(".").append(plLDBHome.getColumnName("ItemID")).appendAND().append(itemDBHome.getTableCode()).append(".").append(itemDBHome.getColumnName("UnitOfMeasure")).append(" = ").append(plLDBHome.getTableCode()).append(".").append(plLDBHome.getColumnName("UnitOfMeasure")).append(" ) ");
		}
		_cat.verbose("Mass manage Where clause is: " + sWhereClause.getReadableWhereClause());
		return sWhereClause;
	}

	/**
	 * Turns an Item criteria element into a where clause on the item view.
	 */
	private PLTQueryBuilder getItemQry(YFSContext oCtx, YFCElement itemElem) {
		YPM_Item_VwDBHome itemDBHome = YPM_Item_VwDBHome.getInstance();
		YFCElement categoryElem = itemElem.getChildElement("CategoryFilter");
		// A CategoryFilter child is moved under the category list element and renamed to the
		// category element name, so the item view's where-clause builder reads it as a nested
		// category condition.
		if (categoryElem != null) {
			itemElem.removeChild(categoryElem);
			YFCElement categoryListElem = itemElem.createChild(YPM_Category_Item_VwDBHome.getInstance().getListXMLName());
			categoryListElem.appendChild(categoryElem);
			categoryListElem.renameChildElement(categoryElem, YPM_Category_Item_VwDBHome.getInstance().getXMLName());

		}
		YFCQueryBuilder.EntityNode qryNode = itemDBHome.getWhereClauseNodePS(oCtx, itemElem);
		return new YFCQueryBuilder().getWhereClausePS(qryNode);
	}

	/**
	 * Checks in order: the root is MassManage (YPM10014), OrganizationCode is present (YCP0046),
	 * Operation is present (YCP0046) and is Update or Delete (YPM10076), and Update has a
	 * PricelistLineUpdate child (YPM10015).
	 */
	private void validateInputXML(YFSContext oCtx, YFCDocument inDoc) {
		if (inDoc == null || inDoc.getDocumentElement() == null || !YFCObject.equals(inDoc.getDocumentElement().getNodeName(), "MassManage")) {
			throw new YFCException("YPM10014");
		}
		YFCElement inDocElem = inDoc.getDocumentElement();
		String sOrgCode = inDocElem.getAttribute("OrganizationCode");
		if (YFCObject.isVoid(sOrgCode)) {
			YFCException yex = new YFCException("YCP0046");
			yex.setAttribute("OrganizationCode", sOrgCode);
			throw yex;
		}
		// The organization is fetched for its own checks; the result is not used here.
		YCPFactory.getInstance().getOrganization(oCtx, sOrgCode);
		String sOperation = inDocElem.getAttribute("Operation");
		if (YFCObject.isVoid(sOperation)) {
			YFCException yex = new YFCException("YCP0046");
			yex.setAttribute("Operation", sOperation);
			throw yex;
		}
		if (!YFCObject.equals(sOperation, "Update") && !YFCObject.equals(sOperation, "Delete")) {
			YFCException yex = new YFCException("YPM10076");
			yex.setAttribute("Operation", sOperation);
			throw yex;
		}
		if (YFCObject.equals(sOperation, "Update") && inDocElem.getChildElement("PricelistLineUpdate") == null) {
			YFCException yex = new YFCException("YPM10015");
			yex.setAttribute("PricelistLineUpdate", "");
			throw yex;
		}
	}

	/**
	 * Writes one mass audit row holding the organization, line table name, mass audit ID,
	 * operation and the search criteria XML, plus the update XML only for Update.
	 */
	private void recordIntoMassAudit(YFSContext oCtx, YFCElement inDocElem, PLTQueryBuilder sWhereClause) {
		YPM_Mass_Audit anAudit = YPM_Mass_Audit.newInstance(oCtx);
		anAudit.setOrganization_Code(inDocElem.getAttribute("OrganizationCode"));
		anAudit.setTable_Name(YPM_Pricelist_LineDBHome.getInstance().getTableName());
		String sMassAuditID = inDocElem.getAttribute("MassAuditID");
		String sOperation = inDocElem.getAttribute("Operation");
		anAudit.setMass_Audit_ID(sMassAuditID);
		anAudit.setOperation(sOperation);
		//Stuff all the searchcriteria XML in SearchCriteriaXML
		YFCElement searchCriteriaElem = inDocElem.getChildElement("SearchCriteria").getChildElement("PricelistLine");
		anAudit.setSearch_Criteria_XML(searchCriteriaElem.toString());
		//Stuff the update options
		YFCElement updateElem = inDocElem.getChildElement("PricelistLineUpdate");
		if (YFCObject.equals(sOperation, "Update")) {
			anAudit.setUpdate_XML(updateElem.toString());
		}
		YPM_Mass_AuditDBHome.getInstance().insert(oCtx, anAudit);
	}

	// doubles single quotes so the value can be embedded in a SQL string literal
	private String escapeSQLLiteral(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}

	/**
	 * Writes one YFS_AUDIT row for each matching pricelist line with a single INSERT ... SELECT
	 * and returns the inserted count.
	 */
	private int recordIntoAudit(YFSContext oCtx, YFCElement inDocElem, PLTQueryBuilder sWhereClause) {
		String sOperation = inDocElem.getAttribute("Operation");
		String sMassAuditID = inDocElem.getAttribute("MassAuditID");
		// Returns 1, as "continue", without writing anything when SuppressAudit is true.
		if (inDocElem.getBooleanAttribute("SuppressAudit", false)) {
			return 1;
		}
		// Honour the audit property and verify if transaction audit is required
		String auditReq = System.getProperty("audit.required");
		// Also returns 1 when the context needs no transaction audit, or when the audit.required
		// system property is set to anything but "true" in any case; with the property unset, only
		// the context decides.
		if (!oCtx.isTranAuditRequired() || (auditReq != null && !"true".equalsIgnoreCase(auditReq)))
			return 1; // to honour the audit property

		PLTQueryBuilder pllWhereClause = null;
		// A Delete selects lines through the caller's criteria, since they still exist. Update and
		// Insert select them by the mass audit ID stamped on them.
		if (YFCObject.equals(sOperation, "Delete")) {
			pllWhereClause = new PLTQueryBuilder(sWhereClause);
		} else {
			pllWhereClause = new PLTQueryBuilder(true);
			pllWhereClause.appendString("MASS_AUDIT_ID", "=", sMassAuditID);
		}
		pllWhereClause.disablePreparedStatement();
		// The same small AuditDetail document, holding the audit type and mass audit ID, goes into
		// AUDIT_XML of every row.
		YFCElement auditDtlElem = YFCDocument.createDocument("AuditDetail").getDocumentElement();
		auditDtlElem.setAttribute("AuditType", "PricelistLine");
		auditDtlElem.setAttribute("MassAuditID", sMassAuditID);
		// The temporary table name includes the transaction ID, so different transactions use
		// different names.
		String tempTableName = "#YFS_AUDIT"+oCtx.getTxnID();
		// Insert an audit record for every affected pricelist line
		int nNumberOfRecs = 1;
		StringBuffer insertQry = new StringBuffer();
		insertQry.append(" INSERT INTO YFS_AUDIT (AUDIT_KEY, AUDIT_TRAN_KEY, AUDIT_CONTEXT_ID, REFERENCE_1, REFERENCE_2, ")
		.append("REFERENCE_3, REFERENCE_4, REFERENCE_5, REFERENCE_6, TABLE_NAME, TABLE_KEY, AUDIT_XML, OPERATION, ")
		.append(" CREATEUSERID, MODIFYUSERID, CREATEPROGID, MODIFYPROGID) ");
		if (oCtx.getDBType() == 1) {
			insertQry.append(getPrimaryKeyGeneratorSQL(oCtx, "")).append(", ");
		} else if (oCtx.getDBType() == 3) {
			insertQry.append(getPrimaryKeyGeneratorSQL(oCtx, "")).append(", ");
		} else if (oCtx.getDBType() == 2) {
			long startWith = oCtx.getNextDBSeqNo("SEQ_YFS_TABLE_KEY");
			StringBuffer tmpInsertQry = new StringBuffer(" SELECT IDENTITY(INT,").append(Long.toString(startWith)).append(", 1) AS AUDIT_KEY, PRICELIST_HDR_KEY, ITEM_ID, UOM, ")
			.append(" START_DATE_ACTIVE, END_DATE_ACTIVE, FROM_QUANTITY, PRICELIST_LINE_KEY INTO ").append(tempTableName)
			.append(" FROM YPM_PRICELIST_LINE ")
			.append(pllWhereClause.getWhereClause());

			executeUpdate(oCtx, tmpInsertQry.toString());
			insertQry.append(getPrimaryKeyGeneratorSQL(oCtx, "AUDIT_KEY")).append(", ");
		}
		// Column mapping: mass audit ID into AUDIT_TRAN_KEY, transaction ID into AUDIT_CONTEXT_ID,
		// then header key, item, UOM, start date, end date and from quantity into REFERENCE_1 to
		// REFERENCE_6. A NULL becomes the text 'null'.
		insertQry.append("'").append(escapeSQLLiteral(sMassAuditID)).append("', '").append(oCtx.getTxnID()).append("', PRICELIST_HDR_KEY, ITEM_ID, COALESCE(UOM, 'null'), ");

		// Dates and quantity are converted to text with each dialect's own functions and formats
		// before being stored as references.
		if (oCtx.getDBType() == 1) {
			insertQry.append(" COALESCE(TO_CHAR(START_DATE_ACTIVE, 'YYYYMMDDHH24MISS'), 'null'), COALESCE(TO_CHAR(END_DATE_ACTIVE, 'YYYYMMDDHH24MISS'), 'null'), COALESCE(TO_CHAR(FROM_QUANTITY), 'null'), ");
		} else if (oCtx.getDBType() == 3) {
			insertQry.append(" COALESCE(TO_CHAR(START_DATE_ACTIVE, 'yyyy-MM-dd HH:mm:ss'), 'null'), COALESCE(TO_CHAR(END_DATE_ACTIVE, 'yyyy-MM-dd HH:mm:ss'), 'null'), COALESCE(CHAR(FROM_QUANTITY), 'null'), ");
		}
		if (oCtx.getDBType() == 2) {
			insertQry.append(" COALESCE(CONVERT(NVARCHAR(40), START_DATE_ACTIVE, 120), 'null'), COALESCE(CONVERT(NVARCHAR(40), END_DATE_ACTIVE, 120), 'null'), COALESCE(CAST(FROM_QUANTITY AS NVARCHAR(40)), 'null'), ");
		}
		// TABLE_KEY holds the line key. The audit XML passes through escapeSQLLiteral before it is
		// placed between quotes.
		insertQry.append("'YPM_PRICELIST_LINE', PRICELIST_LINE_KEY, ").append("'")
		.append(escapeSQLLiteral(auditDtlElem.getOwnerDocument().getString())).append("', '").append(sOperation).append("', ").append("'")
		.append(oCtx.getUserID()).append("', '").append(oCtx.getUserID()).append("', '").append(oCtx.getProgID()).append("', '").append(oCtx.getProgID()).append("' FROM ");
		// On type 2 the temporary table already holds only the matching lines, so no where clause
		// follows; the other types read the line table directly.
		if (oCtx.getDBType() == 2) {
			insertQry.append(tempTableName);
		} else {
			insertQry.append(" YPM_PRICELIST_LINE ").append(pllWhereClause.getWhereClause());
		}
		nNumberOfRecs = executeUpdate(oCtx, insertQry.toString());
		// The temporary table is dropped only after the audit insert has read it.
		if (oCtx.getDBType() == 2) {
			String dropTable = "DROP TABLE " + tempTableName;
			executeUpdate(oCtx, dropTable);
		}
		return nNumberOfRecs;
	}

	/**
	 * Mass manages all lines of one header: with bCreate it inserts a line for each catalog item,
	 * otherwise it deletes the header's lines. A synthetic MassManage document serves as both the
	 * audit record and the event payload.
	 */
	public void massManagePricelistLine(YFSContext oCtx, YPM_Pricelist_Header oPLH, boolean bCreate) {
		int nNumberOfRecs = 0;
		String sMassAuditID = YPM_Mass_AuditDBHome.getInstance().getUniqueKey(oCtx);
		YFCDocument inDoc = getInputDocForMassManage(oCtx, oPLH, null, bCreate, sMassAuditID);
		PLTQueryBuilder sWhereClause = new PLTQueryBuilder(true).appendString("PRICELIST_HDR_KEY", "=", oPLH.getPricelist_Header_Key());
		// bCreate selects Insert or Delete for the extension point, so creation uses the update
		// extension point.
		invokeDSExtensions(oCtx, bCreate?"Insert":"Delete", sWhereClause);
		if (bCreate) {
			//call insert clause
			YFS_Organization oOrg = YCPFactory.getInstance().getOrganization(oCtx, oPLH.getOrganization_Code());
			String sCatOrgCode = oOrg.getCatalog_Organization_Code();
			_cat.verbose("Searching items from pricing org's : " + oPLH.getOrganization_Code() + " catalog org: " + sCatOrgCode);
			nNumberOfRecs = insertPLLinesFromCatalog(oCtx, oPLH, sCatOrgCode, sMassAuditID);
			if (nNumberOfRecs > 0) {
				recordIntoMassAudit(oCtx, inDoc.getDocumentElement(), sWhereClause);
				// Insert is audited after the rows exist; with Operation Insert, recordIntoAudit
				// selects the new lines by the mass audit ID stamped on them.
				recordIntoAudit(oCtx, inDoc.getDocumentElement(), sWhereClause);
			}
		} else {
			//call delete clause
			sWhereClause.disablePreparedStatement();
			StringBuffer sDelQry = new StringBuffer(" DELETE FROM YPM_PRICELIST_LINE ");
			// As in the XML path, the lines are audited before the delete, and a 0 return skips
			// the delete.
			int nContinue = recordIntoAudit(oCtx, inDoc.getDocumentElement(), sWhereClause);
			if(nContinue > 0) {
				sDelQry.append(sWhereClause.getWhereClause());
				nNumberOfRecs = executeUpdate(oCtx, sDelQry.toString());
				if (nNumberOfRecs > 0) {
					recordIntoMassAudit(oCtx, inDoc.getDocumentElement(), sWhereClause);
				}
			}
		}
		//reset the pricelist line cache
		refreshPricelistLineCache(oCtx,nNumberOfRecs);

		inDoc.getDocumentElement().setIntAttribute("NumberOfRecordsAffected", nNumberOfRecs);
		raiseEventForMassManage(oCtx, inDoc);
	}

	/**
	 * Copies every line of oCopyFromPLH under oPLH with a new mass audit ID, then records the mass
	 * audit and per-line audit by that ID, resets the cache and raises the event.
	 */
	public void massManageCopyPricelistLine(YFSContext oCtx, YPM_Pricelist_Header oPLH, YPM_Pricelist_Header oCopyFromPLH) {
		int nNumberOfRecs = 0;
		String sMassAuditID = YPM_Mass_AuditDBHome.getInstance().getUniqueKey(oCtx);
		YFCDocument inDoc = getInputDocForMassManage(oCtx, oPLH, oCopyFromPLH, true, sMassAuditID);
		PLTQueryBuilder sWhereClause = new PLTQueryBuilder(true).appendString("PRICELIST_HDR_KEY", "=", oPLH.getPricelist_Header_Key());
		invokeDSExtensions(oCtx, "Insert", sWhereClause);
		nNumberOfRecs = insertPLLinesFromAnotherPricelist(oCtx, oPLH, oCopyFromPLH, sMassAuditID);
		if (nNumberOfRecs > 0) {
			recordIntoMassAudit(oCtx, inDoc.getDocumentElement(), sWhereClause);
			recordIntoAudit(oCtx, inDoc.getDocumentElement(), sWhereClause);
		}

		//reset the pricelist line cache
		refreshPricelistLineCache(oCtx,nNumberOfRecs);

		inDoc.getDocumentElement().setIntAttribute("NumberOfRecordsAffected", nNumberOfRecs);
		raiseEventForMassManage(oCtx, inDoc);
	}

	/**
	 * Builds MassManage/SearchCriteria/PricelistLine/PricelistHeader holding the target header's
	 * key and name. For a copy, it also adds a CopyFromPricelistHeader element with the source
	 * header's key and name.
	 */
	private YFCDocument getInputDocForMassManage(YFSContext oCtx, YPM_Pricelist_Header oPLH, YPM_Pricelist_Header oCopyFromPLH, boolean bCreate, String sMassAuditID) {
		YFCElement inDocElem = YFCDocument.createDocument("MassManage").getDocumentElement();
		inDocElem.setAttribute("OrganizationCode", oPLH.getOrganization_Code());
		inDocElem.setAttribute("MassAuditID", sMassAuditID);
		inDocElem.setAttribute("Operation", bCreate?"Insert":"Delete");
		YFCElement plhElem = inDocElem.createChild("SearchCriteria").createChild(YPM_Pricelist_LineDBHome.getInstance().getXMLName()).createChild(YPM_Pricelist_HeaderDBHome.getInstance().getXMLName());
		plhElem.setAttribute("PricelistHeaderKey", oPLH.getPricelist_Header_Key());
		plhElem.setAttribute("PricelistName", oPLH.getPricelist_Name());
		if (oCopyFromPLH != null) {
			YFCElement sourcePLHElem = inDocElem.getChildElement("SearchCriteria").getChildElement(YPM_Pricelist_LineDBHome.getInstance().getXMLName()).createChild("CopyFromPricelistHeader");
			sourcePLHElem.setAttribute("PricelistHeaderKey", oCopyFromPLH.getPricelist_Header_Key());
			sourcePLHElem.setAttribute("PricelistName", oCopyFromPLH.getPricelist_Name());
		}
		return inDocElem.getOwnerDocument();
	}

	/**
	 * Inserts one line for each item view row allowed by the selling entitlement clause for the
	 * pricing organization, or, when that clause is null, each row of the catalog organization.
	 * Every new line gets a list price of 0, status INACTIVE and the mass audit ID.
	 */
	private int insertPLLinesFromCatalog(YFSContext oCtx, YPM_Pricelist_Header oPLH, String sCatOrgCode, String sMassAuditID) {
		String userId = oCtx.getUserID();
		String progId = oCtx.getProgID();
		int nNumberOfRecs = 1;
		String tempTableName = "#YPM_PRICELIST_LINE"+oCtx.getTxnID();

		PLTQueryBuilder sellingEntClause = YCMFactory.getInstance().getItemFactory().getEntitlementWhereClause(oCtx, null, oPLH.getOrganization_Code(), "SELLING", YPM_Item_VwDBHome.getInstance().getTableName(), true);
		StringBuffer sWhereClause = new StringBuffer(" WHERE ");
		if (sellingEntClause != null) {
			sellingEntClause.disablePreparedStatement();
			// The entitlement clause is written into the SQL as readable text because the
			// statement runs without bind parameters.
			sWhereClause.append(sellingEntClause.getReadableWhereClause());
		} else {
			sWhereClause.append(" ORGANIZATION_CODE = '" + sCatOrgCode + "' ");
		}
		_cat.verbose("where clause is: " + sWhereClause);
		StringBuffer insertQry = new StringBuffer(" INSERT INTO YPM_PRICELIST_LINE ( PRICELIST_LINE_KEY, PRICELIST_HDR_KEY, ITEM_ID, UOM, ")
		.append(" MASS_AUDIT_ID, LIST_PRICE, PRICING_STATUS, CREATEUSERID, MODIFYUSERID, CREATEPROGID, MODIFYPROGID ) ");
		if (oCtx.getDBType() == 1) {
			insertQry.append(getPrimaryKeyGeneratorSQL(oCtx, "")).append(", ");
		} else if (oCtx.getDBType() == 3) {
			insertQry.append(getPrimaryKeyGeneratorSQL(oCtx, "")).append(", ");
		} else if (oCtx.getDBType() == 2) {
			// Type 2 numbers the item rows in a temporary table with an IDENTITY column that
			// starts at the next sequence value, and the key expression reads PRICELIST_LINE_KEY
			// from it.
			long startWith = oCtx.getNextDBSeqNo("SEQ_YFS_TABLE_KEY");
			StringBuffer tmpInsertQry = new StringBuffer(" SELECT IDENTITY(INT, ").append(Long.toString(startWith)).append(", 1) AS PRICELIST_LINE_KEY, ITEM_ID, UOM INTO ").append(tempTableName).append(" FROM YPM_ITEM_VW ").append(sWhereClause);
			executeUpdate(oCtx, tmpInsertQry .toString());
			insertQry.append(getPrimaryKeyGeneratorSQL(oCtx, "PRICELIST_LINE_KEY")).append(", ");
		}
		// The values follow the INSERT column list: header key, item, UOM, mass audit ID, list
		// price 0, status, two user IDs, then two program IDs.
		insertQry.append("'").append(oPLH.getPricelist_Header_Key()).append("',").append(" ITEM_ID, UOM, '").append(sMassAuditID).append("', ")
		.append("0, '").append("INACTIVE").append("'")
		.append(", ").append("'").append(userId).append("', '").append(userId).append("', ").append("'").append(progId).append("', '").append(progId).append("'")
		.append(" FROM ");
		if (oCtx.getDBType() == 2) {
			insertQry.append(tempTableName);
		} else {
			insertQry.append(" YPM_ITEM_VW ").append(sWhereClause);
		}
		nNumberOfRecs = executeUpdate(oCtx, insertQry.toString());
		if (oCtx.getDBType() == 2) {
			String dropTable = "DROP TABLE " + tempTableName;
			executeUpdate(oCtx, dropTable);
		}
		return nNumberOfRecs;
	}

	/**
	 * Returns the line attributes a copy takes from the source line, leaving out the keys, the
	 * mass audit ID and the create/modify stamps that the copy sets itself.
	 */
	private HashSet<String> getPricelistLineAttributes() {
		HashSet<String> attrNames = new HashSet<String>(YPM_Pricelist_Line.getXMLAttributeNames());
		attrNames.remove("PricelistHeaderKey");
		attrNames.remove("PricelistLineKey");
		attrNames.remove("Modifyprogid");
		attrNames.remove("Createprogid");
		attrNames.remove("Modifyuserid");
		attrNames.remove("Createuserid");
		attrNames.remove("Modifyts");
		attrNames.remove("Createts");
		attrNames.remove("MassAuditID");
		return attrNames;
	}

	/**
	 * Builds the column list for the copy from getPricelistLineAttributes. The same iteration
	 * feeds both the insert list and the select list, so their columns line up.
	 */
	private int insertPLLinesFromAnotherPricelist(YFSContext oCtx, YPM_Pricelist_Header oPLH, YPM_Pricelist_Header oCopyFromPLH, String sMassAuditID) {
		int nNumberOfRecs = 1;
		String tempTableName = "#YPM_PRICELIST_LINE"+oCtx.getTxnID();
		String sWhereClause = " WHERE PRICELIST_HDR_KEY = '"+ oCopyFromPLH.getPricelist_Header_Key() +"' ";
		HashSet<String> attrNames = getPricelistLineAttributes();
		YPM_Pricelist_LineDBHome lineDBHome = YPM_Pricelist_LineDBHome.getInstance();
		StringBuffer insertQry = new StringBuffer(" INSERT INTO YPM_PRICELIST_LINE ( PRICELIST_LINE_KEY");
		StringBuffer selectQry = new StringBuffer();
		StringBuffer attributeQry = new StringBuffer();
		boolean bSQLServer = false;
		// first insert PRICELIST_LINE_KEY, so that can be generated using DB specific sequence, the same will be used in insert select stmt
		if (oCtx.getDBType() == 2) {
			bSQLServer = true;
			long startWith = oCtx.getNextDBSeqNo("SEQ_YFS_TABLE_KEY");
			selectQry.append(" SELECT IDENTITY(INT, ").append(Long.toString(startWith)).append(" , 1) AS PRICELIST_LINE_KEY");
		} else if (oCtx.getDBType() == 1) {
			selectQry.append(getPrimaryKeyGeneratorSQL(oCtx, ""));
		} else if (oCtx.getDBType() == 3) {
			selectQry.append(getPrimaryKeyGeneratorSQL(oCtx, ""));
		}
		Iterator<String> iter = attrNames.iterator();
		while (iter.hasNext()) {
			String attrName = iter.next();
			insertQry.append(", ").append(lineDBHome.getColumnName(attrName));
			attributeQry.append(", ").append(lineDBHome.getColumnName(attrName));
		}
		if (bSQLServer) {
			selectQry.append(attributeQry).append(" INTO ").append(tempTableName).append(" FROM ").append(lineDBHome.getTableCode()).append(" ").append(sWhereClause);
			executeUpdate(oCtx, selectQry.toString());
			// The buffer is cleared so that it holds only the key expression, which reads the
			// numbered PRICELIST_LINE_KEY from the temporary table.
			selectQry.delete(0, selectQry.length());//empty the select qry StringBuffer
			selectQry.append(getPrimaryKeyGeneratorSQL(oCtx, "PRICELIST_LINE_KEY"));
		}
		// The trailing values match the column list: target header key, mass audit ID, two program
		// IDs and then two user IDs.
		insertQry.append(", PRICELIST_HDR_KEY, MASS_AUDIT_ID, MODIFYPROGID, CREATEPROGID, MODIFYUSERID, CREATEUSERID ) ").append(selectQry).append(" ").append(attributeQry).append(", '").append(oPLH.getPricelist_Header_Key()).append("', '").append(sMassAuditID).append("', '").append(oCtx.getProgID()).append("', '").append(oCtx.getProgID()).append("', '").append(oCtx.getUserID()).append("', '").append(oCtx.getUserID()).append("'").append(" FROM ");
		if (bSQLServer) {
			insertQry.append(tempTableName);
		} else {
			insertQry.append(lineDBHome.getTableCode()).append(" ").append(sWhereClause);
		}
		nNumberOfRecs = executeUpdate(oCtx, insertQry.toString());
		if (oCtx.getDBType() == 2) {
			String dropTable = "DROP TABLE " + tempTableName;
			executeUpdate(oCtx, dropTable);
		}
		return nNumberOfRecs;
	}

	/**
	 * Takes an object lock through lockRecord, keyed by MANAGE_PRICELIST_LINE, the line table code
	 * and the pricing organization code.
	 */
	public static void waitForManagePricelistLineLock(YFSContext oCtx, String sPricingOrg) {
		YFS_Object_LockImpl.lockRecord(oCtx, "MANAGE_PRICELIST_LINE", YPM_Pricelist_LineDBHome.getInstance().getTableCode(), sPricingOrg, true);

	}
}
