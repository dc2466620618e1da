/*
 * Binds a list of QuestionEntity objects to FAQ rows, each showing the question's content and its
 * answer, or the faq_no_answer string when the answer is null or empty. The adapter works on the
 * very list given to its constructor, so setData also changes the caller's list.
 */
package com.obdera.chinaacc.exam.bank.faq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.exam.bank.R;
import com.obdera.chinaacc.exam.bank.faq.entity.QuestionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the FAQ list: the question and its answer (or a waiting note).
 */
public class QuestionAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final ArrayList<QuestionEntity> questions;

	public QuestionAdapter(Context context, ArrayList<QuestionEntity> questions) {
		this.inflater = LayoutInflater.from(context);
		this.questions = questions;
	}

	/** Replaces the rows with the given questions. */
	public void setData(List<QuestionEntity> data) {
		// Copied first so that passing the adapter's own list does not get emptied by the clear
		// below; a null argument throws here before anything is changed.
		List<QuestionEntity> rows = new ArrayList<QuestionEntity>(data);
		questions.clear();
		questions.addAll(rows);
		notifyDataSetChanged();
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
			convertView = inflater.inflate(R.layout.item_faq_question, parent, false);
		}
		QuestionEntity question = questions.get(position);
		((TextView) convertView.findViewById(R.id.tv_faq_question)).setText(question.getContent());
		TextView answerView = (TextView) convertView.findViewById(R.id.tv_faq_answer);
		if (question.getAnswer() == null || question.getAnswer().length() == 0) {
			answerView.setText(R.string.faq_no_answer);
		} else {
			answerView.setText(question.getAnswer());
		}
		return convertView;
	}
}
