package com.solvelin.tengine;

import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.appsupport.runnables.Function;
import com.solvelin.tengine.context.TContext;
import com.solvelin.tengine.context.TContextShare;
import com.solvelin.tengine.context.TContextShareLocal;
import com.solvelin.tengine.context.TEgl;
import com.solvelin.tengine.gl.GLThread;
import com.solvelin.tengine.gl.XGL;
import com.solvelin.tengine.gl.XGLH;
import com.solvelin.tengine.textures.TTexture;
import com.zalvotec.debug.D;

import java.io.IOException;
import java.io.ObjectInputStream;

import static android.opengl.GLES20.GL_COLOR_ATTACHMENT0;
import static android.opengl.GLES20.GL_FRAMEBUFFER;
import static android.opengl.GLES20.GL_TEXTURE_2D;

/**
 * In GL terms, this will be both:
 * - texture framebuffer: for rendering/drawing
 * - texture input: for reading (glReadPixels)
 */
public class TFramebuffer {

	/** Non-thread-safe stored values */
	@Nullable
	private transient TFramebuffer oldBoundFramebuffer;
	@Nullable
	transient private Rect oldViewport = null;
	@Nullable
	private Rect oldScissors;
	/**
	 * Set in _bind and restored in _unbind. A second bind on this instance before unbind
	 * overwrites them, and the first state is lost.
	 */
	private boolean oldScissorTestEnabled;

	/** A separate GPU object ID is needed for every thread context */
	public TContextShareLocal<Integer> framebufferGPUIDs = new TContextShareLocal<>();


	/**
	 * No GPU framebuffer is created here. IDs are generated lazily per context share on first
	 * access.
	 */
	public TFramebuffer() {
		// Initialize transient objects:
		_initTransients();
	}


	// ===== QUICK ACCESS ===== (for adhoc threads/contexts)

	/** See comments in drawTo() */
	@GLThread
	public static void quickDrawTo(@NonNull TTexture texture, @IntRange(from = 0) int level, @Nullable Rect viewport, @Nullable Rect scissors, @ColorInt @Nullable Integer clearColor, boolean invalidateTexture, @Nullable Runnable action) {
		// A fresh instance per call, deleted even if drawTo throws.
		TFramebuffer tmpFramebuffer = _obtainFramebuffer();
		try {
			tmpFramebuffer.drawTo(texture, level, viewport, scissors, clearColor, invalidateTexture, action);
		} finally {
			// Frees only the ID of the current context's share.
			tmpFramebuffer.deleteLocalIfAny();
		}
	}

	/** See comments in readFrom() */
	@GLThread
	public static <T> T quickReadFrom(@NonNull TTexture texture, @IntRange(from = 0) int level, @NonNull Function<T> action) {
		TFramebuffer tmpFramebuffer = _obtainFramebuffer();
		try {
			return tmpFramebuffer.readFrom(texture, level, null, null, action);
		} finally {
			tmpFramebuffer.deleteLocalIfAny();
		}
	}


	/** Obtains an unitialized framebuffer for quick usage (then release it) */
	private static TFramebuffer _obtainFramebuffer() {
		// TODO: obtain frame buffers from a recycle pool maybe using simple arrays (geometries)
		return new TFramebuffer();
	}

	/**
	 * Render to a given texture mipmap level
	 *
	 * @param texture        Texture to render to
	 * @param level          Mipmap level to render to
	 * @param viewport       Viewport to render with. If you provide a rect bigger than the texture, garbage will be rendered / memory errors can occur. I strongly recommend you make the viewport slightly smaller than the texture.
	 * @param invalidateTexture  Should the texture be invalidated after drawing (if a context is still current)
	 * @param action         Block of code to run
	 */
	@GLThread
	public void drawTo(@NonNull TTexture texture, @IntRange(from = 0) int level, @Nullable Rect viewport, @Nullable Rect scissor, @ColorInt @Nullable Integer clearColor, boolean invalidateTexture, @Nullable Runnable action) {
		// Warn on read-only texture
		if(texture.isReadOnly())
			D.w("[TFramebuffer] drawTo() called with read-only texture: " + texture);

		// Taken before try so _unbind restores the same context that _bind changed.
		TContext context = TEgl.context();
		try {
			_bind(context, texture, level, viewport, scissor);

			if(clearColor != null)
				XGLH.clear(clearColor);
			if (action != null)
				action.run();

		} finally {
			// In finally, so viewport, scissor and binding are restored even if the action throws.
			_unbind(context);

			// Invalidation needs a current context; without one it is skipped.
			if(invalidateTexture && TEgl.contextIfAny() != null)
				texture.invalidate();
		}
	}

	/**
	 * Read from a given texture mipmap level
	 *
	 * @param texture        Texture to read from
	 * @param level          Mipmap level to read from
	 */
	@GLThread
	public <T> T readFrom(@NonNull TTexture texture, @IntRange(from = 0) int level, @Nullable Rect viewport, @Nullable Rect scissors, @NonNull Function<T> action) {
		TContext context = TEgl.context();
		try {
			_bind(context, texture, level, viewport, scissors);
			return action.run();
		} finally {
			_unbind(context);
		}
	}

	/**
	 * Returns false when no context is current or this share never created an ID. IDs in other
	 * shares remain.
	 */
	public boolean deleteLocalIfAny() {
		TContext context = TEgl.contextIfAny();
		return context != null && delete(context.getShare());
	}
	public boolean delete(@NonNull TContextShare share) {
		// Removed before deletion, so the map never holds a deleted ID.
		Integer id = framebufferGPUIDs.remove(share);
		if(id != null)
			_deleteLocalGLFramebuffer(id);

		return id != null;
	}


	// ===== JAVA RESTORE =====
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		// Read everything from the stream
		ois.defaultReadObject();

		// Restore transient objects lost in serialization
		_initTransients();
	}

	private void _initTransients() {
		framebufferGPUIDs = new TContextShareLocal<Integer>() {
			@Override
			protected Integer initialValue() {
				// Runs on first access per share. The framebuffer is generated in whichever
				// context is current, so this must be on a GL thread.
				int framebufferID = XGLH.genFramebuffer();
				XGLH.logGPUResource("CREATE GL FRAMEBUFFER " + framebufferID);
				return framebufferID;
			}
		};
	}


	// ===== OBJECT EVENTS =====
	@Override
	public String toString() {
		return OH.format(this, "");
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			// Deletion is posted to the editor worker rather than done here. With no editor, the
			// GL framebuffers are not deleted.
			TEEditorActivity a = TEApplication.getEditorIfAny();
			if(a != null)
				a.getWorker().addTask(new Runnable() {
					@Override
					public void run() {
						// Deletes the ID in every share that holds one.
						framebufferGPUIDs.runInAllShareableContextsUsync(new TContextShareLocal.ValueRunnable<Integer>() {
							@Override
							public void run(@NonNull TContextShare share, Integer framebufferGPUID) {
								_deleteLocalGLFramebuffer(framebufferGPUID);
							}
						});
					}
				});
		} finally {
			super.finalize();
		}
	}


	// ===== PRIVATES =====
	@GLThread
	private void _bind(@NonNull TContext context, @NonNull TTexture texture, @IntRange(from = 0) int level, @Nullable Rect viewport, @Nullable Rect scissors) {
		// Paired with XGLH.finish under the same tag in _unbind.
		XGLH.embark("TFb.bound");

		// With no viewport given, the whole mip level is covered.
		if(viewport == null) {
			int mipSizeW = XGLH.getMipmapSize(texture.getWidth(), level);
			int mipSizeH = XGLH.getMipmapSize(texture.getHeight(), level);
			viewport = new Rect(0, 0, mipSizeW, mipSizeH);
		}

		// This will make sure that all draw commands are sent to rendering into the texture
		oldBoundFramebuffer = context.bindFramebuffer(this);

		// The attachment applies to the currently bound framebuffer, so this must follow
		// bindFramebuffer.
		XGL.glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, texture.getTextureGPUID(), level);
		// Completeness is checked before any draw or read touches it.
		XGLH.checkFramebufferStatus();

		oldViewport = context.setViewport(viewport);
		oldScissors = context.setScissor(scissors);
		// The scissor test is enabled only when a scissor rect is given.
		oldScissorTestEnabled = context.setScissorTestEnabled(scissors != null);
	}
	@GLThread
	private void _unbind(@NonNull TContext context) {
		// Restores in the reverse order of _bind.
		context.setScissorTestEnabled(oldScissorTestEnabled);
		context.setScissor(oldScissors);
		context.setViewport(oldViewport);
		// Cleared so the saved rect and framebuffer are not retained between binds.
		oldViewport = null;
		context.bindFramebuffer(oldBoundFramebuffer);
		oldBoundFramebuffer = null;

		XGLH.finish("TFb.bound");
	}

	@GLThread
	private void _deleteLocalGLFramebuffer(@IntRange(from = 1) int textureID) {
		XGLH.logGPUResource("DELETE GL FRAMEBUFFER " + textureID);
		// Must run in a context of the share that owns the ID.
		XGL.glDeleteFramebuffers(1, new int[]{textureID}, 0);
	}

}
