package com.obdera.chinaacc.exam.zjkj.entity;

/**
 * The saved state of an unfinished exam: the answers and questions (as an AnswerSheet) plus the
 * page shown, the seconds used and the time limit.
 */
public class ExamSnapshot extends AnswerSheet {

	private static final long serialVersionUID = 1L;

	/**
	 * The page index shown, 0 until set.
	 */
	private int currentItem;
	/**
	 * Both times are 0 until set. Nothing here checks usedTime against totalTime.
	 */
	private long usedTime;
	private long totalTime;

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
	}

	public long getUsedTime() {
		return usedTime;
	}

	public void setUsedTime(long usedTime) {
		this.usedTime = usedTime;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}
}
