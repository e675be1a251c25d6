package com.solvelin.tengine.textures;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.solvelin.tengine.renderer.TRenderer;
import com.zalvotec.debug.D;

import java.util.ArrayList;

/**
 * Pool of {@link TStoreTexture}s.
 */
public class TStoreTexturePool {
    /**
     * Toggles verbose logging in _debug().
     */
    private static boolean	DEBUG;

    // Flow: release -> pool to reuse -> obtain later on


    private final @NonNull ArrayList<TStoreTexture>
            pool	= new ArrayList<>();

    /**
     * The limit counts section pixels (getWidth() * getHeight()), not store pixels.
     */
    private int	maxPixels;        // 0 -> no limit


    /**
     * @param maxPixels for entire pool; 0 -> no limit
     * @see #setMaxPixels(int) */
    public TStoreTexturePool(@IntRange(from = 0) int maxPixels) {
        this.maxPixels = maxPixels;
    }


    public int getMaxPixels() {
        return maxPixels;
    }

    /** If {@code maxPixels > 0} -> remove eldest overflow entries.
     * @param maxPixels 0 -> no limit
     * @see #getMaxPixels() */
    public void setMaxPixels(@IntRange(from = 0) int maxPixels) {
        this.maxPixels = maxPixels;

        // Lowering the limit evicts at once, without waiting for the next release().
        _removeEldestOverflowEntries();
    }


    /** Obtain (possibly new) TStoreTexture whose store fits given width and height. */
    public @NonNull TStoreTexture obtain(@IntRange(from = 1) int width,
                                         @IntRange(from = 1) int height) {
        synchronized (pool)        {
            // Scan by recent
            for(int i = pool.size() - 1; i >= 0; i--){
                TStoreTexture t = pool.get(i);

                if (t.isReadOnly()) {
                    // Read-only entries cannot be reused, so they are dropped from the pool while
                    // scanning.
                    pool.remove(i);

                    continue;
                }

                // Only the store size is tested. The returned section is resized to the requested
                // width and height, as a new one is made.
                if (t.getStoreWidth() >= width && t.getStoreHeight() >= height) {
                    TStoreTexture res = pool.remove(i);
                    res.setSize(width, height);
                    _debug("obtain(" + width + ", " + height + ") -> " + res);

                    return res;
                }
            }
        }

        // No pooled store is large enough, so a new texture of exactly the requested size is made
        // outside the lock.
        TStoreTexture res = new TStoreTexture(width, height, false);
        _debug("obtain(" + width + ", " + height + ") -> NEW " + res);

        return res;
    }


    /** Release.<br/>
     * Save for later usage.<br/>
     * Eldest entries are removed when the pool exceeds {@link #setMaxPixels(int)}. */
    public void release(@NonNull TStoreTexture t) {
        _debug("[TPartialTexturePool] release(" + t + ")");

        // Read-only textures are never pooled, because obtain() would only throw them away.
        if (t.isReadOnly()) {
            D.w("[TPartialTexturePool] release() called with read-only texture: " + t);

            return;
        }

        // Adding the same instance twice could hand it to two callers.
        if (pool.contains(t)) {
            D.w("[TPartialTexturePool] release() called with texture already in pool: " + t);

            return;
        }

        synchronized (pool)        {
            // Appending keeps index 0 as the eldest entry, which eviction relies on.
            pool.add(t);

            _removeEldestOverflowEntries();
        }
    }


    public void clear() {
        synchronized (pool)        {
            pool.clear();
        }
    }



    //------------------------------ _/     _/ _/_/_/_/_/ _/       _/_/_/_/   _/_/_/   _/_/_/
    //------------------------------ _/   _/      _/     _/       _/         _/     _/
    //------------------------------ _/_/         _/     _/       _/_/_/     _/        _/_/_/
    //------------------------------ _/   _/      _/     _/       _/         _/              _/
    //------------------------------ _/     _/    _/     _/_/_/_/ _/_/_/_/   _/_/_/   _/_/_/

    /** If {@code maxPixels > 0} -> remove eldest overflow entries. */
    private void _removeEldestOverflowEntries() {
        // 0 means no limit, so nothing is ever evicted.
        if (maxPixels <= 0)
            return;

        boolean hasDeleted = false;

        synchronized (pool)                {
            int currentPixels = 0;

            for (TStoreTexture t : pool)
                currentPixels += t.getWidth() * t.getHeight();


            // This always ends: once the pool is empty, currentPixels is 0, which is below any
            // positive limit. Example: with a limit of 1,000,000, entries of 800x800 and 600x600
            // total exactly 1,000,000. Adding 100x100 raises the total to 1,010,000, so the
            // 800x800 entry is evicted and 370,000 remains.
            while (currentPixels > maxPixels)            {
                TStoreTexture res = pool.remove(0);
                currentPixels -= res.getWidth() * res.getHeight();

                hasDeleted = true;
            }
        }

        // GC runs only after something was evicted, and outside the lock.
        if (hasDeleted)
            TRenderer.GC();
    }



    //------------------------------ _/_/_/_/_/ _/_/_/   _/_/_/  _/    _/    _/_/_/ _/_/_/
    //--------------------------^^      _/  _/     _/   _/     _/    _/     _/     _/
    //------------------------------   _/   _/_/_/ _/_/_/   _/_/_/     _/   _/     _/
    //------------------------------ _/     _/     _/  _/      _/    _/    _/     _/
    //------------------------------ _/     _/     _/   _/_/_/ _/  _/     _/_/_/ _/

    private void _debug(@NonNull String s) {
        if (DEBUG)
            D.v("[TPartialTexturePool] " + s);
    }
}
