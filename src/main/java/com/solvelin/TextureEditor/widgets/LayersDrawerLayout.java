package com.solvelin.TextureEditor.widgets;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * Root of the editor content, holding the layers drawer on its right edge.
 */
public class LayersDrawerLayout extends DrawerLayout {

	public LayersDrawerLayout(Context context) {
		super(context);
	}

	public LayersDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LayersDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
