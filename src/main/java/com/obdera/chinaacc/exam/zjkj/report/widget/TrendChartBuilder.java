/*
 * buildChart wraps one series in a private ChartView that fills its LinearLayout parent. All
 * drawing happens in the view's onDraw, which uses the list it was given, not a copy. It draws the
 * axes, then the line, then for each point a dot, a rounded score and a label, scaled to the
 * view's current size and the screen density.
 */
package com.obdera.chinaacc.exam.zjkj.report.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.obdera.chinaacc.exam.zjkj.entity.TrendPoint;

import java.util.ArrayList;

/**
 * Builds the line charts of the score trend page: one view per series, the points joined from
 * left (oldest) to right, each with its score above and its label below.
 */
public class TrendChartBuilder {

	private final Context context;

	public TrendChartBuilder(Context context) {
		this.context = context;
	}

	/** A chart of the given points, filling its container. */
	public View buildChart(ArrayList<TrendPoint> points) {
		ChartView chart = new ChartView(context, points);
		chart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return chart;
	}

	/** The line chart itself. */
	private static class ChartView extends View {

		private final ArrayList<TrendPoint> points;
		private final Paint paint = new Paint();
		/**
		 * Converts dp to pixels; for example, the 24 dp margin is 48 px at density 2.
		 */
		private final float density;

		ChartView(Context context, ArrayList<TrendPoint> points) {
			super(context);
			this.points = points;
			this.density = context.getResources().getDisplayMetrics().density;
			paint.setAntiAlias(true);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			float textSize = 11 * density;
			float left = 24 * density;
			float right = getWidth() - 24 * density;
			// top and bottom leave two text heights of room for the scores above and the labels
			// below.
			float top = textSize * 2;
			float bottom = getHeight() - textSize * 2;

			// axes
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(density);
			paint.setColor(Color.rgb(200, 200, 200));
			canvas.drawLine(left, bottom, right, bottom, paint);
			canvas.drawLine(left, top, left, bottom, paint);
			// The axes are drawn even with no points; returning when the view is too short avoids
			// a zero or negative plot height.
			if (points.isEmpty() || bottom <= top) {
				return;
			}

			// the scale: at least 100, or the highest score
			float max = 100;
			// For example, scores 72 and 130 give max 130, so 130 reaches the top. Scores all
			// under 100 keep a 0 to 100 scale.
			for (TrendPoint point : points) {
				max = Math.max(max, point.getScore());
			}
			int count = points.size();
			// For example, a width of 400 px at density 1 with 5 points gives left 24, right 376
			// and a step of 88. A single point is centred instead.
			float stepX = count > 1 ? (right - left) / (count - 1) : 0;
			float[] xs = new float[count];
			float[] ys = new float[count];
			for (int i = 0; i < count; i++) {
				xs[i] = count > 1 ? left + stepX * i : (left + right) / 2;
				// Measured up from bottom: a score of 50 with max 100 sits halfway between bottom
				// and top.
				ys[i] = bottom - (bottom - top) * points.get(i).getScore() / max;
			}

			// the line
			paint.setColor(Color.rgb(0, 186, 255));
			paint.setStrokeWidth(2 * density);
			// Each segment joins a point to the one before it, so a single point draws no line.
			for (int i = 1; i < count; i++) {
				canvas.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i], paint);
			}

			// the points, their scores and labels
			paint.setTextSize(textSize);
			for (int i = 0; i < count; i++) {
				TrendPoint point = points.get(i);
				// The style is reset to FILL because the line was drawn with STROKE.
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.rgb(0, 186, 255));
				canvas.drawCircle(xs[i], ys[i], 3 * density, paint);
				paint.setColor(Color.rgb(255, 30, 0));
				String score = String.valueOf(Math.round(point.getScore()));
				// Subtracting half the measured width centres each text on its point. The score
				// sits half a text height above the dot and the label 1.5 text heights below the
				// axis.
				canvas.drawText(score, xs[i] - paint.measureText(score) / 2, ys[i] - textSize / 2,
						paint);
				paint.setColor(Color.DKGRAY);
				String label = point.getLabel() == null ? "" : point.getLabel();
				canvas.drawText(label, xs[i] - paint.measureText(label) / 2, bottom + textSize * 1.5f,
						paint);
			}
		}
	}
}
