/*
 * Holds a colour, shown as the button's rounded swatch background, with the icon tinted black or
 * white. Each click builds a new ColorPopupWindow below the button, seeded with the current colour
 * and, if a show listener is set, the bitmap it returns at that moment. Each change the popup
 * reports is stored, repainted on the button and passed to the listener with its fromUser flag.
 */
package com.solvelin.appsupport.components.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.solvelin.TextureEditor.widgets.ColorPopupWindow;

import de.devmil.common.ui.color.ColorSelectorView;

/**
 * Icon button on a swatch of its colour; a click opens the colour popup, whose picker shows the
 * bitmap the second listener supplies at that time.
 */
public class ColorMenu extends AbstractMenu {
	@ColorInt
	private int color;
	@NonNull
	private final Context context;
	@Nullable
	private final OnColorChangedListener listener;
	@Nullable
	private final OnShowColorPopupWindowListener showListener;

	public ColorMenu(@Nullable String title, @DrawableRes int icon, @ColorInt int color, @NonNull Context context,
	                 @Nullable OnColorChangedListener l, @Nullable OnShowColorPopupWindowListener showListener) {
		super(title, icon, null);
		this.color = color;
		this.context = context;
		listener = l;
		this.showListener = showListener;
	}

	@Override
	void onClick(@NonNull MenuToolbar toolbar, @NonNull View v) {
		new ColorPopupWindow(context, color, showListener != null ? showListener.getPickerBitmap() : null, new ColorSelectorView.OnColorChangedListener() {
			@Override
			public void onColorChanged(int newColor, boolean fromUser) {
				// Stored before the repaint so the swatch shows the new colour.
				color = newColor;
				_updateButton();
				if(listener != null)
					listener.onChanged(newColor, fromUser);
			}
		}).showAsDropDown(v);
	}

	@Override
	void _updateButton() {
		if(button != null && toolbar != null) {
			// A new swatch per update, so the background always matches the stored colour.
			GradientDrawable swatch = new GradientDrawable();
			swatch.setColor(color);
			swatch.setStroke(toolbar.px(1), Color.GRAY);
			swatch.setCornerRadius(toolbar.px(4));
			button.setBackground(swatch);
			// The icon in black or white, whichever reads better on the colour
			boolean light = Color.alpha(color) < 128 || Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 128000;
			button.setColorFilter(light ? Color.BLACK : Color.WHITE);
		}
	}

	public interface OnColorChangedListener {
		void onChanged(@ColorInt int color, boolean fromUser);
	}

	public interface OnShowColorPopupWindowListener {
		@Nullable
		Bitmap getPickerBitmap();
	}
}
