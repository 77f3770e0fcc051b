/*
 * Maintains a pricelist header record and validates changes to it. readXML strips the
 * InheritFromPricelistHeader, line-list and CopyFromPricelistHeader children from the input and
 * stores a pending line operation and a copy-from header in two instance fields. It then lets the
 * superclass read the remaining attributes and runs the validators in a fixed order.
 * updateRecursive saves the header and only afterwards acts on those two fields through
 * YPMMassManagePricelistLine, raising MANAGE_PRICELIST last. deleteRecursive removes lines before
 * the header, and validateDelete relaxes the assignment check when every assignment belongs to the
 * header's own organization. reset clears the two per-request fields so an instance reused across
 * calls starts clean.
 */
package com.pelmevel.ypm.customdb;

import com.pelmevel.shared.dbclasses.YPM_Pricelist_AssignmentDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricelist_HeaderDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricelist_LineDBHome;
import com.pelmevel.shared.dbi.YFS_Common_Code;
import com.pelmevel.shared.dbi.YPM_Pricelist_Assignment;
import com.pelmevel.shared.dbi.YPM_Pricelist_Header;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.YPMFactory;
import com.pelmevel.util.YFCCurrencyUtils;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCAttrType;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDateUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSRuleManager;
import com.pelmevel.yfs.core.YFSEventManager;
import com.pelmevel.ypm.bridge.YPMPricingBrigeUtil;
import com.pelmevel.ypm.business.pricelist.YPMMassManagePricelistLine;
import com.pelmevel.ypm.util.YPMUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * com.pelmevel.ypm.customdb.YPM_Pricelist_HeaderImpl
 * 
 * Custom Class for YPM_Pricelist_Header database object.
 * 
 * 
 */
public class YPM_Pricelist_HeaderImpl extends YPM_Pricelist_Header {
    private static YFCLogCategory _cat = YFCLogCategory.instance(YPM_Pricelist_HeaderImpl.class);

    /**
     * Lock and audit attributes that defaultFromCopyFromPLH must never copy from a source header,
     * so a new header keeps its own lock and audit values rather than the source's.
     */
    private static List<String> oDBHouseKeepingAttrs = new ArrayList<String>();
    static {
        oDBHouseKeepingAttrs.add("Lockid");
        oDBHouseKeepingAttrs.add("Createts");
        oDBHouseKeepingAttrs.add("Modifyts");
        oDBHouseKeepingAttrs.add("Createprogid");
        oDBHouseKeepingAttrs.add("Modifyprogid");
        oDBHouseKeepingAttrs.add("Createuserid");
        oDBHouseKeepingAttrs.add("Modifyuserid");
    }

    /**
     * Pending line action for this request: empty or null for none, the line list's Mode (default
     * "Copy"), or "AddAllItemsFromCatalog". It is set in readXML, checked by three validators and
     * acted on in updateRecursive.
     */
    private String sPricelistLineListOperation = "";

    /**
     * Header resolved from the CopyFromPricelistHeader child element. It is null when that element
     * was absent, and setCopyFromPLH overwrites it on each readXML.
     */
    private YPM_Pricelist_Header copyFromPriceListHeader = null;

    /**
     * Clears both per-request fields before the superclass reset, so a pending copy or catalog
     * load cannot leak into the next request handled by the same instance.
     */
    public void reset() {
        setPricelistLineListOperation(null);
        setCopyFromPricelistHeader(null);

        super.reset();

    }

    /**
     * 
     *Raises the MANAGE_PRICELIST event
     */
    public void raiseManageEvent(String sOperation) {

        YFSEventManager oEventMgr = new YFSEventManager();
        _cat.verbose("raiseManageEvent for operation: " + sOperation);
        // The context is needed both for the event-required check and for the template lookup, so
        // the event document is built only when the event is configured.
        YFSContext oCtx = (YFSContext) getDBContext();
        if (oEventMgr.isRaiseEventReqd(oCtx, "MANAGE_PRICELIST", "ON_SUCCESS")) {
            YFCDocument templateDoc = YPMPricingBrigeUtil.getEventTemplate(oCtx, "MANAGE_PRICELIST",
                    "ON_SUCCESS");
            YFCDocument eventDoc = YFCDocument.createDocument();
            YFCElement eventElem = getXML(eventDoc, templateDoc.getDocumentElement());
            eventDoc.appendChild(eventElem);

            // Operation is added when the template root asks for it, or when the root has no
            // attributes at all, which is treated as a request for the full output. For example, a
            // template root carrying only PricelistName gets no Operation attribute.
            if (templateDoc.getDocumentElement().hasAttribute("Operation")
                    || templateDoc.getDocumentElement().getAttributes().size() <= 0)
                eventElem.setAttribute("Operation", sOperation);

            oEventMgr.raiseEvent(oCtx, new HashMap(), eventDoc, "MANAGE_PRICELIST",
                    "ON_SUCCESS", null);
        }
    }

    /**
     * Reads input into this header in a fixed order: checkpoint, strip child elements, superclass
     * read, then validations. Each validator depends on values set by the earlier steps, so
     * reordering the calls changes which defaults and errors apply.
     */
    public YPM_Pricelist_Header readXML(YFCElement element) {

        YFSContext oCtx = (YFSContext) getDBContext();
        // Checkpoint name built from the transaction id and the entity class name. The same string
        // is passed to every hasAttributeChanged call below, so those calls compare against the
        // state captured before the superclass applies the input.
        String sCheckPoint = oCtx.getTxnID() + this.getEntityClassName();

        createCheckPoint(sCheckPoint);

        // Both fields are cleared first, because an input without a line list or copy-from element
        // must mean no line action, not the previous request's action.
        setPricelistLineListOperation(null);
        setCopyFromPricelistHeader(null);

        // On modify, the organization attribute is dropped from the input, so an existing header
        // cannot be moved to another organization; validateOrgCode runs only on create for the
        // same reason.
        if (!isNewRecord()) {
            element.removeAttribute("OrganizationCode");
        }

        YFCElement inherFromPLHElm = element.getChildElement("InheritFromPricelistHeader");
        // the inherit-from element is handled separately and not read as
        // attributes; an explicit InheritFromPricelistHeaderKey takes
        // precedence over it
        if (!isVoid(inherFromPLHElm)) {
            element.removeChild(inherFromPLHElm);
            if (!isVoid(element.getAttribute("InheritFromPricelistHeaderKey"))) {
                inherFromPLHElm = null;
            }
        }

        // The line list is removed so the superclass does not read it as child records; only its
        // Mode is kept, defaulting to "Copy" when Mode is absent.
        YFCElement pricelistLineListElem = element.getChildElement(YPM_Pricelist_LineDBHome.getInstance()
                .getListXMLName());
        if (pricelistLineListElem != null) {
            element.removeChild(pricelistLineListElem);
            setPricelistLineListOperation(pricelistLineListElem.getAttribute("Mode", "Copy"));
        }
        // The catalog flag is applied after the Mode, so it wins: Mode="Replace" with
        // AddAllItemsFromCatalog="Y" leaves the operation as "AddAllItemsFromCatalog".
        if (equals(element.getAttribute("AddAllItemsFromCatalog", "N"), "Y")) {
            setPricelistLineListOperation("AddAllItemsFromCatalog");
        }

        // The previous values returned by the superclass are passed back unchanged to the caller
        // at the end.
        YPM_Pricelist_Header oldVal = super.readXML(element);

        // This is a hardcoded attribute in YPM_PRICELIST_HEADER which will be
        // set to Y if the Pricing Status attribute is defaulted to INACTIVE in
        // validateAndDefaultMandatoryAttributes method
        setAttribute("DefaultedPricingStatus", "N");

        if (isNewRecord()) {
            validateOrgCode();
        }

        // validate and set inherit from pricelist header
        // this should be called before defaultFromCopyFromPLH()
        // and validateAndDefaultMandatoryAttributes() methods
        setInheritedPricelistHeader(inherFromPLHElm);
        // validate and set copy from pricelist header
        defaultAndValidateCopyFromPLH(element);

        // New records must supply name, dates and currency, or receive defaults for them. Existing
        // records are only checked so that a changed attribute is not blanked.
        if (isNewRecord()) {
            // To be called after defaultFromCopyFromPLH()
            validateAndDefaultMandatoryAttributes();
        } else
            validateAttributesModifications(sCheckPoint);

        // Runs after defaulting because the currency check compares this header's currency, which
        // may just have been copied from the source header or from the parent.
        validatePricelistInheritance(inherFromPLHElm, sCheckPoint);

        validateAttributeValues(oCtx, sCheckPoint);

        // Runs last because it reads both the resolved copy-from header and the final inheritance
        // key.
        validatePricelistLineListOperation(oCtx);

        return oldVal;
    }

    /**
     * Checks the pending line action against the inheritance of this header and of the copy-from
     * header. A copy-from header that is a child, or that has no lines, is exempt from the
     * YPM10011 and YPM10070 checks because there is nothing to copy from it.
     */
    private void validatePricelistLineListOperation(YFSContext oCtx) {
        // if add all items from catalog or,
        // PricelistLineList with Mode='Copy' or 'Replace' is provided
        // and the pricelist is a child pricelist
        // then error out with YPM10011

        if (isVoid(getPricelistLineListOperation()))
            return;

        // Catalog loading is rejected for a child pricelist, which is consistent with
        // validatePricelistInheritance also refusing inheritance when this flag is set.
        if (equals(getPricelistLineListOperation(), "AddAllItemsFromCatalog")) {
            if (isChildPricelist()) {
                YFCException yex = new YFCException("YPM10011");
                yex.setAttribute("InheritFromPricelistHeaderKey", this.getInherit_From_Pricelist_Header_Key());
                yex.setAttribute("InheritFrom_PricelistName", this.getInherit_From_Pricelist_Header()
                        .getPricelist_Name());
                yex.setAttribute("OrganizationCode", this.getOrganization_Code());
                yex.setAttribute("AddAllItemsFromCatalog", "Y");
                throw yex;
            }
        } else if (equals(getPricelistLineListOperation(), "Copy") || equals(getPricelistLineListOperation(), "Replace")) {
            if (isChildPricelist()) {
                // if copy from pricelist is provided
                // and it is not a child pricelist
                // and also with pricelist lines
                // then error out YPM10011.
                // Note: this check is not applicable if copy from pricelist
                // header have no pricelist line
                if (getCopyFromPricelistHeader() != null && !(getCopyFromPricelistHeader().isChildPricelist())
                        && getCopyFromPricelistHeader().hasPricelistLines()) {
                    YFCException yex = new YFCException("YPM10011");
                    yex.setAttribute("InheritFromPricelistHeaderKey", this.getInherit_From_Pricelist_Header_Key());
                    yex.setAttribute("InheritFrom_PricelistName", this.getInherit_From_Pricelist_Header()
                            .getPricelist_Name());
                    yex.setAttribute("OrganizationCode", this.getOrganization_Code());
                    yex.setAttribute(YPM_Pricelist_LineDBHome.getInstance().getListXMLName() + " " + "Mode",
                            getPricelistLineListOperation());
                    throw yex;
                }
            } else {
                // when copy from pricelist header is provided
                // validate currency of pricelist header and copy from
                // pricelist header

                if (getCopyFromPricelistHeader() != null
                        && !equals(getCurrency(), getCopyFromPricelistHeader().getCurrency())
                        && !getCopyFromPricelistHeader().isChildPricelist()
                        && getCopyFromPricelistHeader().hasPricelistLines()) {
                    YFCException yex = new YFCException("YPM10070");
                    yex.setAttribute("CopyFrom_Currency", getCopyFromPricelistHeader().getCurrency());
                    yex.setAttribute("Currency", getCurrency());
                    throw yex;
                }
            }
            // PricelistLineList with Mode='Copy' is provided and
            // both the pricelist header and the copy from pricelist
            // header already have pricelist lines
            // then error out with YPM10071
            if (equals(getPricelistLineListOperation(), "Copy") && hasPricelistLines()
                    && getCopyFromPricelistHeader() != null
                    && getCopyFromPricelistHeader().hasPricelistLines()) {
                YFCException yex = new YFCException("YPM10071");
                yex.setAttribute(YPM_Pricelist_LineDBHome.getInstance().getListXMLName() + " " + "Mode",
                        getPricelistLineListOperation());
                throw yex;
            }
        }
    }

    private void setPricelistLineListOperation(String sOperation) {
        this.sPricelistLineListOperation = sOperation;
    }

    /**
     * Returns the pending operation; it can be null after readXML or reset, which the equals and
     * isVoid checks accept.
     */
    private String getPricelistLineListOperation() {
        return this.sPricelistLineListOperation;
    }

    /**
     * Resolves the copy-from header, then rejects a header from another organization (YPM10069) or
     * the same header by key (YPM10072). Defaults from the source are applied only on create, so
     * modifying a header never back-fills its empty attributes.
     */
    private void defaultAndValidateCopyFromPLH(YFCElement element) {
        setCopyFromPLH(element);
        if (getCopyFromPricelistHeader() != null) {

            if (!equals(getCopyFromPricelistHeader().getOrganization_Code(), getOrganization_Code())) {
                YFCException yex = new YFCException("YPM10069");
                yex.setAttribute("CopyFrom_OrganizationCode", getCopyFromPricelistHeader().getOrganization_Code());
                yex.setAttribute("OrganizationCode", getOrganization_Code());
                throw yex;
            }

            if (equals(getPricelist_Header_Key(), getCopyFromPricelistHeader().getPricelist_Header_Key())) {
                YFCException yex = new YFCException("YPM10072");
                yex.setAttribute("CopyFrom_PricelistName", getCopyFromPricelistHeader().getPricelist_Name());
                yex.setAttribute("CopyFrom_PricelistHeaderKey", getCopyFromPricelistHeader().getPricelist_Header_Key());
                yex.setAttribute("PricelistName", getPricelist_Name());
                yex.setAttribute("PricelistHeaderKey", getPricelist_Header_Key());
                yex.setAttribute("OrganizationCode", getOrganization_Code());
                throw yex;
            }

            if (isNewRecord()) {
                defaultFromCopyFromPLH(getCopyFromPricelistHeader());
            }
        }
    }

    /**
     * Copies each XML attribute that is empty here and non-empty on the source, except the
     * housekeeping attributes, the key, the name and the organization. The inherit key and the two
     * override attributes are copied only when this header has no currency or the same currency as
     * the source. For example, a new USD header copying a EUR child keeps its own dates
     * empty-or-copied but does not take the parent key.
     */
    private void defaultFromCopyFromPLH(YPM_Pricelist_Header copyFromPLH) {

        HashSet<String> attrSet = new HashSet(getXMLAttributeNames());
        attrSet.removeAll(oDBHouseKeepingAttrs);
        attrSet.remove("PricelistHeaderKey");
        attrSet.remove("PricelistName");
        // Name, key and organization identify the new header and must come from the input, not
        // from the copy source.
        attrSet.remove("OrganizationCode");

        Iterator<String> iter = attrSet.iterator();
        while (iter.hasNext()) {
            String attrName = iter.next();

            // inheritance and override attributes are only copied when the
            // currency is not set or matches the copy from pricelist
            if (isVoid(getAttrForXMLName(attrName))
                    && !isVoid(copyFromPLH.getAttrForXMLName(attrName))
                    && (!(equals(attrName, "InheritFromPricelistHeaderKey")
                            || equals(attrName, "AbsoluteAdjustmentOverride") || equals(attrName,
                            "PercentAdjustmentOverride"))
                    || isVoid(getCurrency()) || equals(getCurrency(), copyFromPLH.getCurrency()))) {
                setAttrForXMLName(attrName, copyFromPLH.getAttrForXMLName(attrName));
            }
        }
    }

    /**
     * Looks up the source header through the factory cache by the child element's key or name,
     * within this header's organization. An unresolvable reference fails with YPM10016, and the
     * field is reset to null when the element is absent.
     */
    private void setCopyFromPLH(YFCElement element) {

        YPM_Pricelist_Header copyFromPLH = null;
        if (element.getChildElement("CopyFromPricelistHeader") != null) {
            YFCElement copyFromElem = element.getChildElement("CopyFromPricelistHeader");
            copyFromPLH = YPMFactory.getInstance().getCache((YFSContext) getDBContext()).getPricelistHeader(
                    (YFSContext) getDBContext(), copyFromElem.getAttribute("PricelistHeaderKey"),
                    copyFromElem.getAttribute("PricelistName"), getOrganization_Code());
            if (copyFromPLH == null) {
                YFCException yex = new YFCException("YPM10016");
                yex.setAttribute("PricelistHeaderKey", copyFromElem.getAttribute("PricelistHeaderKey"));
                yex.setAttribute("PricelistName", copyFromElem.getAttribute("PricelistName"));
                throw yex;
            }
        }
        setCopyFromPricelistHeader(copyFromPLH);
    }

    private void setCopyFromPricelistHeader(YPM_Pricelist_Header copyFromPLH) {
        copyFromPriceListHeader = copyFromPLH;
    }

    public YPM_Pricelist_Header getCopyFromPricelistHeader() {
        return copyFromPriceListHeader;
    }

    /**
     * 
     * @param inherFromPLHElm
     * 
     *Set the Inherit from pricelist header from the element
     */
    private void setInheritedPricelistHeader(YFCElement inherFromPLHElm) {
        // Null here means either that no inherit element was sent or that an explicit
        // InheritFromPricelistHeaderKey overrode it in readXML, so nothing is changed.
        if (inherFromPLHElm == null) {
            return;
        }
        String sPLName = inherFromPLHElm.getAttribute("PricelistName");
        // Rejects inheriting from itself by name before any lookup; validatePricelistInheritance
        // repeats the self-check by key.
        if (equals(getPricelist_Name(), sPLName)) {
            YFCException yex = new YFCException("YPM10004");
            yex.setAttribute("InheritFrom_PricelistName", sPLName);
            yex.setAttribute("PricelistName", getPricelist_Name());
            throw yex;
        }

        YFSContext oCtx = (YFSContext) getDBContext();

        // A name is looked up within this header's organization and must exist (YPM10005). An
        // element without a name clears the inheritance, which then also clears the override
        // adjustments in validatePricelistInheritance.
        if (!isVoid(inherFromPLHElm.getAttribute("PricelistName"))) {
            YPM_Pricelist_Header oInPLH = YPMFactory.getInstance().getCache(oCtx).getPricelistHeader(oCtx, null,
                    inherFromPLHElm.getAttribute("PricelistName"), getOrganization_Code());

            if (oInPLH == null) {
                YFCException yex = new YFCException("YPM10005");
                yex.setAttribute("InheritFrom_PricelistName", sPLName);
                yex.setAttribute("OrganizationCode", getOrganization_Code());
                throw yex;
            }

            setInherit_From_Pricelist_Header(oInPLH);
            setInherit_From_Pricelist_Header_Key(oInPLH.getPricelist_Header_Key());
        } else {
            setInherit_From_Pricelist_Header(null);
            setInherit_From_Pricelist_Header_Key(null);
        }
    }

    /**
     * Set of validations done related to the inheritance
     * 
     */
    private void validatePricelistInheritance(YFCElement inherFromPLHElm, String sCheckPoint) {
        // Runs only on create or when the parent key changed, so existing children are not
        // revalidated on every modify. The checks run in order: self, parent exists, same
        // organization, same currency, parent is a master, and no own lines or catalog load.
        if (isNewRecord() || hasAttributeChanged(sCheckPoint, "InheritFromPricelistHeaderKey")) {
            if (isVoid(getInherit_From_Pricelist_Header_Key())) {
                // we dont have inheritance defined here
                // so , there can't be over riding data

                this.setAbsolute_Adjustment_Override(null);
                this.setPercent_Adjustment_Override(null);
                this.setInherit_From_Pricelist_Header_Key(null);
                return;
            }

            if (!isVoid(getPricelist_Header_Key())) {
                if (equals(getPricelist_Header_Key(), getInherit_From_Pricelist_Header_Key())) {
                    // Pricelist is inheriting from itself
                    YFCException yex = new YFCException("YPM10004");
                    yex.setAttribute("InheritFromPricelistHeaderKey", this.getInherit_From_Pricelist_Header_Key());
                    yex.setAttribute("PricelistHeaderKey", this.getPricelist_Header_Key());
                    throw yex;
                }
            }
            // The lazy getter returns null when the key matches no header in the cache, which is
            // reported as YPM10006.
            if (getInherit_From_Pricelist_Header() == null) {
                YFCException yex = new YFCException("YPM10006");
                yex.setAttribute("InheritFromPricelistHeaderKey", this.getInherit_From_Pricelist_Header_Key());
                throw yex;
            }

            if (!equals(getInherit_From_Pricelist_Header().getOrganization_Code(), getOrganization_Code())) {
                YFCException yex = new YFCException("YPM10007");
                yex.setAttribute("InheritFromPricelistHeaderKey", this.getInherit_From_Pricelist_Header_Key());
                yex.setAttribute("InheritFrom_PricelistName", this.getInherit_From_Pricelist_Header()
                        .getPricelist_Name());
                yex.setAttribute("InheritFrom_OrganizationCode", this.getInherit_From_Pricelist_Header()
                        .getOrganization_Code());
                yex.setAttribute("OrganizationCode", getOrganization_Code());
                throw yex;

            }

            if (!isVoid(getCurrency())) {
                if (!equals(this.getInherit_From_Pricelist_Header().getCurrency(), getCurrency())) {
                    YFCException yex = new YFCException("YPM10008");
                    yex.setAttribute("InheritFromPricelistHeaderKey", getInherit_From_Pricelist_Header_Key());
                    yex.setAttribute("InheritFrom_PricelistName", this.getInherit_From_Pricelist_Header()
                            .getPricelist_Name());
                    yex.setAttribute("InheritFrom_Currency", getInherit_From_Pricelist_Header().getCurrency());
                    yex.setAttribute("Currency", getCurrency());
                    throw yex;
                }
            }

            // Only one level of inheritance is allowed: if A inherits from B and B inherits from
            // C, A fails with YPM10009.
            if (this.getInherit_From_Pricelist_Header().isChildPricelist()) {
                YFCException yex = new YFCException("YPM10009");
                yex.setAttribute("InheritFromPricelistHeaderKey", this.getInherit_From_Pricelist_Header_Key());
                yex.setAttribute("InheritFrom_PricelistName", this.getInherit_From_Pricelist_Header()
                        .getPricelist_Name());
                yex.setAttribute("OrganizationCode", this.getOrganization_Code());
                throw yex;
            }

            // A child takes its lines from its parent, so an existing line set or a pending
            // catalog load blocks the parent assignment.
            if (this.hasPricelistLines() || equals(getPricelistLineListOperation(), "AddAllItemsFromCatalog")) {
                YFCException yex = new YFCException("YPM10011");
                yex.setAttribute("InheritFromPricelistHeaderKey", this.getInherit_From_Pricelist_Header_Key());
                yex.setAttribute("InheritFrom_PricelistName", this.getInherit_From_Pricelist_Header()
                        .getPricelist_Name());
                yex.setAttribute("OrganizationCode", this.getOrganization_Code());
                if (equals(getPricelistLineListOperation(), "AddAllItemsFromCatalog"))
                    yex.setAttribute("AddAllItemsFromCatalog", "Y");
                throw yex;
            }
        }

    }

    /**
     * Child or master status is derived solely from whether the inherit key is set, not from a
     * loaded parent object.
     */
    public boolean isChildPricelist() {
        if (!isVoid(getInherit_From_Pricelist_Header_Key()))
            return true;
        else
            return false;
    }

    public boolean isMasterPricelist() {
        if (isVoid(getInherit_From_Pricelist_Header_Key()))
            return true;
        else
            return false;
    }

    /**
     * Validates values that are new or changed since the readXML checkpoint, propagates currency
     * changes from a master to its children, and clears fields that do not apply to the header's
     * role.
     */
    private void validateAttributeValues(YFSContext oCtx, String sCheckPoint) {
        _cat.verbose("DefaultedPricingStatus" + ":" + getAttribute("DefaultedPricingStatus"));
        // A status defaulted to INACTIVE by validateAndDefaultMandatoryAttributes skips the
        // PRICING_STATUS common-code lookup; readXML resets the flag to "N" on each read.
        if (!equals(getAttribute("DefaultedPricingStatus"), "Y")) {
            if (isNewRecord() || hasAttributeChanged(sCheckPoint, "PricingStatus")) {
                YFS_Common_Code oCode = YFSRuleManager.getCommonCode((YFSContext) getDBContext(), "PRICING_STATUS",
                        this.getPricing_Status(), null, this.getOrganization_Code());
                if (isVoid(oCode)) {
                    YFCException yex = new YFCException("YPM10012");
                    yex.setAttribute("PricingStatus", getPricing_Status());
                    throw yex;
                }
            }
        }

        if (isNewRecord() || hasAttributeChanged(sCheckPoint, "StartDateActive")
                || hasAttributeChanged(sCheckPoint, "EndDateActive")) {
            // Either date changing triggers the comparison, so moving only the end date before an
            // unchanged start date is still caught.
            if (YFCDateUtils.GTE(getStart_Date_Active(), getEnd_Date_Active(), true)) {
                YFCException yex = new YFCException("YPM10013");
                yex.setAttribute("StartDateActive", this.getStart_Date_Active().getString());
                yex.setAttribute("EndDateActive", this.getEnd_Date_Active().getString());
                throw yex;
            }
        }

        if (isNewRecord() || hasAttributeChanged(sCheckPoint, "Currency")) {
            new YFCCurrencyUtils().validateCurrency(oCtx, getCurrency(), getOrganization_Code());

            // A child's currency follows its parent, so a changed currency on an existing child is
            // rejected with YPM10010.
            if (this.isChildPricelist()) {
                if (!isNewRecord()) {
                    YFCException yex = new YFCException("YPM10010");
                    yex.setAttribute("StartDateActive", this.getStart_Date_Active().getString());
                    yex.setAttribute("EndDateActive", this.getEnd_Date_Active().getString());
                    throw yex;
                }
            } else {
                // set the currency on the child pricelists
                // if there are any
                if (getChildPricelistHeaderList().size() > 0) {
                    Iterator<YPM_Pricelist_Header> iter = this.getChildPricelistHeaderList().iterator();
                    while (iter.hasNext()) {
                        YPM_Pricelist_Header oChildPLH = iter.next();
                        oChildPLH.setCurrency(getCurrency());
                        oChildPLH.updateRecursive();
                    }
                }
            }
        }

        // Catalog loading into an existing header is allowed only while it has no lines; a new
        // header is exempt here.
        if (!isNewRecord() && equals(getPricelistLineListOperation(), "AddAllItemsFromCatalog")
                && hasPricelistLines()) {
            YFCException yex = new YFCException("YPM10003");
            yex.setAttribute("PricelistName", this.getPricelist_Name());
            yex.setAttribute("OrganizationCode", this.getOrganization_Code());
            yex.setAttribute("PricelistHeaderKey", this.getPricelist_Header_Key());
            throw yex;
        }
        // Override adjustments apply only to children, so a master drops any it was given.
        if (isMasterPricelist()) {
            if ((!isVoid(getPercent_Adjustment_Override())) || (!isVoid(getAbsolute_Adjustment_Override()))) {
                setAbsolute_Adjustment_Override(null);
                setPercent_Adjustment_Override(null);
            }
        }
        // The list-price marker is kept only on masters.
        if (isChildPricelist()) {
            if (isMarkedForListPrice()) {
                // if marked for list price is populated
                // for child pricelist, set it to null
                setMarked_For_List_Price(null);
            }
        }
    }

    public boolean isMarkedForListPrice() {
        return equals(getMarked_For_List_Price(), "Y");
    }

    /**
     * Counts the lines with this header's key each time it is called; no result is stored, so
     * validators that call it repeatedly each run the count again.
     */
    public boolean hasPricelistLines() {
        PLTQueryBuilder sPLLQry = new PLTQueryBuilder(YPM_Pricelist_HeaderDBHome.getInstance(), true);
        sPLLQry.appendString(YPM_Pricelist_LineDBHome.getInstance().getColumnName("PricelistHeaderKey"), "=", this
                .getPricelist_Header_Key());
        int nCount = YPM_Pricelist_LineDBHome.getInstance().countWithWhere(this.getDBContext(), sPLLQry);
        if (nCount > 0)
            return true;
        else
            return false;
    }

    /**
     * The organization must be present and must be its own pricing organization as returned by
     * YPMUtils; otherwise the call fails with YPM10091, which reports both codes.
     */
    private void validateOrgCode() {
        if (isVoid(getOrganization_Code())) {
            YFCException yex = new YFCException("YPM10000");
            yex.setAttribute("OrganizationCode", "");
            throw yex;
        }

        String sPricingOrg = YPMUtils.getPricingOrganizationCode((YFSContext) getDBContext(), getOrganization_Code());
        if (!YFCObject.equals(sPricingOrg, getOrganization_Code())) {
            YFCException yex = new YFCException("YPM10091");
            yex.setAttribute("OrganizationCode", getOrganization_Code());
            yex.setAttribute("PricingOrganizationCode", sPricingOrg);
            throw yex;
        }
    }

    /**
     * Required on create: name, start date and end date, each reported with YPM10000. The currency
     * may instead come from the parent header.
     */
    private void validateAndDefaultMandatoryAttributes() {
        if (isVoid(getPricelist_Name())) {
            YFCException yex = new YFCException("YPM10000");
            yex.setAttribute("PricelistName", "");
            throw yex;
        }

        if (isVoid(getStart_Date_Active())) {
            YFCException yex = new YFCException("YPM10000");
            yex.setAttribute("StartDateActive", "");
            throw yex;
        }

        if (isVoid(getEnd_Date_Active())) {
            YFCException yex = new YFCException("YPM10000");
            yex.setAttribute("EndDateActive", "");
            throw yex;
        }

        if (isVoid(getCurrency())) {
            // The parent is resolved by the lazy getter, so a child given only an inherit key
            // still inherits its parent's currency.
            if (this.isChildPricelist() && this.getInherit_From_Pricelist_Header() != null)
                setCurrency(this.getInherit_From_Pricelist_Header().getCurrency());
            else {
                YFCException yex = new YFCException("YPM10000");
                yex.setAttribute("Currency", "");
                throw yex;
            }
        }

        // The flag set here tells validateAttributeValues to skip the common-code check for this
        // defaulted status.
        if (isVoid(getPricing_Status())) {
            setPricing_Status("INACTIVE");
            _cat.verbose("Defaulting Pricing Status for new record");
            setAttribute("DefaultedPricingStatus", "Y");
        }
        // The seller organization is always set equal to the owning organization on create.
        setSeller_Organization_Code(this.getOrganization_Code());
    }

    /**
     * On modify, any of name, start date, end date or currency that changed since the checkpoint
     * must not be blank (YPM10002); unchanged attributes are not checked.
     */
    private void validateAttributesModifications(String sCheckPoint) {
        if (hasAttributeChanged(sCheckPoint, "PricelistName")) {
            if (isVoid(getPricelist_Name())) {
                YFCException yex = new YFCException("YPM10002");
                yex.setAttribute("PricelistName", "");
                throw yex;
            }
        }
        if (hasAttributeChanged(sCheckPoint, "StartDateActive")) {
            if (isVoid(getStart_Date_Active())) {
                YFCException yex = new YFCException("YPM10002");
                yex.setAttribute("StartDateActive", "");
                throw yex;
            }
        }
        if (hasAttributeChanged(sCheckPoint, "EndDateActive")) {
            if (isVoid(getEnd_Date_Active())) {
                YFCException yex = new YFCException("YPM10002");
                yex.setAttribute("EndDateActive", "");
                throw yex;
            }
        }
        if (hasAttributeChanged(sCheckPoint, "Currency")) {
            if (isVoid(getCurrency())) {
                YFCException yex = new YFCException("YPM10002");
                yex.setAttribute("Currency", "");
                throw yex;
            }
        }
    }

    /**
     * Saves the header, then applies line actions in order: catalog load, Replace removal, copy,
     * and finally the event. Lines are written after the header so they refer to a saved header
     * key.
     */
    public void updateRecursive() {
        _cat.verbose("updateRecursive of YPM_Pricelist_HeaderImpl...");
        // The operation is captured before the superclass save, so the event reports Create or
        // Modify as the record stood on entry.
        String sOperation = "Modify";
        if (isNewRecord()) {
            sOperation = "Create";
        }
        super.updateRecursive();
        _cat.verbose("AddAllItemsFromCatalog is " + equals(getPricelistLineListOperation(), "AddAllItemsFromCatalog"));
        if (equals(getPricelistLineListOperation(), "AddAllItemsFromCatalog")) {
            _cat.verbose("Invoking mass manage to add items from catalog");
            YPMMassManagePricelistLine.getInstance().massManagePricelistLine((YFSContext) getDBContext(), this, true);
        }

        boolean bIsCopFromPLHChild = false;

        // Copying happens only from a master source; a child source has no own lines to copy.
        if (getCopyFromPricelistHeader() != null) {
            bIsCopFromPLHChild = getCopyFromPricelistHeader().isChildPricelist();

            if (!bIsCopFromPLHChild) {
                // on Replace, the existing lines of a modified pricelist are
                // removed before the lines are copied
                if (equals(getPricelistLineListOperation(), "Replace") && !isNewRecord()) {
                    YPMMassManagePricelistLine.getInstance().massManagePricelistLine((YFSContext) getDBContext(), this,
                            false);
                }
                // The copy runs for both Copy and Replace, and for new as well as existing
                // headers, whenever the master source has lines.
                if (getCopyFromPricelistHeader().hasPricelistLines()) {
                    YPMMassManagePricelistLine.getInstance().massManageCopyPricelistLine(
                            (YFSContext) getDBContext(), this, this.getCopyFromPricelistHeader());
                }
            }
        }
        raiseManageEvent(sOperation);
    }

    /**
     * Lines are removed before the header is deleted, and the Delete event is raised only after
     * both steps complete.
     */
    public void deleteRecursive() {
        YPMMassManagePricelistLine.getInstance().massManagePricelistLine((YFSContext) getDBContext(), this, false);
        super.deleteRecursive();
        raiseManageEvent("Delete");
    }

    /**
     * Loads the parent through the cache by key only once, and only when a key is set; no name or
     * organization is passed, so the lookup is by key alone.
     */
    public YPM_Pricelist_Header getInherit_From_Pricelist_Header() {
        if (!isInherit_From_Pricelist_HeaderLoaded() && !isVoid(getInherit_From_Pricelist_Header_Key())) {
            YFSContext oCtx = (YFSContext) getDBContext();
            YPM_Pricelist_Header oPLH = YPMFactory.getInstance().getCache(oCtx).getPricelistHeader(oCtx,
                    getInherit_From_Pricelist_Header_Key(), null, null);
            setInherit_From_Pricelist_Header(oPLH);
        }
        return super.getInherit_From_Pricelist_Header();
    }

    /**
     * Narrows the header's assignment filter to a single enterprise. The bind values are supplied
     * in placeholder order, key first and enterprise second, and Integer.MAX_VALUE leaves the row
     * count unlimited.
     */
    public List<YPM_Pricelist_Assignment> getPricelistAssignmentList(String sEnterpriseCode) {

        String whereClause = getPricelistAssignmentListWhereClause();
        StringBuffer sbuf = new StringBuffer(whereClause);
        sbuf.append(" AND ");
        sbuf.append("YPM_PRICELIST_ASSIGNMENT.ENTERPRISE_CODE =  ? ");

        Object[] arr = {
                new YFCAttrType("PricelistHeaderKey", YFCEntityDBHome.fixDBStringForPS(this.getPricelist_Header_Key()),
                        "String"),
                new YFCAttrType("EnterpriseCode", YFCEntityDBHome.fixDBStringForPS(sEnterpriseCode), "String") };

        return YPM_Pricelist_AssignmentDBHome.getInstance()
                .listEntitiesWithWhereClausePS(getDBContext(), sbuf.toString(), Integer.MAX_VALUE, null, arr);
    }

    /**
     * When a pricing org (or admin org) is deleting the pricelist, we have to
     * check if the pricelist assignments created by other owning organizations
     * are referring to it. If they do, an exception is thrown. If all
     * assignments belong to the pricing org itself, the assignment list
     * (which holds all assignments, including those of the pricing org) is
     * reset to an empty list before calling validateDelete() so that no
     * exception is thrown. After validation, the assignment list is set back
     * to what it was initially.
     */
    public void validateDelete() throws YFCDBException {
        try {
            List<YPM_Pricelist_Assignment> allAssignmentList = getPricelistAssignmentList();

            if (allAssignmentList.size() > 0) {
                List<YPM_Pricelist_Assignment> pricingOrgOwnedAssignmentList = this
                        .getPricelistAssignmentList(this.getOrganization_Code());
                // Compares counts only: for example, 3 assignments in total and 3 owned by this
                // organization empties the list, while 3 in total and 2 owned leaves it for the
                // superclass check.
                if (YFCObject.equals(allAssignmentList.size(), pricingOrgOwnedAssignmentList.size())) {
                    setPricelistAssignmentList(new ArrayList<YPM_Pricelist_Assignment>());
                }
            }
            super.validateDelete();
            setPricelistAssignmentList(allAssignmentList);
        } catch (YFCException yex) {
            // Any YFCException from the checks is tagged with the pricelist name and organization
            // before being rethrown.
            yex.setAttribute("PricelistName", getPricelist_Name());
            yex.setAttribute("OrganizationCode", getOrganization_Code());
            throw yex;
        }
    }
}
