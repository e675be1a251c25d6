/*
 * Keeps a double value between min and max and maps it to an integer SeekBar progress from 0 to
 * steps, either linearly or on a log scale. A click opens the item in the toolbar, whose page is
 * the row createPage builds. That row's SeekBar and value text are kept in fields so that setValue
 * can move them later. Only user drags change the value and reach the listener; setValue updates
 * the views without calling it.
 */
package com.solvelin.appsupport.components.menu;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Icon button that opens a seek bar row: icon, seek bar and value. The seek bar runs from min to
 * max in <code>steps</code> steps (0: whole numbers, or 1000 steps for percents and ranges under 1),
 * linearly or, after setGeometricSeekbar(true), geometrically (for min > 0).
 */
public class SeekbarMenu extends AbstractMenu {
	@ColorInt
	private final int color;
	private final double min, max;
	private final boolean percent;
	private final int steps;
	@Nullable
	private final String suffix;
	@Nullable
	private final OnChangedListener listener;
	private double value;
	private boolean geometric;

	@Nullable
	private SeekBar seekBar;
	@Nullable
	private TextView valueView;

	/**
	 * @param percent Whether the value is shown multiplied by 100
	 * @param steps   Seek bar resolution, 0 for the default
	 * @param suffix  Shown after the value
	 */
	public SeekbarMenu(@Nullable String title, @DrawableRes int icon, @NonNull Context context, double value, double min, double max,
	                   boolean percent, int steps, @Nullable String suffix, @Nullable OnChangedListener l) {
		this(title, icon, 0, context, value, min, max, percent, steps, suffix, l);
	}

	/**
	 * @param color Seek bar colour, 0 for the default. The views are made in the toolbar's context.
	 */
	public SeekbarMenu(@Nullable String title, @DrawableRes int icon, @ColorInt int color, @NonNull Context context, double value, double min, double max,
	                   boolean percent, int steps, @Nullable String suffix, @Nullable OnChangedListener l) {
		super(title, icon, null);
		this.color = color;
		this.value = value;
		this.min = min;
		this.max = max;
		this.percent = percent;
		// Example: min 2, max 7.5, not percent gives round(5.5) = 6 steps; a percent value, or a
		// range under 1, gets 1000 steps.
		this.steps = steps > 0 ? steps : !percent && max - min >= 1 ? (int) Math.round(max - min) : 1000;
		this.suffix = suffix;
		listener = l;
	}

	@NonNull
	public SeekbarMenu setGeometricSeekbar(boolean geometric) {
		this.geometric = geometric;
		return this;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
		if(seekBar != null)
			seekBar.setProgress(_toProgress(value));
		_updateValueView();
	}

	private int _toProgress(double v) {
		// Geometric: with min 1, max 100 and v 10, t = log 10 / log 100 = 0.5, so 1000 steps give
		// progress 500. Clamping t to [0, 1] pins values outside the range to an end.
		double t = geometric ? Math.log(v / min) / Math.log(max / min) : (v - min) / (max - min);
		return (int) Math.round(Math.max(0, Math.min(1, t)) * steps);
	}

	private double _fromProgress(int progress) {
		double t = (double) progress / steps;
		// Inverse of _toProgress: progress 500 of 1000 over 1..100 gives 1 × 100^0.5 = 10; linear
		// over 0..10 gives 5. A value set from progress is a whole step, so it may differ from the
		// one passed to setValue.
		return geometric ? min * Math.pow(max / min, t) : min + (max - min) * t;
	}

	/**
	 * Example: 0.1234 reads 12.3 as a percent (at most one decimal) and 0.12 otherwise (at most
	 * two), followed by the suffix if any.
	 */
	private void _updateValueView() {
		if(valueView != null)
			valueView.setText(new DecimalFormat(percent ? "0.#" : "0.##").format(percent ? value * 100 : value) + (suffix != null ? suffix : ""));
	}

	@Override
	void onClick(@NonNull MenuToolbar toolbar, @NonNull View v) {
		// Pushes this item onto the toolbar's opened pages and rebuilds it, which calls
		// createPage.
		toolbar.open(this);
	}

	@NonNull
	@Override
	View createPage(@NonNull MenuToolbar toolbar) {
		Context context = toolbar.getContext();
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);

		ImageView iv = new ImageView(context);
		toolbar.setIcon(iv, icon);
		iv.setContentDescription(title);
		int p = toolbar.px(12);
		iv.setPadding(p, p, p, p);
		row.addView(iv);

		// Each page build makes new views and replaces these fields, so setValue reaches only the
		// newest page.
		seekBar = new SeekBar(context);
		// The maximum is set before the progress so that the progress is not clamped to the
		// SeekBar's default maximum of 100.
		seekBar.setMax(steps);
		seekBar.setProgress(_toProgress(value));
		if(color != 0) {
			seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
			seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress set from code (setValue, the initial position) arrives with fromUser
				// false, so it changes neither the value nor the listener.
				if(fromUser) {
					value = _fromProgress(progress);
					_updateValueView();
					if(listener != null)
						listener.onChanged(value);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// Zero width with weight 1 gives the seek bar all the space between the icon and the value
		// text.
		row.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		valueView = new TextView(context);
		valueView.setTextColor(toolbar.getTextColor());
		valueView.setMinWidth(toolbar.px(56));
		valueView.setPadding(p, 0, p, 0);
		_updateValueView();
		row.addView(valueView);
		return row;
	}

	public interface OnChangedListener {
		void onChanged(double value);
	}
}
