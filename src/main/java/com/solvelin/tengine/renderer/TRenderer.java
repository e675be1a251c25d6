/*
 * Draws a list of drawables onto an OpenGL ES 2 surface, seen through a movable, zoomable view of
 * a fixed-size canvas, and can also render that view into textures or bitmaps. createGLSurfaceView
 * attaches the renderer. onSurfaceCreated then adopts the current EGL context and registers the
 * renderer for its context share. onSurfaceChanged records the view size and runs queued work, and
 * onDrawFrame draws the drawables and then the background behind them. Frames and worker-thread GL
 * tasks take one fair lock that all renderers share, so their GL calls never interleave. View
 * fields (center and zoom in canvas units, size in pixels) feed both the coordinate conversions
 * and the matrix that drawables use.
 */
package com.solvelin.tengine.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.TextureEditor.filters.patterns.ColorFilter;
import com.solvelin.TextureEditor.utils.TEA;
import com.solvelin.appsupport.adapter.worker.WorkerThread;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.MH;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.system.ScaleMode;
import com.solvelin.tengine.context.TContext;
import com.solvelin.tengine.context.TContextShare;
import com.solvelin.tengine.context.TContextShareLocalWeak;
import com.solvelin.tengine.context.TEgl;
import com.solvelin.tengine.context.TSurface;
import com.solvelin.tengine.drawables.TDrawable;
import com.solvelin.tengine.gl.GLThread;
import com.solvelin.tengine.gl.XEGL;
import com.solvelin.tengine.gl.XGL;
import com.solvelin.tengine.gl.XGLH;
import com.solvelin.tengine.programs.TProgram;
import com.solvelin.tengine.textures.TTexture;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * {@link android.opengl.GLSurfaceView.Renderer} that draws a list of {@link TDrawable}s over a canvas,
 * with a movable and zoomable view.
 */
@SuppressWarnings({"UseSparseArrays", "MethodMayBeStatic", "WeakerAccess", "DeprecatedIsStillUsed", "SameParameterValue", "UnusedReturnValue"})
public class TRenderer implements GLSurfaceView.Renderer, Serializable {
	// Shared column-major 4x4 identity, filled by the static block below; writing into it changes
	// it for every user.
	public static final float[] IDENTITY_MATRIX = new float[16];

	static {
		Matrix.setIdentityM(IDENTITY_MATRIX, 0);
	}

	private static final long serialVersionUID = -325783375096986021L;
	// Maps each context share to a weak reference of the first renderer registered for it, so a
	// renderer that is no longer used can still be collected.
	private final static TContextShareLocalWeak<TRenderer> renderers = new TContextShareLocalWeak<>();

	/**
	 * Unique renderer id, starting from 1.
	 */
	private final int rendererId = nextRendererId.getAndIncrement();
	// Ids start at 1 and name the GL and worker threads; hashCode also returns them.
	private static AtomicInteger nextRendererId = new AtomicInteger(1);

	// Counted in the finally block of each onDrawFrame that gets past the destroyed check, so GL
	// errors are checked on frames 0, 1000, 2000 and so on.
	@SuppressWarnings("FieldCanBeLocal")
	private transient long totalRendersCount;

	// Static and fair: frames of every renderer and all worker tasks queue on this one lock in
	// arrival order.
	@NonNull
	private final static ReentrantLock renderLock = new ReentrantLock(true);
	/**
	 * if {@link android.opengl.GLSurfaceView.Renderer#onDrawFrame} currently executes
	 */
	private volatile boolean renderingFrame;
	// Set by requestGC while a frame is running; onDrawFrame then collects after drawing, not in
	// the middle of it.
	private volatile boolean requestedGC;

	/**
	 * Set once binding a shareable context failed; afterwards such work runs in the render loop.
	 */
	private static boolean sharedContextBindingError;

	/**
	 * Runnables run at the next surface change or frame.
	 */
	@Nullable
	private transient List<Runnable> scheduledRunnables;

	// Once set, onDrawFrame returns before touching any state, including the frame counter.
	private volatile boolean destroyed;
	@Nullable
	private transient WorkerThread worker;

	// Comes from the constructor or a duplicate until onSurfaceCreated replaces it with the live
	// context's share; when it is set, createGLSurfaceView creates contexts that share with it.
	@Nullable
	transient TContextShare contextShare;
	// Canvas size in canvas units; view center and pan limits are measured against it.
	int canvasWidth, canvasHeight;
	// When true, applyViewToRectTransform mirrors Y before it translates, so the offset is flipped
	// too.
	protected boolean drawYFlipped = true;

	// Center is the canvas point shown at the middle of the view; zoom is view pixels per canvas
	// unit, e.g. zoom 2 shows 100 units as 200 pixels.
	float viewCenterX, viewCenterY, viewZoomX = 1, viewZoomY = 1;
	// View size in pixels, set by onSurfaceChanged and zeroed by unsetViewSize.
	protected int viewWidth_v, viewHeight_v;

	// Leaves canvas size at 0, center at 0 and zoom at 1; shallowDuplicate fills the fields
	// afterwards.
	protected TRenderer() {}

	// Starts centered on the canvas middle, e.g. a 200x100 canvas gives center (100, 50).
	public TRenderer(@IntRange(from = 1) int canvasWidth, @IntRange(from = 1) int canvasHeight,
	                 @Nullable TContextShare contextShare) {
		this.contextShare = contextShare;
		this.canvasWidth = canvasWidth;
		this.canvasHeight = canvasHeight;
		setViewCenter(canvasWidth / 2f, canvasHeight / 2f);
	}

	// Needs a current context on the calling thread; throws if no renderer was registered for its
	// share or if that renderer has been collected.
	@NonNull
	@GLThread
	public static TRenderer getCurrent() {
		WeakReference<TRenderer> rr = renderers.getReference();
		if (rr == null)
			throw new RuntimeException("Current TContext has no associated TRenderer");
		TRenderer $ = rr.get();
		if ($ == null)
			throw new RuntimeException("Current TContext's associated TRenderer has become a phantom");
		return $;
	}

	// If the current context's share has a renderer, the collection is deferred to the end of a
	// running frame; otherwise it runs now.
	public static void GC() {
		TContext ctx = TEgl.contextIfAny();
		if (ctx != null) {
			TRenderer r = TRenderer.get(ctx.getShare());
			if (r != null) {
				r.requestGC();
				return;
			}
		}
		Runtime.getRuntime().gc();
	}

	// Returns only the first renderer registered for that share, or null.
	@Nullable
	public static TRenderer get(TContextShare cs) {
		return renderers.get(cs);
	}

	public TRenderer(@IntRange(from = 1) int canvasWidth, @IntRange(from = 1) int canvasHeight) {
		this(canvasWidth, canvasHeight, null);
	}

	// GLSurfaceView.Renderer Methods
	@Override
	@GLThread
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Also called by _setupAndRenderToCurrentFramebuffer for offscreen renders, so it must
		// tolerate running again on an existing context.
		try {
			// Set thread name for ease of debugging
			Thread t = Thread.currentThread();
			if (t.getName().startsWith("GLThread ")) {
				t.setName("TRenderer#" + rendererId);
			}

			XGLH.embark("created");
			// Reuses the context and surface TEgl already tracks; otherwise it wraps the EGL
			// objects that GLSurfaceView made current and records them as current.
			context = TEgl.contextIfAny();
			surface = TEgl.surfaceIfAny();
			if (context == null || surface == null) {
				EGLContext eglContext = XEGL.EGL.eglGetCurrentContext();
				EGLDisplay eglDisplay = XEGL.EGL.eglGetCurrentDisplay();
				EGLSurface read = XEGL.EGL.eglGetCurrentSurface(EGL10.EGL_READ);
				EGLSurface draw = XEGL.EGL.eglGetCurrentSurface(EGL10.EGL_DRAW);
				context = new TContext(eglDisplay, config, eglContext);
				surface = new TSurface(eglDisplay, config, read, draw);
				TEgl.updateCurrent(context, surface);
			}
			if (context == null)
				TEA.sendDebugEvent("TRenderer.onSurfaceCreated() null context",
						"glSurfaceView=" + glSurfaceView + ", trace=" + D.getTrace());
			contextShare = context.getShare();

			// After a surface is recreated, the worker must bind a context of the new share before
			// its next GL task.
			_updateWorkerContextIfRunning();

			// Register the first renderer of this context share
			if (!renderers.contains(contextShare))
				renderers.set(contextShare, this);

			// Drawables are flat quads, so depth testing and face culling stay off and quads are
			// not dropped by depth or winding.
			XGL.glDisable(GLES20.GL_DEPTH_TEST);
			XGL.glDisable(GLES20.GL_CULL_FACE);
			context.setBlendMode(TContext.BlendMode.SRC_OVER);
			XGLH.finish("created");
		}
		catch (Throwable t) {
			_handleException(t);
		}
	}

	@Override
	@GLThread
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Pending runnables run here, once the view size is known, before the first frame uses it.
		try {
			XGLH.embark("changed");
			viewWidth_v = width;
			viewHeight_v = height;
			_runPendingRunnables();
			XGLH.finish("changed");
		}
		catch (Throwable t) {
			_handleException(t);
		}
	}

	@Override
	@GLThread
	public void onDrawFrame(GL10 gl) {
		if (destroyed)
			return;

		try {
			TContext ctx = context;
			if (ctx == null) {
				TEA.sendDebugEvent("TRenderer.onDrawFrame() null context",
						"destroyed=" + destroyed + ", glSurfaceView=" + glSurfaceView + ", trace=" + D.getTrace());
				return;
			}
			// Atomic rendering
			renderLock.lock();
			renderingFrame = true;

			// Work queued by scheduleRunnable runs before drawing, so its GL changes appear in
			// this frame.
			_runPendingRunnables();

			// Each prior state value is kept and restored after drawing, so an offscreen render
			// leaves the caller's viewport, blending and scissor unchanged.
			Rect viewport_cc = ctx.setViewport(0, 0, viewWidth_v, viewHeight_v);
			TContext.BlendMode blendMode_cc = ctx.setBlendMode(TContext.BlendMode.SRC_OVER);
			boolean blend_cc = ctx.setBlendEnabled(blendEnabled);
			boolean scissorTest_cc = ctx.setScissorTestEnabled(false);
			Rect scissor_cc = ctx.getScissor();

			// The clear to 0 leaves transparent pixels; the background is drawn after the
			// drawables with DST_OVER, so it fills only what they left uncovered.
			XGLH.clear(0);
			_draw();
			_drawBackgroundFill(ctx);

			ctx.setScissor(scissor_cc);
			ctx.setScissorTestEnabled(scissorTest_cc);
			ctx.setBlendEnabled(blend_cc);
			ctx.setBlendMode(blendMode_cc);
			ctx.setViewport(viewport_cc);

			// Periodic GL Error Checking
			//noinspection ConstantConditions
			if (totalRendersCount % 1000 == 0)
				XGLH.checkErrors("onDrawFrame() periodic check", true);

			// Rebind the renderer's own surface after drawing
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
				try {
					TEgl.bind(ctx, surface);
				}
				catch (Throwable t) {
					D.e("ERROR: surface=" + surface);
					D.e("ERROR: e=" + t);
					t.printStackTrace();
					A.sendDebugEvent("TOBE", A.getDevice(), true, .05f);
					A.sendDebugEvent("TOBED", A.getDevice(), true, 0);
					A.sendCustomException(new Error("TRenderer onDrawFrame special phones", t), false);
				}

			if (requestedGC) {
				Runtime.getRuntime().gc();
				requestedGC = false;
			}
		}
		catch (Throwable t) {
			_handleException(t);
		}
		finally {
			// Atomic rendering END
			renderingFrame = false;
			// The null-context return happens before lock(), so unlocking only when held avoids an
			// IllegalMonitorStateException.
			if (renderLock.isHeldByCurrentThread())
				renderLock.unlock();
			totalRendersCount++;
		}
	}

	/**
	 * Runs immediately once the context is ready, else schedules it for the render loop.
	 */
	public void runOnceReadyUsync(@NonNull Runnable r) {
		// Runs synchronously on the caller's thread once a context and share exist; otherwise it
		// waits for the next surface change or frame.
		if (context != null && contextShare != null)
			r.run();
		else
			scheduleRunnable(r);
	}

	// The list is created lazily under the instance lock; adding under the list's own lock makes
	// callers wait while _runPendingRunnables is iterating.
	public void scheduleRunnable(@NonNull Runnable r) {
		List<Runnable> sr;
		synchronized (this) {
			if (scheduledRunnables == null)
				scheduledRunnables = new ArrayList<>();
			sr = scheduledRunnables;
		}
		synchronized (sr) {
			sr.add(r);
		}
	}

	/**
	 * Runs the task on the worker thread under the render lock,
	 * or in the render loop if shareable contexts cannot be bound.
	 */
	@SuppressWarnings("WeakerAccess")
	@NonNull
	public Runnable runInWorkerAsync(final @NonNull Runnable r) {
		// The wrapper runs the task through the editor's handler under the render lock and flushes
		// before unlocking, so its GL commands are submitted before a frame can use the results.
		final Runnable $ = new Runnable() {
			@Override
			public void run() {
				TEApplication.getEditor().runHandled(new Runnable() {
					@Override
					public void run() {
						renderLock.lock();
						try {
							r.run();
						}
						finally {
							XGL.glFlush();
							renderLock.unlock();
						}
					}
				});
			}
		};
		// After a binding failure the task runs through runInShareableContextUsync, which queues
		// it into the render loop because tryBindShareableContext now returns false.
		if (sharedContextBindingError)
			runInShareableContextUsync($);
		else
			runOnceReadyUsync(new Runnable() {
				@Override
				public void run() {
					getWorker().addTask($);
				}
			});
		return $;
	}

	@GLThread
	public void runInShareableContextUsync(@NonNull Runnable r) {
		// Runs at once only off the UI thread, without the multi-context flag, and after a
		// successful bind; otherwise it is queued and a frame is requested.
		if (!TEgl.BUG_CORRUPTED_MULTI_CONTEXT_RENDER
				&& !AH.isUiThread()
				&& tryBindShareableContext()) {
			r.run();
		}
		else {
			scheduleRunnable(r);
			requestRender();
			requestRender();
		}
	}

	private boolean tryBindShareableContext() {
		// The failure flag is static, so after one failed bind no renderer tries binding again.
		if (!sharedContextBindingError) {
			try {
				TEgl.bindCompatible(getContextShare());
				return true;
			}
			catch (Throwable t) {
				sharedContextBindingError = true;
				TEA.sendDebugEvent("TRenderer.tryBindShareableContext() error", "e=" + TEA.errorInfo(t));
			}
		}
		return false;
	}

	// Does nothing until getWorker has started the worker; the bind runs on the worker thread,
	// where that context must be current.
	private void _updateWorkerContextIfRunning() {
		if (worker != null) {
			worker.addTask(new Runnable() {
				@Override
				public void run() {
					tryBindShareableContext();
				}
			});
		}
	}

	// With an attached view and an open editor, the editor handles the error and the GL callback
	// returns normally; in every other case it is rethrown as a RuntimeException.
	private void _handleException(@NonNull Throwable t) {
		if (glSurfaceView != null) {
			TEEditorActivity ea = TEApplication.getEditorIfAny();
			if (ea != null) {
				ea.handleException(t, false);
				return;
			}
			else if (t instanceof TEApplication.NoActiveEditorFoundException) {
				throw new RuntimeException("Editor not found, destroyed=" + destroyed + ", glSurfaceView=" + glSurfaceView + ", trace=" + D.getTrace(), t);
			}
		}
		throw new RuntimeException(t);
	}

	// Set by createGLSurfaceView and cleared by destroy; while null, requestRender only logs a
	// warning.
	@Nullable
	private transient GLSurfaceView glSurfaceView;

	private void _runPendingRunnables() {
		List<Runnable> sr = scheduledRunnables;
		// Pending work waits while the view is exactly 1x1; a 0x0 view left by unsetViewSize still
		// runs it.
		if (sr != null && (viewWidth_v != 1 || viewHeight_v != 1)) {
			XGLH.embark("pending-runnables");
			synchronized (sr) {
				try {
					Iterator<Runnable> it = sr.iterator();
					while (it.hasNext()) {
						Runnable r = it.next();
						try {
							r.run();
						}
						catch (Throwable t) {
							// A failing runnable stops the loop, and the finally clear drops it
							// and every runnable after it without retrying them.
							throw new RuntimeException("Scheduled runnable error, runnable=" + r, t);
						}
					}
				}
				finally {
					sr.clear();
				}
			}
			XGLH.finish("pending-runnables");
		}
	} // _runPendingRunnables()

	public void requestRender() {
		if (glSurfaceView != null)
			glSurfaceView.requestRender();
		else
			D.w("Render request made to detached renderer");
	}

	private void requestGC() {
		// Collecting while renderingFrame is true is deferred to the end of onDrawFrame.
		if (renderingFrame)
			requestedGC = true;
		else
			Runtime.getRuntime().gc();
	}

	// Nulls are skipped. Drawables draw in list order, so later ones land on top; the
	// copy-on-write list lets other threads edit it while a frame iterates over a snapshot.
	public void addDrawables(@NonNull TDrawable... dd) {
		for (TDrawable d : dd)
			if (d != null)
				drawables.add(d);
	}

	public void removeDrawables(@NonNull TDrawable... dd) {
		for (TDrawable d : dd)
			if (d != null)
				drawables.remove(d);
	}

	public void removeDrawables(@NonNull Collection<? extends TDrawable> dd) {
		drawables.removeAll(dd);
	}

	// Drawables
	protected List<TDrawable> drawables = new CopyOnWriteArrayList<>();

	public List<TDrawable> getDrawables() {
		return drawables;
	}

	// Per-View API
	public void setViewUsync(ScaleMode m) {
		_centerView();
		if (viewWidth_v > 0 && viewHeight_v > 0)
			setViewZoom(_getModeScaleXY(m));
		else
			scheduleRunnable(new Runnable() {
				@Override
				public void run() {
					setViewZoom(_getModeScaleXY(m));
				}
			});
	}

	// True only when both zooms match the mode's ratios and the view is centered on the canvas
	// middle.
	public boolean hasViewMode(@NonNull ScaleMode m) {
		PointF xy = _getModeScaleXY(m);
		return MH.almostEqual(viewZoomX, xy.x)
				&& MH.almostEqual(viewZoomY, xy.y)
				&& MH.almostEqual(viewCenterX, getCanvasWidth() / 2f)
				&& MH.almostEqual(viewCenterY, getCanvasHeight() / 2f);
	}

	/**
	 * @param distX_vv Pixels
	 * @param distY_vv Pixels
	 */
	public void pan(float distX_vv, float distY_vv) {
		// View pixels become canvas units by dividing by zoom, e.g. a 100-pixel drag at zoom 2
		// moves the center 50 units against the drag, so content follows the finger.
		distX_vv /= viewZoomX;
		distY_vv /= viewZoomY;
		_pan(distX_vv, distY_vv);
	}

	/**
	 * @param scaleDiff Relative factor, not absolute zoom
	 */
	public void pinch(float scaleDiff, float panX_v, float panY_v) {
		// X zoom is clamped to [0.01, 100] and Y is scaled by the same ratio to keep the aspect,
		// e.g. zoomX 80, zoomY 40, scaleDiff 2 gives X 100, ratio 1.25, Y 50; the pan uses the new
		// zoom.
		float oldZoomX = viewZoomX;
		viewZoomX = MH.clamp(viewZoomX * scaleDiff, 0.01f, 100f);
		viewZoomY *= viewZoomX / oldZoomX;
		_pan(panX_v / viewZoomX, panY_v / viewZoomY);
	}

	@NonNull
	private PointF _getModeScaleXY(@NonNull ScaleMode m) {
		return m.getRatioXY(getCanvasWidth(), getCanvasHeight(), viewWidth_v, viewHeight_v);
	}

	// The center stays within the canvas, so at most a canvas edge can reach the middle of the
	// view.
	protected void _pan(float motionX_vv, float motionY_vv) {
		float x = MH.clamp(viewCenterX - motionX_vv, 0, getCanvasWidth());
		float y = MH.clamp(viewCenterY - motionY_vv, 0, getCanvasHeight());
		viewCenterX = x;
		viewCenterY = y;
	}

	// Projections
	public int getVisualHash() {
		TProgram bf = backgroundFill;
		return OH.hash(new int[]{getCanvasWidth(), getCanvasHeight(),
		          bf == null ? 0 : bf.hashCode(),
		          OH.hash(drawYFlipped),
		          OH.hash(blendEnabled),
		          OH.hash(aliasingEnabled),
		          OH.hash(clippingEnabled)});
	}

	/**
	 * @param canvas_cc Spacial position of square in {@link TDrawable} creator's coordinates
	 * @param output    ModelViewProjectionMatrix
	 */
	public void applyViewToRectTransform(@NonNull RectF canvas_cc, @NonNull float[] output) {
		applyViewToRectTransform(canvas_cc.left, canvas_cc.top, canvas_cc.width(), canvas_cc.height(), output);
	}

	// Post-multiplies output, which must already hold a valid matrix. The translation is the
	// rect's center in normalized device units, 2*(center - viewCenter)*zoom/viewWidth. E.g.
	// viewWidth 1000, zoom 2, viewCenterX 500, x 450, width 100 gives 0, and the width scales to
	// 0.2, which is 200 pixels for a quad spanning -1 to 1.
	public void applyViewToRectTransform(float x_cc, float y_cc, float width_cc, float height_cc, @NonNull float[] output) {
		/// Flip Y
		if (drawYFlipped)
			Matrix.scaleM(output, 0, 1, -1, 1);

		/// Coordinates: CC -> VV
		float scaleX = viewZoomX / viewWidth_v;
		float scaleY = viewZoomY / viewHeight_v;
		x_cc -= viewCenterX; // To be zero in view center
		y_cc -= viewCenterY;
		Matrix.translateM(output, 0,
		                  (x_cc + x_cc + width_cc) * scaleX,
		                  (y_cc + y_cc + height_cc) * scaleY, 0);

		/// Offset size
		width_cc *= scaleX;
		height_cc *= scaleY;
		Matrix.scaleM(output, 0, width_cc, height_cc, 1);
	}

	// Destroying
	public void clearEGLObjects() {
		// Only drops the references; the EGL objects are not destroyed.
		context = null;
		contextShare = null;
		surface = null;
	}

	// After this call onDrawFrame returns at once. The context is destroyed only while a view is
	// attached, because the view's context factory never destroys contexts.
	public void destroy() {
		destroyed = true;

		GLSurfaceView sv = glSurfaceView;
		if (sv != null) {
			sv.onPause();
			glSurfaceView = null;
			TContext ctx = context;
			if (ctx != null) {
				ctx.destroy();
				context = null;
			}
			contextShare = null;
		}

		scheduledRunnables = null;

		drawables = null;

		backgroundFill = null;
	}

	// EGL
	/**
	 * It can be even null if the last context was destroyed
	 */
	@Nullable
	private transient TContext context;
	@Nullable
	private transient TSurface surface;

	@Nullable
	public TContext getContext() {
		return context;
	}

	// Prefers the live context's share and falls back to the share stored from the constructor or
	// a duplicate.
	@Nullable
	public TContextShare getContextShare() {
		TContext ctx = context;
		return ctx != null ? ctx.getShare() : contextShare;
	}

	// Created on first use; once the context is ready, the new worker gets a task that binds a
	// shareable context.
	@NonNull
	public WorkerThread getWorker() {
		if (worker == null) {
			worker = new WorkerThread("TRenderer#" + rendererId + ".worker");
			worker.start();
			runOnceReadyUsync(new Runnable() {
				@Override
				public void run() {
					_updateWorkerContextIfRunning();
				}
			});
		}
		return worker;
	}

	// Drawn after the drawables in every frame; see _drawBackgroundFill.
	@Nullable
	protected TProgram backgroundFill = null;
	boolean blendEnabled = true;
	boolean aliasingEnabled = true;
	boolean clippingEnabled = true;

	public void setBackgroundColor(@ColorInt int color) {
		setBackgroundFill(new ColorFilter(color));
	}

	public void setBackgroundFill(@Nullable TProgram backgroundFill) {
		this.backgroundFill = backgroundFill;
	}

	public boolean getDrawYFlipped() {
		return drawYFlipped;
	}

	public void setDrawYFlipped(boolean draw) {
		this.drawYFlipped = draw;
	}

	public void setBlendEnabled(boolean alpha) {
		this.blendEnabled = alpha;
	}

	public boolean getAliasingEnabled() {
		return aliasingEnabled;
	}

	public void setAliasingEnabled(boolean aliasing) {
		this.aliasingEnabled = aliasing;
	}

	public boolean getClippingEnabled() {
		return clippingEnabled;
	}

	public void setClippingEnabled(boolean clipping) {
		this.clippingEnabled = clipping;
	}

	public int getCanvasWidth() {
		return canvasWidth;
	}

	public int getCanvasHeight() {
		return canvasHeight;
	}

	public Rect getCanvasRect() {
		return new Rect(0, 0, getCanvasWidth(), getCanvasHeight());
	}

	// The view center is left as it is, so it may now lie outside the new canvas until the next
	// pan or recentering.
	public void setCanvasSize(int width, int height) {
		this.canvasWidth = width;
		this.canvasHeight = height;
	}

	public float getViewCenterX() {
		return viewCenterX;
	}

	public float getViewCenterY() {
		return viewCenterY;
	}

	/**
	 * @param centerX_cc Canvas X of the point shown at the view center
	 * @param centerY_cc Canvas Y of the point shown at the view center
	 */
	public void setViewCenter(float centerX_cc, float centerY_cc) {
		this.viewCenterX = centerX_cc;
		this.viewCenterY = centerY_cc;
	}

	/** Shows the canvas middle at the view center. */
	protected void _centerView() {
		setViewCenter(getCanvasWidth() / 2f, getCanvasHeight() / 2f);
	}

	public int getViewWidth_v() {
		return viewWidth_v;
	}

	public int getViewHeight_v() {
		return viewHeight_v;
	}

	public void unsetViewSize() {
		this.viewWidth_v = 0;
		this.viewHeight_v = 0;
	}

	public float getViewZoomX() {
		return viewZoomX;
	}

	public float getViewZoomY() {
		return viewZoomY;
	}

	public void setViewZoom(@NonNull PointF s) {
		setViewZoom(s.x, s.y);
	}

	public void setViewZoom(float s) {
		setViewZoom(s, s);
	}

	public void setViewZoom(float sx, float sy) {
		this.viewZoomX = sx;
		this.viewZoomY = sy;
	}

	@NonNull
	public Rect getViewRect() {
		// The canvas area under the view, rounded to whole units, e.g. a 1000x500 view at zoom 2
		// centered on (500, 250) gives (250, 125, 750, 375).
		return new Rect(
				Math.round(getCanvasX(0)),
				Math.round(getCanvasY(0)),
				Math.round(getCanvasX(viewWidth_v)),
				Math.round(getCanvasY(viewHeight_v)));
	}

	/// Length units (does not involve matrix) =================================================================
	/// View Pixel coordinates to Canvas ones
	public float getCanvasX(float viewX_v) {
		// E.g. center 500, width 1000, zoom 2: view x 0 maps to 500 + (0 - 500) / 2 = 250.
		return viewCenterX + (viewX_v - viewWidth_v * 0.5f) / viewZoomX;
	}

	public float getCanvasY(float viewY_v) {
		return viewCenterY + (viewY_v - viewHeight_v * 0.5f) / viewZoomY;
	}

	/**
	 * To get canvas units from view pixels
	 */
	public float getCanvasSizeX(float size_v) {
		return size_v / viewZoomX;
	}

	public float getCanvasSizeY(float size_v) {
		return size_v / viewZoomY;
	}

	///Canvas coordinates to View ones
	public float getViewX_vv(float canvasX) {
		// Inverse of getCanvasX: with the same values, canvas x 250 maps back to view x 0.
		return (canvasX - viewCenterX) * viewZoomX + viewWidth_v * .5f;
	}

	public float getViewY_vv(float canvasY) {
		return (canvasY - viewCenterY) * viewZoomY + viewHeight_v * .5f;
	}

	/**
	 * To get view pixels from canvas units
	 */
	public float getViewSizeX_v(float canvas_ccs) {
		return canvas_ccs * viewZoomX;
	}

	public float getViewSizeY_v(float canvas_ccs) {
		return canvas_ccs * viewZoomY;
	}

	@GLThread
	protected void _draw() {
		_drawDrawableList(drawables);
	}

	@GLThread
	protected void _drawDrawableList(List<? extends TDrawable> dd) {
		for (TDrawable d : dd)
			_drawDrawable(d);
	}

	@GLThread
	private void _drawDrawable(TDrawable d) {
		d.draw(this);
	}

	// Locks the program while it draws; the DST_OVER mode it leaves is restored by onDrawFrame
	// afterwards.
	private void _drawBackgroundFill(TContext ctx) {
		TProgram bl = backgroundFill;
		if (bl != null) synchronized (bl) {
			ctx.setBlendMode(TContext.BlendMode.DST_OVER); // Draw behind the already rendered content
			bl.draw();
		}
	}

	// Bitmap Render
	/**
	 * Renders the whole canvas into a new bitmap
	 *
	 * @return New target Bitmap
	 */
	@NonNull
	@GLThread
	public Bitmap renderCanvasAsBitmap(boolean canvasFlipY) {
		return renderCanvasAsBitmap(getCanvasWidth(), getCanvasHeight(), canvasFlipY);
	}

	/**
	 * Renders the whole canvas, scaled to the given size, into a new bitmap
	 *
	 * @return New target Bitmap
	 */
	@NonNull
	@GLThread
	public Bitmap renderCanvasAsBitmap(int width, int height, boolean canvasFlipY) {
		// The zoom makes the canvas fill the target exactly, e.g. a 400x200 canvas into 800x400
		// gives zoom (2, 2); the finally block restores center and zoom even if rendering throws.
		float oldCenterX = viewCenterX, oldCenterY = viewCenterY, oldZoomX = viewZoomX, oldZoomY = viewZoomY;
		try {
			_centerView();
			setViewZoom((float) width / getCanvasWidth(), (float) height / getCanvasHeight());
			return renderViewAsBitmap(width, height, canvasFlipY);
		}
		finally {
			viewCenterX = oldCenterX;
			viewCenterY = oldCenterY;
			viewZoomX = oldZoomX;
			viewZoomY = oldZoomY;
		}
	}

	@NonNull
	@GLThread
	public Bitmap renderViewAsBitmap(int width, int height, boolean viewFlipY) {
		// The flip flag is inverted for readPixels; the texture is always released, and only the
		// bitmap is returned.
		TTexture tt = null;
		try {
			tt = renderViewAsTexture(width, height);
			return tt.readPixels(!viewFlipY);
		}
		finally {
			if (tt != null)
				tt.deleteLocalIfAny();
		}
	}

	@GLThread
	public TTexture renderViewAsTexture(int width, int height) {
		// The caller owns the returned texture and must release it.
		TTexture $ = new TTexture(width, height, false);
		renderViewToTexture($, null);
		return $;
	}

	/**
	 * @param drawRegion_cc Target region, or null for the whole texture
	 */
	@GLThread
	public void renderViewToTexture(final @NonNull TTexture texture, final @Nullable Rect drawRegion_cc) {
		// The callback sizes the view to the draw region when one is given, otherwise to the whole
		// texture.
		XGLH.embark("renderViewToTexture");
		try {
			TEgl.bindCompatible(getContextShare());
			texture.drawCalls(drawRegion_cc, null, new Runnable() {
				@Override
				public void run() {
					int w = drawRegion_cc != null ? drawRegion_cc.width() : texture.getWidth();
					int h = drawRegion_cc != null ? drawRegion_cc.height() : texture.getHeight();
					_setupAndRenderToCurrentFramebuffer(w, h);
				}
			});
		}
		finally {
			XGLH.finish("renderViewToTexture");
		}
	}

	@GLThread
	private void _setupAndRenderToCurrentFramebuffer(int w, int h) {
		TEgl.bindCompatible(getContextShare());

		TContext ctx = TEgl.context();
		GL10 gl = ctx.getGL();
		onSurfaceCreated(gl, ctx.getEGLConfig());
		onSurfaceChanged(gl, w, h);
		onDrawFrame(gl);
	}

	// Duplicate
	/**
	 * Does not create a GLSurfaceView
	 */
	@NonNull
	public TRenderer shallowDuplicate(boolean shareDrawables) {
		// The copy has no context or view; it keeps only the stored share until a surface is
		// created for it.
		TRenderer $ = new TRenderer();
		_duplicateFieldsTo($, shareDrawables);
		return $;
	}

	@SuppressWarnings("ConstantConditions")
	protected <T extends TRenderer> T _duplicateFieldsTo(T ren, boolean shareDrawables) {
		ren.canvasWidth = this.canvasWidth;
		ren.canvasHeight = this.canvasHeight;

		ren.backgroundFill = this.backgroundFill;
		if (shareDrawables)
			ren.drawables = this.drawables;

		ren.drawYFlipped = this.drawYFlipped;
		ren.blendEnabled = this.blendEnabled;
		ren.aliasingEnabled = this.aliasingEnabled;
		ren.clippingEnabled = this.clippingEnabled;

		ren.viewCenterX = this.viewCenterX;
		ren.viewCenterY = this.viewCenterY;
		ren.viewZoomX = this.viewZoomX;
		ren.viewZoomY = this.viewZoomY;

		ren.contextShare = contextShare;

		return ren;
	}

	// Creating API
	public GLSurfaceView createGLSurfaceView(Context ctx) {
		// With a known share, each EGL context the view creates shares objects with it, and
		// destroyContext is left empty so destroy() controls the context's lifetime.
		glSurfaceView = new GLSurfaceView(ctx, null);
		if (contextShare != null) {
			glSurfaceView.setEGLContextFactory(new GLSurfaceView.EGLContextFactory() {
				@Override
				public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
					try {
						TContext ctx = new TContext(display, eglConfig, contextShare);
						return ctx.getEGLContext();
					}
					catch (Throwable t) {
						t.printStackTrace();
						throw new RuntimeException(t);
					}
				}

				@Override
				public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
				}
			});
		}
		// Renderer must have these lines in this order
		glSurfaceView.setEGLContextClientVersion(2);
		// GLSurfaceView requires the client version and config chooser before setRenderer, and
		// setRenderMode after it; the when-dirty mode draws only after requestRender.
		glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
		glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
		glSurfaceView.setRenderer(this);
		glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		return glSurfaceView;
	}

	@Override
	public String toString() {
		return OH.format(this, "");
	}

	@Override
	public int hashCode() {
		// Ids are unique per instance, so distinct renderers hash differently.
		return rendererId;
	}
}
