/*
 * Holds pricing adjustments in a sparse matrix with one row per rule action and one column per
 * line path, where the column "cart" holds cart-level cells. addAdjustmentEntry builds a CellValue
 * for a line index or for the cart and stores it through setCell. For item rules, setCell also
 * adds the applied, available and maximum available amounts into the same row's cart cell. The
 * query methods read the cart column as a summary, filter a column by rule category and item-rule
 * flag, or detect manual adjustments on a path. CellValue is an inner class, so it can reach the
 * matrix's context, priceable entity and rows.
 */
package com.pelmevel.ypm.business.cartPricer.bizAPI;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule_Action;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ypm.priced.YPMAdjustment;
import com.pelmevel.shared.ypm.priced.YPMAdjustmentOrderLineInfo;
import com.pelmevel.shared.ypm.pricing.YPMPricingOrderLine;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntity;
import com.pelmevel.ypm.business.cartPricer.api.priceable.IYPMPriceableEntityLine;
import com.pelmevel.ypm.business.price.item.priced.YPMAdjustmentImpl;
import com.pelmevel.ypm.util.YPMSparseMatrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class YPMAdjustmentMatrix extends
		YPMSparseMatrix<String, YPM_Pricing_Rule_Action, YPMAdjustmentMatrix.CellValue> {

	private IYPMPriceableEntity priceable = null;
	private YFSContext oCtx = null;

	public YPMAdjustmentMatrix(YFSContext oCtx,
			IYPMPriceableEntity priceable) {
		this.priceable = priceable;
		this.oCtx = oCtx;
	}

	// Need to now define CellValue which are YPMAdjustments
	public class CellValue extends YPMAdjustmentImpl implements
			YPMAdjustmentOrderLineInfo {
		/**
		 * The rule action row this cell belongs to.
		 */
		private YPM_Pricing_Rule_Action rowIndex = null;

		/**
		 * Either a line index string or "cart".
		 */
		private String colIndex = null;

		/**
		 * Null for cart cells.
		 */
		private IYPMPriceableEntityLine priceableLine = null;

		public CellValue(YPM_Pricing_Rule_Action rowIndex, String colIndex,
				IYPMPriceableEntityLine priceableLine) {
			// Every cell shares the enclosing matrix's context and priceable entity.
			super(YPMAdjustmentMatrix.this.oCtx, YPMAdjustmentMatrix.this.priceable, priceableLine);
			this.priceableLine = priceableLine;
			this.rowIndex = rowIndex;
			this.colIndex = colIndex;
		}

		@Override
		public Map<String, String> getRegisteredXMLAttributeMap() {
			Map<String, String> attrMap = new LinkedHashMap<String, String>();
			// Base attributes go first and the extra LineID mapping follows, so a duplicate key
			// from the base is overwritten.
			attrMap.putAll(super.getRegisteredXMLAttributeMap());
			attrMap.putAll(_extraAttrMap);
			return attrMap;
		}

		@Override
		public List<YPMAdjustmentOrderLineInfo> getAdjustmentOrderLineInfoList() {
			// Copies the row so that removing the cart cell leaves the matrix untouched. The
			// result holds this action's line-level cells in no particular order.
			Map<String, CellValue> row = new HashMap<String, CellValue>(
					YPMAdjustmentMatrix.this.getRow(rowIndex));
			row.remove("cart");
			return new ArrayList<YPMAdjustmentOrderLineInfo>(row.values());
		}

		@Override
		public boolean isUnitLevelAdjustment() {
			return getAdjustment_Per_Unit() != null;
		}

		public String getLine_Id() {
			// Cart cells have no line, so they report no line ID.
			if (YFCObject.equals(colIndex, "cart")) {
				return null;
			}
			return priceableLine.getLine_Id();
		}

		@Override
		public boolean isManualAdjustment() {
			// An adjustment counts as manual when no rule action was attached, which
			// addAdjustmentEntry does for actions that are new records.
			return getPricing_Rule_Action() == null;
		}

		@Override
		public String getAdjustment_Id() {
			// Coupon rules are identified by coupon ID; all other rules by rule name.
			if (this.rowIndex.getPricingRule().isCouponRule()) {
				return rowIndex.getPricingRule().getCoupon().getCoupon_ID();
			}
			return rowIndex.getPricingRule().getPricing_Rule_Name();
		}

		@Override
		public String toString() {
			StringBuffer sbuf = new StringBuffer(getAdjustment_Id())
					.append("::");
			sbuf.append(getAdjustment_Available()).append("::")
					.append(getAdjustment_Applied()).append("::")
					.append(getAdjustment_Per_Unit()).append("::")
					.append(getAdjustment_Per_Line());
			return sbuf.toString();
		}

		public YPMPricingOrderLine getPricingOrderLine() {
			if (YFCObject.equals(colIndex, "cart")) {
				return null;
			}
			return priceableLine;
		}

		/**
		 * A null addition is ignored, and a null existing value starts from the addition. For
		 * example, null plus 5 gives 5, then 5 plus 3 gives 8.
		 */
		public void addToAdjustment_Applied(Double dAdjToAdd) {
			if (dAdjToAdd == null) {
				return;
			}
			Double dExistingAdj = getAdjustment_Applied();
			setAdjustment_Applied(dExistingAdj == null ? dAdjToAdd
					.doubleValue() : dExistingAdj + dAdjToAdd);
		}

		public void addToAdjustment_Available(Double dAdjToAdd) {
			if (dAdjToAdd == null) {
				return;
			}
			Double dExistingAdj = getAdjustment_Available();
			setAdjustment_Available(dExistingAdj == null ? dAdjToAdd
					.doubleValue() : dExistingAdj + dAdjToAdd);
		}

		public void addToMaximum_Adjustment_Available(Double dAdjToAdd) {
			if (dAdjToAdd == null) {
				return;
			}
			Double dExistingAdj = getMaximum_Adjustment_Available();
			setMaximum_Adjustment_Available(dExistingAdj == null ? dAdjToAdd
					.doubleValue() : dExistingAdj + dAdjToAdd);
		}
	}

	public void addAdjustmentEntry(String sPath,
			Double dAdjustmentPerUnit, Double dAdjustmentPerLine,
			Double dAdjustmentAvailable, Double dAdjustmentApplied,
			YPM_Pricing_Rule_Action action) {
		addAdjustmentEntry(sPath, dAdjustmentPerUnit, dAdjustmentPerLine,
				dAdjustmentAvailable, dAdjustmentApplied, null, null, action);
	}

	public void addAdjustmentEntry(String sPath,
			Double dAdjustmentPerUnit, Double dAdjustmentPerLine,
			Double dAdjustmentAvailable, Double dAdjustmentApplied,
			Double dMaxAdjustmentPerUnit, Double dMaxAdjustmentAvailable,
			YPM_Pricing_Rule_Action action) {
		IYPMPriceableEntityLine aLine = null;
		// A non-cart path must be a decimal index into the priceable's pricing line list; any
		// other text throws NumberFormatException.
		if (!YFCObject.equals(sPath, "cart")) {
			aLine = priceable.getPricingLineList().get(
					Integer.parseInt(sPath));
		}

		CellValue cv = new CellValue(action, sPath, aLine);

		cv.setAdjustment_Per_Unit(dAdjustmentPerUnit);
		cv.setAdjustment_Per_Line(dAdjustmentPerLine);
		cv.setAdjustment_Available(dAdjustmentAvailable);
		cv.setAdjustment_Applied(dAdjustmentApplied);
		cv.setMaximum_Adjustment_Per_Unit(dMaxAdjustmentPerUnit);
		cv.setMaximum_Adjustment_Available(dMaxAdjustmentAvailable);

		// The rule and action are attached only to persisted actions.
		if (!action.isNewRecord()) {
			// Adjustments will see if action is new.
			cv.setPricing_Rule(action.getPricingRule());
			cv.setPricing_Rule_Action(action);
		}

		// Goes through the overriding setCell, so item-rule line cells also update the cart
		// summary.
		setCell(action, sPath, cv);
	}

	@Override
	public void setCell(YPM_Pricing_Rule_Action rowIndex, String colIndex,
			CellValue value) {
		super.setCell(rowIndex, colIndex, value);
		// Only line cells of item rules are rolled up; cart cells and non-item rules are stored as
		// given.
		if (!YFCObject.equals(colIndex, "cart")
				&& rowIndex.getPricingRule().isItemRule()) {
			// This is the case when we need to sum the results at cart level.
			CellValue summary = getCell(rowIndex, "cart");
			if (summary == null) {
				summary = new CellValue(rowIndex, "cart", null);

				if (!rowIndex.isNewRecord()) {
					// Adjustments will see if action is new.

					summary.setPricing_Rule(rowIndex.getPricingRule());
					summary.setPricing_Rule_Action(rowIndex);
				}
			}
			summary.addToAdjustment_Applied(value.getAdjustment_Applied());
			summary.addToAdjustment_Available(value
					.getAdjustment_Available());
			summary.addToMaximum_Adjustment_Available(value
					.getMaximum_Adjustment_Available());
			super.setCell(rowIndex, "cart", summary);
		}
	}

	public List<YPMAdjustment> getAdjustmentSummary() {
		List<YPMAdjustment> adjustmentList = new ArrayList<YPMAdjustment>();
		// The cart column holds roll-up summaries as well as cart cells stored directly.
		Map<YPM_Pricing_Rule_Action, CellValue> column = getColumn("cart");
		if (column != null) {
			adjustmentList.addAll(column.values());
		}

		return adjustmentList;
	}

	public List<YPMAdjustment> getAdjustmentList(String colIndex,
			String sRuleCategory, Boolean isItemRule) {
		List<YPMAdjustment> adjustmentList = new ArrayList<YPMAdjustment>();

		Map<YPM_Pricing_Rule_Action, CellValue> column = getColumn(colIndex);
		if (column != null) {
			Iterator<Map.Entry<YPM_Pricing_Rule_Action, CellValue>> iter = column
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<YPM_Pricing_Rule_Action, CellValue> anEntry = iter
						.next();
				YPM_Pricing_Rule_Action action = anEntry.getKey();

				// A void category or a void item-rule flag acts as a wildcard, so that filter
				// passes every action.
				if (((YFCObject.isVoid(sRuleCategory) || YFCObject.equals(action
						.getPricingRule().getRule_Category(), sRuleCategory)))
						&& ((YFCObject.isVoid(isItemRule) || YFCObject.equals(Boolean
								.valueOf(action.getPricingRule().isItemRule()),
								isItemRule)))) {
					adjustmentList.add(anEntry.getValue());
				}
			}
		}

		return adjustmentList;
	}

	/**
	 * Looks only at PRICING-category adjustments on the path, and stops at the first one that has
	 * no rule action or whose rule is manual.
	 */
	public boolean hasAnyManualAdjustment(String path) {
		boolean isManualActionFound = false;

		Iterator<YPMAdjustment> iter = getAdjustmentList(path, "PRICING", null)
				.iterator();
		while (iter.hasNext()) {
			YPMAdjustment anAdjustment = iter.next();
			if (anAdjustment.isManualAdjustment()) {
				isManualActionFound = true;
				break;
			}

			if (anAdjustment.getPricing_Rule().isManualRule()) {
				isManualActionFound = true;
				break;
			}
		}

		return isManualActionFound;
	}

	/**
	 * Shared by every CellValue; it adds the LineID attribute, read from Line_Id, to the base XML
	 * attributes.
	 */
	private static Map<String, String> _extraAttrMap = new LinkedHashMap<String, String>();
	static {
		_extraAttrMap.put("LineID", "Line_Id");
	}
}
