/*
 * Tracks which rendering context and EGL surface are current on each thread, makes them current
 * through EGL, and reads the GPU's limits and renderer quirks once into static fields. bind makes
 * a pair current and then calls updateCurrent. updateCurrent stores a Binding for the calling
 * thread, sets a full-surface viewport and scissor on a context's first use, and triggers the
 * capability read. The bindCompatible methods keep the current pair, or create a new context,
 * pbuffer surface or both, when the required share or size is not met. The max image size read
 * here also limits how large a TSurface pbuffer may be.
 */
package com.solvelin.tengine.context;

import android.graphics.Point;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.support.annotation.AnyThread;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.solvelin.TextureEditor.utils.TEA;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.system.In;
import com.solvelin.system.ScaleMode;
import com.solvelin.tengine.gl.GLThread;
import com.solvelin.tengine.gl.XEGL;
import com.solvelin.tengine.gl.XGLH;
import com.zalvotec.debug.D;

import java.util.WeakHashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class TEgl {

    protected static final boolean DEBUG = false;

    private static final String TAG = "TEgl";

    /**
     * Filled in by insureCapabilitiesRead, and CAPABILITIES_READ guards that read, so the other
     * values are only meaningful once it is true.
     */
    public static boolean
            CAPABILITIES_READ = false,

    OES_texture_npot,
            BUG_SHADER_REUSE_CRASHES, BUG_CORRUPTED_MULTI_CONTEXT_RENDER;
    public static @Nullable String GPU_VENDOR, GPU_RENDERER, GPU_VERSION, GPU_SHADING_LANGUAGE_VERSION;
    public static int MAX_FRAGMENT_UNIFORM_VECTORS;

    /**
     * Per axis, the smaller of the GL max texture size and the EGL max pbuffer size; it stays null
     * until the capabilities are read, so access it through getMaxImageSize.
     */
    private static Point MAX_IMAGE_SIZE;

    /**
     * Weak keys let an entry go away once its thread is no longer reachable; every access
     * synchronizes on the map because each thread reads and writes its own entry in it.
     */
    private static final WeakHashMap<Thread, Binding> bindings = new WeakHashMap<Thread, Binding>(); // by thread

    private static final boolean DEBUG_BINDING_DENSITY = false;
    private static double bindingDensity = 1; // higher value if binding happens more often
    private static long bindingDensityLastCheck = 0;

    public static void bind(@NonNull Binding b) {
        bind(b.context, b.surface);
    }

    /**
     * Refuses the UI thread, asks EGL to make the pair current, and records it through
     * updateCurrent only on success; an EGL_BAD_CONTEXT failure is sent as a debug event with
     * device info before the exception is rethrown, so callers still see it.
     */
    public static void bind(@NonNull TContext context, @NonNull TSurface surface) {
        _debug("bind(context=" + context + ", surface=" + surface + ")");
        TEgl._checkThread();

        try {
            if (!XEGL.eglMakeCurrent(context.getEGLDisplay(), surface.getDraw(), surface.getRead(), context.getEGLContext())) {
                throw new RuntimeException("Could not make context current");
            }
        } catch (GLException e) {
            if (e.getMessage().contains("EGL_BAD_CONTEXT"))
                TEA.sendDebugEvent("TEgl.bind() EGL_BAD_CONTEXT", "info=" + TEA.stdInfo());
            throw e;
        }

        TEgl.updateCurrent(context, surface);
    }

    @WorkerThread
    public static @NonNull Binding updateCurrent(@NonNull TContext context, @NonNull TSurface surface) {
        TEgl._checkThread();

        final Binding res;
        final Thread currentThread = Thread.currentThread();
        synchronized (bindings) {
            res = new Binding(context, surface);
            bindings.put(currentThread, res);
        }

        // Viewport and scissor are reset to the full drawing surface only the first time a context
        // is made current; later binds keep whatever the context last set, even if the new surface
        // has a different size.
        if (context.getMakeCurrentCount() == 0) {
            context.setViewport(0, 0, surface.getDrawWidth(), surface.getDrawHeight());
            context.setScissor(0, 0, surface.getDrawWidth(), surface.getDrawHeight());
        }
        context.incrementMakeCurrentCount();

        // On the very first bind this reads the capabilities with the pair just recorded, so
        // contextIfAny is non-null inside it.
        TEgl.insureCapabilitiesRead();

        return res;
    }

    @WorkerThread
    public static @Nullable Binding bindCompatible() {
        return bindCompatible(0, 0, null);
    }

    @WorkerThread
    public static @Nullable Binding bindCompatible(@Nullable TContextShare requiredShare) {
        return bindCompatible(0, 0, requiredShare);
    }

    @WorkerThread
    public static @Nullable Binding bindCompatible(@IntRange(from = 0) int requiredWidth, @IntRange(from = 0) int requiredHeight, @Nullable TContextShare requiredShare) {
        return _bindCompatible(requiredWidth, requiredHeight, requiredShare, null);
    }

    @GLThread
    public static void insureCapabilitiesRead() {
        // Once the flag is set, later calls return at once, so the GL queries run once per
        // process.
        if (CAPABILITIES_READ) return;

        // With nothing bound, bindCompatible creates a context and a 1x1 surface; that bind
        // re-enters this method, which now finds a context, reads everything and sets the flag,
        // after which this outer call reads the same values again.
        if (TEgl.contextIfAny() == null) bindCompatible();
        TContext context = TEgl.context();

        GPU_VENDOR = GLES20.glGetString(GLES20.GL_VENDOR);

        GPU_RENDERER = GLES20.glGetString(GLES20.GL_RENDERER);

        GPU_VERSION = GLES20.glGetString(GLES20.GL_VERSION);

        GPU_SHADING_LANGUAGE_VERSION = GLES20.glGetString(GLES20.GL_SHADING_LANGUAGE_VERSION);

        String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        // Case-insensitive substring test on the extension list string.
        OES_texture_npot = extensions.toLowerCase().contains("OES_texture_npot".toLowerCase());

        int b0 = XGLH.getInteger(GLES20.GL_MAX_TEXTURE_SIZE);
        XGLH.getInteger(GLES20.GL_MAX_TEXTURE_IMAGE_UNITS);
        XGLH.getInteger(GLES20.GL_MAX_VIEWPORT_DIMS);
        MAX_FRAGMENT_UNIFORM_VECTORS = XGLH.getInteger(GLES20.GL_MAX_FRAGMENT_UNIFORM_VECTORS);

        // These pbuffer limits come from the EGL config of the current context rather than from
        // the GL driver.
        int eMW = context.getConfigAttribute(EGL10.EGL_MAX_PBUFFER_WIDTH);
        int eMH = context.getConfigAttribute(EGL10.EGL_MAX_PBUFFER_HEIGHT);

        int glW = b0;
        int glH = b0;

        // Clamped per axis: a max texture size of 4096 with pbuffer limits of 8192 by 2048 gives a
        // max image size of 4096x2048.
        int erbW = Math.min(glW, eMW);
        int erbH = Math.min(glH, eMH);

        MAX_IMAGE_SIZE = new Point(erbW, erbH);

        // Flags renderer strings that contain the family name in the pattern followed by a
        // standalone 200; the next flag matches a standalone three-digit model starting with 4 or
        // 5, e.g. 430 or 540, but not 4300.
        BUG_SHADER_REUSE_CRASHES = GPU_RENDERER != null && GPU_RENDERER.matches(".*(Adreno).*\\b(200)\\b.*");

        BUG_CORRUPTED_MULTI_CONTEXT_RENDER = GPU_RENDERER != null && GPU_RENDERER.matches(".*(Adreno).*\\b([45]\\d\\d)\\b.*");

        // We've successfully read all the 1 time only values
        CAPABILITIES_READ = true;

        TEA.updateGpuInfo();
        TEA.logGpu();
    }

    /**
     * Throwing variant of bindingIfAny; the other non-IfAny accessors below follow the same
     * pattern.
     */
    public static @NonNull Binding binding() {
        Binding res = bindingIfAny();
        if (res == null) throw new IllegalStateException("No current binding found");
        return res;
    }

    /**
     * Looks up only the calling thread's entry, so a pair bound on another thread is never
     * returned.
     */
    public static @Nullable Binding bindingIfAny() {
        synchronized (bindings) {
            return bindings.get(Thread.currentThread());
        }
    }

    public static @NonNull TContextShare contextShare() {
        return context().getShare();
    }

    public static @Nullable TContextShare contextShareIfAny() {
        TContext res = TEgl.contextIfAny();
        return res != null ? res.getShare() : null;
    }

    public static @NonNull TContext context() {
        TContext res = TEgl.contextIfAny();
        if (res == null) throw new IllegalStateException("No current context found");
        return res;
    }

    public static @Nullable TContext contextIfAny() {
        Binding b = bindingIfAny();
        return b != null ? b.getContext() : null;
    }

    public static @NonNull TSurface surface() {
        TSurface res = TEgl.surfaceIfAny();
        if (res == null) throw new IllegalStateException("No current surface found");
        return res;
    }

    public static @Nullable TSurface surfaceIfAny() {
        Binding b = bindingIfAny();
        return b != null ? b.getSurface() : null;
    }

    /**
     * Get largest image size <= given size
     */
    @AnyThread
    public static @NonNull Point getFitMaxImageSize(@NonNull Point required) {
        return getFitMaxImageSize(required.x, required.y);
    }

    /**
     * Get largest image size <= given size
     */
    @AnyThread
    public static @NonNull Point getFitMaxImageSize(int requiredWidth, int requiredHeight) {
        // Sizes within both limits come back unchanged as a new Point; otherwise both sides are
        // multiplied by the same ratio, which keeps the aspect ratio, e.g. a ratio of 0.5 turns
        // 8192x6144 into 4096x3072.
        Point maxSize = TEgl.getMaxImageSize();
        if (requiredWidth <= maxSize.x && requiredHeight <= maxSize.y) return new Point(requiredWidth, requiredHeight);

        final float ratio = ScaleMode.FIT.getRatio(requiredWidth, requiredHeight, maxSize.x, maxSize.y);
        return new Point(Math.round(requiredWidth * ratio), Math.round(requiredHeight * ratio));
    }

    /**
     * Get given size with each side cut to the max image size
     */
    @AnyThread
    public static @NonNull Point getCutMaxImageSize(int requiredWidth, int requiredHeight) {
        // Each side is clamped on its own, so the aspect ratio can change: with a 4096x4096 limit,
        // 5000x3000 becomes 4096x3000.
        Point maxSize = TEgl.getMaxImageSize();
        return new Point(Math.min(requiredWidth, maxSize.x), Math.min(requiredHeight, maxSize.y));
    }

    /**
     * Return max renderable size.
     * <p>
     * If size is too large, workarounds are recommended:
     * - crop the image
     * - resize the image to fit in these dimensions
     */
    public static @NonNull @In Point getMaxImageSize() {
        // When the capabilities are not yet read and nothing is bound, this binds a new context,
        // which throws on the UI thread.
        TEgl.insureCapabilitiesRead();
        return MAX_IMAGE_SIZE;
    }

    @NonNull
    static EGLConfig chooseConfig(@Nullable EGLDisplay display) {
        // Requests an 8-bit RGBA, OpenGL ES 2.0 config with no depth or stencil buffer.
        int[] attrib_list = {
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };
        if (display == null) display = XEGL.getDefaultDisplay();

        int[] num_config = new int[1];
        // The first call only counts the matches and the second fills an array of that size; the
        // first match is returned, and if none match the array is empty and indexing it throws.
        XEGL.EGL.eglChooseConfig(display, attrib_list, null, 0, num_config);

        EGLConfig[] configs = new EGLConfig[num_config[0]];
        XEGL.EGL.eglChooseConfig(display, attrib_list, configs, configs.length, num_config);

        return configs[0];
    }

    protected static void _listConfig(@NonNull EGLDisplay display, @NonNull EGLConfig[] configs) {
        Log.i(TAG, "Config List {");
        for (EGLConfig config : configs) {
            int d = _getConfigAttrib(display, config, EGL10.EGL_DEPTH_SIZE);
            int s = _getConfigAttrib(display, config, EGL10.EGL_STENCIL_SIZE);
            int r = _getConfigAttrib(display, config, EGL10.EGL_RED_SIZE);
            int g = _getConfigAttrib(display, config, EGL10.EGL_GREEN_SIZE);
            int b = _getConfigAttrib(display, config, EGL10.EGL_BLUE_SIZE);
            int a = _getConfigAttrib(display, config, EGL10.EGL_ALPHA_SIZE);
            int t = _getConfigAttrib(display, config, EGL10.EGL_RENDERABLE_TYPE);
            Log.i(TAG, "    <d,s,r,g,b,a,t> = <" + d + "," + s + "," + r + "," + g + "," + b + "," + a + "," + t + ">");
        }
        Log.i(TAG, "}");
    }

    private static int _getConfigAttrib(@NonNull EGLDisplay display, @NonNull EGLConfig config, int attribute) {
        int[] value = new int[1];
        // A failed query yields 0 rather than an error.
        return XEGL.EGL.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
    }

    private static @Nullable Binding _bindCompatible(@IntRange(from = 0) int requiredWidth, @IntRange(from = 0) int requiredHeight,
                                                     @Nullable TContextShare requiredShare, @Nullable TContext requiredContext) {
        TEgl._checkThread();

        final Binding currentBinding = TEgl.bindingIfAny();
        final TContext bindContext;
        final TSurface bindSurface;
        if (currentBinding != null) {
            final TContext currentContext = currentBinding.getContext();
            final TSurface currentSurface = currentBinding.getSurface();

            // The current context is acceptable when nothing is required, when it is the required
            // context, or when its share is the required share.
            boolean contextMatches = requiredShare == null && requiredContext == null ||
                    currentContext == requiredContext || currentContext.getShare() == requiredShare;
            // A required side of 0 or less accepts any surface; otherwise the current surface must
            // be at least that large.
            boolean sizeMatches = (requiredWidth <= 0 || currentSurface.getDrawWidth() >= requiredWidth) &&
                    (requiredHeight <= 0 || currentSurface.getDrawHeight() >= requiredHeight);

            // Only the failing part is replaced, so a matching context is kept with a new surface
            // and vice versa; a 0 side of a new surface becomes 1, e.g. requiring 512x0 on a
            // 256x256 surface gives a 512x1 surface.
            if (!contextMatches || !sizeMatches) {
                // conditions not met, but could rebind one
                bindContext = contextMatches ? currentContext : (requiredContext != null ? requiredContext : new TContext(requiredShare));
                bindSurface = sizeMatches ? currentSurface : new TSurface(Math.max(requiredWidth, 1), Math.max(requiredHeight, 1));
            } else { // everything matches, no binding needed
                bindContext = null;
                bindSurface = null;
            }
        } else { // no current binding so create both
            bindContext = requiredContext != null ? requiredContext : new TContext(requiredShare);
            // Without a current binding, the surface is sized only when both sides are positive,
            // so 512x0 yields a 1x1 surface here.
            bindSurface = requiredWidth > 0 && requiredHeight > 0 ? new TSurface(requiredWidth, requiredHeight) : new TSurface(1, 1);
        }
        // After binding a new pair this returns the binding that was current before the call,
        // which is null when there was none; it also returns null when the current pair already
        // fits.
        if (bindContext != null) {
            bind(bindContext, bindSurface);
            return currentBinding;
        }

        return null;
    }

    @AnyThread
    private static void _checkThread() {
        // Binding on the UI thread throws, so every path that makes a context current has to run
        // on a worker thread.
        if (AH.isUiThread())
            throw new IllegalStateException("The main thread's GL Context should never be changed");
    }

    private static void _checkBindingDensity() {
        final long now = System.nanoTime();
        long diff = now - bindingDensityLastCheck; // nanos
        bindingDensity = bindingDensity * Math.pow(2, -(diff / 1000000000.0)) + 1; // halves every second, plus one for this binding
        if (bindingDensity > 10) {
            D.w("###############################################################################");
            D.w("########## BINDING IS HAPPENING TOO OFTEN AND COULD LEAD TO FREEZING ##########");
            D.w("###############################################################################");
        }
        bindingDensityLastCheck = now;
    }

    private static void _debug(@NonNull String s) {
    }


    ////////// NESTED CLASSES //////////

    /**
     * Immutable
     */
    public static class Binding {
        /**
         * Context and surface that were made current together on one thread; TEgl's map holds one
         * Binding per thread.
         */
        protected @NonNull TContext context;
        protected @NonNull TSurface surface;

        public Binding(@NonNull TContext context, @NonNull TSurface surface) {
            this.context = context;
            this.surface = surface;
        }

        public @NonNull TContext getContext() {
            return context;
        }

        public @NonNull TSurface getSurface() {
            return surface;
        }

        @Override
        public String toString() {
            return OH.format(this, "context=%s, surface=%s", context, surface);
        }
    }

}
