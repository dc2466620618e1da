package com.obdera.chinaacc.exam.zjkj.entity;

import java.io.Serializable;

/**
 * A subject (site course) the user can study: its name, the course id the server's
 * "courseid" parameter takes, and the site-course id the local tables are keyed by.
 */
public class SiteCourse implements Serializable {

	/**
	 * Kept fixed so serialized instances still read back. Change it only when the fields change
	 * incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * Sent as the server's courseid. It is a different value from siteCourseId, which is what
	 * getId returns.
	 */
	private String courseId;
	private String siteCourseId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getSiteCourseId() {
		return siteCourseId;
	}

	public void setSiteCourseId(String siteCourseId) {
		this.siteCourseId = siteCourseId;
	}

	/** The site-course id (callers query the siteCourseID column with it). */
	public String getId() {
		return siteCourseId;
	}
}
