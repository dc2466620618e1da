/*
 * Rebuilds a QuestionResult from a Parcel by reading the question id, score, user answer, right
 * answer, analysis and type, and gives typed arrays for Parcelable arrays.
 */
package com.obdera.chinaacc.exam.zjkj.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * QuestionResult.CREATOR: reads the fields back in the order writeToParcel wrote them.
 */
public class QuestionResultCreator implements Parcelable.Creator<QuestionResult> {

	@Override
	public QuestionResult createFromParcel(Parcel source) {
		QuestionResult result = new QuestionResult();
		// The reads must follow the write order exactly, or values shift into the wrong fields or
		// the int is misread.
		result.setQuestionId(source.readString());
		result.setScore(source.readInt());
		result.setUserAnswer(source.readString());
		result.setRightAnswer(source.readString());
		result.setAnalysis(source.readString());
		result.setType(source.readString());
		return result;
	}

	@Override
	public QuestionResult[] newArray(int size) {
		return new QuestionResult[size];
	}
}
