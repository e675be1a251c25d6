/*
 * Integer slider bound either to an integer uniform, which supplies the start value and receives
 * each change followed by a tool refresh, or to a plain value and an optional listener. It passes
 * null where DegreesOpt passes the degree sign.
 */
package com.solvelin.TextureEditor.tools.opts;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedIntListener;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedWrapper;
import com.solvelin.appsupport.components.menu.SeekbarMenu;
import com.solvelin.tengine.programs.vars.uniforms.TUniformInt;

public class IntOpt extends SeekbarMenu {
	public IntOpt(@Nullable String title, @DrawableRes Integer icon, int min, int max, @NonNull final TUniformInt uniform, @NonNull final Tool tool) {
		// The int listener is wrapped in OnChangedWrapper to fit SeekbarMenu.
		super(title, _getIcon(icon), TEApplication.getEditor(), uniform.get(), min, max, false, 0, null, new OnChangedWrapper(new OnChangedIntListener() {
			@Override
			public void onChanged(int value) {
				uniform.set(value);
				tool.refresh();
			}
		}));
	}

	public IntOpt(@Nullable String title, @DrawableRes Integer icon, int value, int min, int max, @Nullable OnChangedIntListener l) {
		super(title, _getIcon(icon), TEApplication.getEditor(), value, min, max, false, 0, null, new OnChangedWrapper(l));
	}

	private static int _getIcon(@DrawableRes Integer icon) {
		// Null or 0 falls back to the exposure icon.
		return icon == null || icon == 0 ? R.drawable.ic_exposure_black_24dp : icon;
	}
}
