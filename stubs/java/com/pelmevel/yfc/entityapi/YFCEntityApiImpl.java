// Stand-in for the platform's generic entity API (com.pelmevel.yfc.entityapi); written from how YPM calls it.
package com.pelmevel.yfc.entityapi;

import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dblayer.YFCQueryBuilder;
import com.pelmevel.yfc.dblayer.page.YFCDBPageManager;
import com.pelmevel.yfc.dblayer.page.YFCPageData;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class YFCEntityApiImpl implements YFCEntityApi {
	private final YFCEntityDBHome home;
	private final Method newInstance;

	/** entityClass is the Impl the entities are made of; its static newInstance(YFCDBContext) binds the context. */
	public YFCEntityApiImpl(YFCEntityDBHome home, Class entityClass) throws NoSuchMethodException {
		this.home = home;
		this.newInstance = entityClass.getMethod("newInstance", YFCDBContext.class);
	}

	protected YFCEntityDBHome getDBHome() {
		return home;
	}

	protected YFCEntity newInstance(YFCDBContext ctx) {
		try {
			return (YFCEntity) newInstance.invoke(null, ctx);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new YFCException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new YFCException(e);
		}
	}

	/** The hooks around a list that YPMPricelistLineEntityApiImpl calls: the row template is the given one (null: all
	 *  attributes), and nothing is done before or after. */
	protected YFCElement getTemplate(YFCElement template, String operation) {
		return template;
	}

	protected void listPreProcess(YFCElement input, YFCElement template) {
	}

	protected void listPostProcess(List list, YFCElement out) {
	}

	public YFCElement manage(YFCDBContext ctx, YFCElement input, YFCElement template, YFCDocument outDoc) {
		YFCEntity entity = home.selectWithKey(ctx, input);
		if (entity == null) entity = newInstance(ctx);
		String operation = input.getAttribute("Operation");
		if ("Delete".equals(operation)) {
			if (entity.isNewRecord()) throw new YFCException("YFC0002", input.getString());
			entity.deleteRecursive();
		} else {
			if (entity.isNewRecord() && "Modify".equals(operation)) throw new YFCException("YFC0002", input.getString());
			if (!entity.isNewRecord() && "Create".equals(operation)) throw new YFCException("YFC0001", input.getString());
			entity.readXML(input);
			entity.updateRecursive();
		}
		return outDoc.appendChild(entity.getXML(outDoc, template));
	}

	public YFCElement get(YFCDBContext ctx, YFCElement input, YFCElement template, YFCDocument outDoc) {
		YFCEntity entity = home.selectWithKey(ctx, input);
		return entity == null ? null : outDoc.appendChild(entity.getXML(outDoc, template));
	}

	public YFCElement list(YFCDBContext ctx, YFCElement input, YFCElement template, YFCDocument outDoc) {
		String listXMLName = home.getListXMLName();
		if (outDoc.getDocumentElement() == null) outDoc.appendChild(outDoc.createElement(listXMLName));
		YFCElement retVal = outDoc.getDocumentElement();

		int maxRecords = Integer.MAX_VALUE;
		if (input.hasAttribute("MaximumRecords") && !"".equals(input.getAttribute("MaximumRecords").trim()))
			maxRecords = input.getIntAttribute("MaximumRecords");

		// TotalNumberOfRecords on the input or the template asks for a count; the template attribute is restored at the end.
		boolean getTotal = input.hasAttribute("TotalNumberOfRecords") || (template != null && template.hasAttribute("TotalNumberOfRecords"));
		YFCElement savedElement = null;
		String savedValue = null;
		if (template != null && template.hasAttribute("TotalNumberOfRecords")) {
			savedElement = template;
			savedValue = template.getAttribute("TotalNumberOfRecords");
			template.removeAttribute("TotalNumberOfRecords");
		}

		// A list template: its entity child is the template of each row; without that child no rows are written.
		YFCElement listTemplate = null;
		if (template != null && template.getTagName().equals(listXMLName)) {
			listTemplate = template;
			template = listTemplate.getChildElement(home.getXMLName());
		}

		List l = new ArrayList();
		YFCPageData page = null;
		PLTQueryBuilder qb = null;
		if (input.getChildElement("Paginate") != null) {
			page = YFCDBPageManager.getPage(ctx, home, l, getWhereClausePS(ctx, input), input.getChildElement("Paginate"),
					input.getChildElement("OrderBy"), null);
			for (Object o : l)
				retVal.appendChild(((YFCEntity) o).getXML(outDoc, template));
		} else {
			qb = getWhereClausePS(ctx, input);
			if (listTemplate == null || template != null) {
				if (input.getBooleanAttribute("IgnoreOrdering")) home.listWithWhere(ctx, qb, l, maxRecords);
				else home.listWithWhere(ctx, qb, home.getOrderByClause(input), l, maxRecords);
				for (Object o : l)
					retVal.appendChild(((YFCEntity) o).getXML(outDoc, template));
			}
		}

		if (getTotal) {
			if (qb == null) qb = getWhereClausePS(ctx, input);
			retVal.setAttribute("TotalNumberOfRecords", home.countWithWhere(ctx, qb));
		}
		if (savedElement != null) savedElement.setAttribute("TotalNumberOfRecords", savedValue);

		return page != null ? YFCDBPageManager.formPageOutput(ctx, page, outDoc, retVal) : retVal;
	}

	private PLTQueryBuilder getWhereClausePS(YFCDBContext ctx, YFCElement input) {
		return new YFCQueryBuilder().getWhereClausePS(home.getWhereClauseNodePS(ctx, input));
	}
}
