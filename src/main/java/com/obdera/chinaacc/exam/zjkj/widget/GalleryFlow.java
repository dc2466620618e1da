/*
 * Gives a Gallery a cover-flow look. With static transformations on, each child is drawn through a
 * camera matrix that turns it about its vertical axis according to its distance from the gallery's
 * centre, moves it in depth and fades it. Flings become a single D-pad step, moving one item.
 */
package com.obdera.chinaacc.exam.zjkj.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

public class GalleryFlow extends Gallery {

	private Camera mCamera = new Camera();
	/** 控制旋转的最大角度 如果大于 maxRotationAngle 固定角度 */
	private int maxRotationAngle = 60;
	/** 控制翻转的修正值 */
	private int maxZoom = -120;
	/** 中心图片的中心点 */
	private int mCoveflowCenter;

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setStaticTransformationsEnabled(true);
	}

	public int getCenterOfCoverflow() {
		// Width 480 with 20 px padding on each side gives 440 / 2 + 20 = 240.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2
				+ getPaddingLeft();
	}

	public int getCenterOfView(View view) {
		return view.getLeft() + view.getWidth() / 2;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mCoveflowCenter = getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		final int childCenter = getCenterOfView(child);
		// This is the layout-params width, so children need a pixel width here; they must also be
		// ImageViews for the casts below.
		final int childWidth = child.getLayoutParams().width;
		int rotationAngle = 0;

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		// 如果 选中为中，不进行旋转
		if (childCenter == mCoveflowCenter) {
			transformImageBitmap((ImageView) child, t, 0);
		} else {
			// 当前角度
			rotationAngle = (mCoveflowCenter - childCenter);
			if (childCenter < mCoveflowCenter) {
				// 向左旋转
				rotationAngle = (int) ((float) rotationAngle / childWidth * maxRotationAngle);
			} else {
				// 向右旋转
				rotationAngle = (int) ((float) rotationAngle / childWidth * maxRotationAngle);
			}
			// The angle is the offset in child widths times 60, clamped to ±60. A child 100 px
			// left of centre with width 200 turns 30 degrees; one 300 px right gives −90, which is
			// clamped to −60.
			if (Math.abs(rotationAngle) > maxRotationAngle) {
				rotationAngle = (rotationAngle < 0) ? -maxRotationAngle
						: maxRotationAngle;
			}
			transformImageBitmap((ImageView) child, t, rotationAngle);
		}
		return true;
	}

	private void transformImageBitmap(ImageView child, Transformation t,
			int rotationAngle) {
		mCamera.save();
		final Matrix imageMatrix = t.getMatrix();
		final int imageHeight = child.getLayoutParams().height;
		final int imageWidth = child.getLayoutParams().width;
		final int rotation = Math.abs(rotationAngle);

		mCamera.translate(0.0f, 0.0f, 100.0f);

		// 翻转镜头控制
		if (rotation < maxRotationAngle) {
			// 通过这两个数控制动态角度
			float zoomAmount = (float) (maxZoom + (rotation * 1.5));
			// Depth is 100 + (−120 + 1.5 × angle): the centred item sits at −20, nearer than
			// normal, and an item at 40 degrees sits at +40. Alpha falls 2.5 per degree, reaching
			// 180 at 30 degrees.
			mCamera.translate(0.0f, 0.0f, zoomAmount);
			child.setAlpha((int) (255 - (rotation * 2.5)));
		}
		mCamera.rotateY(rotationAngle);
		mCamera.getMatrix(imageMatrix);
		// Shifting the image centre to the origin and back makes the turn pivot on the centre, not
		// the top-left corner.
		imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
		imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
		mCamera.restore();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int kEvent;
		if (isFlingToRight(e1, e2)) {
			// Check if scrolling left
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			// Otherwise scrolling right
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		// A finger moving right gives DPAD_LEFT, the previous item.
		onKeyDown(kEvent, null);
		return true;
	}

	private boolean isFlingToRight(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

}
