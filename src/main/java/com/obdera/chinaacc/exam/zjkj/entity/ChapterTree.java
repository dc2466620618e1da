package com.obdera.chinaacc.exam.zjkj.entity;

import java.util.ArrayList;

/**
 * The chapters of a subject with their knowledge points: getPointLists().get(i) holds the points
 * of getChapters().get(i).
 */
public class ChapterTree {

	private ArrayList<Chapter> chapters = new ArrayList<Chapter>();
	/**
	 * Must stay parallel to chapters. Add a chapter and its point list together, at the same
	 * index.
	 */
	private ArrayList<ArrayList<KnowledgePoint>> pointLists = new ArrayList<ArrayList<KnowledgePoint>>();

	public ArrayList<Chapter> getChapters() {
		return chapters;
	}

	public ArrayList<ArrayList<KnowledgePoint>> getPointLists() {
		return pointLists;
	}
}
