package com.obdera.chinaacc.exam.zjkj.entity;

/**
 * One point of a score trend: its label (e.g. the date of the test) and the score.
 */
public class TrendPoint {

	private String label;
	/**
	 * The raw score. The chart rounds it for display and scales it against at least 100.
	 */
	private float score;

	public TrendPoint(String label, float score) {
		this.label = label;
		this.score = score;
	}

	public String getLabel() {
		return label;
	}

	public float getScore() {
		return score;
	}
}
