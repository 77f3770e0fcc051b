// Stand-in for the platform's catalog service (com.pelmevel.shared.ycm); written from how YPM calls it.
package com.pelmevel.shared.ycm;

import com.pelmevel.shared.dbclasses.YFS_Additional_AttributeDBHome;
import com.pelmevel.shared.dbclasses.YFS_ItemDBHome;
import com.pelmevel.shared.dbi.YFS_Additional_Attribute;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class YCMFactory {
	private static final YCMFactory instance = new YCMFactory();
	private final ItemFactory itemFactory = new ItemFactory();

	public static YCMFactory getInstance() {
		return instance;
	}

	public ItemFactory getItemFactory() {
		return itemFactory;
	}

	public static class ItemFactory {
		/** The YFS_ITEM row of the item and UOM in the catalog organization of orgCode; null if absent. */
		public YFS_Item getItemDetails(YFSContext ctx, String orgCode, String itemId, String productClass, String uom) {
			String catalogOrg = YCPFactory.getInstance().getOrganization(ctx, orgCode).getCatalog_Organization_Code();
			return getItem(ctx, YFCObject.isVoid(catalogOrg) ? orgCode : catalogOrg, itemId, uom);
		}

		/** No selling entitlements are modelled: callers then filter on the catalog organization. */
		public PLTQueryBuilder getEntitlementWhereClause(YFSContext ctx, String itemGroupCode, String orgCode,
				String purpose, String tableName, boolean qualify) {
			return null;
		}

		/** Each found item (catalog org, id, UOM) with those of its YFS_ADDITIONAL_ATTRIBUTE rows that equal one of
		 *  the given values; items without such an attribute are left out. */
		public Map<YFS_Item, List<YFS_Additional_Attribute>> getItemWithAttributeValueMap(YFSContext ctx,
				List<YCMItemInputStruct> items, List<YCMAttributeValueInputStruct> values) {
			Map<YFS_Item, List<YFS_Additional_Attribute>> map = new LinkedHashMap<>();
			YFS_Additional_AttributeDBHome home = YFS_Additional_AttributeDBHome.getInstance();
			for (YCMItemInputStruct in : items) {
				YFS_Item item = getItem(ctx, in.getOrganizationCode(), in.getItemId(), in.getUom());
				if (item == null || map.containsKey(item)) continue;
				List<YFS_Additional_Attribute> matched = new ArrayList<>();
				PLTQueryBuilder qry = new PLTQueryBuilder(home, true).appendString("PARENT_KEY", "=", String.valueOf(item.getPrimaryKey()));
				for (YFS_Additional_Attribute attr : home.listWithWhere(ctx, qry, Integer.MAX_VALUE)) {
					for (YCMAttributeValueInputStruct v : values) {
						if (same(attr.getName(), v.getAttributeId()) && same(attr.getAttribute_Group_ID(), v.getGroupId())
								&& same(attr.getAttribute_Domain_ID(), v.getDomainId()) && same(attr.getValue(), v.getValue())
								&& same(attr.getDouble_Value(), v.getDoubleValue()) && same(attr.getInteger_Value(), v.getIntegerValue())) {
							matched.add(attr);
							break;
						}
					}
				}
				if (!matched.isEmpty()) map.put(item, matched);
			}
			return map;
		}

		private YFS_Item getItem(YFSContext ctx, String catalogOrg, String itemId, String uom) {
			YFS_ItemDBHome home = YFS_ItemDBHome.getInstance();
			return home.selectWithWhere(ctx, new PLTQueryBuilder(home, true).appendString("ORGANIZATION_CODE", "=", catalogOrg)
					.appendAND().appendString("ITEM_ID", "=", itemId)
					.appendAND().appendString("UOM", "=", YFCObject.isVoid(uom) ? " " : uom));
		}

		/** Void (null or blank) values are equal; numbers are equal by value. */
		private static boolean same(Object a, Object b) {
			boolean voidA = a == null || a.toString().isBlank(), voidB = b == null || b.toString().isBlank();
			if (voidA || voidB) return voidA && voidB;
			if (a instanceof Number && b instanceof Number)
				return ((Number) a).doubleValue() == ((Number) b).doubleValue();
			return a.toString().trim().equals(b.toString().trim());
		}
	}
}
