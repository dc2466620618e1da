package com.obdera.chinaacc.exam.zjkj.setting;

import android.content.Context;

import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.db.SiteCourseDao;
import com.obdera.chinaacc.exam.zjkj.entity.DownloadCache;
import com.obdera.chinaacc.exam.zjkj.entity.SiteCourse;
import com.obdera.chinaacc.exam.zjkj.util.RequestHelper;
import com.obdera.chinaacc.exam.zjkj.util.RequestSigner;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.log.Logger;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server what is new to download for the current course since the last download of a
 * kind (0 model papers, 1 real papers, 2 knowledge points). Runs on a background thread.
 */
public class DownloadChecker {

	private final Context context;

	public DownloadChecker(Context context) {
		this.context = context;
	}

	/**
	 * Fills ids with the paper-view ids (kinds 0 and 1) or point ids (kind 2) that are new, and
	 * tells whether there are any.
	 */
	public boolean hasPending(int kind, String uid, ArrayList<String> ids) {
		// ids is cleared first, so every false return leaves it empty and never holds ids from an
		// earlier call.
		ids.clear();
		// Once the downloads are stopped, no request is made at all.
		if (DownloadCache.getInstance().isStopped()) {
			return false;
		}
		SiteCourse course = new SiteCourseDao(context)
				.getSiteCourse(AppSettings.getInstance().getSiteCourseId());
		// With no stored site course the request still goes out, with an empty course id.
		String courseId = course == null ? "" : course.getCourseId();
		// Knowledge points keep one update time per course; papers keep one per course and kind.
		String updateTime = kind == 2 ? AppSettings.getInstance().getPointUpdateTime(courseId)
				: AppSettings.getInstance().getPaperUpdateTime(courseId, kind);
		String time = RequestSigner.getTime();
		List<BasicNameValuePair> params = RequestHelper.getInstance().buildParams(
				new String[] { "uid", "courseid", "type", "updateTime", "time", "pkey", "majorid" },
				new String[] { uid, courseId, String.valueOf(kind), updateTime, time,
						RequestSigner.sign(time),
						ConfigManager.getInstance().getProperties().getProperty("majorid") });
		String reply = RequestHelper.getInstance().request(
				ConfigManager.getInstance().getProperties().getProperty("memberapi")
						+ "/mobile/qzbank/getDownloadUpdate.shtm", params);
		// No reply or an empty one counts as nothing new.
		if (reply == null || "".equals(reply)) {
			return false;
		}
		// Reply: {"code":"1","idList":["1001","1002"]}: the ids of the kind changed since
		// updateTime ("" = everything).
		try {
			JSONArray array = new JSONObject(reply).optJSONArray("idList");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					ids.add(array.getString(i));
				}
			}
		} catch (JSONException e) {
			Logger.debug("DownloadChecker", "bad update reply: " + e.getMessage());
		}
		return ids.size() > 0;
	}
}
