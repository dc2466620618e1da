package com.obdera.chinaacc.exam.zjkj.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One question (table qz_question) with its options and knowledge points, plus what the user did
 * with it: the answer given, whether it was right ("true"/"false", "" when not graded), whether
 * it is a favourite, and the time spent on it.
 */
public class Question implements Serializable {

	private static final long serialVersionUID = 1L;

	private String questionId;
	/**
	 * Defaults to "0", so a question whose parent is never set counts as standalone.
	 */
	private String parentId = "0";
	private String paperId;
	private String content;
	private String rightAnswer;
	private String analysis;
	private String questionType;
	/**
	 * Starts at "0", so a question never timed reports zero seconds.
	 */
	private String time = "0";
	/**
	 * setOptions and setKnowledgePoints copy the given list. The getters return the live copy.
	 */
	private ArrayList<String> options = new ArrayList<String>();
	private ArrayList<KnowledgePoint> knowledgePoints = new ArrayList<KnowledgePoint>();
	private String userAnswer;
	/**
	 * Starts as "", the not-graded value. setCorrectness keeps it non-null.
	 */
	private String isRight = "";
	private String userRecord;
	private boolean favorite;

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	/** The parent material's question id, "0" for a standalone question. */
	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getPaperId() {
		return paperId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** The labels of the right options joined in order, e.g. "AC". */
	public String getRightAnswer() {
		return rightAnswer;
	}

	/**
	 * Labels map to option indexes by 'A' + i, so "AC" means indexes 0 and 2.
	 */
	public void setRightAnswer(String rightAnswer) {
		this.rightAnswer = rightAnswer;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	/** The type code: "1" single choice, "2" multiple choice, "3" true/false, ... */
	public String getQuestionType() {
		return questionType;
	}

	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}

	/** Seconds spent on the question so far, as a number string. */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Writes the same field as setTime, as a decimal string; 95 becomes "95".
	 */
	public void setAnswerTime(long answerTime) {
		this.time = String.valueOf(answerTime);
	}

	/** The option texts in order; option i has the label 'A' + i. */
	public List<String> getOptions() {
		return options;
	}

	public void setOptions(List<String> options) {
		this.options = new ArrayList<String>(options);
	}

	public List<KnowledgePoint> getKnowledgePoints() {
		return knowledgePoints;
	}

	public void setKnowledgePoints(List<KnowledgePoint> knowledgePoints) {
		this.knowledgePoints = new ArrayList<KnowledgePoint>(knowledgePoints);
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	/** "true", "false", or "" when the answer was not graded. */
	public String getIsRight() {
		return isRight;
	}

	/**
	 * A null argument is stored as "", the not-graded value.
	 */
	public void setCorrectness(String isRight) {
		this.isRight = isRight == null ? "" : isRight;
	}

	/** The user's record of this question (see QuestionDao.getUserRecord). */
	public void setUserRecord(String userRecord) {
		this.userRecord = userRecord;
	}

	public String getUserRecord() {
		return userRecord;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
}
