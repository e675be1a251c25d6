/*
 * Edge drawable whose border is painted by a StripesFilter built from white, black and 3f, with a
 * base edge size of 2f; its _updateMatrixAndDraw override only delegates to the parent.
 */
package com.solvelin.tengine.drawables.rectangleEdge;

import android.graphics.Color;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.filters.patterns.StripesFilter;
import com.solvelin.tengine.renderer.TRenderer;

public class TAntSelectionDrawable extends TRectangleEdgeDrawable<StripesFilter> {

	private static final long serialVersionUID = -7631143909626095666L;

	public TAntSelectionDrawable() {
		super(new StripesFilter(Color.WHITE, Color.BLACK, 3f), 2f);
	}

	@Override
	protected void _updateMatrixAndDraw(@Nullable final TRenderer renderer, final float x, final float y, final float w, final float h) {
		super._updateMatrixAndDraw(renderer, x, y, w, h);
	}
}
