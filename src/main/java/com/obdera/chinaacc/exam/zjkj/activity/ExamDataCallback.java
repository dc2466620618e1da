package com.obdera.chinaacc.exam.zjkj.activity;

import com.obdera.chinaacc.exam.zjkj.cache.ChapterCache;
import com.obdera.chinaacc.exam.zjkj.db.QuestionDao;
import com.obdera.chinaacc.exam.zjkj.util.DataLoader;
import com.obdera.chinaacc.exam.zjkj.util.RequestHelper;
import com.obdera.chinaacc.exam.zjkj.util.RequestSigner;
import com.obdera.frame.config.ConfigManager;

import org.json.JSONObject;

/**
 * Gets the intelligent exam's paper: unless an unfinished exam of this course and user is saved
 * (it is restored instead), the server composes a paper (getIntelligentPaper.shtm), its questions
 * are stored, and questionIds takes their ids. Then the screen loads the pages.
 */
class ExamDataCallback extends DataLoader {

	private final IntelligentExamActivity activity;

	ExamDataCallback(IntelligentExamActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void doInBackground() {
		// 4 is the intelligent exam's centre, as ExamActivity names it ("智能组卷").
		activity.flagCenter = "4";
		// When a saved exam exists, no paper is requested and questionIds is left alone.
		// checkSavedExam then goes on to the restore.
		if (activity.examFile.exists()) {
			return;
		}
		String time = RequestSigner.getTime();
		RequestHelper helper = RequestHelper.getInstance();
		String reply = helper.request(ConfigManager.getInstance().getProperties()
				.getProperty("memberapi") + "/mobile/qzbank/getIntelligentPaper.shtm",
				helper.buildParams(new String[] { "uid", "siteCourseID", "time", "pkey", "majorid" },
						new String[] { activity.uid, activity.siteCourseId, time,
								RequestSigner.sign(time),
								ConfigManager.getInstance().getProperties().getProperty("majorid") }));
		// Reply: a paper in the getPaperPartInfoByPaperViewID.shtm shape (see
		// ChapterCache.parsePaper): {"code":"1","paperID":"..","limitTime":"..","partList":[{"partID",
		// "typeName","typeDesc","questionType","questionList":[question,...]},...]}, each question
		// with its "limitTime" (the seconds it adds to the exam's time).
		if (reply != null && !"".equals(reply)) {
			try {
				// The paper is stored first, so the lookup by its paperID finds the questions just
				// saved.
				ChapterCache.getInstance(activity).parsePaper(reply);
				activity.questionIds = new QuestionDao(activity).findQuestionIds(new JSONObject(reply)
						.getString("paperID"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPostExecute() {
		activity.checkSavedExam();
	}
}
