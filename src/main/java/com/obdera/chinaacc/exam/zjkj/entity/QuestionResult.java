/*
 * Holds one question's outcome for a user, with its id, score, the user's answer, the correct
 * answer, the analysis, the type and a remark, and lets it travel between Android components
 * inside a Parcel. Values arrive through the six-argument constructor or the setters.
 * writeToParcel then flattens six of them in a fixed order, which the CREATOR side has to read
 * back in the same order.
 */
package com.obdera.chinaacc.exam.zjkj.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class QuestionResult implements Parcelable {
	// 序列化到的类型
	public static final Parcelable.Creator<QuestionResult> CREATOR = new QuestionResultCreator();
	private String questionId;
	private int score;
	private String userAnswer;
	private String rightAnswer;
	private String analysis;
	// 试题类型
	private String type;
	private String remark;

	public QuestionResult() {
	}

	public QuestionResult(String questionId, int score, String userAnswer,
			String rightAnswer, String analysis,String type) {
		super();
		this.questionId = questionId;
		this.score = score;
		this.userAnswer = userAnswer;
		this.rightAnswer = rightAnswer;
		this.analysis = analysis;
		this.type = type;
	}

	public String getRightAnswer() {
		return rightAnswer;
	}

	public void setRightAnswer(String rightAnswer) {
		this.rightAnswer = rightAnswer;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	/** 1 = answered right, 0 = wrong (kept in score). */
	public void setResult(int result) {
		this.score = result;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	// 作序列化
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(questionId);
		dest.writeInt(score);
		dest.writeString(userAnswer);
		dest.writeString(rightAnswer);
		dest.writeString(analysis);
		dest.writeString(type);
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
