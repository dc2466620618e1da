/*
 * Draws an exercise-progress ring: an optional pale circle, an arc from startAngle covering
 * progress out of allProgress of a full turn, an optional percentage at the centre, and a bubble
 * bitmap on the ring at popProgress showing the whole part of progress. setProgress stores the
 * value, invalidates and refreshes popText; the other setters only store. During each draw,
 * setPopXY loads the left or right bubble and sets popX and popY for the drawBitmap that follows.
 */
package com.obdera.chinaacc.exam.zjkj.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.obdera.chinaacc.exam.zjkj.R;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

/**
 * 做题进度环
 * 
 */
public class PointExercPressView extends View {

	/** 画笔 */
	private final Paint paint;
	/** 上下文 */
	private final Context context;
	/** 所有资源 */
	private Resources resources;
	/** 气泡显示弹框 */
	private Bitmap popBitmap;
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
	/** 百分比文字纵坐标的缩放比率 */
	private float multiple;
	/** 百分比文字 */
	private String percentText;
	/** 是否显示中间的文字 */
	private boolean displayPercent;
	/** 刷新进度 */
	private float progress;
	/** 初始角度 */
	private float startAngle;
	/** 全部进度 */
	private int allProgress;
	/** 设置内容的边框宽度 */
	private int padding;
	/** 气泡所在位置的进度 */
	private int popProgress;
	/** 气泡数值 */
	private int popNumber;
	/** 当前进度对应的文字 */
	private String popText;
	/** 气泡坐标值的x */
	private float popX;
	/** 气泡坐标值的y */
	private float popY;
	/** 气泡图片的宽度 */
	private int popBitmapWidth;
	/** 气泡图片的高度 */
	private int popBitmapHeight;
	/** 判断是否绘制圆环的标记 */
	private boolean drawCircle;

	public PointExercPressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PointExercPressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		paint = new Paint();
		resources = context.getResources();
		paint.setAntiAlias(true);
		ringWidth = dipToPx(context, 8);
		ringColor = Color.rgb(244, 244, 244);
		progressColor = Color.rgb(176, 196, 222);
		textColor = Color.rgb(137, 157, 234);
		textSize = 60;
		multiple = 0.65f;
		displayPercent = false;
		startAngle = 270;
		allProgress = 100;
		padding = 0;
		popProgress = 0;
		drawCircle = true;
	}

	public void setProgress(float progress) {
		// Accepts 0 to allProgress inclusive; anything else is ignored, leaving the old value and
		// no redraw.
		if (progress >= 0 && progress <= allProgress) {
			this.progress = progress;
			invalidate();
			updatePopText();
		}
	}

	public void setRingColor(int ringColor) {
		this.ringColor = resources.getColor(ringColor);
	}

	public void setProgressColor(int progressColor) {
		this.progressColor = resources.getColor(progressColor);
	}

	public void setTextColor(int color) {
		this.textColor = resources.getColor(color);
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setRingWidthDip(int ringWidthDip) {
		this.ringWidth = dipToPx(context, ringWidthDip);
	}

	public void setMultiple(float multiple) {
		this.multiple = multiple;
	}

	public void setDisplayPercent(boolean displayPercent) {
		this.displayPercent = displayPercent;
	}

	public void setStartPoint(float startPoint) {
		// Degrees as drawArc uses them, clockwise from 3 o'clock; the default 270 starts the arc
		// at 12 o'clock.
		this.startAngle = startPoint;
	}

	public void setAllProgress(int allProgress) {
		this.allProgress = allProgress;
	}

	public void setPadding(int padding) {
		// Takes dip and only insets the ring and bubble in onDraw and setPopXY. It overloads
		// rather than replaces View's four-argument setPadding, so view padding is untouched.
		this.padding = dipToPx(context, padding);
	}

	/**
	 * 设置气泡所在位置进度的方法
	 * 
	 * @param popProgress
	 */
	public void setPopProgress(int popProgress) {
		// Uses the same units as progress and allProgress; 0 hides the bubble.
		this.popProgress = popProgress;
	}

	/**
	 * 设置气泡数值
	 * 
	 * @param number
	 */
	public void setPopNumber(int number) {
		this.popNumber = number;
	}

	public void updatePopText() {
		// The whole part is taken by cutting the string at the decimal point, not by rounding:
		// 42.7 shows 42, and zero or less shows 0.
		this.popText = (progress > 0) ? (progress + "").split("\\.")[0] : "0";
	}

	/**
	 * 设置是否绘制圆环的标记
	 */
	public void setDrawCircle(boolean flag) {
		this.drawCircle = flag;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int center = getWidth() / 2;
		int radius = (center - ringWidth / 2 - padding);
		float percentLeft;
		// textSize only places this baseline: width 300 and textSize 60 give (150 + 30) × 0.65 =
		// 117. The percentage itself is drawn at a fixed 30 dip.
		float percentTop = (center + (textSize / 2)) * multiple;

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(ringColor);
		paint.setStrokeWidth(ringWidth);

		if (drawCircle) {
			// 绘制 圆环
			canvas.drawCircle(center, center, radius, paint);
		}

		// 绘制 进度
		RectF oval = new RectF(center - radius, center - radius, center
				+ radius, center + radius);
		paint.setColor(progressColor);
		// Progress 25 of 100 sweeps 90 degrees, from 12 o'clock to 3 o'clock with the default
		// startAngle.
		canvas.drawArc(oval, startAngle, (progress * 360.0f) / allProgress,
				false, paint);

		// 当前进度对应的百分比
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(textColor);
		paint.setStrokeWidth(0);
		paint.setTextSize(dipToPx(context, 30));
		paint.setTypeface(Typeface.DEFAULT);
		// A zero total shows 0% rather than dividing by zero for the text.
		if (allProgress == 0) {
			percentText = "0%";
		} else {
			double tempP = progress / allProgress;
			BigDecimal b = new BigDecimal(tempP);
			// Rounds up to two places, so 0.421 becomes 0.43 and shows "43%"; any non-zero
			// progress shows at least 1%. The decimal point is moved in BigDecimal, so no binary
			// rounding makes the truncation land one below.
			double result = b.setScale(2, BigDecimal.ROUND_UP)
					.movePointRight(2).doubleValue();
			// doubleValue gives, for example, 43.0, and cutting at the point leaves 43%.
			percentText = (result + "").split("\\.")[0] + "%";
		}

		// 是否需要显示百分比
		float percentWidth = paint.measureText(percentText);
		percentLeft = center - (percentWidth / 2);
		if (displayPercent) {
			canvas.drawText(percentText, percentLeft, percentTop, paint);
		}

		// 绘制气泡及其中的进度
		if (popProgress != 0 && progress != 0) {
			setPopXY(center);
			canvas.drawBitmap(popBitmap, popX, popY, paint);

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setStrokeWidth(0);
			// Here the size is 30 px, not dip as for the percentage above.
			paint.setTextSize(30);
			paint.setTypeface(Typeface.DEFAULT);
			String stringText = progress + "";
			float stringWidth = paint.measureText(stringText);
			canvas.drawText(popText + "", (popBitmapWidth - stringWidth) / 2
					+ popX + 10, popY + popBitmapHeight / 2 + 6, paint);
		}
		super.onDraw(canvas);
	}

	public static int dipToPx(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 圆环上气泡坐标x>=圆半径*sin()+z圆x
	 * 圆环上气泡坐标y>=圆半径*cos()+z圆*1.2+气泡图片高
	 * 
	 * @param center
	 */
	public void setPopXY(int center) {
		// Angles are integer degrees clockwise from 12 o'clock, matching the default startAngle:
		// popProgress 30 of 100 gives 108. The bubble is anchored to the circle of radius center
		// minus padding, not to the ring's centre line.
		int angle = (popProgress * 360) / allProgress;

		// 判断绘制气泡引导符翻转
		if (angle < 180) {
			// The bitmap is loaded before any coordinates are set, since popBitmapWidth and
			// popBitmapHeight below come from it.
			loadPopBitmap(R.drawable.number_bubble_right);
		} else {
			loadPopBitmap(R.drawable.number_bubble_left);
		}

		if (angle > 0 && angle < 90) {
			popX = (float) (center + (center - padding)
					* Math.sin((angle * Math.PI) / 180) - dipToPx(context, 5));
			popY = (float) (center - (center - padding)
					* Math.cos((angle * Math.PI) / 180) - popBitmapHeight);
		} else if (angle == 90) {
			popX = center * 2 - padding - dipToPx(context, 5);
			popY = center - popBitmapHeight;
		} else if (angle > 90 && angle < 180) {
			angle = 180 - angle;
			// Each quadrant folds the angle back to 0–90, then uses sin for the horizontal offset
			// and cos for the vertical offset from the centre. 108 becomes 72: with center 150 and
			// no padding, popX ≈ 150 + 142.7 = 292.7 and popY ≈ 150 + 46.4 − height, so the
			// bubble's bottom edge sits at that point.
			popX = (float) (center + (center - padding)
					* Math.sin((angle * Math.PI) / 180));
			popY = (float) (center + (center - padding)
					* Math.cos((angle * Math.PI) / 180) - popBitmapHeight);
		} else if (angle == 180) {
			popX = center - popBitmapWidth;
			popY = center * 2 - padding - popBitmapHeight;
		} else if (angle > 180 && angle < 270) {
			angle -= 180;
			popX = (float) (center - (center - padding)
					* Math.sin((angle * Math.PI) / 180) - popBitmapWidth);
			popY = (float) (center + (center - padding)
					* Math.cos((angle * Math.PI) / 180) - popBitmapHeight);
		} else if (angle == 270) {
			popX = padding;
			popY = center;
		} else if (angle > 270 && angle < 360) {
			angle = 360 - angle;
			popX = (float) (center - (center - padding)
					* Math.sin((angle * Math.PI) / 180) - popBitmapWidth + dipToPx(
					context, 5));
			popY = (float) (center - (center - padding)
					* Math.cos((angle * Math.PI) / 180) - popBitmapHeight);
		}
	}

	/**
	 * Decodes the raw resource each call and closes its stream; a null result from decodeStream
	 * throws here.
	 */
	public void loadPopBitmap(int resourceId) {
		InputStream in = getResources().openRawResource(resourceId);
		popBitmap = BitmapFactory.decodeStream(in);
		try {
			in.close();
		} catch (IOException e) {
			// the bitmap is already decoded
		}
		// The sizes are kept for setPopXY and for placing the bubble text in onDraw.
		popBitmapWidth = popBitmap.getWidth();
		popBitmapHeight = popBitmap.getHeight();
	}

}
