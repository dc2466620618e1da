/*
 * Holds one FAQ question as plain string fields with getters and setters, and also serves as the
 * request description that QuestionLoader reads: row range, keyword and last id.
 */
package com.obdera.chinaacc.exam.bank.faq.entity;

import java.io.Serializable;

/**
 * One of the user's FAQ questions with its answer; as a request it also carries the row range, keyword and last
 * id that QuestionLoader sends.
 */
public class QuestionEntity implements Serializable {

	/**
	 * Fixed so that lists of these put into a Bundle as Serializable read back with the same class
	 * version.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String content;
	private String answer;
	private String createTime;
	private String startIndex;
	private String endIndex;
	private String keyword;
	/**
	 * Null or empty asks for a first page: QuestionLoader then sends "" and marks the result arg1
	 * 2; any other value gives arg1 1.
	 */
	private String lastId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(String startIndex) {
		this.startIndex = startIndex;
	}

	public String getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(String endIndex) {
		this.endIndex = endIndex;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getLastId() {
		return lastId;
	}

	public void setLastId(String lastId) {
		this.lastId = lastId;
	}
}
