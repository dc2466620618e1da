/*
 * Shows the simulation paper list for the course passed in the "siteCourse" intent extra. When the
 * network is up, a PaperListLoader fills the list view. When it is down, the papers marked as
 * downloaded in the local qz_paper table are read and shown through a PaperAdapter. onResume
 * redraws whichever of the two was created, and onStart asks the loader to refresh under certain
 * conditions. Tapping a row opens ExamActivity, either at once for a downloaded paper or after
 * network and Wi-Fi checks.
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

/**
 * 模拟中心Activity
 */
public class SimulationActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/** 上下文 */
	private Context context = this;
	/** 科目对象 */
	private SiteCourse siteCourse;

	private ListView listView;
	/** 返回 */
	private ImageButton backButton;
	/** 试卷数组 */
	ArrayList<Paper> papers;
	/** 点击的试卷 */
	private Paper selectedPaper = null;
	/**
	 * Set only on the online branch of onCreate and null otherwise, which is why onResume and
	 * onStart test it before use.
	 */
	private PaperLoader paperLoader;
	/**
	 * Set only on the offline branch of onCreate when downloaded papers exist, so at most one of
	 * paperLoader and paperAdapter is ever non-null.
	 */
	private PaperAdapter paperAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simulation);

		// The activity needs this extra: every qz_paper query below filters on its siteCourseId.
		siteCourse = (SiteCourse) getIntent().getExtras()
				.getSerializable("siteCourse");

		listView = (ListView) findViewById(R.id.lv_simulation_list);
		backButton = (ImageButton) findViewById(R.id.ib_back);

		listView.setOnItemClickListener(this);
		backButton.setOnClickListener(this);
		if (NetUtil.isNetworkAvailable(context)) {
			// The loader sets the papers field when the list arrives.
			paperLoader = new PaperListLoader(this, context, uid, siteCourse, papers, listView);
			paperLoader.start();
		} else {
			// The cheap check selects only paperID with the same filter loadLocalPapers uses, so
			// full Paper objects are built only when at least one row matches.
			if (hasDownloadedPapers()) {
                papers = loadLocalPapers();
			    if(papers ==null || papers.size() == 0){
			        ToastUtil.show(activityContext, "暂无数据");
			    }
				// The adapter is attached even after the empty-list toast, so the list shows no
				// rows instead of staying without an adapter.
				paperAdapter = PaperAdapter.create(context, papers);
				listView.setAdapter(paperAdapter);
			} else {
				// Offline with nothing downloaded: no adapter is attached and the list stays
				// empty.
				Toast.makeText(context, "请联网下载试卷", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After onCreate only one of the two adapters can exist, so this redraws whichever list
		// source the screen chose.
		if (paperAdapter != null) {
			paperAdapter.notifyDataSetChanged();
		}
		if ((paperLoader != null) && (paperLoader.adapter != null)) {
			paperLoader.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 本地获取试卷列表
	 * 
	 * @return ArrayList<Paper>
	 */
	private ArrayList<Paper> loadLocalPapers() {
		// Each qz_paper row for this course, centerID "2" and hasDownload "1" becomes a Paper. The
		// user name comes from AppSettings and the centre id is fixed to "2" rather than read from
		// the row. No matching rows gives an empty list.
		ArrayList<Paper> paperList = new ArrayList<Paper>();
		Cursor cursor = DatabaseHelper.getDatabase(context).query("qz_paper",
				null, "siteCourseID=? and centerID=? and hasDownload=?",
				new String[] { siteCourse.getSiteCourseId(), "2", "1" }, null, null, null);
		while (cursor.moveToNext()) {
			Paper paper = new Paper();
			paper.setUserName(AppSettings.getInstance().getUserName());
			paper.setCenterId("2");
			paper.setChapterId(cursor.getString(cursor
					.getColumnIndex("chapterID")));
			paper.setTotalScore(cursor.getString(cursor
					.getColumnIndex("totalScore")));
			paper.setPaperYear(cursor.getString(cursor
					.getColumnIndex("paperYear")));
			paper.setPaperViewId(cursor.getString(cursor
					.getColumnIndex("paperViewID")));
			paper.setPaperId(cursor.getString(cursor
					.getColumnIndex("paperID")));
			paper.setPaperViewName(cursor.getString(cursor
					.getColumnIndex("paperViewName")));
			// The stored sequence text must be a decimal integer: null or non-numeric text makes
			// Integer.parseInt throw NumberFormatException.
			paper.setSequence(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("sequence"))));
			paper.setStatus(cursor.getString(cursor
					.getColumnIndex("status")));
			paper.setCreateTime(cursor.getString(cursor
					.getColumnIndex("createTime")));
			paper.setLimitMinute(cursor.getString(cursor
					.getColumnIndex("limitMinute")));
			paperList.add(paper);
		}
		cursor.close();
		return paperList;
	}

	/**
	 * 判断本科目是否有已下载的试卷
	 */
	private boolean hasDownloadedPapers() {
		// Returns true as soon as one matching row exists; no other row data is read.
		Cursor cursor = DatabaseHelper.getDatabase(context).query("qz_paper",
				new String[] { "paperID" },
				"siteCourseID=? and centerID=? and hasDownload=?",
				new String[] { siteCourse.getSiteCourseId(), "2", "1" }, null, null, null);
		boolean flag = cursor.moveToNext();
		cursor.close();
		return flag;
	}

	/**
	 * 判断试卷是否下载(根据试卷对象)
	 * 
	 * @param paper
	 *            试卷对象
	 * @return boolean true 已下载;否则未下载
	 */
	private boolean isDownloaded(Paper paper) {
		// The lookup is by paperID without a hasDownload filter, so the column itself is then
		// tested.
		Cursor cursor = DatabaseHelper.getDatabase(context).query(
				"qz_paper",
				new String[] { "hasDownload" },
				"siteCourseID=? and centerID=? and paperID=?",
				new String[] { siteCourse.getSiteCourseId(), "2", paper.getPaperId() }, null,
				null, null);
		boolean flag = false;
		// Only the first matching row is checked. No row or a null column gives false, and only
		// the exact text "1" counts, so "0" or "true" both give false.
		if (cursor.moveToNext()) {
			String hasDownload = cursor.getString(0);
			flag = false;
			if (hasDownload != null) {
				flag = cursor.getString(0).equals("1");
			}
		}
		cursor.close();
		return flag;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart also runs when the activity comes back to the foreground. The loader is
		// refreshed only when the network is up, the loader exists and this course still has no
		// downloaded papers.
		if (NetUtil.isNetworkAvailable(context) && (!hasDownloadedPapers()) && paperLoader != null) {
			paperLoader.refresh();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes papers directly, so the field must hold the same list, in the same
		// order, that the visible adapter shows.
		selectedPaper = papers.get(position);
		// A downloaded paper opens with no network check at all.
		if (isDownloaded(selectedPaper)) {
			if (selectedPaper != null) {
				Intent intent = new Intent(context, ExamActivity.class);
				intent.putExtra("center", "exam");
				intent.putExtra("siteCourse", siteCourse);
				intent.putExtra("paper", selectedPaper);
				intent.putExtra("flagCenter", "2");

				startActivity(intent);
			}
		} else {
			// A paper that is not downloaded needs the network, and also Wi-Fi when the Wi-Fi-only
			// setting is on. Every opening path sends the same four extras: center "exam",
			// siteCourse, paper and flagCenter "2".
			if (NetUtil.isNetworkAvailable(context)) {
				if (AppSettings.getInstance().isWifiOnly()) {
					if (NetUtil.isWifiConnected(context)) {
						if (selectedPaper != null) {
							Intent intent = new Intent(context, ExamActivity.class);
							intent.putExtra("center", "exam");
							intent.putExtra("siteCourse", siteCourse);
							intent.putExtra("paper", selectedPaper);
							intent.putExtra("flagCenter", "2");

							startActivity(intent);
						}
					} else {
						Toast.makeText(context, "您设置了wifi下做题,请先连接wifi", Toast.LENGTH_SHORT).show();
					}
				} else {
					if (selectedPaper != null) {
						Intent intent = new Intent(context, ExamActivity.class);
						intent.putExtra("center", "exam");
						intent.putExtra("siteCourse", siteCourse);
						intent.putExtra("paper", selectedPaper);
						intent.putExtra("flagCenter", "2");
						
						startActivity(intent);
					}
				}
			} else {
				Toast.makeText(context, "当前网络中断，请检查网络后重试", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
