/*
 * Lets the user move, scale, rotate and flip one target layer, or every layer when there is no
 * target, before committing the result as a TransformCommand. Menu options, drags and on-canvas
 * handles all edit one shared Changes object through _setScale, _setRotation or translate, then
 * call refresh. onRefresh snapshots the changes and queues a worker job that redraws an ImageLayer
 * override for each target from its rasterized copy. onCreate must run first: it fixes the source
 * bounds, builds the changes, recreates handles and queues the rasterizing that the later render
 * jobs index into.
 */
package com.solvelin.TextureEditor.tools;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MenuItem;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.commands.TransformCommand;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.ImageLayer;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.documents.layers.abstracts.TextureLayer;
import com.solvelin.TextureEditor.helpers.GeomHelper;
import com.solvelin.TextureEditor.tools.abstracts.RasterizedLayerTool;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.ButtonOpt;
import com.solvelin.TextureEditor.tools.opts.CheckOpt;
import com.solvelin.TextureEditor.tools.opts.DegreesOpt;
import com.solvelin.TextureEditor.tools.opts.PercentXYOpt;
import com.solvelin.TextureEditor.tools.opts.PixelsXYOpt;
import com.solvelin.TextureEditor.tools.opts.SubOpt;
import com.solvelin.appsupport.components.menu.AbstractSpinnerMenu;
import com.solvelin.appsupport.components.menu.MenuBuilder;
import com.solvelin.appsupport.components.menu.SubMenu;
import com.solvelin.appsupport.helper.MH;
import com.solvelin.system.ScaleMode;
import com.solvelin.tengine.context.TEgl;
import com.solvelin.tengine.drawables.rectangleEdge.TAntSelectionDrawable;
import com.solvelin.tengine.renderer.TRenderer;
import com.solvelin.tengine.textures.TTexture;

import java.util.List;

public class TransformTool extends RasterizedLayerTool
{
	public static final long serialVersionUID = -9147667335388645513L;

	/**
	 * Pivot, scale, rotation and translation edited by every control. It and scaleRatioLock are
	 * not transient, so they survive interface recreation while the transient fields are rebuilt
	 * in onCreate.
	 */
	private TransformCommand.Changes changes;
	private boolean scaleRatioLock = true;

	@Nullable
	private transient Runnable lastRenderJob = null;
	/**
	 * Untransformed bounds of the target, used for handle positions, pixel sizes and the scale
	 * limits.
	 */
	private transient Rect targetBounds;
	/**
	 * Indexed like the document's layer list; entries for non-target layers stay null. Filled on
	 * the worker thread in onCreate.
	 */
	private transient TextureLayer[] targetRasters;

	/**
	 * Ant-line box that outlines the transformed canvas while the whole document is being
	 * transformed.
	 */
	@Nullable
	private transient TAntSelectionDrawable changedDocumentBox; // target changes. null for target layer

	private transient SubMenu resizeMnu;
	private transient PercentXYOpt scaleOpt;
	private transient PixelsXYOpt sizeOpt;
	private transient DegreesOpt degreesOpt;

	private final boolean startCenteredFit;

	@NonNull
	private Mode mode;

	/**
	 * The returned Info builds a plain TransformTool in ROTATE_AND_SCALE mode without the centered
	 * fit.
	 */
	public static Tool.Info<Layer> getNewInfo()
	{
		return new Info<Layer>(R.string.t_Transform, R.drawable.ic_transform_rotate_and_scale_black_32dp, "Transform", "layer menu")
		{
			private static final long serialVersionUID = 4793218470325413961L;

			@Override
			@NonNull
			public Tool createTool(@Nullable Layer target_layer)
			{
				return new TransformTool(target_layer);
			}
		};
	}

	/**
	 * @param startCenteredFit if true, scales to fit the canvas and moves to the canvas center
	 */
	protected TransformTool(@NonNull Info<Layer> info, @Nullable Layer target_layer, @NonNull Mode mode, boolean startCenteredFit)
	{
		super(info, target_layer);
		this.mode = mode;
		this.startCenteredFit = startCenteredFit;
	}

	public TransformTool(@Nullable Layer target_layer)
	{
		this(getNewInfo(), target_layer, Mode.ROTATE_AND_SCALE, false);
	}

	/**
	 * @param startCenteredFit if true, scales to fit the canvas and moves to the canvas center
	 */
	public TransformTool(@Nullable Layer target_layer, boolean startCenteredFit)
	{
		this(getNewInfo(), target_layer, Mode.ROTATE_AND_SCALE, startCenteredFit);
	}

	/**
	 * Chooses which handles _recreateHandles adds and which menu items _updateMenuItemsVisibility
	 * shows.
	 */
	protected enum Mode
	{
		ROTATE_AND_SCALE, ROTATE, SCALE
	}

	@Override
	public void conclude(boolean use_changes)
	{
		if (use_changes)
		{
			// When committing, a final size above the GL image limit shows a dialog and returns
			// before super.conclude, so the tool stays open with its changes.
			Rect finalRect = changes.getInfo(targetBounds, null).getFinalBounds();
			Point maxImageSize = TEgl.getMaxImageSize();
			if (finalRect.width() > maxImageSize.x || finalRect.height() > maxImageSize.y)
			{
				TEApplication.getEditor().dialogInfo(getString(R.string.t_tool_Transform_too_large_title),
					getString(R.string.t_tool_Transform_too_large_message, finalRect.width(), finalRect.height(),
						maxImageSize.x, maxImageSize.y));
				return;
			}
		}

		super.conclude(use_changes);
	}

	public TransformCommand.Changes getChanges()
	{
		return changes;
	}

	@Override
	public void onCreate(@NonNull CreateReason createReason)
	{
		Document docRenderer = getDocument();

		targetBounds = _getTargetBounds();
		if (targetLayer == null)
			changedDocumentBox = new TAntSelectionDrawable();

		// On interface recreation the restored changes are kept; any other reason starts from the
		// identity around the target center.
		if (createReason != CreateReason.INTERFACE_RECREATION)
		{
			int x = targetBounds.centerX(), y = targetBounds.centerY();
			changes = new TransformCommand.Changes(x, y);

			// Scale to fit the canvas and move to the canvas center
			if (startCenteredFit)
			{
				int canvasWidth = docRenderer.getCanvasWidth(), canvasHeight = docRenderer.getCanvasHeight();
				float ratio = ScaleMode.FIT_IF_LARGER.getRatio(targetBounds.width(), targetBounds.height(),
					canvasWidth, canvasHeight);
				changes.scale(ratio);
				// Moves the target center onto the canvas center: a target centered at (100, 50)
				// on a 512x512 canvas is translated by (156, 206).
				changes.translate(canvasWidth / 2 - x, canvasHeight / 2 - y);
			}
		}

		super.onCreate(createReason);

		// Handles are placed after super.onCreate, using the bounds and changes set above.
		_recreateHandles();

		docRenderer.runInWorkerAsync(new Runnable()
		{
			@Override
			public void run()
			{
				// Replace each target layer with an image layer that shows the transformed result
				List<Layer> layers = getDocument().getLayers();
				// Rebuilt from scratch on each create so the overrides line up index by index with
				// the current layer list.
				drawOverrideLayers.clear();
				targetRasters = new TextureLayer[layers.size()];
				for (int i = 0; i < layers.size(); i++)
				{
					Layer layer = layers.get(i);
					if (targetLayer == null || layer == targetLayer)
					{
						// Layers that are not TextureLayers are rasterized once here, so each
						// render job starts from the same untransformed pixels.
						targetRasters[i] = layer instanceof TextureLayer ? (TextureLayer) layer : layer.rasterize();

						// The override texture is rounded up to powers of two per side and capped
						// at the GL limit, which lets later renders reuse it.
						ImageLayer override = new ImageLayer(_nextPOTSizeSafe(layer.getWidth(), layer.getHeight()));

						override.setLocation(layer.getX(), layer.getY());
						override.setBlendMode(layer.getBlendMode());

						layer = override;
					}
					// Non-target layers go in unchanged, keeping every index equal to the
					// document's own layer index.
					drawOverrideLayers.add(layer);
				}

				refresh();
			}
		});
	}

	@Nullable
	@Override
	public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menuBuilder)
	{
		Point maxImageSize;
		if (TEgl.CAPABILITIES_READ)
			maxImageSize = TEgl.getMaxImageSize();
		else
			maxImageSize = new Point(Integer.MAX_VALUE, Integer.MAX_VALUE);  // capabilities not read yet

		// Limit to twice the target size and to the maximum image size
		float maxWidth = Math.min(targetBounds.width() * 2, maxImageSize.x),
			maxHeight = Math.min(targetBounds.height() * 2, maxImageSize.y),
			maxScaleX = Math.min(2, (float) maxImageSize.x / targetBounds.width()),
			maxScaleY = Math.min(2, (float) maxImageSize.y / targetBounds.height());

		// The scale and size ranges are symmetric so negative values can flip. With a 300 px wide
		// target and a 4096 px limit, the width range is ±600 and the scale range is ±2.
		scaleOpt = new PercentXYOpt(getString(R.string.t_Scale), R.drawable.ic_photo_size_select_large_black_24dp,
			changes.scaleX, -maxScaleX, maxScaleX,
			changes.scaleY, -maxScaleY, maxScaleY,
			new PercentXYOpt.OnChange()
			{
				@Override
				public void onChange(float scaleX, float scaleY, @NonNull PercentXYOpt.ChangeSource changeSource)
				{
					// Negative is for flip, zero makes matrix non-invertible
					float dz = 1e-6f;
					if (scaleX == 0) scaleX = dz;
					if (scaleY == 0) scaleY = dz;

					if (scaleRatioLock)
					{
						// With the ratio locked, the untouched axis follows the edited one: scales
						// of (2, 1) with X set to 3 become (3, 1.5).
						if (changeSource == PercentXYOpt.ChangeSource.USER_X_CHANGE)
							scaleY = scaleX * changes.scaleY / changes.scaleX;
						else if (changeSource == PercentXYOpt.ChangeSource.USER_Y_CHANGE)
							scaleX = scaleY * changes.scaleX / changes.scaleY;
					}

					_setScale(scaleX, scaleY);
					refresh();
				}
			});

		sizeOpt = new PixelsXYOpt(getString(R.string.t_Size), R.drawable.ic_photo_size_select_large_black_24dp,
			targetBounds.width() * changes.scaleX, -maxWidth, maxWidth,
			targetBounds.height() * changes.scaleY, -maxHeight, maxHeight,
			new PixelsXYOpt.OnChange()
			{
				@Override
				public void onChange(float width, float height, @NonNull PixelsXYOpt.ChangeSource changeSource)
				{
					// Negative is for flip, zero makes matrix non-invertible
					float dz = 1e-6f;
					if (width == 0) width = dz;
					if (height == 0) height = dz;

					if (scaleRatioLock)
					{
						if (changeSource == PixelsXYOpt.ChangeSource.USER_X_CHANGE)
						{
							// The factor compares the typed width with the current width. For a
							// 100 px target at scale 1, typing 150 gives 1.5, so the height also
							// grows by half.
							float scale = width / (targetBounds.width() * changes.scaleX);
							height *= scale;
						}
						else if (changeSource == PixelsXYOpt.ChangeSource.USER_Y_CHANGE)
						{
							float scale = height / (targetBounds.height() * changes.scaleY);
							width *= scale;
						}
					}

					// Converts the pixel sizes back into scale factors relative to the
					// untransformed bounds.
					_setScale(width / targetBounds.width(), height / targetBounds.height());
					refresh();
				}
			});

		resizeMnu = new SubOpt(R.string.t_Resize, R.drawable.ic_photo_size_select_large_black_24dp).
			add(new CheckOpt(getString(R.string.t_Aspect_ratio), R.drawable.ic_aspect_ratio_black_24dp,
				scaleRatioLock, new MenuItem.OnMenuItemClickListener()
				{
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						// Only records the lock; current scales are left alone until the next
						// edit.
						scaleRatioLock = item.isChecked();
						return false;
					}
				})).
			add(scaleOpt).
			add(sizeOpt);

		degreesOpt = new DegreesOpt(getString(R.string.t_Rotation_angle), R.drawable.ic_rotate_left_black_24dp, changes.rotationDeg, new DegreesOpt.OnChangedDegreesListener()
		{
			@Override
			public void onChanged(float degreesCW, float radians)
			{
				_setRotation(degreesCW);
				refresh();
			}
		});

		return menuBuilder.
			add(resizeMnu).
			add(new ButtonOpt(R.string.t_Rotate_90_CW, R.drawable.ic_rotate_90_degrees_cw_black_24dp,
				new MenuItem.OnMenuItemClickListener()
				{
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						// The angle can climb past 360 here; _setRotation keeps the raw value and
						// shows it modulo 360.
						_setRotation(changes.rotationDeg + 90);
						refresh();
						return false;
					}
				})).
			add(degreesOpt).
			add(new ButtonOpt(R.string.t_Flip_horizontally, R.drawable.ic_flip_black_24dp,
				new MenuItem.OnMenuItemClickListener()
				{
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						// A flip is a sign change of one scale axis, so flipping twice restores
						// the original.
						_setScale(-changes.scaleX, changes.scaleY);
						refresh();
						return true;
					}
				})).
			add(new ButtonOpt(R.string.t_Flip_vertically, R.drawable.ic_flip_vert_black_24dp,
				new MenuItem.OnMenuItemClickListener()
				{
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						_setScale(changes.scaleX, -changes.scaleY);
						refresh();
						return true;
					}
				})).
			add(new AbstractSpinnerMenu<Mode>(getString(R.string.t_Transform), mode).
					add(getString(R.string.t_Rotate_and_scale), Mode.ROTATE_AND_SCALE, R.drawable.ic_transform_rotate_and_scale_black_32dp).
					add(getString(R.string.t_Rotate), Mode.ROTATE, R.drawable.ic_action_rotate_right_black_32dp).
					add(getString(R.string.t_Scale), Mode.SCALE, R.drawable.ic_action_full_screen_black_32dp).
					setOnItemSelectedListener(new AbstractSpinnerMenu.OnItemSelectedListener<Mode>()
					{
						@Override
						public void onItemSelected(int idx, @NonNull Mode mode_)
						{
							// Switching mode swaps the handle set and the visible controls;
							// picking the current mode again does nothing.
							if (mode_ != mode)
							{
								mode = mode_;
								_updateMenuItemsVisibility();
								_recreateHandles();
								refresh();
							}
						}
					}));
	}

	@Override
	public void onDrag(float draggedX, float draggedY)
	{
		TRenderer docRenderer = getDocument();

		// Drag deltas come in view units and are converted to canvas units before they are added
		// to the translation.
		draggedX = docRenderer.getCanvasSizeX(draggedX);
		draggedY = docRenderer.getCanvasSizeY(draggedY);

		changes.translate(draggedX, draggedY);
		refresh();
	}

	@Override
	public void onRefresh(@Nullable final ToolHandle triggerHandle)
	{
		TRenderer docRenderer = getDocument();

		final TransformCommand.Changes changesCopy = changes.copy();  // possibly changing in next _setter calls

		// Update UI (box)
		if (changedDocumentBox != null)
		{
			// Transforming the whole canvas rectangle and rounding outward gives the box shown for
			// a document-wide transform.
			Rect newRect = GeomHelper.roundOut(changes.getTransformedBoundsF(getDocument().getCanvasRect()));
			changedDocumentBox.setRect(newRect);
		}

		// Update document layer override
		if (lastRenderJob != null)
			docRenderer.getWorker().removeTask(lastRenderJob);
		// A pending render that has not started yet is dropped, so rapid edits queue at most one
		// new job each time.
		lastRenderJob = docRenderer.runInWorkerAsync(new Runnable()
		{
			@Override
			public void run()
			{
				Document doc = getDocument();

				List<Layer> targetLayers = doc.getLayers();
				for (int i = 0; i < targetLayers.size(); i++)
				{
					Layer targetLayer_ = targetLayers.get(i);
					if (targetLayer == null || targetLayer_ == targetLayer)
					{
						// Every target index holds an ImageLayer, because the worker job in
						// onCreate put one there.
						ImageLayer drawOverride = (ImageLayer) drawOverrideLayers.get(i);

						Rect modifiedBoundsI = changesCopy.getInfo(targetLayer_.getBounds(), doc).getFinalBounds();
						// Each layer's final bounds come from the snapshot, clipped to what GL can
						// hold.
						Point maxSize = TEgl.getCutMaxImageSize(modifiedBoundsI.width(), modifiedBoundsI.height());

						TTexture destTexture = drawOverride.getTexture();
						// The existing texture is reused unless it is smaller than the new bounds;
						// it is then replaced by a power-of-two texture.
						if (destTexture.getWidth() < maxSize.x || destTexture.getHeight() < maxSize.y)
							destTexture = new TTexture(_nextPOTSizeSafe(maxSize.x, maxSize.y), true);

						// The returned texture is stored, since apply may hand back a different
						// texture than the one passed in.
						TTexture newDestTexture = TransformCommand.apply(targetRasters[i], changesCopy, modifiedBoundsI, destTexture);

						drawOverride.setTexture(newDestTexture);
						drawOverride.setLocation(modifiedBoundsI.left, modifiedBoundsI.top);
					}
				}

				// Calls the base refresh on the worker, only after every override holds its new
				// pixels and position.
				TransformTool.super.onRefresh(triggerHandle);
			}
		});
	}

	@Override
	public void onConclusion(boolean use_changes)
	{
		// An identity transform creates no command and only redraws, which drops the overrides'
		// preview.
		if (use_changes && !changes.isIdentity())
			executeUsync(new TransformCommand(changes));
		else
			requestRender();
	}

	@Override
	protected void _removeAllHandles()
	{
		TRenderer docRenderer = getDocument();

		docRenderer.removeDrawables(changedDocumentBox);

		super._removeAllHandles();
	}

	@Override
	protected void _recreateBottomView()
	{
		super._recreateBottomView();

		// After the base class rebuilds the bottom view, the item visibility is reapplied for the
		// current mode.
		_updateMenuItemsVisibility();
	}

	private void _setScale(float scaleX, float scaleY)
	{
		// Unchanged values are ignored. Zero or non-finite scales are stored as Float.MIN_NORMAL,
		// while the two options are given the requested values.
		if (scaleX != changes.scaleX || scaleY != changes.scaleY)
		{
			changes.scaleX = scaleX == 0 || !_isFinite(scaleX) ? Float.MIN_NORMAL : scaleX;
			changes.scaleY = scaleY == 0 || !_isFinite(scaleY) ? Float.MIN_NORMAL : scaleY;

			scaleOpt.setValue(scaleX, scaleY);
			sizeOpt.setValue(targetBounds.width() * scaleX, targetBounds.height() * scaleY);
		}
	}

	private void _setRotation(float rotationDeg)
	{
		// A non-finite angle is stored as 0. The option shows the value rounded and wrapped into
		// 0..360, so -90 shows as 270 and 450 as 90.
		if (rotationDeg != changes.rotationDeg)
		{
			changes.rotationDeg = !_isFinite(rotationDeg) ? 0 : rotationDeg;

			degreesOpt.setValue(Math.round(GeomHelper.posMod(rotationDeg, 360)));
		}
	}

	private boolean _isFinite(float f)
	{
		return !Float.isInfinite(f) && !Float.isNaN(f);
	}

	private Point _nextPOTSizeSafe(int w, int h)
	{
		// Rounds each side up to a power of two, then caps it: 300x200 becomes 512x256.
		return TEgl.getCutMaxImageSize(_nextPOT(w), _nextPOT(h));
	}

	private void _updateMenuItemsVisibility()
	{
		// ROTATE_AND_SCALE shows both the angle control and the resize submenu.
		degreesOpt.setVisible(mode != Mode.SCALE);
		resizeMnu.setVisible(mode != Mode.ROTATE);
		// The builder is told after the toggles so it can lay out the changed item set.
		menuBuilder.updateAfterItemsToggledVisibility();
	}

	private void _recreateHandles()
	{
		// Old handles and the document box are removed first, so recreating on a mode change never
		// leaves duplicates.
		_removeAllHandles();

		if (changedDocumentBox != null) // while transforming entire document
			getDocument().addDrawables(changedDocumentBox);

		if (mode == Mode.ROTATE_AND_SCALE)
			_addRotateAndScaleHandles();
		else if (mode == Mode.ROTATE)
			_addRotateHandles();
		else if (mode == Mode.SCALE)
			_addScaleHandles();
	}

	/** Adds a single handle that rotates and scales around the center. */
	private void _addRotateAndScaleHandles()
	{
		addHandle(new ToolHandle()
		{
			private static final long serialVersionUID = -8319410032281526287L;

			@Override
			public void onUpdateConstraints(float tx, float ty)
			{
				// The pivot is the transformed center. The angle is the turn from the handle's
				// last position to the touch, and the scale is the ratio of their distances:
				// moving from 50 px to 100 px from the center doubles both axes.
				PointF origin = _pos(0, 0);
				float dx0 = getX() - origin.x, dy0 = getY() - origin.y;
				float dx1 = tx - origin.x, dy1 = ty - origin.y;

				float angle = (float) MH.degFromRad(Math.atan2(dy1, dx1) - Math.atan2(dy0, dx0));
				float scale = GeomHelper.length(dx1, dy1) / GeomHelper.length(dx0, dy0);
				_setRotation(changes.rotationDeg + angle);
				_setScale(changes.scaleX * scale, changes.scaleY * scale);
			}

			@Override
			public void onApplyConstraints()
			{
				// The handle snaps back to the transformed bottom-right corner after each update.
				_setXY(_pos(1, 1));
			}
		});
	}

	/** Adds a single handle that rotates around the center. */
	private void _addRotateHandles()
	{
		// Same turn calculation as the rotate-and-scale handle, but the scale is left unchanged.
		addHandle(new ToolHandle()
		{
			private static final long serialVersionUID = 6042940336947971826L;

			@Override
			public void onUpdateConstraints(float tx, float ty)
			{
				PointF origin = _pos(0, 0);
				float dx0 = getX() - origin.x, dy0 = getY() - origin.y;
				float dx1 = tx - origin.x, dy1 = ty - origin.y;

				float angle = (float) MH.degFromRad(Math.atan2(dy1, dx1) - Math.atan2(dy0, dx0));
				_setRotation(changes.rotationDeg + angle);
			}

			@Override
			public void onApplyConstraints()
			{
				_setXY(_pos(1, 1));
			}
		});
	}

	/** Add 8 handles: scale */
	private void _addScaleHandles()
	{
		// Loops over -1, 0 and 1 on each axis and skips the center, giving four corner and four
		// edge handles.
		for (float scaleX = -1; scaleX <= 1; scaleX++)
			for (float scaleY = -1; scaleY <= 1; scaleY++)
				if (scaleX != 0 || scaleY != 0)
				{
					final float px = scaleX, py = scaleY;

					addHandle(new ToolHandle()
					{
						private static final long serialVersionUID = -2222372741826299123L;

						@Override
						public void onUpdateConstraints(float tx, float ty)
						{
							// The anchor is the opposite point of the box, which must stay where
							// it is while scaling.
							PointF anchor = _pos(-px, -py);
							PointF tf = new PointF(tx, ty);

							float wfx, wfy;
							// Edge handles always use this branch, so the touch is projected onto
							// the anchor-to-handle line and the other axis keeps a factor of 1. A
							// locked corner is projected onto its diagonal instead.
							if (scaleRatioLock || px == 0 || py == 0)
							{
								// Scale keeping ratio
								PointF handle = _pos(px, py);
								tf = _scale(handle, anchor, _dotRatio(tf, handle, anchor));

								wfx = px == 0 ? 1 : _dotRatio(tf, _pos(px, -py), anchor);
								wfy = py == 0 ? 1 : _dotRatio(tf, _pos(-px, py), anchor);
							}
							else
							{
								// Scale free
								wfx = _dotRatio(tf, _pos(px, -py), anchor);
								wfy = _dotRatio(tf, _pos(-px, py), anchor);
							}
							_setScale(changes.scaleX * wfx, changes.scaleY * wfy);
							// Keep anchor in place
							PointF origin = _pos(0, 0);
							// The midpoint of the new handle point and the anchor is the new
							// center. Scaling keeps the old center in place, so the gap is added
							// to the translation. A 100 px box spans 0..100 with its anchor at 0;
							// dragging its right edge to 150 gives a factor of 1.5 and a midpoint
							// of 75, so the center moves by 25 and the box spans 0..150.
							PointF anchorOld = _scale(tf, anchor, 0.5f);
							changes.translateX_c += anchorOld.x - origin.x;
							changes.translateY_c += anchorOld.y - origin.y;
						}

						@Override
						public void onApplyConstraints()
						{
							_setXY(_pos(px, py));
						}

						@NonNull
						PointF _scale(@NonNull PointF p, @NonNull PointF center, float f)
						{
							return new PointF(
								center.x + (p.x - center.x) * f,
								center.y + (p.y - center.y) * f);
						}

						// dots p on g
						float _dotRatio(@NonNull PointF p, @NonNull PointF g, @NonNull PointF o)
						{
							return _dotRatio(GeomHelper.sub(p, o), GeomHelper.sub(g, o));
						}

						float _dotRatio(@NonNull PointF p, @NonNull PointF g)
						{
							return GeomHelper.dot(p, g) / GeomHelper.sqr(GeomHelper.length(g));
						}
					});
				}
	}

	@NonNull
	private PointF _pos(float px, float py)
	{
		// Maps -1, 0 and 1 to the untransformed left edge, center and right edge, then transforms
		// the point: with left 10 and width 100, px 1 gives x 110 and px 0 gives x 60.
		float x = targetBounds.left + targetBounds.width() * (px + 1) / 2,
			y = targetBounds.top + targetBounds.height() * (py + 1) / 2;
		return changes.getTransformedPoint(x, y);
	}

	// Returns the next power of two, used for texture sizes
	private int _nextPOT(int i)
	{
		// The decrement keeps exact powers unchanged: 256 stays 256, while 300 becomes 299, then
		// 511 after the bits are spread, then 512. An input of 0 returns 0.
		i--;
		i |= i >> 1;
		i |= i >> 2;
		i |= i >> 4;
		i |= i >> 8;
		i |= i >> 16;
		i++;
		return i;
	}

}
