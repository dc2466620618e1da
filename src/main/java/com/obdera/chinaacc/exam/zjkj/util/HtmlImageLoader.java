package com.obdera.chinaacc.exam.zjkj.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Html;
import android.util.Base64;

import java.io.InputStream;
import java.net.URL;

/**
 * Gives Html.fromHtml the images of question texts: data: URIs and local files are decoded; web
 * images are fetched when the text is built off the main thread. An image that cannot be had
 * takes no space.
 */
public class HtmlImageLoader implements Html.ImageGetter {

	@Override
	public Drawable getDrawable(String source) {
		Bitmap bitmap = null;
		try {
			// A null source throws here and ends up as the empty image below.
			if (source.startsWith("data:image")) {
				// Everything after the first comma is the Base64 payload; with no comma indexOf
				// gives -1 and the whole source is decoded.
				byte[] data = Base64.decode(source.substring(source.indexOf(',') + 1), Base64.DEFAULT);
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			} else if (source.startsWith("http")) {
				// On the main thread network I/O is refused, so a web image is skipped there and
				// takes no space.
				if (Looper.myLooper() != Looper.getMainLooper()) {
					InputStream in = new URL(source).openStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				}
			} else {
				bitmap = BitmapFactory.decodeFile(source.replace("file://", ""));
			}
		} catch (Exception e) {
			bitmap = null;
		}
		Drawable drawable;
		if (bitmap == null) {
			drawable = new ColorDrawable(Color.TRANSPARENT);
			// Zero bounds so a missing image leaves no gap in the text.
			drawable.setBounds(0, 0, 0, 0);
		} else {
			drawable = new BitmapDrawable(bitmap);
			drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
		return drawable;
	}
}
