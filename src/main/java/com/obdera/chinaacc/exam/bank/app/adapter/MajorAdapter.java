/*
 * Feeds a list of Major objects to a list view, one text row per major showing its name, and marks
 * one row as selected. The selected position starts at the position saved in AppPreference and
 * changes only through setSelected; getView applies it on every bind.
 */
package com.obdera.chinaacc.exam.bank.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.exam.bank.R;
import com.obdera.chinaacc.exam.bank.app.entity.Major;
import com.obdera.chinaacc.exam.bank.app.prefs.AppPreference;

import java.util.List;

/**
 * The major list of MajorSelect; the selected row is highlighted.
 */
public class MajorAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<Major> majors;
	private int selected;

	public MajorAdapter(Context context, List<Major> majors) {
		this.inflater = LayoutInflater.from(context);
		this.majors = majors;
		// -1 when no major was saved, which matches no row, so nothing is highlighted at first.
		this.selected = AppPreference.getInstance().getMajorPosition();
	}

	/**
	 * Only stores the position; rows already on screen show the new highlight after
	 * notifyDataSetChanged or another rebind.
	 */
	public void setSelected(int position) {
		selected = position;
	}

	@Override
	public int getCount() {
		return majors.size();
	}

	@Override
	public Object getItem(int position) {
		return majors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_major_select, parent, false);
		}
		TextView nameView = (TextView) convertView.findViewById(R.id.tv_major_name);
		nameView.setText(majors.get(position).getName());
		// Set on every bind, as a recycled row may still carry the highlight of the row it showed
		// before.
		nameView.setSelected(position == selected);
		return convertView;
	}
}
