package com.obdera.chinaacc.exam.zjkj.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.exam.zjkj.adapter.SubjectAdapter;
import com.obdera.chinaacc.exam.zjkj.db.SiteCourseDao;
import com.obdera.chinaacc.exam.zjkj.entity.SiteCourse;
import com.obdera.lib.widget.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reply of getQuestionType.shtm (the subject list) on the subject screen: shows the subjects,
 * stores them in qz_site_course for the start and main screens, and closes the loading dialog.
 */
class SubjectListListener implements Response.Listener<String>, Response.ErrorListener {

	private final SubjectActivity act;

	/** time: the request time the pkey was made from (the reply does not repeat it). */
	SubjectListListener(SubjectActivity act, String time) {
		this.act = act;
	}

	@Override
	public void onResponse(String response) {
		// Reply: {"code":1,"msg":"","siteCourseList":[{"siteCourseId":"101","courseId":"1",
		// "name":"中级会计实务"}, ...]}; any other code: {"code":0,"msg":"<reason>"}.
		try {
			JSONObject json = new JSONObject(response);
			// A missing or non-numeric code reads as 0, which is shown as a failure with the
			// server's msg or the default text.
			if (json.optInt("code") != 1) {
				dismissDialog();
				ToastUtil.show(act.context, json.optString("msg", "科目信息加载失败"));
				return;
			}
			// getJSONArray throws when the list is missing, which lands in the generic failure
			// branch.
			JSONArray array = json.getJSONArray("siteCourseList");
			ArrayList<SiteCourse> list = new ArrayList<SiteCourse>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				SiteCourse siteCourse = new SiteCourse();
				// siteCourseId is required: a single item without it fails the whole list.
				siteCourse.setSiteCourseId(item.getString("siteCourseId"));
				siteCourse.setCourseId(item.optString("courseId"));
				siteCourse.setName(item.optString("name"));
				list.add(siteCourse);
			}
			// The subjects are stored only after every item parsed, so a bad reply leaves the
			// stored subjects as they were.
			new SiteCourseDao(act.context).saveSiteCourses(list);
			act.subjects = list;
			act.subjectList.setAdapter(SubjectAdapter.getInstance(act.context, act.subjects, true));
			dismissDialog();
		} catch (JSONException e) {
			dismissDialog();
			ToastUtil.show(act.context, "科目信息加载失败");
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		dismissDialog();
		ToastUtil.show(act.context, "科目信息加载失败，请检查网络");
	}

	/**
	 * Every exit path calls this, so the dialog does not outlive the request.
	 */
	private void dismissDialog() {
		if (act.loadingDialog != null && act.loadingDialog.isShowing()) {
			act.loadingDialog.dismiss();
		}
	}
}
