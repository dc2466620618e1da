/*
 * Chapter is a serializable record of one chapter, holding its id and display name, which are set
 * and read through plain accessors with no checks.
 */
package com.obdera.chinaacc.exam.zjkj.entity;

import java.io.Serializable;

/** A chapter of a subject (table qz_chapter). */
public class Chapter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String chapterId;
	private String name;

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
}
