/*
 * Attaches long-press tool tips to views and sets view backgrounds across API levels.
 */
package com.solvelin.appsupport.helper;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

/** Widget helpers */
public class WH {

	/** A long press on the view shows the text as a tool tip */
	public static void applyToolTipListener(@NonNull View view, @Nullable final CharSequence text) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false for null or empty text leaves the long press unhandled; true
				// after the toast marks it handled.
				if (text == null || text.length() == 0)
					return false;
				Toast.makeText(v.getContext(), text, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}

	@SuppressWarnings("deprecation")
	public static void setBackground(@NonNull View view, @Nullable Drawable background) {
		// setBackground exists from API 16; older devices use the deprecated
		// setBackgroundDrawable, whose warning the annotation suppresses.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			view.setBackground(background);
		else
			view.setBackgroundDrawable(background);
	}
}
