/*
 * Draws a loading ring: a pale full circle, a progress arc that grows from 12 o'clock both ways at
 * once, and the percentage in bold at the centre. setProgress is the only method that redraws, and
 * it also picks the arc colour along five linear bands. Colour setters take resource ids.
 */
package com.obdera.chinaacc.exam.zjkj.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载圆环
 */
public class LoadingCircleViewMain extends View {
	/** 画笔 */
	private final Paint paint;
	// 上下文以及资源
	private final Context context;
	private Resources resources;
	/** 圆环的颜色 */
	private int ringColor;
	/** 进度条的颜色 */
	private int progressColor;
	/** 圆环的宽度 dip */
	private int ringWidth;
	/** 字体的颜色 */
	private int textColor;
	/** 字体的大小 */
	private int textSize;
	/** 刷新进度 */
	private int progress;
	/** 当前进度对应的文字 */
	private String text;

	public LoadingCircleViewMain(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadingCircleViewMain(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		paint = new Paint();
		resources = context.getResources();
		paint.setAntiAlias(true);
		ringWidth = dipToPx(context, 20);
		ringColor = Color.rgb(248, 248, 255);
		progressColor = Color.rgb(255, 38, 115);
		textColor = Color.rgb(203, 203, 203);
		textSize = 12;
	}

	public void setProgress(int progress) {
		// Values outside 0 to 100 are ignored: progress, colour and drawing stay as they were.
		if (progress >= 0 && progress <= 100) {
			this.progress = progress;

			// Each channel is a straight line per band and stays within 0 to 255. Progress 60
			// gives (255, 170, 25), 75 gives (232, 229, 63) and 90 gives (39, 224, 108). Progress
			// 45 is 15 steps into its band, giving (255, 38 + 66, 115 − 45) = (255, 104, 70).
			if (progress >= 0 && progress <= 30) {
				progressColor = Color.rgb(255, 38, 115);
			} else if (progress > 30 && progress <= 60) {

				com.obdera.frame.log.Logger.debug("progress30-60", "" + (progress - 30));
				progressColor = Color.rgb(255,
						(int) (38 + 4.4 * (progress - 30)),
						(115 - 3 * (progress - 30)));
			} else if (progress > 60 && progress <= 75) {
				com.obdera.frame.log.Logger.debug("progress60-75", "" + (progress - 60));
				progressColor = Color.rgb(
						(int) (255 - 1.5 * (progress - 60)),
						(int) (171 + 3.9 * (progress - 60)),
						(int) (24 + 2.6 * (progress - 60)));
			} else if (progress > 75 && progress <= 90) {
				com.obdera.frame.log.Logger.info("progress75-90", "" + (progress - 75));
				progressColor = Color.rgb(
						(int) (232 - 12.86 * (progress - 75)),
						(int) (230 - 0.4 * (progress - 75)),
						(63 + 3 * (progress - 75)));
			} else if (progress > 90 && progress <= 100) {
				com.obdera.frame.log.Logger.info("progress90-100", "" + (progress - 90));
				progressColor = Color.rgb(
						(int) (39 + 5.1 * (progress - 90)),
						(int) (236 - 4.8 * (progress - 90)),
						(int) (108 + 11.6 * (progress - 90)));
			}

			this.invalidate();
		}
	}

	public void setRingColor(int ringColor) {
		this.ringColor = resources.getColor(ringColor);
	}

	public void setProgressColor(int progressColor) {
		// The next setProgress replaces this with its band colour.
		this.progressColor = resources.getColor(progressColor);
	}

	public void setTextColor(int color) {
		this.textColor = resources.getColor(color);
	}

	public void setTextSize(int textSize) {
		// This is in pixels, not dip; it also lowers the baseline by half its value.
		this.textSize = textSize;
	}

	public void setRingWidthDip(int ringWidthDip) {
		this.ringWidth = dipToPx(context, ringWidthDip);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int center = getWidth() / 2;
		int radius = (center - ringWidth / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(ringColor);
		paint.setStrokeWidth(ringWidth);
		// 绘制 圆环
		canvas.drawCircle(center, center, radius, paint);

		// 绘制 进度
		RectF oval = new RectF(center - radius, center - radius,
				center + radius, center + radius);
		paint.setColor(progressColor);
		// Integer maths gives each side progress × 180 / 100 + 5 degrees, one clockwise from 269
		// and one anticlockwise from 271, with 270 being 12 o'clock. Progress 50 gives 95 degrees
		// each way, 0 still leaves an 8-degree mark at the top, and 100 closes the ring.
		canvas.drawArc(oval, 269, progress * 360 / 100 / 2 + 5, false, paint);
		canvas.drawArc(oval, 271, -(progress * 360 / 100 / 2) - 5, false,
				paint);
		// 绘制百分比
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(textColor);
		paint.setStrokeWidth(0);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		text = progress + "%";
		float textWidth = paint.measureText(text);
		// A baseline at the centre plus half the text size roughly centres the digits.
		canvas.drawText(this.text, center - textWidth / 2, textSize / 2 + center,
				paint);
		super.onDraw(canvas);
	}

	public static int dipToPx(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
