/*
 * Produces one text-based row per question for the result card. The constructor fixes the question
 * list. getView takes each question's result state from the ExamPaper's result map, its option
 * texts from the options map and the user's picks from the picks map, all keyed by question id.
 */
package com.obdera.chinaacc.exam.zjkj.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.entity.ExamPaper;
import com.obdera.chinaacc.exam.zjkj.entity.Question;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The answer card of the exam result screen: one row per question with its number coloured by the
 * result (green right, red wrong, grey not answered), the question, its options when they are
 * given, the user's answer and the right answer. The questions are the given list, or, when it is
 * null, the sheet's ids looked up in its question map.
 */
public class ResultCardAdapter extends BaseAdapter {

	private final ArrayList<Question> questions;
	private final Map<String, List<String>> options;
	private final Map<String, List<Integer>> picks;
	private final Context context;
	private final ExamPaper result;

	public ResultCardAdapter(ArrayList<Question> questions, Map<String, List<String>> options,
			Map<String, List<Integer>> picks, Context context, String mode, ExamPaper result,
			ArrayList<String> questionIds, Map<String, Question> questionMap) {
		// When no list is given, one is built from questionIds in order, skipping ids that have no
		// entry in questionMap. questionMap must then be non-null whenever questionIds has
		// entries.
		if (questions == null) {
			questions = new ArrayList<Question>();
			for (int i = 0; questionIds != null && i < questionIds.size(); i++) {
				Question question = questionMap.get(questionIds.get(i));
				if (question != null) {
					questions.add(question);
				}
			}
		}
		this.questions = questions;
		this.options = options;
		this.picks = picks;
		this.context = context;
		this.result = result;
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_result_card, null);
		}
		Question question = questions.get(position);
		String id = question.getQuestionId();
		TextView number = (TextView) convertView.findViewById(R.id.tv_result_number);
		// Numbers run by row position, so skipped questions leave no gaps.
		number.setText((position + 1) + "");
		// No result, or no state for the id, gives the none colour; 0 gives wrong and any other
		// value gives right.
		Integer state = result == null ? null : result.getResultMap().get(id);
		number.setBackgroundResource(state == null ? R.color.a5_card_none
				: (state == 0 ? R.color.a5_card_wrong : R.color.a5_card_right));

		// HTML is reduced to trimmed plain text, and a null body becomes empty. Each option
		// follows on its own line as "A. ...", "B. ..." and so on.
		StringBuilder text = new StringBuilder(Html.fromHtml(question.getContent() == null ? ""
				: question.getContent()).toString().trim());
		List<String> optionTexts = options == null ? null : options.get(id);
		for (int i = 0; optionTexts != null && i < optionTexts.size(); i++) {
			text.append('\n').append((char) ('A' + i)).append(". ")
					.append(Html.fromHtml(optionTexts.get(i)).toString().trim());
		}
		((TextView) convertView.findViewById(R.id.tv_result_content)).setText(text);

		StringBuilder answer = new StringBuilder();
		List<Integer> picked = picks == null ? null : picks.get(id);
		// Picked indexes become letters in stored order, so [0, 2] gives AC; with no picks the
		// line says 未作答.
		for (int i = 0; picked != null && i < picked.size(); i++) {
			answer.append((char) ('A' + picked.get(i)));
		}
		((TextView) convertView.findViewById(R.id.tv_result_answer)).setText("你的答案："
				+ (answer.length() == 0 ? "未作答" : answer) + "    正确答案："
				+ question.getRightAnswer());
		return convertView;
	}
}
