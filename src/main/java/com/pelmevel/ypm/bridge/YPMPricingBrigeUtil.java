/*
 * Wraps the template, region, customer, charge and carrier-service lookups that pricing rules
 * need. Instance methods reach the template manager through a singleton created on first use,
 * while the static methods query region, customer and order caches directly. Charge validation
 * runs in a fixed order: the action's charge category is resolved first, then its charge name is
 * matched among the organization's charge names for document type "0001", and last an optional
 * shipping charge name is compared with that match. Each failed check throws a YFCException that
 * carries the rule name and organization code.
 */
package com.pelmevel.ypm.bridge;

import com.pelmevel.shared.dbclasses.YFS_Carrier_ServiceDBHome;
import com.pelmevel.shared.dbi.YFS_Additional_Attribute;
import com.pelmevel.shared.dbi.YFS_Carrier_Service;
import com.pelmevel.shared.dbi.YFS_Charge_Category;
import com.pelmevel.shared.dbi.YFS_Charge_Name;
import com.pelmevel.shared.dbi.YFS_Customer;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.shared.dbi.YFS_Region;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.shared.omp.OMPFactory;
import com.pelmevel.shared.ycm.YCMAttributeValueInputStruct;
import com.pelmevel.shared.ycm.YCMFactory;
import com.pelmevel.shared.ycm.YCMItemInputStruct;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.ycp.business.region.YCPRegionManager;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSRuleManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YPMPricingBrigeUtil
{
    /**
     * Set by the first getInstance call and returned by every later call.
     */
    private static YPMPricingBrigeUtil _instance = null;

    public static YPMPricingBrigeUtil getInstance()
    {
        if (_instance == null) _instance = new YPMPricingBrigeUtil();
        return _instance;
    }

    /**
     * Private, so instances come only through getInstance.
     */
    private YPMPricingBrigeUtil()
    {

    }

    public YFCDocument getAPITemplate(YFSContext oEnv, String sAPI,
        YFCDocument inDoc, Map bufParams)
    {
        return YCPTemplateManager.getInstance().getAPITemplate(oEnv, sAPI, inDoc, bufParams);
    }

    public YFCElement setEntityTemplate(YFSContext ctx, String sApiName,
        YFCDocument inpDoc, String sEntityCommand)
    {
        return YCPTemplateManager.getInstance().setEntityTemplate(ctx, sApiName, inpDoc,
            sEntityCommand);
    }

    /**
     * Throws YFS10429 with the event name and transaction id when no template is configured, so
     * callers never get a null document back.
     */
    public static YFCDocument getEventTemplate(YFSContext oCtx, String sTransactionId,
        String sEventName)
    {
        YFCDocument templateDoc = YCPTemplateManager.getInstance().getEventTemplate(
            oCtx, sTransactionId, sEventName, null);

        if (templateDoc == null) {
            YFCException ex = new YFCException("YFS10429");
            ex.setAttribute("EventName", sEventName);
            ex.setAttribute("TransactionId", sTransactionId);
            throw ex;
        }

        return templateDoc;
    }

    /**
     * Collects the region keys that contain the given address under the enterprise's selling
     * region schema. It returns an empty list when the enterprise has no such schema or when the
     * region map has no entry for it.
     */
    public static List<String> getRegionKeys(YFSContext oCtx,
        YFS_Person_Info personInfo, String sEnterpriseCode)
    {
        // The region manager takes a list of schema keys, but this list holds only the one schema
        // found above.
        List lRegionSchemaKey = new ArrayList();
        List<String> regionKeyList = new ArrayList<String>();
        String regionSchemaKey = YFSRuleManager.getRegionSchemaKey(oCtx, sEnterpriseCode,
            "SELLING", "PROD");
        if (YFCObject.isVoid(regionSchemaKey)) {
            return regionKeyList;
        }
        lRegionSchemaKey.add(regionSchemaKey);
        YCPRegionManager cRegion = new YCPRegionManager();

        Map mRegionMap = cRegion.getRegionMap(oCtx, personInfo, lRegionSchemaKey);

        List regionList = (List) mRegionMap.get(regionSchemaKey);

        if (regionList != null && regionList.size() > 0) {
            Iterator iter = regionList.iterator();
            while (iter.hasNext()) {

                // Keys are added in the order the region manager listed the regions.
                regionKeyList.add(((YFS_Region) iter.next()).getRegion_Key());
            }
        }

        return regionKeyList;
    }

    /**
     * Walks from the given region up through its parents, starting with the given key. For
     * example, R3 with parent R2, where R2 has parent R1 and R1 has no parent, yields [R3, R2,
     * R1].
     */
    public static List<String> getRegionKeys(YFSContext oCtx, String sRegionKey,
        String sEnterpriseCode)
    {

        List<String> regionKeyList = new ArrayList<String>();
        String regionSchemaKey = YFSRuleManager.getRegionSchemaKey(oCtx, sEnterpriseCode,
            "SELLING", "PROD");
        if (YFCObject.isVoid(regionSchemaKey)) {
            return regionKeyList;
        }

        // The empty strings leave the other lookup criteria blank, so only the key and schema
        // select the region.
        YFS_Region aRegion = YSCFactory.getInstance().getRegionImpl().getRegionDetails(
            oCtx, sRegionKey, "", regionSchemaKey, "");

        regionKeyList.add(sRegionKey);

        // Each pass records the parent key before moving to the parent object, and the walk stops
        // at the first region whose parent key is void.
        while (YFCObject.isVoid(aRegion.getParent_Region_Key()) == false) {
            regionKeyList.add(aRegion.getParent_Region_Key());
            aRegion = aRegion.getParent_Region();
        }

        return regionKeyList;
    }

    /**
     * Returns the ancestors of a business customer, nearest first, without the customer itself.
     * For example, C3 under C2 under C1 yields [C2, C1]. The list is empty if the customer is not
     * found, is not a business customer, or has no parent.
     */
    public static List<String> getParentCustomerIDList(YFSContext oCtx, String sCustomerID,
        String sEnterpriseCode)
    {
        YFS_Customer oCustomer = YSCFactory.getInstance().getCustomer(oCtx,
            sEnterpriseCode, sCustomerID, null);
        List<String> oParentCustomerIDList = new ArrayList<String>();

        if (oCustomer != null && oCustomer.isBusiness()
            && oCustomer.getParentCustomer() != null) {
            YFS_Customer oParentCustomer = oCustomer.getParentCustomer();
            // A do-while fits here because the guard above ensures the first parent is non-null.
            do {
                oParentCustomerIDList.add(oParentCustomer.getCustomer_ID());
                oParentCustomer = oParentCustomer.getParentCustomer();
            } while (oParentCustomer != null);
        }

        return oParentCustomerIDList;
    }

    /**
     * Returns the resolved charge category after checking that the action's category and name
     * exist for the rule's organization. When a shipping charge name is supplied, it also rejects
     * an action that reuses that charge.
     */
    public static YFS_Charge_Category validateAndGetChargeNameAndCategory(YFSContext oCtx,
        YPM_Pricing_Rule oRule, YPM_Pricing_Rule_Action anAction,
        YFS_Charge_Name shippingChargeName)
    {
        // This element gathers the attributes that are copied into each exception, so an error
        // reports the category, organization and document type being checked.
        YFCElement chargeElem = YFCDocument.createDocument("ChargeName").getDocumentElement();
        chargeElem.setAttribute("ChargeCategory", anAction.getCharge_Category());
        chargeElem.setAttribute("OrganizationCode", oRule.getOrganization_Code());
        chargeElem.setAttribute("DocumentType", "0001");

        // Validating for charge category
        YFS_Charge_Category oChargeCategory = getChargeCategory(oCtx, oRule, anAction);

        if (oChargeCategory == null) {
            YFCException yex = new YFCException("YPM10034");
            yex.setAttributes(chargeElem.getAttributes());
            yex.setAttribute("PricingRuleName", oRule.getPricing_Rule_Name());
            yex.setAttribute("OrganizationCode", oRule.getOrganization_Code());

            throw yex;
        }
        // ChargeName is added only after the category check, so YPM10034 omits it while later
        // errors include it. A void action name is recorded as "".
        chargeElem.setAttribute("ChargeName",
            (YFCObject.isVoid(anAction.getCharge_Name())) ? "" : anAction.getCharge_Name());

        List<YFS_Charge_Name> chargeNameList = OMPFactory.getInstance().getCache(
            oCtx).getChargeNameList(oCtx, "0001", oRule.getOrganization_Code());

        YFS_Charge_Name oCharge = null;

        Iterator<YFS_Charge_Name> iter = chargeNameList.iterator();
        while (iter.hasNext()) {
            YFS_Charge_Name chargeName = iter.next();
            // The first cached entry whose name and category both match the action is used.
            if (YFCObject.equals(anAction.getCharge_Name(), chargeName.getCharge_Name())
                && YFCObject.equals(anAction.getCharge_Category(),
                    chargeName.getCharge_Category())) {
                oCharge = chargeName;
                break;
            }
        }

        if (oCharge == null) {
            YFCException yex = new YFCException("YPM10035");
            yex.setAttributes(chargeElem.getAttributes());
            yex.setAttribute("PricingRuleName", oRule.getPricing_Rule_Name());
            yex.setAttribute("OrganizationCode", oRule.getOrganization_Code());

            throw yex;
        }

        // The shipping charge comparison is skipped when no shipping charge name is given.
        if (!YFCObject.isVoid(shippingChargeName)) {
            // vallidated shipping charge name against the Charge Name populated in action.
            validatedShippingChargeAgainstActionChargeName(oRule, anAction,
                shippingChargeName, chargeElem, oCharge);
        }

        return oChargeCategory;
    }

    /**
     * Throws YPM10086 when the shipping charge is the same one the action names. That is the case
     * if its key equals the matched charge's key, or if both its name and category equal the
     * action's.
     */
    private static void validatedShippingChargeAgainstActionChargeName(
        YPM_Pricing_Rule oRule, YPM_Pricing_Rule_Action anAction,
        YFS_Charge_Name shippingChargeName, YFCElement chargeElem, YFS_Charge_Name oCharge)
    {
        if (YFCObject.equals(shippingChargeName.getCharge_Name_Key(),
            oCharge.getCharge_Name_Key())
            || (YFCObject.equals(shippingChargeName.getCharge_Name(),
                anAction.getCharge_Name()) && YFCObject.equals(
                shippingChargeName.getCharge_Category(), anAction.getCharge_Category()))) {
            YFCException yex = new YFCException("YPM10086");
            yex.setAttributes(chargeElem.getAttributes());
            yex.setAttribute("ChargeNameKey", shippingChargeName.getCharge_Name_Key());
            yex.setAttribute("PricingRuleName", oRule.getPricing_Rule_Name());
            yex.setAttribute("OrganizationCode", oRule.getOrganization_Code());
            throw yex;
        }

    }

    /**
     * Scans the cached charge categories for document type "0001" and the rule's organization, and
     * returns the first whose category equals the action's. Returns null when none matches.
     */
    public static YFS_Charge_Category getChargeCategory(YFSContext oCtx,
        YPM_Pricing_Rule oRule, YPM_Pricing_Rule_Action anAction)
    {
        List<YFS_Charge_Category> chargeCategoryList = OMPFactory.getInstance().getCache(
            oCtx).getChargeCategoryList(oCtx, "0001", oRule.getOrganization_Code());
        Iterator<YFS_Charge_Category> iter = chargeCategoryList.iterator();
        while (iter.hasNext()) {
            YFS_Charge_Category chargeCategory = iter.next();
            if (YFCObject.equals(anAction.getCharge_Category(),
                chargeCategory.getCharge_Category())) {
                return chargeCategory;
            }
        }

        return null;
    }

    /**
     * Validates that the carrier service code of the rule exists.
     * 
     * @param oCtx
     * @param aRule
     */
    public static void validateCarrierServiceCode(YFSContext oCtx, YPM_Pricing_Rule aRule)
    {
        // The query element is named after the carrier service table's XML name and carries only
        // the rule's carrier service code as the key.
        YFCElement qryElem = YFCDocument.createDocument(
            YFS_Carrier_ServiceDBHome.getInstance().getXMLName()).getDocumentElement();
        qryElem.setAttribute("CarrierServiceCode", aRule.getCarrier_Service_Code());

        // The lookup uses the rule's own DB context, cast to YFSContext, since no context is
        // passed in.
        YFS_Carrier_Service aCarrierService = YFS_Carrier_ServiceDBHome.getInstance().selectWithKey(
            (YFSContext) aRule.getDBContext(), qryElem);

        if (aCarrierService == null) {
            YFCException yex = new YFCException("YPM10033");
            yex.setAttribute("CarrierServiceCode", aRule.getCarrier_Service_Code());
            yex.setAttribute("PricingRuleName", aRule.getPricing_Rule_Name());
            yex.setAttribute("OrganizationCode", aRule.getOrganization_Code());
            throw yex;
        }
    }

    /**
     * Passes the item and attribute-value inputs straight to the catalog item factory and returns
     * its map of items to their additional attributes.
     */
    public static Map<YFS_Item, List<YFS_Additional_Attribute>> getItemWithAttributeValueMap(
        YFSContext oEnv, List<YCMItemInputStruct> colItems,
        List<YCMAttributeValueInputStruct> colAttributeValues)
    {
        return YCMFactory.getInstance().getItemFactory().getItemWithAttributeValueMap(
            oEnv, colItems, colAttributeValues);
    }

}
