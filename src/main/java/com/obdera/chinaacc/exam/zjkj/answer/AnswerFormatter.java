package com.obdera.chinaacc.exam.zjkj.answer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.exam.zjkj.db.DatabaseHelper;
import com.obdera.chinaacc.exam.zjkj.entity.Question;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Turns picked option indexes into option labels and builds the texts the server takes: the
 * answer history ("quesitonHis") and the favourite list ("favorites").
 */
public class AnswerFormatter {

	private final SQLiteDatabase db;

	public AnswerFormatter(Context context) {
		db = DatabaseHelper.getDatabase(context);
	}

	/**
	 * The answer history of one paper or practice, for the "quesitonHis" parameter of
	 * upQuestionHisInfo.shtm:
	 * {"paperViewID":"v1","usedTime":"1200","answerList":[{"questionID":"q1","userAnswer":"AC",
	 *  "result":1},...]} with one entry per answered question (result 1 right, 0 wrong).
	 */
	public String buildHistory(String paperViewId, String usedTime,
			Map<String, List<Integer>> answers, Map<String, Question> questionMap) {
		JSONObject history = new JSONObject();
		try {
			history.put("paperViewID", paperViewId);
			history.put("usedTime", usedTime);
			JSONArray list = new JSONArray();
			if (answers != null) {
				// answerList follows the map's iteration order.
				for (Map.Entry<String, List<Integer>> entry : answers.entrySet()) {
					StringBuilder userAnswer = new StringBuilder();
					// Labels join in list order: indexes [0, 2] give "AC" and [2, 0] give "CA".
					for (int index : entry.getValue()) {
						userAnswer.append(getOptionLabel(db, entry.getKey(), index));
					}
					Question question = questionMap == null ? null : questionMap.get(entry.getKey());
					JSONObject item = new JSONObject();
					item.put("questionID", entry.getKey());
					item.put("userAnswer", userAnswer.toString());
					// This is an exact string match with getRightAnswer, so label order and case
					// count. A question missing from the map scores 0.
					item.put("result", question != null
							&& userAnswer.toString().equals(question.getRightAnswer()) ? 1 : 0);
					list.put(item);
				}
			}
			history.put("answerList", list);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return history.toString();
	}

	/** The label ("A", "B", ...) of a question's option at this index. */
	public static String getOptionLabel(SQLiteDatabase db, String questionId, int index) {
		// sequence is matched against the index passed as text.
		Cursor cursor = db.rawQuery("SELECT optionLabel FROM qz_question_option WHERE questionID = ?"
				+ " AND sequence = ?", new String[] { questionId, String.valueOf(index) });
		// Fallback when the option has no row or an empty label: index 0 gives "A" and 2 gives
		// "C".
		String label = String.valueOf((char) ('A' + index));
		if (cursor.moveToFirst() && cursor.getString(0) != null && cursor.getString(0).length() > 0) {
			label = cursor.getString(0);
		}
		cursor.close();
		return label;
	}

	/**
	 * The "favorites" parameter of saveFavors.shtm: a JSON array of the question ids,
	 * ["q1","q2",...].
	 */
	public static String buildFavorites(List<String> questionIds) {
		return new JSONArray(questionIds).toString();
	}
}
