/*
 * Moves the document's selected layer by drag gestures, or pans the view when no layer is
 * selected. The first drag records the layer and its starting position, then each drag adds the
 * screen delta scaled by the view zoom and moves the layer live. applyLayerDrags turns the
 * accumulated position into a single MoveToCommand and ends the drag.
 */
package com.solvelin.TextureEditor.tools.abstracts;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.commands.MoveToCommand;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.appsupport.helper.MH;

public class LayerDragTool extends Tool<Layer, Tool.Info<Layer>> {

	private static final long serialVersionUID = 524092230810372987L;

	/**
	 * Null when no drag is in progress; the next drag then picks up the current selection.
	 */
	private transient @Nullable Layer dragLayer;
	/**
	 * Kept as floats in canvas units so fractional deltas add up across drag events instead of
	 * being truncated each time.
	 */
	private float dragX, dragY;

	// ---------------------------

	public LayerDragTool(@NonNull Info<Layer> info) {
		super(info);
	}

	// ---------------------------

	@Override
	public void onDrag(float deltaX, float deltaY) {
		Document document = getDocument();
		if(document.getSelectedLayer() != null) {

			if(dragLayer == null) {
				dragLayer = document.getSelectedLayer();
				dragX = dragLayer.getX();
				dragY = dragLayer.getY();
			}
			// Dividing by zoom converts screen pixels to canvas units: at zoom 2, a 10 px drag
			// moves 5 units.
			dragX += deltaX / document.getViewZoomX();
			dragY += deltaY / document.getViewZoomY();
			// x is clamped to between -width and canvasWidth, so the layer can't be dragged out of
			// the canvas; e.g. width 64 and x -100 give -64.
			dragLayer.setLocation(
					MH.clamp((int)dragX, -dragLayer.getWidth(), document.getCanvasWidth()),
					MH.clamp((int)dragY, -dragLayer.getHeight(), document.getCanvasHeight())
			);

			document.requestRender();

		} else {
			document.pan(deltaX, deltaY);
		}
	}

	protected void applyLayerDrags() {
		if(dragLayer != null) {
			Document document = getDocument();
			executeUsync(new MoveToCommand(dragLayer,
					MH.clamp((int)dragX, -dragLayer.getWidth(), document.getCanvasWidth()),
					MH.clamp((int)dragY, -dragLayer.getHeight(), document.getCanvasHeight())));
			dragLayer = null;
		}
	}

	// ---------------------------

}
