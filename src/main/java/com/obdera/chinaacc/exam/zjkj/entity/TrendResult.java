package com.obdera.chinaacc.exam.zjkj.entity;

import java.util.ArrayList;

/**
 * The score trend of the ability report: the user's points and everyone's points.
 */
public class TrendResult {

	private ArrayList<TrendPoint> userPoints;
	private ArrayList<TrendPoint> allPoints;

	/**
	 * The lists are stored as given, not copied. Each runs oldest point first, as parsed from the
	 * reply.
	 */
	public TrendResult(ArrayList<TrendPoint> userPoints, ArrayList<TrendPoint> allPoints) {
		this.userPoints = userPoints;
		this.allPoints = allPoints;
	}

	public ArrayList<TrendPoint> getUserPoints() {
		return userPoints;
	}

	public ArrayList<TrendPoint> getAllPoints() {
		return allPoints;
	}
}
