/*
 * Shows the options of one question as lettered rows and records taps in the shared answer map,
 * keyed by question id. getView highlights a row when its index is in that question's pick list.
 * pick updates the list, redraws the rows and reports the question id to the handler so the owning
 * screen can react. For a single-answer question it also schedules a turn to the next pager page.
 */
package com.obdera.chinaacc.exam.zjkj.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.entity.Question;
import com.obdera.chinaacc.exam.zjkj.util.HtmlImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The option rows of one question. A tap records the pick in the answer map (question id → picked
 * indexes, 0 = A): a multiple-choice question (type "2" or "21") toggles the option, any other
 * question keeps only the tapped option and turns to the next page. Each pick sends
 * MSG_OPTION_PICKED (obj = question id) to the handler.
 */
public class ExamQuestionAdapter extends BaseAdapter {

	public static final int MSG_OPTION_PICKED = 300;

	private final Context context;
	private final Question question;
	private final Map<String, List<Integer>> answerMap;
	private final ViewPager viewPager;
	private final Handler handler;
	private final Html.ImageGetter imageGetter = new HtmlImageLoader();

	public ExamQuestionAdapter(Context context, Question question,
			Map<String, List<Integer>> answerMap, ViewPager viewPager, Handler handler) {
		this.context = context;
		this.question = question;
		this.answerMap = answerMap;
		this.viewPager = viewPager;
		this.handler = handler;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_exam_option, null);
		}
		TextView labelView = (TextView) convertView.findViewById(R.id.tv_option_label);
		TextView contentView = (TextView) convertView.findViewById(R.id.tv_option_content);
		// Letters follow row order: position 0 is A and position 2 is C.
		labelView.setText(String.valueOf((char) ('A' + position)));
		contentView.setText(Html.fromHtml(question.getOptions().get(position), imageGetter, null));
		List<Integer> picked = answerMap.get(question.getQuestionId());
		boolean selected = picked != null && picked.contains(position);
		convertView.setBackgroundResource(selected ? R.color.exam_option_selected : R.color.trans);
		labelView.setSelected(selected);
		// The listener is set again on every bind, so a recycled row always picks its current
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pick(position);
			}
		});
		return convertView;
	}

	private void pick(int position) {
		String id = question.getQuestionId();
		boolean multiple = "2".equals(question.getQuestionType())
				|| "21".equals(question.getQuestionType());
		List<Integer> picked = answerMap.get(id);
		if (multiple) {
			if (picked == null) {
				picked = new ArrayList<Integer>();
			}
			if (picked.contains(position)) {
				// The index is boxed with Integer.valueOf so the matching value is removed;
				// remove(int) would drop the element at that index instead.
				picked.remove(Integer.valueOf(position));
			} else {
				picked.add(position);
			}
			// Unticking the last option removes the key, so the question reads as unanswered again
			// wherever containsKey is checked.
			if (picked.isEmpty()) {
				answerMap.remove(id);
			} else {
				answerMap.put(id, picked);
			}
		} else {
			// A new list replaces any earlier pick, so a single-answer question never holds more
			// than one index.
			picked = new ArrayList<Integer>();
			picked.add(position);
			answerMap.put(id, picked);
			// After 300 ms the pager moves on one page, unless it has no adapter or already shows
			// its last page.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (viewPager.getAdapter() != null
							&& viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
						viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
					}
				}
			}, 300);
		}
		// Redraws the rows so the highlight follows the new picks before the handler is told.
		notifyDataSetChanged();
		handler.obtainMessage(MSG_OPTION_PICKED, id).sendToTarget();
	}
}
