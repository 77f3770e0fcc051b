/*
 * Lists price list lines for items by rewriting the platform-generated select on the
 * YPM_PLL_FOR_ITEM table code into a right outer join of two caller-supplied subqueries: a price
 * list line query and an item price list query. setPricelistLineQry and setItemPricelistQry must
 * be called before listing, because listEntitiesWithSelectPS inlines both strings as they are, and
 * a null string is appended as the text "null". That method qualifies column references, builds a
 * column list that falls back to defaults where no line row exists, and passes the SQL to the
 * inherited listing code. getObjectFromRS then copies the item short description onto each fetched
 * line.
 */
package com.pelmevel.ypm.business.pricelist.customdb;

import com.pelmevel.shared.dbclasses.YPM_Item_VwDBHome;
import com.pelmevel.shared.dbclasses.YPM_Pricelist_LineDBHome;
import com.pelmevel.shared.dbi.YPM_Pricelist_Line;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.ypm.business.pricelist.YPMGetPricelistLineForItem;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class YPM_Pricelist_Line_For_ItemCustomDBHome extends
YPM_Pricelist_LineDBHome {

	/**
	 * Logs under the category of YPMGetPricelistLineForItem, so the verbose SQL traces here appear
	 * with that class's output.
	 */
	private static YFCLogCategory _cat = YFCLogCategory
	.instance(YPMGetPricelistLineForItem.class);
	
	/**
	 * Serves as both table code and table name, so generated SQL refers to this name and the
	 * rewrites in listEntitiesWithSelectPS search for it.
	 */
	private static String sPLLForItemTableName = "YPM_PLL_FOR_ITEM"; 
	
	@Override
	public String getTableCode(){
		return sPLLForItemTableName;
	}
	
	@Override
	public String getTableName(){
		return sPLLForItemTableName;
	}

	private String sPricelistLineQry = null;

	private String sItemPricelistQry = null;

	public void setItemPricelistQry(String sItemPricelistQry) {
		this.sItemPricelistQry = sItemPricelistQry;
	}

	public void setPricelistLineQry(String sPricelistLineQry) {
		this.sPricelistLineQry = sPricelistLineQry;
	}

	@Override
	public void listEntitiesWithSelectPS(YFCDBContext ctx, String select,
			List aList, int startRow, int numRecords, Object[] arr) {

		_cat.verbose(" SQL Query before modifying : \n" + select);

		// Drops the "YPM_PLL_FOR_ITEM.* FROM YPM_PLL_FOR_ITEM YPM_PLL_FOR_ITEM" part and leaves a
		// single space; the FROM clause is rebuilt below from the two subqueries.
		select = select.replaceFirst(getTableCode() + "\\.\\*\\sFROM\\s"
				+ getTableCode() + "\\s" + getTableCode(), " ");
		// Swaps any remaining "YPM_PLL_FOR_ITEM.*" to "*.YPM_PLL_FOR_ITEM" so the next step, which
		// strips every "YPM_PLL_FOR_ITEM." prefix, leaves it alone; the swap is undone after the
		// columns are qualified.
		select = select
		.replaceAll(getTableCode() + "\\.\\*", "*." + getTableCode());
		select = select.replaceAll(getTableCode() + "\\.", "");

		// Qualifies the join columns with the item-side alias. For example, a filter on ITEM_ID
		// becomes YPM_ITEM_PRICELIST.ITEM_ID and still applies to items that have no line. Each
		// replaceAll matches the name anywhere in the text.
		select = select.replaceAll(
				"PRICELIST_HDR_KEY",
				"YPM_ITEM_PRICELIST.PRICELIST_HDR_KEY");
		select = select.replaceAll("ITEM_ID",
				"YPM_ITEM_PRICELIST.ITEM_ID");
		select = select.replaceAll("UOM", "YPM_ITEM_PRICELIST" + ".UOM");
		select = select.replaceAll("SHORT_DESCRIPTION", 
				"YPM_ITEM_PRICELIST" +".SHORT_DESCRIPTION");

		select = select.replaceAll("\\*\\." + getTableCode(), getTableCode()
				+ ".*");

		// get positions of Select Clause and Where Clause to append with
		// (with clause)
		final int wherepos = select.indexOf("/*PLACEHOLDER*/ WHERE");
		final String sSelectClause = select.substring(0, wherepos);
		final String sWhereClause = select.substring(wherepos);

		StringBuffer sqlQuery = new StringBuffer(sSelectClause);

		// Dummy Pricelist Line to hold default objects
		YPM_Pricelist_Line aDummyLineForDefaultValue = YPM_Pricelist_Line
		.newInstance(ctx);

		final YPM_Pricelist_LineDBHome pricelistLineDBHome = YPM_Pricelist_LineDBHome
		.getInstance();

		// Defaults must be on the dummy line before the loop, which reads them back per attribute
		// to build COALESCE expressions.
		setAttributeDefaults(ctx, aDummyLineForDefaultValue);

		sqlQuery.append(" YPM_ITEM_PRICELIST.PRICELIST_HDR_KEY, YPM_ITEM_PRICELIST.ITEM_ID, ")
		.append(" YPM_ITEM_PRICELIST.UOM, YPM_ITEM_PRICELIST.SHORT_DESCRIPTION");

		/* Append the Columns of the Pricelist line */
		List<YFCEntityDBHome.Attribute> attrList = new ArrayList<YFCEntityDBHome.Attribute>(
				pricelistLineDBHome.getAttributes());
		Iterator<YFCEntityDBHome.Attribute> iter = attrList.iterator();

		while (iter.hasNext()) {

			Attribute oAttribute = iter.next();

			// Item ID, unit of measure and header key are already taken from the item side above,
			// so the line side's copies are skipped.
			if (YFCObject.equals(oAttribute.getColumnName(), pricelistLineDBHome
					.getColumnName("ItemID"))
					|| YFCObject.equals(oAttribute.getColumnName(), pricelistLineDBHome
							.getColumnName("UnitOfMeasure"))
							|| YFCObject.equals(oAttribute.getColumnName(), pricelistLineDBHome
									.getColumnName("PricelistHeaderKey"))) {
				continue;
			}

			else if (YFCObject.equals(oAttribute.getColumnName(), pricelistLineDBHome
					.getColumnName("ListPrice"))) {

				// A row with no matching line gets a list price of 0 instead of null.
				sqlQuery.append(", COALESCE(").append("YPM_PL_LINE").append(".").append(
						oAttribute.getColumnName()).append(", 0) AS ").append(
								oAttribute.getColumnName());
				continue;
			}

			else if (aDummyLineForDefaultValue.getAttrForXMLName(oAttribute.getName()) != null) {

				// Rows with no line get the attribute's default as an SQL literal: a string is
				// quoted, a date goes through formatTimestamp, and a number is written as a
				// double, so a default of 0 becomes 0.0.
				sqlQuery.append(", COALESCE(").append("YPM_PL_LINE").append(".").
				append(oAttribute.getColumnName()).append(", ");

				Object value = aDummyLineForDefaultValue.getAttrForXMLName(oAttribute.getName());
				StringBuffer sDefaultValue = new StringBuffer();
				if (value instanceof String) {
					sDefaultValue.append("'").append(value).append("'");
				} else if (value instanceof Date) {
					String sDateInStringWithQuote = YFCEntityDBHome
					.formatTimestamp((Date) value);
					sDefaultValue.append(sDateInStringWithQuote);
				} else if (value instanceof Number) {
					sDefaultValue.append(String.valueOf(((Number) value).doubleValue()));
				}

				sqlQuery.append(sDefaultValue).append(") AS ").append(
						oAttribute.getColumnName());

			} else {
				sqlQuery.append(", YPM_PL_LINE").append(".").append(
						oAttribute.getColumnName());
			}
		}

		// The right outer join keeps every row of the item price list query. A line is matched
		// only when item ID, unit of measure and header key all agree. The aliases are the ones
		// the column list above refers to.
		sqlQuery.append(" FROM ( ( ").append(sPricelistLineQry).append(" ) YPM_PL_LINE ")
		.append(" RIGHT OUTER JOIN ( ").append(sItemPricelistQry)
		.append(" ) YPM_ITEM_PRICELIST ").append(
				" ON YPM_ITEM_PRICELIST.ITEM_ID = YPM_PL_LINE.ITEM_ID AND ")
				.append(" YPM_ITEM_PRICELIST.UOM = YPM_PL_LINE.UOM ")
				.append(" AND YPM_ITEM_PRICELIST.PRICELIST_HDR_KEY = YPM_PL_LINE.PRICELIST_HDR_KEY ) ");

		// The original where clause, now qualified, follows the join.
		sqlQuery.append(sWhereClause);

		_cat.verbose(" SQL Query after With Clause is : \n" + sqlQuery);
		_cat.verbose(" arr size: " + (arr==null? "null" : arr.length));
		
		super.listEntitiesWithSelectPS(ctx, sqlQuery.toString(), aList, startRow,
				numRecords, arr);
	}

	/**
	 * Platform method to construct an object out of a ResultSet
	 * 
	 * @param ctx
	 *            The context object
	 * @param rs
	 *            The result set
	 * @param o
	 *            the object to construct
	 * @exception SQLException
	 *                when the underlying result set is not as expected.
	 */
	@Override
	public void getObjectFromRS(YFCDBContext ctx, ResultSet rs, YFCEntity o)
	throws SQLException {
		super.getObjectFromRS(ctx, rs, o);

		YPM_Pricelist_Line retVal = (YPM_Pricelist_Line) o;

		// Scans the result columns by position. Each name is upper-cased before it is compared
		// with the item view's ShortDescription column name, whatever case the driver reports.
		ResultSetMetaData rsmd = rs.getMetaData();
		for (int i = 1; i <= rsmd.getColumnCount(); i++) {
			String colName = rsmd.getColumnName(i);

			colName = colName == null ? null : colName.toUpperCase().intern();

			if (YFCObject.equals(YPM_Item_VwDBHome.getInstance().getColumnName(
					"ShortDescription"), colName)) {
				// The description is trimmed before it is set on the line.
				String sShortDescr = rs.getString(i).trim();
				retVal.setItemShortDescription(sShortDescr);
			} 
		}
	}
	
	/**
	 * Applies the inherited general, string and number defaults to the given line, in that order.
	 */
	protected void setAttributeDefaults(YFCDBContext ctx, YPM_Pricelist_Line obj) {
		super.setDefaults(ctx, obj);
		super.setStringDefaults(obj);
		super.setNumberDefaults(obj);
	}
	
}
