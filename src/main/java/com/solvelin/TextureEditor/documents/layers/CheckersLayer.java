/*
 * Paints a two-tone checkerboard across the layer's bounds by handing a CheckersFilter to the
 * layer's painter on each filtered draw. The filter takes its square size as a fraction of the
 * layer's width and height, so both the constructor and setSize recompute that fraction from the
 * fixed square edge.
 */
package com.solvelin.TextureEditor.documents.layers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.patterns.CheckersFilter;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.tengine.renderer.TRenderer;

public class CheckersLayer extends Layer<Layer.State> {
	/**
	 * Square edge in layer units, turned into a fraction per axis; e.g. on a 500x250 layer the
	 * filter gets 25/500 = 0.05 and 25/250 = 0.1.
	 */
	private static final float SQUARE_SIZE = 25f;

	public static final long serialVersionUID = 7846599035943129772L;

	private CheckersFilter checkersFilter;

	public CheckersLayer(int width, int height) {
		super(new State(width, height));
		checkersFilter = new CheckersFilter(0xFFFFFFFF, 0xFFBBBBBB, SQUARE_SIZE / width,
			SQUARE_SIZE / height);
	}

	/**
	 * Used only by duplicate, pairing a copied state with the filter's own duplicate.
	 */
	private CheckersLayer(@NonNull State state, @NonNull CheckersFilter checkersFilter) {
		super(state);
		this.checkersFilter = checkersFilter;
	}

	@Override
	public void setSize(int width, int height) {
		super.setSize(width, height);
		// Recomputed after the base resize so squares keep the same edge in layer units instead of
		// stretching with the layer.
		checkersFilter.setSquareSize(SQUARE_SIZE / width, SQUARE_SIZE / height);
	}

	@Override
	public CheckersLayer duplicate(boolean complete) {
		return _duplicateFieldsTo(new CheckersLayer(
				state.duplicate(complete, "copy"),
				(CheckersFilter) checkersFilter.duplicate()
		));
	}

	@Override
	protected void _drawFiltered(@Nullable TRenderer parentRenderer) {
		getPainter().paint(checkersFilter, getBounds(), parentRenderer, this);
	}

	@Override
	public String toString() {
		return OH.format(this, "");
	}
}
