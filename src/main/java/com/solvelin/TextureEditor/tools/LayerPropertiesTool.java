/*
 * Edits one layer's location, opacity and blend mode through bottom-menu options. Each option
 * writes straight to the layer and requests a render, so changes show immediately. onCreate takes
 * a snapshot of the layer state. onConclusion either commits the current state through an
 * ApplyStateCommand or restores the snapshot. BlendOperation maps the spinner's labeled entries to
 * engine blend modes.
 */
package com.solvelin.TextureEditor.tools;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.commands.ApplyStateCommand;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.FilterProgram;
import com.solvelin.TextureEditor.tools.abstracts.LayerDragTool;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.PixelsXYOpt;
import com.solvelin.TextureEditor.tools.opts.SpinnerOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.appsupport.components.menu.AbstractSpinnerMenu;
import com.solvelin.appsupport.components.menu.MenuBuilder;
import com.solvelin.tengine.context.TContext;
import com.solvelin.tengine.context.TContext.BlendMode;

class LayerPropertiesTool extends LayerDragTool {

	public static final long serialVersionUID = -8500521824391926369L;

	@NonNull
	private Layer<Layer.State> layer;
	/**
	 * The snapshot is taken in onCreate and used only when the tool is cancelled.
	 */
	private Layer.State layerOriginalState;

	public static Info<Layer> getNewInfo()
	{
		return new Info<Layer>(R.string.t_Layer_properties, R.drawable.ic_action_overlay_action_black_32dp, "LayerProperties", "layer menu") {
			public static final long serialVersionUID = 8896949648969444618L;

			@NonNull
			@Override
			public LayerPropertiesTool createTool(@Nullable Layer layer)
			{
				// The tool cannot work without a target layer, so a null layer fails at creation.
				if (layer == null)
					throw new IllegalStateException("Layer properties requires a layer");
				else
					return new LayerPropertiesTool(layer);
			}
		};
	}

	LayerPropertiesTool(@NonNull Layer layer)
	{
		super(getNewInfo());

		this.layer = layer;
	}

	@Override
	public void onCreate(@NonNull CreateReason reason)
	{
		super.onCreate(reason);

		// Remember the original state so cancelling can restore it
		layerOriginalState = layer.getState().duplicate(false, null);
	}

	@Override
	public void onConclusion(boolean isApply)
	{
		if (isApply)
			executeUsync(new ApplyStateCommand<>(layer, layer.getState()));
		else {
			layer.setState(layerOriginalState);
			Tool.requestRender();
		}
	}

	@NonNull
	@Override
	protected Tool _getResetTool()
	{
		// A reset builds a fresh tool on the same layer, and its onCreate takes a new snapshot of
		// the state at that time.
		return new LayerPropertiesTool(layer);
	}

	@Override
	@Nullable
	public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder mainMenu)
	{
		final Document doc = Tool.getDocument();
		final TContext.BlendMode layerBlendMode = layer.getBlendMode();
		// A null blend mode leaves the spinner with no preselected item. SRC_OVER maps to DEFAULT
		// because that entry matches first.
		final BlendOperation blendOp = layerBlendMode != null ? BlendOperation.getByBlendMode(layerBlendMode) : null;
		// The left range is -width..canvasWidth. For example, with a 100 px wide layer on a 512 px
		// canvas, x runs from -100 to 512, so the layer can be moved fully off either edge.
		return mainMenu
			.add(new PixelsXYOpt(Tool.getString(R.string.t_Location), null,
				Tool.getString(R.string.t_Left), layer.getX(), -layer.getWidth(), doc.getCanvasWidth(),
				Tool.getString(R.string.t_Top), layer.getY(), -layer.getHeight(), doc.getCanvasHeight(),
				new PixelsXYOpt.OnChange() {
					@Override
					public void onChange(float x, float y, @NonNull PixelsXYOpt.ChangeSource source)
					{
						// The int cast truncates toward zero: 12.7 becomes 12 and -3.9 becomes -3.
						layer.setLocation((int) x, (int) y);
						Tool.requestRender();
					}
				}))
			.add(new PercentOpt(Tool.getString(R.string.t_Opacity), R.drawable.ic_opacity_black_24dp,
				layer.getOpacity(), 0, 1, new OnChangedFloatListener() {
					@Override
					public void onChanged(float newValue)
					{
						layer.setOpacity(newValue);
						Tool.requestRender();
					}
				}))
			.add(new SpinnerOpt<BlendOperation>(Tool.getString(R.string.t_Overlay),
				R.drawable.ic_layers_black_24dp, blendOp, new AbstractSpinnerMenu.OnItemSelectedListener<BlendOperation>() {
				@Override
				public void onItemSelected(int position, @NonNull BlendOperation newBlendOp)
				{
					layer.setBlendMode(newBlendOp.getBlendMode());
					Tool.requestRender();
				}
			}).addAll(BlendOperation.values()));
	}

	public enum BlendOperation implements FilterProgram.LabeledIdEnum {
		DEFAULT(1, R.string.t_Overlay, BlendMode.SRC_OVER),
		DST(2, R.string.t_Background, BlendMode.DST),
		DST_ATOP(3, R.string.t_Background_atop, BlendMode.DST_ATOP),
		DST_IN(4, R.string.t_Background_in, BlendMode.DST_IN),
		DST_OUT(5, R.string.t_Background_out, BlendMode.DST_OUT),
		DST_OVER(6, R.string.t_Background_over, BlendMode.DST_OVER),
		MULTIPLY(7, R.string.t_Multiply, BlendMode.MULTIPLY),
		SCREEN(8, R.string.t_Screen, BlendMode.SCREEN),
		SRC(9, R.string.t_Layer, BlendMode.SRC),
		DST_SRC_ATOP(10, R.string.t_Layer_atop, BlendMode.DST_SRC_ATOP),
		SRC_IN(11, R.string.t_Layer_in, BlendMode.SRC_IN),
		SRC_OUT(12, R.string.t_Layer_out, BlendMode.SRC_OUT),
		/**
		 * Shares SRC_OVER with DEFAULT, so getByBlendMode always resolves that mode to DEFAULT.
		 */
		SRC_OVER(13, R.string.t_Layer_over, BlendMode.SRC_OVER),
		XOR(14, R.string.t_Xor, BlendMode.XOR),
		ADD(15, R.string.t_Add, BlendMode.ADD),
		SUBTRACT(16, R.string.t_Subtract, BlendMode.SUBTRACT);

		private int id, labelRes;
		@NonNull
		private BlendMode blendMode;

		BlendOperation(@NonNull int id, @StringRes int labelRes, BlendMode blendMode)
		{
			this.id = id;
			this.labelRes = labelRes;
			this.blendMode = blendMode;
		}

		/**
		 * Relies on each id being its ordinal plus one: id 7 gives values()[6], which is MULTIPLY.
		 * Ids outside 1..16 throw ArrayIndexOutOfBoundsException.
		 */
		@NonNull
		public static BlendOperation getById(int id)
		{
			return BlendOperation.values()[id-1];
		}

		/**
		 * Scans the entries in declaration order and returns the first match; a mode with no entry
		 * throws IllegalArgumentException.
		 */
		@NonNull
		public static BlendOperation getByBlendMode(@NonNull BlendMode op)
		{
			for (final BlendOperation bo : BlendOperation.values())
				if (bo.blendMode.equals(op))
					return bo;
			throw new IllegalArgumentException();
		}

		@StringRes
		@Override
		public int getLabelRes()
		{
			return labelRes;
		}

		@Override
		public int getId()
		{
			return id;
		}

		@NonNull
		public BlendMode getBlendMode()
		{
			return blendMode;
		}
	}
}
