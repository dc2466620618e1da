/*
 * Prepares the question screen's data according to its center mode. execute() runs first: it reads
 * the course and point extras, shows the loading dialog, and then starts the DataLoader work.
 * doInBackground fills collectedIds and then either restores or loads an exam, or fills
 * questionIds for knowledge or remedy practice. onPostExecute hands control to the activity's
 * loadQuestions.
 */
package com.obdera.chinaacc.exam.zjkj.activity;

import android.database.DatabaseUtils;

import com.obdera.chinaacc.exam.zjkj.cache.ChapterCache;
import com.obdera.chinaacc.exam.zjkj.db.DatabaseHelper;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.entity.ExamSnapshot;
import com.obdera.chinaacc.exam.zjkj.entity.KnowledgePoint;
import com.obdera.chinaacc.exam.zjkj.entity.Question;
import com.obdera.chinaacc.exam.zjkj.entity.SiteCourse;
import com.obdera.chinaacc.exam.zjkj.util.DataLoader;
import com.obdera.chinaacc.exam.zjkj.util.RequestHelper;
import com.obdera.chinaacc.exam.zjkj.util.RequestSigner;
import com.obdera.chinaacc.exam.zjkj.widget.LoadingDialog;
import com.obdera.frame.config.ConfigManager;
import com.obdera.lib.crypto.HashUtil;
import com.obdera.lib.util.NetUtil;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Finds the questions of the screen's mode, then has it load them (loadQuestions()):
 * an exam restores its saved state from paperFile or loads the paper (loadPaper); knowledge
 * practice takes the point's questions (fetching them all first, online, unless the point is
 * downloaded); remedy practice takes the subject's questions the user answered wrong.
 */
class LoadCallbackImpl extends DataLoader {

	private final ExamActivity activity;

	LoadCallbackImpl(ExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void execute() {
		// The extras are read before super.execute(), so the background step can already use
		// siteCourse and point.
		activity.siteCourse = (SiteCourse) activity.getIntent().getSerializableExtra("siteCourse");
		activity.point = (KnowledgePoint) activity.getIntent().getSerializableExtra("point");
		activity.loadingDialog = LoadingDialog.create(activity);
		activity.loadingDialog.setMessage("正在努力加载...");
		activity.loadingDialog.setCanceledOnTouchOutside(false);
		activity.loadingDialog.show();
		super.execute();
	}

	@Override
	protected void doInBackground() {
		QuestionDao dao = new QuestionDao(activity);
		// Collected ids are loaded in every mode, ahead of any question lookup.
		activity.collectedIds = dao.getCollectedIds(activity.uid);
		if ("exam".equals(activity.center)) {
			// A saved snapshot takes priority. When restore() fails, it has already deleted the
			// file, and the code falls through to loading a fresh paper.
			if (activity.paperFile.exists() && restore()) {
				return;
			}
			activity.loadPaper(activity.paper.getPaperViewId(), RequestSigner.getTime());
		} else if ("knowledge".equals(activity.center)) {
			String chapterId = activity.getIntent().getStringExtra("chapterid");
			if (activity.point != null) {
				String pointId = activity.point.getPointId();
				// If the point has no qz_point row with hasDownload "1" and the network is up, its
				// questions are fetched first. When offline, the local lookup runs anyway and may
				// return nothing.
				if (DatabaseUtils.queryNumEntries(DatabaseHelper.getDatabase(activity), "qz_point",
						"pointID = ? AND hasDownload = ?", new String[] { pointId, "1" }) == 0
						&& NetUtil.isNetworkAvailable(activity)) {
					downloadPointQuestions(pointId);
				}
				activity.questionIds = activity.queryQuestionIds(pointId);
			} else if (chapterId != null) {
				activity.questionIds = activity.queryPointQuestions(chapterId);
			}
		} else {
			activity.questionIds = dao.getRemedyQuestionIds(activity.siteCourseId, activity.uid);
		}
	}

	@Override
	protected void onPostExecute() {
		// In exam mode the dialog is never closed here. In practice mode it is closed here only
		// when no ids were found.
		activity.loadQuestions();
		if (!"exam".equals(activity.center)
				&& (activity.questionIds == null || activity.questionIds.isEmpty())) {
			activity.loadingDialog.dismiss();
		}
	}

	/** Reads the exam saved when the user left it; false if the file cannot be read. */
	@SuppressWarnings("unchecked")
	private boolean restore() {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(activity.paperFile));
			ExamSnapshot snapshot;
			// The inner finally closes the stream even when readObject throws.
			try {
				snapshot = (ExamSnapshot) in.readObject();
			} finally {
				in.close();
			}
			// Copies are made, so the activity's collections are fresh mutable maps and lists.
			activity.answerMap = new HashMap<String, List<Integer>>(snapshot.getPickedOptions());
			activity.questionMap = new HashMap<String, Question>(
					snapshot.getQuestionMap());
			activity.questionIds = new ArrayList<String>(snapshot.getQuestionIds());
			activity.questionNumber = activity.questionIds.size();
			activity.currentPosition = snapshot.getCurrentItem();
			activity.timeLimit = snapshot.getTotalTime();
			// The remaining time is the total minus the time already used. For example, a total of
			// 7200 with 1800 used gives 5400.
			activity.timeRemaining = snapshot.getTotalTime() - snapshot.getUsedTime();
			activity.loaded = true;
			return true;
		} catch (Exception e) {
			activity.paperFile.delete();
			return false;
		}
	}

	/**
	 * Fetches all of the point's questions (downQuestionByKnowPoint.shtm, as the point download
	 * does, with no update time) and stores them for the point.
	 */
	private void downloadPointQuestions(String pointId) {
		// The course id comes from the siteCourse extra when it is present, and otherwise from the
		// activity's siteCourseId.
		String courseId = activity.siteCourse == null ? activity.siteCourseId
				: activity.siteCourse.getCourseId();
		String time = RequestSigner.getTime();
		// pkey hashes courseId, pointId, time and the configured personal key joined in that
		// order, using the same time that is sent in the request.
		String pkey = HashUtil.hash(courseId + pointId + time
				+ ConfigManager.getInstance().getProperties().getProperty("personalkey"));
		String reply = RequestHelper.getInstance().request(
				ConfigManager.getInstance().getProperties().getProperty("memberapi")
						+ "/mobile/qzbank/downQuestionByKnowPoint.shtm",
				RequestHelper.getInstance().buildParams(
						new String[] { "pkey", "courseID", "pointID", "time", "updateTime" },
						new String[] { pkey, courseId, pointId, time, "" }));
		// A null or empty reply stores nothing, so the point stays not downloaded and the next
		// load tries the download again.
		if (reply != null && !"".equals(reply)) {
			ChapterCache.getInstance(activity).savePointQuestions(reply);
		}
	}
}
