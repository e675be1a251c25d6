/*
 * Popup window holding a fixed 250 by 250 color selector. The selector is drawn from the given
 * wheel bitmap, starts at the given color and reports each change to the listener.
 */
package com.solvelin.TextureEditor.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.PopupWindow;

import com.solvelin.TextureEditor.R;
import com.solvelin.appsupport.helper.AH;

import de.devmil.common.ui.color.ColorSelectorView;

public class ColorPopupWindow extends PopupWindow {

    View content;

    public ColorPopupWindow(final Context context, int color, Bitmap wheel, ColorSelectorView.OnColorChangedListener listener) {
        super(context, null, R.attr.listPopupWindowStyle);

        setWidth(AH.px(context, 250));
        setHeight(AH.px(context, 250));

        // Focusable so the popup receives key events, such as the back key that dismisses it.
        setFocusable(true);

        ColorSelectorView v = new ColorSelectorView(context, wheel);
        v.setColor(color);
        v.setOnColorChangedListener(listener);
        content = v;

        setContentView(content);
    }

    /**
     * Returns the color selector set as the content view; no list is involved.
     */
    public View getListView() {
        return content;
    }
}
