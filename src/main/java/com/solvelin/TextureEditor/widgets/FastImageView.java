package com.solvelin.TextureEditor.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * ImageView for thumbnails of a fixed layout size: changing the image does not request a new
 * layout, so setting many thumbs doesn't lay out the whole strip again.
 */
public class FastImageView extends ImageView {

	private boolean blockLayout;

	public FastImageView(Context context) {
		super(context);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		blockLayout = true;
		super.setImageDrawable(drawable);
		blockLayout = false;
	}

	@Override
	public void requestLayout() {
		if (! blockLayout)
			super.requestLayout();
	}
}
