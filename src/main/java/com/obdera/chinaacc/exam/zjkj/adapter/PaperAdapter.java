/*
 * Binds a list of papers to item_paper rows. Name and summary come from the Paper object, while
 * the download state is queried from the qz_paper table by the row's paper id on each bind.
 */
package com.obdera.chinaacc.exam.zjkj.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.db.DatabaseHelper;
import com.obdera.chinaacc.exam.zjkj.entity.Paper;

import java.util.ArrayList;

/**
 * Rows of a paper list (mock or past-year papers): the paper's name, its year, score and time
 * limit, and whether it is downloaded (read from qz_paper on each draw, so a refresh shows a
 * download made meanwhile).
 */
public class PaperAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<Paper> papers;

	private PaperAdapter(Context context, ArrayList<Paper> papers) {
		this.context = context;
		this.papers = papers;
	}

	public static PaperAdapter create(Context context, ArrayList<Paper> papers) {
		return new PaperAdapter(context, papers);
	}

	@Override
	public int getCount() {
		return papers == null ? 0 : papers.size();
	}

	@Override
	public Object getItem(int position) {
		return papers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_paper, null);
		}
		// The summary line joins year, total score and time limit in minutes with fixed labels.
		Paper paper = papers.get(position);
		((TextView) convertView.findViewById(R.id.tv_paper_name)).setText(paper.getName());
		((TextView) convertView.findViewById(R.id.tv_paper_info)).setText(paper.getPaperYear()
				+ "  总分 " + paper.getTotalScore() + "  时限 " + paper.getLimitMinute() + " 分钟");
		// One query runs per bind. The flag is stored as a string, so only the text "1" counts as
		// downloaded.
		Cursor cursor = DatabaseHelper.getDatabase(context).query("qz_paper",
				new String[] { "hasDownload" }, "paperID=?",
				new String[] { paper.getPaperId() }, null, null, null);
		// No matching row, or any other value, shows 未下载. The cursor is closed right after
		// reading, so no cursor stays open per row.
		boolean downloaded = cursor.moveToNext() && "1".equals(cursor.getString(0));
		cursor.close();
		((TextView) convertView.findViewById(R.id.tv_paper_state)).setText(downloaded ? "已下载" : "未下载");
		return convertView;
	}
}
