/*
 * Applies an ordered list of filters, then the layer's opacity and blend mode, to a source texture
 * or source filter program, and draws the result to a renderer or the current target. _paint
 * builds a FilterPassQueue from the source program, each filter, an optional OpacityFilter and the
 * blend mode. It then ping-pongs between two pooled textures: each non-final pass reads tex1,
 * writes tex2, and the two swap. The input of the final pass is kept as an output cache, keyed by
 * a hash of the layer's visual hash and the output bounds, so a later paint with the same key
 * reruns only that last pass. add, remove and clear drop the cache, and access to the filter list
 * is synchronized on the list itself.
 */
package com.solvelin.TextureEditor.documents;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.FilterProgram;
import com.solvelin.TextureEditor.filters.OpacityFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.helpers.FilterPass;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.TextureEditor.helpers.GeomHelper;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.tengine.context.TContext;
import com.solvelin.tengine.context.TContextShare;
import com.solvelin.tengine.context.TContextShareLocal;
import com.solvelin.tengine.context.TEgl;
import com.solvelin.tengine.gl.GLThread;
import com.solvelin.tengine.gl.XGLH;
import com.solvelin.tengine.renderer.TRenderer;
import com.solvelin.tengine.textures.TStoreTexture;
import com.solvelin.tengine.textures.TStoreTexturePool;
import com.solvelin.tengine.textures.TTexture;
import com.zalvotec.debug.D;
import com.zalvotec.helpers.Arr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Painter implements Serializable
{
	public static final long serialVersionUID = -80559148289342235L;

	@NonNull
	private final List<Filter> filters;
	/**
	 * When true, getPaintedBounds returns the origin bounds unchanged, and the flag is handed to
	 * every FilterPassQueue that _paint builds.
	 */
	private boolean forcePreserveBounds = false;

	public Painter() {
		filters = new ArrayList<>();
	}
	/**
	 * Copies the filter references into a new list and copies the preserve flag. The transient
	 * cache fields are not copied, so the copy starts with no cached output.
	 */
	public Painter(@NonNull Painter src) {
		filters = new ArrayList<>(src.filters);
		forcePreserveBounds = src.forcePreserveBounds;
	}

	// **** PUBLIC **** //

	public void add(@NonNull Filter filter) {
		synchronized(filters) {
			filters.add(filter);
			// The cached output was built from the old filter list, so it must be dropped while
			// the lock is still held.
			invalidate();
		}
	}
	public void remove(@NonNull Filter filter) {
		synchronized(filters) {
			// The cache is dropped only when the filter was actually present.
			if(filters.remove(filter))
				invalidate();
		}
	}
	public void clear() {
		synchronized(filters) {
			filters.clear();
			invalidate();
		}
	}

	public void invalidate() {
		_clearOutputCache();		
	}

	@WorkerThread
	@GLThread
	public void paint(@NonNull TTexture sourceTexture, @NonNull Rect outBounds_cc, @Nullable TRenderer renderer, @NonNull Layer layer) {
		_paint(sourceTexture, null, outBounds_cc, renderer, layer);
	}

	@WorkerThread
	@GLThread
	public void paint(@NonNull FilterProgram sourceFP, @NonNull Rect outBounds_cc, @Nullable TRenderer renderer, @NonNull Layer layer) {
		_paint(null, sourceFP, outBounds_cc, renderer, layer);
	}

	@NonNull
	public List<Filter> getFilters() { return filters; }

	@NonNull
	public RectF getPaintedBounds(@NonNull Rect originBounds_cc) {
		// Only the filters are queued to find the bounds, with preservation off. Opacity and blend
		// passes are not included here.
		if(forcePreserveBounds || filters.size() == 0)
			return new RectF(originBounds_cc);
		else {
			FilterPassQueue queue = new FilterPassQueue(new RectF(originBounds_cc), false);
			synchronized(filters) {
				for(Filter filter : filters)
					filter.queuePasses(queue);
			}
			return queue.getLastOutBounds_cc();
		}
    }

	public void setForcePreserveBounds(boolean forcePreserveBounds) {
		this.forcePreserveBounds = forcePreserveBounds;
	}

	@Override
	public int hashCode() { return filters.hashCode(); }

	// **** PRIVATE **** //
	
	@NonNull
	public static final TContextShareLocal<TStoreTexturePool> pools = new TContextShareLocal<TStoreTexturePool>() {
		@Nullable @Override protected TStoreTexturePool initialValue() {
			return new TStoreTexturePool(0);
		}
	};
	@NonNull
	private static TStoreTexturePool _getPool() {
		TStoreTexturePool ptp = pools.get();
		// The pool is sized lazily to four times the area of the maximum image size. For example,
		// a 4096x4096 maximum gives 67,108,864 pixels.
		if(ptp.getMaxPixels() == 0)
			ptp.setMaxPixels(GeomHelper.area(TEgl.getMaxImageSize()) * 4);
		return ptp;
	}

	/**
	 * The cache holds the texture read by the last pass, that pass, and its input bounds.
	 * outputVisualHash is the key that decides reuse. These fields are transient, so they are
	 * never serialized.
	 */
	@Nullable private transient TStoreTexture outputTex; // == null mean no output caching is active
	private transient int outputVisualHash;
	@Nullable private transient FilterPass outputFilterPass;
	@Nullable private transient RectF outputInBounds_cc;
		
	private static boolean DEBUG = false;
	
	@WorkerThread
	@GLThread
	private void _paint(
			@Nullable TTexture sourceTexture,
			@Nullable FilterProgram sourceFP,
			@NonNull Rect outBounds_cc,
			@Nullable TRenderer renderer,
			@NonNull Layer layer
			)
	{
		if(DEBUG) _debug("_paint(sourceTexture=" + sourceTexture + "), layer=" + layer
				+ ", filters.size()=" + filters.size() + ", layer.getOpacity()=" + layer.getOpacity());

		
		// Determine if we use a cached output
		int visualHash = OH.hash(layer.getVisualHash(), OH.hash(outBounds_cc));
		// Reuse needs every cache field set and an identical key. The key covers only the layer's
		// visual hash and outBounds_cc, so filter-list edits reach the cache only through
		// invalidate.
		boolean reusingOutputsCache = outputTex != null && outputFilterPass != null
				&& outputInBounds_cc != null
				&& outputVisualHash == visualHash 
		;
		
		TStoreTexture tex1;
		FilterPassQueue queue;
		if(reusingOutputsCache) {
			tex1 = outputTex;
			// The queue holds only the saved last pass, so the loop runs once and draws the cached
			// texture straight to the target.
			queue = new FilterPassQueue(outputInBounds_cc, forcePreserveBounds);
			queue.add(outputFilterPass);
		}
		else {
			// tex1 is null when painting from a FilterProgram, whose own passes are queued first
			// below.
			tex1 = sourceTexture != null ? new TStoreTexture(sourceTexture) : null;

			// Clear any stale cache
			_clearOutputCache();

			queue = new FilterPassQueue(new RectF(outBounds_cc), forcePreserveBounds);
			if(sourceFP != null) sourceFP.queuePasses(queue);
			synchronized(filters) {
				for(Filter filter : filters)
					filter.queuePasses(queue);
			}
			
			// Layer opacity after filters
			if(layer.getOpacity() < 1)
				new OpacityFilter(OpacityFilter.Type.DECREASE, layer.getOpacity()).queuePasses(queue);
			
			// Final blend mode
			if(layer.getBlendMode() != null) {
				// Add a pass for the blend mode if there are no passes or the last pass already has a blend mode
				if(queue.size() == 0
						|| queue.getLast().blendMode != null)
					queue.addBase();
				queue.getLast().blendMode = layer.getBlendMode();
			}
			 
			queue.normalize();
		}

		
		TContext c = TEgl.context();
		// Saves the caller's blend state. SRC_OVER becomes the mode for passes without their own
		// blend mode, and both settings are restored after the loop.
		boolean curBlend = c.getBlendEnabled();
		TContext.BlendMode curBlendMode = c.setBlendMode(TContext.BlendMode.SRC_OVER);

		TStoreTexture tex2 = null;
		int fxCnt = queue.size();
		for(int fxNo = 0; fxNo < fxCnt; fxNo++) {
			FilterPass pass = queue.get(fxNo);			
			// Only the last pass draws to the real target, with the caller's blend-enabled
			// setting. Earlier passes write to intermediate textures.
			boolean last = fxNo == fxCnt - 1;

			if(!last) {
				// Get out surf				
				int w = pass.outTextureBounds_cc.width(), h = pass.outTextureBounds_cc.height();
				// Pool textures are obtained at the queue's maximum texture size, so a smaller
				// pass only changes the logical size. For example, passes of 300x200 and then
				// 512x512 with a 512x512 maximum share one store.
				if(tex2 == null || tex2.getWidth() != w || tex2.getHeight() != h) {
					// Current texture missing or too small: release it and obtain a larger one from the pool
					if(tex2 == null || tex2.getStoreWidth() < w || tex2.getStoreHeight() < h) {
						if(tex2 != null) _getPool().release(tex2);
						Point maxTextureSize = queue.getMaxTextureSize();
						tex2 = _getPool().obtain(maxTextureSize.x, maxTextureSize.y);
						if(tex2.getName() == null)
							tex2.setName("*Pd");						
					}
					tex2.setSize(w, h);
				}
				
				// Blending is off, so the pass replaces the intermediate texture's old contents
				// instead of mixing with them.
				c.setBlendEnabled(false);
				_drawPassToTexture(pass, queue.getInBounds_cc(fxNo), tex1, tex2);

				// Drop the read texture unless it can be reused, then swap read and draw textures
				if(tex1 == null || tex1.getStore() == sourceTexture || tex1.isReadOnly())
					tex1 = null;
				// When tex1 was nulled, tex2 becomes null after the swap, and the next non-last
				// pass obtains a fresh pool texture. The source or a read-only texture is
				// therefore never drawn into.
				TStoreTexture tmp = tex1;
				tex1 = tex2;
				tex2 = tmp;
			}
			else {
				c.setBlendEnabled(curBlend);
				_drawPass(pass, queue.getInBounds_cc(fxNo), tex1, renderer);
			}
		}
		c.setBlendMode(curBlendMode);
		c.setBlendEnabled(curBlend);
		
		
		// tex1 is now the last pass's input. It is cached only if it is pool-owned, meaning it is
		// not the source and not read-only. On reuse it is outputTex itself, so the cache stays in
		// place.
		if(tex1 != null && tex1.getStore() != sourceTexture && !tex1.isReadOnly()) {
			outputTex = tex1;
			outputVisualHash = visualHash;
			outputFilterPass = queue.getLast();
			outputInBounds_cc = queue.getInBounds_cc(queue.size() - 1);
		}
		else {
			// Release cache if not used
			_clearOutputCache();
		}
		// tex2 is the spare ping-pong buffer and goes back to the pool, again never the source or
		// a read-only texture.
		if(tex2 != null && tex2.getStore() != sourceTexture && !tex2.isReadOnly())
			_getPool().release(tex2);
	}

    /**
     * Renders one intermediate pass into drawTex through drawCalls, between XGLH.embark and
     * finish. The program's texture, resolution and bounds are set and then cleared under a lock
     * on the FilterProgram, so users sharing that program cannot interleave their state.
     */
    private void _drawPassToTexture(
            @NonNull final FilterPass pass,
            @NonNull final RectF inBounds_cc,
            @Nullable final TStoreTexture readTex,
            @NonNull final TStoreTexture drawTex)
    {
        if (DEBUG) _debug("_drawPassToTexture(pass=" + pass + ", inBounds_cc=" + inBounds_cc
                + ", readTex=" + readTex + ", drawTex=" + drawTex + ")");


        final TContext c = TEgl.context();

        XGLH.embark("_drawPassToTexture");

        drawTex.drawCalls(new Runnable() {
            @Override
            public void run()
            {
                int w = pass.outTextureBounds_cc.width(), h = pass.outTextureBounds_cc.height();

                synchronized (pass.filterProgram) {
                    pass.onPreDraw(readTex, inBounds_cc);

                    if (readTex != null) {
                        // Change read texture properties

                        // Don't interpolate non distorted textures
                        boolean noDistortion = pass.distortionLevel == FilterPass.DistortionLevel.NONE;
                        TTexture.Interpolation minFilter = noDistortion ? null : TTexture.Interpolation.LINEAR;
                        TTexture.Interpolation magFilter = noDistortion ? null : TTexture.Interpolation.LINEAR;
                        // Traced cases: an undistorted, low-variance pass passes null for every
                        // setting. An undistorted, high-variance pass gives null filters and
                        // mipmaps false. A distorted pass gives LINEAR filters with mipmaps true.
                        Boolean generateMipmaps = noDistortion && !pass.isHighVariance ? null
                                : magFilter == TTexture.Interpolation.LINEAR ? true : false;

                        if (generateMipmaps != null && generateMipmaps)
                            readTex.getStore().setGenerateMipmaps(true);
                        readTex.getStore().setProperties(minFilter, magFilter, generateMipmaps);
                    }

                    // Local res
                    FilterProgram fp = pass.filterProgram;
                    // The pass gets the input origin, the output size and the read texture's store
                    // size, or the output size when there is no texture. The scale is 1 because
                    // this is off-screen.
                    fp.setResAlias(inBounds_cc.left, inBounds_cc.top, w, h,
                            readTex != null ? readTex.getStoreWidth() : w,
                            readTex != null ? readTex.getStoreHeight() : h,
                            1, 1);

                    // No vertex transform is applied, since off-screen output fills the target
                    // texture directly.
                    fp.setVertexTransform(null);
                    fp.setTexture(_getStore(readTex));

                    _setFilterCoordBounds(fp, inBounds_cc, pass.outBounds_cc, readTex);

                    _drawBlended(pass, c, fp);

                    fp.setTexture(null);
                }
            }
        });

        XGLH.finish("_drawPassToTexture");
    }

    /**
     * Renders the final pass to the renderer's view. When aliasing is on, the scale factors are
     * the view zoom capped at 1: a zoom of 0.5 gives 0.5, and a zoom of 3 gives 1.
     */
    private void _drawPass(
            @NonNull final FilterPass pass,
            @NonNull final RectF inBounds_cc,
            @Nullable final TStoreTexture readTex,
            @Nullable TRenderer renderer)
    {
        if (DEBUG) _debug("_drawPass(pass=" + pass + ", inBounds_cc=" + inBounds_cc
                + ", readTex=" + readTex + ", renderer=" + renderer);


        final TContext c = TEgl.context();
        XGLH.embark("_drawPass");

        int w = pass.outTextureBounds_cc.width(), h = pass.outTextureBounds_cc.height();

        boolean useAliasing = renderer != null && renderer.getAliasingEnabled();
        float fxA_scaleX = useAliasing ? Math.min(renderer.getViewZoomX(), 1) : 1;
        float fxA_scaleY = useAliasing ? Math.min(renderer.getViewZoomY(), 1) : 1;

        synchronized (pass.filterProgram) {
            pass.onPreDraw(readTex, inBounds_cc);

            if (readTex != null) {
                // Takes the larger axis zoom, or 1 without a renderer.
                float zoom = renderer != null ? Math.max(renderer.getViewZoomX(), renderer.getViewZoomY()) : 1;
                boolean equalSize = readTex.getWidth() == w && readTex.getHeight() == h;
                boolean noDistortion = pass.distortionLevel == FilterPass.DistortionLevel.NONE;
                // With aliasing on and no distortion: zoom below 1 gives a null min filter; zoom
                // of 1 or more with an equal-size texture gives NEAREST. Every other case uses
                // LINEAR.
                TTexture.Interpolation minFilter = useAliasing && zoom < 1 && noDistortion ? null
                        : useAliasing && zoom >= 1 && equalSize && noDistortion ? TTexture.Interpolation.NEAREST
                        : TTexture.Interpolation.LINEAR;
                TTexture.Interpolation magFilter = useAliasing && zoom >= 1 && noDistortion ? null :
                        TTexture.Interpolation.LINEAR;
                // Mipmaps are requested unless magFilter is null, that is, unless aliasing is on,
                // zoom is 1 or more and there is no distortion.
                Boolean generateMipmaps = magFilter == null ? null : true;

                if (generateMipmaps != null && generateMipmaps)
                    readTex.getStore().setGenerateMipmaps(true);
                readTex.getStore().setProperties(minFilter, magFilter, magFilter == TTexture.Interpolation.LINEAR);
            }

            // Local res
            FilterProgram fp = pass.filterProgram;
            fp.setResAlias(inBounds_cc.left, inBounds_cc.top, w, h,
                    readTex != null ? readTex.getStoreWidth() : w, readTex != null ? readTex.getStoreHeight() : h,
                    fxA_scaleX, fxA_scaleY);

            if (renderer != null) {
                // Reuses the program's existing matrix array when it has one. The array is reset
                // to identity and then given the view-to-rect transform for this pass's output
                // bounds.
                float[] mat4 = fp.u_vertexTransform.get();
                if (mat4 == null) mat4 = new float[16];
                Arr.copy(TRenderer.IDENTITY_MATRIX, mat4);
                renderer.applyViewToRectTransform(pass.outBounds_cc, mat4);

                fp.setVertexTransform(mat4);
            }
            else
                fp.setVertexTransform(null);

            fp.setTexture(_getStore(readTex));

            _setFilterCoordBounds(fp, inBounds_cc, pass.outBounds_cc, readTex);

            _drawBlended(pass, c, fp);

            fp.setTexture(null);
        }
        XGLH.finish("_drawPass");
    }

    @Nullable private TTexture _getStore(@Nullable TStoreTexture readTex) {
        return readTex != null ? readTex.getStore() : null;
    }

    private void _setFilterCoordBounds(@NonNull FilterProgram fp, @NonNull RectF inBounds_cc, @NonNull RectF outBounds_cc, @Nullable TStoreTexture readTex)
    {
        // Maps outBounds into texture coordinates relative to inBounds, scaled to the used part of
        // the store. Example: in (0,0,100,100), out (10,10,90,90), and a 100x100 texture in a
        // 128x128 store give x2 = 0.0078125, left 0.078125 and right 0.703125.
        float x2 = 1f / inBounds_cc.width(), y2 = 1f / inBounds_cc.height();
        if (readTex != null) {
			// Scale to the used part of the texture store
			x2 *= (float) readTex.getWidth() / (float) readTex.getStoreWidth();
			y2 *= (float) readTex.getHeight() / (float) readTex.getStoreHeight();
		}

        float left = (outBounds_cc.left - inBounds_cc.left) * x2;
        float right = (outBounds_cc.right - inBounds_cc.left) * x2;
        float top = (outBounds_cc.top - inBounds_cc.top) * y2;
        float bottom = (outBounds_cc.bottom - inBounds_cc.top) * y2;
        fp.setCoordBounds(left, top, right, bottom);
    }

    private void _drawBlended(
            @NonNull FilterPass pass,
            @NonNull TContext c, @NonNull FilterProgram fp)
    {
        // Apply the pass's blend mode, if any
        if (pass.blendMode != null)
            c.setBlendMode(pass.blendMode);
        // A pass's blend mode stays set on the context after drawing. _paint restores the caller's
        // mode once every pass has drawn.
        fp.draw();
    }

    @AnyThread
    private void _clearOutputCache() {
        if(outputTex != null) {
			for(TContextShare cs : outputTex.getStore().getDataContextShares())
				pools.get(cs).release(outputTex);
            outputTex = null;
            outputVisualHash = 0;
        }		
	}

	/**
	 * Does nothing unless DEBUG is set.
	 */
	private void _debug(@NonNull String message) { if(DEBUG) D.o("[Painter] " + message); }
}
