/*
 * Sends a keyword search for knowledge content in the current subject to the member API and hands
 * the parsed SearchBean to a SearchCallback. request builds signed query parameters from
 * preferences, PageExtra and the config properties, then queues a GET StringRequest. When the
 * reply arrives it parses the JSON and first offers the result code to BaseTask's
 * handleResultCode. Network state is checked by the class's own static isNetworkAvailable, which
 * other code can also call without an instance.
 */
package com.obdera.chinaacc.exam.bank.box.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.exam.bank.app.entity.PageExtra;
import com.obdera.chinaacc.exam.bank.app.prefs.AppPreference;
import com.obdera.chinaacc.exam.bank.app.task.BaseTask;
import com.obdera.chinaacc.exam.bank.app.utils.TimeUtil;
import com.obdera.chinaacc.exam.bank.box.entity.SearchBean;
import com.obdera.chinaacc.exam.bank.box.parser.GsonProvider;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.HashUtil;
import com.obdera.lib.util.AppUtil;
import com.obdera.lib.util.UrlUtil;
import com.obdera.lib.widget.ToastUtil;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 搜索
 */
@SuppressWarnings("unused")
public class KnowledgeSearchTask extends BaseTask {

	private Properties config;
	private AppPreference preferences;
	private SearchCallback callback;
	private RequestQueue requestQueue;
	/**
	 * The keyword is read only when request builds the parameters, so calling setKeyword before
	 * the next request changes what is searched.
	 */
	private String keyword;

	public KnowledgeSearchTask(Context context, String keyword, SearchCallback callback) {
		super(false);
		this.context = context;
		this.keyword = keyword;
		this.callback = callback;
		config = ConfigManager.getInstance().getProperties();
		requestQueue = BaseApplication.getInstance().getRequestQueue();
		preferences = AppPreference.getInstance();
	}

	@Override
	public void request(RequestQueue queue) {
		if (isNetworkAvailable(context)) {
			Map<String, String> params = new ConcurrentHashMap<String, String>();
			String time = TimeUtil.getCurrentTime();
			String ltime = PageExtra.getLoginTime();
			String userID = AppPreference.getInstance().getUserId();
			String uuid = PageExtra.getUuid();
			String subjectID = AppPreference.getInstance().getSubjectId();
			// The signature uses the same concatenation order as the download list signature, with
			// the subject ID in place of the major ID: userID, subjectID, platform source, version
			// name, time, personal key, uuid.
			String pkey = HashUtil
					.hash(userID + subjectID + config.getProperty("platformsource") + AppUtil.getVersionName(context) + time
							+ config.getProperty("personal_key") + uuid);
			params.put("platformSource", config.getProperty("platformsource"));
			params.put("content", keyword);
			params.put("time", time);
			params.put("userID", userID);
			params.put("courseID", subjectID);
			params.put("ltime", ltime);
			params.put("version", AppUtil.getVersionName(context));
			params.put("pkey", pkey);
			String url = UrlUtil.buildUrl(config.getProperty("memberapi") + "/mobile/qzbank/version2.0/getKnowledgeSearch.shtm", params);
			Logger.info("url", url);
			StringRequest request = new StringRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String result) {
					final SearchBean bean = parseSearchBean(result);

					// A null bean from an empty or unparsable reply goes to onError. A parsed bean
					// goes to onSuccess only when handleResultCode returns false for its code;
					// when it returns true, no callback runs.
					if (bean == null || !handleResultCode("" + bean.code)) {
						if (callback != null && bean != null) {
							callback.onSuccess(bean);
						} else {
							if (callback != null) {
								callback.onError();
							}
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (callback != null) {
						callback.onError();
					}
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
	private SearchBean parseSearchBean(String json) {
		// Parse exceptions are printed and become null, so the listener reports onError instead of
		// passing on a partial bean.
		try {
			return GsonProvider.get().fromJson(json, SearchBean.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 判断网络连接是否已开
	 * 
	 * @return true 打开 false 关闭.
	 */
	public static boolean isNetworkAvailable(Context context) {
		// This returns false for a null context, a missing ConnectivityManager or no active
		// network, and true only when the active network reports itself available.
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isAvailable()) {
					return true;
				}
			}
		}
		return false;
	}

	public void setKeyword(String keyword){
		this.keyword = keyword;
	}
	
	
	public interface SearchCallback {

		void onSuccess(SearchBean bean);

		void onError();
	}
}
