/*
 * Keeps registered ImageViews supplied with thumbnails of whole documents or single layers. A
 * single background worker thread wakes on notifyChanges and scans the registered targets. For
 * each valid target without a fresh thumb, it resolves a source, which either answers from its
 * bitmap cache or renders the thumb in the renderer's shareable GL context. Rendering caches both
 * the posed intermediate layer and the final bitmap, keyed by visual hash, pose and filter. On
 * success the target is only marked, and one posted UI runnable copies cached bitmaps into the
 * views, asking the worker again if a bitmap was evicted in between. start must run before any
 * changes are processed, and stop interrupts the worker and drops all targets.
 */
package com.solvelin.TextureEditor.utils;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.ImageLayer;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.system.ScaleMode;
import com.solvelin.tengine.context.TEgl;
import com.solvelin.tengine.gl.GLThread;
import com.solvelin.tengine.gl.XGLH;
import com.solvelin.tengine.renderer.TRenderer;
import com.solvelin.tengine.textures.TTexture;
import com.zalvotec.utils.MemoryTrimmer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThumbsManager {

	private final static boolean DEBUG_DISABLE = false;
	private final static boolean DEBUG = false && !DEBUG_DISABLE;

	/**
	 * Cap on each static sources list; when it is exceeded the entries at the front of the list,
	 * which were created first, are removed.
	 */
	private final static int MAX_SOURCES = 10;
	private final static int MAX_SOURCE_LAYERS = 5; // max number of posed layers per source
	/**
	 * LruCache's default entry size is 1, so this and MAX_SOURCE_LAYERS act as plain entry counts.
	 */
	private final static int MAX_SOURCE_BITMAPS = 50; // max number of final thumbs per source

	/**
	 * 
	 * Handles fetching, caching and applying thumbnails.
	 * 
	 */

	@Nullable
	private static Worker worker;
	/**
	 * Copy-on-write, so the worker can iterate and remove targets while the UI thread adds new
	 * ones; each loop works on a snapshot.
	 */
	@NonNull
	private static final CopyOnWriteArrayList<Target> targets = new CopyOnWriteArrayList<>();
	/**
	 * Set by notifyChanges under the worker's lock and cleared by the worker before each scan
	 * pass, so a change arriving during a pass triggers one more pass.
	 */
	private volatile static boolean notifiedOfChanges = false;
	/**
	 * Starts true, so nothing is processed until start() runs.
	 */
	private volatile static boolean isPaused = true;

	/**
	 * Shows any already cached bitmap at once, because applyAnyCachedThumb only reads the cache,
	 * then wakes the worker to generate a thumb if needed. Adding the same target twice makes it
	 * scanned twice per pass.
	 */
	public static void add(@NonNull Target target) {
		targets.add(target);
		target.applyAnyCachedThumb();
		notifyChanges();
	}

	/**
	 * Only flips the flag, which the worker reads at its next check. Unpausing does not wake a
	 * waiting worker, so processing resumes on the next notifyChanges.
	 */
	public static void setPaused(boolean isPaused) {
		__debug("SET PAUSED " + isPaused);
		ThumbsManager.isPaused = isPaused;
		// TODO pause/resume "worker" thread
	}

	/**
	 * The Worker constructor starts the thread itself. notifiedOfChanges is not reset here, so a
	 * flag left over from earlier makes the new worker scan at once.
	 */
	public static void start() {
		__debug("START");
		_reset();
		isPaused = false;
		worker = new Worker();
		worker.setName("ThumbManagerThread"); // debug purposes
	}

	public static void stop() {
		__debug("STOP");
		_reset();
	}

	/**
	 * Does nothing when no worker exists, so in that case the targets and the pause flag are kept.
	 * The interrupt ends the worker's loop, either through the isInterrupted checks or through
	 * wait() throwing.
	 */
	private static void _reset() {
		if (worker != null) {
			worker.interrupt();
			worker = null;
			targets.clear();
			isPaused = true;
		}
	}

	/**
	 * The field is read once into a local so a concurrent stop() that nulls it cannot cause a null
	 * dereference. Setting the flag while holding the monitor the worker waits on means a notify
	 * cannot fall between the worker's check and its wait(). With no worker the call does nothing.
	 */
	public static void notifyChanges() {
		Worker worker = ThumbsManager.worker;
		if (worker != null)
			synchronized (worker) { // TODO review
				notifiedOfChanges = true;
				worker.notify();
			}
	}

	/**
	 * The three level checks are independent, so a level passing several of them runs each
	 * matching branch. Bitmaps are evicted first, then document sources and finally layer sources
	 * are dropped entirely.
	 */
	@AnyThread
	public static void trimMemory(int level) {
		if (MemoryTrimmer.isLevelMediumPlus(level)) {
			synchronized (DocumentSource.sources) {
				trimBitmapsCache(DocumentSource.sources);
			}
			synchronized (LayerSource.sources) {
				trimBitmapsCache(LayerSource.sources);
			}
		}
		if (MemoryTrimmer.isLevelHighPlus(level)) {
			synchronized (DocumentSource.sources) {
				DocumentSource.sources.clear();
			}
		}
		if (MemoryTrimmer.isLevelCritical(level)) {
			synchronized (LayerSource.sources) {
				LayerSource.sources.clear();
			}
		}
	}

	/**
	 * If eviction throws, the cache is replaced with a new empty one rather than left in an
	 * unknown state.
	 */
	private static void trimBitmapsCache(@NonNull Collection<? extends Source> sources) {
		for (Source source : sources)
			try {
				((LruCache<?, ?>) source.bitmapsCache).evictAll();
			} catch (Throwable e) { // just in case
				source.bitmapsCache = new LruCache<>(MAX_SOURCE_BITMAPS); // reset
			}
	}

	// just a marker exception
	private static class PendingStateException extends Exception {
		private static final long serialVersionUID = 8374982731198772813L;
	}

	/**
	 * Applies a thumb asynchronously on the given ImageView, taken from the source given by its SourceGenerator.
	 */
	public static class Target {
		@NonNull
		private SourceGenerator sourceGenerator;
		@NonNull
		private WeakReference<ImageView> imageViewRef;
		@NonNull
		private Pose pose;
		@NonNull
		private Filter filter;
		/**
		 * Together with the next field, records which source and which source state produced the
		 * bitmap shown, for comparison in hasFreshThumb.
		 */
		@Nullable
		private Source appliedThumbSource;
		private int appliedThumbSourceContentHash;
		/**
		 * Set by the worker's success callback and cleared by uiUpdater on the UI thread; volatile
		 * so each thread sees the other's writes.
		 */
		private volatile boolean applyingThumb = false;
		private boolean thumbError = false; // do not retry

		public Target(@NonNull ImageView iv, @NonNull SourceGenerator sourceGenerator, @NonNull Pose pose, @NonNull Filter filter) {
			this.sourceGenerator = sourceGenerator;
			this.imageViewRef = new WeakReference<>(iv);
			this.pose = pose;
			this.filter = filter;
		}

		/**
		 * Tri-state result. false means drop the target: an error was recorded, the view was
		 * collected, or there is no source. null means keep the target but skip it, because there
		 * is no editor or state yet or the source is pending. true means process it.
		 */
		@Nullable
		Boolean isValid() {
			if (thumbError)
				return false;
			ImageView imageView = imageViewRef.get();
			if (imageView == null) // GC'd
				return false;
			// Do not remove existing targets on pendingState.
			BaseActivity editor = TEApplication.getEditorIfAny();
			if (editor == null || editor.state == null)
				return null;
			try { // valid only if source selected
				return sourceGenerator.getSource() != null;
			} catch (PendingStateException e) {
				return null;
			}
		}

		/*
		 * Returns true only if the thumb being applied or already applied matches the current source.
		 */
		boolean hasFreshThumb() {
			if (applyingThumb) // being applied exactly atm
				return true;
			if (appliedThumbSource != null) {
				Integer sourceVisualHashAtm = appliedThumbSource.getVisualHash();
				if (sourceVisualHashAtm != null) // null = source released by GC
					try {
						// Both checks are needed: the hash catches edits to the same source, and
						// equals catches a selection that switched to another source. For example,
						// editing a layer changes its visual hash, so the thumb counts as stale
						// and is regenerated.
						if (appliedThumbSourceContentHash == sourceVisualHashAtm && appliedThumbSource.equals(sourceGenerator.getSource()))
							return true;
					} catch (PendingStateException e) {
						return false;
					}
			}
			return false;
		}

		@Override
		public String toString() {
			return OH.format(this, "imageView=%s", imageViewRef.get()) //
					.replace("ThumbsManager$", "");
		}

		/**
		 * Reads only from the cache and never starts generation; on a miss, a collected view, a
		 * missing source or a pending state it leaves the view unchanged.
		 */
		@UiThread
		void applyAnyCachedThumb() {
			ImageView imageView = imageViewRef.get();
			if (imageView == null) // GC'd
				return;
			Source source;
			try {
				source = sourceGenerator.getSource();
				if (source == null)
					return;
			} catch (PendingStateException e) {
				return;
			}
			Bitmap bitmap = source.getCachedThumb(pose, filter);
			if (bitmap == null)
				return;
			imageView.setImageBitmap(bitmap);
		}

		/**
		 * On unrecoverable thumb error: Do not retry.
		 */
		public void setThumbError(boolean thumbError) {
			this.thumbError = thumbError;
		}
	}

	/**
	 * Provides the current source of a target's thumb.
	 */
	public static abstract class SourceGenerator {
		SourceGenerator() {}

		@Nullable
		protected abstract Source getSource() throws PendingStateException;
	}

	/**
	 * Holds only weak references so a target does not keep the layer or document alive; once
	 * either is collected getSource returns null and the target becomes invalid.
	 */
	public static class LayerSourceGenerator extends SourceGenerator {
		WeakReference<Layer> layerRef;
		@NonNull
		WeakReference<Document> documentRef;

		public LayerSourceGenerator(@NonNull Layer layer, @NonNull Document document) {
			this.layerRef = new WeakReference<>(layer);
			this.documentRef = new WeakReference<>(document);
		}

		@Override
		@Nullable
		protected Source getSource() {
			Layer layer = layerRef.get();
			if (layer == null)
				return null;
			Document document = documentRef.get();
			if (document == null)
				return null;
			return LayerSource.get(layer, document);
		}

		@Override
		public String toString() {
			return OH.format(this, "layer=%s", layerRef.get());
		}
	}

	public static class DocumentSourceGenerator extends SourceGenerator {
		WeakReference<Document> documentRef;

		public DocumentSourceGenerator(@NonNull Document document) {
			this.documentRef = new WeakReference<>(document);
		}

		@Override
		@Nullable
		protected Source getSource() {
			Document document = documentRef.get();
			if (document == null)
				return null;
			return DocumentSource.get(document);
		}

		@Override
		public String toString() {
			return OH.format(this, "doc=%s", documentRef.get());
		}
	}

	/**
	 * Follows the editor's current selection, so the same target switches between a layer source
	 * and the document source as the selection changes.
	 */
	public static class SelectionSourceGenerator extends SourceGenerator {
		@Override
		protected Source getSource() throws PendingStateException {
			TEEditorActivity editor = TEApplication.getEditorIfAny();
			if (editor == null)
				return null;
			Document document = editor.getSelectedDocument();
			if (document == null)
				return null;
			// A missing context share is reported as pending, so the target is kept rather than
			// removed.
			if (document.getContextShare() == null) // still loading
				throw new PendingStateException();
			Layer layer = document.getSelectedLayer();
			if (layer != null)
				return LayerSource.get(layer, document);
			else
				return DocumentSource.get(document);
		}
	}

	/**
	 * Pose does not override equals or hashCode, so cache keys match only when the same Pose
	 * instance is passed in; targets must share an instance to share cached thumbs.
	 */
	public static class Pose {
		private int maxWidth, maxHeight;
		@NonNull
		private ScaleMode viewMode;

		public Pose(int maxSize, @NonNull ScaleMode viewMode) {
			this(maxSize, maxSize, viewMode);
		}

		public Pose(int maxWidth, int maxHeight, @NonNull ScaleMode viewMode) {
			this.maxWidth = maxWidth;
			this.maxHeight = maxHeight;
			this.viewMode = viewMode;
		}

		public int getMaxWidth() {
			return maxWidth;
		}

		public int getMaxHeight() {
			return maxHeight;
		}

		@NonNull
		public Point getThumbSize(int viewWidth, int viewHeight) {
			PointF ratios = _getRatios(viewWidth, viewHeight, viewMode);
			return new Point(Math.round(viewWidth * ratios.x), Math.round(viewHeight * ratios.y));
		}

		@NonNull
		public Point getThumbSourceLayerSize(int viewWidth, int viewHeight) {
			// FILL renders straight into the full max box; the part outside it is cropped through
			// the read rect.
			if (viewMode == ScaleMode.FILL)
				return new Point(maxWidth, maxHeight);
			PointF ratios = _getRatios(viewWidth, viewHeight, viewMode);
			return new Point(Math.round(viewWidth * ratios.x), Math.round(viewHeight * ratios.y));
		}

		/**
		 * @return null for FIT and FORCED view modes (whole layer read).
		 */
		@Nullable
		RectF getThumbSourceLayerReadRect(int viewWidth, int viewHeight) {
			// For FILL with max 100x100 and a 400x200 source, the ratio is 0.5, the read size is
			// 200x200, left is 100 and top is 0, giving the centred rect (100,0,300,200) in source
			// coordinates.
			if (viewMode == ScaleMode.FIT || viewMode == ScaleMode.FORCED)
				return null;
			PointF ratios = _getRatios(viewWidth, viewHeight, viewMode);
			float sizeX = maxWidth / ratios.x;
			float sizeY = maxHeight / ratios.y;
			float left = (viewWidth - sizeX) / 2;
			float top = (viewHeight - sizeY) / 2;
			return new RectF(left, top, left + sizeX, top + sizeY);
		}

		@Override
		public String toString() {
			return OH.format(this, "%dx%d %s", maxWidth, maxHeight, viewMode);
		}

		/**
		 * Each ratio is max size over view size. FIT caps it at 1 so small sources are not
		 * upscaled, FILL uses the larger ratio so the box is covered, and UNSCALED scales each
		 * axis on its own. Any other mode throws.
		 */
		private PointF _getRatios(int viewWidth, int viewHeight, @NonNull ScaleMode viewMode) {
			float xRatio = (float) maxWidth / viewWidth;
			float yRatio = (float) maxHeight / viewHeight;
			if (viewMode == ScaleMode.UNSCALED) {
				return new PointF(xRatio, yRatio);
			} else if (viewMode == ScaleMode.FIT) {
				float minFitRatio = Math.min(Math.min(xRatio, yRatio), 1);
				return new PointF(minFitRatio, minFitRatio);
			} else if (viewMode == ScaleMode.FILL) {
				float maxFillRatio = Math.max(xRatio, yRatio);
				return new PointF(maxFillRatio, maxFillRatio);
			} else
				throw new IllegalStateException("Unsupported view-mode: " + viewMode);
		}

	}

	/**
	 * Source for a state cacheable thumbs. Provides a method to be called to get actual requested thumb or schedule for generation.
	 * DocumentSource & LayerSource extend this class.
	 */
	private static abstract class Source {

		/**
		 * Keys here carry a null filter, so thumbs that differ only in filter reuse one rasterized
		 * posed layer.
		 */
		@NonNull
		final LruCache<Key, ImageLayer> posedLayersCache = new LruCache<>(MAX_SOURCE_LAYERS);
		/**
		 * Not final because it is replaced after cache errors and on trimming; getThumb reads it
		 * under its own monitor.
		 */
		@NonNull
		LruCache<Key, Bitmap> bitmapsCache = new LruCache<>(MAX_SOURCE_BITMAPS);

		/**
		 * Returns thumb for a given pose, either immediately or fetches asynchronously.
		 */
		@AnyThread
		void getThumb(@NonNull Pose pose, @NonNull Filter filter, @NonNull OnThumbCompleteCallback callback) {
			try {
				Integer visualHash = getVisualHash();
				if (visualHash == null) // GC'd
					return;
				TRenderer renderer = getDocument();
				if (renderer == null) // GC'd
					return;
				Key bitmapKey = new Key(visualHash, pose, filter);
				// On miss start full thumb generation, notify callback upon complete and cache partials (posed layers)
				synchronized (bitmapsCache) {
					Bitmap bitmap = bitmapsCache.get(bitmapKey);
					if (bitmap != null) {
						callback.onThumbSuccess(bitmap);
						return;
					}
				}
				// On a cache miss, generation runs in the renderer's shareable GL context, so the
				// callback fires later on that thread instead of on the caller's thread.
				renderer.runInShareableContextUsync(new Runnable() {
					@Override
					public void run() {
						XGLH.embark("generate-thumb");
						try {
							generateThumbBitmap(visualHash, pose, filter, bitmapKey, callback);
						} catch (Throwable e) {
							callback.onError(e);
						}
						XGLH.finish("generate-thumb");
					}
				});
			} catch (Throwable e) {
				callback.onError(e);
			}
		}

		/**
		 * Generates the thumb requested by getThumb() on the GL thread.
		 */
		@GLThread
		private void generateThumbBitmap(@NonNull Integer visualHash, @NonNull Pose pose, @NonNull Filter filter, @NonNull Key bitmapKey,
			@NonNull OnThumbCompleteCallback callback) {
			Key posedKey = new Key(visualHash, pose, null);
			ImageLayer posedLayer = posedLayersCache.get(posedKey);
			if (posedLayer == null) {
				posedLayer = generateThumbSourceLayer(pose);
				// A collected layer or document ends generation silently, and the callback is not
				// called.
				if (posedLayer == null)
					return;
				posedLayer.getPainter().setForcePreserveBounds(true);
				posedLayersCache.put(posedKey, posedLayer);
			}
			// Renders the posed layer alone in a temporary document of the same size with no
			// canvas background. Filters are cleared before and, through finally, after rendering
			// so the cached posed layer stays unfiltered even if rendering throws.
			Document miniLayerDocument = new Document(posedLayer.getWidth(), posedLayer.getHeight(), null);
			miniLayerDocument.setCanvasBackground(null);
			miniLayerDocument.addLayers(posedLayer);
			posedLayer.clearFilters();
			posedLayer.addFilter(filter);
			Bitmap bitmap;
			try {
				bitmap = miniLayerDocument.renderCanvasAsBitmap(false);
			} finally {
				posedLayer.clearFilters();
			}
			cacheBitmap(bitmapKey, bitmap);
			miniLayerDocument.destroy();
			callback.onThumbSuccess(bitmap);
		}

		/**
		 * oldSize is kept only for the diagnostic report. On any failure, the cache is replaced
		 * with an empty one, dropping all of its entries.
		 */
		private void cacheBitmap(@NonNull Key bitmapKey, @NonNull Bitmap bitmap) {
			int oldSize = -999;
			try { // cache issues
				oldSize = bitmapsCache.size();
				if (bitmapsCache.size() == -1) // reset
					bitmapsCache = new LruCache<>(MAX_SOURCE_BITMAPS);
				bitmapsCache.put(bitmapKey, bitmap);
			} catch (Throwable e) { // just in case
				TEA.sendDebugEvent("ThumbsManager.Source.cacheBitmap() error", //
						"e=" + TEA.errorInfo(e) + ", bitmap=" + bitmap + ", oldSize=" + oldSize + ", newSize=" + bitmapsCache.size() +
								", source.bitmapsCache=" + bitmapsCache);
				bitmapsCache = new LruCache<>(MAX_SOURCE_BITMAPS); // reset
			}
		}

		/**
		 * Returns cached thumb bitmap immediately or null if not cached.
		 * If GC'd, returns null.
		 */
		@Nullable
		Bitmap getCachedThumb(@NonNull Pose pose, @NonNull Filter filter) {
			Integer visualHash = getVisualHash();
			if (visualHash == null) // GC'd
				return null;
			Key bitmapKey = new Key(visualHash, pose, filter);
			return bitmapsCache.get(bitmapKey);
		}

		/**
		 * Returns a posed layer for thumb generation or null if the original layer or document is missing.
		 */
		@Nullable
		@GLThread
		protected abstract ImageLayer generateThumbSourceLayer(@NonNull Pose pose);

		@Nullable
		protected abstract Document getDocument();

		/**
		 * @return null only if GC'd.
		 */
		@Nullable
		protected abstract Integer getVisualHash();

		interface OnThumbCompleteCallback {
			@AnyThread
			void onThumbSuccess(@NonNull Bitmap bitmap);

			@AnyThread
			void onError(@NonNull Throwable e);
		}

		/**
		 * Equality covers visual hash, pose and filter, and hashCode uses the same three fields so
		 * the key behaves correctly in LruCache.
		 */
		static class Key {
			private final int visualHash;
			@NonNull
			private final Pose pose;
			@Nullable
			private Filter filter;

			Key(int visualHash, @NonNull Pose pose, @Nullable Filter filter) {
				this.visualHash = visualHash;
				this.pose = pose;
				this.filter = filter;
			}

			@Override
			public boolean equals(Object o) {
				if (o == this)
					return true;
				if (!(o instanceof Key))
					return false;
				Key k = (Key) o;
				return k.visualHash == visualHash && k.pose.equals(pose) && OH.equals(k.filter, filter);
			}

			@Override
			public int hashCode() {
				return OH.hash(visualHash, pose.hashCode(), filter != null ? filter.hashCode() : 0);
			}

			@Override
			public String toString() {
				return OH
						.format(this, "vh=%s, pose=%s, filter=%s", OH.intHex(visualHash), pose, filter) //
						.replace("ThumbsManager$", "");
			}
		}
	}

	private static class DocumentSource extends Source {
		@NonNull
		static final List<DocumentSource> sources = new ArrayList<>(); // holds most recent referred docs, trims on supply
		@NonNull
		WeakReference<Document> documentRef;

		/**
		 * Returns the source of the given document, creating it on miss.
		 */
		@Nullable
		public static DocumentSource get(@NonNull Document document) {
			// Critical region intended: select and inner iteration update should be atomically grouped.
			synchronized (sources) {
				ListIterator<DocumentSource> iterator = sources.listIterator();
				while (iterator.hasNext()) {
					DocumentSource source = iterator.next();
					Document docAtm = source.documentRef.get();
					if (docAtm == document)
						return source;
					else if (docAtm == null)
						iterator.remove();
				}
				DocumentSource source = new DocumentSource(document);
				sources.add(source);
				while (sources.size() > MAX_SOURCES)
					sources.remove(0);
				return source;
			}
		}

		@Nullable
		protected Document getDocument() {
			return documentRef.get();
		}

		/**
		 * @return null only if GC'd.
		 */
		@Nullable
		protected Integer getVisualHash() {
			Document document = documentRef.get();
			return document != null ? document.getVisualHash() : null;
		}

		@GLThread
		@Nullable
		protected ImageLayer generateThumbSourceLayer(@NonNull Pose pose) {
			Document document = documentRef.get();
			if (document == null)
				return null;
			Point size = pose.getThumbSourceLayerSize(document.getCanvasWidth(), document.getCanvasHeight());
			TEgl.bindCompatible(size.x, size.y, document.getContextShare());
			Document miniDocument = document.shallowDuplicate(false);
			miniDocument.setDrawYFlipped(false);
			miniDocument.setCanvasBackground(null);
			miniDocument.setBackgroundColor(0); // ensure transparent cropped areas
			miniDocument.unsetViewSize();
			miniDocument.setViewUsync(pose.viewMode);
			TTexture tex = miniDocument.renderViewAsTexture(size.x, size.y);
			tex.setName("TMds"); // thumb manager doc source
			return new ImageLayer(tex);
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof DocumentSource))
				return false;
			DocumentSource d = (DocumentSource) o;
			Document thisDoc = documentRef.get();
			// Matches by identity of the referenced document. Once that document is collected, the
			// source equals nothing, not even itself.
			return thisDoc != null && d.documentRef.get() == thisDoc;
		}

		private DocumentSource(@NonNull Document document) {
			this.documentRef = new WeakReference<>(document);
		}

		@Override
		public String toString() {
			return OH.format(this, "doc=%s", documentRef.get()) //
					.replace("ThumbsManager$", "$");
		}
	}

	private static class LayerSource extends Source {
		@NonNull
		static final List<LayerSource> sources = new ArrayList<>(); // holds most recent referred layers
		@NonNull
		WeakReference<Layer> layerRef;
		@NonNull
		WeakReference<Document> documentRef;

		@Nullable
		public static LayerSource get(@NonNull Layer layer, @NonNull Document document) {
			synchronized (sources) {
				ListIterator<LayerSource> iterator = sources.listIterator();
				while (iterator.hasNext()) {
					LayerSource source = iterator.next();
					Layer layerAtm = source.layerRef.get();
					Document documentAtm = source.documentRef.get();
					if (layerAtm == layer && documentAtm == document)
						return source;
					else if (layerAtm == null)
						iterator.remove();
				}
				LayerSource source = new LayerSource(layer, document);
				sources.add(source);
				while (sources.size() > MAX_SOURCES)
					sources.remove(0);
				return source;
			}
		}

		@Nullable
		protected Document getDocument() {
			return documentRef.get();
		}

		/**
		 * @return null only if GC'd.
		 */
		@Nullable
		protected Integer getVisualHash() {
			Layer layer = layerRef.get();
			return layer != null ? layer.getVisualHash() : null;
		}

		/**
		 * Returns a normalized posed layer or null if the original layer or document is GC'd.
		 */
		@Nullable
		@GLThread
		protected ImageLayer generateThumbSourceLayer(@NonNull Pose pose) {
			Layer layer = layerRef.get();
			if (layer == null)
				return null;
			Document document = documentRef.get();
			if (document == null)
				return null;
			int layerWidth = layer.getWidth(), layerHeight = layer.getHeight();
			Point thumbLayerSize = pose.getThumbSourceLayerSize(layerWidth, layerHeight);
			RectF reqFillRect = pose.getThumbSourceLayerReadRect(layerWidth, layerHeight);
			TEgl.bindCompatible(thumbLayerSize.x, thumbLayerSize.y, document.getContextShare());
			ImageLayer miniLayer = layer.rasterize(thumbLayerSize.x, thumbLayerSize.y, reqFillRect, null);
			miniLayer.setBlendMode(null);
			miniLayer.getTexture().setName("TMls"); // thumb manager layer source
			miniLayer.setLocation(0, 0);
			return miniLayer;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof LayerSource))
				return false;
			LayerSource ls = (LayerSource) o;
			Layer layer = layerRef.get();
			Document doc = documentRef.get();
			// Requires both referents to be alive and identical; a collected layer or document
			// makes every comparison false.
			return layer != null && ls.layerRef.get() == layer && doc != null && ls.documentRef.get() == doc;
		}

		private LayerSource(@NonNull Layer layer, @NonNull Document document) {
			this.layerRef = new WeakReference<>(layer);
			this.documentRef = new WeakReference<>(document);
		}

		@Override
		public String toString() {
			return OH.format(this, "layer=%s", layerRef.get()) //
					.replace("ThumbsManager$", "$");
		}
	}

	private static class Worker extends Thread {
		/**
		 * Starts the thread in the constructor, so the thread is already running when start()
		 * assigns its name.
		 */
		Worker() {
			start();
		}

		@Override
		public void run() {
			// Inner passes repeat while changes are flagged and the worker is not paused. A false
			// validity removes the target, a null keeps it untouched, and a throwable from one
			// target goes to the editor so the rest of the pass continues. The wait re-checks both
			// flags under the lock, and an interrupt during wait() exits through the caught
			// exception.
			try {
				while (!isInterrupted()) {
					__debug("FINDING VALID TARGET...");
					while (!isPaused && notifiedOfChanges) {
						notifiedOfChanges = false;
						for (Target target : targets) {
							Boolean valid = target.isValid();
							if (valid != null && valid)
								try {
									if (!target.hasFreshThumb()) {
										_tryUpdateTarget(target);
									}
								} catch (Throwable e) {
									TEApplication.getEditor().handleException(e, false);
								}
							else if (valid != null)
								targets.remove(target);
						}
					}
					if (isInterrupted())
						break;
					synchronized (this) {
						__debug("WAITING...");
						if (isPaused || !notifiedOfChanges)
							wait();
						if (isInterrupted())
							break;
					}
				}
			} catch (InterruptedException ignored) {}
		}

		/**
		 * Loads the thumb for the given target and schedules applying it on the UI thread.
		 */
		@GLThread
		void _tryUpdateTarget(@NonNull Target target) {
			__debug(">>>> UPDATE TARGET THUMB... target=" + target);
			Source source;
			try {
				source = target.sourceGenerator.getSource();
				if (source == null) // deleted
					return;
			} catch (PendingStateException e) {
				return;
			}
			source.getThumb(target.pose, target.filter, new Source.OnThumbCompleteCallback() {
				@Override
				public void onThumbSuccess(@NonNull Bitmap bitmap) {
					if (isInterrupted())
						return;
					ImageView imageView = target.imageViewRef.get();
					Integer sourceVisualHash = source.getVisualHash();
					__debug(">>>> UPDATING VIEWS... sourceVisualHash=" + (sourceVisualHash != null ? OH.intHex(sourceVisualHash) : "null") +
							", imageView=" + imageView);
					if (imageView != null && sourceVisualHash != null) {
						target.applyingThumb = true;
						target.appliedThumbSource = source;
						target.appliedThumbSourceContentHash = sourceVisualHash;
						// Many completions before the UI thread runs are grouped into one posted
						// uiUpdater.
						if (!updatingUi) {
							updatingUi = true;
							AH.runOnUI(TEApplication.getEditor(), uiUpdater);
						}
					}
				}

				@Override
				public void onError(@NonNull Throwable e) {
					// Marks the target so isValid returns false and the next pass removes it
					// instead of retrying.
					target.setThumbError(true);
					e.printStackTrace();
					TEA.sendDebugEvent("thumb error", "e=" + TEA.errorInfo(e)); // for debug
				}
			});
		}

		/**
		 * True while a uiUpdater post is pending; cleared at the start of its run so completions
		 * arriving during the run post another one.
		 */
		static volatile boolean updatingUi;
		static Runnable uiUpdater = new Runnable() {
			@UiThread
			@Override
			public void run() {
				updatingUi = false;
				__debug(">>>> >>>> APPLY CACHED THUMBS");
				boolean missed = false;
				for (Target target : targets)
					if (target.applyingThumb) {
						Source applied = target.appliedThumbSource;
						// If the bitmap was evicted between generation and this run, clearing the
						// applied source makes hasFreshThumb false so the worker requests the
						// thumb again after notifyChanges.
						if (applied != null && applied.getCachedThumb(target.pose, target.filter) == null) {
							target.appliedThumbSource = null; // not in cache anymore, request again
							missed = true;
						}
						target.applyAnyCachedThumb();
						target.applyingThumb = false;
					}
				if (missed)
					notifyChanges();
			}
		};
	}

	private static void __debug(@NonNull String s) {}

}
