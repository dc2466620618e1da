package com.obdera.chinaacc.exam.zjkj.entity;

import java.io.Serializable;

/**
 * A question-type group of a paper (a paper part, table qz_paper_part): its id, the question type
 * code ("1" single choice, "2" multiple choice, "3" true/false, ...), its name and description.
 */
public class ExamQuestion implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the id of the paper part, not of a knowledge point.
	 */
	private String pointId;
	/**
	 * The type codes are strings, the same codes as Question.getQuestionType, so compare them with
	 * equals.
	 */
	private String type;
	private String typeName;
	private String typeDesc;

	/** The id of the paper part. */
	public String getPointId() {
		return pointId;
	}

	public void setPointId(String pointId) {
		this.pointId = pointId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeDesc() {
		return typeDesc;
	}

	public void setTypeDesc(String typeDesc) {
		this.typeDesc = typeDesc;
	}
}
