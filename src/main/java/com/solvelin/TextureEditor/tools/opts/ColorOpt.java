/*
 * Colour menu entry, backed either by a TVec4 or by a plain colour and listener, whose popup can
 * offer a picker image of the current document. That image lives in one static bitmap shared by
 * all instances. Each construction schedules a fresh render on the document's worker, and the
 * popup reads whatever bitmap is there when asked. The bitmap may be null before the first render
 * finishes or when no document is selected.
 */
package com.solvelin.TextureEditor.tools.opts;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.annotation.AnyThread;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.appsupport.components.menu.ColorMenu;
import com.solvelin.system.ScaleMode;
import com.solvelin.tengine.data.TVec4;
import com.solvelin.tengine.renderer.TRenderer;

public class ColorOpt extends ColorMenu {
	@Nullable
	private static Bitmap pickerBitmap;

	public ColorOpt(@NonNull String title, @DrawableRes Integer icon, @NonNull final TVec4 color, @NonNull final Tool tool) {
		this(title, _getIcon(icon), color.getAsColor(), new OnColorChangedListener() {
			@Override
			public void onChanged(@ColorInt int newValue, boolean fromUser) {
				color.set(newValue);
				tool.refresh();
			}
		});
	}

	public ColorOpt(@NonNull String title, @DrawableRes Integer icon, @ColorInt int color, @NonNull final OnColorChangedListener l) {
		super(title, _getIcon(icon), color, TEApplication.getEditor(), l, new OnShowColorPopupWindowListener() {
			@Nullable
			@Override
			public Bitmap getPickerBitmap() {
				return pickerBitmap;
			}
		});
		_updatePickerBitmap();
	}

	private static int _getIcon(@DrawableRes Integer icon) {
		return icon == null || icon == 0 ? R.drawable.ic_format_color_fill_black_24dp : icon;
	}

	@AnyThread
	private static void _updatePickerBitmap() {
		final TEEditorActivity editor = TEApplication.getEditor();
		final Document doc = editor.getSelectedDocument();
		if(doc != null) {
			int cw = doc.getCanvasWidth(), ch = doc.getCanvasHeight();
			// The render size is the canvas size scaled by FIT into a box of editor.px(218) by
			// editor.px(145).
			final Point size = ScaleMode.FIT.getScaledRounded(cw, ch, editor.px(218), editor.px(145));
			doc.runInWorkerAsync(new Runnable() {
				@Override
				public void run() {
					// The worker renders from a shallow duplicate rather than from the document
					// itself and stores the result in the shared field.
					TRenderer renderer = doc.shallowDuplicate(false);
					pickerBitmap = renderer.renderCanvasAsBitmap(size.x, size.y, false);
				}
			});
		}
	}
}
