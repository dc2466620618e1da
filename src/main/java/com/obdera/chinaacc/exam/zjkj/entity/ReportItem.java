package com.obdera.chinaacc.exam.zjkj.entity;

/**
 * One page of the ability report: the user's value and total against everyone's, for page 1
 * (exercise time), 2 (mastered points), 3 (correct rate) or 4 (question time).
 */
public class ReportItem {

	/**
	 * From 1 to 4, telling which ring page this item fills.
	 */
	private int pageIndex;
	/**
	 * The user's value out of userTotal. allValue out of allTotal is everyone's figure for the
	 * same page.
	 */
	private int userValue;
	private int userTotal;
	private int allValue;
	private int allTotal;

	public ReportItem(int pageIndex, int userValue, int userTotal, int allValue, int allTotal) {
		this.pageIndex = pageIndex;
		this.userValue = userValue;
		this.userTotal = userTotal;
		this.allValue = allValue;
		this.allTotal = allTotal;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getUserValue() {
		return userValue;
	}

	public int getUserTotal() {
		return userTotal;
	}

	public int getAllValue() {
		return allValue;
	}

	public int getAllTotal() {
		return allTotal;
	}
}
