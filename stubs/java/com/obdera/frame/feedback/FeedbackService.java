/*
 * Stand-in for the maker's shared library class com.obdera.frame.feedback.FeedbackService (not
 * available from any registry), written from its caller in this tree (the feedback screen). It
 * replaces the library's feedback sender: it posts the user's message and contact to the
 * member-API server and tells the user how it went.
 */
package com.obdera.frame.feedback;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.lib.crypto.HashUtil;
import com.obdera.lib.util.AppUtil;
import com.obdera.lib.util.DateUtil;

import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FeedbackService {

	private final Context context;

	public FeedbackService(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * POSTs memberapi/mobile/qzbank/submitFeedback.shtm (content, contact, version, time, pkey =
	 * HashUtil.hash(time + personalkey)).
	 */
	public void submit(String userInfo, String msg) {
		String url = ConfigManager.getInstance().getProperties().getProperty("memberapi")
				+ "/mobile/qzbank/submitFeedback.shtm";
		String time = DateUtil.format(new Date());
		final Map<String, String> params = new HashMap<String, String>();
		params.put("content", msg);
		params.put("contact", userInfo);
		params.put("version", AppUtil.getVersionName(context));
		params.put("time", time);
		params.put("pkey", HashUtil.hash(time
				+ ConfigManager.getInstance().getProperties().getProperty("personalkey")));
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Reply: {"code":"1"} when the feedback was stored.
						String code = "";
						try {
							code = new JSONObject(response).optString("code");
						} catch (Exception e) {
							// not JSON: a failure
						}
						Toast.makeText(context, "1".equals(code) ? "提交成功，感谢您的反馈!"
								: "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context, "网络异常，提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		BaseApplication.getInstance().getRequestQueue().add(request);
	}
}
