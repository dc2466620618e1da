package com.obdera.chinaacc.exam.zjkj.request;

import android.content.Context;

import com.android.volley.Response;
import com.obdera.chinaacc.exam.zjkj.util.PostRequest;
import com.obdera.frame.config.ConfigManager;

import java.util.Map;

/**
 * POST memberapi/mobile/qzbank/getScoreTrend.shtm: the score trend of the user and of everyone
 * (the caller adds time, uid, pkey and sitecourseid to getRequestParams()).
 */
public class TrendRequest extends PostRequest {

	public TrendRequest(Context context, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// The base URL comes from the "memberapi" property, followed by the fixed trend path.
		super(ConfigManager.getInstance().getProperties().getProperty("memberapi")
				+ "/mobile/qzbank/getScoreTrend.shtm", listener, errorListener);
	}

	/** The form parameters sent with the request. */
	public Map<String, String> getRequestParams() {
		// Returns the map from getParams() that the caller fills before the request is queued.
		return getParams();
	}
}
