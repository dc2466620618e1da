/*
 * Downloads the user's knowledge-point mastery for the current subject and mirrors it into the
 * local qz_mastery_case table. requestPointMastery signs a GET request and queues it on the shared
 * Volley queue. A reply with code 1 and a point list goes to the PointMasteryCallback and is then
 * written on TaskExecutor in one database transaction. Any other reply, a Volley error or a
 * missing network ends in onError. The callback receives the list before the write finishes, so
 * code that reads the table in onSuccess may still see the old values.
 */
package com.obdera.chinaacc.exam.bank.box.task;

import android.content.ContentValues;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.exam.bank.app.entity.PageExtra;
import com.obdera.chinaacc.exam.bank.app.prefs.AppPreference;
import com.obdera.chinaacc.exam.bank.app.utils.TimeUtil;
import com.obdera.chinaacc.exam.bank.box.db.DbHelper;
import com.obdera.chinaacc.exam.bank.box.entity.MasterBean;
import com.obdera.chinaacc.exam.bank.box.entity.PointMastInfo;
import com.obdera.chinaacc.exam.bank.box.parser.GsonProvider;
import com.obdera.chinaacc.exam.bank.box.task.download.TaskExecutor;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.lib.crypto.HashUtil;
import com.obdera.lib.util.AppUtil;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.util.UrlUtil;
import com.obdera.lib.widget.ToastUtil;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class PointMasterySync {

	private Context context;
	private PointMasteryCallback callback;
	private Properties config;
	private RequestQueue requestQueue;

	public PointMasterySync(Context context, PointMasteryCallback callback) {
		this.context = context;
		this.callback = callback;
		config = ConfigManager.getInstance().getProperties();
		requestQueue = BaseApplication.getInstance().getRequestQueue();
	}
	
	/**
	 * 请求最新的知识点掌握数据
	 */
	public  void requestPointMastery(){
		if (NetUtil.isNetworkAvailable(context)) {
			Map<String, String> params = new ConcurrentHashMap<String, String>();
			final String time = TimeUtil.getCurrentTime();
			String ltime = PageExtra.getLoginTime();
			final String userID = AppPreference.getInstance().getUserId();
			String uuid = PageExtra.getUuid();
			String subjectID = AppPreference.getInstance().getSubjectId();
			// This signature differs from the other tasks: it hashes only userID, time, subjectID,
			// personal key and uuid, in that order, without the platform source or version.
			String pkey = HashUtil.hash(userID + time + subjectID + config.getProperty("personal_key") + uuid);
			params.put("platformSource", config.getProperty("platformsource"));
			params.put("time", time);
			params.put("userID", userID);
			params.put("courseID", subjectID);
			params.put("ltime", ltime);
			params.put("version", AppUtil.getVersionName(context));
			params.put("pkey", pkey);
			String url = UrlUtil.buildUrl(config.getProperty("memberapi") + "/mobile/qzbank/version2.0/getPointAdvanced.shtm", params);
			StringRequest request = new StringRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String result) {
					final MasterBean bean = parseMasterBean(result);
					// An empty but non-null list still counts as success, and its save runs a
					// transaction that writes no rows.
					if (callback != null && bean != null && bean.code ==1 && bean.pointAdvancedList !=null) {
						callback.onSuccess(bean.pointAdvancedList);
						saveMasteryList(bean.pointAdvancedList);
					}else{
						if (callback !=null) {
							callback.onError();
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (callback !=null) {
						callback.onError();
					}
				}
			});

			requestQueue.add(request);
		} else {
			ToastUtil.show(context, "网络连接失败，请联网重试!");
			// Offline, no request is queued; the user sees a toast and the callback gets onError
			// at once.
			callback.onError();
		}
	}
	
	/**
	 * JSON解析
	 */
	private MasterBean parseMasterBean(String json) {
		try {
			return GsonProvider.get().fromJson(json, MasterBean.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private  void saveMasteryList(final List<PointMastInfo> points){
			// The write runs off the response thread. User and subject IDs are read from
			// preferences again when it runs rather than taken from the request, so if the subject
			// changes in between, the rows are stored under the new one.
			TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					try {
						// setTransactionSuccessful is reached only when every point was written
						// without an exception, and endTransaction is called in finally either
						// way.
						DbHelper.getInstance().beginTransaction();
						for (PointMastInfo info : points) {
							ContentValues values = new ContentValues();
							values.put("userId", AppPreference.getInstance().getUserId());
							values.put("subjectId",AppPreference.getInstance().getSubjectId());
							values.put("pointId", info.pointID);
							values.put("pointName", info.pointName);
							values.put("degree", info.degree);
							values.put("pointLevel", info.pointLevel);
							values.put("master", info.master);
							values.put("pointNum", info.pointQuesCount);
							values.put("rightNum", info.pointRightcount);
							// Upsert: update this user's and subject's row of the point first and insert
							// only when no row matched, so repeated syncs do not duplicate points.
							int result = DbHelper.getInstance().update("qz_mastery_case", values, "pointID=? and userId=? and subjectId=?",
									new String[] { info.pointID, values.getAsString("userId"), values.getAsString("subjectId") });
							if (result == 0) {
								DbHelper.getInstance().insert("qz_mastery_case", values);
							}
						}
						DbHelper.getInstance().setTransactionSuccessful();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						DbHelper.getInstance().endTransaction();
					}
				}
			});
	}
	
	public interface PointMasteryCallback {

		void onSuccess(List<PointMastInfo> points);

		void onError();
	}
}
