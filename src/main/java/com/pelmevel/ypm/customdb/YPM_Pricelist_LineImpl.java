/*
 * Implements a price list line that is either a primary line (no from-quantity) or a quantity tier
 * line under a primary line, sharing its header, item, unit, dates, seller and pricing status.
 * readXML loads attributes, merges tier children from a PricelistLineQuantityTierList element into
 * the tier list, then validates the line and, for a primary line, its tiers for overlap. Tiers are
 * loaded lazily from the database ordered by from-quantity, and updateRecursive and
 * deleteRecursive cascade saves and deletions from the primary line to them. getXML adds derived
 * attributes such as unit price and item short description and nests the tiers, and the header is
 * fetched from the pricelist cache on demand.
 */
package com.pelmevel.ypm.customdb;

import com.pelmevel.shared.dbclasses.YPM_Pricelist_LineBase;
import com.pelmevel.shared.dbclasses.YPM_Pricelist_LineDBHome;
import com.pelmevel.shared.dbi.YFS_Common_Code;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YPM_Pricelist_Header;
import com.pelmevel.shared.dbi.YPM_Pricelist_Line;
import com.pelmevel.shared.ycm.YCMFactory;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.YPMFactory;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCDateUtils;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSRuleManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class YPM_Pricelist_LineImpl extends YPM_Pricelist_Line {

	/**
	 * @see YPM_Pricelist_Line#isPrimaryLine()
	 */
	public boolean isPrimaryLine() {
		// A line counts as primary when its from-quantity is void; any line with a from-quantity
		// is treated as a tier, and tier lists are only built for primary lines.
		return YFCObject.isVoid(getFrom_Quantity());
	}

	/**
	 * Back-reference from a tier to its primary line, set when tiers are loaded from the database
	 * or created from XML; defaultAndValidateQtyTierLine rejects a tier whose primary line is
	 * null.
	 */
	YPM_Pricelist_Line oPrimaryLine = null;

	/**
	 * @see YPM_Pricelist_Line#getPrimaryLine()
	 */
	public YPM_Pricelist_Line getPrimaryLine() {
		return oPrimaryLine;
	}

	/**
	 * @see YPM_Pricelist_Line#setPrimaryLine(YPM_Pricelist_Line)
	 */
	public void setPrimaryLine(YPM_Pricelist_Line oLine) {
		oPrimaryLine = oLine;
	}

	/**
	 * @see YPM_Pricelist_Line#readXML(YFCElement)
	 */
	public YPM_Pricelist_Line readXML(YFCElement element) {
		// The base read fills the attributes first, so the new-record check, isPrimaryLine and the
		// status default below all see the values sent in the element.
		YPM_Pricelist_Line retVal = super.readXML(element);
		if (isNewRecord()) {
			/*
			 * Default the Status to "Inactive" if the status is void.
			 */
			if (isVoid(getPricing_Status())) {
				// This marker tells validatePrimaryLine to skip the PRICING_STATUS common-code
				// check, since "Inactive" was put in here rather than sent by the caller.
				setAttribute("DefaultedPricingStatus", "Y");
				setPricing_Status("Inactive");
			}
		}

		// Tier children are merged and sorted before validation, so the overlap check works on the
		// combined list of stored and incoming tiers.
		readPricelistLineQtyTierListXML(element, retVal);
		validateAndDefaultPricelistLine(element);

		return retVal;
	}

	/**
	 * Called from readXML.
	 * 
	 */
	private void validateAndDefaultPricelistLine(YFCElement element) {
		// Primary lines check header, organization, dates, seller and status, then their tiers;
		// tier lines check their own quantity range and take the primary's status.
		if (isPrimaryLine()) {
			validatePrimaryLine(element);
			defaultAndValidateForOveralppingTiers();
		} else {
			defaultAndValidateQtyTierLine(element);
		}
		// List price is checked only for new lines or when it changed: a void price raises
		// YPM10017 and a negative one YPM10018, while zero passes.
		if (isNewRecord() || hasAttributeChanged("", "ListPrice")) {
			if (YFCObject.isVoid(getList_Price())) {
				YFCException yex = new YFCException("YPM10017");
				yex.setAttribute("ListPrice", "");
				yex.setAttributes(element.getAttributes());
				throw yex;
			}
			if (YFCDoubleUtils.lessThan(getList_Price(), 0.0)) {
				YFCException yex = new YFCException("YPM10018");
				yex.setAttribute("ListPrice", getList_Price().toString());
				yex.setAttributes(element.getAttributes());
				throw yex;
			}

		}
	}

	/**
	 * A tier must have a primary line and a from-quantity, and a to-quantity, when given, must
	 * exceed it: 10 to 20 passes, 10 to 10 raises YPM10020, and 10 with no to-quantity is
	 * open-ended and passes.
	 */
	private void defaultAndValidateQtyTierLine(YFCElement element) {
		if (getPrimaryLine() == null) {
			YFCException yex = new YFCException("YPM10021");
			yex.setAttributes(element.getAttributes());
			throw yex;
		}

		if (YFCObject.isVoid(getFrom_Quantity())){
			YFCException yex = new YFCException("YPM10025");
			yex.setAttribute("FromQuantity", "");
			yex.setAttributes(element.getAttributes());
			throw yex;
		}
		
		if (YFCObject.isVoid(getTo_Quantity()) == false
				&& YFCDoubleUtils.greaterThanEqualTo(getFrom_Quantity(),
						getTo_Quantity())) {
			YFCException yex = new YFCException("YPM10020");
			yex.setAttribute("FromQuantity", getFrom_Quantity().toString());
			yex.setAttribute("ToQuantity", getTo_Quantity().toString());
			yex.setAttributes(element.getAttributes());
			throw yex;
		}
		// Overwrites whatever status the tier was read with, so a tier's status follows its
		// primary line.
		setPricing_Status(getPrimaryLine().getPricing_Status());
	}

	/**
	 * Walks the tiers in list order, which is ascending from-quantity after loading (ORDER BY) or
	 * after the sort in readPricelistLineQtyTierListXML; fewer than two tiers cannot overlap, so
	 * nothing is checked.
	 */
	private void defaultAndValidateForOveralppingTiers() {
		List oQtyTierLineList = getPricelistLineQtyTierList();
		if (oQtyTierLineList.size() < 2)
			return;
		Double dLowestFromQty = null;
		Double dHighestToQty = null;
		YPM_Pricelist_Line oPrevQtyTierLine = null;
		for (Iterator iter = oQtyTierLineList.iterator(); iter.hasNext();) {
			YPM_Pricelist_Line oQtyTierLine = (YPM_Pricelist_Line) iter.next();
			if (oPrevQtyTierLine == null) {
				dLowestFromQty = oQtyTierLine.getFrom_Quantity();
				dHighestToQty = oQtyTierLine.getTo_Quantity();
			} else {
				// An open-ended tier followed by another tier is closed at the next tier's
				// from-quantity; for example tiers 1-(open) and 10-20 become 1-10 and 10-20.
				if (YFCObject.isVoid(oPrevQtyTierLine.getTo_Quantity())) {
					oPrevQtyTierLine
							.setTo_Quantity(oQtyTierLine.getFrom_Quantity());
					// dHighestToQty holds the previous tier's to-quantity, so it is null exactly
					// when that tier was open; it takes the closing value just assigned.
					if (dHighestToQty == null)
						dHighestToQty = oQtyTierLine.getFrom_Quantity();
				}
			}
			// A tier overlaps if its from-quantity equals the first tier's, or the previous tier's
			// to-quantity is above its from-quantity or at least its to-quantity; previous 1-10
			// then 10-20 passes since 10 is not above 10, while previous 1-15 then 10-20 raises
			// YPM10022.
			if (oPrevQtyTierLine != null) //Not the first Qty Tier line
				if (YFCDoubleUtils.equals(dLowestFromQty.doubleValue(),
						oQtyTierLine.getFrom_Quantity().doubleValue())
						|| (dHighestToQty != null 
								&& ((oQtyTierLine.getTo_Quantity() != null && YFCDoubleUtils
										.greaterThanEqualTo(dHighestToQty,
												oQtyTierLine.getTo_Quantity())) || (YFCDoubleUtils
										.greaterThan(
												dHighestToQty,
												oQtyTierLine.getFrom_Quantity()))))) {
					YFCException yex = new YFCException("YPM10022");
					yex.setAttribute("PricelistLineKey", oQtyTierLine
							.getPricelist_Line_Key());
					yex.setAttribute("ItemID", getItem_ID());
					yex.setAttribute("UnitOfMeasure", getUnit_Of_Measure());
					yex.setAttribute("StartDateActive",
							getStart_Date_Active() == null ? "" : getStart_Date_Active().toString());
					yex.setAttribute("EndDateActive", getEnd_Date_Active() == null ? "" : getEnd_Date_Active().toString());
					yex.setAttribute("PricelistHeaderKey", getPricelist_Header_Key());
					yex.setAttribute("FromQuantity", oQtyTierLine
							.getFrom_Quantity().toString());
					yex.setAttribute("ToQuantity", oQtyTierLine
							.getTo_Quantity() == null ? "" : oQtyTierLine
							.getTo_Quantity().toString());
					throw yex;
				}

			// Setup for the next line.
			dHighestToQty = oQtyTierLine.getTo_Quantity();
			oPrevQtyTierLine = oQtyTierLine;
		}
	}

	/**
	 * Header existence and the ban on child pricelists are only rechecked for new lines or when
	 * the header key changed.
	 */
	private void validatePrimaryLine(YFCElement element) {
		if (isNewRecord() || hasAttributeChanged("", "PricelistHeaderKey")) {
			YPM_Pricelist_Header oPLH = getPricelist_Header();
			if (oPLH == null) {
				YFCException yex = new YFCException("YPM10019");
				yex.setAttribute("PricelistHeaderKey",
						getPricelist_Header_Key());
				throw yex;
			}
			if (oPLH.isChildPricelist()) {
				YFCException yex = new YFCException("YPM10023");
				yex.setAttribute("PricelistHeaderKey",
						getPricelist_Header_Key());
				yex.setAttribute("PricelistName", oPLH.getPricelist_Name());
				yex.setAttribute("OrganizationCode", oPLH
						.getOrganization_Code());
				throw yex;
			}
		}

		// Checked on every read: the OrganizationCode sent in the element must equal the header's
		// organization, otherwise YPM10075 is raised.
		YPM_Pricelist_Header oPLH = getPricelist_Header();
		if (!YFCObject.equals(oPLH.getOrganization_Code(), element
				.getAttribute("OrganizationCode"))) {
			YFCException yex = new YFCException("YPM10075");
			yex.setAttribute("PricelistHeader OrganizationCode",
					oPLH.getOrganization_Code());
			yex.setAttribute("OrganizationCode",
					element.getAttribute("OrganizationCode"));
			throw yex;
		}

		// For new lines or changed dates, when both dates are set, YPM10013 is raised if
		// YFCDateUtils.GTE reports the start as not before the end.
		if ((isNewRecord() || hasAttributeChanged("", "StartDateActive") || hasAttributeChanged("",
				"EndDateActive"))
				&& (YFCObject.isVoid(getStart_Date_Active()) == false && YFCObject
						.isVoid(getEnd_Date_Active()) == false)
				&& (YFCDateUtils.GTE(getStart_Date_Active(),
						getEnd_Date_Active(), true))) {
			YFCException yex = new YFCException("YPM10013");
			yex.setAttribute("StartDateActive", getStart_Date_Active()
					.getString());
			yex.setAttribute("EndDateActive", getEnd_Date_Active().getString());
			throw yex;
		}
		
		//Organization_Code Validations
		if(isNewRecord() || hasAttributeChanged("", "SellerOrganizationCode")){
			// The organization looked up here is not kept; only the call is made, and only when a
			// seller is given.
			if(YFCObject.isVoid(getSeller_Organization_Code()) == false)
				YCPFactory.getInstance().getOrganization((YFSContext) this.getDBContext(), getSeller_Organization_Code());
		}

		// Pricing_Status Validation
		if((YFCObject.equals(getAttribute("DefaultedPricingStatus"), "Y")) == false)
			if(isNewRecord() || hasAttributeChanged("", "PricingStatus")){
				// Skipped when the status was defaulted in readXML; otherwise the status must be a
				// PRICING_STATUS common code for the header's organization, and a void lookup
				// raises YPM10012.
				YFS_Common_Code oCode = YFSRuleManager.getCommonCode((YFSContext) this.getDBContext(), "PRICING_STATUS", getPricing_Status(), null, getPricelist_Header().getOrganization_Code());
				if(YFCObject.isVoid(oCode)){
					YFCException yex = new YFCException("YPM10012");
					yex.setAttribute("PricingStatus", getPricing_Status());

					throw yex;
				}
			}
	}

	/**
	 * @see YPM_Pricelist_Line#updateRecursive()
	 */
	public void updateRecursive() {
		// The primary line is saved first, then each held tier receives the primary's shared key
		// fields and status before being saved, so tiers follow changes made on the primary line.
		super.updateRecursive();
		if (!isPrimaryLine()) return;
		// Reads the field rather than the getter, so saving never triggers a database load of
		// tiers that were never touched.
		if (PricelistLineQtyTierList != null) {
			for (Iterator i = PricelistLineQtyTierList.iterator(); i.hasNext();) {
				YPM_Pricelist_Line cobj = (YPM_Pricelist_Line) i.next();
				cobj.setPricelist_Header_Key(this.getPricelist_Header_Key());
				cobj.setItem_ID(getItem_ID());
				cobj.setUnit_Of_Measure(getUnit_Of_Measure());
				cobj.setSeller_Organization_Code(this
						.getSeller_Organization_Code());
				cobj.setStart_Date_Active(this.getStart_Date_Active());
				cobj.setEnd_Date_Active(this.getEnd_Date_Active());
				cobj.setPricing_Status(getPricing_Status());
				cobj.updateRecursive();
			}
		}
		// The getter creates an empty list when none is held, so this check always passes; each
		// deleted tier inherits the cascade-validation flag before being deleted.
		if (getDeletedPricelistLineQtyTierList() != null) {
			for (Iterator i = getDeletedPricelistLineQtyTierList().iterator(); i
					.hasNext();) {
				YPM_Pricelist_Line cobj = (YPM_Pricelist_Line) i.next();
				cobj.setValidateDeleteCascade(this.isValidateDeleteCascade());
				try {
					cobj.deleteRecursive();
				} catch (YFCException ex) {
					// Errors with code YFC0010 are ignored so the remaining tiers are still
					// processed; any other error propagates.
					if (!"YFC0010".equals(ex.getLastErrorCode())) {
						throw ex;
					}
				}
			}
		}
	}

	/**
	 * @see YPM_Pricelist_Line#deleteRecursive()
	 */
	public void deleteRecursive() {
		// Deletes this line, then, for a primary line, each tier already held in memory; checking
		// the field keeps this from querying the database for tiers.
		super.deleteRecursive();
		if (!isPrimaryLine())
			return;
		if (PricelistLineQtyTierList != null) {
			for (Iterator i = getPricelistLineQtyTierList().iterator(); i
					.hasNext();) {
				YPM_Pricelist_Line cobj = (YPM_Pricelist_Line) i.next();
				cobj.setValidateDeleteCascade(this.isValidateDeleteCascade());
				try {
					cobj.deleteRecursive();
				} catch (YFCException ex) {
					if (!"YFC0010".equals(ex.getLastErrorCode())) {
						throw ex;
					}
				}
			}
		}
	}

	/**
	 * Bean Methods
	 */

	/**
	 * 
	 * Attribute declarations for getDeletedPricelistLineQtyTierList().
	 */
	protected List<YPM_Pricelist_Line> deletedPricelistLineQtyTierList = null;

	/**
	 * Set method for parent attribute deletedPricelistLineQtyTierList, the
	 * list of quantity tier lines to be deleted.
	 * 
	 * @param aList
	 *            The value that deletedPricelistLineQtyTierList will be set to.
	 */
	public void setDeletedPricelistLineQtyTierList(List<YPM_Pricelist_Line> aList) {

		deletedPricelistLineQtyTierList = aList;

	}

	/**
	 * Get method for parent attribute deletedPricelistLineQtyTierList. This is
	 * the list of quantity tier lines removed through the Reset flag or marked
	 * for deletion in the PricelistLineQuantityTierList tag.
	 * 
	 * @return deletedPricelistLineQtyTierList
	 */
	public List<YPM_Pricelist_Line> getDeletedPricelistLineQtyTierList() {
		if (deletedPricelistLineQtyTierList == null) {

			// Created lazily so callers never get null, including after
			// readPricelistLineQtyTierListXML stores null when nothing was marked for deletion.
			deletedPricelistLineQtyTierList = new ArrayList<YPM_Pricelist_Line>();
		}

		return deletedPricelistLineQtyTierList;
	}

	/**
	 * 
	 * Attribute declarations for getPricelistLineQtyTierList().
	 */
	// This is a child object.
	// One to Many
	private List<YPM_Pricelist_Line> PricelistLineQtyTierList = null;
	/**
	 * Kept apart from the list so an empty or explicitly set list counts as loaded and is not
	 * replaced by a later database query.
	 */
	private boolean PricelistLineQtyTierListLoaded = false;

	/**
	 * Get method for parent attribute PricelistLineQtyTierList.
	 * 
	 * @return PricelistLineQtyTierList
	 */
	public List<YPM_Pricelist_Line> getPricelistLineQtyTierList() {
		// If this is not the primary line, there shouldn't be any tiers for it!
		if (isPrimaryLine() == false)
			return new ArrayList<YPM_Pricelist_Line>();

		// The first call on a primary line loads the tiers; a non-primary line gets a fresh empty
		// list each time, so anything added to it is not kept.
		if (PricelistLineQtyTierListLoaded == false)
			loadPricelistLineQtyTierList();

		return PricelistLineQtyTierList;

	}

	/**
	 * Similar to getMethod but sets retrieved state to true.
	 */
	public void setPricelistLineQtyTierList(List<YPM_Pricelist_Line> aList) {

		// Marking the list as loaded stops a later getter call from replacing it with database
		// rows.
		PricelistLineQtyTierList = aList;
		PricelistLineQtyTierListLoaded = true;
	}

	/**
	 * Loads the child object implied by the object.
	 */
	protected void loadPricelistLineQtyTierList() {

		// A new primary line has no stored tiers, so only an empty list is set up.
		if (!isNewRecord()) {
			PLTQueryBuilder whereClause = getPricelistLineQtyTierListWhereClause();
			PricelistLineQtyTierList = new ArrayList<YPM_Pricelist_Line>();
			// Rows come back ordered by from-quantity, which the overlap check relies on, with no
			// limit on the row count.
			YPM_Pricelist_LineDBHome.getInstance().listWithWhere(getDBContext(),
					whereClause, "ORDER BY FROM_QUANTITY", PricelistLineQtyTierList, Integer.MAX_VALUE);
			// Set the parent on loaded objects!
			if (PricelistLineQtyTierList != null) {
				for (Iterator i = PricelistLineQtyTierList.iterator(); i
						.hasNext();) {
					YPM_Pricelist_Line o = (YPM_Pricelist_Line) i.next();
					// Each loaded tier gets this line's header and this line as primary, which its
					// own validation and unit price need.
					o.setPricelist_Header(getPricelist_Header());
					o.setPrimaryLine(this);
				}
			}
		}

		if (PricelistLineQtyTierList == null) {
			PricelistLineQtyTierList = new ArrayList<YPM_Pricelist_Line>();
		}

		PricelistLineQtyTierListLoaded = true;
	}

	/**
	 * Builds the where clause selecting the quantity tier lines that belong
	 * to this primary line.
	 */
	protected PLTQueryBuilder getPricelistLineQtyTierListWhereClause() {
	
		// Tiers are rows sharing this line's header key, item, unit, both dates and seller, with a
		// non-null from-quantity, which leaves out the primary row itself.
		YPM_Pricelist_LineDBHome aLineDBHome = getDBHomeInstance();
		PLTQueryBuilder qtyTierWhereClause = new PLTQueryBuilder(aLineDBHome,true);
		qtyTierWhereClause.appendString(aLineDBHome.getColumnName("PricelistHeaderKey"),"=",getPricelist_Header_Key());
		qtyTierWhereClause.appendAND();
		qtyTierWhereClause.appendString(aLineDBHome.getColumnName("ItemID"),"=",getItem_ID());
		qtyTierWhereClause.appendAND();
		qtyTierWhereClause.appendString(aLineDBHome.getColumnName("UnitOfMeasure"),"=",getUnit_Of_Measure());
		qtyTierWhereClause.appendAND();
		// A void date or seller is matched with IS NULL, because an SQL comparison with NULL using
		// "=" matches no rows.
		if(isVoid(getStart_Date_Active()) == false){
			qtyTierWhereClause.appendYTimestamp(aLineDBHome.getColumnName("StartDateActive"),"=",getStart_Date_Active());			
		}else{
			qtyTierWhereClause.append(aLineDBHome.getColumnName("StartDateActive")).append(" IS NULL");			
		}
		
		qtyTierWhereClause.appendAND();
		if(isVoid(getEnd_Date_Active()) == false){
			qtyTierWhereClause.appendYTimestamp(aLineDBHome.getColumnName("EndDateActive"),"=",getEnd_Date_Active());			
		}else{
			qtyTierWhereClause.append(aLineDBHome.getColumnName("EndDateActive")).append(" IS NULL");			
		}

		qtyTierWhereClause.appendAND();
		if(isVoid(getSeller_Organization_Code()) == false){
			qtyTierWhereClause.appendString(aLineDBHome.getColumnName("SellerOrganizationCode"),"=",getSeller_Organization_Code());			
		}else{
			qtyTierWhereClause.append(aLineDBHome.getColumnName("SellerOrganizationCode")).append(" IS NULL");			
		}

		qtyTierWhereClause.appendAND();
		qtyTierWhereClause.append(aLineDBHome.getColumnName("FromQuantity")).append(" IS NOT NULL");
		
		return qtyTierWhereClause;
	}

	/**
	 * Helper method, used by the readXML() method to read the child object(s)
	 * sent in the XML. <BR>
	 * Methods attach the read child objects to the maintained transient
	 * attributes
	 * 
	 * @param element
	 *            The XML element which is a parent of the child objects.
	 */
	protected void readPricelistLineQtyTierListXML(YFCElement element,
			YPM_Pricelist_Line retVal) {
		// Only primary lines own tiers, so tier elements sent under a tier line are ignored.
		if (!isPrimaryLine())
			return;
		YFCElement PricelistLineQtyTierListElement = element
				.getChildElement("PricelistLineQuantityTierList");
		if (PricelistLineQtyTierListElement != null) {

			// With Reset, stored tiers not named in the XML are deleted; without it, only tiers
			// whose database action is Delete are removed.
			boolean resetFlag = PricelistLineQtyTierListElement
					.getBooleanAttribute("Reset");
			List<YPM_Pricelist_Line> deletedItems = resetFlag ? new ArrayList<YPM_Pricelist_Line>()
					: null;
			// The live tier list, loaded from the database if needed; new tiers are appended to it
			// directly.
			List<YPM_Pricelist_Line> newList = getPricelistLineQtyTierList();
			List<YPM_Pricelist_Line> oldList = new ArrayList<YPM_Pricelist_Line>();
			Set oldKeySet = new HashSet<YPM_Pricelist_Line>();
			for (YFCIterable<YFCElement> children = PricelistLineQtyTierListElement
					.getChildren(); children.hasNext();) {
				YFCElement PricelistLineQtyTierElement = children.next();
				// Every child is stamped with the primary line's key fields and status, overriding
				// values sent on the child, so the tier reads and validates with the primary's
				// values.
				PricelistLineQtyTierElement.setAttribute("ItemID", getItem_ID());
				PricelistLineQtyTierElement.setAttribute("UnitOfMeasure",
						getUnit_Of_Measure());
				PricelistLineQtyTierElement.setAttribute("StartDateActive",
						getStart_Date_Active());
				PricelistLineQtyTierElement.setAttribute("EndDateActive",
						getEnd_Date_Active());
				PricelistLineQtyTierElement.setAttribute(
						"SellerOrganizationCode",
						getSeller_Organization_Code());
				PricelistLineQtyTierElement.setAttribute(
						"PricelistHeaderKey",
						getPricelist_Header_Key());
				
				PricelistLineQtyTierElement.setAttribute("PricingStatus",
						getPricing_Status()); 

				if (PricelistLineQtyTierElement.getTagName().equals(
						"PricelistLineQuantityTier")) {
					YPM_Pricelist_Line PricelistLine = null;
					for (Iterator j = newList.iterator(); j.hasNext();) {
						YPM_Pricelist_Line temp = (YPM_Pricelist_Line) j
								.next();
						// An existing stored tier matches on PricelistLineKey, or on an equal
						// FromQuantity when one is sent; a child with FromQuantity 10 and no key
						// updates the stored tier starting at 10.
						if (!temp.isNewRecord()
								&& (YFCObject.equals(temp.getPricelist_Line_Key(),
										PricelistLineQtyTierElement
												.getAttribute("PricelistLineKey")) || 
												((YFCObject.isVoid(PricelistLineQtyTierElement
												.getAttribute("FromQuantity")) == false)
												&& YFCObject.equals(temp
														.getFrom_Quantity().doubleValue(),
														PricelistLineQtyTierElement
																.getDoubleAttribute("FromQuantity"))))) {
							PricelistLine = temp;
							break;
						}
					}
					if (PricelistLine != null) {
						oldList.add(PricelistLine
								.readXML(PricelistLineQtyTierElement));
						// Keys of matched tiers are recorded so the next loop can tell which
						// stored tiers the XML left out.
						oldKeySet.add(PricelistLine.getPrimaryKey());
					} else {
						// A new tier without FromQuantity would read as a primary line, so
						// YPM10025 is raised instead.
						if(YFCObject.isVoid(PricelistLineQtyTierElement.getAttribute("FromQuantity"))){
							YFCException yex = new YFCException("YPM10025");
							yex.setAttribute("FromQuantity", "");
							yex.setAttributes(element.getAttributes());
							throw yex;
						}
						PricelistLine = YPM_Pricelist_Line
								.newInstance(getDBContext());
						PricelistLine
								.setPricelist_Header(getPricelist_Header());
						// The primary line is set before readXML because the tier's validation
						// inside readXML raises YPM10021 without it.
						PricelistLine.setPrimaryLine(this);
						PricelistLine.readXML(PricelistLineQtyTierElement);
						newList.add(PricelistLine);
					}
				}
			}
			/*
			 * Go through all the lines in the list. Existing lines not sent in
			 * the XML are moved to the deleted list when Reset is set, and
			 * lines marked for deletion are moved there otherwise.
			 */
			for (Iterator i = newList.iterator(); i.hasNext();) {
				YPM_Pricelist_Line temp = (YPM_Pricelist_Line) i
						.next();
				// Entity validation runs on every tier in the list, including stored tiers the XML
				// did not mention.
				temp.validateYFCEntity(temp.getEntityMetaName());
				// A stored tier not mentioned in the XML is moved to the deleted list only when
				// Reset is set; otherwise it stays in place.
				if (!temp.isNewRecord() && !oldKeySet.contains(temp.getPrimaryKey())) {
					if (resetFlag){
						i.remove();
						deletedItems.add(temp);
					}
					oldList.add(temp);
				}
				// Without Reset, tiers whose database action is Delete leave the list and go to
				// the deleted list, created on first use.
				if (!resetFlag
						&& "Delete".equals(temp.getDBAction())) {
					i.remove();
					if (deletedItems == null)
						deletedItems = new ArrayList<YPM_Pricelist_Line>();
					deletedItems.add(temp);
				}
			}
			// Replaces any earlier deleted list; it stays null when nothing was removed, which the
			// getter turns into an empty list.
			deletedPricelistLineQtyTierList = deletedItems;
			if(newList.size() > 1)
				Collections.sort(newList, new FromQtyComparator());			
			// Also sets the loaded flag, so the merged list is not replaced by a database load.
			setPricelistLineQtyTierList(newList);
		}
	}

	/**
	 * Comparator class to sort the Qty tier lines by from quantity
	 *
	 */
	private class FromQtyComparator implements Comparator<YPM_Pricelist_Line> {

		public int compare(YPM_Pricelist_Line o1, YPM_Pricelist_Line o2) {
			// Both lines need a from-quantity, since unboxing a null throws NullPointerException;
			// 5 against 10 gives -5 and so -1, and taking the sign avoids truncating a difference
			// such as 0.5 to 0 with an int cast.
			return sign(o1.getFrom_Quantity() - o2.getFrom_Quantity());
		}
		
	    public int sign(double x) {
	        return ( x < 0) ? -1 : ( x > 0) ? 1 : 0;
	    }
		
	}

	String sShortDescr = null;

	/**
	 * Set even when no item was found, so a missing item is not looked up again for the
	 * description.
	 */
	boolean bIsShortDescrLoaded = false;

	/**
	 * Get method for parent attribute ItemShortDescription, loaded from the
	 * item on first use.
	 * 
	 * @return ItemShortDescription
	 */
	public String getItemShortDescription() {
		// The first call reads the short description from the item, and a later
		// setItemShortDescription value takes precedence over the lookup.
		if (bIsShortDescrLoaded == false) {
			YFS_Item oItem = getItem();
			if (oItem != null)
				sShortDescr = oItem.getShort_Description();
			bIsShortDescrLoaded = true;
		}
		return sShortDescr;
	}

	/**
	 * Set method for parent attribute ItemShortDescription.
	 * 
	 * @param s
	 *            The value that ItemShortDescription will be set to.
	 * @see YPM_Pricelist_Line#setItemShortDescription(String)
	 */
	public void setItemShortDescription(String s) {
		bIsShortDescrLoaded = true;
		sShortDescr = s;
	}

	/**
	 * @see YPM_Pricelist_Line#getXML(YFCDocument, YFCElement, String)
	 */
	public YFCElement getXML(YFCDocument doc, YFCElement template,
			String elementName) {
		YFCElement element = super.getXML(doc, template, elementName);

		// Without a template every derived attribute and the full tier list are written; with one,
		// a template that has no attributes also gets all three attributes, and tiers are written
		// only for a PricelistLineQuantityTierList child.
		if (template == null) {
			if (YFCObject.isVoid(getPricelist_Line_Key()))
				element.setAttribute("ItemInPricelist", "N");
			else
				element.setAttribute("ItemInPricelist", "Y");
			element.setAttribute("ItemShortDesc", getItemShortDescription());
			element.setAttribute("UnitPrice", getUnitPrice());
			getPricelistLineQtyTierListXML(element, null);
		} else {
			if (template.getAttributes().size() == 0
					|| template.hasAttribute("ItemShortDesc"))
				element.setAttribute("ItemShortDesc", getItemShortDescription());
			if (template.getAttributes().size() == 0
					|| template.hasAttribute("ItemInPricelist")) {
				// ItemInPricelist is Y when the line has a Pricelist_Line_Key and N otherwise.
				if (YFCObject.isVoid(getPricelist_Line_Key()))
					element.setAttribute("ItemInPricelist", "N");
				else
					element.setAttribute("ItemInPricelist", "Y");
			}
			if (template.getAttributes().size() == 0
					|| template.hasAttribute("UnitPrice"))
				element.setAttribute("UnitPrice", getUnitPrice());

			for (YFCIterable<YFCElement> children = template.getChildren(); children
					.hasNext();) {

				YFCElement tmpNode = children.next();
				String tagName = tmpNode.getTagName();
				if (YFCObject.equals("PricelistLineQuantityTierList", tagName))
					getPricelistLineQtyTierListXML(element, tmpNode);
			}
		}
		return element;
	}

	/**
	 * Returns the final derived price of the item
	 */
	public double getUnitPrice() {
		
		// Without a header key or a resolvable header the unit price is 0.
		if (YFCObject.isVoid(this.getPricelist_Header_Key()) == true || isVoid(getPricelist_Header()) == true)
			return 0;		
		
		// The percent applies to the list price and the absolute amount is added on top: list 100,
		// percent -10 and absolute 2 give -10 + 2 = -8, so 92 before rounding.
		double dTotalAdjustment = 0;
		if (getPercent_Adjustment() != null)
			dTotalAdjustment = getPercent_Adjustment() * getList_Price() * 0.01;
		if (getAbsolute_Adjustment() != null)
			dTotalAdjustment += getAbsolute_Adjustment();
		double dUnitPrice = getList_Price() + dTotalAdjustment;

		YFCDataBuf oDataBuf = new YFCDataBuf();

		oDataBuf.append("EnterpriseCode", this.getPricelist_Header()
				.getOrganization_Code());
		String sUnitPricision = YSCFactory.getCache(
				(YFSContext) getDBContext()).getSystemRules(
				(YFSContext) getDBContext(), oDataBuf, "Pricing",
				"PRICING_PRECISION_FOR_AN_UNIT");
		// The precision comes from the header organization's PRICING_PRECISION_FOR_AN_UNIT rule;
		// parseInt throws NumberFormatException if the rule value is not an integer string.
		int nUnitPricision = Integer.parseInt(sUnitPricision);

		dUnitPrice = YFCDoubleUtils.roundOff(dUnitPrice,
				nUnitPricision);

		return dUnitPrice;
	}

	public void getPricelistLineQtyTierListXML(YFCElement element,
			YFCElement template) {
		// Only primary lines write a tier list, and for them the list element is appended even
		// when there are no tiers, with TotalNumberOfRecords 0.
		if (!isPrimaryLine()) {
			return;
		}
		YFCElement listChild = element.getOwnerDocument().createElement(
				"PricelistLineQuantityTierList");
		element.appendChild(listChild);

		// Each tier is written with the template's PricelistLineQuantityTier child, or with no
		// template for full output.
		YFCElement PricelistLineQtyTier = template == null ? null : template
				.getChildElement("PricelistLineQuantityTier", true);
		// Reading the tiers here can trigger the lazy database load.
		Collection col = getPricelistLineQtyTierList();
		if (template == null
				|| template.hasAttribute("TotalNumberOfRecords"))
			listChild.setAttribute("TotalNumberOfRecords", col
					.size());
		for (Iterator i = col.iterator(); i.hasNext();) {
			YPM_Pricelist_LineBase anObj = (YPM_Pricelist_LineBase) i
					.next();

			YFCElement child = anObj.getXML(listChild.getOwnerDocument(),
					PricelistLineQtyTier, "PricelistLineQuantityTier");
			listChild.appendChild(child);
		}
	}

	public void getItemXML(YFCElement element, YFCElement template) {
		// No element is added when the item cannot be resolved, including when the line has no
		// header.
		if (getItem() == null) {
			return;
		}
		YFCElement Child = getItem().getXML(element.getOwnerDocument(),
				template, "Item");
		element.appendChild(Child);
	}

	private boolean isItemLoaded = false;

	public YFS_Item getItem() {
		
		// Without a header there is no organization to look the item up under, so null is
		// returned.
		if (isVoid(this.getPricelist_Header_Key()) == true || isVoid(getPricelist_Header()) == true)
			return null;
		
		YFS_Item oItem = null;

		// The item is looked up by the header's organization code, the item ID and the unit of
		// measure.
		if (!isItemLoaded) {		
			oItem = YCMFactory.getInstance().getItemFactory()
					.getItemDetails((YFSContext) getDBContext(),this.getPricelist_Header().getOrganization_Code(), getItem_ID(),
									null, getUnit_Of_Measure());
		}
		return oItem;
	}

	/**
	 * Loads the pricelist header from the pricelist cache when it has not
	 * been loaded yet.
	 */
	public YPM_Pricelist_Header getPricelist_Header() {		
		// Fetches from the pricelist cache only when the header is not loaded yet and a key is
		// present, and stores it through the setter so later calls read the base field.
		if((isPricelist_HeaderLoaded() || isVoid(getPricelist_Header_Key()))== false) {
			YFSContext oCtx = (YFSContext)getDBContext();
			YPM_Pricelist_Header oPLH = YPMFactory.getInstance().getCache(oCtx).getPricelistHeader(oCtx, getPricelist_Header_Key(), null, null);
			setPricelist_Header(oPLH);
		}
		return super.getPricelist_Header();
	}


}
