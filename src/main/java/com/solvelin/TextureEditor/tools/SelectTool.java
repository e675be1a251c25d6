/*
 * Edits a rectangular selection over the target layer, or over the whole document when there is no
 * target layer, and then runs a SelectCommand on it. onCreate seeds the shared selection Rect from
 * the target bounds, registers the marching-ants drawable, adds eight resize handles and swaps in
 * a CropMultiLayer that displays only what lies inside the selection. Menu options, handles and
 * drags all change selection and then call refresh, which copies the rect into the ants drawable.
 * Handles and the size option also push the new edges back into the option values. onConclusion
 * runs the command with the chosen type only when the selection overlaps the canvas.
 */
package com.solvelin.TextureEditor.tools;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MenuItem;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.commands.SelectCommand;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.tools.abstracts.RasterizedLayerTool;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.ButtonOpt;
import com.solvelin.TextureEditor.tools.opts.CheckOpt;
import com.solvelin.TextureEditor.tools.opts.PixelsOpt;
import com.solvelin.TextureEditor.tools.opts.PixelsXYOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.appsupport.components.menu.MenuBuilder;
import com.solvelin.appsupport.components.menu.SeekbarsSubMenu;
import com.solvelin.appsupport.helper.SerializableHelper;
import com.solvelin.tengine.context.TContext;
import com.solvelin.tengine.context.TEgl;
import com.solvelin.tengine.drawables.rectangleEdge.TAntSelectionDrawable;
import com.solvelin.tengine.gl.GLThread;
import com.solvelin.tengine.renderer.TRenderer;
import com.zalvotec.helpers.Geom;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SelectTool extends RasterizedLayerTool {
	private static final long serialVersionUID = 8751373619368893925L;

	// === GUI OPTS === //
	private transient CheckOpt optTypeCrop, optTypeDelete, optTypeSeparate, optTypeDuplicate;
	/**
	 * Each value is the offset of one selection edge from the matching targetBounds edge, in
	 * pixels, so 0 means the edge lies on the bound.
	 */
	private transient PixelsOpt optPosLeft, optPosRight, optPosTop, optPosBottom;
	/**
	 * Holds the width and height of the selection; the allowed range runs from -2 to 2 times the
	 * bounds size, so a flipped rect can be entered.
	 */
	private transient PixelsXYOpt optSize;

	// === TOOL DATA

	protected @NonNull SelectCommand.Type type;

	/**
	 * Marquee selection on canvas
	 */
	private final TAntSelectionDrawable ant = new TAntSelectionDrawable();

	// === TTool ABSTACT IMPLEMENTATION

	public static Info<Layer> getNewInfo() {
		// Tools created through this Info start in DELETE mode, via the one-argument constructor.
		return new Info<Layer>(R.string.t_Select, R.drawable.ic_photo_size_select_large_black_24dp, "Select", "layer menu") {
			private static final long serialVersionUID = 1245576487730323899L;

			@Override
			public @NonNull Tool createTool(@Nullable Layer targetLayer) {
				return new SelectTool(targetLayer);
			}
		};
	}

	/**
	 * Only stores the type here; the check options are applied later by _setType in onCreate.
	 */
	protected SelectTool(@NonNull Info<Layer> info, @Nullable Layer targetLayer, @NonNull SelectCommand.Type type) {
		super(info, targetLayer);
		this.type = type;
	}

	public SelectTool(@Nullable Layer targetLayer) {
		this(targetLayer, SelectCommand.Type.DELETE);
	}

	public SelectTool(@Nullable Layer targetLayer, @NonNull SelectCommand.Type type) {
		this(getNewInfo(), targetLayer, type);
	}

	@Override
	public void onCreate(@NonNull CreateReason cause) {
		// render
		TRenderer document = Tool.getDocument();
		// Recomputed on every creation, including interface recreation, whereas selection keeps
		// its deserialized value in that case.
		targetBounds = _getTargetBounds();
		// selection
		if (cause != CreateReason.INTERFACE_RECREATION) {
			selection = new Rect(targetBounds); // ! must be before _addHandles()
			// Skipped on interface recreation so the restored selection is not reset to the full
			// bounds.
			document.addDrawables(ant);
		}

		// base
		super.onCreate(cause);
		// Runs here rather than in the constructor because it dereferences the optType* fields
		// that onCreateBottomMenu assigns.
		_setType(type);
		if (cause != CreateReason.INTERFACE_RECREATION) {
			_addHandles();
		}

		// selection, mask
		if (targetLayer != null) {
			// Replaces the target layer's display entry, so only the part inside the selection is
			// drawn while the tool is active.
			int idx = drawOverrideLayers.indexOf(targetLayer);
			drawOverrideLayers.set(idx, new CropMultiLayer());
		} else {
			// With no target layer, every layer is replaced by a single crop layer, which itself
			// draws all document layers.
			drawOverrideLayers.clear();
			drawOverrideLayers.add(new CropMultiLayer());
		}

		document.requestRender();
	}

	@Override
	public @Nullable MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder mb) {
		// Bounds are captured once, and the edge sliders span plus or minus its size; for example
		// w = 64 gives a Left range of -64..64.
		final Rect bounds = targetBounds;
		int w = bounds.width(), h = bounds.height();
		return mb
				// ACTION
				.add(optTypeCrop = new CheckOpt(getString(R.string.t_Crop), R.drawable.ic_crop_black_24dp, false,
						new MenuItem.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								_setType(SelectCommand.Type.CROP);
								refresh();
								return false;
							}
						}))
				.add(optTypeDelete = new CheckOpt(getString(R.string.t_Delete), R.drawable.ic_delete_black_24dp, false,
						new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						_setType(SelectCommand.Type.DELETE);
						refresh();
						return false;
					}
				}))
				.add(optTypeSeparate = new CheckOpt(getString(R.string.t_Separate), R.drawable.ic_content_cut_black_24dp, false,
						new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						_setType(SelectCommand.Type.SEPARATE);
						refresh();
						return false;
					}
				}))
				.add(optTypeDuplicate = new CheckOpt(getString(R.string.t_Duplicate), R.drawable.ic_content_copy_black_24dp, false,
						new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						_setType(SelectCommand.Type.DUPLICATE);
						refresh();
						return false;
					}
				}))
				// SELECTION
				.add(new ButtonOpt(R.string.t_Center, R.drawable.ic_filter_center_focus_black_24dp, new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Example: bounds 0..64 and selection width 20 give newLeft = 0 + (64 -
						// 20) / 2 = 22.
						int newLeft = bounds.left + (bounds.width() - selection.width()) / 2;
						int newTop = bounds.top + (bounds.height() - selection.height()) / 2;
						if (selection.left == newLeft && selection.top == newTop)
							TEApplication.getEditor().toast(R.string.t_tool_Select_selection_already_centered);
						// Offsets and refreshes even when already centered; in that case only the
						// toast tells the user nothing moved.
						selection.offsetTo(newLeft, newTop);
						refresh();
						return true;
					}
				}))
				.add(new SeekbarsSubMenu(getString(R.string.t_Position), R.drawable.ic_gps_fixed_black_24dp)
						.add(optPosLeft = new PixelsOpt(getString(R.string.t_Left), R.drawable.ic_keyboard_arrow_left_black_24dp, 0, -w, w,
								new OnChangedFloatListener() {
									@Override
									public void onChanged(float value) {
										// The slider value is an offset from the bound edge; for
										// example bounds.left 10 and value 5 give selection.left
										// 15.
										selection.left = bounds.left + (int)value;
										_updateSize();
										refresh();
									}
								}))
						.add(optPosRight = new PixelsOpt(getString(R.string.t_Right), R.drawable.ic_keyboard_arrow_right_black_24dp, 0, -w, w,
								new OnChangedFloatListener() {
									@Override
									public void onChanged(float value) {
										selection.right = bounds.right + (int)value;
										_updateSize();
										refresh();
									}
								}))
						.add(optPosTop = new PixelsOpt(getString(R.string.t_Top), R.drawable.ic_keyboard_arrow_up_black_24dp, 0, -h, h,
								new OnChangedFloatListener() {
									@Override
									public void onChanged(float value) {
										selection.top = bounds.top + (int)value;
										_updateSize();
										refresh();
									}
								}))
						.add(optPosBottom = new PixelsOpt(getString(R.string.t_Bottom), R.drawable.ic_keyboard_arrow_down_black_24dp, 0, -h, h,
								new OnChangedFloatListener() {
									@Override
									public void onChanged(float value) {
										selection.bottom = bounds.bottom + (int)value;
										_updateSize();
										refresh();
									}
								})))
				.add(optSize = new PixelsXYOpt(getString(R.string.t_Size), R.drawable.ic_photo_size_select_large_black_24dp,
						getString(R.string.t_Width), selection.width(), -2 * w, 2 * w, getString(R.string.t_Height), selection.height(),
						-2 * h, 2 * h, new PixelsXYOpt.OnChange() {
					@Override
					public void onChange(float value1, float value2,
							@NonNull PixelsXYOpt.ChangeSource source) {
						// Keeps left and top fixed and moves right and bottom; _updateLoc then
						// resyncs the four edge sliders.
						selection.right = selection.left + (int)value1;
						selection.bottom = selection.top + (int)value2;
						_updateLoc();
						refresh();
					}
				}));
	}

	// === MOVE ===
	private float dragX = 0, dragY = 0;

	@Override
	public void onDrag(float deltaVX, float deltaVY) {
		TRenderer document = Tool.getDocument();
		// Converts the view-space delta to canvas units so the selection moves in canvas pixels.
		float deltaCX = document.getCanvasSizeX(deltaVX);
		float deltaCY = document.getCanvasSizeY(deltaVY);
		this.dragX += deltaCX;
		this.dragY += deltaCY;

		if (Math.abs(dragX) >= 1 || Math.abs(dragY) >= 1) {
			// move by whole canvas pixels, keep the fraction for later drags
			int iMoveX = (int)(dragX > 0 ? dragX : Math.ceil(dragX));
			int iMoveY = (int)(dragY > 0 ? dragY : Math.ceil(dragY));
			this.dragX -= iMoveX;
			this.dragY -= iMoveY;
			selection.offset(iMoveX, iMoveY);
		}
		// Refreshes on every drag event, even when no whole pixel was moved.
		refresh();
	}

	@Override
	public void onDragEnd() {
		// Discards the leftover fraction so the next drag does not start with a carried-over
		// offset.
		dragX = dragY = 0;
	}

	@Override
	public void onRefresh(@Nullable Tool<Layer, Info<Layer>>.ToolHandle activeHandle) {
		ant.setRect(selection); // !! selection must be before superMethod
		super.onRefresh(activeHandle);
	}

	@Override
	public void onConclusion(boolean apply) {
		TRenderer document = Tool.getDocument();
		if (apply) {
			// A null result means the selection and the canvas do not overlap, so there is nothing
			// to act on.
			Rect i = Geom.intersect(selection, document.getCanvasRect());
			if (i == null) {
				TEApplication.getEditor().dialogInfo(R.string.t_tool_Select_outside_canvas_title, R.string.t_tool_Select_outside_canvas_message);
			} else {
				// The command receives the live selection rect and the type chosen in the menu.
				Tool.executeUsync(new SelectCommand(selection, type));
			}
		} else {
			// On cancel no command runs; only a render is requested.
			document.requestRender();
		}
	}

	@Override
	protected void _removeAllHandles() {
		// The ants drawable was added in onCreate, so it is removed together with the handles.
		Tool.getDocument().removeDrawables(ant);
		super._removeAllHandles();
	}

	// === DATA PERSIST

	private transient Rect targetBounds;
	private transient Rect selection;

	/**
	 * The Rect fields are transient and written after the default fields; readObject must read
	 * them back in the same order.
	 */
	private void writeObject(java.io.ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		SerializableHelper.writeRect(out, targetBounds);
		SerializableHelper.writeRect(out, selection);
	}

	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Restores both rects, so an interface recreation in onCreate keeps the user's selection.
		targetBounds = SerializableHelper.readRect(in);
		selection = SerializableHelper.readRect(in);
	}

	// === PRIVATE

	private void _setType(@NonNull SelectCommand.Type type) {
		// Exactly one of the four type checkboxes ends up checked, matching the stored type.
		this.type = type;
		optTypeCrop.setChecked(type == SelectCommand.Type.CROP);
		optTypeDelete.setChecked(type == SelectCommand.Type.DELETE);
		optTypeSeparate.setChecked(type == SelectCommand.Type.SEPARATE);
		optTypeDuplicate.setChecked(type == SelectCommand.Type.DUPLICATE);
	}

	private void _addHandles() {
		// The first four handles are the corners; each rounds its canvas position to whole pixels
		// and writes it into the two edges it owns. onApplyConstraints places the handle back on
		// that corner.
		this.addHandle(new ToolHandle() {
			private static final long serialVersionUID = 3297492892525352047L;

			@Override
			public void onUpdateConstraints(float deltaX, float deltaY) {
				selection.left = Math.round(deltaX);
				selection.top = Math.round(deltaY);
				_updateLocAndSize();
			}

			@Override
			public void onApplyConstraints() {
				_setXY(selection.left, selection.top);
			}
		});
		this.addHandle(new ToolHandle() {
			private static final long serialVersionUID = -8376888275824067829L;

			@Override
			public void onUpdateConstraints(float deltaX, float deltaY) {
				selection.right = Math.round(deltaX);
				selection.top = Math.round(deltaY);
				_updateLocAndSize();
			}

			@Override
			public void onApplyConstraints() {
				_setXY(selection.right, selection.top);
			}
		});
		this.addHandle(new ToolHandle() {
			private static final long serialVersionUID = 4119511433193473239L;

			@Override
			public void onUpdateConstraints(float deltaX, float deltaY) {
				selection.left = Math.round(deltaX);
				selection.bottom = Math.round(deltaY);
				_updateLocAndSize();
			}

			@Override
			public void onApplyConstraints() {
				_setXY(selection.left, selection.bottom);
			}
		});
		this.addHandle(new ToolHandle() {
			private static final long serialVersionUID = -988058968201110434L;

			@Override
			public void onUpdateConstraints(float deltaX, float deltaY) {
				selection.right = Math.round(deltaX);
				selection.bottom = Math.round(deltaY);
				_updateLocAndSize();
			}

			@Override
			public void onApplyConstraints() {
				_setXY(selection.right, selection.bottom);
			}
		});
		// Handles for the top and bottom middles change only one edge; their x follows the rect's
		// exact center.
		this.addHandle(new ToolHandle() {
			private static final long serialVersionUID = 1476461122313627027L;

			@Override
			public void onUpdateConstraints(float deltaX, float deltaY) {
				selection.top = Math.round(deltaY);
				_updateLocAndSize();
			}

			@Override
			public void onApplyConstraints() {
				_setXY(selection.exactCenterX(), selection.top);
			}
		});
		this.addHandle(new ToolHandle() {
			private static final long serialVersionUID = 5015089437270328294L;

			@Override
			public void onUpdateConstraints(float deltaX, float deltaY) {
				selection.bottom = Math.round(deltaY);
				_updateLocAndSize();
			}

			@Override
			public void onApplyConstraints() {
				_setXY(selection.exactCenterX(), selection.bottom);
			}
		});
		// Handles for the left and right middles change only left or right; their y follows the
		// rect's exact center.
		this.addHandle(new ToolHandle() {
			private static final long serialVersionUID = 7367511075514614422L;

			@Override
			public void onUpdateConstraints(float deltaX, float deltaY) {
				selection.left = Math.round(deltaX);
				_updateLocAndSize();
			}

			@Override
			public void onApplyConstraints() {
				_setXY(selection.left, selection.exactCenterY());
			}
		});
		this.addHandle(new ToolHandle() {
			private static final long serialVersionUID = 1715639963786363579L;

			@Override
			public void onUpdateConstraints(float deltaX, float deltaY) {
				selection.right = Math.round(deltaX);
				_updateLocAndSize();
			}

			@Override
			public void onApplyConstraints() {
				_setXY(selection.right, selection.exactCenterY());
			}
		});
	}

	private void _updateLocAndSize() {
		_updateLoc();
		_updateSize();
	}

	private void _updateLoc() {
		// Inverse of the edge slider listeners: the stored value is the edge minus the matching
		// bound edge.
		optPosLeft.setValue(selection.left - targetBounds.left);
		optPosRight.setValue(selection.right - targetBounds.right);
		optPosTop.setValue(selection.top - targetBounds.top);
		optPosBottom.setValue(selection.bottom - targetBounds.bottom);
	}

	private void _updateSize() {
		optSize.setValue(selection.width(), selection.height());
	}

	// === CROP MULTI LAYER (ONLY FOR DISPLAY) ===
	// draws the target layer (or all layers) clipped to the selected rect

	private class CropMultiLayer extends Layer<Layer.State> {
		private static final long serialVersionUID = -6924187594950222599L;

		/**
		 * A 1x1 state is enough, since this layer draws other layers rather than its own pixels.
		 */
		CropMultiLayer() {
			super(new State(1, 1));
		}

		@GLThread
		@Override
		public void draw(@Nullable TRenderer renderer) {
			if (!getVisible()) {
				return;
			}
			_drawFiltered(renderer);
		}

		@Override
		protected void _drawFiltered(@Nullable TRenderer renderer) {
			TContext context = TEgl.context();
			// scissor
			Rect s = new Rect(selection);
			// Sorting swaps inverted edges, so a selection with negative width or height still
			// yields a valid scissor box.
			s.sort();
			// Floor on the near edges and ceil on the far edges widen the box to cover partly
			// covered view pixels.
			int x1 = (int)Math.floor(renderer.getViewX_vv(s.left));
			int y1 = (int)Math.floor(renderer.getViewY_vv(s.top));
			int x2 = (int)Math.ceil(renderer.getViewX_vv(s.right));
			int y2 = (int)Math.ceil(renderer.getViewY_vv(s.bottom));
			int viewH = renderer.getViewHeight_v();
			// GL scissor y counts from the bottom, so the view y values are flipped; for example
			// viewH 800 with y1 100 and y2 300 gives a y range of 500..700.
			Rect prevScissor = context.setScissor(x1, viewH - y2, x2, viewH - y1);

			// Draws only the target layer when there is one; otherwise draws every document layer
			// in order, all clipped to the scissor.
			if (targetLayer != null) { // 1 layer or multi layer (target layer)
				targetLayer.draw(renderer);
			} else {
				for (Layer l : Tool.getDocument().getLayers()) {
					l.draw(renderer);
				}
			}
			// Restores the previous scissor so later drawing is not clipped to the selection.
			context.setScissor(prevScissor);
		}

		@Override
		public Layer<State> duplicate(boolean newIds) {
			// Returns this same instance rather than a copy.
			return this;
		}
	}
}
