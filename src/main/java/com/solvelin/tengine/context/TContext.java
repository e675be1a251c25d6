/*
 * Wraps one EGL context together with the group of contexts it shares GL objects with, and keeps a
 * CPU-side copy of GL state (viewport, scissor, blend mode, enable flags, bound framebuffer). The
 * protected constructor fills in a default display, config and share when they are missing. When
 * no context is supplied, it creates an OpenGL ES 2 context that shares with any live member of
 * the share, and it registers itself in the share last. The viewport, scissor, blend and enable
 * setters record the new value, issue the GL call only when it differs from the cached one, and
 * return the previous value so callers can restore it. The nested BlendMode bundles the six blend
 * equation and factor enums and offers common compositing presets.
 */
package com.solvelin.tengine.context;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.appsupport.helper.OH;
import com.solvelin.system.In;
import com.solvelin.tengine.TFramebuffer;
import com.solvelin.tengine.gl.XEGL;
import com.solvelin.tengine.gl.XGL;
import com.solvelin.tengine.gl.XGLH;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * <pre>
 * Represents a TContext
 *      Equivalent to EGLContext
 *      Additionally, contains some Shared modes
 * </pre>
 *
 */
public class TContext
{
    // MARK: - CONSTANTS
    public static final int EGL_CONTEXT_CLIENT_VERSION =        0x3098;


    // MARK: - INSTANCE
    // =======================================================

    @NonNull private final int[] version = new int[2];

    // tid
    private long creatorThreadId;

    // number of makeCurrent calls
    private int makeCurrentCount = 0;

    // Data about eglContext
    @NonNull private EGLDisplay eglDisplay;
    /**
     * Taken from TEgl.chooseConfig when the constructor gets none; getConfigAttribute queries this
     * config.
     */
    @NonNull private EGLConfig eglConfig;
    @NonNull private EGLContext eglContext;
    @NonNull private GL10 gl;

    /**
     * Non-null after construction: a new TContextShare is made when none is passed, and this
     * context adds itself to it.
     */
    @NonNull private TContextShare share;

    // bind/glEnable states and modes (for avoiding unnecessary gl calls)
    @Nullable private Rect currentViewport = null;
    /**
     * As with currentViewport, null means no rectangle has been recorded yet, so the first
     * non-null set reaches GL because equals(null) is false.
     */
    @Nullable private Rect currentScissor = null;
    /**
     * Starts as SRC (FUNC_ADD, ONE, ZERO), and the flags below start as false, matching GL's
     * initial blend setup and disabled capabilities, so a first call that sets these same values
     * issues no GL call; the cache matches real GL state only while every change goes through this
     * object.
     */
    private BlendMode currentBlendMode = BlendMode.SRC;
    private boolean currentBlendEnabled = false;
    private boolean currentDepthTestEnabled = false;
    private boolean currentCullFaceEnabled = false;
    private boolean currentScissorTestEnabled = false;

    /**
     * Kept only so bindFramebuffer can return the previous binding; it is never compared against.
     */
    private @Nullable TFramebuffer boundFramebuffer = null;


    // INIT
    // =======================================================

    protected TContext(@Nullable EGLDisplay eglDisplay, @Nullable EGLConfig eglConfig,
                       @Nullable EGLContext eglContext, @Nullable TContextShare share)
    {
        // Read only by toString within this class.
        this.creatorThreadId = Thread.currentThread().getId();

        // eglInitialize runs on the display whether it was passed in or defaulted; the two-slot
        // version array is the size EGL uses for major and minor version output.
        this.eglDisplay = eglDisplay != null ? eglDisplay : XEGL.getDefaultDisplay();
        XEGL.eglInitialize(this.eglDisplay, version);

        this.eglConfig = eglConfig != null ? eglConfig : TEgl.chooseConfig(eglDisplay);

        this.share = share != null ? share : new TContextShare();

        // A supplied EGLContext is adopted as is, with no sharing set up here; otherwise a new one
        // is created below.
        if(eglContext != null)
            this.eglContext = eglContext;
        else {
            // share from existing context
            TContext existingTC = share != null ? share.getAnyTContext() : null;
            // Sharing is set up by passing a live member's EGLContext as the share context; with a
            // new or empty share, EGL_NO_CONTEXT yields an unshared context.
            EGLContext existingEGLC = existingTC != null ? existingTC.eglContext : EGL10.EGL_NO_CONTEXT;
            this.eglContext = XEGL.eglCreateContext(this.eglDisplay, this.eglConfig, existingEGLC, _getEGLContextAttribs());
            // Failure is reported by throwing, with the EGL error code in the message, instead of
            // by returning.
            if(this.eglContext == EGL10.EGL_NO_CONTEXT)
                throw new IllegalStateException("Failed to create context: " + XEGL.EGL.eglGetError());
        }
        // getGL returns the GL interface bound to this context; the cast assumes it implements
        // GL10.
        this.gl = (GL10)this.eglContext.getGL();

        // Registration comes last so the getAnyTContext lookup above cannot return this half-built
        // object; the share holds only a weak reference, so this does not keep the context alive.
        this.share.add(this);
    }


    public TContext(@NonNull TContext base)
    {
        // Resolves to the (display, config, share) constructor, so the new object gets its own
        // newly created EGLContext that shares objects with base's group instead of reusing base's
        // EGLContext.
        this(base.eglDisplay, base.eglConfig, base.share);
    }

    public TContext(@NonNull EGLDisplay eglDisplay, @NonNull EGLConfig eglConfig, @Nullable TContextShare share)
    {
        this(eglDisplay, eglConfig, null, share);
    }

    public TContext(@Nullable EGLDisplay eglDisplay, @Nullable EGLConfig eglConfig, @Nullable EGLContext existingEglContext)
    {
        this(eglDisplay, eglConfig, existingEglContext, null);
    }

    public TContext(@Nullable TContextShare share)
    {
        this(null, null, null, share);
    }

    /**
     * Requests client version 2 (OpenGL ES 2.0); the list ends with EGL_NONE, as EGL attribute
     * lists require.
     */
    private static int[] _getEGLContextAttribs()
    {
        return new int[] {
                EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL10.EGL_NONE
        };
    }

    public void destroy()
    {

    }



    // MARK: - GETTERS
    // =======================================================

    public GL10 getGL()                 { return gl; }
    public @NonNull EGLContext getEGLContext()    { return eglContext; }
    public @NonNull EGLConfig getEGLConfig()      { return eglConfig; }
    public @NonNull EGLDisplay getEGLDisplay()    { return eglDisplay; }
    public @NonNull TContextShare getShare()      { return share; }

    public int getConfigAttribute(int attribute)
    {
        int[] value = new int[1];
        boolean success = XEGL.eglGetConfigAttrib(eglDisplay, eglConfig, attribute, value);
        // A failed query returns 0, which cannot be told apart from an attribute whose real value
        // is 0.
        return success ? value[0] : 0;
    }


    // MARK: - MAKE CURRENT COUNT
    // =======================================================

    public int getMakeCurrentCount() { return makeCurrentCount; }
    /**
     * Only changes the counter; it does not make the context current.
     */
    public void incrementMakeCurrentCount() { ++makeCurrentCount; }


    // MARK: - VIEWPORT
    // =======================================================

    public @Nullable Rect setViewport(int left, int top, int width, int height)
    {
        // Wraps the ints in a new Rect and delegates to the Rect overload, so the same caching
        // applies.
        return setViewport(new Rect(left, top, width, height));
    }

    public @Nullable Rect setViewport(@Nullable @In Rect newViewport)
    {
        Rect oldViewport = this.currentViewport;
        // The cache holds the caller's Rect itself, and null is stored too. Example:
        // setViewport(A) twice sends one glViewport, while A, null, A sends two, because a stored
        // null makes the next non-null value differ.
        this.currentViewport = newViewport;

        // Rect.equals compares coordinates, so a distinct Rect with equal values is also skipped.
        if(newViewport != null && !newViewport.equals(oldViewport))
            XGL.glViewport(newViewport.left, newViewport.top, newViewport.width(), newViewport.height());

        // Returns the previous value for save and restore, e.g. old = setViewport(r); draw;
        // setViewport(old). Restoring a null only updates the cache.
        return oldViewport;
    }

    // MARK: - SCISSOR
    // =======================================================

    @Nullable public Rect getScissor() { return currentScissor; }

    public @Nullable Rect setScissor(int left, int top, int width, int height)
    {
        return setScissor(new Rect(left, top, width, height));
    }

    public @Nullable Rect setScissor(@Nullable @In Rect newScissor)
    {
        Rect oldScissor = this.currentScissor;
        this.currentScissor = newScissor;

        // Only sets the rectangle; whether clipping happens depends on setScissorTestEnabled, so a
        // scissor set while the test is off has no effect until the test is enabled.
        if(newScissor != null && !newScissor.equals(oldScissor))
            XGL.glScissor(newScissor.left, newScissor.top, newScissor.width(), newScissor.height());

        return oldScissor;
    }


    // MARK: - BLEND MODE
    // =======================================================

    public @Nullable BlendMode getBlendMode() { return currentBlendMode; }

    public @Nullable BlendMode setBlendMode(@Nullable @In BlendMode newBlendMode)
    {
        BlendMode oldBlendMode = this.currentBlendMode;
        // The cached reference is the passed object itself, and the next comparison uses its field
        // values at that time.
        this.currentBlendMode = newBlendMode;

        if(newBlendMode != null && !newBlendMode.equals(oldBlendMode)) {
            // Both calls go out whenever any of the six fields differs. Example: SRC to SRC_OVER
            // changes only dstRGB and dstA, yet both the equation and the function are resent.
            XGL.glBlendEquationSeparate(newBlendMode.equationRGB, newBlendMode.equationA);
            XGL.glBlendFuncSeparate(newBlendMode.srcRGB, newBlendMode.dstRGB, newBlendMode.srcA, newBlendMode.dstA);
        }

        return oldBlendMode;
    }


    // MARK: - Enable / Disable
    // =======================================================

    public boolean getBlendEnabled() { return currentBlendEnabled; }

    public boolean setBlendEnabled(boolean newBlendEnabled)
    {
        boolean oldBlendEnabled = this.currentBlendEnabled;
        this.currentBlendEnabled = newBlendEnabled;

        // GL is touched only on a real transition: setBlendEnabled(true) twice costs one glEnable.
        // The three setters below follow the same pattern for scissor, depth and cull-face.
        if(newBlendEnabled != oldBlendEnabled) {
            if(newBlendEnabled)
                XGL.glEnable(GLES20.GL_BLEND);
            else
                XGL.glDisable(GLES20.GL_BLEND);
        }

        return oldBlendEnabled;
    }

    public boolean setScissorTestEnabled(boolean newScissorTestEnabled)
    {
        boolean oldValue = this.currentScissorTestEnabled;
        this.currentScissorTestEnabled = newScissorTestEnabled;

        if(newScissorTestEnabled != oldValue) {
            if(newScissorTestEnabled)
                XGL.glEnable(GLES20.GL_SCISSOR_TEST);
            else
                XGL.glDisable(GLES20.GL_SCISSOR_TEST);
        }

        return oldValue;
    }


    public boolean setDepthTestEnabled(boolean newDepthTestEnabled)
    {
        boolean oldValue = this.currentDepthTestEnabled;
        this.currentDepthTestEnabled = newDepthTestEnabled;

        if(newDepthTestEnabled != oldValue) {
            if(newDepthTestEnabled)
                XGL.glEnable(GLES20.GL_DEPTH_TEST);
            else
                XGL.glDisable(GLES20.GL_DEPTH_TEST);
        }

        return oldValue;
    }

    public boolean setCullFaceEnabled(boolean newCullFaceEnabled)
    {
        boolean oldValue = this.currentCullFaceEnabled;
        this.currentCullFaceEnabled = newCullFaceEnabled;

        if(newCullFaceEnabled != oldValue) {
            if(newCullFaceEnabled)
                XGL.glEnable(GLES20.GL_CULL_FACE);
            else
                XGL.glDisable(GLES20.GL_CULL_FACE);
        }

        return oldValue;
    }


    // MARK: - BIND
    // =======================================================


    public @Nullable TFramebuffer bindFramebuffer(@Nullable TFramebuffer newFramebuffer)
    {
        TFramebuffer oldFramebuffer = this.boundFramebuffer;
        this.boundFramebuffer = newFramebuffer;

        // A null framebuffer binds name 0, GL's default framebuffer; otherwise the GL name comes
        // from the framebuffer's framebufferGPUIDs.get().
        int framebufferGLID = newFramebuffer != null ? newFramebuffer.framebufferGPUIDs.get() : 0;
        // Unlike the other setters, this is issued on every call, even when the same framebuffer
        // is already tracked.
        XGL.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferGLID);

        return oldFramebuffer;
    }


    // MARK: - STRING
    // =======================================================

    @Override
    public String toString()
    {
        // Shows identity hashes rather than contents, plus the id of the creating thread.
        return OH.format(this, "eglContext=%s, share=%s, tid=%d", OH.identity(eglContext), OH.identity(share), creatorThreadId);
    }


    // MARK: -
    // =======================================================

    public static class BlendMode implements Serializable
    {
        // MARK: -
        // =======================================================

        private static final long serialVersionUID = 2915034495269435307L;

        // MARK: -
        // =======================================================

        // GL Values
        @Retention(RetentionPolicy.SOURCE)
        public @interface BlendEquation {}
        @Retention(RetentionPolicy.SOURCE)
        public @interface BlendExprSrc {}
        @Retention(RetentionPolicy.SOURCE)
        public @interface BlendExprDst {}

        // MARK: -
        // =======================================================

        public int equationRGB = GLES20.GL_FUNC_ADD;
        /**
         * These defaults equal SRC: the result is the source, and the destination is discarded.
         */
        public int srcRGB = GLES20.GL_ONE;
        public int dstRGB = GLES20.GL_ZERO;
        public int equationA = GLES20.GL_FUNC_ADD;
        public int srcA = GLES20.GL_ONE;
        public int dstA = GLES20.GL_ZERO;

        // MARK: - CONSTANTS
        // =======================================================

        // Non pre-multiplied
        public static final BlendMode UNPREMULTIPLIED_SRC_OVER = new BlendMode(GLES20.GL_FUNC_ADD, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_FUNC_ADD, GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        /**
         * For straight (non-premultiplied) colours, DST_OVER keeps the destination on top: rgb =
         * src*(1-dstA) + dst, alpha = srcA*(1-dstA) + dstA.
         */
        public static final BlendMode UNPREMULTIPLIED_DST_OVER = new BlendMode(GLES20.GL_FUNC_ADD, GLES20.GL_ONE_MINUS_DST_ALPHA, GLES20.GL_ONE, GLES20.GL_FUNC_ADD, GLES20.GL_ONE_MINUS_DST_ALPHA, GLES20.GL_DST_ALPHA);

        /**
         * result = src + dst*(1-srcA). Example: src (0.5,0,0,a0.5) over dst (0,0,1,a1) gives rgb
         * (0.5,0,0.5), alpha 0.5+1*0.5 = 1.
         */
        public static final BlendMode PREMULTIPLIED_SRC_OVER = new BlendMode(GLES20.GL_FUNC_ADD, GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_FUNC_ADD, GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        public static final BlendMode PREMULTIPLIED_DST_OVER = new BlendMode(GLES20.GL_FUNC_ADD, GLES20.GL_ONE_MINUS_DST_ALPHA, GLES20.GL_ONE, GLES20.GL_FUNC_ADD, GLES20.GL_ONE_MINUS_DST_ALPHA, GLES20.GL_ONE);

        /**
         * Aliases, so SRC_OVER equals PREMULTIPLIED_SRC_OVER and the same instance is stored under
         * both names.
         */
        public static final BlendMode SRC_OVER = PREMULTIPLIED_SRC_OVER;
        public static final BlendMode DST_OVER = PREMULTIPLIED_DST_OVER;

        // Blendings based on the existing alpha
        public static final BlendMode SRC_IN = new BlendMode(GLES20.GL_FUNC_ADD, GLES20.GL_DST_ALPHA, GLES20.GL_ZERO, GLES20.GL_FUNC_ADD, GLES20.GL_DST_ALPHA, GLES20.GL_ZERO);
        /**
         * DST_IN keeps the destination scaled by source alpha (rgb = dst*srcA, a = dstA*srcA);
         * SRC_IN above mirrors it, scaling the source by destination alpha.
         */
        public static final BlendMode DST_IN = new BlendMode(GLES20.GL_FUNC_ADD, GLES20.GL_ZERO, GLES20.GL_SRC_ALPHA, GLES20.GL_FUNC_ADD, GLES20.GL_ZERO, GLES20.GL_SRC_ALPHA);

        public static final BlendMode SRC_OUT = new BlendMode(GLES20.GL_FUNC_ADD, GLES20.GL_ONE_MINUS_DST_ALPHA, GLES20.GL_ZERO, GLES20.GL_FUNC_ADD, GLES20.GL_ONE_MINUS_DST_ALPHA, GLES20.GL_ZERO);
        /**
         * DST_OUT keeps the destination where the source is transparent: dst*(1-srcA); SRC_OUT
         * mirrors it with src*(1-dstA).
         */
        public static final BlendMode DST_OUT = new BlendMode(GLES20.GL_FUNC_ADD, GLES20.GL_ZERO, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_FUNC_ADD, GLES20.GL_ZERO, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        /**
         * rgb = src*dstA + dst*(1-srcA), and alpha stays dstA because of the ZERO, ONE alpha
         * factors.
         */
        public static final BlendMode DST_SRC_ATOP = new BlendMode(GLES20.GL_FUNC_ADD, GLES20.GL_DST_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_FUNC_ADD, GLES20.GL_ZERO, GLES20.GL_ONE);
        /**
         * rgb = src*(1-dstA) + dst*srcA, and alpha becomes srcA because of the ONE, ZERO alpha
         * factors.
         */
        public static final BlendMode DST_ATOP = new BlendMode(GLES20.GL_FUNC_ADD, GLES20.GL_ONE_MINUS_DST_ALPHA, GLES20.GL_SRC_ALPHA, GLES20.GL_FUNC_ADD, GLES20.GL_ONE, GLES20.GL_ZERO);

        public static final BlendMode SRC = new BlendMode(GLES20.GL_FUNC_ADD, GLES20.GL_ONE, GLES20.GL_ZERO, GLES20.GL_FUNC_ADD, GLES20.GL_ONE, GLES20.GL_ZERO);
        public static final BlendMode DST = new BlendMode(GLES20.GL_FUNC_ADD, GLES20.GL_ZERO, GLES20.GL_ONE, GLES20.GL_FUNC_ADD, GLES20.GL_ZERO, GLES20.GL_ONE);

        /**
         * Each side survives only where the other is transparent: src*(1-dstA) + dst*(1-srcA),
         * with the same formula for alpha.
         */
        public static final BlendMode XOR = new BlendMode(GLES20.GL_FUNC_ADD, GLES20.GL_ONE_MINUS_DST_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_FUNC_ADD, GLES20.GL_ONE_MINUS_DST_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        /**
         * rgb = src*dst, e.g. 0.5 * 0.6 = 0.3, and alpha = srcA*dstA.
         */
        public static final BlendMode MULTIPLY = new BlendMode(GLES20.GL_FUNC_ADD, GLES20.GL_DST_COLOR, GLES20.GL_ZERO, GLES20.GL_FUNC_ADD, GLES20.GL_DST_ALPHA, GLES20.GL_ZERO);
        /**
         * rgb = src*(1-dst) + dst = src + dst - src*dst, e.g. 0.5 and 0.6 give 0.8.
         */
        public static final BlendMode SCREEN = new BlendMode(GLES20.GL_FUNC_ADD, GLES20.GL_ONE_MINUS_DST_COLOR, GLES20.GL_ONE, GLES20.GL_FUNC_ADD, GLES20.GL_ONE_MINUS_DST_ALPHA, GLES20.GL_ONE);
        /**
         * rgb = src + dst, e.g. 0.5 + 0.7 reaches 1.2 before the framebuffer clamps it, while
         * alpha uses source-over.
         */
        public static final BlendMode ADD = new BlendMode(GLES20.GL_FUNC_ADD, GLES20.GL_ONE, GLES20.GL_ONE, GLES20.GL_FUNC_ADD, GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        /**
         * REVERSE_SUBTRACT computes dst*ONE - src*ONE for RGB, e.g. dst 0.8 minus src 0.3 = 0.5,
         * while alpha still uses source-over.
         */
        public static final BlendMode SUBTRACT = new BlendMode(GLES20.GL_FUNC_REVERSE_SUBTRACT, GLES20.GL_ONE, GLES20.GL_ONE, GLES20.GL_FUNC_ADD, GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);


        // MARK: - GET NAME
        // =======================================================


        /** Finds name of static blend mode AND returns it, or NULL if not found */
        public static @Nullable String getName(@Nullable BlendMode blendMode)
        {
            String ret = null;
            if(blendMode != null) {
                // getDeclaredFields has no guaranteed order, so for aliases such as SRC_OVER and
                // PREMULTIPLIED_SRC_OVER either name may be returned.
                Field[] fields = BlendMode.class.getDeclaredFields();
                for(Field field : fields) {
                    // Instance fields are skipped, since field.get(null) needs a static field;
                    // serialVersionUID is checked, but as a Long it never equals a BlendMode.
                    if(Modifier.isStatic(field.getModifiers()))
                        try {
                            // Matching uses equals, so a new BlendMode with the same six values as
                            // a preset also gets that preset's name.
                            if(blendMode.equals(field.get(null))) {
                                ret = field.getName();
                                break;
                            }
                        } catch(IllegalAccessException ignored) {}
                }
            }
            return ret;
        }

        // MARK: - INIT
        // =======================================================

        public BlendMode(int equationRGB, int sFactorRGB, int dFactorRGB, int equationA, int sFactorA, int dFactorA)
        {
            this.equationRGB = equationRGB;
            this.srcRGB = sFactorRGB;
            this.dstRGB = dFactorRGB;
            this.equationA = equationA;
            this.srcA = sFactorA;
            this.dstA = dFactorA;
        }

        public BlendMode(@NonNull BlendMode base)
        {
            this.equationRGB = base.equationRGB;
            this.srcRGB = base.srcRGB;
            this.dstRGB = base.dstRGB;
            this.equationA = base.equationA;
            this.srcA = base.srcA;
            this.dstA = base.dstA;
        }

        // MARK: - EQUALS & HASHCODE
        // =======================================================

        @Override
        public boolean equals(Object o)
        {   // NOEX
            // null gives false, the same instance gives true, and any other object must be a
            // BlendMode whose six fields all match.
            boolean ret = o != null;
            if(ret) {
                if( o == this)
                    ret = true;
                else if( !(o instanceof BlendMode))
                    ret = false;
                else {
                    BlendMode m = (BlendMode) o;
                    ret = m.equationRGB == equationRGB &&
                          m.srcRGB == srcRGB &&
                          m.dstRGB == dstRGB &&
                          m.equationA == equationA &&
                          m.srcA == srcA &&
                          m.dstA == dstA;
                }
            }
            return ret;
        }

        @Override
        public int hashCode()
        {   // NOEX
            // Hashes the same six fields that equals compares, so equal modes hash alike.
            return OH.hash(equationRGB, srcRGB, dstRGB, equationA, srcA, dstA);
        }

        // MARK: - OBJECT
        // =======================================================

        public String toString()
        {   // NOEX
            return OH.format(this, "RGB=%s:%s,%s A=%s:%s,%s",
                    _glEnumName(equationRGB), _glEnumName(srcRGB), _glEnumName(dstRGB),
                    _glEnumName(equationA), _glEnumName(srcA), _glEnumName(dstA)
            );
        }

        private  String _glEnumName(int glEnum) {
            String ret = XGLH.getGLEnumName(glEnum);
            // GL_ZERO and GL_ONE share the numeric values of GL_FALSE and GL_TRUE, so a lookup
            // that yields the boolean names is mapped back to the factor names.
            if("GL_FALSE".equals(ret))
                ret = "GL_ZERO";
            else if("GL_TRUE".equals(ret))
                ret = "GL_ONE";
            return ret;
        }
    } // class BlendMode

} // class TContext
