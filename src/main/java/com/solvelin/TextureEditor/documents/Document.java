/*
 * Document is a renderer that holds a layered texture document. Its layer list lives in a
 * DocumentHistory, and its canvas size and pan offset live in a State. On the GL thread it draws
 * the layers, then a background behind them, then a rectangle around the selected layer. Layers
 * change either through execute, which goes through the history, or by editing the history's
 * current list directly. Layer-change listeners run later through runOnceReadyUsync, while
 * selection listeners run at once on the calling thread. Shallow duplicates share the same history
 * and the same State object.
 */
package com.solvelin.TextureEditor.documents;

import android.graphics.Rect;
import android.support.annotation.AnyThread;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.commands.abstracts.Command;
import com.solvelin.TextureEditor.documents.history.DocumentHistory;
import com.solvelin.TextureEditor.documents.layers.CheckersLayer;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.system.In;
import com.solvelin.tengine.context.TContext;
import com.solvelin.tengine.context.TContextShare;
import com.solvelin.tengine.context.TEgl;
import com.solvelin.tengine.drawables.TDrawable;
import com.solvelin.tengine.drawables.rectangleEdge.TSelectionRectangle;
import com.solvelin.tengine.gl.GLThread;
import com.solvelin.tengine.gl.XGL;
import com.solvelin.tengine.gl.XGLH;
import com.solvelin.tengine.renderer.TRenderer;
import com.zalvotec.debug.D;
import com.zalvotec.helpers.Str;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

@SuppressWarnings({ "unused", "WeakerAccess" })
public class Document extends TRenderer {
	private static final long serialVersionUID = 7189738663662182429L;

	public static final boolean PREMULTIPLIED_TEXTURES = true;

	@NonNull
	protected State state = new State();
	@NonNull
	protected DocumentHistory history;

	@Nullable
	private Layer canvasBackground;

	@Deprecated
	private int canvasWidth, canvasHeight;
	// When non-null, _draw renders this list instead of the history's current layers.
	@Nullable
	private List<? extends TDrawable> drawOverrideLayers;

	// Transient, so it is not serialized; _initTransients rebuilds it. Copy-on-write lets the set
	// be iterated while others add listeners, and adding a listener twice has no effect.
	private transient CopyOnWriteArraySet<OnLayersChangedListener> onLayersChangedListeners;
	@Nullable
	private Layer selectedLayer;
	private transient CopyOnWriteArraySet<OnSelectedLayerChangedListener> onSelectedLayerChangedListeners;
	private transient TSelectionRectangle selectionDrawable;

	// CONSTRUCTORS

	public Document(@IntRange(from = 1) int canvasWidth, @IntRange(from = 1) int canvasHeight, @Nullable TContextShare share) {
		super(canvasWidth, canvasHeight, share);

		history = new DocumentHistory(this);

		// The background starts at canvas size; setCanvasSize resizes it after that.
		canvasBackground = new CheckersLayer(canvasWidth, canvasHeight);

		state = new Document.State();
		state.canvasWidth = canvasWidth;
		state.canvasHeight = canvasHeight;

		// Must run before listeners are added or a selection is drawn, since those fields start as
		// null.
		_initTransients();
	}

	// used by shallowDuplicate - shares the given history
	protected Document(@NonNull DocumentHistory history) {
		super();
		this.history = history;
	}

	public Document(@IntRange(from = 1) int canvasWidth, @IntRange(from = 1) int canvasHeight) {
		this(canvasWidth, canvasHeight, null);
	}

	// DRAWING

	@Override
	@GLThread
	protected void _draw() {
		TContext c = TEgl.context();

		// The scissor limits layer drawing to the canvas rectangle in view pixels. It is switched
		// off right after, so super._draw and the background are not clipped.
		if (getClippingEnabled()) {
			c.setScissorTestEnabled(true);
			_setCanvasScissorRect(c);
		}

		_drawDrawableList(_getLayerDrawables());
		c.setScissorTestEnabled(false);

		super._draw();

		// draw canvas background
		if (canvasBackground != null) {
			XGLH.embark("canvas-background");
			// DST_OVER puts the background behind the pixels already drawn, so it shows only where
			// the layers are transparent.
			canvasBackground.setBlendMode(TContext.BlendMode.DST_OVER);
			canvasBackground.draw(this);
			XGLH.finish("canvas-background");
		}

		// draw selection
		XGLH.embark("selection");
		// Reads the field once, so the null check and the later uses see the same layer even if
		// the selection changes meanwhile.
		Layer selectedLayer = this.selectedLayer;
		if (selectedLayer != null && selectionDrawable != null) {
			// The rectangle is taken from the layer's current bounds on every frame, so it follows
			// moves and resizes.
			selectionDrawable.setRect(selectedLayer.getBounds());
			selectionDrawable.draw(this);
		}
		XGLH.finish("selection");
	}

	private void _setCanvasScissorRect(@NonNull TContext c) {
		// Maps the canvas corners (0,0) and (width,height) into view coordinates.
		int l = Math.round(getViewX_vv(0));
		int t = Math.round(getViewY_vv(0));
		int r = Math.round(getViewX_vv(getCanvasWidth()));
		int b = Math.round(getViewY_vv(getCanvasHeight()));
		// With a flipped Y axis, the vertical edges are measured from the other side. For example,
		// with viewHeight_v 1000, t 100 and b 400, the scissor spans y 600 to 900.
		if (drawYFlipped)
			c.setScissor(l, viewHeight_v - b, r, viewHeight_v - t);
		else
			c.setScissor(l, t, r, b);
	}

	private List<? extends TDrawable> _getLayerDrawables() {
		return drawOverrideLayers == null ? history.getCurrentLayers() : drawOverrideLayers;
	}

	@Nullable
	public Layer getLayerAt(float virtualX, float virtualY) {
		List<Layer> layers = getLayers();
		// Walks from the end of the list, so the last layer in list order that contains the point
		// wins. It returns null when no layer contains the point or the list is empty.
		for (int i = layers.size() - 1; i >= 0; i--) {
			Layer layer = layers.get(i);
			if (layer.contains(virtualX, virtualY)) return layer;
		}
		return null;
	}

	public @AnyThread void trimMemory(int level) {
		for (Layer l : getLayers())
			l.trimMemory(level);
	}

	@Override
	public void destroy() {
		canvasBackground = null;
		selectedLayer = null;
		onSelectedLayerChangedListeners.clear();
		selectionDrawable = null;
		super.destroy();
	}

	// VISUAL HASH - combines each layer's visual hash with its bounds

	@Override
	public @GLThread int getVisualHash() {
		List<Layer> layerList = getLayers();
		Layer[] layers = layerList.toArray(new Layer[layerList.size()]);

		int[] hashList = new int[layers.length];
		for (int i = 0; i < layers.length; i++) {
			Layer l = layers[i];
			// Mixing in the bounds makes a moved or resized layer change the document hash even
			// when its pixels stay the same.
			int lHash = OH.hash(l.getVisualHash(), OH.hash(l.getBounds()));
			hashList[i] = lHash;
		}

		int res = OH.hash(hashList);
		return res;
	}

	// SELECTED LAYER

	/**
	 * Gets currently selected layer
	 *
	 * @return the currently selected layer. Can be null if no layer is selected
	 */
	public @Nullable Layer getSelectedLayer() {
		return selectedLayer;
	}

	/**
	 * Sets currently selected layer
	 *
	 * @param layer the layer to select - or null
	 */
	public void setSelectedLayer(@Nullable Layer layer) {
		// Null is allowed and clears the selection. A non-null layer must already be in the
		// current list.
		if (layer != null && !getLayers().contains(layer))
			throw new RuntimeException("Cannot select this layer as it doesn't belong to this canvas");
		_setSelectedLayer(layer);
	}

	public void addOnSelectedLayerChangedListener(@NonNull OnSelectedLayerChangedListener listener) {
		onSelectedLayerChangedListeners.add(listener);
	}

	// STATE / PAN POSITION / SIZE

	public @NonNull State getState() {
		return state;
	}

	public void setState(@NonNull State state) {
		// Keeps the old pan so the view moves only by the difference. For example, an old canvasX
		// of 10 and a new one of 25 gives _pan(15, ...).
		int oldPanLeft = this.state.canvasX, oldPanTop = this.state.canvasY;
		this.state = state;

		// this.state is already the new object, so setCanvasSize writes its own values back into
		// it.
		setCanvasSize(state.canvasWidth, state.canvasHeight);
		_pan(state.canvasX - oldPanLeft, state.canvasY - oldPanTop);
	}

	@Override
	public @IntRange(from = 1) int getCanvasWidth() {
		return state.canvasWidth;
	}

	@Override
	public @IntRange(from = 1) int getCanvasHeight() {
		return state.canvasHeight;
	}

	public void setCanvasBounds(@NonNull Rect r) {
		// For example, a Rect(5,8,105,58) gives a 100x50 canvas, pans by (5,8) and adds 5 and 8 to
		// the stored pan.
		setCanvasSize(r.width(), r.height());
		_pan(r.left, r.top);
		state.canvasX += r.left;
		state.canvasY += r.top;
	}

	@Override
	public void setCanvasSize(int canvasWidth, int canvasHeight) {
		// State is written first, so the overridden size getters already report the new size if
		// super.setCanvasSize calls them.
		state.canvasWidth = canvasWidth;
		state.canvasHeight = canvasHeight;
		super.setCanvasSize(canvasWidth, canvasHeight);

		if (canvasBackground != null)
			canvasBackground.setSize(canvasWidth, canvasHeight);
	}

	// HISTORY

	public @NonNull DocumentHistory getHistory() {
		return history;
	}

	public void setCanvasBackground(@Nullable Layer canvasBackground) {
		this.canvasBackground = canvasBackground;
	}

	// CANVAS OVERRIDE

	public @Nullable List<? extends TDrawable> getDrawOverrideLayers() {
		return drawOverrideLayers;
	}

	public void setDrawOverrideLayers(@Nullable List<? extends TDrawable> overrideLayers) {
		this.drawOverrideLayers = overrideLayers;
	}

	// EXECUTE COMMAND (PUBLIC METHODS TO MODIFY LAYER LIST) //

	/**
	 * Executes specified command on the history, storing the operation in history
	 *
	 * @param command the command to execute
	 */
	public void execute(@NonNull Command command) {
		// Passes the current selection as a one-element array, or an empty array when nothing is
		// selected.
		Command.Log log = history.execute(command, selectedLayer != null ? new Layer[]{selectedLayer} : new Layer[0]);

		// Blocks until all GL commands have finished before the selection is updated.
		XGL.glFinish();

		// Goes through setSelectedLayer, which throws if the command's new selection is not in the
		// current layers.
		if (log.newSelection != null)
			setSelectedLayer(log.newSelection);
	}

	/**
	 * Undoes last command executed, asynchronously
	 *
	 * @param onFinish callback to execute after undo is completed, or null
	 */
	public void undoUsync(@Nullable Runnable onFinish) {
		history.moveUsync(-1, onFinish);
	}

	/**
	 * Redoes last undone command, asynchronously
	 *
	 * @param onFinish callback to execute after redo is completed, or null
	 */
	public void redoUsync(@Nullable Runnable onFinish) {
		history.moveUsync(+1, onFinish);
	}

	/**
	 * Reverts everything up to initial state, asynchronously
	 *
	 * @param onFinish callback to execute after revert is completed, or null
	 */
	public void revertUsync(@Nullable Runnable onFinish) {
		// Steps back by the current position. For example, at position 4 this calls moveUsync(-4).
		history.moveUsync(-history.getCurrentPosition(), onFinish);
	}

	/**
	 * Clears the history
	 */
	public void clearHistory() {
		history.clear();
	}

	// LAYER LIST MANIPULATION

	/**
	 * Gets the list of layers in this document
	 *
	 * @return the list of layers. Cannot be null, but can be empty
	 */
	public @NonNull @In List<Layer> getLayers() {
		// Returns the history's own list, so addLayers, removeLayers and replaceLayer change it in
		// place without going through execute.
		return history.getCurrentLayers();
	}

	/**
	 * Sets all layers in the document, replacing the existing layers
	 *
	 * @param layers the layers to set in the document
	 */
	public void setLayers(@NonNull Collection<? extends Layer> layers) {
		history.setCurrentLayers(layers);
		_triggerOnLayersChanged();
		if (!layers.contains(selectedLayer))
			_setSelectedLayer(null);
	}

	public void addLayers(@NonNull Layer... layers) {
		List<Layer> l = getLayers();
		for (Layer layer : layers) {
			// Null and duplicate entries are logged and skipped, and the rest of the array is
			// still processed.
			if (layer == null) {
				D.w("Attempted adding null layer");
				continue;
			} else if (l.contains(layer)) {
				D.e("Layer " + layer + " is already present in the layers list");
				continue;
			}

			l.add(layer);
			// Fires one deferred notification per layer added, so adding three layers queues three
			// notifications.
			_triggerOnLayersChanged();
			// Naming runs after the add so the layer's index is already known.
			_fixLayerName(layer);
		}
	}

	public void removeLayers(@NonNull Layer... layers) {
		List<Layer> l = getLayers();
		for (Layer layer : layers) {
			if (layer == null) continue;

			// Removing a layer that is not in the list still fires a notification.
			l.remove(layer);
			_triggerOnLayersChanged();

			// refresh selection
			if (layer == selectedLayer)
				_setSelectedLayer(null);
		}
	}

	public void replaceLayer(@NonNull Layer oldLayer, @NonNull Layer newLayer) {
		if (newLayer == oldLayer) return;
		// If oldLayer is absent, indexOf gives -1 and set throws.
		getLayers().set(getLayers().indexOf(oldLayer), newLayer);
		_triggerOnLayersChanged();

		// refresh selection
		if (oldLayer == selectedLayer)
			_setSelectedLayer(newLayer);
	}

	public void addOnLayersChangedListener(@NonNull OnLayersChangedListener listener) {
		onLayersChangedListeners.add(listener);
	}

	// DUPLICATOR

	@Override
	public @NonNull Document shallowDuplicate(boolean shareDrawables) {
		return _duplicateFieldsTo(new Document(history), shareDrawables);
	}

	protected <T extends Document> T _duplicateFieldsTo(T duplicate, boolean shareDrawables) {
		super._duplicateFieldsTo(duplicate, shareDrawables);

		// the duplicate shares the same state instance
		duplicate.state = state;

		duplicate.setCanvasBackground(canvasBackground);

		return duplicate;
	}

	// deserialization

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Restores the non-transient fields; the listener sets and selection drawable are then
		// recreated.
		in.defaultReadObject();
		_initTransients();
	}

	private void _initTransients() {
		selectionDrawable = new TSelectionRectangle();
		onLayersChangedListeners = new CopyOnWriteArraySet<>();
		onSelectedLayerChangedListeners = new CopyOnWriteArraySet<>();
	}

	// HELPER METHODS

	/**
	 * Gives the layer a default name ("Layer" plus its position) if it has none
	 *
	 * @param layer the layer to fix name of
	 */
	private void _fixLayerName(Layer layer) {
		// For example, an unnamed layer at index 2 becomes "Layer 3", and one not in the list
		// becomes "Layer".
		if (Str.isEmpty(layer.getName()))
			layer.setName("Layer" + (history.getCurrentLayers().indexOf(layer) != -1 ? " " + (history.getCurrentLayers().indexOf(layer) + 1) : ""));
	}

	// LISTENERS METHODS

	private void _setSelectedLayer(@Nullable Layer layer) {
		// Setting the same layer again is ignored, so listeners are called only on a real change,
		// on the calling thread.
		if (layer == selectedLayer) return;

		selectedLayer = layer;
		for (OnSelectedLayerChangedListener l : onSelectedLayerChangedListeners)
			l.onSelectedLayerChanged(layer);
	}

	private void _triggerOnLayersChanged() {
		// The listeners get whatever getLayers returns when the runnable runs, not the list as it
		// was when the change happened.
		runOnceReadyUsync(new Runnable() {
			@Override
			public void run() {
				List<Layer> layers = getLayers();
				for (OnLayersChangedListener l : onLayersChangedListeners)
					l.onLayersChanged(layers, Document.this);
			}
		});
	}

	// LISTENERS INTERFACES

	public interface OnSelectedLayerChangedListener {
		void onSelectedLayerChanged(@Nullable Layer selectedLayer);
	}

	public interface OnLayersChangedListener {
		void onLayersChanged(@NonNull List<Layer> layers, @NonNull Document document);
	}

	// STATE

	// canvas size and pan offset
	public static class State implements Serializable, Cloneable {
		private static final long serialVersionUID = -3531579142036995793L;

		public int canvasWidth;
		public int canvasHeight;
		/**
		 * Package-private pan offset. setCanvasBounds adds to it, and setState pans by the
		 * difference between old and new values.
		 */
		int canvasX, canvasY;

		@NonNull
		public State duplicate() {
			State s = new State();
			s.canvasWidth = canvasWidth;
			s.canvasHeight = canvasHeight;
			s.canvasX = canvasX;
			s.canvasY = canvasY;
			return s;
		}

		@Override
		public String toString() {
			return Str.format("Document.State(size=%dx%d, pan=%dx%d)", canvasWidth, canvasHeight, canvasX, canvasY);
		}

	}
}
