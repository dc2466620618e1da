/*
 * Supplies subject rows built in code as padded TextViews. One shared adapter is reconfigured by
 * getInstance. getView compares each subject's id with the current subject id from AppSettings to
 * decide the highlight.
 */
package com.obdera.chinaacc.exam.zjkj.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.entity.SiteCourse;

import java.util.ArrayList;

/**
 * The subject list (subject screen and the main screen's side menu): one row per subject with its
 * name. One adapter is shared; each getInstance call gives it the current list. With
 * markCurrent the row of the chosen subject is highlighted.
 */
public class SubjectAdapter extends BaseAdapter {

	/**
	 * Shared by every caller, so the latest getInstance call decides the context, list and
	 * highlighting seen by every list using this adapter.
	 */
	private static SubjectAdapter instance;

	private Context context;
	private ArrayList<SiteCourse> siteCourses;
	private boolean markCurrent;

	private SubjectAdapter() {
	}

	public static synchronized SubjectAdapter getInstance(Context context,
			ArrayList<SiteCourse> siteCourses, boolean markCurrent) {
		if (instance == null) {
			instance = new SubjectAdapter();
		}
		// The fields are overwritten even when the instance already exists, replacing whatever an
		// earlier caller set.
		instance.context = context;
		instance.siteCourses = siteCourses;
		instance.markCurrent = markCurrent;
		return instance;
	}

	@Override
	public int getCount() {
		return siteCourses == null ? 0 : siteCourses.size();
	}

	@Override
	public SiteCourse getItem(int position) {
		return siteCourses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(context);
			// Only new rows get the 14 dp padding, 17 sp text and full-width layout. Recycled rows
			// keep these, so each bind sets only the text and colours.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
					context.getResources().getDisplayMetrics());
			row.setPadding(padding, padding, padding, padding);
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		}
		SiteCourse siteCourse = getItem(position);
		row.setText(siteCourse.getName());
		// A row is highlighted only when markCurrent is on and a non-null subject id equals the
		// current one: white text on blue, otherwise dark grey on transparent.
		boolean current = markCurrent && siteCourse.getSiteCourseId() != null
				&& siteCourse.getSiteCourseId().equals(
						AppSettings.getInstance().getCurrentSubjectId());
		row.setTextColor(current ? Color.WHITE : Color.rgb(0x33, 0x33, 0x33));
		row.setBackgroundColor(current ? Color.rgb(0x1E, 0x6F, 0xC8) : Color.TRANSPARENT);
		return row;
	}
}
