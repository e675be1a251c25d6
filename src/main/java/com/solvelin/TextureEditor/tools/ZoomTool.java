/*
 * Lets the user change the document's view zoom with a 100% button, a slider or a pinch, and puts
 * the view back as it was if the tool is cancelled or reset. onCreate records the zoom and view
 * center as they are when the tool opens. onCreateBottomMenu builds the button and slider. onPinch
 * copies the resulting zoom into the slider so both show the same value. Cancel and reset both go
 * through _resetZoom.
 */
package com.solvelin.TextureEditor.tools;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MenuItem;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.ButtonOpt;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.TextureEditor.utils.TEA;
import com.solvelin.appsupport.components.menu.MenuBuilder;
import com.solvelin.tengine.renderer.TRenderer;

class ZoomTool extends Tool<Layer, Tool.Info<Layer>> {
	
	private static final long serialVersionUID = -8769978050758765792L;
	
	public static final Info<Layer>getNewInfo() {
		return new Info<Layer>(R.string.t_Zoom, R.drawable.ic_zoom_in_black_24dp, "Zoom", "main menu") {
			private static final long serialVersionUID = -2135912851996964510L;
			@NonNull
			@Override
			public Tool<Layer, ?> createTool(@Nullable Layer targetLayer) {
				return new ZoomTool();
			}
		};
	}

	// actual settings
	private float startViewZoom, startViewCenterX, startViewCenterY;
	
	// transient init after ZoomTool deserialization:
	private transient PercentOpt sliderOpt;
	
	
	ZoomTool() {
		super(getNewInfo());
	}
	
	@Override
	public void onCreate(@NonNull CreateReason createReason) {
		super.onCreate(createReason);
		TRenderer r = Tool.getDocument();
		startViewZoom = r.getViewZoomX();
		startViewCenterX = r.getViewCenterX();
		startViewCenterY = r.getViewCenterY();
	}
	@Override
	@Nullable
	public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menuBuilder) {
		return menuBuilder.
				 add(new ButtonOpt(R.string.t_Zoom_100, R.drawable.ic_zoom_100_black_24dp, new MenuItem.OnMenuItemClickListener() {
					 @Override
					 public boolean onMenuItemClick(MenuItem item) {
						 // A zoom of 1 is 100%. The slider is set as well, so it does not show the
						 // old value.
						 Tool.getDocument().setViewZoom(1);
						 sliderOpt.setValue(1);
						 Tool.requestRender();
						 TEA.sendOptionsMenuEvent("100%");
						 return true;
					 }
				 })).
								 add(sliderOpt = new PercentOpt(Tool.getString(R.string.t_Zoom_slider),
										 R.drawable.ic_zoom_in_black_24dp, Tool.getDocument().getViewZoomX(), .01f, 16, new OnChangedFloatListener() {

							 @Override
							 public void onChanged(float newValue) {
								 Tool.getDocument().setViewZoom(newValue);
								 Tool.requestRender();
							 }
						 }));
	}
	
	@Override
	public void onPinch(float scale, float dx, float dy) {
		super.onPinch(scale, dx, dy);
		// After the base pinch handling, the slider reads the zoom back from the document.
		sliderOpt.setValue(Tool.getDocument().getViewZoomX());
	}
	
	@Override
	public void onConclusion(boolean isApply) {
		// Apply keeps the current view; cancel restores the zoom and center recorded in onCreate.
		if (!isApply)
			_resetZoom();
	}
	
	@Override
	public void reset() {
		// The view is restored before the base reset runs.
		_resetZoom();
		super.reset();
	}
	
	private void _resetZoom() {
		TRenderer r = Tool.getDocument();
		r.setViewZoom(startViewZoom);
		r.setViewCenter(startViewCenterX, startViewCenterY);
		r.requestRender();
	}
	
}
