/*
 * Degree slider from 0 to 360 that either reports raw values to a listener or drives a float
 * uniform stored in degrees or radians. The uniform constructors convert a radian value to degrees
 * for display. Their listener receives both units and writes back whichever one the uniform uses
 * before refreshing the tool.
 */
package com.solvelin.TextureEditor.tools.opts;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedWrapper;
import com.solvelin.appsupport.components.menu.SeekbarMenu;
import com.solvelin.appsupport.helper.MH;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;

public class DegreesOpt extends SeekbarMenu {
	public enum Unit {DEGREES, RADIANS};
	public DegreesOpt(@NonNull String title, @DrawableRes Integer icon, float degrees, @Nullable OnChangedDegreesListener l) {
		this(title, _getIcon(icon), 0, degrees, 0, 360, l);
	}
	public DegreesOpt(@NonNull String title, @DrawableRes Integer icon, @NonNull final TUniformFloat uniform, @NonNull final Unit unit, @NonNull final Tool tool) {
		this(title, _getIcon(icon), 0, 0, 360, uniform, unit, tool);
	}
	public DegreesOpt(@NonNull String title, @DrawableRes Integer icon, int tag, float min, float max, @NonNull final TUniformFloat uniform, @NonNull final Unit unit, @NonNull final Tool tool) {
		// With RADIANS the stored value is shown in degrees, so a stored π/2 opens the slider at
		// 90.
		this(title, _getIcon(icon), tag, unit == Unit.RADIANS ? (float) MH.degFromRad(uniform.get()) : uniform.get(), min, max, new OnChangedDegreesListener() {
			@Override
			public void onChanged(float deg, float rad) {
				uniform.set(unit == Unit.RADIANS ? rad : deg);
				tool.refresh();
			}
		});
	}
	/**
	 * Every constructor ends here, passing the degree sign string and wrapping the listener, which
	 * may be null, in OnChangedWrapper.
	 */
	public DegreesOpt(@NonNull String title, @DrawableRes Integer icon, int tag, float degrees, float min, float max, @Nullable OnChangedDegreesListener l) {
		super(title, _getIcon(icon), tag, TEApplication.getEditor(), degrees, min, max, false, 0, Tool.getString(R.string.sign_degrees), new OnChangedWrapper(l));
	}

	private static int _getIcon(@DrawableRes Integer icon) {
		return icon == null || icon == 0 ? R.drawable.ic_rotate_left_black_24dp : icon;
	}

	/**
	 * Splits each slider value into both units, so 180 yields 180 degrees and about 3.14159
	 * radians, and subclasses use whichever they need.
	 */
	public static abstract class OnChangedDegreesListener implements OnChangedFloatListener {
		@Override
		public void onChanged(float value) {
			float deg = value;
			float rad = (float) (deg * Math.PI / 180);
			onChanged(deg, rad);
		}
		public abstract void onChanged(float deg, float rad);
	}
}
