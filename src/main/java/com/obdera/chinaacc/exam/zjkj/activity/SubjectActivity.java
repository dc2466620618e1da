/*
 * Lets the user choose the active subject. loadSubjects shows a loading dialog and, when online,
 * queues a Volley POST to the memberapi domain carrying time, a pkey signed from that time, and
 * uid; SubjectListListener receives both the success and the error callbacks. Tapping a subject
 * stores its id as the current subject and opens MainActivity with it. onStop releases
 * SettingManager.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.entity.SiteCourse;
import com.obdera.chinaacc.exam.zjkj.setting.SettingManager;
import com.obdera.chinaacc.exam.zjkj.util.PostRequest;
import com.obdera.chinaacc.exam.zjkj.util.RequestSigner;
import com.obdera.chinaacc.exam.zjkj.widget.LoadingDialog;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 切换科目界面
 */
public class SubjectActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	Context context;
	ListView subjectList;
	ArrayList<SiteCourse> subjects;
	LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject);
		context = this;
		subjectList = (ListView) findViewById(R.id.lv_subject);
		loadSubjects();
		subjectList.setOnItemClickListener(this);
	}

	private void loadSubjects() {
		// 加载对话框
		loadingDialog = LoadingDialog.create(context);
		if (loadingDialog != null) {
			loadingDialog.setMessage("正在加载科目信息....");
			loadingDialog.setCanceledOnTouchOutside(false);
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}
		if (NetUtil.isNetworkAvailable(context)) {
			// One timestamp is signed into pkey, sent as "time" and handed to the listener, so all
			// three use the same value.
			String time = RequestSigner.getTime();
			// 获取文件中域名
			String memberdomain = ConfigManager.getInstance().getProperties()
					.getProperty("memberapi");
			// 拼接地址
			String url = memberdomain + "/mobile/qzbank/getQuestionType.shtm";
			RequestQueue rq = BaseApplication.getInstance().getRequestQueue();
			SubjectListListener listener = new SubjectListListener(this, time);
			PostRequest req = new PostRequest(url, listener, listener);
			// Parameters are written into the map returned by req.getParams() after the request is
			// built and before rq.add queues it.
			Map<String, String> map = req.getParams();
			String pkey = RequestSigner.sign(time);
			map.put("pkey", pkey);
			map.put("time", time);
			map.put("uid", uid);
			rq.add(req);

		} else {
			loadingDialog.dismiss();
			ToastUtil.show(context, "当前网络中断，请检查网络后重试");
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each non-null item must be a SiteCourse for the cast below to succeed.
		Object item = parent.getItemAtPosition(position);
		if (item == null) {
			return;
		}
		SiteCourse siteCourse = (SiteCourse) item;
		
		// 将切换的活动科目设置为默认科目
		 AppSettings.getInstance().setCurrentSubjectId(siteCourse.getSiteCourseId());
		 finish();
		 Intent intent = new Intent(context, MainActivity.class);
		 intent.putExtra("siteCourse", siteCourse);
		 startActivity(intent);
	}

	@Override
	protected void onStop() {
		// Released before super.onStop, each time the screen stops.
		SettingManager.release();
		super.onStop();
	}
}
