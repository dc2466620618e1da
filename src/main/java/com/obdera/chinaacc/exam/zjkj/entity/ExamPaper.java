/*
 * ExamPaper turns the server's grading reply into a paper holding per-question results plus an
 * ExamResultInfo summary. parse wraps read. read checks the code field first, copies the summary
 * fields with optString/optInt defaults, fills resultMap from resultList, and fills the summary's
 * two point lists through readPoints. Both collections start out empty, so a reply with no arrays
 * still gives a paper with empty lists.
 */
package com.obdera.chinaacc.exam.zjkj.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A graded paper: per question id 1 (right) or 0 (wrong), and the summary.
 */
public class ExamPaper implements Serializable {

	private static final long serialVersionUID = 1L;

	private HashMap<String, Integer> resultMap = new HashMap<String, Integer>();
	private ExamResultInfo summary = new ExamResultInfo();

	public HashMap<String, Integer> getResultMap() {
		return resultMap;
	}

	public void setResultMap(HashMap<String, Integer> resultMap) {
		this.resultMap = resultMap;
	}

	public ExamResultInfo getSummary() {
		return summary;
	}

	public void setSummary(ExamResultInfo summary) {
		this.summary = summary;
	}

	/**
	 * Reads the reply of upQuestionHisInfo.shtm:
	 * {"code":"1","score":"86.5","usedTime":"1200","rightCount":17,"wrongCount":3,
	 *  "avgScore":"70","userYcScore":"80","userYcScoreAll":"100","paperViewTime":"1200",
	 *  "paperViewTimeAll":"5400","resultList":[{"questionID":"q1","result":1},...],
	 *  "pointList":[{"pointID","pointName","chapterID","percentage"}],
	 *  "errorPointList":[same]}. Returns null unless code is "1" (also for no or an unreadable reply).
	 */
	public static ExamPaper parse(String json) {
		try {
			// A null reply becomes an empty object, whose missing code fails the check in read, so
			// null comes back without an exception.
			return read(json == null ? new JSONObject() : new JSONObject(json));
		} catch (JSONException e) {
			// Malformed JSON ends here as null. So does a resultList entry that is not an object
			// or that lacks questionID.
			return null;
		}
	}

	private static ExamPaper read(JSONObject object) throws JSONException {
		if (!"1".equals(object.optString("code"))) {
			return null;
		}
		ExamPaper paper = new ExamPaper();
		ExamResultInfo info = paper.getSummary();
		// Only score and usedTime fall back to "0". The other string fields fall back to
		// optString's empty string, and the counts fall back to 0.
		info.setScore(object.optString("score", "0"));
		info.setUsedTime(object.optString("usedTime", "0"));
		info.setRightCount(object.optInt("rightCount"));
		info.setWrongCount(object.optInt("wrongCount"));
		info.setAvgScore(object.optString("avgScore"));
		info.setUserYcScore(object.optString("userYcScore"));
		info.setUserYcScoreAll(object.optString("userYcScoreAll"));
		info.setPaperViewTime(object.optString("paperViewTime"));
		info.setPaperViewTimeAll(object.optString("paperViewTimeAll"));
		JSONArray results = object.optJSONArray("resultList");
		for (int i = 0; results != null && i < results.length(); i++) {
			JSONObject result = results.getJSONObject(i);
			// A repeated questionID keeps the later result, and a missing result reads as 0, i.e.
			// wrong.
			paper.getResultMap().put(result.getString("questionID"), result.optInt("result"));
		}
		readPoints(object.optJSONArray("pointList"), info.getKnowledgePoints());
		readPoints(object.optJSONArray("errorPointList"), info.getErrorPoints());
		return paper;
	}

	private static void readPoints(JSONArray array, java.util.List<KnowledgePoint> points)
			throws JSONException {
		// A null array, from a missing or non-array field, adds nothing.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			KnowledgePoint point = new KnowledgePoint();
			point.setPointId(item.optString("pointID"));
			point.setName(item.optString("pointName"));
			point.setChapterId(item.optString("chapterID"));
			point.setPercentage(item.optString("percentage"));
			points.add(point);
		}
	}
}
