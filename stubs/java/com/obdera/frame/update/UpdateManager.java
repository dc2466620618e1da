/*
 * Stand-in for the maker's shared library class com.obdera.frame.update.UpdateManager (not
 * available from any registry), written from its caller in this tree (the settings screen's
 * update row). It replaces the library's version check: it asks the member-API server for the
 * newest version and, when that is newer than the installed one, offers to download it.
 */
package com.obdera.frame.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.lib.crypto.HashUtil;
import com.obdera.lib.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UpdateManager {

	private final Context context;
	/** true: a check the app runs by itself, which says nothing when there is no new version. */
	private final boolean auto;

	public UpdateManager(Context context, boolean auto) {
		this.context = context;
		this.auto = auto;
	}

	/**
	 * POSTs memberapi/mobile/qzbank/getAppVersion.shtm (platform, versionCode, time, pkey =
	 * HashUtil.hash(time + personalkey)) and answers the reply on the main thread.
	 */
	public void checkUpdate() {
		String url = ConfigManager.getInstance().getProperties().getProperty("memberapi")
				+ "/mobile/qzbank/getAppVersion.shtm";
		String time = DateUtil.format(new Date());
		final Map<String, String> params = new HashMap<String, String>();
		params.put("platform", "android");
		params.put("versionCode", String.valueOf(getVersionCode()));
		params.put("time", time);
		params.put("pkey", HashUtil.hash(time
				+ ConfigManager.getInstance().getProperties().getProperty("personalkey")));
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						onVersionReply(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (!auto) {
							Toast.makeText(context, "检查更新失败，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		BaseApplication.getInstance().getRequestQueue().add(request);
	}

	private void onVersionReply(String response) {
		// Reply: {"code":"1","versionCode":3,"versionName":"1.2","downloadUrl":"http://.../app.apk",
		// "description":"..."}: the newest version of the app.
		final String downloadUrl;
		int versionCode;
		String versionName;
		String description;
		try {
			JSONObject json = new JSONObject(response);
			if (json.optInt("code") != 1) {
				throw new JSONException(json.optString("msg"));
			}
			versionCode = json.optInt("versionCode", 0);
			versionName = json.optString("versionName");
			description = json.optString("description");
			downloadUrl = json.optString("downloadUrl");
		} catch (JSONException e) {
			if (!auto) {
				Toast.makeText(context, "检查更新失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		if (versionCode <= getVersionCode() || downloadUrl.length() == 0) {
			if (!auto) {
				Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		new AlertDialog.Builder(context).setTitle("发现新版本 " + versionName)
				.setMessage(description)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private int getVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
