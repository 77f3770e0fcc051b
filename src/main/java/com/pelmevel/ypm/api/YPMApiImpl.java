/*
 * Exposes the pricing module's document-in, document-out operations for pricelist headers,
 * assignments and lines, pricing rules and their assignments, coupons and price calculation. Every
 * public method follows the same path. It starts a timer named after itself and logs the
 * environment and input when verbose logging is on. It then casts the environment to YFSContext,
 * wraps the DOM input as a YFCDocument, checks the root element and any required attributes, and
 * hands the work either to the generic entity API (after a template lookup) or to a dedicated
 * business class. The result is unwrapped back to a DOM Document, and the finally block of each
 * method closes the timer whatever happens.
 */
package com.pelmevel.ypm.api;

import com.pelmevel.shared.dbclasses.YPM_CouponDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricelist_AssignmentDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricelist_HeaderDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricelist_LineDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricing_RuleDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricing_Rule_AssignmentDBHome;
import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogManager;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.ypm.business.price.YPMGetApplicablePricingRulesImpl;
import com.pelmevel.ypm.business.price.YPMItemPricerImpl;
import com.pelmevel.ypm.business.price.YPMOrderPricerImpl;
import com.pelmevel.ypm.business.price.YPMPricelistSearcherImpl;
import com.pelmevel.ypm.business.price.coupon.pricing.YPMValidateCoupon;
import com.pelmevel.ypm.business.pricelist.YPMCopyPricelistAssignment;
import com.pelmevel.ypm.business.pricelist.YPMDeletePricelistAssignmentList;
import com.pelmevel.ypm.business.pricelist.YPMGetPricelistLineForItem;
import com.pelmevel.ypm.business.pricelist.YPMManagePricelistAssignment;
import com.pelmevel.ypm.business.pricelist.YPMManagePricelistLine;
import com.pelmevel.ypm.business.pricelist.YPMMassManagePricelistLine;
import com.pelmevel.ypm.business.pricingRule.YPMDeletePricingRuleAssignmentList;
import com.pelmevel.ypm.business.pricingRule.YPMManagePricingRule;
import com.pelmevel.ypm.business.pricingRule.YPMManagePricingRuleAssignment;
import com.pelmevel.ypm.business.pricingRule.customdb.YPM_Pricing_RuleCustomDBHomeImpl;

import java.util.Iterator;

import org.w3c.dom.Document;

/**
 * Holds no per-call state; each method gets its environment and input as arguments. Rejected input
 * is reported by throwing YFCException with a message code, and for most codes the attribute
 * values that failed the check are set on the exception so the caller can see what was sent.
 */
public class YPMApiImpl {

    /* Variables Declarations */
    private static final String COLON = ":";
    /**
     * Label of the verbose log message; joined with COLON it gives text of the form
     * Parameters:<environment>:<input>.
     */
    private static final String PARAMETERS = "Parameters";
    private static final String INPUT_XML = "Input XML";
    /**
     * One static category shared by every method for timers and verbose logging. Each timer is
     * named after its method, so timings of different operations stay apart.
     */
    private static YFCLogCategory cat = YFCLogCategory.instance(YPMApiImpl.class);

    /**
     * -----------------------------------------------------------------------------
     *
     * Calling API: managePricelistHeader, getPricelistHeaderDetails,
     * getPricelistHeaderList
     *
     * Fetches Header details based on input
     * -----------------------------------------------------------------------------
     */
    public Document managePricelistHeader(YFSEnvironment oEnv, Document docInput) {

        // Opened before the try so that the finally block can always close it, including when
        // validation throws.
        cat.beginTimer("managePricelistHeader");

        // The environment and document are turned into strings only when verbose logging is on, so
        // ordinary calls do not pay for building the message.
        if (YFCLogManager.verboseEnabled) {
            cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + YFCLogUtil.toString(docInput));
        }

        try {
            // The environment must really be a YFSContext; any other implementation fails here
            // with ClassCastException before validation runs.
            YFSContext ctx = (YFSContext)oEnv;
            // A missing document, a missing root or a root whose name differs from the pricelist
            // header XML name all raise YCP0073, so the attribute checks that follow can read the
            // root without null tests.
            YFCDocument inDoc = YFCDocument.getDocumentFor(docInput);
            /* Document Validation Start */
            if ( (inDoc == null) || (inDoc.getDocumentElement() == null) ||
                        (!YFCObject.equals(inDoc.getDocumentElement().getNodeName(),
                    YPM_Pricelist_HeaderDBHome.getInstance().getXMLName())) ) {
                // Invalid Request XML
                throw new YFCException("YCP0073");
            }
            // From here on the root is known to be present and correctly named.
            YFCElement inDocElem = inDoc.getDocumentElement();
            /* Document Validation End */

            // IF PricelistHeaderKey/PricelistName/OrganizationCode is void, throw exception
           if ((YFCObject.isVoid(inDocElem.getAttribute("PricelistHeaderKey"))) &&
                   ((YFCObject.isVoid(inDocElem.getAttribute("PricelistName")))
                   || YFCObject.isVoid(inDocElem.getAttribute("OrganizationCode")))) {
               // A header is identified either by PricelistHeaderKey alone or by PricelistName
               // together with OrganizationCode. YPM10001 is raised when the key is void and
               // either half of the pair is void. For example, key empty, name "Summer",
               // organization empty is rejected, while key empty, name "Summer", organization
               // "ORG1" passes. All three values are set on the exception, void or not.
               YFCException yex = new YFCException("YPM10001");
               yex.setAttribute("PricelistName", inDocElem.getAttribute("PricelistName"));
               yex.setAttribute("OrganizationCode", inDocElem.getAttribute("OrganizationCode"));
               yex.setAttribute("PricelistHeaderKey", inDocElem.getAttribute("PricelistHeaderKey"));
               throw yex;
           }

            // Set Entity Template
            YCPTemplateManager.getInstance().setEntityTemplate(ctx, "managePricelistHeader", inDoc, "managePricelistHeader");

            // Call Entity API
            YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "managePricelistHeader", inDoc, (YFCElement) null);

            // A void result from the entity API is returned as null rather than as an empty
            // document.
            return YFCCommon.isVoid(outDoc) ? null : outDoc.getDocument();

        } finally {
            // Runs on success and on every exception, so the timer opened at entry is always
            // closed.
            cat.endTimer("managePricelistHeader");
        }
    }

   // Called by getPricelistHeaderDetails
    public Document getPricelistHeaderDetails(YFSEnvironment oEnv, Document docInput) {
        // Same root and identification rules as managePricelistHeader. The entity API called is
        // getPricelistHeader, and a missing result is an error rather than a null return.
        cat.beginTimer("getPricelistHeaderDetails");

        if (YFCLogManager.verboseEnabled) {
            cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + YFCLogUtil.toString(docInput));
        }

        try {

            // Cast first, so a wrong environment type fails before any document work.
            YFSContext ctx = (YFSContext)oEnv;

            YFCDocument inDoc = YFCDocument.getDocumentFor(docInput);

            /* Document Validation Start */
            if ( (inDoc == null) ||(inDoc.getDocumentElement() == null) ||
                    (!YFCObject.equals(inDoc.getDocumentElement().getNodeName(),
                    YPM_Pricelist_HeaderDBHome.getInstance().getXMLName())) ) {
                // Invalid Request XML
                throw new YFCException("YCP0073");
            }
            // The YPM10001 check below matches managePricelistHeader exactly: key alone, or name
            // plus organization.
            YFCElement inDocElem = inDoc.getDocumentElement();
            //if PricelistHeaderKey/PricelistName/Organization is void, throw exception
           if ((YFCObject.isVoid(inDocElem.getAttribute("PricelistHeaderKey")))
                   && ((YFCObject.isVoid(inDocElem.getAttribute("PricelistName")))|| YFCObject.isVoid(inDocElem.getAttribute("OrganizationCode")))) {
               YFCException yex = new YFCException("YPM10001");
               yex.setAttribute("PricelistName", inDocElem.getAttribute("PricelistName"));
               yex.setAttribute("OrganizationCode", inDocElem.getAttribute("OrganizationCode"));
               yex.setAttribute("PricelistHeaderKey", inDocElem.getAttribute("PricelistHeaderKey"));
               throw yex;
           }

            // Set Entity Template
            YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getPricelistHeaderDetails", inDoc, "getPricelistHeader");

            // Call Entity API
            YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "getPricelistHeader", inDoc, (YFCElement)null);

            // A null result is treated as an error: YFC0002 is raised with the input root
            // serialized as a string, so the failed lookup can be identified from the message.
            if (outDoc == null) {
                throw new YFCException("YFC0002", inDocElem.getString());
            }


            // Past the null check, the result is unwrapped without a further void test.
            return outDoc.getDocument();

        } finally {
            cat.endTimer("getPricelistHeaderDetails");
        }
    }

    // Called by getPricelistHeaderList
    public Document getPricelistHeaderList(YFSEnvironment oEnv, Document docInput) {
        // Only the root element name is checked. Input without key, name or organization still
        // reaches the listPricelistHeader entity API.
        cat.beginTimer("getPricelistHeaderList");

        if (YFCLogManager.verboseEnabled) {
            cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + YFCLogUtil.toString(docInput));
        }

        try {

            YFSContext ctx = (YFSContext)oEnv;

            YFCDocument inDoc = YFCDocument.getDocumentFor(docInput);

            /* Document Validation Start */
            if ( (inDoc == null) || (inDoc.getDocumentElement() == null) ||
                    (!YFCObject.equals(inDoc.getDocumentElement().getNodeName(),
                            YPM_Pricelist_HeaderDBHome.getInstance().getXMLName())) ) {
                throw new YFCException("YCP0073");
            }

            // Registers the template for the outward name getPricelistHeaderList against the
            // entity API listPricelistHeader. The invoke that follows is given a null template
            // element.
            YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getPricelistHeaderList", inDoc, "listPricelistHeader");

            YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listPricelistHeader", inDoc, (YFCElement) null);

            // A void list result becomes a null return.
            return YFCCommon.isVoid(outDoc) ? null : outDoc.getDocument();

        } finally {
            cat.endTimer("getPricelistHeaderList");
        }
    }

    /**
     * -----------------------------------------------------------------------------
     *
     * Calling API: managePricelistAssignment, getPricelistAssignmentList
     *
     * Fetches Assignment details based on input
     * -----------------------------------------------------------------------------
     */
    public Document managePricelistAssignment(YFSEnvironment oEnv, Document docInput) {

        // Checks only that the root is named with the pricelist assignment XML name. All further
        // handling of the assignment is left to YPMManagePricelistAssignment.
        cat.beginTimer("managePricelistAssignment");

        if (YFCLogManager.verboseEnabled) {
            cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + YFCLogUtil.toString(docInput));
        }

        try {
            YFSContext ctx   = (YFSContext)oEnv;
            YFCDocument inDoc = YFCDocument.getDocumentFor(docInput);
            // Starts as null and is set once by the business class.
            YFCDocument outDoc = null;
            /* Document Validation Start */
            if ( (inDoc == null) || (inDoc.getDocumentElement() == null) ||
                    (!YFCObject.equals(inDoc.getDocumentElement().getNodeName(),
                            YPM_Pricelist_AssignmentDBHome.getInstance().getXMLName())) ) {
                // Invalid Request XML
                throw new YFCException("YCP0073");
            }

            // The root element, not the whole document, is passed on; the business class builds
            // and returns its own output document.
            outDoc = YPMManagePricelistAssignment.getInstance().manageEntity(ctx, inDoc.getDocumentElement());

            return YFCCommon.isVoid(outDoc) ? null : outDoc.getDocument();

        } finally {
            cat.endTimer("managePricelistAssignment");
        }
    }

    /**
     * Lists pricelist assignments through the listPricelistAssignment entity API, after checking
     * only the root element name.
     */
    public Document getPricelistAssignmentList(YFSEnvironment oEnv, Document docInput) {
        cat.beginTimer("getPricelistAssignmentList");

        if (YFCLogManager.verboseEnabled) {
            cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + YFCLogUtil.toString(docInput));
        }

        try {

            YFSContext ctx = (YFSContext)oEnv;

            YFCDocument inDoc = YFCDocument.getDocumentFor(docInput);

            /* Document Validation Start */
            if ( (inDoc == null) || (inDoc.getDocumentElement() == null) ||
                    (!YFCObject.equals(inDoc.getDocumentElement().getNodeName(),
                            YPM_Pricelist_AssignmentDBHome.getInstance().getXMLName())) ) {
                // Invalid Request XML
                throw new YFCException("YCP0073");
            }

            YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getPricelistAssignmentList", inDoc, "listPricelistAssignment");

            // Template registration comes first, pairing the outward name
            // getPricelistAssignmentList with this entity API.
            YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listPricelistAssignment", inDoc, (YFCElement) null);

            return YFCCommon.isVoid(outDoc) ? null : outDoc.getDocument();
        } finally {
            cat.endTimer("getPricelistAssignmentList");
        }
    }

    /**
     * Uses the same root check as the other assignment methods, but hands the whole document, not
     * just its root, to YPMDeletePricelistAssignmentList.
     */
    public Document deletePricelistAssignmentList(YFSEnvironment oEnv, Document docInput) {
        cat.beginTimer("deletePricelistAssignmentList");

        if (YFCLogManager.verboseEnabled) {
            cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + YFCLogUtil.toString(docInput));
        }

        try {
            YFSContext ctx = (YFSContext)oEnv;
            // Set once from the business class result below.
            YFCDocument outDoc = null;

            YFCDocument inDoc = YFCDocument.getDocumentFor(docInput);
            /* Document Validation Start */
            if ( (inDoc == null) || (inDoc.getDocumentElement() == null) ||
                    (!YFCObject.equals(inDoc.getDocumentElement().getNodeName(),
                            YPM_Pricelist_AssignmentDBHome.getInstance().getXMLName())) ) {
                // Invalid Request XML
                throw new YFCException("YCP0073");
            }

            outDoc = YPMDeletePricelistAssignmentList.getInstance().deletePricelistAssignmentList(ctx, inDoc);

            return outDoc.getDocument();

        } finally {
            cat.endTimer("deletePricelistAssignmentList");
        }
    }

    /**
     * -----------------------------------------------------------------------------
     *
     * Calling API: managePricelistLine, getPricelistLineList
     *
     * Manages or lists pricelist lines based on input
     * -----------------------------------------------------------------------------
     */
    public Document managePricelistLine(YFSEnvironment oEnv, Document docInput) {

        // Accepts a list of pricelist lines and manages each line on its own. It returns a list
        // holding one output element per PricelistLine child, in input order.
        cat.beginTimer("managePricelistLine");

        if (YFCLogManager.verboseEnabled) {
            cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + YFCLogUtil.toString(docInput));
        }

        try {
            YFSContext ctx = (YFSContext)oEnv;

            // The root must carry the pricelist line list XML name, not the single-line name that
            // getPricelistLineList and getPricelistLineListForItem expect, since the input holds a
            // list of PricelistLine children.
            YFCDocument inDoc = YFCDocument.getDocumentFor(docInput);

            /* Document Validation Start */
            if ( (inDoc == null) || (inDoc.getDocumentElement() == null) ||
                    (!YFCObject.equals(inDoc.getDocumentElement().getNodeName(),
                            YPM_Pricelist_LineDBHome.getInstance().getListXMLName())) ) {
                // Invalid Request XML
                throw new YFCException("YCP0073");
            }

            // The list root is kept because the organization code and the line children are both
            // read from it.
            YFCElement inDocElem = inDoc.getDocumentElement();

            // OrganizationCode on the list root applies to every line and is mandatory. When it is
            // void, YPM10000 is raised with an empty OrganizationCode attribute rather than the
            // value sent.
            String sOrgCode = inDocElem.getAttribute("OrganizationCode");
            if (YFCObject.isVoid(sOrgCode)) {
               YFCException yex = new YFCException("YPM10000");
               yex.setAttribute("OrganizationCode", "");
               throw yex;
            }
            // The organization lookup runs before any line is touched, so anything it raises for
            // the code stops the call with no line processed. Its return value is not kept.
            YCPFactory.getInstance().getOrganization(ctx, sOrgCode);

            // The output root reuses the list XML name and takes the locale of the input document,
            // so the response has the same list shape and locale as the request.
            YFCDocument outDoc = YFCDocument.createDocument(YPM_Pricelist_LineDBHome.getInstance().getListXMLName(), inDocElem.getOwnerDocument().getLocale());
            YFCElement outDocElem = outDoc.getDocumentElement();

            // Only PricelistLine children of the input list are processed
            YFCIterable<YFCElement> itr = inDocElem.getChildren("PricelistLine");
            // Children with any other tag name are skipped, and an input with no PricelistLine
            // children yields just the empty output root.
            while (itr.hasNext()) {
                YFCElement pricelistLineElem = itr.next();
                // Each line is processed with the shared organization code. If a later line
                // throws, the exception leaves the loop and no response is returned, even for the
                // lines already handled.
                YFCElement tempLineDocElem = YPMManagePricelistLine.getInstance().processManageOneLine(ctx, pricelistLineElem, sOrgCode);
                if (outDocElem != null) {
                    // The returned element is deep-imported into the output document, as DOM
                    // requires for a node created by another document, and then appended, so the
                    // output keeps input order.
                    YFCElement lineDocElem = outDoc.importNode(tempLineDocElem, true);
                    outDocElem.appendChild(lineDocElem);
                }
            }

            // The output is built here rather than by the entity API, so it is never null.
            return outDoc.getDocument();

        } finally {
            cat.endTimer("managePricelistLine");
        }
    }

    /**
     * Validates against the single pricelist line XML name and passes the input, with no required
     * attributes, to the listPricelistLine entity API.
     */
    public Document getPricelistLineList(YFSEnvironment oEnv, Document docInput) {
        cat.beginTimer("getPricelistLineList");

        if (YFCLogManager.verboseEnabled) {
            cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + YFCLogUtil.toString(docInput));
        }

        try {
            YFSContext ctx = (YFSContext)oEnv;
            YFCDocument inDoc = YFCDocument.getDocumentFor(docInput);

            /* Document Validation Start */
            if ( (inDoc == null) || (inDoc.getDocumentElement() == null) ||
                    (!YFCObject.equals(inDoc.getDocumentElement().getNodeName(),
                            YPM_Pricelist_LineDBHome.getInstance().getXMLName())) ) {
                // Invalid Request XML
                throw new YFCException("YCP0073");
            }
            /* Document Validation End */

            YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getPricelistLineList", inDoc, "listPricelistLine");

            // The template was registered just before, under the outward name
            // getPricelistLineList; invoke itself is given a null template element.
            YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listPricelistLine", inDoc, (YFCElement) null);

            return YFCCommon.isVoid(outDoc) ? null : outDoc.getDocument();
        } finally {
            cat.endTimer("getPricelistLineList");
        }
    }

    /**
     * -----------------------------------------------------------------------------
     *
     * Calling API: getPricelistLineListForItem
     *
     * Fetches pricelist lines for the item passed as input document to the API
     * -----------------------------------------------------------------------------
     */
    public Document getPricelistLineListForItem(YFSEnvironment oEnv, Document docInput) {
        // Uses the same single-line root name as getPricelistLineList, but additionally requires
        // OrganizationCode and delegates item lookup to YPMGetPricelistLineForItem.
        cat.beginTimer("getPricelistLineListForItem");

        if (YFCLogManager.verboseEnabled) {
            cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + YFCLogUtil.toString(docInput));
        }

        try {
            YFSContext ctx = (YFSContext)oEnv;
            YFCDocument inDoc = YFCDocument.getDocumentFor(docInput);

            /* Document Validation Start */
            if ( (inDoc == null) || (inDoc.getDocumentElement() == null) ||
                    (!YFCObject.equals(inDoc.getDocumentElement().getNodeName(),
                            YPM_Pricelist_LineDBHome.getInstance().getXMLName())) ) {
                // Invalid Request XML
                throw new YFCException("YCP0073");
            }
            /* Document Validation End */
            YFCElement inDocElem = inDoc.getDocumentElement();

            // check for void Organization in input
            if (YFCObject.isVoid(inDocElem.getAttribute("OrganizationCode"))) {
               // OrganizationCode is the only attribute required here. YPM10000 echoes the void
               // value that was sent.
               YFCException yex = new YFCException("YPM10000");
               yex.setAttribute("OrganizationCode", inDocElem.getAttribute("OrganizationCode"));
               throw yex;
            }

            // The whole document is passed on; how the item is selected is decided by the business
            // class.
            YFCDocument outDoc = YPMGetPricelistLineForItem.getInstance().getPricelistLineListForItem(ctx, inDoc);

            // A void result becomes a null return.
            return YFCCommon.isVoid(outDoc) ? null : outDoc.getDocument();
        } finally {
            cat.endTimer("getPricelistLineListForItem");
        }
    }

    /**
     * Runs no validation of its own. The wrapped input, whatever its root, goes straight to
     * YPMMassManagePricelistLine, so any checks for this call happen there.
     */
    public Document massManagePricelistLine(YFSEnvironment oEnv, Document docInput){
        cat.beginTimer("massManagePricelistLine");

        if (YFCLogManager.verboseEnabled) {
            cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + YFCLogUtil.toString(docInput));
        }


        try {
            YFSContext ctx = (YFSContext)oEnv;
            YFCDocument inDoc = YFCDocument.getDocumentFor(docInput);

            // The only delegation step; the result is unwrapped with the usual void-to-null rule.
            YFCDocument outDoc =  YPMMassManagePricelistLine.getInstance().massManagePricelistLine(ctx, inDoc);

            return YFCCommon.isVoid(outDoc) ? null : outDoc.getDocument();
        }
        finally {
            cat.endTimer("massManagePricelistLine");
        }
    }

    /**
     * -----------------------------------------------------------------------------
     *
     * Calling API: copyPricelistAssignment
     *
     * Copies assignments from an existing pricelist header to the given
     *  pricelist header
     * -----------------------------------------------------------------------------
     */
    public Document copyPricelistAssignment(YFSEnvironment oEnv, Document docInput) {
        // The root names the target pricelist header. Its CopyFromPricelistHeader child names the
        // source header whose assignments are copied.
        cat.beginTimer("copyPricelistAssignment");

        if (YFCLogManager.verboseEnabled) {
            cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + YFCLogUtil.toString(docInput));
        }

        try {
            YFSContext ctx = (YFSContext)oEnv;
            YFCDocument inDoc = YFCDocument.getDocumentFor(docInput);

            /* Document Validation Start */
            if ( (inDoc == null) || (inDoc.getDocumentElement() == null) ||
                    (!YFCObject.equals(inDoc.getDocumentElement().getNodeName(),
                            YPM_Pricelist_HeaderDBHome.getInstance().getXMLName())) )   {
                // Invalid Request XML
                throw new YFCException("YCP0073");
            }
            /* Document Validation End */
            YFCElement inDocElem = inDoc.getDocumentElement();

            /* Check if mandatory fields are passsed */
            if (YFCObject.isVoid(inDocElem.getAttribute("EnterpriseCode"))) {
               // EnterpriseCode is checked first and is required on its own. When it is void,
               // YPM10030 is raised with an empty EnterpriseCode attribute.
               YFCException yex = new YFCException("YPM10030");
               yex.setAttribute("EnterpriseCode", "");
               throw yex;

            }

            /* Check if mandatory fields are passsed */
            if (YFCObject.isVoid(inDocElem.getAttribute("PricelistHeaderKey")) &&
                    YFCObject.isVoid(inDocElem.getAttribute("PricelistName"))) {
                // Unlike the header manage methods, OrganizationCode is not required here. Either
                // PricelistHeaderKey or PricelistName names the target, and YPM10001 is raised
                // only when both are void.
                YFCException yex = new YFCException("YPM10001");
                yex.setAttribute("PricelistName", inDocElem.getAttribute("PricelistName"));
                yex.setAttribute("PricelistHeaderKey", inDocElem.getAttribute("PricelistHeaderKey"));
                throw yex;
            }

            /* Check if mandatory fields are passsed */
            if ((inDocElem.getChildElement("CopyFromPricelistHeader") == null) ||
                    ((YFCObject.isVoid(inDocElem.getChildElement("CopyFromPricelistHeader").getAttribute("PricelistName"))) &&
                            (YFCObject.isVoid(inDocElem.getChildElement("CopyFromPricelistHeader").getAttribute("PricelistHeaderKey"))))) {
               // The source must be a CopyFromPricelistHeader child carrying PricelistName or
               // PricelistHeaderKey. If the child is missing, YPM10068 carries an empty
               // CopyFromPricelistHeader attribute. If the child has both values void, YPM10068
               // carries those two values instead.
               YFCException yex = new YFCException("YPM10068");

               if (inDocElem.getChildElement("CopyFromPricelistHeader") == null)
                  yex.setAttribute("CopyFromPricelistHeader", "");
               else {
                  yex.setAttribute("PricelistName", inDocElem.getChildElement("CopyFromPricelistHeader").getAttribute("PricelistName"));
                  yex.setAttribute("PricelistHeaderKey", inDocElem.getChildElement("CopyFromPricelistHeader").getAttribute("PricelistHeaderKey"));
               }
               throw yex;
            }

            // The three checks run in order before any copying, so the first failing check decides
            // which error code the caller sees.
            YFCDocument outDoc =  YPMCopyPricelistAssignment.getInstance().copyPricelistAssignment(ctx, inDoc);

            // A void copy result becomes a null return.
            return YFCCommon.isVoid(outDoc) ? null : outDoc.getDocument();
        } finally {
            cat.endTimer("copyPricelistAssignment");
        }
    }

    /**
     * -----------------------------------------------------------------------------
     *
     * Calling API: copyPricelist
     *
     * Copies a pricelist into the given pricelist header through managePricelistHeader
     * -----------------------------------------------------------------------------
     */
    public Document copyPricelist(YFSEnvironment oEnv, Document docInput) {
        // Copying is done by the managePricelistHeader entity API itself. It receives the same
        // input, so the CopyFromPricelistHeader child reaches it unchanged.
        cat.beginTimer("copyPricelist");

        if (YFCLogManager.verboseEnabled) {
            cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + YFCLogUtil.toString(docInput));
        }

        try {
            YFSContext ctx = (YFSContext)oEnv;
            YFCDocument inDoc = YFCDocument.getDocumentFor(docInput);

            /* Document Validation Start */
            if ( (inDoc == null) || (inDoc.getDocumentElement() == null) ||
                    (!YFCObject.equals(inDoc.getDocumentElement().getNodeName(),
                    YPM_Pricelist_HeaderDBHome.getInstance().getXMLName())) ) {
                // Invalid Request XML
                throw new YFCException("YCP0073");
            }
            /* Document Validation End */

            YFCElement inDocElem = inDoc.getDocumentElement();

            /* If mandatory fields are not specified, throw exception */
            if ((YFCObject.isVoid(inDocElem.getAttribute("PricelistHeaderKey")))
                    && ((YFCObject.isVoid(inDocElem.getAttribute("PricelistName")))
                    || (YFCObject.isVoid(inDocElem.getAttribute("OrganizationCode"))))) {
               // Target identification follows managePricelistHeader: PricelistHeaderKey alone, or
               // PricelistName together with OrganizationCode.
               YFCException yex = new YFCException("YPM10001");
               yex.setAttribute("PricelistName", inDocElem.getAttribute("PricelistName"));
               yex.setAttribute("OrganizationCode", inDocElem.getAttribute("OrganizationCode"));
               yex.setAttribute("PricelistHeaderKey", inDocElem.getAttribute("PricelistHeaderKey"));
               throw yex;
            }

            /* Check if mandatory fields are passsed */
            if ((inDocElem.getChildElement("CopyFromPricelistHeader") == null) ||
            ((YFCObject.isVoid(inDocElem.getChildElement("CopyFromPricelistHeader").getAttribute("PricelistName"))) &&
                    (YFCObject.isVoid(inDocElem.getChildElement("CopyFromPricelistHeader").getAttribute("PricelistHeaderKey"))))) {

               // Source identification matches copyPricelistAssignment: the child must exist and
               // carry a name or a key.
               YFCException yex = new YFCException("YPM10068");

               if (inDocElem.getChildElement("CopyFromPricelistHeader") == null)
                  yex.setAttribute("CopyFromPricelistHeader", "");
               else {
                  yex.setAttribute("PricelistName", inDocElem.getChildElement("CopyFromPricelistHeader").getAttribute("PricelistName"));
                  yex.setAttribute("PricelistHeaderKey", inDocElem.getChildElement("CopyFromPricelistHeader").getAttribute("PricelistHeaderKey"));
               }
               throw yex;
            }

            // The template is looked up under the outward name copyPricelist rather than
            // registered. Its root element, or null when no template is returned, is passed
            // straight to invoke.
            YFCDocument templateDoc = YCPTemplateManager.getInstance().getAPITemplate(ctx, "copyPricelist", inDoc, null);
            YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "managePricelistHeader", inDoc,
                    (templateDoc == null) ? null : templateDoc.getDocumentElement());

            // A void result becomes a null return.
            return YFCCommon.isVoid(outDoc) ? null : outDoc.getDocument();

        } finally {
            cat.endTimer("copyPricelist");
        }
    }

    /**
     * -----------------------------------------------------------------------------
     *
     * Calling API: managePricingRule, getPricingRuleList, getPricingRuleDetails
     *
     * Fetches Rule details based on input
     * -----------------------------------------------------------------------------
     */
    public Document managePricingRule(YFSEnvironment oEnv, Document docInput) {

        // Creates, changes or removes a pricing rule through YPMManagePricingRule, after checking
        // the root name and that the rule can be identified.
        cat.beginTimer("managePricingRule");

        if (YFCLogManager.verboseEnabled) {
            cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + YFCLogUtil.toString(docInput));
        }

        try {
           YFSContext ctx = (YFSContext)oEnv;
            YFCDocument inDoc = YFCDocument.getDocumentFor(docInput);

            /* Document Validation Start */
            if ( (inDoc == null) || (inDoc.getDocumentElement() == null) ||
                    (!YFCObject.equals(inDoc.getDocumentElement().getNodeName(),
                            YPM_Pricing_RuleDBHome.getInstance().getXMLName())) ) {
                // Invalid Request XML
                throw new YFCException("YCP0073");
            }
            /* Document Validation End */

            YFCElement inDocElem = inDoc.getDocumentElement();

            // The coupon child's tag name comes from the coupon DB home, so the checks below look
            // for whatever XML name that entity uses.
            String sCouponXMLName = YPM_CouponDBHome.getInstance().getXMLName();
            // A rule can be identified in any of four ways: PricingRuleKey; a coupon child's
            // CouponKey; OrganizationCode with PricingRuleName; or OrganizationCode with a coupon
            // child's CouponID. YPM10052 is raised only when none of these applies. For example,
            // key void, no coupon child, organization "ORG1" and name void is rejected; the same
            // input with a coupon child whose CouponID is "C1" passes.
            if (YFCObject.isVoid(inDocElem.getAttribute("PricingRuleKey"))
                    && (inDocElem.getChildElement(sCouponXMLName) == null
                        || YFCObject.isVoid(inDocElem.getChildElement(sCouponXMLName).getAttribute("CouponKey")))
                    && (YFCObject.isVoid(inDocElem.getAttribute("OrganizationCode")) ||
                            ((YFCObject.isVoid(inDocElem.getAttribute("PricingRuleName")))
                              && (inDocElem.getChildElement(sCouponXMLName) == null
                              || YFCObject.isVoid(inDocElem.getChildElement(sCouponXMLName).getAttribute("CouponID")))))) {
               // Rule attributes are always set on the exception. The coupon values are added only
               // when a coupon child exists, so a missing child is never read.
               YFCException yex = new YFCException("YPM10052");
               yex.setAttribute("PricingRuleKey", inDocElem.getAttribute("PricingRuleKey"));
               yex.setAttribute("PricingRuleName", inDocElem.getAttribute("PricingRuleName"));
               yex.setAttribute("OrganizationCode", inDocElem.getAttribute("OrganizationCode"));
               if (inDocElem.getChildElement(sCouponXMLName) != null) {
                   yex.setAttribute("CouponID", inDocElem.getChildElement(sCouponXMLName).getAttribute("CouponID"));
                   yex.setAttribute("CouponKey", inDocElem.getChildElement(sCouponXMLName).getAttribute("CouponKey"));
               }
               throw yex;
            }
            // The root element, not the document, goes to the business class, which returns the
            // output document.
            YFCDocument outDoc = YPMManagePricingRule.getInstance().manageEntity(ctx, inDocElem);

            // A void result becomes a null return.
            return YFCCommon.isVoid(outDoc) ? null : outDoc.getDocument();
        } finally {
            cat.endTimer("managePricingRule");
        }
    }

    // Called by getPricingRuleList
    public Document getPricingRuleList(YFSEnvironment oEnv, Document inpDoc) {

        // Lists pricing rules through an entity API whose name is derived from the pricing rule
        // XML name.
        cat.beginTimer("getPricingRuleList");

        if (YFCLogManager.verboseEnabled)

            cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + YFCLogUtil.toString(inpDoc));

        try {
            YFCDocument inDoc = null;

            inDoc = YFCDocument.getDocumentFor(inpDoc);

            // Used both to check the root tag and to build the entity API name.
            String entityXMLName = YPM_Pricing_RuleDBHome.getInstance().getXMLName();

            /* Document Validation Start */
            if ((inDoc == null) ||
                    !inDoc.getDocumentElement().getTagName().equals(entityXMLName)) {
                // Validation compares the root's tag name with the pricing rule XML name after
                // checking only that the document exists.
                throw new YFCException("YCP0073");
            }

            /* Document Validation End */

            YFSContext ctx = (YFSContext)oEnv;

            String apiName = "getPricingRuleList";
            // The entity API name is the XML name prefixed with "list"; for example, an XML name
            // of PricingRule gives listPricingRule.
            String entApiName = "list"+entityXMLName;
            // Unlike the other list methods, the element returned by setEntityTemplate is kept and
            // passed to invoke.
            YFCElement templateElem = YCPTemplateManager.getInstance().setEntityTemplate(ctx, apiName, inDoc, entApiName);
            YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, entApiName, inDoc, templateElem);

            // Only a null result becomes a null return; the isVoid test used elsewhere is not
            // applied.
            return (outDoc == null) ? null : outDoc.getDocument();

        } finally {
            cat.endTimer("getPricingRuleList");
        }
    }

    // Called by getPricingRuleDetails
    public Document getPricingRuleDetails(YFSEnvironment oEnv, Document docInput) {

        // Reads one pricing rule straight from the custom DB home instead of through the entity
        // API. The rule is then written out with the getPricingRuleDetails API template.
        cat.beginTimer("getPricingRuleDetails");

        if (YFCLogManager.verboseEnabled)
            cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + YFCLogUtil.toString(docInput));
        try {

            YFCDocument inDoc = YFCDocument.getDocumentFor(docInput);

            YFSContext ctx = (YFSContext)oEnv;

            // Root tag validation matches getPricingRuleList.
            String entityXMLName = YPM_Pricing_RuleDBHome.getInstance().getXMLName();

            /* Document Validation Start */
            if ((inDoc == null) ||
                !inDoc.getDocumentElement().getTagName().equals(entityXMLName)) {
                throw new YFCException("YCP0073");
            }

            /* Document Validation End */

            YFCElement inDocElem = inDoc.getDocumentElement();

            String sCouponXMLName = YPM_CouponDBHome.getInstance().getXMLName();
            // The four identification options and the YPM10052 error are the same as in
            // managePricingRule.
            if (YFCObject.isVoid(inDocElem.getAttribute("PricingRuleKey"))
                    && (inDocElem.getChildElement(sCouponXMLName) == null
                        || YFCObject.isVoid(inDocElem.getChildElement(sCouponXMLName).getAttribute("CouponKey")))
                    && (YFCObject.isVoid(inDocElem.getAttribute("OrganizationCode")) ||
                            ((YFCObject.isVoid(inDocElem.getAttribute("PricingRuleName")))
                            && (inDocElem.getChildElement(sCouponXMLName) == null
                            || YFCObject.isVoid(inDocElem.getChildElement(sCouponXMLName).getAttribute("CouponID")))))) {
               YFCException yex = new YFCException("YPM10052");
               yex.setAttribute("PricingRuleKey", inDocElem.getAttribute("PricingRuleKey"));
               yex.setAttribute("PricingRuleName", inDocElem.getAttribute("PricingRuleName"));
               yex.setAttribute("OrganizationCode", inDocElem.getAttribute("OrganizationCode"));
               if (inDocElem.getChildElement(sCouponXMLName) != null) {
                   yex.setAttribute("CouponID", inDocElem.getChildElement(sCouponXMLName).getAttribute("CouponID"));
                   yex.setAttribute("CouponKey", inDocElem.getChildElement(sCouponXMLName).getAttribute("CouponKey"));
               }
               throw yex;
            }

            // Get Attributes of XML element that stores Pricing Rule
            YPM_Pricing_Rule oRule = YPM_Pricing_RuleCustomDBHomeImpl.getInstance().selectWithKey((YFSContext)oEnv, inDocElem);

            // Validate
            if (oRule == null) {
                // A null rule means nothing was selected for the root element's attributes.
                // YFC0002 carries the input serialized as a string.
                throw new YFCException("YFC0002", inDocElem.getString());
            }

            // The rule builds its element against this new empty document, using the template root
            // or null, and that element then becomes the document's root.
            YFCDocument outDoc = YFCDocument.createDocument();
            YFCDocument template = YCPTemplateManager.getInstance().getAPITemplate(ctx, "getPricingRuleDetails", inDoc, null);
            YFCElement outDocElem = oRule.getXML(outDoc, (template == null) ? null : template.getDocumentElement());
            outDoc.appendChild(outDocElem);
            // Always returns a document here; a missing rule has already thrown.
            return outDoc.getDocument();
        } finally {
            cat.endTimer("getPricingRuleDetails");
        }
    }


    /**
     * -----------------------------------------------------------------------------
     *
     * Calling API: managePricingRuleAssignment, getPricingRuleAssignmentList
     *
     * Fetches Assignment details based on input
     * -----------------------------------------------------------------------------
     */
    public Document managePricingRuleAssignment(YFSEnvironment oEnv, Document docInput) {
        // Checks only that the root is named with the pricing rule assignment XML name; everything
        // else is left to YPMManagePricingRuleAssignment.
        cat.beginTimer("managePricingRuleAssignment");

        if (YFCLogManager.verboseEnabled) {
            cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + YFCLogUtil.toString(docInput));
        }

        try {
            YFSContext ctx = (YFSContext)oEnv;

            YFCDocument inDoc = YFCDocument.getDocumentFor(docInput);

            /* Document Validation Start */
            if ( (inDoc == null) || (inDoc.getDocumentElement() == null) ||
                    (!YFCObject.equals(inDoc.getDocumentElement().getNodeName(),
                            YPM_Pricing_Rule_AssignmentDBHome.getInstance().getXMLName())) ) {
                // Invalid Request XML
                throw new YFCException("YCP0073");
            }

            // The root element is passed on, and the business class returns the output document.
            YFCDocument outDoc = YPMManagePricingRuleAssignment.getInstance().manageEntity(ctx, inDoc.getDocumentElement());

            return YFCCommon.isVoid(outDoc) ? null : outDoc.getDocument();
        } finally {
            cat.endTimer("managePricingRuleAssignment");
        }
    }

    /**
     * Lists pricing rule assignments through the listPricingRuleAssignment entity API after the
     * root name check.
     */
    public Document getPricingRuleAssignmentList(YFSEnvironment oEnv, Document docInput) {
        cat.beginTimer("getPricingRuleAssignmentList");

        if (YFCLogManager.verboseEnabled) {
            cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + YFCLogUtil.toString(docInput));
        }

        try {
            YFSContext ctx = (YFSContext)oEnv;

            YFCDocument inDoc = YFCDocument.getDocumentFor(docInput);

            /* Document Validation Start */
            if ( (inDoc == null) || (inDoc.getDocumentElement() == null) ||
                    (!YFCObject.equals(inDoc.getDocumentElement().getNodeName(),
                            YPM_Pricing_Rule_AssignmentDBHome.getInstance().getXMLName())) ) {
                // Invalid Request XML
                throw new YFCException("YCP0073");
            }

            YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getPricingRuleAssignmentList", inDoc, "listPricingRuleAssignment");

            // The template was registered just before under getPricingRuleAssignmentList; invoke
            // is given a null element.
            YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listPricingRuleAssignment", inDoc, (YFCElement) null);

            return YFCCommon.isVoid(outDoc) ? null : outDoc.getDocument();
        } finally {
            cat.endTimer("getPricingRuleAssignmentList");
        }
    }

    /**
     * After the assignment root check, the whole document goes to
     * YPMDeletePricingRuleAssignmentList.
     */
    public Document deletePricingRuleAssignmentList(YFSEnvironment oEnv, Document docInput) {
        cat.beginTimer("deletePricingRuleAssignmentList");

        if (YFCLogManager.verboseEnabled) {
            cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + YFCLogUtil.toString(docInput));
        }

        try {
            YFSContext ctx = (YFSContext)oEnv;

            YFCDocument inDoc = YFCDocument.getDocumentFor(docInput);
            /* Document Validation Start */
            if ( (inDoc == null) || (inDoc.getDocumentElement() == null) ||
                    (!YFCObject.equals(inDoc.getDocumentElement().getNodeName(),
                            YPM_Pricing_Rule_AssignmentDBHome.getInstance().getXMLName())) ) {
                // Invalid Request XML
                throw new YFCException("YCP0073");
            }

            // The business class result is unwrapped directly, with no void check.
            return YPMDeletePricingRuleAssignmentList.getInstance().deletePricingRuleAssignmentList(ctx, inDoc).getDocument();

        } finally {
            cat.endTimer("deletePricingRuleAssignmentList");
        }
    }

    /**
     * -----------------------------------------------------------------------------
     *
     * Calling API: getItemPrice
     *
     * Gets price of Item
     * -----------------------------------------------------------------------------
     */
    public Document getItemPrice(YFSEnvironment oEnv, Document docInput) {

        // Runs no input validation. The document goes to a YPMItemPricerImpl created for this call
        // alone, so no pricer state carries over between calls.
        cat.beginTimer("getItemPrice");

        if (YFCLogManager.verboseEnabled) {
            cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + YFCLogUtil.toString(docInput));
        }

        try {
            YFSContext oCtx = (YFSContext)oEnv;

            YFCDocument inDoc = YFCDocument.getDocumentFor(docInput);

            YPMItemPricerImpl itemPricer = new YPMItemPricerImpl();
            // All pricing rules and errors for the item come from the pricer; this method only
            // wraps and unwraps.
            YFCDocument outDoc =  itemPricer.price(oCtx, inDoc);
            return outDoc.getDocument();
        }finally {
            cat.endTimer("getItemPrice");
        }
    }

    /**
     * -----------------------------------------------------------------------------
     *
     * Calling API: getOrderPrice
     *
     * Gets price of Order
     * -----------------------------------------------------------------------------
     */
    public Document getOrderPrice(YFSEnvironment oEnv, Document docInput) {
            // Like getItemPrice but for a whole order. It runs no validation and creates a new
            // YPMOrderPricerImpl on every call.
            cat.beginTimer("getOrderPrice");

            if (YFCLogManager.verboseEnabled) {
                cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + YFCLogUtil.toString(docInput));
            }
            try {
                YFSContext oCtx = (YFSContext)oEnv;

                YFCDocument inDoc = YFCDocument.getDocumentFor(docInput);

                YPMOrderPricerImpl orderPricer = new YPMOrderPricerImpl();

                YFCDocument outDoc =  orderPricer.price(oCtx, inDoc);

                // The pricer's document is unwrapped directly, with no void check.
                return outDoc.getDocument();
            } finally {
                cat.endTimer("getOrderPrice");
            }

    }

    /**
     * -----------------------------------------------------------------------------
     *
     * Calling API: validateCoupon
     *
     * Validates and returns if a coupon code is which is supplied as input is valid
     * -----------------------------------------------------------------------------
     */
    public Document validateCoupon(YFSEnvironment oEnv, Document inDoc) {
            // Here the timer is started and stopped only when YFCLogUtil reports timers enabled.
            // Both ends use the same guard, so they stay paired.
            if (YFCLogUtil.isTimerEnabled()) {
                cat.beginTimer("validateCoupon");
            }

            if (YFCLogManager.verboseEnabled) {
                 cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + YFCLogUtil.toString(inDoc));
            }

            try {
                YFSContext oCtx = (YFSContext) oEnv;

                YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
                YFCElement inpDocElem = null;
                if(inpDoc != null) {
                inpDocElem = inpDoc.getDocumentElement();
                }

                // Only presence is checked: a null document or root raises YPM10014. The root's
                // name is not compared with any entity XML name.
                if(inpDoc == null || inpDocElem == null) {
                    //Invalid Input
                 throw new YFCException("YPM10014");
                }

                // The validator is bound to the context when it is constructed and is used for
                // this one call.
                YPMValidateCoupon validateCoupon_Obj = new YPMValidateCoupon(oCtx);
                YFCDocument outDoc = validateCoupon_Obj.validateCoupon(inpDocElem);
                // A void result becomes a null return.
                return (YFCCommon.isVoid(outDoc)) ? null : outDoc.getDocument();
            } finally {
                if (YFCLogUtil.isTimerEnabled()) {
                    cat.endTimer("validateCoupon");
                }
            }

    }

    /*
     *
     * Calling API: getAssignedPricelistHeaderList
     *
     * Returns the assigned pricelist headers
     */
    public Document getAssignedPricelistHeaderList(YFSEnvironment oEnv, Document inDoc) {
        // Timers are guarded by the timer-enabled flag, as in validateCoupon.
        if (YFCLogUtil.isTimerEnabled()) {
            cat.beginTimer("getAssignedPricelistHeaderList");
        }

        if (YFCLogManager.verboseEnabled) {
             cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + YFCLogUtil.toString(inDoc));
        }

        try {
            YFSContext oCtx = (YFSContext) oEnv;

            YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
            YFCElement inpDocElem = null;
            if(inpDoc != null) {
            inpDocElem = inpDoc.getDocumentElement();
            }

            // Same presence-only check as validateCoupon, with the same YPM10014 code.
            if(inpDoc == null || inpDocElem == null) {
               //Invalid Input
              throw new YFCException("YPM10014");
            }

            // A new searcher per call. It receives the root element rather than the document.
            YPMPricelistSearcherImpl plSearcher = new YPMPricelistSearcherImpl();
            YFCDocument outDoc = plSearcher.getAssignedPricelistHeaderList(oCtx, inpDocElem);
            // A void result becomes a null return.
            return (YFCCommon.isVoid(outDoc)) ? null : outDoc.getDocument();
        } finally {
            if (YFCLogUtil.isTimerEnabled()) {
                cat.endTimer("getAssignedPricelistHeaderList");
            }
        }
    }

    /**
     * Calling API: getApplicablePricingRuleList 
     * 
     * Gets valid Pricing rules agains Input criteria
     */
    public Document getApplicablePricingRuleList(YFSEnvironment oEnv, Document inpDoc) {

        // Finds the pricing rules that apply to the input criteria through
        // YPMGetApplicablePricingRulesImpl, with almost no checking here.
        cat.beginTimer("getApplicablePricingRuleList");

        if (YFCLogManager.verboseEnabled)

            cat.verbose(PARAMETERS + COLON + YFCLogUtil.toString(oEnv) + COLON + YFCLogUtil.toString(inpDoc));

        try {
            YFCDocument inDoc = null;

            inDoc = YFCDocument.getDocumentFor(inpDoc);

            /* Document Validation Start */
            if ((inDoc == null) ) {
                // Only a missing document is rejected, with YCP0073. The root and its attributes
                // are left to the business class.
                throw new YFCException("YCP0073");
            }

            /* Document Validation End */

            YPMGetApplicablePricingRulesImpl obj = new YPMGetApplicablePricingRulesImpl();
            // The environment is cast inline, so a non-YFSContext environment fails here with
            // ClassCastException.
            YFCDocument outDoc = obj.getApplicablePricingRulesList((YFSContext)oEnv, inDoc);

            // Only a null result becomes a null return.
            return (outDoc == null) ? null : outDoc.getDocument();

        } finally {
            // Closed in finally, as in every other method, so errors from the business class still
            // end the timer.
            cat.endTimer("getApplicablePricingRuleList");
        }
    }
}
