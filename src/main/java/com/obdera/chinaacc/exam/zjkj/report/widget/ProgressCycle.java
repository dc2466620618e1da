/*
 * Draws a circular progress gauge by hand: a gray full ring, a colored arc for progress out of
 * total starting at the top, and a centered text line. Setters hold colors, total, text and layout
 * tweaks in fields, and onDraw reads them on each pass. setProgress checks the new value against
 * the current total, so setTotal has to be called first. With animSpeed at zero, animateTo stores
 * the value and invalidates at once; otherwise it hands the target to a ProgressAnimator.
 */
package com.obdera.chinaacc.exam.zjkj.report.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.frame.log.Logger;

import java.math.BigDecimal;

/**
 * 环形进度条控件
 */
public class ProgressCycle extends View {

	private final Paint paint = new Paint();
	private Resources resources;
	private int ringWidth;// Ring的宽度
	private int ringColor;// 进度圈的颜色
	private int progressColor;// 进度实体的颜色
	private int textColor;// 文字的颜色
	private int startAngle;// 进度开始的角度
	/**
	 * progress is a float in the same units as total, so the sweep can be fractional.
	 */
	int total;// 进度总数
	float progress;// 当前进度
	private boolean percent;// 文字是否是百分比
	private float numberVertical;// 文字的高度
	private String text;// 文本值
	private int textSize;// 文本的大小
	/**
	 * Zero or less means progress changes at once, with no animation.
	 */
	int animSpeed = 0; // 动画速度

	public ProgressCycle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		resources = context.getResources();
		paint.setAntiAlias(true);
		ringWidth = (int) resources.getDimension(R.dimen.cycle_width);
		Logger.debug("ProgressCycle", "CycleWidth--" + ringWidth);
		ringColor = Color.rgb(245, 245, 245);
		progressColor = Color.rgb(176, 196, 222);
		textColor = Color.rgb(137, 157, 234);
		// In Canvas.drawArc, 0 degrees is three o'clock and angles grow clockwise, so 270 starts
		// the arc at twelve o'clock.
		startAngle = 270;
		total = 50;
		progress = 0;
		animSpeed = 0;
		percent = false;// 设置文字是否是百分比
		numberVertical = 0.65f;// 设置文字的高度
		text = "0";// 设置文本的值
		textSize = (int) resources.getDimension(R.dimen.percent_text_size);// 设置文本大小
	}

	public ProgressCycle(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressCycle(Context context) {
		this(context, null);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new ProgressHandler(this);

	/** 设置当前进度 **/
	public void setProgress(float newProgressPercent) {
		// The range is inclusive at both ends; out-of-range values are only logged, and the drawn
		// progress stays as it was.
		if (newProgressPercent >= 0 && newProgressPercent <= total) {
			animateTo(newProgressPercent);// 调用进度条
		} else {
			Logger.debug("ProgressCycle", "进度参数错误");
		}
	}

	/** 设置进度圈总值 **/
	public void setTotal(int total) {
		this.total = total;
	}

	/** 设置进度圈圈颜色 **/
	public void setRingColor(int color) {
		this.ringColor = resources.getColor(color);
	}

	/** 设置进度圈进度颜色 **/
	public void setProgressColor(int color) {
		this.progressColor = resources.getColor(color);
		// The text color follows the progress color, so the number matches the arc.
		this.textColor = this.progressColor;
	}

	/** 设置进度总值 **/
	public void setAllProgress(int total) {
		this.total = total;
	}

	/** 设置进度条加载速度 **/
	public void setLoadSpeed(int speed) {
		this.animSpeed = speed;
	}

	/**
	 * Resolves the resource id and applies it to both text and arc; CycleRelativeLayout uses this
	 * as the single color setter.
	 */
	public void setTextColor(int color) {
		this.textColor = resources.getColor(color);
		this.progressColor = resources.getColor(color);
	}

	/** 设置文字是否是百分比 */
	public void setPercent(Boolean percent) {
		this.percent = percent;
	}

	/** 设置文字的高度 */
	public void setNumberVertical(float numberVertical) {
		this.numberVertical = numberVertical;
	}

	public void setText(String text) {
		this.text = text;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {

		/** 画圆 */
		int defaultCenter = getWidth() / 2;
		// Subtracting half the stroke keeps the ring inside the view: width 200 and ringWidth 20
		// give center 100 and radius 90, and the stroke covers radii 80 to 100. Only the width is
		// used, so the view is treated as square.
		int defaultRadius = defaultCenter - ringWidth / 2;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(ringColor);
		paint.setStrokeWidth(ringWidth);
		canvas.drawCircle(defaultCenter, defaultCenter, defaultRadius, paint);

		RectF oval = new RectF(defaultCenter - defaultRadius, defaultCenter - defaultRadius, defaultCenter + defaultRadius, defaultCenter
				+ defaultRadius);
		/** 画圆弧 */
		paint.setColor(progressColor);
		// The sweep is the progress fraction of a full turn; progress 25 of total 50 sweeps 180
		// degrees clockwise from the top.
		canvas.drawArc(oval, startAngle, 360 * progress / total, false, paint);

		// textSize / 2 is integer division, and the whole sum is then scaled; center 100 and
		// textSize 40 give 120, and with numberVertical 0.95 that becomes 114.
		float textY = defaultCenter + textSize / 2;
		textY *= numberVertical;
		paint.setStyle(Paint.Style.FILL); // 设置非空心
		paint.setSubpixelText(true); // 设置亚象素
		paint.setColor(textColor);
		// The paint is shared with the ring drawing above, so style and stroke width are reset
		// here before drawing text.
		paint.setStrokeWidth(0);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT); // 设置字体
		// Subtracting half the measured width centers the text horizontally on the ring.
		canvas.drawText(text, defaultCenter - paint.measureText(text) / 2, textY, paint);
		super.onDraw(canvas);
	}

	/** 结合参数生成百分比的字符串 */
	private String getText() {
		String str = "0";
		if (total != 0) {
			double f = progress / total;
			BigDecimal bd = new BigDecimal(f);
			double percent = bd.setScale(2, BigDecimal.ROUND_DOWN).doubleValue() * 100;
			str = (percent + "").split("\\.")[0];
		}
		return percent ? str + "%" : ((int) progress + "");
	}

	/** 更新进度，速度大于0时以动画方式更新 **/
	private void animateTo(float newProgressPercent) {

		// The new value is stored directly and invalidate schedules onDraw to repaint with it.
		if (animSpeed <= 0) {
			progress = newProgressPercent;
			invalidate();// 刷新绘制
		} else {
			// 启动动画线程
			new ProgressAnimator(this, newProgressPercent).start();
		}
	}

	public int getRingWidth() {
		return this.ringWidth;
	}

	public void setRingWidth(int ringWidth) {
		this.ringWidth = ringWidth;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
}
