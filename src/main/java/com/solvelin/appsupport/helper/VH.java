package com.solvelin.appsupport.helper;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.View;

/** View helpers */
public class VH {

	/** Size the view wants, at most wrapWidth wide (no limit when wrapWidth <= 0) */
	@NonNull
	public static Point measureViewSize(@NonNull View view, int wrapWidth) {
		int widthSpec = wrapWidth > 0 ? View.MeasureSpec.makeMeasureSpec(wrapWidth, View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return new Point(view.getMeasuredWidth(), view.getMeasuredHeight());
	}
}
