/*
 * Fetches one centre's paper list with a signed POST. In showPapers it turns each reply item into
 * a Paper for the list and writes the same fields into qz_paper, keyed by site course, centre and
 * paper id. start and refresh both go through request, so each call sends a fresh request and
 * replaces the adapter when its reply arrives. Subclasses reach the protected constructor and hook
 * in through onLoaded, which runs after the list view has its adapter.
 */
package com.obdera.chinaacc.exam.zjkj.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.android.volley.Response;
import com.obdera.chinaacc.exam.zjkj.adapter.PaperAdapter;
import com.obdera.chinaacc.exam.zjkj.db.DatabaseHelper;
import com.obdera.chinaacc.exam.zjkj.entity.Paper;
import com.obdera.chinaacc.exam.zjkj.entity.SiteCourse;
import com.obdera.chinaacc.exam.zjkj.util.PostRequest;
import com.obdera.chinaacc.exam.zjkj.util.RequestSigner;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.lib.widget.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * Loads the paper list of one centre of a course (centerID "2": mock papers, "3": past-year
 * papers) from the member API, keeps each paper in qz_paper (a stored paper keeps its hasDownload
 * state, a new one starts as not downloaded) and shows the list in the given list view. Offline,
 * the list screens read the stored rows themselves.
 */
public class PaperLoader {

	/** The list's adapter, once the list has arrived. */
	public PaperAdapter adapter;

	private final Context context;
	private final String uid;
	private final SiteCourse siteCourse;
	private final String centerId;
	private final ListView listView;

	/**
	 * Protected, so the loader is built through a subclass, which can override onLoaded;
	 * siteCourse must not be null, since request and showPapers both read its id.
	 */
	protected PaperLoader(Context context, String uid, SiteCourse siteCourse,
			String centerId, ListView listView) {
		this.context = context;
		this.uid = uid;
		this.siteCourse = siteCourse;
		this.centerId = centerId;
		this.listView = listView;
	}

	/** Requests the list. */
	public void start() {
		request();
	}

	/** Requests the list again. */
	public void refresh() {
		request();
	}

	/** Called with the papers once the list is shown. */
	protected void onLoaded(ArrayList<Paper> papers) {
	}

	private void request() {
		// One timestamp feeds both the time parameter and the pkey signature, so the two values
		// sent belong together.
		String time = RequestSigner.getTime();
		PostRequest request = new PostRequest(ConfigManager.getInstance().getProperties()
				.getProperty("memberapi") + "/mobile/qzbank/getPaperList.shtm",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						showPapers(response);
					}
				}, null);
		Map<String, String> params = request.getParams();
		params.put("uid", uid);
		params.put("siteCourseID", siteCourse.getSiteCourseId());
		params.put("centerID", centerId);
		params.put("time", time);
		params.put("pkey", RequestSigner.sign(time));
		params.put("majorid", ConfigManager.getInstance().getProperties().getProperty("majorid"));
		BaseApplication.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Reply: {"code":"1","paperList":[{"paperID":"..","paperViewID":"..","paperViewName":"..",
	 * "chapterID":"..","totalScore":"..","paperYear":"..","sequence":"1","status":"..",
	 * "createTime":"..","limitMinute":".."}, ...]} in the order the list shows.
	 */
	private void showPapers(String response) {
		ArrayList<Paper> papers = new ArrayList<Paper>();
		try {
			JSONArray list = new JSONObject(response).optJSONArray("paperList");
			SQLiteDatabase db = DatabaseHelper.getDatabase(context);
			// A reply without paperList leaves list null, so the loop does nothing and an empty
			// list is shown with the no-data toast.
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				Paper paper = new Paper();
				paper.setSiteCourseId(siteCourse.getSiteCourseId());
				paper.setCenterId(centerId);
				paper.setPaperId(item.optString("paperID"));
				paper.setPaperViewId(item.optString("paperViewID"));
				paper.setPaperViewName(item.optString("paperViewName"));
				paper.setChapterId(item.optString("chapterID"));
				paper.setTotalScore(item.optString("totalScore"));
				paper.setPaperYear(item.optString("paperYear"));
				paper.setSequence(item.optInt("sequence"));
				paper.setStatus(item.optString("status"));
				paper.setCreateTime(item.optString("createTime"));
				paper.setLimitMinute(item.optString("limitMinute"));
				papers.add(paper);

				ContentValues values = new ContentValues();
				values.put("siteCourseID", siteCourse.getSiteCourseId());
				values.put("centerID", centerId);
				values.put("paperID", paper.getPaperId());
				values.put("paperViewID", paper.getPaperViewId());
				values.put("paperViewName", item.optString("paperViewName"));
				values.put("chapterID", item.optString("chapterID"));
				values.put("totalScore", item.optString("totalScore"));
				values.put("paperYear", item.optString("paperYear"));
				// The sequence goes through optInt first, so a missing or non-numeric value is
				// stored as "0", and "7" is stored as "7".
				values.put("sequence", item.optInt("sequence") + "");
				values.put("status", item.optString("status"));
				values.put("createTime", item.optString("createTime"));
				values.put("limitMinute", item.optString("limitMinute"));
				String[] args = { siteCourse.getSiteCourseId(), centerId, paper.getPaperId() };
				// Updating first keeps an existing row's hasDownload, since values carries none.
				// Only when no row matches, as on a paper's first load, is the row inserted with
				// hasDownload "0". Loading paper 1001 twice therefore inserts once and then
				// updates one row.
				if (db.update("qz_paper", values,
						"siteCourseID=? and centerID=? and paperID=?", args) == 0) {
					values.put("hasDownload", "0");
					db.insert("qz_paper", null, values);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (papers.size() == 0) {
			ToastUtil.show(context, "暂无数据");
		}
		// Each load builds a new adapter and replaces the public field.
		adapter = PaperAdapter.create(context, papers);
		listView.setAdapter(adapter);
		// Runs even for an empty list, after the list view has the new adapter.
		onLoaded(papers);
	}
}
