package com.obdera.chinaacc.exam.zjkj.util;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's POST request: a Volley StringRequest sent as POST, whose form parameters are the
 * mutable map getParams() returns (callers fill it before they queue the request).
 */
public class PostRequest extends StringRequest {

	private final Map<String, String> params = new HashMap<String, String>();

	public PostRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, listener, errorListener);
	}

	/**
	 * Volley form-encodes this map into the body. The same live map is returned each time, so what
	 * callers put in before queuing is what gets sent.
	 */
	@Override
	public Map<String, String> getParams() {
		return params;
	}
}
