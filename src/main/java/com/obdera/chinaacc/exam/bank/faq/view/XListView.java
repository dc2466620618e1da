/*
 * Extends ListView with touch tracking: each gesture's vertical travel is measured from its
 * ACTION_DOWN position, and on release a long enough pull down at the top starts a refresh while a
 * long enough pull up at the end asks for more rows. A text hint in a header row shows pull and
 * refresh progress, and a text footer offers load-more when enabled. The refreshing flag stays set
 * from onRefresh until stopRefresh, and during that time no pull starts a new refresh or
 * load-more.
 */
package com.obdera.chinaacc.exam.bank.faq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.exam.bank.R;

/**
 * A ListView that calls Listener.onRefresh when it is pulled down at its top, and Listener.onLoadMore when it is
 * pulled up at its end or its "load more" footer is tapped. Each can be switched on and off.
 */
public class XListView extends ListView {

	public interface Listener {
		void onRefresh();

		void onLoadMore();
	}

	private Listener listener;
	private boolean pullRefreshEnable;
	private boolean pullLoadEnable;
	private boolean refreshing;
	/**
	 * -1 means no start point is known; a move without a preceding down in this view takes its own
	 * position instead.
	 */
	private float downY = -1;
	/**
	 * 60 dp in pixels: at a density of 2.0 a pull must travel more than 120 px.
	 */
	private final int pullDistance;
	private TextView headerView;
	private TextView footerView;

	public XListView(Context context) {
		super(context);
		pullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		initHeaderAndFooter(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		initHeaderAndFooter(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		pullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		initHeaderAndFooter(context);
	}

	private void initHeaderAndFooter(Context context) {
		// Each hint sits in a wrapping container, so the container takes no room while the hint is gone.
		LinearLayout header = new LinearLayout(context);
		headerView = createHint(context);
		header.addView(headerView);
		// Added as not selectable, with no data object.
		addHeaderView(header, null, false);
		LinearLayout footer = new LinearLayout(context);
		footerView = createHint(context);
		footerView.setText(R.string.xlistview_load_more);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pullLoadEnable && listener != null) {
					listener.onLoadMore();
				}
			}
		});
		footer.addView(footerView);
		addFooterView(footer, null, false);
	}

	private TextView createHint(Context context) {
		TextView hint = new TextView(context);
		hint.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		hint.setGravity(Gravity.CENTER);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		hint.setPadding(padding, padding, padding, padding);
		hint.setVisibility(View.GONE);
		return hint;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			headerView.setVisibility(View.GONE);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** Sets the listener; viewId is the id of this list in its layout. */
	public void setListener(Listener listener, int viewId) {
		this.listener = listener;
	}

	/** Ends the refresh started by a pull down and hides its hint. */
	public void stopRefresh() {
		refreshing = false;
		headerView.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY < 0) {
				downY = ev.getRawY();
			}
			if (pullRefreshEnable && !refreshing && atTop() && ev.getRawY() - downY > 0) {
				headerView.setText(ev.getRawY() - downY > pullDistance ? R.string.xlistview_release_refresh
						: R.string.xlistview_pull_refresh);
				headerView.setVisibility(View.VISIBLE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release without a known start counts as no travel. Example at density 3.0
			// (pullDistance 180): down at y 500 and up at y 300 give distance -200, so at the end
			// of the list onLoadMore runs.
			float distance = downY < 0 ? 0 : ev.getRawY() - downY;
			downY = -1;
			if (pullRefreshEnable && !refreshing && atTop() && distance > pullDistance && listener != null) {
				refreshing = true;
				headerView.setText(R.string.xlistview_refreshing);
				headerView.setVisibility(View.VISIBLE);
				listener.onRefresh();
			} else if (!refreshing) {
				// Any release that starts no refresh hides the pull hint again.
				headerView.setVisibility(View.GONE);
				if (pullLoadEnable && atEnd() && -distance > pullDistance && listener != null) {
					listener.onLoadMore();
				}
			}
			break;
		default:
			break;
		}
		// The event always goes on to ListView, so scrolling and clicks work as usual during
		// pulls.
		return super.onTouchEvent(ev);
	}

	private boolean atTop() {
		// True for an empty list, or when row 0 is shown with its top not scrolled above the
		// list's edge.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	private boolean atEnd() {
		// Positions include the header and footer rows, so this holds once the footer row is on
		// screen.
		return getLastVisiblePosition() >= getCount() - 1;
	}
}
