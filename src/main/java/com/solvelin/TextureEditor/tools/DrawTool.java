/*
 * Lets the user draw freehand strokes onto a rasterized copy of the target layer, or onto a new
 * canvas-sized image layer when there is no target. Touch gestures add strokes to strokesHistory,
 * and historyPos marks the last visible stroke: undo and redo move that cursor, and starting a new
 * stroke drops the redo tail. Each refresh repaints the original pixels plus the visible strokes
 * into drawnBmp and uploads them to the layer texture on the document's scheduled runnable.
 * Accepting runs a DrawCommand with the same visible strokes, and newStroke is a template that
 * menu options edit and that is replaced by a copy after each stroke.
 */
package com.solvelin.TextureEditor.tools;

import android.graphics.Bitmap;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.commands.DrawCommand;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.ImageLayer;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.tools.abstracts.RasterizedLayerTool;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.ButtonOpt;
import com.solvelin.TextureEditor.tools.opts.CheckOpt;
import com.solvelin.TextureEditor.tools.opts.ColorOpt;
import com.solvelin.TextureEditor.tools.opts.PixelsOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.appsupport.components.menu.ColorMenu;
import com.solvelin.appsupport.components.menu.MenuBuilder;
import com.solvelin.tengine.renderer.TRenderer;
import com.zalvotec.utils.MemoryTrimmer;

import java.util.ArrayList;
import java.util.List;

public class DrawTool extends RasterizedLayerTool {

	private static final boolean DEBUG = false;

	public static final long serialVersionUID = -1016999168187249432L;

	// start "draw" tool
	public static Tool.Info<Layer> getNewInfo() {
		return new Tool.Info<Layer>(R.string.t_Draw, R.drawable.ic_edit_black_24dp, "Pencil", "layer menu") {

			private static final long serialVersionUID = 2717051091248486140L;

			@Override
			@NonNull
			public Tool createTool(@Nullable Layer targetLayer) {
				// Tools created from this info never start in erase mode.
				return new DrawTool((Info<Layer>) this, targetLayer, false);
			}
		};
	}


	// ==================================================================================== internal data

	private final List<DrawCommand.Stroke> strokesHistory = new ArrayList<>();

	/**
	 * The stroke being drawn or about to be drawn. It joins strokesHistory on its first point, so
	 * contains(newStroke) tells whether the current gesture has started a stroke.
	 */
	@NonNull
	private DrawCommand.Stroke newStroke;

	/**
	 * Visible strokes are indices 0 through historyPos, and -1 means none are visible.
	 */
	private int historyPos = -1;

	/**
	 * Set on the first finger down and cleared on lift or when a second finger touches.
	 */
	private transient boolean drawingStroke = false;


	// ==================================================================================== start tool

	protected DrawTool(@NonNull Info<Layer> info, @Nullable Layer targetLayer, boolean erase) {
		super(info, targetLayer);
		this.newStroke = new DrawCommand.Stroke();
		newStroke.erase = erase;
	}


	public DrawTool() {
		// A null target makes onCreate draw onto a new blank layer instead of a rasterized one.
		this(null);
	}


	public DrawTool(@Nullable Layer targetLayer) {
		this(getNewInfo(), targetLayer, false);
	}


	public void setColor(@ColorInt int color) {
		// Affects only newStroke; strokes already replaced by a copy keep their own values.
		newStroke.color = color;
	}


	public void setWidth(int width) {
		newStroke.width = width;
	}
	// ==================================================================================== core methods

	private transient ImageLayer drawLayer;

	@Override
	public void onCreate(@NonNull CreateReason createReason) {
		super.onCreate(createReason);
		// colorOpt is assigned only in onCreateBottomMenu, so that method must have run before
		// this call.
		_updateMenuItemsVisibility();

		// Until this worker task runs, originalBmp is null and onRefresh skips repainting.
		Tool.getDocument().runInWorkerAsync(new Runnable() {
			@Override
			public void run() {
				Document document = Tool.getDocument();
				if(targetLayer != null) {
					drawLayer = targetLayer.rasterize();
					int i = document.getLayers().indexOf(targetLayer);
					// The rasterized copy takes the target's place at the same index in the
					// override list, so that list is indexed like the document's layers.
					drawOverrideLayers.set(i, drawLayer);
				}
				else {
					drawLayer = new ImageLayer(document.getCanvasWidth(), document.getCanvasHeight());
					// With no target, the blank layer is appended on top of the existing layers.
					drawOverrideLayers.add(drawLayer);
				}
				// The layer's starting pixels are kept as the base for every repaint, and drawnBmp
				// is a scratch bitmap of the same size.
				originalBmp = drawLayer.getTexture().readPixels(false);
				drawnBmp = MemoryTrimmer.createBitmap(originalBmp.getWidth(), originalBmp.getHeight(), Bitmap.Config.ARGB_8888);
				refresh();
			}
		});
	}


	// ==========================================================================

	@Nullable
	private transient ColorOpt colorOpt;

	@Override
	@Nullable
	public MenuBuilder onCreateBottomMenu(@NonNull final MenuBuilder builder) {
		return builder
				.add(colorOpt = new ColorOpt(getString(R.string.t_Color), R.drawable.ic_format_color_fill_black_24dp, newStroke.color, new ColorMenu.OnColorChangedListener() {
					@Override
					public void onChanged(@ColorInt int color, boolean fromUser) {
						newStroke.color = color;
					}
				}))
				.add(new CheckOpt(getString(R.string.t_Erase), R.drawable.ic_erase_black_24dp, newStroke.erase, new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
						newStroke.erase = menuItem.isChecked();
						_updateMenuItemsVisibility();
						return false;
					}
				}))
				.add(new PixelsOpt(
						getString(R.string.t_Pencil_size),
						R.drawable.ic_format_size_black_24dp, newStroke.width, 1, 500, new OnChangedFloatListener() {
					@Override
					public void onChanged(float value) {
						// The slider limits width to 1 through 500 pixels.
						newStroke.width = value;
					}
				}))
				.add(new ButtonOpt(R.string.t_Undo, R.drawable.ic_undo_black_24dp, new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
						// Undo only moves the cursor, so strokes stay stored until a new stroke
						// discards them. For example, with three strokes and historyPos 2, undo
						// gives 1 and shows strokes 0 and 1.
						if(historyPos >= 0) {
							historyPos--;
							refresh();
						}
						return false;
					}
				}))
				.add(new ButtonOpt(R.string.t_Redo, R.drawable.ic_redo_black_24dp, new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
						// Redo is possible only while hidden strokes remain above the cursor.
						if(historyPos + 1 < strokesHistory.size()) {
							historyPos++;
							refresh();
						}
						return false;
					}
				}))
				.add(new CheckOpt(getString(R.string.t_Smooth_edges), R.drawable.ic_blur_black_24dp, newStroke.smooth, new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
						newStroke.smooth = menuItem.isChecked();
						Tool.requestRender();
						return false;
					}
				}));
	}

	private void _updateMenuItemsVisibility() {
		// In erase mode the color option is hidden because it does not apply.
		colorOpt.setVisible(!newStroke.erase);
		menuBuilder.updateAfterItemsToggledVisibility();
	}

	// ==================================================================================== events

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		TRenderer canvas = Tool.getDocument();
		// Screen touch coordinates are converted to canvas coordinates before any stroke point is
		// stored.
		float canvasX = canvas.getCanvasX(ev.getX());
		float canvasY = canvas.getCanvasY(ev.getY());

		int action = ev.getActionMasked();

		switch(action) {
			// Start drawing stroke
			case MotionEvent.ACTION_DOWN: {
				// In case of touch, start drawing
				this.drawingStroke = true;
				break;
			}

			// Drawing stroke
			case MotionEvent.ACTION_MOVE: {
				if(this.drawingStroke) {
					// The first move starts the stroke at the current point, and later moves
					// extend it with quadratic segments.
					if(!strokesHistory.contains(newStroke))
						_startStroke(canvasX, canvasY);
					else
						_addStrokePoint(canvasX, canvasY);

					refresh();
					return true;
				}
				break;
			}

			// End of drawing stroke
			case MotionEvent.ACTION_UP: {
				if(this.drawingStroke) {
					this.drawingStroke = false;

					if(!strokesHistory.contains(newStroke)) {
						// For a tap with no moves, the stroke ends 0.01 away from its start so the
						// path is not zero-length and draws a dot; a tap at (10, 10) becomes a
						// path to (10.01, 10.01).
						_startStroke(canvasX, canvasY);
						// start and finish in the same point
						_addStrokePoint(canvasX + 0.01f, canvasY + 0.01f);
					}
					// Replacing newStroke with a copy keeps its settings for the next stroke while
					// leaving the stored stroke untouched.
					newStroke = new DrawCommand.Stroke(newStroke);
					refresh();
					return true;

				}
				break;
			}

			// A second finger is pressed: stop drawing
			case MotionEvent.ACTION_POINTER_DOWN: {
				if(this.drawingStroke) {
					// Stop current stroke and prepare a new one
					this.drawingStroke = false;

					// A second finger ends the gesture; if there were no moves, nothing was added
					// to the history.
					newStroke = new DrawCommand.Stroke(newStroke);
					refresh();
				}
				break;
			}
			default:
				break;
		}

		// Events this tool does not consume go to the base handler.
		return super.onTouchEvent(ev);
	}


	private transient Bitmap originalBmp;
	private transient Bitmap drawnBmp;

	@Override
	public void onRefresh(@Nullable final ToolHandle toolHandle) {
		if(originalBmp != null) {
			Document document = Tool.getDocument();
			document.scheduleRunnable(new Runnable() {
				@Override
				public void run() {

					// Each repaint starts from transparent and redraws every visible stroke over
					// the original pixels, so undone strokes disappear.
					drawnBmp.eraseColor(0x00000000);
					// Strokes use canvas coordinates, so the layer's position is subtracted; with
					// the layer at x 50, a canvas x of 60 draws at pixel 10, while a new layer
					// uses offset 0.
					float off_x = targetLayer != null ? -targetLayer.getX() : 0;
					float off_y = targetLayer != null ? -targetLayer.getY() : 0;
					DrawCommand.drawBitmap(drawnBmp, originalBmp, _getCurrentStrokes(), off_x, off_y);
					drawLayer.getTexture().setPixels(drawnBmp, true);

				}
			});
		}
		super.onRefresh(toolHandle);
	}


	@Override
	public void onConclusion(boolean doAccept) {
		if(doAccept) {
			// Only the visible strokes are committed, so undone strokes are dropped; rejecting
			// only re-renders the unchanged document.
			Tool.executeUsync(new DrawCommand(_getCurrentStrokes()));
		}
		else {
			Tool.requestRender();
		}
	}


	// ==================================================================================== strokes

	private void _startStroke(float x, float y) {
		// The lock matters because _getCurrentStrokes is also called from the runnable that
		// onRefresh schedules.
		synchronized (strokesHistory) {
			// If we're not at the top of the stack, remove the extra strokes
			while (historyPos + 1 < strokesHistory.size())
				strokesHistory.remove(historyPos + 1);

			strokesHistory.add(newStroke);
		}

		historyPos++;

		newStroke.path.moveTo(x, y);

	}


	private void _addStrokePoint(float x, float y) {
		newStroke.path.quadTo(x, y);
	}


	@NonNull
	private ArrayList<DrawCommand.Stroke> _getCurrentStrokes() {
		synchronized (strokesHistory) {
			// Returns a copy so callers get a snapshot that later edits do not change; historyPos
			// -1 gives an empty list.
			return new ArrayList<>(strokesHistory.subList(0, historyPos + 1));
		}
	}

	// ==================================================================================== helpers

	private void _debug(@NonNull String s) {
	}


}
