package com.obdera.chinaacc.exam.zjkj.entity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A graded intelligent-exam paper as the exam result screen shows it: per question id 0 (wrong)
 * or 1 (right), and the summary. ExamResultBean.from(ExamPaper.parse(reply)) reads the same
 * upQuestionHisInfo.shtm reply.
 */
public class ExamResultBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private HashMap<String, Integer> answerStates = new HashMap<String, Integer>();
	private ExamResultInfo resultInfo = new ExamResultInfo();

	public HashMap<String, Integer> getAnswerStates() {
		return answerStates;
	}

	public void setAnswerStates(HashMap<String, Integer> answerStates) {
		this.answerStates = answerStates;
	}

	public ExamResultInfo getResultInfo() {
		return resultInfo;
	}

	public void setResultInfo(ExamResultInfo resultInfo) {
		this.resultInfo = resultInfo;
	}

	/** The same result as a bean, or null for a null paper. */
	public static ExamResultBean from(ExamPaper paper) {
		if (paper == null) {
			return null;
		}
		ExamResultBean bean = new ExamResultBean();
		bean.setAnswerStates(paper.getResultMap());
		bean.setResultInfo(paper.getSummary());
		return bean;
	}
}
