/*
 * Posts a signed request for the list of majors, parses the JSON reply, replaces the locally
 * stored majors with it and then hands the list to a Callback. A reply parsed without error is
 * saved through MajorRepository before onLoaded runs, so the repository already holds the new list
 * when the callback sees it. A failed request goes to onError, and a reply with a wrong code or
 * shape goes to onLoaded with null.
 */
package com.obdera.chinaacc.exam.bank.app.loader;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.exam.bank.app.data.MajorRepository;
import com.obdera.chinaacc.exam.bank.app.entity.Major;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.util.PostRequest;
import com.obdera.chinaacc.exam.zjkj.util.RequestSigner;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fetches the majors (getMajorAndSubject), stores them in MajorRepository, then reports them to the callback.
 */
public class MajorLoader {

	public interface Callback {
		/** The fetched majors, already stored; null on a bad reply. */
		void onLoaded(List<Major> majors);

		/**
		 * Called for any Volley failure of the request; the stored majors are left unchanged.
		 */
		void onError();
	}

	private static final String PATH = "/mobile/qzbank/version2.0/getMajorAndSubject.shtm";

	private final Callback callback;

	public MajorLoader(Context context, Callback callback) {
		this.callback = callback;
	}

	/** Sends the request on the given queue, or on the application's queue when it is null. */
	public void load(RequestQueue queue) {
		if (queue == null) {
			queue = BaseApplication.getInstance().getRequestQueue();
		}
		// The host part comes from the "memberapi" property of the configuration.
		String url = ConfigManager.getInstance().getProperties().getProperty("memberapi") + PATH;
		PostRequest request = new PostRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				callback.onLoaded(parseAndStore(response));
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callback.onError();
			}
		});
		// One timestamp feeds both "time" and the signature in "pkey", so the two sent values
		// belong together.
		String time = RequestSigner.getTime();
		Map<String, String> params = request.getParams();
		params.put("uid", AppSettings.getInstance().getUid());
		params.put("time", time);
		params.put("pkey", RequestSigner.sign(time));
		queue.add(request);
	}

	// Reply: {"code":"1","majorList":[{"majorID":"...","majorName":"..."}, ...]}; any other code is a bad reply.
	private List<Major> parseAndStore(String response) {
		try {
			JSONObject json = new JSONObject(response);
			// optString gives "" for a missing code, which also counts as a bad reply.
			if (!"1".equals(json.optString("code"))) {
				return null;
			}
			JSONArray array = json.getJSONArray("majorList");
			List<Major> majors = new ArrayList<Major>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				Major major = new Major();
				major.setId(item.getString("majorID"));
				major.setName(item.getString("majorName"));
				majors.add(major);
			}
			// Parsing finishes before saving, so a missing field in any item throws, returns null
			// and leaves the stored majors untouched; an empty majorList clears the store and
			// returns an empty list, not null.
			MajorRepository.getInstance().saveMajors(majors);
			return majors;
		} catch (JSONException e) {
			return null;
		}
	}
}
