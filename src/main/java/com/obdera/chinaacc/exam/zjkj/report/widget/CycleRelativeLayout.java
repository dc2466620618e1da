/*
 * Hosts a ProgressCycle ring together with a ring image, a count label and a title label, all
 * built in code and centered in a RelativeLayout. The constructors all run initChildren, which
 * adds the children in drawing order and chains the labels below one another by fixed view ids.
 * setProgressData passes value, total, color and text to the ring, then hides every helper child,
 * so after binding only the ring is visible.
 */
package com.obdera.chinaacc.exam.zjkj.report.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.frame.log.Logger;

/**
 * 布局中的进度条的容器
 */
@SuppressLint("ResourceAsColor")
public class CycleRelativeLayout extends RelativeLayout {

	private ProgressCycle progressCycle;// 进度条控件
	private Context context;
	private ImageView ringImage;// 进度线
	private TextView countText;// 计数文字
	private TextView descText;// 标题文字
	/**
	 * Fixed ids are needed so that the RelativeLayout BELOW rules in addCountText and addDescText
	 * can refer to the ring image and the count text.
	 */
	private static int ringId = 1005;// 进度线的ID
	private static int countId = 1002;// 计数文字ID

	public CycleRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initChildren();
	}

	public CycleRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initChildren();
	}

	public CycleRelativeLayout(Context context) {
		super(context);
		this.context = context;
		initChildren();
	}

	private void initChildren() {
		// Children are added in this order and later ones draw on top, so the ProgressCycle covers
		// the ring image and the labels stack below it.
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addRingImage();
		addProgressCycle();
		addCountText();
		addDescText();
	}

	/** 产生一个进度条的控件的view */
	private void addProgressCycle() {
		// getDimension returns pixels, and the cast truncates the fraction, so the ring is a
		// square of whole pixels.
		int cycleSize = (int) context.getResources().getDimension(R.dimen.cycle_size);
		progressCycle = new ProgressCycle(context);
		Logger.debug("CycleRelativeLayout", "CycleSize---" + cycleSize);
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(cycleSize, cycleSize);
		layoutParams.addRule(CENTER_HORIZONTAL);
		layoutParams.addRule(CENTER_VERTICAL);
		progressCycle.setLayoutParams(layoutParams);
		addView(progressCycle);
	}

	/** 产生一个进度线的view */
	private void addRingImage() {
		ringImage = new ImageView(context);
		ringImage.setId(ringId);
		ringImage.setImageResource(R.drawable.ring_line);
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(CENTER_HORIZONTAL);
		layoutParams.addRule(CENTER_VERTICAL);
		ringImage.setLayoutParams(layoutParams);
		addView(ringImage);
	}

	/** 产生一个计数文字的view */
	private void addCountText() {
		countText = new TextView(context);
		countText.setId(countId);
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// This works only because addRingImage has already run and set ringId on the image.
		layoutParams.addRule(BELOW, ringId);
		layoutParams.addRule(CENTER_HORIZONTAL);
		// The padding is in raw pixels, not dp, so the gap changes with screen density.
		countText.setPadding(0, 15, 0, 0);
		countText.setTextColor(context.getResources().getColor(R.color.desc_text_color));
		countText.setLayoutParams(layoutParams);
		addView(countText);
	}

	/** 产生一个标题文字的view */
	private void addDescText() {
		descText = new TextView(context);
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(BELOW, countId);
		layoutParams.addRule(CENTER_HORIZONTAL);
		descText.setLayoutParams(layoutParams);
		descText.setTextColor(context.getResources().getColor(R.color.desc_text_color));
		// getDimension returns pixels, so the size is set in pixels.
		descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.cycle_desc_size));
		addView(descText);
	}

	/**
	 * 绑定进度条的数据
	 * 
	 * @param value
	 *            进度的值
	 * @param total
	 *            进度的总值
	 * @param colorId
	 *            颜色资源ID
	 * @param percent
	 *            中间文字是否是百分比
	 * @param progressText
	 *            中间显示的文字
	 */
	public void setProgressData(int value, int total, int colorId, boolean percent, String progressText) {
		// colorId is a resource id; ProgressCycle resolves it to a color and uses it for both the
		// arc and the text.
		progressCycle.setTextColor(colorId);
		progressCycle.setTotal(total);
		progressCycle.setPercent(percent);
		// ProgressCycle.setProgress logs and ignores values above total, so the value is clamped
		// here; for example, 12 of 10 draws a full ring.
		if (value > total) {
			progressCycle.setProgress(total);
		} else {
			progressCycle.setProgress(value);
		}
		progressCycle.setText(progressText);
		// The count label keeps the unclamped value, so 12 of 10 reads "12/10".
		countText.setText(value + "/" + total);
		// 0.95 scales the text baseline, which moves the center text lower than the default of
		// 0.65.
		progressCycle.setNumberVertical(0.95f);// 修改中间文字的高度
		// All three helpers are hidden on every bind, so setDescText changes text that is not
		// shown once data has been bound.
		ringImage.setVisibility(GONE);
		countText.setVisibility(GONE);
		descText.setVisibility(GONE);
	}

	/** 修改标题文字 */
	public void setDescText(String string) {
		descText.setText(string);
	}

}
