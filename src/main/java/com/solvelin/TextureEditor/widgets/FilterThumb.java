/*
 * Thumbnail tile with a text label laid over the image. When unselected, the label is a single
 * bottom strip, shown only if showName is set. When selected, the label fills the whole tile, may
 * wrap, and is always shown. setSelected reapplies this layout, so the label follows the selection
 * state without extra calls.
 */
package com.solvelin.TextureEditor.widgets;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvelin.TextureEditor.R;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.WH;

public class FilterThumb extends FrameLayout {
    public boolean showName = true;
    public ImageView thumbView;
    public TextView textView;

    public FilterThumb(Context context) {
        super(context);
        thumbView = new FastImageView(context);
        thumbView.setScaleType(ImageView.ScaleType.CENTER);
        thumbView.setImageResource(R.drawable.ic_more_horiz_black_24dp);
        addView(thumbView);

        textView = new TextView(context);
        // Default translucent black backing keeps the white text readable over any thumbnail;
        // setOverlayColor replaces it.
        textView.setBackgroundColor(0x88000000);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        textView.setFocusable(true); textView.setFocusableInTouchMode(true);
        textView.setFreezesText(true);
        textView.setSelected(true);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        textView.setTextColor(0xFFFFFFFF);
        textView.setGravity(Gravity.CENTER);
        int p = AH.px(getContext(), 4);
        textView.setPadding(p, 0, p, 0);

        // Lays out the label for the initial, unselected state.
        updateThumbLabel();
    }

    /**
     * Also installs a tooltip carrying the same text as the label.
     */
    public void setLabel(@NonNull CharSequence name) {
        textView.setText(name);
        WH.applyToolTipListener(this, name);
    }

    public void setOverlayColor(@ColorInt int color) {
        textView.setBackgroundColor(color);
    }

    /**
     * Only stores the flag. The label's visibility changes on the next updateThumbLabel call, for
     * example through setSelected.
     */
    public void setShowName(boolean show) {
        if (showName != show) {
            showName = show;
        }
    }

    public void updateThumbLabel() {
        if (isSelected()) { // selected
            textView.setSingleLine(false);
            textView.setVisibility(View.VISIBLE);
            // Full-size layout params let the multi-line label cover the whole tile.
            AH.addViewToParent(textView, this, false, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        else { // unselected
            textView.setSingleLine(true);
            textView.setVisibility(showName ? View.VISIBLE : View.GONE);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Bottom gravity with wrap-content height turns the single-line label into a caption
            // strip along the lower edge.
            lp.gravity = Gravity.BOTTOM;
            AH.addViewToParent(textView, this, false, lp);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Super runs first so that isSelected() inside updateThumbLabel already reports the new
        // state.
        super.setSelected(selected);
        updateThumbLabel();
    }
}
