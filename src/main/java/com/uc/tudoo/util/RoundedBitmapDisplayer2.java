/*
 * Universal Image Loader displayer that shows each loaded bitmap as a circle by wrapping it in a
 * RoundedDrawable. It accepts only ImageViewAware targets and throws IllegalArgumentException for
 * anything else.
 */
package com.uc.tudoo.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class RoundedBitmapDisplayer2 implements BitmapDisplayer {

	protected final int margin;
	protected final int borderWidth;
	private boolean bordered = false;

	public RoundedBitmapDisplayer2(int margin, int borderWidth) {
		this.margin = margin;
		this.borderWidth = borderWidth;
	}

	public RoundedBitmapDisplayer2() {
		this(0, 0);
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware,
			LoadedFrom loadedFrom) {
		if (!(imageAware instanceof ImageViewAware)) {
			throw new IllegalArgumentException(
					"ImageAware should wrap ImageView. ImageViewAware is expected.");
		}
		// The bordered branch draws a white ring borderWidth wide; the other shrinks the circle's
		// radius by margin pixels.
		if (bordered)
			imageAware.setImageDrawable(new RoundedDrawable(bitmap, true,
					borderWidth));
		else
			imageAware.setImageDrawable(new RoundedDrawable(bitmap, margin));
	}

}
