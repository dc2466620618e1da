/*
 * Holds two vertical slots from an inflated layout, one for a user trend chart and one for an
 * overall trend chart. initView inflates the layout and keeps both slots. setTrendData asks a
 * TrendChartBuilder to make a chart view for each list that is not null and appends it to the
 * matching slot.
 */
package com.obdera.chinaacc.exam.zjkj.report.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.entity.TrendPoint;

import java.util.ArrayList;

/**
 * 历史记录的View
 */
public class TrendChartPage extends LinearLayout {

	private LinearLayout container;// 总容器
	private LinearLayout userTrend;// 用户的容器
	private LinearLayout otherTrend;// 全体的容器

	private Context context;

	/** 提供在代码里实例化的方法 */
	public TrendChartPage(Context context, ViewPager pager) {
		// The pager argument is not stored; this constructor behaves like the context-only case.
		super(context);
		initView(context);
	}

	/** 提供在布局文件里使用的时候 */
	public TrendChartPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/** 初始化布局内容 */
	private void initView(Context mContext) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Sets the page's own params so it fills its parent, and reuses the same params object for
		// the inflated container.
		this.setLayoutParams(params);
		this.context = mContext;
		container = (LinearLayout) View.inflate(context, R.layout.score_trend_container, null);
		container.setLayoutParams(params);
		userTrend = (LinearLayout) container.findViewById(R.id.user_trend);
		otherTrend = (LinearLayout) container.findViewById(R.id.other_trend);
		// The container is added after the slot lookups; both are kept as fields for setTrendData.
		addView(container);

	}

	/**
	 * 绑定历史的数据
	 * 
	 * @param userlist
	 *            用户的趋势数据
	 * @param alllist
	 *            全体的趋势数据
	 */
	public void setTrendData(ArrayList<TrendPoint> userlist, ArrayList<TrendPoint> alllist) {
		// A new builder is made on each call, and charts are appended without removing earlier
		// ones, so a second call stacks a second chart in each slot.
		TrendChartBuilder trend = new TrendChartBuilder(context);
		// A null list leaves its slot untouched, so one side can be filled alone.
		if (userlist != null) {
			View userChart = trend.buildChart(userlist);
			userTrend.addView(userChart);
		}
		if (alllist != null) {
			View allChart = trend.buildChart(alllist);
			otherTrend.addView(allChart);
		}
	}

}
