/*
 * Sends one signed POST for a page of the user's FAQ questions, built from the given
 * QuestionEntity, and turns the outcome into a Message for LoadCallback. A reply with code "1"
 * becomes what 0 with both question lists in the Bundle; a bad reply becomes what 1 and a failed
 * request what -2. Each callback gets a fresh Message from the pool, and no state is kept between
 * calls apart from the request the loader was built with.
 */
package com.obdera.chinaacc.exam.bank.faq.loader;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.exam.bank.faq.callback.LoadCallback;
import com.obdera.chinaacc.exam.bank.faq.entity.QuestionEntity;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.util.PostRequest;
import com.obdera.chinaacc.exam.zjkj.util.RequestSigner;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * Requests one page of the user's FAQ questions and reports it to the LoadCallback (see there for the message).
 * A first page (no last id) replaces the list (arg1 2); a later page comes with the unanswered questions (arg1 1).
 */
public class QuestionLoader {

	private static final String PATH = "/mobile/qzbank/getMyQuestionList.shtm";

	private final LoadCallback callback;
	private final QuestionEntity request;

	public QuestionLoader(Context context, LoadCallback callback, QuestionEntity request) {
		this.callback = callback;
		this.request = request;
	}

	public void start() {
		String url = ConfigManager.getInstance().getProperties().getProperty("memberapi") + PATH;
		PostRequest postRequest = new PostRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				callback.onResult(parse(response));
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// arg1 and the Bundle stay unset here; only what tells the caller it was a network
				// failure.
				Message message = Message.obtain();
				message.what = -2;
				callback.onResult(message);
			}
		});
		// One timestamp gives both "time" and the signed "pkey".
		String time = RequestSigner.getTime();
		Map<String, String> params = postRequest.getParams();
		params.put("uid", AppSettings.getInstance().getUid());
		params.put("time", time);
		params.put("pkey", RequestSigner.sign(time));
		// Unset request fields go out as empty strings rather than being left out.
		params.put("startIndex", emptyIfNull(request.getStartIndex()));
		params.put("endIndex", emptyIfNull(request.getEndIndex()));
		params.put("keyword", emptyIfNull(request.getKeyword()));
		params.put("lastId", emptyIfNull(request.getLastId()));
		BaseApplication.getInstance().getRequestQueue().add(postRequest);
	}

	private static String emptyIfNull(String value) {
		return value == null ? "" : value;
	}

	// Reply: {"code":"1","myque":[{"id":"...","content":"...","answer":"...","createTime":"yyyy-MM-dd HH:mm:ss"}, ...],
	// "noanswer":[same fields, answer ""]}; any other code is a bad reply (what 1).
	private Message parse(String response) {
		Message message = Message.obtain();
		try {
			JSONObject json = new JSONObject(response);
			if (!"1".equals(json.optString("code"))) {
				message.what = 1;
				return message;
			}
			Bundle data = new Bundle();
			// optJSONArray gives null for a missing key, which toList turns into an empty list, so
			// a reply lacking either array still succeeds.
			data.putSerializable("myque", toList(json.optJSONArray("myque")));
			data.putSerializable("noanswer", toList(json.optJSONArray("noanswer")));
			message.what = 0;
			// lastId null or "" gives arg1 2 (replace the list); a lastId of "57", say, gives arg1
			// 1.
			message.arg1 = emptyIfNull(request.getLastId()).length() == 0 ? 2 : 1;
			message.setData(data);
		} catch (JSONException e) {
			message.what = 1;
		}
		return message;
	}

	private static ArrayList<QuestionEntity> toList(JSONArray array) throws JSONException {
		ArrayList<QuestionEntity> questions = new ArrayList<QuestionEntity>();
		if (array == null) {
			return questions;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			QuestionEntity question = new QuestionEntity();
			// Only id is required: a missing id throws, and the whole reply becomes what 1; the
			// other fields become "" when absent.
			question.setId(item.getString("id"));
			question.setContent(item.optString("content"));
			question.setAnswer(item.optString("answer"));
			question.setCreateTime(item.optString("createTime"));
			questions.add(question);
		}
		return questions;
	}
}
