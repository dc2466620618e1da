package com.obdera.chinaacc.exam.zjkj.request;

import android.content.Context;

import com.android.volley.Response;
import com.obdera.chinaacc.exam.zjkj.util.PostRequest;
import com.obdera.frame.config.ConfigManager;

import java.util.Map;

/**
 * POST memberapi/mobile/qzbank/getAbilityReport.shtm: the ability report of the user against
 * everyone (the caller adds time, uid, pkey and sitecourseid to getRequestParams()).
 */
public class ReportRequest extends PostRequest {

	public ReportRequest(Context context, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// The base URL comes from the "memberapi" property of ConfigManager, followed by the fixed
		// path.
		super(ConfigManager.getInstance().getProperties().getProperty("memberapi")
				+ "/mobile/qzbank/getAbilityReport.shtm", listener, errorListener);
	}

	/** The form parameters sent with the request. */
	public Map<String, String> getRequestParams() {
		// Returns the map from getParams() that the caller fills with time, uid, pkey and
		// sitecourseid before queueing.
		return getParams();
	}
}
