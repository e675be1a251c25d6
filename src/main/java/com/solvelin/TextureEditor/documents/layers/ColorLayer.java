/*
 * Fills the layer's bounds with a single color by giving a ColorFilter to the layer's painter on
 * each filtered draw. The color is held only by the filter, not by the layer state, so duplicate
 * carries it over by duplicating the filter together with the state.
 */
package com.solvelin.TextureEditor.documents.layers;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.patterns.ColorFilter;
import com.solvelin.tengine.renderer.TRenderer;

public class ColorLayer extends Layer<Layer.State> {

	private static final long serialVersionUID = -9054602921548412286L;

	private ColorFilter colorFilter;

	public ColorLayer(int width, int height, @ColorInt int color) {
		super(new State(width, height));
		colorFilter = new ColorFilter(color);
	}

	/**
	 * Used only by duplicate to pair a copied state with a copied filter.
	 */
	private ColorLayer(@NonNull State state, @NonNull ColorFilter colorFilter) {
		super(state);
		this.colorFilter = colorFilter;
	}

	@Override
	public ColorLayer duplicate(boolean complete) {
		return _duplicateFieldsTo(new ColorLayer(
				state.duplicate(complete, "copy"),
				(ColorFilter) colorFilter.duplicate()
		));
	}

	@Override
	protected void _drawFiltered(@Nullable TRenderer parentRenderer) {
		getPainter().paint(colorFilter, getBounds(), parentRenderer, this);
	}
}
