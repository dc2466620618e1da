package com.obdera.chinaacc.exam.zjkj.entity;

import java.io.Serializable;

/** Information about the exam being taken (held by the exam screens; no members are read). */
public class ExamInfo implements Serializable {

	/**
	 * Changing this value makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
}
