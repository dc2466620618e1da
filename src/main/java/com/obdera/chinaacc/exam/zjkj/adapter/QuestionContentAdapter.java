/*
 * Renders a question's options for review, with no click handling. Each row's letter is checked
 * against the question's right-answer and user-answer strings, and the row background shows which
 * group the option falls in.
 */
package com.obdera.chinaacc.exam.zjkj.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.entity.Question;
import com.obdera.chinaacc.exam.zjkj.util.HtmlImageLoader;

/**
 * The option rows of a question on the analysis pages, read only: the right options are marked
 * green, the user's other picks red.
 */
public class QuestionContentAdapter extends BaseAdapter {

	private final Context context;
	private final Question question;
	private final Html.ImageGetter imageGetter = new HtmlImageLoader();

	public QuestionContentAdapter(Context context, Question question) {
		this.context = context;
		this.question = question;
	}

	@Override
	public int getCount() {
		return question.getOptions().size();
	}

	@Override
	public Object getItem(int position) {
		return question.getOptions().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_exam_option, null);
		}
		// Position 0 is A, 1 is B and so on; this letter is what the answer strings are searched
		// for.
		String label = String.valueOf((char) ('A' + position));
		TextView labelView = (TextView) convertView.findViewById(R.id.tv_option_label);
		TextView contentView = (TextView) convertView.findViewById(R.id.tv_option_content);
		labelView.setText(label);
		contentView.setText(Html.fromHtml(question.getOptions().get(position), imageGetter, null));
		String rightAnswer = question.getRightAnswer();
		String userAnswer = question.getUserAnswer();
		// The right answer is tested first, so an option that is both right and picked stays
		// green. With right answer "AC" and user answer "AB", A and C are green, B is red and D is
		// plain.
		if (rightAnswer != null && rightAnswer.contains(label)) {
			convertView.setBackgroundResource(R.color.a6_option_right);
		} else if (userAnswer != null && userAnswer.contains(label)) {
			convertView.setBackgroundResource(R.color.a6_option_wrong);
		} else {
			convertView.setBackgroundResource(R.color.trans);
		}
		return convertView;
	}
}
