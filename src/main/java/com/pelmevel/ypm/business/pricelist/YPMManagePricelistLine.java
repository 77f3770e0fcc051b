/*
 * Creates, modifies and deletes pricelist lines through overridden YPMManageEntityApi hooks, with
 * one shared instance. processManageOneLine stamps an organization code on a line element and
 * passes it to manageEntity. getEntity checks the operation and, when no line key is given,
 * resolves the owning header and writes its PricelistHeaderKey onto the element. It then loads the
 * line or creates a new one, and an existing non-primary line may only be deleted. Inserts check
 * required fields and default the pricing status, and modifies strip the item and header.
 * afterManage raises the MANAGE_PRICELIST_LINE ON_SUCCESS event and builds the response through
 * the managePricelistLine API template.
 */
package com.pelmevel.ypm.business.pricelist;

import com.pelmevel.shared.dbclasses.YPM_Pricelist_HeaderDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricelist_LineDBHome;
import com.pelmevel.shared.dbi.YPM_Pricelist_Header;
import com.pelmevel.shared.dbi.YPM_Pricelist_Line;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.YPMFactory;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSEventManager;
import com.pelmevel.ypm.bridge.YPMPricingBrigeUtil;

import java.util.HashMap;

public class YPMManagePricelistLine extends YPMManageEntityApi<YPM_Pricelist_Line> {

    private static final YPMManagePricelistLine _instance = new YPMManagePricelistLine();

    private static final YFCLogCategory _cat = YFCLogCategory.instance(YPMManagePricelistLine.class);

    private YPMManagePricelistLine() {
        // private constructor
    }

    public static YPMManagePricelistLine getInstance() {
        return _instance;
    }

    /**
     * Any OrganizationCode already on the element is replaced by sOrgCode, which
     * getPricelistHeader later uses to find a header by name.
     */
    public YFCElement processManageOneLine(YFSContext oCtx, YFCElement pricelistLineElem, String sOrgCode) {
        // Set the organization code to the document
        pricelistLineElem.setAttribute("OrganizationCode", sOrgCode);
        return manageEntity(oCtx, pricelistLineElem).getDocumentElement();
    }

    @Override
    protected void beforeInsert(YFSContext oCtx, YPM_Pricelist_Line oPLL, YFCElement pricelistLineElem) {
        // Header resolution runs before the required-field check because it copies the found
        // header's key into PricelistHeaderKey. A line that names its header only by PricelistName
        // and OrganizationCode therefore passes. When a header is already loaded, the element must
        // carry the key itself.
        if (!oPLL.isPricelist_HeaderLoaded()) {
            YPM_Pricelist_Header oPLH = getPricelistHeader(oCtx, pricelistLineElem);
            if (oPLH != null) {
                oPLL.setPricelist_Header(oPLH);
            }
        }
        
        if (YFCObject.isVoid(pricelistLineElem.getAttribute("ItemID")) || YFCObject.isVoid(pricelistLineElem.getAttribute("PricelistHeaderKey"))) {
            // Item id and pricelist header key are required for a new line
            YFCException yex = new YFCException("YPM10024");
            // The exception reports ItemID, UnitOfMeasure, the active dates and the header key
            // exactly as given, so the rejected line can be identified.
            yex.setAttribute("ItemID", pricelistLineElem.getAttribute("ItemID"));
            yex.setAttribute("UnitOfMeasure", pricelistLineElem.getAttribute("UnitOfMeasure"));
            yex.setAttribute("StartDateActive", pricelistLineElem.getAttribute("StartDateActive"));
            yex.setAttribute("EndDateActive", pricelistLineElem.getAttribute("EndDateActive"));
            yex.setAttribute("PricelistHeaderKey", pricelistLineElem.getAttribute("PricelistHeaderKey"));
            throw yex;
        }
        
        // Setting PricingStatus to INACTIVE by default if not provided.
        if (YFCObject.isVoid(pricelistLineElem.getAttribute("PricingStatus"))) {
            pricelistLineElem.setAttribute("PricingStatus", "INACTIVE");
            // This flag on the entity records that INACTIVE was filled in here rather than sent by
            // the caller.
            oPLL.setAttribute("DefaultedPricingStatus", "Y");
        }
    }

    @Override
    protected void beforeModify(YFSContext ctx, YPM_Pricelist_Line oPLL, YFCElement pricelistLineElem) {
        // Item id cannot be changed on modify
        pricelistLineElem.removeAttribute("ItemID");

        // Remove pricelistheader element if passed as part of modify
        YFCElement pricelistElem = pricelistLineElem.getChildElement("PricelistHeader");
        if (pricelistElem != null) {
            pricelistLineElem.removeChild(pricelistElem);
        }

        // Load the quantity tiers of the line
        oPLL.getPricelistLineQtyTierList();
    }

    @Override
    protected void beforeDelete(YFSContext ctx, YPM_Pricelist_Line entity, YFCElement inDocElem) {
        // Load the quantity tiers of the line
        entity.getPricelistLineQtyTierList();
    }

    @Override
    protected YFCDocument afterManage(YFSContext ctx, String operation, YPM_Pricelist_Line oPLL, YFCElement inDocElem) {
        // The event is raised before the response document is built.
        raiseManageEvent(ctx, operation, oPLL);
        YFCDocument outDoc = YFCDocument.createDocument(inDocElem.getOwnerDocument().getLocale());
        YFCDocument templateDoc = YCPTemplateManager.getInstance().getAPITemplate(ctx, "managePricelistLine", inDocElem.getOwnerDocument(), null);
        // With no API template, the full line XML is returned. With a template, the line is
        // written through the template's PricelistLine child. A template that lacks that child
        // yields a document with no root element.
        if (templateDoc == null || templateDoc.getDocumentElement().getChildElement("PricelistLine") != null) {
            YFCElement outDocElem = oPLL.getXML(outDoc, templateDoc == null ? null : templateDoc.getDocumentElement().getChildElement("PricelistLine"));
            outDoc.appendChild(outDocElem);
        }
        
        return outDoc;
    }

    @Override
    protected YPM_Pricelist_Line getEntity(YFSContext oCtx, YFCElement pricelistLineElem) {
        YPM_Pricelist_Line oPLL = null;
        YPM_Pricelist_Header oPLH = null;
        String sOperation = pricelistLineElem.getAttribute("Operation");

        // FromQuantity is only allowed for a delete operation
        if (!YFCObject.isVoid(pricelistLineElem.getAttribute("FromQuantity")) && !YFCObject.equals(sOperation, "Delete")) {
            YFCException yex = new YFCException("YPM10093");
            yex.setAttributes(pricelistLineElem.getAttributes());
            throw yex;
        }

        // Without a line key, the header is resolved first, which writes PricelistHeaderKey onto
        // the element before selectWithKey reads it. With a key, oPLH stays null and the loaded
        // line keeps its header.
        if (YFCObject.isVoid(pricelistLineElem.getAttribute("PricelistLineKey"))) {
            oPLH = getPricelistHeader(oCtx, pricelistLineElem);
        }
        // Load the pricelist line entity
        oPLL = YPM_Pricelist_LineDBHome.getInstance().selectWithKey(oCtx, pricelistLineElem);

        // Only a primary line may be changed unless it is being deleted
        if (oPLL != null && !oPLL.isPrimaryLine() && !YFCObject.equals(sOperation, "Delete")) {
            YFCException yex = new YFCException("YPM10021");
            yex.setAttributes(pricelistLineElem.getAttributes());
            throw yex;
        }

        // If the pricelist line is not found, create a new instance
        if (oPLL == null) {
            // A newly created line skips the primary-line check above, because that check applies
            // only to a line found by selectWithKey.
            oPLL = YPM_Pricelist_Line.newInstance(oCtx);
        }

        if (oPLH != null) {
            oPLL.setPricelist_Header(oPLH);
        }
        return oPLL;
    }

    /**
     * Returns the header or throws, and never returns null. When PricelistHeaderKey is given, the
     * cache lookup uses it together with any name and organization. Without it, both a nested
     * PricelistName and the line's OrganizationCode are required. Example: no key, nested
     * PricelistName P and OrganizationCode O1 look up P in O1, set PricelistHeaderKey to the found
     * key and remove the nested element.
     */
    private YPM_Pricelist_Header getPricelistHeader(YFSContext oCtx, YFCElement pricelistLineElem) {
        YPM_Pricelist_Header oPLH = null;
        YFCElement pricelistHdrElem = pricelistLineElem.getChildElement(YPM_Pricelist_HeaderDBHome.getInstance().getXMLName());
        String sPricelistName = pricelistHdrElem == null ? "" : pricelistHdrElem.getAttribute("PricelistName");
        String sOrgCode = pricelistLineElem.getAttribute("OrganizationCode");
        if (YFCObject.isVoid(pricelistLineElem.getAttribute("PricelistHeaderKey"))) {

            // Without a header key, pricelist name and organization code are required
            if (pricelistHdrElem == null || YFCObject.isVoid(sPricelistName) || YFCObject.isVoid(sOrgCode)) {
                YFCException yex = new YFCException("YPM10001");
                yex.setAttribute("PricelistHeaderKey", "");
                yex.setAttribute("PricelistName", sPricelistName);
                yex.setAttribute("OrganizationCode", sOrgCode);
                throw yex;
            }
        }

        // Get the pricelist header from YPMCache.
        oPLH = YPMFactory.getInstance().getCache(oCtx).getPricelistHeader(oCtx, pricelistLineElem.getAttribute("PricelistHeaderKey"), sPricelistName, sOrgCode);

        if (oPLH == null) {
            YFCException yex = new YFCException("YPM10016");
            yex.setAttribute("PricelistHeaderKey", pricelistLineElem.getAttribute("PricelistHeaderKey"));
            yex.setAttribute("PricelistName", sPricelistName);
            yex.setAttribute("OrganizationCode", sOrgCode);
            throw yex;
        }

        // Any key the caller sent is overwritten with the key of the header that was actually
        // found.
        pricelistLineElem.setAttribute("PricelistHeaderKey", oPLH.getPricelist_Header_Key());
        if (pricelistHdrElem != null) {
            pricelistLineElem.removeChild(pricelistHdrElem);
        }
        return oPLH;
    }

    private void raiseManageEvent(YFSContext oCtx, String sOperation, YPM_Pricelist_Line oPLL) {
        YFSEventManager oEventMgr = new YFSEventManager();
        // Nothing is built or sent unless the event is configured as required.
        if (oEventMgr.isRaiseEventReqd(oCtx, "MANAGE_PRICELIST_LINE", "ON_SUCCESS")) {
            YFCDocument templateDoc = YPMPricingBrigeUtil.getEventTemplate(oCtx, "MANAGE_PRICELIST_LINE", "ON_SUCCESS");
            YFCDocument eventDoc = YFCDocument.createDocument();
            YFCElement eventElem = oPLL.getXML(eventDoc, templateDoc.getDocumentElement());
            eventDoc.appendChild(eventElem);
            // Operation is added only when the template root declares it or declares no attributes
            // at all. For example, a root with only PricelistLineKey gets no Operation attribute.
            if (templateDoc.getDocumentElement().hasAttribute("Operation") || templateDoc.getDocumentElement().getAttributes().size() <= 0) {
                eventElem.setAttribute("Operation", sOperation);
            }

            oEventMgr.raiseEvent(oCtx, new HashMap<>(), eventDoc, "MANAGE_PRICELIST_LINE", "ON_SUCCESS", null);
        } 
    }

    /**
     * Deletion here and saving in loadAndUpdateEntity both use the entity's recursive calls.
     */
    @Override
    protected void deleteEntity(YPM_Pricelist_Line entity) {
        entity.deleteRecursive();
    }

    @Override
    protected void loadAndUpdateEntity(YPM_Pricelist_Line entity, YFCElement inDocElem) {
        entity.readXML(inDocElem);
        entity.updateRecursive();
    }
}
