/*
 * Fetches the past-year paper list (centerID "3") through PaperLoader and stores the loaded papers
 * on PastYearActivity.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.Context;
import android.widget.ListView;

import com.obdera.chinaacc.exam.zjkj.entity.Paper;
import com.obdera.chinaacc.exam.zjkj.entity.SiteCourse;
import com.obdera.chinaacc.exam.zjkj.task.PaperLoader;

import java.util.ArrayList;

/** Loads the past-year papers (centerID "3") of PastYearActivity and hands them to its item clicks. */
class PastYearSyncTask extends PaperLoader {

	private final PastYearActivity activity;

	PastYearSyncTask(PastYearActivity activity, Context context, String uid,
			SiteCourse siteCourse, ArrayList<Paper> paperItems, ListView listView) {
		// The "3" is the centerID that PaperLoader receives, together with the list view.
		super(context, uid, siteCourse, "3", listView);
		this.activity = activity;
	}

	@Override
	protected void onLoaded(ArrayList<Paper> papers) {
		// The loaded list replaces activity.paperItems, so item clicks look up papers from this
		// latest load.
		activity.paperItems = papers;
	}
}
