package com.obdera.chinaacc.exam.zjkj.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.db.DatabaseHelper;
import com.obdera.chinaacc.exam.zjkj.util.PostRequest;
import com.obdera.chinaacc.exam.zjkj.util.RequestSigner;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Loads the exam date of the configured course (majorid) from getCourseExamTime.shtm and stores
 * it in qz_course_exam_time, where QuestionDao.getExamTime reads it; then tells the callback.
 */
public class ExamTimeLoader {

	/** Told on the main thread once the request is over. */
	public interface Callback {
		/** A fresh exam date was stored. */
		void onLoaded();

		/** The request failed; only an earlier stored date is there. */
		void onFailed();
	}

	private final Context context;
	private final Callback callback;

	public ExamTimeLoader(Context context, Callback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void load() {
		// The stored row is keyed by majorid, not by the current site course. It is final because
		// the listener uses it.
		final String courseId = ConfigManager.getInstance().getProperties().getProperty("majorid");
		String url = ConfigManager.getInstance().getProperties().getProperty("memberapi")
				+ "/mobile/qzbank/getCourseExamTime.shtm";
		PostRequest request = new PostRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Reply: {"code":1,"courseId":"1","examTime":"2025-09-06"}; no date known:
				// {"code":0,"msg":"<reason>"}.
				try {
					JSONObject json = new JSONObject(response);
					// A code other than 1, a missing examTime or a reply that is not JSON all end
					// in onFailed, and nothing is stored.
					if (json.optInt("code") == 1) {
						ContentValues values = new ContentValues();
						values.put("courseID", courseId);
						values.put("examTime", json.getString("examTime"));
						SQLiteDatabase db = DatabaseHelper.getDatabase(context);
						// replace rather than insert: a row that conflicts on a key is swapped for
						// the new date instead of making the write fail.
						db.replace("qz_course_exam_time", null, values);
						callback.onLoaded();
						return;
					}
				} catch (JSONException e) {
				}
				callback.onFailed();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Volley calls both listeners on the main thread.
				callback.onFailed();
			}
		});
		// All params go in before the request is queued.
		String time = RequestSigner.getTime();
		Map<String, String> params = request.getParams();
		params.put("courseid", courseId);
		params.put("uid", AppSettings.getInstance().getUid());
		params.put("time", time);
		params.put("pkey", RequestSigner.sign(time));
		BaseApplication.getInstance().getRequestQueue().add(request);
	}
}
