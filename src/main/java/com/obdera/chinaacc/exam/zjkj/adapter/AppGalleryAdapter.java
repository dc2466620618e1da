package com.obdera.chinaacc.exam.zjkj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * The recommended apps of the settings screen's gallery: one icon per item. The items are
 * ImageViews with a fixed size in pixels, as GalleryFlow's cover-flow needs.
 */
public class AppGalleryAdapter extends BaseAdapter {

	private final Context context;
	private final int[] icons;
	private final int size;

	public AppGalleryAdapter(Context context, int[] icons) {
		this.context = context;
		this.icons = icons;
		// This is 72 dp in pixels, rounded to the nearest whole pixel: density 1.5 gives 108.5, so
		// 108; density 1.33 gives 96.26, so 96.
		this.size = (int) (72 * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public int getCount() {
		return icons.length;
	}

	@Override
	public Object getItem(int position) {
		return icons[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only ImageViews are reused; any other recycled view is replaced with a new one.
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView
				: new ImageView(context);
		imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageResource(icons[position]);
		return imageView;
	}
}
