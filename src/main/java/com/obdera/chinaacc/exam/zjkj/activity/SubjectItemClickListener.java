package com.obdera.chinaacc.exam.zjkj.activity;

import android.view.View;
import android.widget.AdapterView;

import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.entity.SiteCourse;

/**
 * A subject picked in the main screen's side menu becomes the current subject: it is stored,
 * the menu closes and the screen shows that subject.
 */
class SubjectItemClickListener implements AdapterView.OnItemClickListener {

	private final MainActivity act;

	SubjectItemClickListener(MainActivity act) {
		this.act = act;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The items of the subject list are SiteCourse objects; any other item type fails this
		// cast.
		SiteCourse siteCourse = (SiteCourse) parent.getItemAtPosition(position);
		act.siteCourse = siteCourse;
		act.siteCourseId = siteCourse.getSiteCourseId();
		// The choice is stored so that screens reading AppSettings use this subject too, before
		// the UI is rebuilt for it.
		AppSettings.getInstance().setCurrentSubjectId(siteCourse.getSiteCourseId());
		act.toggleMenu();
		act.updateUi();
	}
}
