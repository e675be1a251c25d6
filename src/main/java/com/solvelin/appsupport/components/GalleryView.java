/*
 * A GridView that passes each size change to one optional listener, after the grid has handled the
 * change itself.
 */
package com.solvelin.appsupport.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that reports its size changes, so the cells can be fitted to its width.
 */
public class GalleryView extends GridView {

	public interface OnSizeChangedListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}

	protected OnSizeChangedListener onSizeChangedListener;

	public GalleryView(Context context) {
		super(context);
	}

	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		onSizeChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Super runs first, so the grid has already processed the new size when the listener is
		// called.
		super.onSizeChanged(w, h, oldw, oldh);
		if (onSizeChangedListener != null)
			onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
	}
}
