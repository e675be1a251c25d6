/*
 * Base for tools that work on one target layer, or on the whole canvas when no target is given. On
 * creation it gives the document a new list holding the current layers as its draw-override list.
 * Subclasses can change that list to alter what is drawn without touching the document's own layer
 * list. Resetting builds a new tool for the same target.
 */
package com.solvelin.TextureEditor.tools.abstracts;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.tengine.drawables.TDrawable;

import java.util.ArrayList;
import java.util.List;

public abstract class RasterizedLayerTool extends Tool<Layer, Tool.Info<Layer>> {

	private static final long serialVersionUID = -8620071569027763467L;

	/**
	 * Rebuilt in every onCreate; its TDrawable element type lets it hold entries that are not
	 * layers.
	 */
	protected transient List<TDrawable> drawOverrideLayers;

	protected final @Nullable Layer<?> targetLayer;

	// ---------------------------

	public RasterizedLayerTool(@NonNull Info<Layer> info, @Nullable Layer targetLayer) {
		super(info);
		this.targetLayer = targetLayer;
	}

	// ---------------------------

	@Override
	public void onCreate(@NonNull CreateReason createReason) {
		super.onCreate(createReason);

		Document document = getDocument();

		// Draw a copy of the document's layers instead of the layers themselves
		List<Layer> orig = document.getLayers();
		drawOverrideLayers = new ArrayList<>(orig);
		document.setDrawOverrideLayers(drawOverrideLayers);
	}

	@NonNull
	@Override
	protected Tool _getResetTool() {
		return info.createTool(targetLayer);
	}

	// ---------------------------

	@NonNull
	protected Rect _getTargetBounds() {
		// With a target, a new Rect copy of its bounds is returned, so callers can change it
		// without moving the layer.
		if(targetLayer != null)
			return new Rect(targetLayer.getBounds());
		else
			return getDocument().getCanvasRect();     // Everything
	}

	// ---------------------------

}
