/*
 * Draws a light grey ring with five coloured arcs over it, each arc's sweep being its weight over
 * allProgress of a full turn. Colours, weights and start angles are parallel arrays read by the
 * same index in onDraw. The setters only store values and do not call invalidate, so changes
 * appear at the next redraw.
 */
package com.obdera.chinaacc.exam.zjkj.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obdera.chinaacc.exam.zjkj.R;

public class CycleBgView extends View {
	/** 画笔 */
	private final Paint paint;
	// 上下文以及资源
	private final Context context;
	private Resources resources;
	/** 圆环的颜色 */
	private int ringColor;
	/** 圆环的宽度 dip */
	private int ringWidth;
	/** 弧图颜色值id */
	private int[] arcColorIds;
	/** 弧图权重 */
	private int[] arcWeights;
    /**弧图开始角度*/
    private int[] arcStartAngles;
	/** 总分 */
	private int allProgress;

	public CycleBgView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CycleBgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		paint = new Paint();
		resources = context.getResources();
		paint.setAntiAlias(true);
		ringWidth = dipToPx(context, 9);
		ringColor = Color.rgb(244, 244, 244);
		allProgress = 5;
		arcWeights = new int[] { 1, 1, 1, 1, 1 };
		arcColorIds = new int[] { R.color.user_level_cycle_red,
				R.color.user_level_cycle_orange,
				R.color.user_level_cycle_yellow,
                R.color.user_level_cycle_green,
                R.color.user_level_cycle_blue };
		// 每个弧的起始角度(分成5份)
		 arcStartAngles = new int[] { 140, 212, 284, 356, 68 };
	}

	public void setRingColor(int ringColor) {
		// Takes a colour resource id, not a colour value.
		this.ringColor = resources.getColor(ringColor);
	}

	public void setRingWidthDip(int ringWidthDip) {
		this.ringWidth = dipToPx(context, ringWidthDip);
	}

	public void setAllProgress(int allProgress) {
		this.allProgress = allProgress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int center = getWidth() / 2;
		// Half the stroke is subtracted so its outer edge stays inside the view: width 200 and
		// ringWidth 18 give radius 91. The width sets both axes.
		int radius = center - ringWidth / 2;

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(ringColor);
		paint.setStrokeWidth(ringWidth);
		// 绘制 圆环
		canvas.drawCircle(center, center, radius, paint);

		// 绘制 弧图
		for (int i = 0; i < arcWeights.length; i++) {
			RectF oval = new RectF(center - radius, center - radius, center
					+ radius, center + radius);
			paint.setColor(resources.getColor(arcColorIds[i]));
			canvas.drawArc(oval, arcStartAngles[i], 360.0f * arcWeights[i]
					/ allProgress, false, paint);
		}
		super.onDraw(canvas);
	}

	public static int dipToPx(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
