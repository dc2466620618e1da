/*
 * Lists knowledge points by name in item_history_point rows, recycling views. A null list gives no
 * rows, and getItem returns the KnowledgePoint for a row.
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

/**
 * The knowledge points of the history screen's wrong-question and favourite lists, one row per
 * point in list order, showing the point's name.
 */
public class WrongQuestionAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<KnowledgePoint> points;

	private WrongQuestionAdapter(Context context, ArrayList<KnowledgePoint> points) {
		this.context = context;
		this.points = points;
	}

	/**
	 * Instances come only from this factory, since the constructor is private.
	 */
	public static WrongQuestionAdapter create(Context context, ArrayList<KnowledgePoint> points) {
		return new WrongQuestionAdapter(context, points);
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
		if (convertView == null) {
			// The inflated layout must contain tv_point_name, which receives the point's name
			// below.
			convertView = View.inflate(context, R.layout.item_history_point, null);
		}
		KnowledgePoint point = points.get(position);
		((TextView) convertView.findViewById(R.id.tv_point_name)).setText(point.getName());
		return convertView;
	}
}
