package com.obdera.chinaacc.exam.zjkj.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The summary of a graded paper as the server sends it after a hand-in: the score, the seconds
 * used, right and wrong counts, the average and predicted scores, the paper times, and the
 * knowledge points tested and those answered wrong.
 */
public class ExamResultInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The numbers arrive as strings and stay unparsed. ExamPaper.read leaves an absent value as
	 * "", except score and usedTime, which become "0".
	 */
	private String score;
	private String usedTime;
	/**
	 * 0 when the reply lacks them.
	 */
	private int rightCount;
	private int wrongCount;
	private String avgScore;
	private String userYcScore;
	private String userYcScoreAll;
	private String paperViewTime;
	private String paperViewTimeAll;
	/**
	 * Never null and without setters. Callers fill the live lists, as ExamPaper.readPoints does.
	 */
	private ArrayList<KnowledgePoint> knowledgePoints = new ArrayList<KnowledgePoint>();
	private ArrayList<KnowledgePoint> errorPoints = new ArrayList<KnowledgePoint>();

	/** The user's score, a number string. */
	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	/** The user's score (same as getScore). */
	public String getUserScore() {
		return score;
	}

	/** Seconds used, a number string. */
	public String getUsedTime() {
		return usedTime;
	}

	public void setUsedTime(String usedTime) {
		this.usedTime = usedTime;
	}

	public int getRightCount() {
		return rightCount;
	}

	public void setRightCount(int rightCount) {
		this.rightCount = rightCount;
	}

	public int getWrongCount() {
		return wrongCount;
	}

	public void setWrongCount(int wrongCount) {
		this.wrongCount = wrongCount;
	}

	public String getAvgScore() {
		return avgScore;
	}

	public void setAvgScore(String avgScore) {
		this.avgScore = avgScore;
	}

	public String getUserYcScore() {
		return userYcScore;
	}

	public void setUserYcScore(String userYcScore) {
		this.userYcScore = userYcScore;
	}

	public String getUserYcScoreAll() {
		return userYcScoreAll;
	}

	public void setUserYcScoreAll(String userYcScoreAll) {
		this.userYcScoreAll = userYcScoreAll;
	}

	public String getPaperViewTime() {
		return paperViewTime;
	}

	public void setPaperViewTime(String paperViewTime) {
		this.paperViewTime = paperViewTime;
	}

	public String getPaperViewTimeAll() {
		return paperViewTimeAll;
	}

	public void setPaperViewTimeAll(String paperViewTimeAll) {
		this.paperViewTimeAll = paperViewTimeAll;
	}

	public ArrayList<KnowledgePoint> getKnowledgePoints() {
		return knowledgePoints;
	}

	public ArrayList<KnowledgePoint> getErrorPoints() {
		return errorPoints;
	}
}
