/*
 * Lets the user pick the major (exam) to follow from a list, then saves the choice and opens
 * SubjectActivity. initData reads the saved position, then either fetches majors through
 * MajorLoader or reads MajorRepository directly. Either way, showMajors fills the list from the
 * repository. Each tap writes its position to AppPreference at once, while selectedMajorPosition
 * keeps the position saved when the page opened. "完成" compares the two to decide whether anything
 * changed, and back or the left button write the original position back. initData uses
 * majorListView, so bindViews must already have run inside super.onCreate. initSubViews also runs
 * a once-a-day update prompt.
 */
package com.obdera.chinaacc.exam.bank.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.exam.bank.R;
import com.obdera.chinaacc.exam.bank.app.adapter.MajorAdapter;
import com.obdera.chinaacc.exam.bank.app.prefs.AppPreference;
import com.obdera.chinaacc.exam.bank.app.data.MajorRepository;
import com.obdera.chinaacc.exam.bank.app.loader.MajorLoader;
import com.obdera.chinaacc.exam.bank.app.entity.Major;
import com.obdera.chinaacc.exam.bank.app.utils.ToastUtils;
import com.obdera.chinaacc.exam.bank.app.utils.UpdateUtils;
import com.obdera.chinaacc.exam.bank.widget.UpdateDialog;
import com.obdera.chinaacc.exam.zjkj.activity.SubjectActivity;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 
 * 选择辅导
 * 
 */
public class MajorSelect extends AppBaseActivity {

	private TextView titleView;// 页面TITLE
	private ListView majorListView;// 专业列表
	private String majorId;// 专业ID
	private String subjectTag;// 学科标志
	private String subjectId;// 学科ID
	private String entryType;// 入口类型
	private List<Major> majorList;// 专业列表
	/**
	 * Read from AppPreference in initData and never changed by taps, so it is the position saved
	 * when the page opened.
	 */
	private int selectedMajorPosition;// 选中的专业的位置
	private TextView rightTextView;// 右侧”完成“按钮
	private ImageButton leftButton;// 左侧返回按钮
	/**
	 * Starts as an empty Major so that logging getId() on "完成" works before any tap; with no tap,
	 * this empty object is what SubjectActivity receives.
	 */
	private Major selectedMajor = new Major();
	MajorLoader.Callback majorLoadCallback = new MajorLoader.Callback() {
		@Override
		public void onLoaded(List<Major> majors) {
			hideLoadingDialog();
			// A null list means failure and shows the toast; an empty list hides the dialog and
			// shows nothing.
			if (majors != null) {
				String key = "/mobile/qzbank/version2.0/getMajorAndSubject.shtm";
				// Records the fetch time under the same key that loadMajors(false) checks with
				// needsRequest, so a fresh fetch holds off the next network request.
				com.obdera.frame.request.RequestGate.saveRequestTime(key);
				if (majors.size() > 0) {
					// Shows what MajorRepository now holds, not the majors list passed in.
					showMajors(getLocalMajors());
				}
			} else {
				ToastUtils.showToast(mContext, R.drawable.tips_warning, R.string.please_online_fault);
			}
		}

		@Override
		public void onError() {
			hideLoadingDialog();
			ToastUtils.showToast(mContext, R.drawable.tips_warning, R.string.please_online_fault);
		}
	};

	/**
	 * Its "yyyy-MM-dd" output is both saved by the cancel button and compared in checkAppUpdate,
	 * so the two must keep the same pattern.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();

	}

	public void initData() {
		selectedMajorPosition = AppPreference.getInstance().getMajorPosition();
		majorId = AppPreference.getInstance().getMajorId();
		// 如果网络可用
		if (com.obdera.lib.util.NetUtil.isNetworkAvailable(mContext)) {
			// With a connection, majors are fetched every time, with no RequestGate check.
			loadMajors(true);
		} else {
			// 网络不可用时获取本地专业数据
			majorList = getLocalMajors();
			// Offline with an empty repository, the list stays empty and only a toast is shown.
			if (majorList.size() > 0) {
				showMajors(majorList);
			} else {
				com.obdera.lib.widget.ToastUtil.show(mContext, "网络异常请稍后再试！");
			}
		}
	}

	/**
	 * 加载专业数据，从网络或本地获取
	 */

	private void loadMajors(boolean loadNetwork) {
		if (loadNetwork) {
			MajorLoader majorLoader = new MajorLoader(mContext, majorLoadCallback);
			showLoadingDialog("加载中...");
			majorLoader.load(null);
		} else {
			// 判断是否需要重新从服务器取数据
			String key = "/mobile/qzbank/version2.0/getMajorAndSubject.shtm";
			// The first argument is the expiry window passed to RequestGate; if it has not
			// passed, cached majors are shown with no request.
			boolean needReload = com.obdera.frame.request.RequestGate.needsRequest(1, key);
			if (needReload) {// 重新请求网络
				MajorLoader majorLoader = new MajorLoader(mContext, majorLoadCallback);
				showLoadingDialog("加载中...");
				majorLoader.load(null);
			} else {// 获取本地数据
				majorList = getLocalMajors();
				showMajors(majorList);
			}
		}

	}

	/***
	 * 在专辅导界面，显示专辅导列表
	 *
	 */
	private void showMajors(List<Major> majorList) {
		// A null or empty list gets the same network toast as a failed load.
		if (majorList == null || majorList.size() <= 0) {
			com.obdera.lib.widget.ToastUtil.show(mContext, "网络异常请稍后再试！");
		} else {
			// Each call builds a new adapter and replaces the click listener, so earlier highlight
			// state is dropped.
			final MajorAdapter adapter = new MajorAdapter(this, majorList);
			majorListView.setAdapter(adapter);
			majorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					adapter.setSelected(position);
					adapter.notifyDataSetChanged();
					// The stored position follows the latest tap, while selectedMajorPosition
					// stays at the opening value; onClick relies on this difference.
					AppPreference.getInstance().saveMajorPosition(position);
					if (selectedMajor == null) {
						selectedMajor = new Major();
					}
					selectedMajor = majorList.get(position);
					// subjectTag takes the id and subjectId the name; both are saved to
					// AppPreference under those names on "完成".
					subjectTag = selectedMajor.getId();
					subjectId = selectedMajor.getName();
				}
			});
		}

	}

	private List<Major> getLocalMajors() {
		return MajorRepository.getInstance().getMajors();
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_major_select);
	}

	@Override
	protected void initSubViews() {
		super.initSubViews();
		checkAppUpdate();
	}

	/**
	 * 检测应用更新：<br/>
	 * 1. 读取上一次的检查更新日期，如果与当前日期一样，那么不检测更新<br/>
	 * 2. 如果已安装该产品，则不提示更新<br/>
	 *
	 *
	 */
	private void checkAppUpdate() {
		// A null value, meaning no date saved yet, counts as "check".
		String last = UpdateUtils.getLastUpdateDate();
		// Only a stored date equal to today skips the check. Dates are compared as "yyyy-MM-dd"
		// text, so today's stored value matches exactly.
		boolean check = last == null || !last.equals(getCurrentDate());
		if (check) {
			// The dialog is skipped whenever a particular package is installed on the device.
			if (!isPackageInstalled(this, "com.obdera.accmobile")) {
				showUpdateDialog(this);
			}
		}
	}

	private String getCurrentDate() {
		Calendar calendar = Calendar.getInstance();
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * 判断某个应用程序是否安装了
	 *
	 * @param context 上下文
	 * @param packageName 包名
	 * @return boolean
	 */
	private boolean isPackageInstalled(Context context, String packageName) {
		PackageManager manager = context.getPackageManager();
		// Flag 0 asks for basic package info only; the loop keeps just the package names for the
		// contains() lookup.
		List<PackageInfo> allPkgs = manager.getInstalledPackages(0);
		List<String> nameList = new ArrayList<String>();
		if (allPkgs != null) {
			for (int i = 0; i < allPkgs.size(); i++) {
				nameList.add(allPkgs.get(i).packageName);
			}
		}
		return nameList.contains(packageName);
	}

	/**
	 * 显示更新对话框
	 *
	 * @param context
	 *            上下文
	 */
	private void showUpdateDialog(Context context) {
		// The dialog cannot be closed any other way. Only cancel saves today's date, so after
		// pressing update the prompt returns on the next check.
		final UpdateDialog dialog = UpdateDialog.create(context);
		dialog.setUpdateListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 手动更新
				Uri uri = Uri.parse("https://www.exam-app.example/android/app.apk");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				dialog.dismiss();
			}
		}).setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				UpdateUtils.saveUpdateDate(getCurrentDate());
			}
		}).setClosable(false).show();
	}

	@Override
	protected void bindViews() {
		// The left button is shown only when the "type" extra equals a particular text value;
		// otherwise the page has no back button in its title bar.
		entryType = getIntent().getStringExtra("type");
		leftButton = (ImageButton) findViewById(R.id.public_title_left);
		leftButton.setVisibility(View.GONE);
		if (StringUtil.isNotEmpty(entryType)) {
			if (entryType.equals("设置")) {
				leftButton.setVisibility(View.VISIBLE);
			}
		}
		rightTextView = (TextView) findViewById(R.id.public_right_text);
		rightTextView.setText("完成");
		rightTextView.setVisibility(View.VISIBLE);
		titleView = (TextView) this.findViewById(R.id.public_title);
		titleView.setText("关注的考试");
		majorListView = (ListView) findViewById(R.id.lv_major_select);
	}

	@Override
	protected void bindListeners() {
		rightTextView.setOnClickListener(this);
		leftButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.public_title_left:
			// Puts back the opening position, undoing the per-tap saves.
			AppPreference.getInstance().saveMajorPosition(selectedMajorPosition);
			finish();
			break;
		case R.id.public_right_text:
			Logger.debug("MajorSelect", "点击了完成 辅导id=" + selectedMajor.getId());
			// Any stored entry type other than 1 counts as a change and forces SubjectActivity to
			// open.
			int savedEntryType = AppPreference.getInstance().getEntryType();
			boolean entryTypeChanged = false;
			if (savedEntryType != 1) {
				entryTypeChanged = true;
			}

			// Example: the page opens at saved position 2 and the user taps item 4, so this reads
			// 4 against 2 and counts as a change. If the user taps 4 and then 2, it reads 2 and
			// counts as no change.
			int lastPosition = AppPreference.getInstance().getMajorPosition();
			boolean subjectChanged = false;
			if (lastPosition != selectedMajorPosition) {
				subjectChanged = true;
			}

			// SubjectActivity is opened only when the entry type is not 1 or the major
			// changed; the page closes either way.
			if (entryTypeChanged || subjectChanged) {

				// subjectTag is empty only when no item was tapped; then the tag is left alone and
				// a fixed subject name is saved.
				if (!StringUtil.isEmpty(subjectTag)) {
					Logger.debug("MajorSelect", "选择辅导id= " + subjectTag);
					AppPreference.getInstance().saveSubjectTag(subjectTag);
					AppPreference.getInstance().saveSubjectId(subjectId);
				} else {
					AppPreference.getInstance().saveSubjectId("初级会计资格考试辅导");
				}
				Intent intent = new Intent(this, SubjectActivity.class);
				intent.putExtra("majorEntity", selectedMajor);
				startActivity(intent);
			}
			this.finish();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back also restores the opening position before finishing; the key event still goes
			// on to super.
			AppPreference.getInstance().saveMajorPosition(selectedMajorPosition);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
