package com.solvelin.appsupport.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvelin.appsupport.helper.AH;

/**
 * An item of an icon above a text. The icon and text views are created on first use, so an item
 * that never gets them holds only the views added to it.
 */
public class ListItem extends LinearLayout {

	public enum Style {
		Normal,
		/** Selected: drawn with a highlight over it */
		Hover
	}

	protected ImageView iconView;
	protected TextView textView;
	protected Style style = Style.Normal;

	public ListItem(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// no side padding: a thumb as wide as the strip must not be cut
		setPadding(0, _px(4), 0, _px(4));
	}

	public void setText(@Nullable CharSequence text) {
		getTextView().setText(text);
	}

	@NonNull
	public String getText() {
		return textView == null ? "" : textView.getText().toString();
	}

	@NonNull
	public TextView getTextView() {
		if (textView == null) {
			textView = new TextView(getContext());
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(_px(4), 0, _px(4), 0);
			textView.setMaxLines(2);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		return textView;
	}

	public void setIcon(@Nullable Drawable icon) {
		if (iconView == null) {
			iconView = new ImageView(getContext());
			// the icon goes before the text
			addView(iconView, textView == null ? -1 : indexOfChild(textView), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		iconView.setImageDrawable(icon);
	}

	public void setStyle(@NonNull Style style) {
		this.style = style;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (style == Style.Hover && isSelected())
			canvas.drawColor(0x5533B5E5);
	}

	protected int _px(int dp) {
		return AH.px(getContext(), dp);
	}
}
