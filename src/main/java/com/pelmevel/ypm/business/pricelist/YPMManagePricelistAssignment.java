/*
 * Creates, modifies and deletes pricelist assignments through overridden YPMManageEntityApi hooks,
 * with getInstance returning one shared instance. When no assignment key is given,
 * setPricelistHeaderKey turns the nested pricelist header into a PricelistHeaderKey attribute
 * before the assignment is looked up. It finds the header by name under the enterprise's pricing
 * organization, then strips the nested element. Inserts require an EnterpriseCode that names an
 * enterprise organization, and modifies drop any nested header. Saving and deleting use the
 * entity's recursive calls.
 */
package com.pelmevel.ypm.business.pricelist;

import com.pelmevel.shared.dbclasses.YPM_Pricelist_AssignmentDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricelist_HeaderDBHome;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YPM_Pricelist_Assignment;
import com.pelmevel.shared.dbi.YPM_Pricelist_Header;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.YPMFactory;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ypm.util.YPMUtils;

public class YPMManagePricelistAssignment extends YPMManageEntityApi<YPM_Pricelist_Assignment> {

    private static final YPMManagePricelistAssignment _instance = new YPMManagePricelistAssignment();

    private static final YFCLogCategory _cat = YFCLogCategory.instance(YPMManagePricelistAssignment.class);

    private YPMManagePricelistAssignment() {
        // private constructor
    }

    public static YPMManagePricelistAssignment getInstance() {
        return _instance;
    }

    @Override
    protected void beforeInsert(YFSContext ctx, YPM_Pricelist_Assignment entity, YFCElement inDocElem) {
        // Enterprise code is required
        if (YFCObject.isVoid(inDocElem.getAttribute("EnterpriseCode"))) {
            YFCException yex = new YFCException("YPM10030");
            yex.setAttribute("EnterpriseCode", "");
            throw yex;
        }

        // Organization should be an enterprise
        YFS_Organization oOrg = YCPFactory.getInstance().getOrganization(ctx, inDocElem.getAttribute("EnterpriseCode"));
        // The organization is looked up by the EnterpriseCode already checked to be non-empty. An
        // organization that is not an enterprise fails with YFS10113, which carries that code.
        if (!oOrg.isEnterprise()) {
            YFCException yex = new YFCException("YFS10113");
            yex.setAttribute("EnterpriseCode", inDocElem.getAttribute("EnterpriseCode"));
            throw yex;
        }

        // The header is resolved only when the entity has none loaded, for example when getEntity
        // has not already set one. A null return means the input already carried a
        // PricelistHeaderKey, and the entity is left as it is.
        if (!entity.isPricelist_HeaderLoaded()) {
            YPM_Pricelist_Header oPLH = setPricelistHeaderKey(ctx, inDocElem);
            if (oPLH != null) {
                entity.setPricelist_Header(oPLH);
            }
        }
    }

    @Override
    protected void beforeModify(YFSContext ctx, YPM_Pricelist_Assignment entity, YFCElement inDocElem) {
        // Remove pricelistheader element if passed as part of modify
        YFCElement pricelistElem = inDocElem.getChildElement("PricelistHeader");
        // The nested header element is thrown away here, so a modify leaves the assignment's
        // existing header in place.
        if (pricelistElem != null) {
            inDocElem.removeChild(pricelistElem);
        }
    }

    @Override
    protected YPM_Pricelist_Assignment getEntity(YFSContext ctx, YFCElement inDocElem) {
        YPM_Pricelist_Assignment oPLA = null;
        YPM_Pricelist_Header oPLH = null;
        // Without an assignment key, the record has to be found through its header, so
        // EnterpriseCode is required and the header is resolved first. That call also writes
        // PricelistHeaderKey onto inDocElem before selectWithKey reads the element.
        if (YFCObject.isVoid(inDocElem.getAttribute("PricelistAssignmentKey"))) {
            if (YFCObject.isVoid(inDocElem.getAttribute("EnterpriseCode"))) {
                YFCException yex = new YFCException("YPM10030");
                yex.setAttribute("EnterpriseCode", "");
                throw yex;
            }
            oPLH = setPricelistHeaderKey(ctx, inDocElem);

        }

        // Load the pricelist assignment entity
        oPLA = YPM_Pricelist_AssignmentDBHome.getInstance().selectWithKey(ctx, inDocElem);
        // If the pricelist assignment is not found, create a new instance
        if (oPLA == null) {
            // When nothing matches, a fresh instance is made, so one path serves both create and
            // update.
            oPLA = YPM_Pricelist_Assignment.newInstance(ctx);
        }
        if (oPLH != null) {
            oPLA.setPricelist_Header(oPLH);
        }
        return oPLA;
    }

    /**
     * Records the resolved header's key on element and returns the header, or returns null when
     * element already had a PricelistHeaderKey. The nested OrganizationCode is always overwritten
     * with the enterprise's pricing organization. Example: EnterpriseCode E1, no key and a nested
     * PricelistName P lead to a cache lookup of P under E1's pricing organization.
     * PricelistHeaderKey is then set to the key found, and the nested element is removed.
     */
    private YPM_Pricelist_Header setPricelistHeaderKey(YFSContext oCtx, YFCElement element) {
        YPM_Pricelist_Header oPLH = null;

        String sEntCode = element.getAttribute("EnterpriseCode");
        String sOrgCode = YPMUtils.getPricingOrganizationCode(oCtx, sEntCode);
        YFCElement pricelistHdrElem = element.getChildElement(YPM_Pricelist_HeaderDBHome.getInstance().getXMLName(), true);
        pricelistHdrElem.setAttribute("OrganizationCode", sOrgCode);
        // We expect PricelistHeaderKey from XML element.
        if (YFCObject.isVoid(element.getAttribute("PricelistHeaderKey"))) {
            if (pricelistHdrElem == null || YFCObject.isVoid(pricelistHdrElem.getAttribute("PricelistName")) || YFCObject.isVoid(pricelistHdrElem.getAttribute("OrganizationCode"))) {
                YFCException yex = new YFCException("YPM10001");
                yex.setAttribute("PricelistHeaderKey", "");
                yex.setAttribute("PricelistName", pricelistHdrElem == null ? "" : pricelistHdrElem.getAttribute("PricelistName"));
                yex.setAttribute("OrganizationCode", pricelistHdrElem == null ? "" : pricelistHdrElem.getAttribute("OrganizationCode"));
                throw yex;
            }

            // Get the pricelist header from YPMCache.
            oPLH = YPMFactory.getInstance().getCache(oCtx).getPricelistHeader(oCtx, "", pricelistHdrElem.getAttribute("PricelistName"), sOrgCode);
            if (oPLH == null) {
                YFCException yex = new YFCException("YPM10016");
                yex.setAttributes(pricelistHdrElem.getAttributes());
                throw yex;
            }
            element.setAttribute("PricelistHeaderKey", oPLH.getPricelist_Header_Key());
        }
        // The nested header is removed in both branches, so only the key attribute is left on
        // element.
        element.removeChild(pricelistHdrElem);
        return oPLH;
    }

    @Override
    protected void deleteEntity(YPM_Pricelist_Assignment entity) {
        entity.deleteRecursive();
    }

    @Override
    protected void loadAndUpdateEntity(YPM_Pricelist_Assignment entity, YFCElement inDocElem) {
        entity.readXML(inDocElem);
        entity.updateRecursive();
    }
}
