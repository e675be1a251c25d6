/*
 * Describes a width-by-height region at the origin of a backing TTexture, so a larger texture can
 * be reused for smaller draws. The region starts at the full store size and can be changed with
 * setSize, up to the store's dimensions. drawCalls runs drawing against that region of the store.
 * Name, read-only state and local deletion are forwarded to the store.
 */
package com.solvelin.tengine.textures;

import android.graphics.Rect;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.appsupport.helper.OH;
import com.solvelin.system.Stateless;

/**
 * This holds a reference to the "storing" {@link TTexture} {@link #getStore()}<br/>
 * and represents a rectangle within it.
 */
@Stateless
public class TStoreTexture implements TTextureSection {

    public static final long	serialVersionUID	= 7228783085428475064L;


    /**
     * This is the backing texture. The width and height below describe the used part of it, and
     * setSize keeps them within its size.
     */
    private @NonNull TTexture	store;
    private int					width;
    private int					height;


    public TStoreTexture(@NonNull TTexture store) {
        this.store = store;
        this.width = store.getWidth();
        this.height = store.getHeight();
    }
    /**
     * Creates its own store sized exactly to the given maximum, so the region initially covers all
     * of it.
     */
    public TStoreTexture(int maxRectWidth, int maxRectHeight, boolean prepareLocally) {
        this.store = new TTexture(maxRectWidth, maxRectHeight, prepareLocally);
        this.width = maxRectWidth;
        this.height = maxRectHeight;
    }


    /** Storing texture. Can be more data than actually used.
     * @see #getWidth()
     * @see #getHeight() */
    public @NonNull TTexture getStore() {
        return store;
    }

    public boolean isReadOnly() {
        return store.isReadOnly();
    }


    /**
     * @throws IllegalArgumentException if width or height is greater than store size
     * @see #getStore() */
    public void setSize(int width, int height) {
        // A dimension that is too large fails before any field changes, e.g. setSize(300, 100) on
        // a 256x256 store throws and keeps the old size. Values are not checked from below.
        if (width > store.getWidth() || height > store.getHeight())
            throw new IllegalArgumentException("Width and height must fit within store");

        this.width = width;
        this.height = height;
    }

    /**
     * Gives the full size of the backing texture, unlike getWidth and getHeight, which give the
     * used region.
     */
    public int getStoreWidth() {
        return store.getWidth();
    }
    public int getStoreHeight() {
        return store.getHeight();
    }

    @Nullable
    public String getName() {
        return store.getName();
    }
    public void setName(@Nullable String name) {
        store.setName(name);
    }


    public boolean deleteLocalIfAny() {
        return store.deleteLocalIfAny();
    }


    //------------------------------ _/    _/ _/_/_/ _/_/_/ _/        _/_/_/ _/_/_/   _/_/_/
    //------------------------------ _/    _/   _/     _/   _/        _/     _/    _/
    //------------------------------ _/    _/   _/     _/   _/        _/_/_/ _/_/_/   _/_/_/
    //------------------------------ _/    _/   _/     _/   _/        _/     _/            _/
    //------------------------------   _/_/   _/_/_/ _/_/_/ _/_/_/_/ _/_/_/ _/       _/_/_/

    @Override
    public @IntRange(from = 1) int getWidth() {
        return width;
    }

    @Override
    public @IntRange(from = 1) int getHeight() {
        return height;
    }


    @Override
    public void drawCalls(@NonNull Runnable drawingCalls) {
        // Limits drawing to the rectangle from (0,0) to (width,height). The null argument is
        // passed through to TTexture.drawCalls as is.
        store.drawCalls(new Rect(0, 0, width, height),
                        null, drawingCalls);
    }



    //------------------------------ _/_/_/_/_/ _/_/_/   _/_/_/  _/    _/    _/_/_/ _/_/_/
    //--------------------------^^      _/  _/     _/   _/     _/    _/     _/     _/
    //------------------------------   _/   _/_/_/ _/_/_/   _/_/_/     _/   _/     _/
    //------------------------------ _/     _/     _/  _/      _/    _/    _/     _/
    //------------------------------ _/     _/     _/   _/_/_/ _/  _/     _/_/_/ _/

    @Override
    public String toString() {
        return OH.format(this, "%dx%d store=%s", width, height, store);
    }
}
