/*
 * Builds one report page with two stacked ring gauges, one for the user and one for everyone, each
 * paired with a colored prompt sentence. initView inflates the layout and looks up the child views
 * once. bindReport then copies the four counts from a ReportItem into fields, picks string
 * resources and percent mode from the report tag, and pushes the same values into both prompts and
 * both CycleRelativeLayout gauges. buildPrompt and buildValue read those fields, so they give
 * meaningful output only after bindReport has stored the current item.
 */
package com.obdera.chinaacc.exam.zjkj.report.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.entity.ReportItem;
import com.obdera.frame.log.Logger;

import java.math.BigDecimal;

/**
 * 历史记录的View
 */
public class CyclePage extends LinearLayout {

	private LinearLayout container;// 总容器
	private CycleRelativeLayout userCycle;// 用户的容器
	private CycleRelativeLayout allCycle;// 全体的容器
	private TextView userPrompt;// 用户提示语句
	private TextView allPrompt;// 全体提示语句
	/**
	 * These four counts are written only by bindReport and read by buildValue, which is how the
	 * prompt text and the gauge center text stay in sync.
	 */
	private int userValue;// 用户的值
	private int userTotal;// 用户进度的总数
	private int allValue;// 整体的值
	private int allTotal;// 整体进度的总数
	private Context context;

	/** 提供在代码里实例化的方法 */
	public CyclePage(Context context) {
		super(context);
		initView(context);
	}

	/** 提供在布局文件里使用的时候 */
	public CyclePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/** 初始化布局内容 */
	@SuppressLint("ResourceAsColor")
	void initView(Context context) {
		// Built before inflating because the inflated root is attached with a null parent and so
		// has no layout params of its own.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.context = context;
		container = (LinearLayout) View.inflate(context, R.layout.page_cycle_layout, null);
		container.setLayoutParams(params);
		addView(container);
		userCycle = (CycleRelativeLayout) container.findViewById(R.id.user_cycle);
		// Height 0 with weight 1 on both gauges splits the container's vertical space evenly
		// between user and all.
		userCycle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		allCycle = (CycleRelativeLayout) container.findViewById(R.id.all_cycle);
		allCycle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		userPrompt = (TextView) container.findViewById(R.id.user_prompt_text);
		allPrompt = (TextView) container.findViewById(R.id.all_prompt_text);

	}

	/** 绑定历史的数据 */
	public void bindReport(int reportTag, ReportItem reportItem) {
		// These exercise-time strings and non-percent mode are the defaults, so tag 1 and any
		// unknown tag render as exercise time.
		int userDescId = R.string.user_exerc_time;
		int allDescId = R.string.all_exerc_time;
		int centerDescId = R.string.exerc_time;
		boolean percent = false;// 是否是百分比
		// The fields must be set before the prompts and gauges below are built, because buildValue
		// reads them rather than taking parameters.
		userValue = reportItem.getUserValue();
		userTotal = reportItem.getUserTotal();
		allValue = reportItem.getAllValue();
		allTotal = reportItem.getAllTotal();
		switch (reportTag) {
		case 1:
			break;

		case 2:
			userDescId = R.string.user_master_point;
			allDescId = R.string.all_master_point;
			centerDescId = R.string.master_point;
			percent = true;
			break;
		case 3:
			userDescId = R.string.user_right_trand;
			allDescId = R.string.all_right_trand;
			centerDescId = R.string.right_trand;
			percent = true;
			break;
		case 4:
			userDescId = R.string.user_question_time;
			allDescId = R.string.all_question_time;
			centerDescId = R.string.question_time;
			percent = false;
			break;

		default:
			break;
		}

		// True marks the user side, which selects the user fields and the user text color; false
		// selects the all fields.
		userPrompt.setText(buildPrompt(userDescId, percent, true));
		allPrompt.setText(buildPrompt(allDescId, percent, false));
		userCycle.setDescText(context.getString(centerDescId));
		allCycle.setDescText(context.getString(centerDescId));
		// The center text is produced again by buildValue, so it matches the number shown in the
		// prompt; for example, 7 of 9 in percent mode shows "77%" in both.
		userCycle.setProgressData(userValue, userTotal, R.color.you_color, percent, buildValue(percent, true));
		allCycle.setProgressData(allValue, allTotal, R.color.other_color, percent, buildValue(percent, false));

	}

	/** 为布局动态生成提示语句 */
	private Spanned buildPrompt(int resId, boolean percent, boolean isUser) {
		String str = context.getString(resId);
		String value = buildValue(percent, isUser);
		if ("null".equals(value)) {
			Logger.debug("CyclePage", "-------生成提示语中的参数错误");
		}
		// Each literal segment of the resource string is wrapped in a side-specific color, and
		// only the value is red.
		StringBuffer buffer = new StringBuffer();
		String temp = null;
		int count = 0;
		if (str != null && str.length() > 0) {
			temp = "<font color=#FF1E00>" + value + "</font>";
			// String.split treats "%s" as a regex that matches the literal placeholder and drops
			// trailing empty pieces; "A %s B" gives ["A ", " B"], so the loop emits A, the value,
			// then B.
			String[] pieces = str.split("%s");
			if (pieces != null && pieces.length > 0) {
				for (String piece : pieces) {
					if (isUser) {
						buffer.append("<font color=#00BAFF>" + piece + "</font>");
					} else {
						buffer.append("<font color=#F08172>" + piece + "</font>");
					}
					// The value goes in only after the first piece, so a string with a single
					// placeholder gets it in place and any later placeholders are just removed.
					if (count == 0) {
						buffer.append(temp);
					}
					count++;
				}
			}
		}
		// Html.fromHtml turns the font tags into color spans that the TextView can show.
		return Html.fromHtml(buffer.toString());
	}

	/** 为布局动态生成提示语句需要的值 */
	private String buildValue(boolean percent, boolean isUser) {
		String value = null;
		if (percent) {
			value = isUser ? formatPercent(userValue, userTotal) : formatPercent(allValue, allTotal);
		} else {
			value = isUser ? userValue + "" : allValue + "";
		}
		return value;
	}

	/** 整理百分比格式 */
	private String formatPercent(int userProgress, int userTotal) {
		String str = "0";
		// When the total is zero, the result is "0%".
		if (userTotal != 0) {
			// The ratio is truncated to two decimals and then scaled. For example, 7/9 = 0.777…
			// becomes 0.77, then "77%". Values never round up.
			BigDecimal bd = new BigDecimal(userProgress).divide(new BigDecimal(userTotal), 2, BigDecimal.ROUND_DOWN);
			// movePointRight(2) turns 0.77 into 77 exactly, with no floating-point step, and
			// intValue drops the now-empty fraction.
			str = bd.movePointRight(2).intValue() + "";
		}
		return str + "%";

	}

}
