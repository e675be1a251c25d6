/*
 * Edits a layer's OpenGL blend settings live. Six spinners choose the RGB and alpha equations and
 * the source and destination factors, and each choice writes its GL constant straight into the
 * BlendMode of the layer's state, then requests a render. onCreate keeps a duplicate of the state.
 * Apply passes the edited state to an ApplyStateCommand; cancel puts the duplicate back. The three
 * enums pair each GL constant with a label and look an entry up from a stored constant through
 * getById.
 */
package com.solvelin.TextureEditor.tools;

import android.opengl.GLES20;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.commands.ApplyStateCommand;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.FilterProgram;
import com.solvelin.TextureEditor.tools.abstracts.LayerDragTool;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.SpinnerOpt;
import com.solvelin.appsupport.components.menu.AbstractSpinnerMenu;
import com.solvelin.appsupport.components.menu.MenuBuilder;
import com.solvelin.tengine.context.TContext;
import com.zalvotec.debug.D;

import javax.microedition.khronos.opengles.GL10;

class __BlendFuncTool extends LayerDragTool {
	
	private static final long serialVersionUID = 5286340353618025705L;
	
	@NonNull
	public static Tool.Info<Layer> getNewInfo() {
		// The tool has no icon (0) and empty labels. The factory throws without a layer because
		// every edit goes into that layer's state.
		return new Info<Layer>(R.string.BLEND_FUNC_TOOL, 0, "", "") {
			private static final long serialVersionUID = -5915586215433490497L;
			
			@NonNull
			@Override
			public __BlendFuncTool createTool(@Nullable Layer targetLayer) {
				if (targetLayer == null)
					throw new IllegalStateException("__BlendFuncTool requires a layer");
				return new __BlendFuncTool(targetLayer);
			}
		};
	}

	/**
	 * Set by the constructor; its state object is edited in place while the tool is open.
	 */
	@NonNull
	private Layer<Layer.State> layer;
	/**
	 * Copy taken in onCreate and restored on cancel.
	 */
	private Layer.State layerOriginalState;

	/**
	 * Choices for the blend equation; id holds the GL constant that is stored in BlendMode.
	 */
	private enum BlendEquation implements FilterProgram.LabeledIdEnum {
		FUNC_ADD(GLES20.GL_FUNC_ADD, R.string.GL_FUNC_ADD), // 32774  0x8006

		FUNC_SUBTRACT(GLES20.GL_FUNC_SUBTRACT, R.string.GL_FUNC_SUBTRACT), // 32778    0x800A

		FUNC_REVERSE_SUBTRACT(GLES20.GL_FUNC_REVERSE_SUBTRACT, R.string.GL_FUNC_REVERSE_SUBTRACT), // 32779  0x800b
		;

		@NonNull
		public static BlendEquation getById(int id) {
			for (BlendEquation item : BlendEquation.values()) {
				if (item.id == id)
					return item;
			}
			throw new IllegalArgumentException();
		}

		private int id;
		@StringRes
		private int labelRes;
		BlendEquation(int id, @StringRes int labelRes) {
			this.id = id;
			this.labelRes = labelRes;
		}

		@Override
		public int getLabelRes() {
			return labelRes;
		}

		@Override
		public int getId() {
			return id;
		}
	}
	/**
	 * Source factors. ZERO and ONE use the literals 0 and 1, which match GL_ZERO and GL_ONE.
	 */
	private enum BlendExprSrc implements FilterProgram.LabeledIdEnum {
		ZERO(0, R.string.GL_ZERO), // 0
		ONE(1, R.string.GL_ONE), // 1

		SRC_COLOR(GL10.GL_SRC_COLOR, R.string.GL_SRC_COLOR), // 768 0x0300
		ONE_MINUS_SRC_COLOR(GL10.GL_ONE_MINUS_SRC_COLOR, R.string.GL_ONE_MINUS_SRC_COLOR), // 769   0x0301
		DST_COLOR(GL10.GL_DST_COLOR, R.string.GL_DST_COLOR), // 774  0x0306
		ONE_MINUS_DST_COLOR(GL10.GL_ONE_MINUS_DST_COLOR, R.string.GL_ONE_MINUS_DST_COLOR), // 775    0x0307
		SRC_ALPHA(GL10.GL_SRC_ALPHA, R.string.GL_SRC_ALPHA), // 770  0x0302
		ONE_MINUS_SRC_ALPHA(GL10.GL_ONE_MINUS_SRC_ALPHA, R.string.GL_ONE_MINUS_SRC_ALPHA), // 771  0x0303
		DST_ALPHA(GL10.GL_DST_ALPHA, R.string.GL_DST_ALPHA), // 772    0x0304
		ONE_MINUS_DST_ALPHA(GL10.GL_ONE_MINUS_DST_ALPHA, R.string.GL_ONE_MINUS_DST_ALPHA), // 773   0x0305

		CONSTANT_COLOR(GLES20.GL_CONSTANT_COLOR, R.string.GL_CONSTANT_COLOR), // 32769  0x8001
		ONE_MINUS_CONSTANT_COLOR(GLES20.GL_ONE_MINUS_CONSTANT_COLOR, R.string.GL_ONE_MINUS_CONSTANT_COLOR), // 32770   0x8002

		CONSTANT_ALPHA(GLES20.GL_CONSTANT_ALPHA, R.string.GL_CONSTANT_ALPHA), // 32771     0x8003
		ONE_MINUS_CONSTANT_ALPHA(GLES20.GL_ONE_MINUS_CONSTANT_ALPHA, R.string.GL_ONE_MINUS_CONSTANT_ALPHA), // 32772     0x8004
		/**
		 * Only the source list has SRC_ALPHA_SATURATE; OpenGL ES 2.0 accepts it only as a source
		 * factor.
		 */
		SRC_ALPHA_SATURATE(GL10.GL_SRC_ALPHA_SATURATE, R.string.GL_SRC_ALPHA_SATURATE); // 776   0x0308

		@NonNull
		public static BlendExprSrc getById(int id) {
			for (BlendExprSrc item : BlendExprSrc.values()) {
				if (item.id == id)
					return item;
			}
			// A source factor that is not listed throws, for example a stored id that no entry
			// above uses.
			throw new IllegalArgumentException();
		}

		private int id;
		private int labelRes;
		BlendExprSrc(int id, @StringRes int labelRes) {
			this.id = id;
			this.labelRes = labelRes;
		}

		@Override
		public int getLabelRes() {
			return labelRes;
		}

		@Override
		public int getId() {
			return id;
		}

	}
	/**
	 * The same entries as BlendExprSrc, minus SRC_ALPHA_SATURATE.
	 */
	private enum BlendExprDst implements FilterProgram.LabeledIdEnum {
		ZERO(0, R.string.GL_ZERO), // 0
		ONE(1, R.string.GL_ONE), // 1

		SRC_COLOR(GL10.GL_SRC_COLOR, R.string.GL_SRC_COLOR), // 768 0x0300
		ONE_MINUS_SRC_COLOR(GL10.GL_ONE_MINUS_SRC_COLOR, R.string.GL_ONE_MINUS_SRC_COLOR), // 769   0x0301
		DST_COLOR(GL10.GL_DST_COLOR, R.string.GL_DST_COLOR), // 774  0x0306
		ONE_MINUS_DST_COLOR(GL10.GL_ONE_MINUS_DST_COLOR, R.string.GL_ONE_MINUS_DST_COLOR), // 775    0x0307
		SRC_ALPHA(GL10.GL_SRC_ALPHA, R.string.GL_SRC_ALPHA), // 770  0x0302
		ONE_MINUS_SRC_ALPHA(GL10.GL_ONE_MINUS_SRC_ALPHA, R.string.GL_ONE_MINUS_SRC_ALPHA), // 771  0x0303
		DST_ALPHA(GL10.GL_DST_ALPHA, R.string.GL_DST_ALPHA), // 772    0x0304
		ONE_MINUS_DST_ALPHA(GL10.GL_ONE_MINUS_DST_ALPHA, R.string.GL_ONE_MINUS_DST_ALPHA), // 773   0x0305

		CONSTANT_COLOR(GLES20.GL_CONSTANT_COLOR, R.string.GL_CONSTANT_COLOR), // 32769  0x8001
		ONE_MINUS_CONSTANT_COLOR(GLES20.GL_ONE_MINUS_CONSTANT_COLOR, R.string.GL_ONE_MINUS_CONSTANT_COLOR), // 32770   0x8002

		CONSTANT_ALPHA(GLES20.GL_CONSTANT_ALPHA, R.string.GL_CONSTANT_ALPHA), // 32771     0x8003
		ONE_MINUS_CONSTANT_ALPHA(GLES20.GL_ONE_MINUS_CONSTANT_ALPHA, R.string.GL_ONE_MINUS_CONSTANT_ALPHA); // 32772     0x8004

		@NonNull
		public static BlendExprDst getById(int id) {
			for (BlendExprDst item : BlendExprDst.values()) {
				if (item.id == id)
					return item;
			}
			// If dstRGB or dstA holds SRC_ALPHA_SATURATE, this throws while the menu is being
			// built.
			throw new IllegalArgumentException();
		}

		private int id;
		private int labelRes;
		BlendExprDst(int id, @StringRes int labelRes) {
			this.id = id;
			this.labelRes = labelRes;
		}

		@Override
		public int getLabelRes() {
			return labelRes;
		}

		@Override
		public int getId() {
			return id;
		}

	}

	public __BlendFuncTool(@NonNull Layer targetLayer) {
		super(getNewInfo());
		this.layer = targetLayer;
	}

	@Override
	public void onCreate(@NonNull CreateReason createReason) {
		super.onCreate(createReason);
		// The copy must be taken before any spinner change, because the listeners change the live
		// state in place.
		layerOriginalState = layer.getState().duplicate(false, null);
	}

	@Override
	public void onConclusion(boolean isApply) {
		// The edits are already in the layer's state, so apply only sends that state through an
		// ApplyStateCommand.
		if (isApply)
			Tool.executeUsync(new ApplyStateCommand<>(layer, layer.getState()));
		else {
			// Cancel puts the onCreate copy back as the layer's state and redraws.
			layer.setState(layerOriginalState);
			Tool.requestRender();
		}
	}

	@Override
	@Nullable
	public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menuBuilder) {
		// With no blend mode on the layer, the layer gets a copy of SRC_OVER for the spinners to
		// edit, so the shared constant stays as it is.
		TContext.BlendMode tState = layer.getState().blendMode;
		if (tState == null)
			tState = layer.getState().blendMode = new TContext.BlendMode(TContext.BlendMode.SRC_OVER);
		// Final so the six listeners can capture it. They all write into this one BlendMode
		// object, which belongs to the layer's state.
		final TContext.BlendMode ts = tState;
		// Each spinner lists every enum value and starts at the entry getById finds for the
		// current field, so the first choice the user sees is the active one.
		return menuBuilder.add(new SpinnerOpt("RGB Equation", null, BlendEquation.getById(tState.equationRGB), new AbstractSpinnerMenu.OnItemSelectedListener<BlendEquation>() {

			@Override
			public void onItemSelected(int itemPos, @NonNull BlendEquation chosenItem) {
				// The GL constant is stored as it is, and the render request shows the result at
				// once.
				ts.equationRGB = chosenItem.getId();
				D.e("## blendMode*=" + ts);
				Tool.requestRender();

			}
		}).addAll(BlendEquation.values())).
				add(new SpinnerOpt("RGB src", null, BlendExprSrc.getById(tState.srcRGB), new AbstractSpinnerMenu.OnItemSelectedListener<BlendExprSrc>() {

					@Override
					public void onItemSelected(int itemPos, @NonNull BlendExprSrc chosenItem) {
						// The source factor changes only the RGB half; the alpha half keeps srcA.
						ts.srcRGB = chosenItem.getId();
						D.e("## blendMode*=" + ts);
						Tool.requestRender();
					}
				}).addAll(BlendExprSrc.values())).
				add(new SpinnerOpt("RGB dst", null, BlendExprDst.getById(tState.dstRGB), new AbstractSpinnerMenu.OnItemSelectedListener<BlendExprDst>() {

					@Override
					public void onItemSelected(int itemPos, @NonNull BlendExprDst chosenItem) {
						ts.dstRGB = chosenItem.getId();
						D.e("## blendMode*=" + ts);
						Tool.requestRender();

					}
				}).addAll(BlendExprDst.values())).
				add(new SpinnerOpt("A Equation", null, BlendEquation.getById(tState.equationA), new AbstractSpinnerMenu.OnItemSelectedListener<BlendEquation>() {

					@Override
					public void onItemSelected(int itemPos, @NonNull BlendEquation chosenItem) {
						// Alpha equation, chosen from the same list as the RGB one.
						ts.equationA = chosenItem.getId();
						D.e("## blendMode*=" + ts);
						Tool.requestRender();
					}
				}).addAll(BlendEquation.values())).
				add(new SpinnerOpt("A src", null, BlendExprSrc.getById(tState.srcA), new AbstractSpinnerMenu.OnItemSelectedListener<BlendExprSrc>() {

					@Override
					public void onItemSelected(int itemPos, @NonNull BlendExprSrc chosenItem) {
						ts.srcA = chosenItem.getId();
						D.e("## blendMode*=" + ts);
						Tool.requestRender();

					}
				}).addAll(BlendExprSrc.values())).
				add(new SpinnerOpt("A dst", null, BlendExprDst.getById(tState.dstA), new AbstractSpinnerMenu.OnItemSelectedListener<BlendExprDst>() {

					@Override
					public void onItemSelected(int itemPos, @NonNull BlendExprDst chosenItem) {
						// Destination factor for alpha, written the same way as dstRGB.
						ts.dstA = chosenItem.getId();
						D.e("## blendMode*=" + ts);
						Tool.requestRender();
					}
				}).addAll(BlendExprDst.values()));
	}

	@NonNull
	@Override
	protected Tool _getResetTool() {
		// Reset builds a new tool for the same layer. The new tool takes its own snapshot when its
		// onCreate runs, so that snapshot holds the state as it is at that point.
		return new __BlendFuncTool(layer);
	}
}
