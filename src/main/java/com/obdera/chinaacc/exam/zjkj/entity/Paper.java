/*
 * Paper is a serializable record of one paper, filled field by field through setters and read back
 * through getters. getName returns the paper view name. centerId, sequence and status can be set,
 * but no getter returns them.
 */
package com.obdera.chinaacc.exam.zjkj.entity;

import java.io.Serializable;

/**
 * A paper of the mock or past-year list (table qz_paper): ids, name, year, score, time limit in
 * minutes, and its place in the list.
 */
public class Paper implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * paperId is kept apart from paperViewId, and both are stored and returned exactly as given.
	 */
	private String paperId;
	private String paperViewId;
	private String paperViewName;
	private String siteCourseId;
	private String centerId;
	private String chapterId;
	/**
	 * The score is kept as text, and getTotalScore returns it unchanged, so any conversion to a
	 * number falls to the caller.
	 */
	private String totalScore;
	private String paperYear;
	/**
	 * sequence is the only int field, and a new Paper holds 0 here until setSequence is called.
	 */
	private int sequence;
	private String status;
	/**
	 * createTime is kept as the string given, and no date format is parsed or checked here.
	 */
	private String createTime;
	/**
	 * The limit is kept as text rather than a number, so a caller must rule out the unusable forms
	 * before parsing it as minutes.
	 */
	private String limitMinute;
	private String userName;

	public String getPaperId() {
		return paperId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public String getPaperViewId() {
		return paperViewId;
	}

	public void setPaperViewId(String paperViewId) {
		this.paperViewId = paperViewId;
	}

	/** The paper's name (its paper view name). */
	public String getName() {
		return paperViewName;
	}

	public void setPaperViewName(String paperViewName) {
		this.paperViewName = paperViewName;
	}

	public String getSiteCourseId() {
		return siteCourseId;
	}

	public void setSiteCourseId(String siteCourseId) {
		this.siteCourseId = siteCourseId;
	}

	public void setCenterId(String centerId) {
		this.centerId = centerId;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(String totalScore) {
		this.totalScore = totalScore;
	}

	public String getPaperYear() {
		return paperYear;
	}

	public void setPaperYear(String paperYear) {
		this.paperYear = paperYear;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/** The time limit in minutes; may be null, "" or "null". */
	public String getLimitMinute() {
		return limitMinute;
	}

	public void setLimitMinute(String limitMinute) {
		this.limitMinute = limitMinute;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
