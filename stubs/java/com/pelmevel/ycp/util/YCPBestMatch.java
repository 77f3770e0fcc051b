// Stand-in for the platform's best-match sorter (com.pelmevel.ycp.util); written from how YPM calls it.
package com.pelmevel.ycp.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class YCPBestMatch {
	private YCPMatchEvaluatorImpl evaluator;

	public void setMatchEvaluator(YCPMatchEvaluatorImpl evaluator) {
		this.evaluator = evaluator;
	}

	/** Candidates sorted (stably) by their rank vector: per criterion, in ascending priority, the index of the
	 *  candidate's value in the possible values; values not listed rank last. */
	public <T> List<T> getSortedListForBestMatchCriteria(List<T> candidates, List<YCPBestMatchCriteria> criteria) {
		List<YCPBestMatchCriteria> ordered = new ArrayList<>(criteria);
		Collections.sort(ordered, new PriorityComparator());
		List<T> sorted = new ArrayList<>(candidates);
		Collections.sort(sorted, new RankComparator(ordered));
		return sorted;
	}

	private class PriorityComparator implements Comparator<YCPBestMatchCriteria> {
		public int compare(YCPBestMatchCriteria a, YCPBestMatchCriteria b) {
			return Integer.compare(a.getAttributePriority(), b.getAttributePriority());
		}
	}

	private class RankComparator implements Comparator<Object> {
		private final List<YCPBestMatchCriteria> ordered;

		RankComparator(List<YCPBestMatchCriteria> ordered) {
			this.ordered = ordered;
		}

		public int compare(Object a, Object b) {
			for (YCPBestMatchCriteria c : ordered) {
				int cmp = Integer.compare(rank(a, c), rank(b, c));
				if (cmp != 0) return cmp;
			}
			return 0;
		}
	}

	private int rank(Object candidate, YCPBestMatchCriteria criterion) {
		String value = evaluator.getValue(candidate, criterion.getAttributeName());
		List<Object> values = criterion.getPossibleValues();
		for (int i = 0; i < values.size(); i++) {
			Object v = values.get(i);
			if (value.equals(v == null ? "" : v.toString().trim())) return i;
		}
		return Integer.MAX_VALUE;
	}
}
