/*
 * Edge drawable whose border is painted by a ColorFilter built from one fixed ARGB value, with a
 * base edge size of SELECTION_THICKNESS_PX (2f) before zoom scaling; its override only delegates
 * to the parent.
 */
package com.solvelin.tengine.drawables.rectangleEdge;

import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.filters.patterns.ColorFilter;
import com.solvelin.tengine.renderer.TRenderer;

public class TSelectionRectangle extends TRectangleEdgeDrawable<ColorFilter> {

	private static final long serialVersionUID = -568441094524985208L;

	private static final float SELECTION_THICKNESS_PX = 2f;

	public TSelectionRectangle() {
		super(new ColorFilter(0xff6193ca), SELECTION_THICKNESS_PX);
	}

	@Override
	protected void _updateMatrixAndDraw(@Nullable final TRenderer renderer, final float x, final float y, final float w, final float h) {
		super._updateMatrixAndDraw(renderer, x, y, w, h);
	}
}
