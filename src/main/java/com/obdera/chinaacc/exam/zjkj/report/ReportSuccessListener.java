/*
 * Parses the reply's reportList into ReportItem objects and puts the list on the activity. It
 * saves the list through QuestionDao when any item was read, then shows the items and closes the
 * loading dialog.
 */
package com.obdera.chinaacc.exam.zjkj.report;

import com.android.volley.Response;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.entity.ReportItem;
import com.obdera.frame.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ability report's reply: shows the items on the ring pages and keeps them in QuestionDao
 * for the offline report.
 */
public class ReportSuccessListener implements Response.Listener<String> {

	private final ReportActivity activity;

	public ReportSuccessListener(ReportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		// Reply: {"code":"1","reportList":[{"pageIndex":1,"userValue":12,"userTotal":30,
		// "allValue":20,"allTotal":30}, ...]}, one item per ring page (pageIndex 1 to 4).
		List<ReportItem> list = new ArrayList<ReportItem>();
		try {
			JSONObject json = new JSONObject(response);
			JSONArray array = json.optJSONArray("reportList");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					// pageIndex is required, because getInt throws when it is missing, while the
					// other values default to 0. A missing pageIndex ends the loop but keeps the
					// items already added.
					list.add(new ReportItem(item.getInt("pageIndex"), item.optInt("userValue"),
							item.optInt("userTotal"), item.optInt("allValue"),
							item.optInt("allTotal")));
				}
			}
		} catch (JSONException e) {
			// After a bad reply the list holds whatever was read before the error, so it may be
			// empty.
			Logger.debug("ReportSuccessListener", "bad report reply: " + e.getMessage());
		}
		activity.reportItems = list;
		// An empty list is not saved, so the copy from the last good reply stays for
		// ReportErrorListener's offline report.
		if (list.size() > 0) {
			new QuestionDao(activity.context).saveReportItems(activity.uid,
					activity.siteCourseId, list);
		}
		activity.showReportItems(list);
		activity.dismissLoading();
	}
}
