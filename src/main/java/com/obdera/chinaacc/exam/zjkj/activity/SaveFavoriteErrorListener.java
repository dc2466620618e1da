package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.lib.widget.ToastUtil;

/**
 * A favourite request (saveFavors / deleteFavoriteQuestion) that got no reply: the local
 * favourites stay as they were, and the user is told.
 */
class SaveFavoriteErrorListener implements Response.ErrorListener {

	private final Context context;

	SaveFavoriteErrorListener(Context context) {
		this.context = context;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		ToastUtil.show(context, "网络连接异常，请检查网络后重试");
	}
}
