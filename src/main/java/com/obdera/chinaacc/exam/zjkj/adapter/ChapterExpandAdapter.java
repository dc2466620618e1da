/*
 * Maps a ChapterTree onto an ExpandableListView. Group i is chapter i and its children are point
 * list i, so the chapter list and point lists must have the same length and order. Point rows are
 * filled by PointListAdapter.bind, so both adapters draw a point the same way. The list view is
 * kept so that opening one group can close the others.
 */
package com.obdera.chinaacc.exam.zjkj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.entity.Chapter;
import com.obdera.chinaacc.exam.zjkj.entity.ChapterTree;
import com.obdera.chinaacc.exam.zjkj.entity.KnowledgePoint;

/**
 * The chapter list of the knowledge screen: one group per chapter, its knowledge points (with the
 * user's mastery) as children.
 */
public class ChapterExpandAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private final ExpandableListView listView;
	private final ChapterTree tree;

	public ChapterExpandAdapter(Context context, ExpandableListView listView, ChapterTree tree) {
		this.context = context;
		this.listView = listView;
		this.tree = tree;
	}

	@Override
	public int getGroupCount() {
		return tree.getChapters().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The point lists are indexed by group position; fewer point lists than chapters throws
		// here.
		return tree.getPointLists().get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return tree.getChapters().get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return tree.getPointLists().get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are only positions, so hasStableIds reports false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, since each is just the index within its chapter.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_chapter_group, null);
		}
		Chapter chapter = tree.getChapters().get(groupPosition);
		((TextView) convertView.findViewById(R.id.tv_chapter_name)).setText(chapter.getName());
		((TextView) convertView.findViewById(R.id.tv_chapter_state)).setText(isExpanded ? "－" : "＋");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_knowledge_point, null);
		}
		// Uses the same binding as PointListAdapter, so a point row looks alike in both lists.
		PointListAdapter.bind(convertView,
				tree.getPointLists().get(groupPosition).get(childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Points must be selectable for child clicks on them to be delivered.
		return true;
	}

	/** Shows only one chapter open at a time. */
	@Override
	public void onGroupExpanded(int groupPosition) {
		// With chapter 2 open and chapter 4 opened, the loop closes 2 and skips 4, leaving only 4
		// open.
		for (int i = 0; i < getGroupCount(); i++) {
			if (i != groupPosition && listView.isGroupExpanded(i)) {
				listView.collapseGroup(i);
			}
		}
	}
}
