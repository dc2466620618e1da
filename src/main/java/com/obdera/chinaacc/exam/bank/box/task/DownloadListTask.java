/*
 * Fetches the list of downloadable update content for one major from the member API and stores it
 * locally. requestUpdateList signs the request and sends it on the application's shared Volley
 * queue. On a usable reply it passes the parsed DownloadBean to the DownloadCallback. When the
 * reply carries new content, it also writes that content through DownloadDao on a background
 * thread and records the request time for the major, which the next request sends as updateTime.
 * Without a network it only shows a toast and reports onError.
 */
package com.obdera.chinaacc.exam.bank.box.task;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.exam.bank.app.entity.PageExtra;
import com.obdera.chinaacc.exam.bank.app.prefs.AppPreference;
import com.obdera.chinaacc.exam.bank.app.utils.TimeUtil;
import com.obdera.chinaacc.exam.bank.box.db.DownloadDao;
import com.obdera.chinaacc.exam.bank.box.entity.DownloadBean;
import com.obdera.chinaacc.exam.bank.box.parser.GsonProvider;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.HashUtil;
import com.obdera.lib.util.AppUtil;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.util.UrlUtil;
import com.obdera.lib.widget.ToastUtil;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadListTask {

	private Context context;
	private DownloadCallback callback;
	/**
	 * These are the properties from ConfigManager, read for the platform source, the personal key
	 * used in the signature and the API base address.
	 */
	private Properties config;
	private RequestQueue requestQueue;
	private String majorId;

	public DownloadListTask(Context context, String majorId, DownloadCallback callback) {
		this.context = context;
		this.callback = callback;
		this.majorId = majorId;
		config = ConfigManager.getInstance().getProperties();
		requestQueue = BaseApplication.getInstance().getRequestQueue();
	}

	public void requestUpdateList() {
		if (NetUtil.isNetworkAvailable(context)) {
			Map<String, String> params = new ConcurrentHashMap<String, String>();
			// The time is taken once and kept final so that one value goes into the signature, the
			// time parameter and, on success, the stored update date of the major.
			final String time = TimeUtil.getCurrentTime();
			String ltime = PageExtra.getLoginTime();
			String userID = AppPreference.getInstance().getUserId();
			String uuid = PageExtra.getUuid();
			// This is empty on the first request for a major; after a download with content it
			// holds the time of that request.
			String updateTime = AppPreference.getInstance().getString("down_major_date" + majorId, "");
			String platformSource = config.getProperty("platformsource");
			// The pkey hashes userID, majorId, platform source, version name, time, the configured
			// personal key and uuid concatenated in that order; all but the personal key and uuid
			// are also sent as plain parameters.
			params.put("pkey",
					HashUtil.hash(userID + majorId + platformSource + AppUtil.getVersionName(context) + time
							+ config.getProperty("personal_key") + uuid));
			params.put("userID", userID);
			params.put("updateTime", updateTime);
			params.put("majorID", majorId);
			params.put("platformSource", platformSource);
			params.put("version", AppUtil.getVersionName(context));
			params.put("ltime", ltime);
			params.put("time", time);
			String url = UrlUtil.buildUrl(config.getProperty("memberapi") + "/mobile/qzbank/version2.0/getUpdateContent.shtm",
					params);
			Logger.info("checkdown", "获取下载列表majorId=" + majorId + "url" + url);
			StringRequest request = new StringRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String result) {
					Logger.info("checkdown", "获取下载列表majorId=" + majorId + "result" + result);
					final DownloadBean bean = parseDownloadBean(result);
					// Codes 1 and -2 both count as success for the callback; an empty or
					// unparsable response gives a null bean and calls nothing back.
					if (callback != null && bean != null && (bean.code == 1 || bean.code == -2)) {
						callback.onSuccess(bean);
						// Only code 1 with a non-empty list is saved and moves the stored date
						// forward. Code -2 or an empty list still reaches onSuccess but leaves the
						// date unchanged, so the next request asks again from the old date.
						if (bean.code == 1 && bean.updateContentList!=null && bean.updateContentList.size() >0) {
							saveDownloads(bean);
							AppPreference.getInstance().putString("down_major_date" + majorId, time);
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					callback.onError();
				}
			});

			requestQueue.add(request);
		} else {
			ToastUtil.show(context, "网络连接失败，请联网重试!");
			callback.onError();
		}
	}

	/**
	 * JSON解析
	 */
	private DownloadBean parseDownloadBean(String json) {
		// Any parse exception, including malformed JSON, is printed and turned into null, which
		// the response listener answers with no callback at all.
		try {
			return GsonProvider.get().fromJson(json, DownloadBean.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void saveDownloads(final DownloadBean bean) {
		// The write starts only after onSuccess has run and completes asynchronously, so the rows
		// may not be in the database yet while the callback handles the bean.
		new AsyncTask<DownloadBean, Void, Void>() {
			@Override
			protected Void doInBackground(DownloadBean... params) {
				DownloadDao.getInstance().saveUpdateContent(majorId, bean);
				return null;
			}

		}.execute(bean);

	}

	public interface DownloadCallback {
		void onSuccess(DownloadBean bean);

		void onError();
	}
}
