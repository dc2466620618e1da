package com.obdera.chinaacc.exam.zjkj.entity;

import java.io.Serializable;

/**
 * A knowledge point of a chapter (table qz_point): its name, the user's mastery (percentage) and
 * the number of questions it holds.
 */
public class KnowledgePoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pointId;
	private String chapterId;
	private String name;
	/**
	 * Kept as the string the server sends; ExamPaper leaves it "" when absent.
	 */
	private String percentage;
	/**
	 * 0 until set; ExamPaper.readPoints never sets it.
	 */
	private int questionCount;

	public String getPointId() {
		return pointId;
	}

	public void setPointId(String pointId) {
		this.pointId = pointId;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPercentage() {
		return percentage;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

	public int getQuestionCount() {
		return questionCount;
	}

	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}
}
