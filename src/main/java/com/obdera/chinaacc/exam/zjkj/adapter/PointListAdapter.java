/*
 * Lists knowledge points in item_knowledge_point rows, recycling views. The row filling lives in
 * the static bind, so other code in this package can fill the same layout from a KnowledgePoint.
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

/** Knowledge points with the user's mastery, one row each; getItem gives the point. */
public class PointListAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<KnowledgePoint> points;

	public PointListAdapter(Context context, ArrayList<KnowledgePoint> points) {
		this.context = context;
		this.points = points;
	}

	@Override
	public int getCount() {
		// points must be non-null, as size() is called on it directly.
		return points.size();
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
			convertView = View.inflate(context, R.layout.item_knowledge_point, null);
		}
		bind(convertView, points.get(position));
		return convertView;
	}

	/** Shows a point's name, mastery and question count in an item_knowledge_point row. */
	static void bind(View row, KnowledgePoint point) {
		((TextView) row.findViewById(R.id.tv_point_name)).setText(point.getName());
		// A missing mastery (null, empty or the text "null") shows as 0%. Any other value gets a
		// percent sign, so "85" reads 85%. The question count is followed by 题.
		String percentage = point.getPercentage();
		((TextView) row.findViewById(R.id.tv_point_percentage)).setText(
				percentage == null || "".equals(percentage) || "null".equals(percentage) ? "0%"
						: percentage + "%");
		((TextView) row.findViewById(R.id.tv_point_count)).setText(point.getQuestionCount() + "题");
	}
}
