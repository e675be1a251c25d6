/*
 * Moves one layer across the canvas, either by dragging or with bottom-menu buttons that snap it
 * to an edge, the centre, or half outside. onCreate stores the layer's starting state and the
 * canvas size. Drags and buttons then set the layer's location directly and request a render.
 * onConclusion either records the final state as one ApplyStateCommand or puts the starting state
 * back. A reset also restores that state before returning a fresh tool for the same layer.
 */
package com.solvelin.TextureEditor.tools;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MenuItem;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.commands.ApplyStateCommand;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.appsupport.components.menu.ButtonMenu;
import com.solvelin.appsupport.components.menu.MenuBuilder;
import com.solvelin.appsupport.helper.MH;

public class AlignTool extends Tool<Layer, Tool.Info<Layer>> {
	
	public static final long serialVersionUID = 6740163513200396499L;
	
	@NonNull
	private Layer<Layer.State> layer;
	/**
	 * Canvas size is read once in onCreate. The align buttons use these cached values, while
	 * onDrag asks the document on every call.
	 */
	private int canvasWidth, canvasHeight;
	/**
	 * Unrounded drag position in canvas units, kept between onDrag calls.
	 */
	private float dragX, dragY;
	private Layer.State layerOriginalState;
	
	
	public static Info<Layer> getNewInfo() {
		return new Info<Layer>(R.string.t_Align, R.drawable.ic_align_black_32dp, "Align", "main menu") {
			private static final long serialVersionUID = 8271649586488852834L;
			
			@Override
			@NonNull
			public AlignTool createTool(@Nullable Layer layer) {
				// The tool needs a layer, so a null layer fails here, before the tool exists.
				if (layer == null)
					throw new IllegalStateException("Layer properties requires a layer");
				return new AlignTool(layer);
			}
		};
	}
	
	public AlignTool(@NonNull Layer layer) {
		super(getNewInfo());
		this.layer = layer;
	}
	
	@Override
	public void onCreate(@NonNull CreateReason reason) {
		super.onCreate(reason);
		
		// This has to run before any move, so that cancel and reset have the pre-tool state to
		// restore.
		layerOriginalState = layer.getState().duplicate(false, null);
		canvasWidth = getDocument().getCanvasWidth();
		canvasHeight = getDocument().getCanvasHeight();
		
	}
	
	@Override
	public void onConclusion(boolean apply) {
		// Accepting records the current state as one command, so every drag and button move of
		// this session becomes a single step. Cancelling puts the start state back and redraws.
		if (apply)
			executeUsync(new ApplyStateCommand<>(layer, layer.getState()));
		else {
			layer.setState(layerOriginalState);
			getDocument().requestRender();
		}
	}
	
	@Override
	@NonNull
	protected Tool _getResetTool() {
		layer.setState(layerOriginalState);
		getDocument().requestRender();
		// The replacement comes from the same info and layer, after the layer was put back to its
		// start state.
		return info.createTool(layer);
	}
	
	@Override
	public void onDrag(float dx, float dy) {
		Document document = getDocument();
		// Float totals keep the fractions of small moves; they restart from the layer once it was
		// moved, clamped or restored elsewhere.
		if ((int) dragX != layer.getX() || (int) dragY != layer.getY()) {
			dragX = layer.getX();
			dragY = layer.getY();
		}
		// Screen deltas are divided by the zoom to get canvas pixels. At zoom 4, a 2-pixel finger
		// move adds 0.5, so two such moves shift the layer by one pixel.
		dragX += dx / document.getViewZoomX();
		dragY += dy / document.getViewZoomY();
		// The truncated totals go to MH.clamp with -width and the canvas size as bounds. For a
		// 16-wide layer on a 64-wide canvas, that range is -16 to 64.
		layer.setLocation(
			MH.clamp((int) dragX, -layer.getWidth(), document.getCanvasWidth()),
			MH.clamp((int) dragY, -layer.getHeight(), document.getCanvasHeight()));
		document.requestRender();
	}
	
	@Override
	@Nullable
	public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder builder) {
		Document doc = getDocument();
		return builder
		
		   .add(new ButtonMenu(getString(R.string.t_align_hor_left), R.drawable.ic_hor_align_left_black_24dp, new MenuItem.OnMenuItemClickListener() {
			   @Override
			   public boolean onMenuItemClick(MenuItem item) {
				   // When the layer already sits at the target, each button shows a toast instead
				   // of moving, and it renders only after a real move.
				   if (layer.getX() == 0)
					   TEApplication.getEditor().toast(getString(R.string.t_already_aligned));
				   else {
					   layer.setLocation(0, layer.getY());
					   doc.requestRender();
				   }
				   return true;
			   }
		   }, null))
		   .add(new ButtonMenu(getString(R.string.t_align_ver_top), R.drawable.ic_vertical_align_top_black_24dp, new MenuItem.OnMenuItemClickListener() {
			   @Override
			   public boolean onMenuItemClick(MenuItem item) {
				   if (layer.getY() == 0)
					   TEApplication.getEditor().toast(getString(R.string.t_already_aligned));
				   else {
					   layer.setLocation(layer.getX(), 0);
					   doc.requestRender();
				   }
				   return true;
			   }
		   }, null))
		
		   .add(new ButtonMenu(getString(R.string.t_align_hor_center), R.drawable.ic_hor_align_center_black_24dp, new MenuItem.OnMenuItemClickListener() {
			   @Override
			   public boolean onMenuItemClick(MenuItem item) {
				   // Integer division rounds down: a 64-wide canvas with a 15-wide layer gives x
				   // 24, leaving 24 pixels on the left and 25 on the right.
				   int newX = (canvasWidth - layer.getWidth()) / 2;
				   if (layer.getX() == newX)
					   TEApplication.getEditor().toast(getString(R.string.t_already_aligned));
				   else {
					   layer.setLocation(newX, layer.getY());
					   doc.requestRender();
				   }
				   return true;
			   }
		   }, null))
		   .add(new ButtonMenu(getString(R.string.t_align_ver_center), R.drawable.ic_vertical_align_center_black_24dp, new MenuItem.OnMenuItemClickListener() {
			   @Override
			   public boolean onMenuItemClick(MenuItem item) {
				   int newY = (canvasHeight - layer.getHeight()) / 2;
				   if (layer.getY() == newY)
					   TEApplication.getEditor().toast(getString(R.string.t_already_aligned));
				   else {
					   layer.setLocation(layer.getX(), newY);
					   doc.requestRender();
				   }
				   return true;
			   }
		   }, null))
		
		   .add(new ButtonMenu(getString(R.string.t_align_hor_right), R.drawable.ic_hor_align_right_black_24dp, new MenuItem.OnMenuItemClickListener() {
			   @Override
			   public boolean onMenuItemClick(MenuItem item) {
				   // This puts the right edge flush with the canvas: canvas 64 and layer 16 give x
				   // 48. A layer wider than the canvas gets a negative x.
				   int newX = canvasWidth - layer.getWidth();
				   if (layer.getX() == newX)
					   TEApplication.getEditor().toast(getString(R.string.t_already_aligned));
				   else {
					   layer.setLocation(newX, layer.getY());
					   doc.requestRender();
				   }
				   return true;
			   }
		   }, null))
		   .add(new ButtonMenu(getString(R.string.t_align_ver_bottom), R.drawable.ic_vertical_align_bottom_black_24dp, new MenuItem.OnMenuItemClickListener() {
			   @Override
			   public boolean onMenuItemClick(MenuItem item) {
				   int newY = canvasHeight - layer.getHeight();
				   if (layer.getY() == newY)
					   TEApplication.getEditor().toast(getString(R.string.t_already_aligned));
				   else {
					   layer.setLocation(layer.getX(), newY);
					   doc.requestRender();
				   }
				   return true;
			   }
		   }, null))
		
		
		   // out
		   .add(new ButtonMenu(getString(R.string.t_align_hor_out), R.drawable.ic_hor_align_out_black_24dp, new MenuItem.OnMenuItemClickListener() {
			   @Override
			   public boolean onMenuItemClick(MenuItem item) {
				   // The out buttons alternate. A press puts the left edge on the centre line, and
				   // a press while the layer is there moves it left by its width, so its right
				   // edge meets the centre. With canvas 64 and layer 16, x toggles between 32 and
				   // 16.
				   int x = canvasWidth / 2;
				   if (layer.getX() == x)
					   x -= layer.getWidth();
				   layer.setLocation(x, layer.getY());
				   doc.requestRender();
				   return true;
			   }
		   }, null))
		   .add(new ButtonMenu(getString(R.string.t_align_ver_out), R.drawable.ic_vertical_align_out_black_24dp, new MenuItem.OnMenuItemClickListener() {
			   @Override
			   public boolean onMenuItemClick(MenuItem item) {
				   // Same toggle as the horizontal out button, using canvas and layer heights.
				   int y = canvasHeight / 2;
				   if (layer.getY() == y)
					   y -= layer.getHeight();
				   layer.setLocation(layer.getX(), y);
				   doc.requestRender();
				   return true;
			   }
		   }, null));
	}


}
