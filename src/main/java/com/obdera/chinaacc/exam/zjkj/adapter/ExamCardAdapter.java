/*
 * Builds the answer card as a list of question-type rows, each holding square number buttons laid
 * out five per line. getView looks up a type's question ids in typeQuestionIds. numberView colours
 * each id from the result map or from the answer map, depending on mode. open then acts on a tap:
 * in "result" mode it packs the questions and answers into an AnswerSheet for CheckItemActivity,
 * otherwise it hands the id back to the calling activity and finishes it. The context must be an
 * Activity, since a tap casts it to one.
 */
package com.obdera.chinaacc.exam.zjkj.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.activity.CheckItemActivity;
import com.obdera.chinaacc.exam.zjkj.entity.AnswerSheet;
import com.obdera.chinaacc.exam.zjkj.entity.ExamPaper;
import com.obdera.chinaacc.exam.zjkj.entity.ExamQuestion;
import com.obdera.chinaacc.exam.zjkj.entity.Question;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The answer card: one row per question type with the numbers of its questions. On the card
 * (any mode but "result") answered numbers are marked and a tap returns the question id to the
 * exam (result 2000, extra "questionid"). In "result" mode the numbers show right, wrong or not
 * answered, and a tap opens the analysis at that question.
 */
public class ExamCardAdapter extends BaseAdapter {

	/**
	 * Numbers per line: with 12 ids the loop opens a new line at i = 0, 5 and 10, giving lines of
	 * 5, 5 and 2.
	 */
	private static final int PER_LINE = 5;

	private final ArrayList<ExamQuestion> typeGroups;
	private final Map<String, List<String>> typeQuestionIds;
	private final Map<String, List<Integer>> answers;
	private final Context context;
	private final String mode;
	private final ExamPaper result;
	private final ArrayList<String> questionIds;
	private final Map<String, Question> questionMap;

	public ExamCardAdapter(ArrayList<ExamQuestion> typeGroups,
			Map<String, List<String>> typeQuestionIds, Map<String, List<Integer>> answers,
			Context context, String mode, ExamPaper result, ArrayList<String> questionIds,
			Map<String, Question> questionMap) {
		this.typeGroups = typeGroups;
		this.typeQuestionIds = typeQuestionIds;
		this.answers = answers;
		this.context = context;
		this.mode = mode;
		this.result = result;
		this.questionIds = questionIds;
		this.questionMap = questionMap;
	}

	@Override
	public int getCount() {
		return typeGroups == null ? 0 : typeGroups.size();
	}

	@Override
	public Object getItem(int position) {
		return typeGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call instead of reusing convertView, because a reused
		// row would still hold its old number lines and the loop below only appends.
		View view = View.inflate(context, R.layout.item_exam_card_group, null);
		ExamQuestion group = typeGroups.get(position);
		((TextView) view.findViewById(R.id.tv_card_type)).setText(group.getTypeName());
		LinearLayout numbers = (LinearLayout) view.findViewById(R.id.ll_card_numbers);
		List<String> ids = typeQuestionIds.get(group.getType());
		LinearLayout line = null;
		// A type with no entry in typeQuestionIds gets its header and no numbers. line is set
		// before its first use because the first pass has i = 0.
		for (int i = 0; ids != null && i < ids.size(); i++) {
			if (i % PER_LINE == 0) {
				line = new LinearLayout(context);
				line.setOrientation(LinearLayout.HORIZONTAL);
				numbers.addView(line);
			}
			line.addView(numberView(ids.get(i)));
		}
		return view;
	}

	private View numberView(final String questionId) {
		TextView number = new TextView(context);
		int density = (int) context.getResources().getDisplayMetrics().density;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(44 * density, 44 * density);
		params.setMargins(4 * density, 4 * density, 4 * density, 4 * density);
		number.setLayoutParams(params);
		number.setGravity(Gravity.CENTER);
		number.setTextColor(Color.WHITE);
		// The label is the question's position in the whole paper, not within its type, so
		// numbering runs on across rows; an id absent from questionIds would read 0.
		number.setText(String.valueOf(questionIds.indexOf(questionId) + 1));
		int color;
		// In result mode a missing state means not answered, 0 means wrong and any other value
		// means right, so state 1 gives exam_card_right. In other modes an id counts as answered
		// once the answer map has a key for it.
		if ("result".equals(mode)) {
			Integer state = result == null ? null : result.getResultMap().get(questionId);
			if (state == null) {
				color = R.color.exam_card_unanswered;
			} else {
				color = state == 0 ? R.color.exam_card_wrong : R.color.exam_card_right;
			}
		} else {
			color = answers != null && answers.containsKey(questionId) ? R.color.exam_card_answered
					: R.color.exam_card_unanswered;
		}
		number.setBackgroundResource(color);
		number.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(questionId);
			}
		});
		return number;
	}

	private void open(String questionId) {
		Activity activity = (Activity) context;
		if ("result".equals(mode)) {
			AnswerSheet sheet = new AnswerSheet();
			sheet.setQuestionMap(questionMap);
			sheet.setQuestionIds(questionIds);
			if (answers != null) {
				sheet.setAnswerMap(answers);
			}
			Intent intent = new Intent(activity, CheckItemActivity.class);
			intent.putExtra("answer", sheet);
			intent.putExtra("flag", "doProblems");
			// One-based, matching the label on the card.
			intent.putExtra("questionIdIndex", questionIds.indexOf(questionId) + 1);
			activity.startActivity(intent);
		} else {
			Intent data = new Intent();
			data.putExtra("questionid", questionId);
			// The screen that started this one receives the id with result code 2000.
			activity.setResult(2000, data);
			activity.finish();
		}
	}
}
