package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.Context;

/**
 * A favourite request (saveFavors / deleteFavoriteQuestion) that got no reply: the local
 * favourites stay as they were, and the user is told. No loading dialog waits on it.
 */
class SaveFavoriteErrorListener extends LoadErrorListener {

	SaveFavoriteErrorListener(Context context) {
		// No dialog is passed, matching that no loading dialog waits on this request.
		super(context, null);
	}
}
