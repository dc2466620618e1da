/*
 * Shows knowledge point names as plain text rows, recycling views; a null list gives no rows.
 */
package com.obdera.chinaacc.exam.zjkj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.entity.KnowledgePoint;

import java.util.ArrayList;

/** Rows of the knowledge points on the exam result screen (all points or the ones answered wrong). */
public class ResultPointAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<KnowledgePoint> points;

	public ResultPointAdapter(Context context, ArrayList<KnowledgePoint> points) {
		this.context = context;
		this.points = points;
	}

	@Override
	public int getCount() {
		return points == null ? 0 : points.size();
	}

	@Override
	public Object getItem(int position) {
		return points.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The root of item_result_point must be a TextView, because the recycled or inflated view
		// is cast to one and given the point's name directly.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_result_point, null);
		}
		((TextView) convertView).setText(points.get(position).getName());
		return convertView;
	}
}
