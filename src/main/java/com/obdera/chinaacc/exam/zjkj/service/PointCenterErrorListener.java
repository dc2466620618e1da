package com.obdera.chinaacc.exam.zjkj.service;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.log.Logger;

/**
 * The getCenterInfo4CTA request of the point download failed: logged only (the point questions
 * are downloaded all the same).
 */
public class PointCenterErrorListener implements Response.ErrorListener {

	public PointCenterErrorListener(PointDownloadService service) {
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// A failure leaves the stored chapters and points as they were, and the question download
		// continues.
		Logger.debug("PointDownloadService", "center info failed: " + error);
	}
}
