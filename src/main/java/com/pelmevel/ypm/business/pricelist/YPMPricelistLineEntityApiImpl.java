/*
 * Lists price list line entities into an XML output document, honouring an optional record limit,
 * pagination, an extra where clause and a total record count. The list overloads resolve linked
 * attributes, pre-process the input, build a where clause with getWhereClausePS, query through the
 * entity's DB home, render each entity with the per-record template and then post-process the
 * list. getWhereClausePS can narrow lines to those whose item and unit of measure exist in the
 * item view, using getItemQry for the item view's filter. Building that filter rewrites the
 * input's Item element in place.
 */
package com.pelmevel.ypm.business.pricelist;

import com.sterlingcommerce.woodstock.util.frame.colony.util.FactResolverFactory;
import com.pelmevel.shared.dbclasses.YPM_Category_Item_VwDBHome;
import com.pelmevel.shared.dbclasses.YPM_Item_VwDBHome;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dblayer.YFCQueryBuilder;
import com.pelmevel.yfc.dblayer.page.YFCDBPageManager;
import com.pelmevel.yfc.dblayer.page.YFCPageData;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.entityapi.YFCEntityApiImpl;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Entity API for price list lines whose list operation adds an item-view existence filter when the
 * input carries an Item element.
 */
public class YPMPricelistLineEntityApiImpl extends YFCEntityApiImpl {
    private static final YFCLogCategory _cat = YFCLogCategory.instance(YPMPricelistLineEntityApiImpl.class);

    public YPMPricelistLineEntityApiImpl(final YFCEntityDBHome home, final Class entityClass) throws NoSuchMethodException {
        super(home, entityClass);
    }

    public YFCElement list(YFCDBContext ctx, YFCElement input, YFCElement template, final YFCDocument outDoc) {
        // Delegates with an empty additional where clause.
        return list(ctx, input, template, outDoc, "");
    }

    public YFCElement list(YFCDBContext ctx, YFCElement input, YFCElement template, final YFCDocument outDoc, final String additionalWhereClause) {
        // Resolve linked attributes if any. These are attributes that
        // are specified in the format [a.b.c].
        FactResolverFactory.getInstance().getFactResolver()
                .resolveFactsForEntity(ctx.getPoolResolver(), getDBHome().getEntityName(), input);

        listPreProcess(input, template);

        YFCElement el;
        List l;
        Iterator i;
        YFCEntity entity;
        String listXMLName = getDBHome().getListXMLName();

        // If the output document has no root element, create one.
        if (outDoc.getDocumentElement() == null) {
            outDoc.appendChild(outDoc.createElement(listXMLName));
        }

        YFCElement retVal = outDoc.getDocumentElement();

        YFCPageData page;
        int count;

        // Defaults to no limit; for example MaximumRecords="50" caps listWithWhere at 50 rows. The
        // paginated branch does not pass this value on.
        int maxRecords = Integer.MAX_VALUE;
        boolean getTotalRecords = false;
        String xmlName = getDBHome().getXMLName();
        YFCElement listTemplate = null;
        YFCElement savedElement = null;
        String savedValue = null;

        // If the MaximumRecords attribute is specified, respect it.
        if (input.hasAttribute("MaximumRecords") && !("".equals(input.getAttribute("MaximumRecords").trim()))) {
            // A missing, empty or whitespace-only MaximumRecords keeps the unlimited default.
            maxRecords = input.getIntAttribute("MaximumRecords");
        }

        // This indicates that the total number of records attribute
        // is to be returned.
        if (input.hasAttribute("TotalNumberOfRecords") || ((template != null) && template.hasAttribute("TotalNumberOfRecords"))) {
            getTotalRecords = true;

            if (template != null) {
                if (template.hasAttribute("TotalNumberOfRecords")) {
                    // The template's value is stashed here and the attribute is taken off while
                    // records render. It is put back near the end, so the caller's template ends
                    // up as it was passed.
                    savedElement = template;
                    savedValue = template.getAttribute("TotalNumberOfRecords");
                }
                // Remove the TotalNumberOfRecords attribute from the
                // template.
                template.removeAttribute("TotalNumberOfRecords");
            }
        }

        // If a list template is passed, use its entity child element as the
        // template for each record.
        if ((template != null) && template.getTagName().equals(listXMLName)) {
            listTemplate = template;
            // If the list template has no child for the entity, template becomes null and the
            // non-paginated branch below queries nothing.
            template = listTemplate.getChildElement(xmlName);
        }

        PLTQueryBuilder qryBuilder = null;

        l = new ArrayList();
        page = null;

        if (input.getChildElement("Paginate") != null) {
            // The page manager runs the query and fills l. The additional where clause and
            // IgnoreOrdering are not applied on this path.
            page = YFCDBPageManager.getPage(ctx, getDBHome(), l, getWhereClausePS(ctx, input), input.getChildElement("Paginate"), input.getChildElement("OrderBy"), null);
            // Now add all records into the output document.
            for (i = l.iterator(); i.hasNext();) {
                entity = (YFCEntity) i.next();
                el = entity.getXML(outDoc, getTemplate(template, "list"));
                retVal.appendChild(el);
            }
        } else {
            String orderBy = getDBHome().getOrderByClause(input);
            qryBuilder = getWhereClausePS(ctx, input);

            _cat.verbose(" WhereClausePS NODE PLTQueryBuilder " + qryBuilder.getWhereClause());
            _cat.verbose(" WhereClausePS NODE PLTQueryBuilder " + qryBuilder.getReadableWhereClause());

            // The extra clause is appended after the item filter, so the count below uses the same
            // conditions.
            if (!YFCObject.isVoid(additionalWhereClause))
            {
                qryBuilder.append(additionalWhereClause);
            }

            _cat.verbose("list WhereClause PLTQueryBuilder " + qryBuilder.getWhereClause());
            _cat.verbose("list getReadableWhereClause  PLTQueryBuilder " + qryBuilder.getReadableWhereClause());

            // This reduces to template != null || listTemplate == null. It is false only when a
            // list template was passed without an entity child.
            if ((listTemplate == null && template == null) || template != null) {
                // IgnoreOrdering picks the overload that takes no order-by clause.
                if (input.getBooleanAttribute("IgnoreOrdering")) {
                    getDBHome().listWithWhere(ctx, qryBuilder, l, maxRecords);
                } else {
                    getDBHome().listWithWhere(ctx, qryBuilder, orderBy, l, maxRecords);
                }

                for (i = l.iterator(); i.hasNext();) {
                    entity = (YFCEntity) i.next();
                    el = entity.getXML(outDoc, getTemplate(template, "list"));
                    retVal.appendChild(el);
                }
            }
        }

        // Calculate total number of records.
        if (getTotalRecords) {
            // if no qryBuilder object was generated yet, build one for getting
            // the total record count
            if (qryBuilder == null) {
                qryBuilder = getWhereClausePS(ctx, input);
                qryBuilder.appendWhereByDefault();
                _cat.verbose("Getting count where PLTQueryBuilder object =" + qryBuilder.getWhereClause());
            }
            count = getDBHome().countWithWhere(ctx, qryBuilder);
            // The count ignores maxRecords, so the root can report 120 while holding only 50
            // children.
            retVal.setAttribute("TotalNumberOfRecords", count);
        }

        // If the template had an attribute for TotalNumberOfRecords, then we
        // need to restore it.
        if (savedElement != null) {
            savedElement.setAttribute("TotalNumberOfRecords", savedValue);
        }

        // listPostProcess gets the raw entity list and the list root.
        listPostProcess(l, retVal);
        if (page != null) {
            // Paginated calls return the page manager's output built around the root rather than
            // the root itself.
            return YFCDBPageManager.formPageOutput(ctx, page, retVal.getOwnerDocument(), retVal);
        } else {
            return retVal;
        }
    }

    /*
     * Create a where clause for querying the database, restricted to lines
     * whose item matches the Item element of the input if one is passed.
     */
    private PLTQueryBuilder getWhereClausePS(final YFCDBContext ctx, final YFCElement input) {
        YFCQueryBuilder.EntityNode newNode = getDBHome().getWhereClauseNodePS(ctx, input);
        YFCQueryBuilder qb = new YFCQueryBuilder();
        
        PLTQueryBuilder qryBuilder = qb.getWhereClausePS(newNode);
		// The item filter is added only when an Item child exists and its OrganizationCode is not
		// void.
		if(input.getChildElement("Item") != null && !YFCObject.isVoid(input.getChildElement("Item").getAttribute("OrganizationCode"))) {
		          YFCElement itemElem = input.getChildElement("Item");
		          YFS_Organization oOrg = YCPFactory.getInstance().getOrganization((YFSContext)ctx, itemElem.getAttribute("OrganizationCode"));
		          String sCatalogOrgCode = oOrg.getCatalog_Organization_Code();
			  // The organization's catalog organization code overwrites the attribute on the
			  // caller's input. Later calls on the same input, such as the count query, see the
			  // replaced code.
			  itemElem.setAttribute("OrganizationCode", sCatalogOrgCode);
			  // The item view filter is built from the rewritten Item element.
			  PLTQueryBuilder sItemQry = getItemQry((YFSContext)ctx,itemElem);
			  YPM_Item_VwDBHome itemDBHome = YPM_Item_VwDBHome.getInstance();
			  // Appends an EXISTS subquery on the item view using that filter. It requires the
			  // view row's ItemID and UnitOfMeasure to equal the line table's ItemID and
			  // UnitOfMeasure, joined through each home's table code and column names.
			  qryBuilder.append(" AND EXISTS ( SELECT '1' FROM ").append(itemDBHome.getTableName()).appendQueryBuilder(sItemQry).appendAND()
		  		.append(itemDBHome.getTableCode()).append(".").append(itemDBHome.getColumnName("ItemID")).append(" = ").append(getDBHome().getTableCode()).append(".").append(getDBHome().getColumnName("ItemID")).appendAND()
		  		.append(itemDBHome.getTableCode()).append(".").append(itemDBHome.getColumnName("UnitOfMeasure")).append(" = ").append(getDBHome().getTableCode()).append(".")
		  		.append(getDBHome().getColumnName("UnitOfMeasure"))
		  		.append(" ) ");
		}
        
        _cat.verbose("Where clause after considering item element is: "+qryBuilder.getReadableWhereClause());
        return qryBuilder;
    }

   /* Builds the where clause for the item view from the Item element. */
   private PLTQueryBuilder getItemQry(YFSContext oCtx,YFCElement itemElem){
   	YPM_Item_VwDBHome itemDBHome = YPM_Item_VwDBHome.getInstance();
   	// A CategoryFilter child, if present, is detached from the Item element.
   	YFCElement categoryElem = itemElem.getChildElement("CategoryFilter");  
   	if(categoryElem != null){
   		itemElem.removeChild(categoryElem);
   		// It is re-parented under a new element named by the category-item view's list XML name
   		// and renamed to that view's entity XML name. The item view's where-clause builder then
   		// finds it in that nested shape.
   		YFCElement categoryListElem = itemElem.createChild(YPM_Category_Item_VwDBHome.getInstance().getListXMLName());
   		categoryListElem.appendChild(categoryElem);
   		// This moves the element inside the caller's input, so a later call on the same input
   		// finds no CategoryFilter and skips this step.
   		categoryListElem.renameChildElement(categoryElem, YPM_Category_Item_VwDBHome.getInstance().getXMLName());
   	}
   	// The item view's DB home turns the reshaped Item element into a where-clause node, which a
   	// fresh builder renders.
   	YFCQueryBuilder.EntityNode qryNode = itemDBHome.getWhereClauseNodePS(oCtx, itemElem);
   	return new YFCQueryBuilder().getWhereClausePS(qryNode);
   }
}
