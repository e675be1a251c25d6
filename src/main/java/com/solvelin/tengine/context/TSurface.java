/*
 * Wraps an EGL read surface and draw surface with their sizes in pixels, either taken from
 * existing surfaces or created as a single pbuffer used for both. The sizes are queried from EGL
 * or taken from the request at construction and cached. Pbuffer sizes other than 1x1 are checked
 * against TEgl's max image size, and reading that limit may first bind a context. The 1x1
 * exception lets TEgl create its first surface before the limit is known. NO_SURFACE is an empty
 * instance that destroy leaves alone.
 */
package com.solvelin.tengine.context;

import android.graphics.Point;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.appsupport.helper.OH;
import com.solvelin.tengine.exceptions.XGLException;
import com.solvelin.tengine.gl.XEGL;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class TSurface {

    /**
     * Holds EGL_NO_SURFACE for both surfaces and no config.
     */
    public static final TSurface NO_SURFACE = new TSurface();

    protected final @NonNull EGLDisplay display;
    protected final @Nullable EGLConfig config;
    private @NonNull EGLSurface readSurface, drawSurface;
    private int readWidth, readHeight, drawWidth, drawHeight;

    /**
     * The copy shares the same EGL surface handles and queries their sizes again, so destroying
     * either instance releases the surfaces of both; copying NO_SURFACE throws.
     */
    public TSurface(@NonNull TSurface surface) {
        this(surface.display, surface.config, surface.readSurface, surface.drawSurface);
    }

    public TSurface(@NonNull EGLDisplay display, @NonNull EGLConfig config, @NonNull EGLSurface read, @NonNull EGLSurface draw) {
        // Rejects a pair where either surface is missing.
        if (read == EGL10.EGL_NO_SURFACE || draw == EGL10.EGL_NO_SURFACE)
            throw new IllegalArgumentException("TSurface requires both read and draw surfaces");
        this.display = display;
        this.config = config;
        this.readSurface = read;
        this.drawSurface = draw;
        readWidth = _getInt(this.readSurface, EGL10.EGL_WIDTH);
        readHeight = _getInt(this.readSurface, EGL10.EGL_HEIGHT);
        drawWidth = _getInt(this.drawSurface, EGL10.EGL_WIDTH);
        drawHeight = _getInt(this.drawSurface, EGL10.EGL_HEIGHT);
    }

    public TSurface(@IntRange(from = 1) int rwidth, @IntRange(from = 1) int rheight) {
        this(XEGL.getDefaultDisplay(), TEgl.chooseConfig(XEGL.getDefaultDisplay()), rwidth, rheight);
    }

    public TSurface(@NonNull EGLDisplay display, @NonNull EGLConfig config,
                    @IntRange(from = 1) int rwidth, @IntRange(from = 1) int rheight) {
        // With a 4096x4096 limit, 4096x100 passes and 5000x100 throws SurfaceSizeTooLargeException
        // before any EGL call.
        if (rwidth != 1 || rheight != 1) {
            Point maxSize = TEgl.getMaxImageSize();
            if (rwidth > maxSize.x || rheight > maxSize.y)
                throw new TSurface.SurfaceSizeTooLargeException(rwidth, rheight);
        }

        this.display = display;
        this.config = config;
        this.drawWidth = this.readWidth = rwidth;
        this.drawHeight = this.readHeight = rheight;

        int[] surf_attrib = {
                EGL10.EGL_WIDTH, rwidth,
                EGL10.EGL_HEIGHT, rheight,
                EGL10.EGL_NONE
        };
        this.drawSurface = XEGL.eglCreatePbufferSurface(display, config, surf_attrib);
        // One pbuffer serves as both the read surface and the draw surface.
        this.readSurface = drawSurface;
    }

    private TSurface() {
        this.display = EGL10.EGL_NO_DISPLAY;
        this.config = null;
        this.readSurface = this.drawSurface = EGL10.EGL_NO_SURFACE;
    }

    public @NonNull EGLSurface getRead() {
        return this.readSurface;
    }

    public @NonNull EGLSurface getDraw() {
        return this.drawSurface;
    }

    public int getReadWidth() {
        return this.readWidth;
    }

    public int getReadHeight() {
        return this.readHeight;
    }

    public int getDrawWidth() {
        return this.drawWidth;
    }

    public int getDrawHeight() {
        return this.drawHeight;
    }

    public void destroy(@NonNull EGLDisplay display) {
        // When read and draw are the same handle it is destroyed only once, through the draw
        // branch.
        if (readSurface != EGL10.EGL_NO_SURFACE && readSurface != drawSurface)
            XEGL.eglDestroySurface(display, readSurface);
        if (drawSurface != EGL10.EGL_NO_SURFACE)
            XEGL.eglDestroySurface(display, drawSurface);
    }

    private int _getInt(@NonNull EGLSurface surface, int what) {
        int[] value = new int[1];
        // The query's result is ignored, so a failed query leaves the zero the new array starts
        // with.
        XEGL.EGL.eglQuerySurface(display, surface, what, value);
        return value[0];
    }

    public String toString() {
        // The compact forms rd= and rdSize= are used when read and draw share a handle or a size.
        String rsStr = OH.identity(readSurface),
                dsStr = OH.identity(drawSurface),
                spStr = (readSurface == drawSurface) ? "rd=" + rsStr : "r=" + rsStr + ", d=" + dsStr,
                szStr = (readWidth == drawWidth && readHeight == drawHeight) ?
                        "rdSize=" + readWidth + "x" + readHeight : "rSize=" + readWidth + "x" + readHeight + ", dSize=" + drawWidth + "x" + drawHeight;
        return OH.format(this, "%s, %s", spStr, szStr);
    }

    ////////// EXCEPTIONS //////////

    public static class SurfaceSizeTooLargeException extends XGLException {
        private static final long serialVersionUID = -6390241269188856858L;

        /**
         * The requested size that exceeded the limit.
         */
        public final int width, height;

        SurfaceSizeTooLargeException(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

}
