/*
 * Drives a tool that either edits an existing layer or creates a new one, generic over the layer
 * type and its state type. When the tool is first created, an existing layer gets a duplicate of
 * its state kept as a restore point. A new layer instead comes from the subclass's
 * _createNewLayer, is placed in the visible canvas area and is shown through the document's
 * draw-override list without being added to the document. At conclusion, applying runs an
 * ApplyStateCommand or AddLayerCommand, while cancelling restores the saved state or drops the
 * override list. A non-null editLayerOriginalState marks edit mode throughout.
 */
package com.solvelin.TextureEditor.tools.abstracts;

import android.app.Activity;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.commands.AddLayerCommand;
import com.solvelin.TextureEditor.commands.ApplyStateCommand;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.TextLayer;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.tengine.renderer.TRenderer;

import java.util.ArrayList;

public abstract class EditCustomLayerTool<L extends Layer<LS>, LS extends Layer.State> extends Tool<L, Tool.Info<L>> {

	private static final long serialVersionUID = 3580423303306487770L;

	protected L layer;
	/**
	 * Restore point for the edited layer; null means the tool is creating a new layer, which
	 * getTitle, onConclusion and _getResetTool all branch on.
	 */
	protected @Nullable LS editLayerOriginalState;

	/**
	 * Layer given to the constructor; it is only read in onCreate, where it chooses between edit
	 * and create mode.
	 */
	private L editLayer;

	/**
	 * Margin kept between a newly placed layer and the edges of the visible region, converted to
	 * pixels in _getVisibleRegion.
	 */
	private static final float INSET_DP = 12f;

	// ---------------------------

	public EditCustomLayerTool(@NonNull Info<L> info, @Nullable L editLayer) {
		super(info);
		this.editLayer = editLayer;
	}

	// ---------------------------

	@Override
	public @NonNull CharSequence getTitle() {
		// Create mode has an empty title; edit mode shows the layer name, or an empty name if
		// layer is null.
		if(editLayerOriginalState != null)
			return TEApplication.getEditor().getString(R.string.t_tool_EditLayer_title, layer != null ? layer.getName() : "");
		else
			return "";
	}

	// ---------------------------

	@Override
	public void onCreate(@NonNull CreateReason createReason) {
		Document document = getDocument();

		// On interface recreation the layer and restore point already exist, so running this again
		// would replace the layer or overwrite the restore point with the already edited state.
		if(createReason != CreateReason.INTERFACE_RECREATION) {

			if(editLayer != null) {
				layer = editLayer;
				// The duplicate is the state restored on cancel; it is cast to LS because
				// duplicate returns the general state type.
				editLayerOriginalState = (LS) layer.getState().duplicate(false, null);
			} else {
				// Create a new layer
				layer = _createNewLayer();

				// Place it in the visible region
				Rect visibleRegion = _getVisibleRegion();
				// Text layers only get a location at the region's top-left corner, while other
				// layers are sized to the whole region.
				if(layer instanceof TextLayer)
					layer.setLocation(visibleRegion.left, visibleRegion.top);
				else
					layer.setRect(visibleRegion);

				// The new layer is drawn above the existing layers through an override list rather
				// than inserted into the document, so cancelling only has to clear the list.
				ArrayList<Layer> drawOverrides = new ArrayList<Layer>(document.getLayers());
				drawOverrides.add(layer);
				document.setDrawOverrideLayers(drawOverrides);
			}

		}

		super.onCreate(createReason);
	}

	@NonNull
	protected abstract L _createNewLayer();

	@Override
	public void onConclusion(boolean apply) {
		Document document = getDocument();

		if(editLayerOriginalState != null) {
			// Apply the edited state or restore the original one
			if(apply)
				executeUsync(new ApplyStateCommand<>(layer, layer.getState()));
			else
				layer.setState(editLayerOriginalState);
		} else {
			document.setDrawOverrideLayers(null);

			if(apply)
				executeUsync(new AddLayerCommand<>(layer));
		}

		document.requestRender();
	}

	@NonNull
	@Override
	protected Tool _getResetTool() {
		// Reset builds a fresh tool for the same layer in edit mode, or a tool with no layer,
		// which creates another new layer, in create mode.
		return info.createTool(editLayerOriginalState != null ? layer : null);
	}

	// ---------------------------

	protected Rect _getVisibleRegion() {
		BaseActivity a = TEApplication.getEditor();
		TRenderer renderer =getDocument();

		Rect r = renderer.getCanvasRect();
		Rect visibleRegion = renderer.getViewRect();
		// intersect shrinks visibleRegion to the overlap and returns false when view and canvas
		// don't overlap, in which case the whole canvas is used; e.g. view (-100,0,500,400) and
		// canvas (0,0,256,256) give (0,0,256,256), and a 12 px inset then yields (12,12,244,244).
		if(! visibleRegion.intersect(r))
			visibleRegion = r;
		int inset = a.px(INSET_DP);
		visibleRegion.inset(inset, inset);

		return visibleRegion;
	}

	// ---------------------------

}
