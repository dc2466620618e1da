package com.obdera.chinaacc.exam.zjkj.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a fixed list of page views (the guide pages, the knowledge point pages):
 * page i is the i-th view of the list.
 */
public class KnowledgeViewPageAdapter extends PagerAdapter {

	/**
	 * The list is held as given. Page order follows its order.
	 */
	private final List<View> pageViews;

	private KnowledgeViewPageAdapter(List<View> pageViews) {
		this.pageViews = pageViews;
	}

	/** The adapter for the given pages of the given pager. */
	public static KnowledgeViewPageAdapter newInstance(Context context,
			ViewPager viewPager, List<View> pageViews) {
		return new KnowledgeViewPageAdapter(pageViews);
	}

	@Override
	public int getCount() {
		return pageViews == null ? 0 : pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pageViews.get(position);
		// A page may still be attached from an earlier instantiate. It is detached first because a
		// view takes only one parent.
		if (page.getParent() != null) {
			((ViewGroup) page.getParent()).removeView(page);
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page is only detached. The view stays in the list and is added again when the page
		// comes back.
		container.removeView((View) object);
	}
}
