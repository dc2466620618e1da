/*
 * Feeds the answer card's GridView. The cell count is the size of questionIds, and each cell's
 * colour comes from answerResults, looked up by the id at that position. Both collections are held
 * by reference, not copied.
 */
package com.obdera.chinaacc.exam.zjkj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.exam.zjkj.R;

import java.util.List;
import java.util.Map;

/**
 * The answer card grid: one numbered cell per question, green when answered right, red when
 * answered wrong, grey when not graded. Each item is the question's id.
 */
public class CardGridAdapter extends BaseAdapter {

	private final Context context;
	private final List<String> questionIds;
	private final Map<String, Boolean> answerResults;

	public CardGridAdapter(Context context, List<String> questionIds,
			Map<String, Boolean> answerResults) {
		this.context = context;
		this.questionIds = questionIds;
		this.answerResults = answerResults;
	}

	@Override
	public int getCount() {
		// A null id list gives an empty grid.
		return questionIds == null ? 0 : questionIds.size();
	}

	@Override
	public Object getItem(int position) {
		return questionIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_card_grid, null);
		}
		// The inflated layout's root must itself be a TextView, or this cast fails.
		TextView number = (TextView) convertView;
		// Numbers are one-based, so position 0 shows "1".
		number.setText((position + 1) + "");
		// A missing key gives null, which draws grey. With ids [q1, q2] and results {q1: false},
		// cell 1 is red and cell 2 grey. answerResults itself must not be null.
		Boolean right = answerResults.get(questionIds.get(position));
		int color = right == null ? R.color.a5_card_none
				: (right ? R.color.a5_card_right : R.color.a5_card_wrong);
		number.setBackgroundColor(context.getResources().getColor(color));
		return convertView;
	}
}
