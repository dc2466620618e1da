package com.obdera.chinaacc.exam.zjkj.service;

import android.content.Context;

import com.android.volley.Response;
import com.obdera.chinaacc.exam.zjkj.parser.CenterInfoParser;

/**
 * The getCenterInfo4CTA reply of the point download: stores the course's chapters and points.
 * It keeps the application context, since the service may be gone when the reply comes.
 */
public class PointCenterInfoListener implements Response.Listener<String> {

	private final Context context;

	public PointCenterInfoListener(PointDownloadService service) {
		this.context = service.getApplicationContext();
	}

	@Override
	public void onResponse(String response) {
		// Null or empty replies are skipped. Anything else goes to the parser, which rolls back
		// and stores nothing on unreadable JSON.
		if (response != null && !"".equals(response)) {
			CenterInfoParser.getInstance(context).parse(response);
		}
	}
}
