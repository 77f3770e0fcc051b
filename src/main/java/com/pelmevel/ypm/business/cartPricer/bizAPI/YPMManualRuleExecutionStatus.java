/*
 * Records the manual pricing adjustments passed in for each rule and path ("cart" or "line[n]"),
 * each with a status code, status attributes and a validity flag. Adjustments are appended to a
 * list held in the cell for their rule and path. Later status calls overwrite only entries that
 * are still valid. getManualRuleAdjustmentToApply keeps the last valid entry of a cell and marks
 * the earlier ones not applied, while getManualRuleExecutionStatusList gathers one path's entries
 * across all rules, ordered by index.
 */
package com.pelmevel.ypm.business.cartPricer.bizAPI;

import com.pelmevel.shared.dbi.YPM_Pricing_Rule;
import com.pelmevel.shared.ypm.priced.YPMPricedManualRuleAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMManualRuleHeaderAdjustment;
import com.pelmevel.shared.ypm.pricing.YPMManualRuleLineAdjustment;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.ypm.business.price.order.priced.YPMPricedManualRuleAdjustmentImpl;
import com.pelmevel.ypm.util.YPMSparseMatrix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Rows are keyed by rule and columns by path string, as getRow and getColumn show; each cell holds
 * its adjustments in the order they were added.
 */
public class YPMManualRuleExecutionStatus extends YPMSparseMatrix<String, YPM_Pricing_Rule, List<YPMManualRuleExecutionStatus.CellValue>>
{
	private static final YFCLogCategory _cat = YFCLogCategory.instance(YPMManualRuleExecutionStatus.class);


	/**
	 * A priced adjustment tagged with its caller-supplied index, its path and a validity flag;
	 * being an inner class, each instance is tied to its enclosing matrix.
	 */
	public class CellValue extends YPMPricedManualRuleAdjustmentImpl implements Comparable<CellValue>
	{
		private String path = "";
		private int index = -1;
		/**
		 * Starts true; once false, every update loop and the apply selection skip the entry, so
		 * its status is frozen.
		 */
		private boolean isValid = true;

		public int getIndex()
		{
			return index;
		}

		public boolean isValid()
		{
			return isValid;
		}

		public void setValid(boolean isValid)
		{
			this.isValid = isValid;
		}

		public String getPath()
		{
			return path;
		}

		/**
		 * Leaves path empty and index at -1, so such a value is never at header level.
		 */
		public CellValue() {
		}

		public CellValue(int index, YPMManualRuleHeaderAdjustment adj, String path)
		{
			super(adj);
			this.path = path;
			this.index = index;
		}

		public CellValue(int index, YPMManualRuleLineAdjustment adj, String path)
		{
			super(adj);
			this.path = path;
			this.index = index;
		}

		/**
		 * Header level means the path is exactly "cart"; line paths such as "line[0]" do not
		 * match.
		 */
		public boolean isAtHeaderLevel()
		{
			return YFCObject.equals(getPath(), "cart");
		}

		public String toString()
		{
			StringBuffer sbuf = new StringBuffer().append(this.index);
			sbuf.append("::").append(getPricing_Rule_Key()).append("::");
			sbuf.append(getPricing_Rule_Name()).append("::").append(getAdjustment()).append("::");
			sbuf.append(getStatus_Msg_Code()).append("::").append(this.isValid);
			return sbuf.toString();
		}

		/**
		 * Ascending by index: comparing index 2 with index 5 returns -3, so index 2 sorts first.
		 */
		public int compareTo(CellValue o)
		{
			return (getIndex() - o.getIndex());
		}
	}

	public YPMManualRuleExecutionStatus()
	{
	}

	public void addPassedManualRuleAdjustment(String path, YPMManualRuleHeaderAdjustment manualAdj, YPM_Pricing_Rule manualRule , int index, String statusCode, Map<String, Object> statusMap, boolean isValid){
		// The cell list is created lazily on the first adjustment for this rule and path; repeat
		// calls append rather than replace.
		List<CellValue> ruleAdjList = super.getCell(manualRule, path);
		if (ruleAdjList == null) {
			ruleAdjList = new ArrayList<CellValue>();
			super.setCell(manualRule, path, ruleAdjList);
		}

		CellValue ruleStatus = new CellValue(index, manualAdj, path);
		ruleStatus.setValid(isValid);
		ruleAdjList.add(ruleStatus);
		ruleStatus.setStatus_Msg_Code(statusCode);
		ruleStatus.setStatus_Attributes(statusMap);
	}

	public void addPassedManualRuleAdjustment(String path, YPMManualRuleLineAdjustment manualAdj, YPM_Pricing_Rule manualRule, int index, String statusCode, Map<String, Object> statusMap, boolean isValid)
	{
		// Same as the header overload, but for line-level adjustments.
		List<CellValue> ruleAdjList = super.getCell(manualRule, path);
		if (ruleAdjList == null) {
			ruleAdjList = new ArrayList<CellValue>();
			super.setCell(manualRule, path, ruleAdjList);
		}

		CellValue ruleStatus = new CellValue(index, manualAdj, path);
		ruleStatus.setValid(isValid);
		ruleAdjList.add(ruleStatus);
		ruleStatus.setStatus_Msg_Code(statusCode);
		ruleStatus.setStatus_Attributes(statusMap);
	}

	public void addManualRuleExecutionStatus(YPM_Pricing_Rule manualRule, String statusCode, Map<String, Object> statusMap, boolean isValid){
		_cat.verbose("addManualRuleExecutionStatus no path for status: " + statusCode);
		// Without a path, the cells to update are chosen by rule type; a rule with no passed
		// adjustments is ignored.
		Map<String, List<CellValue>> row = super.getRow(manualRule);
		if (row == null) {
			_cat.verbose("No manual adjustment passed for: "+manualRule);
			return;
		}
		// An item rule updates its entries on every path in its row, and any other rule updates
		// only its "cart" cell.
		if (manualRule.isItemRule()) {
			Iterator<List<CellValue>> iter = row.values().iterator();
			while (iter.hasNext()) {
				List<CellValue> manualAdjList = iter.next();
				for (Iterator<CellValue> iiter = manualAdjList.iterator(); iiter.hasNext();) {
					CellValue ruleStatus = iiter.next();
					if (!ruleStatus.isValid()) {
						continue;
					}
					ruleStatus.setStatus_Attributes(statusMap);
					ruleStatus.setStatus_Msg_Code(statusCode);
					ruleStatus.setValid(isValid);
					_cat.verbose("Updated value for ManualRuleExecutionStatus: " + ruleStatus);
				}
			}
		}
		else {
			List<CellValue> manualAdjList = row.get("cart");
			if (manualAdjList != null) {

				for (Iterator<CellValue> iiter = manualAdjList.iterator(); iiter.hasNext();) {
					CellValue ruleStatus = iiter.next();
					if (!ruleStatus.isValid()) {
						continue;
					}
					ruleStatus.setStatus_Attributes(statusMap);
					ruleStatus.setStatus_Msg_Code(statusCode);
					ruleStatus.setValid(isValid);
					_cat.verbose("Updated value for ManualRuleExecutionStatus: " + ruleStatus);
				}
			}
		}
	}

	public void addManualRuleExecutionStatus(String path, YPM_Pricing_Rule manualRule, String statusCode, Map<String, Object> statusMap, boolean isValid){
		_cat.verbose("addManualRuleExecutionStatus with path for status: " + statusCode + " and path: " + path);
		// Updates only the cell for this path; entries already marked invalid keep their earlier
		// status.
		List<CellValue> manualAdjList = super.getCell(manualRule, path);
		if (manualAdjList == null) {
			_cat.verbose("No manual adjustment passed for: "+path+"::"+manualRule);
			return;
		}
		for (Iterator<CellValue> iiter = manualAdjList.iterator(); iiter.hasNext();) {
			CellValue ruleStatus = iiter.next();
			if (!ruleStatus.isValid()) {
				continue;
			}
			ruleStatus.setStatus_Attributes(statusMap);
			ruleStatus.setStatus_Msg_Code(statusCode);
			ruleStatus.setValid(isValid);
			_cat.verbose("Updated value for ManualRuleExecutionStatus: " + ruleStatus);
		}
	}

	private List<YPMPricedManualRuleAdjustment> getManualRuleAdjustmentList(String path, YPM_Pricing_Rule rule)
	{
		// A fresh list is returned, empty when the rule or path has no cell, but its elements are
		// the same objects stored in the matrix.
		List<YPMPricedManualRuleAdjustment> manualRuleAdjList = new ArrayList<YPMPricedManualRuleAdjustment>();

		Map<String, List<CellValue>> row = super.getRow(rule);
		if (row != null) {
			List<CellValue> values = row.get(path);
			if (values != null) {
				manualRuleAdjList.addAll(values);
			}
		}

		return manualRuleAdjList;
	}

	/**
	 * For a cell [A valid, B invalid, C valid], A is marked YPM_RULE_NOT_APPLIED and invalid, B is
	 * skipped, and C is returned. The result is null when no entry is valid, and a repeat call
	 * returns C without touching A again.
	 */
	public YPMPricedManualRuleAdjustment getManualRuleAdjustmentToApply(String path, YPM_Pricing_Rule rule)
	{
		List<YPMPricedManualRuleAdjustment> adjList = getManualRuleAdjustmentList(path, rule);
		CellValue adjToApply = null;
		if (adjList != null) {
			for (Iterator<YPMPricedManualRuleAdjustment> iter = adjList.iterator(); iter.hasNext();) {
				// The cast holds because the list is filled only from CellValue cells.
				CellValue manualRuleAdj = (CellValue) iter.next();

				//Manual Adjustment not applied because it is not valid
				if (!manualRuleAdj.isValid()) {
					continue;
				}
				
				// only the last valid adjustment is applied
				if (adjToApply != null) {
					adjToApply.setStatus_Attributes(null);
					adjToApply.setStatus_Msg_Code("YPM_RULE_NOT_APPLIED");
					adjToApply.setValid(false);
				}
				adjToApply = manualRuleAdj;
			}
		}
		return adjToApply;
	}

	//getManualRuleExecutionStatusList for cart pricing
	public List<YPMPricedManualRuleAdjustment> getManualRuleExecutionStatusList(Integer nLineIndex)
	{
		List<YPMPricedManualRuleAdjustment> ruleExcnStatusList = new ArrayList<YPMPricedManualRuleAdjustment>();
		List<CellValue> tempRuleExcnStatusList = new ArrayList<CellValue>();
		Map<YPM_Pricing_Rule, List<CellValue>> row = null;
		// A null index selects the "cart" column; index 3 selects "line[3]".
		if (nLineIndex == null) {
			row = super.getColumn("cart");
		}
		else {
			row = super.getColumn(new StringBuffer("line[").append(nLineIndex).append("]").toString());
		}
		if (row == null) {
			return ruleExcnStatusList;
		}
		// Merges the lists of every rule on this path and sorts them by index; Collections.sort is
		// stable, so equal indexes keep the order in which they were gathered.
		int nCount = 0;
		for (Iterator<List<CellValue>> iter = row.values().iterator(); iter.hasNext();) {
			tempRuleExcnStatusList.addAll(iter.next());
			nCount++;
		}
		if (nCount > 0) {
			Collections.sort(tempRuleExcnStatusList);
		}
		ruleExcnStatusList.addAll(tempRuleExcnStatusList);
		return ruleExcnStatusList;
	}
}
