package com.obdera.chinaacc.exam.zjkj.entity;

/**
 * The exam date of a course (majorid), as getCourseExamTime.shtm gives it and the local table
 * qz_course_exam_time keeps it: examTime is a date "yyyy-MM-dd".
 */
public class CourseExamTime {

	private String courseId;
	/**
	 * Kept as text in the "yyyy-MM-dd" form; nothing here parses or checks it.
	 */
	private String examTime;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getExamTime() {
		return examTime;
	}

	public void setExamTime(String examTime) {
		this.examTime = examTime;
	}
}
