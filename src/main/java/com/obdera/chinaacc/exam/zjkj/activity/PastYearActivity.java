/*
 * Lists the past-year papers of the course passed in the intent. Online, a PastYearSyncTask built
 * with the list view fills the list, and onStart refreshes it while no paper is downloaded.
 * Offline, rows of table qz_paper with centerID 3 and hasDownload 1 for the course are read into
 * Paper objects and shown through a PaperAdapter. A tap opens ExamActivity at once for a
 * downloaded paper; any other paper needs a network connection and, under the Wi-Fi-only setting,
 * Wi-Fi.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.adapter.PaperAdapter;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.db.DatabaseHelper;
import com.obdera.chinaacc.exam.zjkj.entity.Paper;
import com.obdera.chinaacc.exam.zjkj.entity.SiteCourse;
import com.obdera.chinaacc.exam.zjkj.task.PaperLoader;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.widget.ToastUtil;

import java.util.ArrayList;

/*
 * 往年试卷
 */
public class PastYearActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ImageButton backButton;
	private Context context = this;
	private ListView paperList;
	ArrayList<Paper> paperItems;

	private SiteCourse siteCourse;
	private PaperAdapter paperAdapter;
	private Paper exampaper = null;
	private PaperLoader syncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_past_year);

		// getExtras() must be non-null and carry 'siteCourse', as MainActivity.startPastYear
		// supplies; every query below filters by its id.
		siteCourse = (SiteCourse) getIntent().getExtras().getSerializable("siteCourse");

		initViews();
		bindClickListeners();

		updateUi();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Whichever adapter is in use, the local one or the sync task's, is notified so its rows
		// are rebound when the screen returns to the front.
		if (paperAdapter != null)
			paperAdapter.notifyDataSetChanged();
		if (syncTask != null && syncTask.adapter != null)
			syncTask.adapter.notifyDataSetChanged();
	}

	private void initViews() {
		paperList = (ListView) findViewById(R.id.lv_past_list);
		backButton = (ImageButton) findViewById(R.id.ib_back);
	}

	private void bindClickListeners() {
		paperList.setOnItemClickListener(this);
		backButton.setOnClickListener(this);
	}

	private void updateUi() {
		// The network is checked once, at creation; the list source does not switch if
		// connectivity changes later.
		if (NetUtil.isNetworkAvailable(context)) {
			syncTask = new PastYearSyncTask(this, context, uid, siteCourse,
					paperItems, paperList);
			syncTask.start();
		} else {
			// Offline with no downloaded paper, no adapter is set and only the hint to go online
			// is shown.
			if (hasDownloadedPapers()) {
				paperItems = loadDownloadedPapers();
				if (paperItems == null || paperItems.size() == 0) {
					ToastUtil.show(activityContext, "暂无数据");
				}
				paperAdapter = PaperAdapter.create(context, paperItems);
				paperList.setAdapter(paperAdapter);
			} else {
				Toast.makeText(context, "请联网下载试卷", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * 获取已下载的试卷
	 */
	private ArrayList<Paper> loadDownloadedPapers() {
		// Same filter as hasDownloadedPapers; centerID '3' is the value this screen uses
		// throughout and also sends to ExamActivity as flagCenter.
		ArrayList<Paper> paperItems = new ArrayList<Paper>();
		Cursor cursor = DatabaseHelper.getDatabase(context).query("qz_paper", null,
				"siteCourseID=? and centerID=? and hasDownload=?",
				new String[] { siteCourse.getId(), "3", "1" }, null,
				null, null);
		while (cursor.moveToNext()) {
			Paper researchPaper = new Paper();
			researchPaper.setSiteCourseId(siteCourseId);
			researchPaper.setCenterId("3");
			researchPaper
					.setChapterId(cursor.getString(cursor
							.getColumnIndex("chapterID")));
			researchPaper
					.setTotalScore(cursor.getString(cursor
							.getColumnIndex("totalScore")));
			researchPaper
					.setPaperYear(cursor.getString(cursor
							.getColumnIndex("paperYear")));
			researchPaper
					.setPaperViewId(cursor.getString(cursor
							.getColumnIndex("paperViewID")));
			researchPaper
					.setPaperId(cursor.getString(cursor
							.getColumnIndex("paperID")));
			researchPaper
					.setPaperViewName(cursor.getString(cursor
							.getColumnIndex("paperViewName")));
			// sequence is read as text and parsed, so a null or non-numeric value throws
			// NumberFormatException and aborts the load.
			researchPaper
					.setSequence(Integer.parseInt(cursor.getString(cursor
							.getColumnIndex("sequence"))));
			researchPaper.setStatus(cursor.getString(cursor
					.getColumnIndex("status")));
			researchPaper.setCreateTime(cursor
					.getString(cursor
							.getColumnIndex("createTime")));
			researchPaper.setLimitMinute(cursor.getString(cursor
					.getColumnIndex("limitMinute")));
			paperItems.add(researchPaper);
		}
		cursor.close();
		// No matching rows give an empty list, never null.
		return paperItems;
	}

	private boolean hasDownloadedPapers() {
		Cursor cursor = DatabaseHelper.getDatabase(context).query("qz_paper",
				new String[] { "paperID" },
				"siteCourseID=? and centerID=? and hasDownload=?",
				new String[] { siteCourse.getId(), "3", "1" }, null,
				null, null);
		// Only the first row matters: true as soon as one downloaded paper exists for the course.
		boolean found = cursor.moveToNext();
		cursor.close();
		return found;
	}

	private boolean isPaperDownloaded(Paper practicePaper) {
		boolean downloadState = false;
		Cursor cursor = DatabaseHelper.getDatabase(context).query("qz_paper",
				new String[] { "hasDownload" },
				"siteCourseID=? and centerID=? and paperID=?",
				new String[] { siteCourse.getId(), "3", practicePaper.getPaperId() },
				null, null, null);
		// No matching row or a null hasDownload gives false; only the exact string "1" counts as
		// downloaded, so "0" or "true" give false.
		if (cursor.moveToNext()) {
			if (cursor.getString(0) != null) {
				downloadState = cursor.getString(0).equals("1");
			}
		}
		cursor.close();
		return downloadState;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 离线打开页面时没有同步任务
		if (syncTask != null && NetUtil.isNetworkAvailable(context) && !hasDownloadedPapers()) {
			// onStart follows onCreate, so on a first online open with nothing downloaded, refresh
			// runs right after the start call in updateUi; on later restarts only refresh runs.
			syncTask.refresh();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes paperItems directly, so the list must be in the same order as the
		// adapter's rows.
		exampaper = paperItems.get(position);
		// A downloaded paper opens with no network or Wi-Fi check.
		if (isPaperDownloaded(exampaper)) {
			if (exampaper != null) {
				// All three launch paths send the same extras: center 'exam', the course, the
				// paper and flagCenter '3'.
				Intent intent = new Intent(context, ExamActivity.class);
				intent.putExtra("center", "exam");
				intent.putExtra("siteCourse", siteCourse);
				intent.putExtra("paper", exampaper);
				intent.putExtra("flagCenter", "3");
				startActivity(intent);
			}
		} else {
			if (NetUtil.isNetworkAvailable(context)) {
				AppSettings sp = AppSettings.getInstance();
				boolean limitWifi = sp.isWifiOnly();
				// Under the Wi-Fi-only setting a mobile connection is refused with a toast;
				// otherwise any network is enough.
				if (limitWifi) {
					boolean wifiOnline = NetUtil.isWifiConnected(context);
					if (!wifiOnline) {
						Toast.makeText(context, "您设置了wifi下做题,请先连接wifi",
								Toast.LENGTH_SHORT).show();
					} else {
						exampaper = paperItems.get(position);
						if (exampaper != null) {
							Intent intent = new Intent(context,
									ExamActivity.class);
							intent.putExtra("center", "exam");
							intent.putExtra("siteCourse", siteCourse);
							intent.putExtra("paper", exampaper);
							intent.putExtra("flagCenter", "3");
							startActivity(intent);
						}
					}
				} else {
					if (exampaper != null) {
						Intent intent = new Intent(context, ExamActivity.class);
						intent.putExtra("center", "exam");
						intent.putExtra("siteCourse", siteCourse);
						intent.putExtra("paper", exampaper);
						intent.putExtra("flagCenter", "3");
						startActivity(intent);
					}
				}
			} else {
				Toast.makeText(context, "当前网络中断，请检查网络后重试", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}
}
