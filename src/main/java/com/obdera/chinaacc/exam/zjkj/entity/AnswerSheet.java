package com.obdera.chinaacc.exam.zjkj.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The answers of one practice or exam, passed between screens: the picked option indexes per
 * question id, the questions by id, the question ids in order, and the ids whose answer was shown.
 */
public class AnswerSheet implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Declared as HashMap and ArrayList so that every field stays serializable when the sheet is
	 * passed on.
	 */
	private HashMap<String, List<Integer>> answerMap = new HashMap<String, List<Integer>>();
	private HashMap<String, Question> questionMap = new HashMap<String, Question>();
	private ArrayList<String> questionIds = new ArrayList<String>();
	private ArrayList<String> answeredIds = new ArrayList<String>();

	/** The picked option indexes (0 = A) per question id. */
	public void setAnswerMap(Map<String, List<Integer>> answerMap) {
		// Copies each option list, so later changes to the caller's lists do not reach the sheet.
		// A null map or a null list throws NullPointerException.
		this.answerMap = new HashMap<String, List<Integer>>();
		for (Map.Entry<String, List<Integer>> entry : answerMap.entrySet()) {
			this.answerMap.put(entry.getKey(), new ArrayList<Integer>(entry.getValue()));
		}
	}

	/** The picked option indexes (0 = A) per question id, as set by setAnswerMap. */
	public Map<String, List<Integer>> getPickedOptions() {
		// Returns the live map, not a copy, so changes go into the sheet.
		return answerMap;
	}

	public void setQuestionMap(Map<String, Question> questionMap) {
		// Copies only the map. The Question objects are shared with the caller.
		this.questionMap = new HashMap<String, Question>(questionMap);
	}

	public Map<String, Question> getQuestionMap() {
		return questionMap;
	}

	public void setQuestionIds(List<String> questionIds) {
		this.questionIds = new ArrayList<String>(questionIds);
	}

	/** The question ids in order (an ArrayList). */
	public List<String> getQuestionIds() {
		return questionIds;
	}

	/** The ids of the questions whose answer was looked at. */
	public void setAnsweredIds(List<String> answeredIds) {
		this.answeredIds = new ArrayList<String>(answeredIds);
	}

	/**
	 * Returns the ids set by setAnsweredIds, in the order given; nothing here sorts them.
	 */
	public List<String> getSortedIds() {
		return answeredIds;
	}
}
