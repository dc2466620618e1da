/*
 * Swaps ViewPager's private scroller for a DurationScroller by reflection and forwards a duration
 * factor to it.
 */
package com.obdera.chinaacc.exam.zjkj.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import com.obdera.chinaacc.exam.zjkj.util.DurationScroller;

import java.lang.reflect.Field;

/**
 * 自定义viewpager，可调节翻页滚动速度
 * 
 */
public class MyViewPager extends ViewPager {

	private DurationScroller scroller = null;

	public MyViewPager(Context context) {
		super(context);
		initScroller();
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller();
	}

	/**
	 * 重写scroller
	 * 
	 */
	private void initScroller() {
		try {
			// ViewPager's static interpolator is read with get(null) so the replacement eases like
			// the stock scroller. If any reflective step throws, the exception is ignored and the
			// pager keeps its own scroller.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			Field sInterpolator = ViewPager.class
					.getDeclaredField("sInterpolator");
			sInterpolator.setAccessible(true);
			scroller = new DurationScroller(getContext(),
					(Interpolator) sInterpolator.get(null));
			mScroller.set(this, scroller);
		} catch (Exception e) {
		}
	}

	/**
	 * 设置滚动比例
	 * 
	 * @param scrollFactor
	 */
	public void setScrollDurationFactor(double scrollFactor) {
		scroller.setScrollDurationFactor(scrollFactor);
	}
}
