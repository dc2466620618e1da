package com.obdera.chinaacc.exam.zjkj.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obdera.chinaacc.exam.zjkj.entity.KnowledgePoint;

/**
 * A knowledge-point button under a question: opens the practice of that point, as the result
 * screen's point list does.
 */
class KnowledgeClickListener implements View.OnClickListener {

	private final Activity activity;
	private final KnowledgePoint point;

	KnowledgeClickListener(Activity activity, KnowledgePoint point) {
		this.activity = activity;
		this.point = point;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, ExamActivity.class);
		// With center "knowledge" and a point, LoadCallbackImpl loads this point's questions,
		// first downloading them when needed.
		intent.putExtra("center", "knowledge");
		intent.putExtra("point", point);
		intent.putExtra("flagCenter", "1");
		intent.putExtra("chapterid", point.getChapterId());
		// The opener's siteCourse extra is passed on as it is; if the opener has none, the
		// practice gets null.
		intent.putExtra("siteCourse", activity.getIntent().getSerializableExtra("siteCourse"));
		activity.startActivity(intent);
	}
}
