package com.solvelin.tengine.drawables;

import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import com.solvelin.appsupport.helper.OH;
import com.solvelin.system.In;
import com.solvelin.tengine.gl.GLThread;
import com.solvelin.tengine.programs.TProgram;
import com.solvelin.tengine.renderer.TRenderer;
import com.zalvotec.helpers.Arr;

import java.io.Serializable;

/** @param <P> program type */
public abstract class TDrawable<P extends TProgram> implements Serializable {

	//region Constants, Static
	private static final long serialVersionUID = 6933220370939322782L;
	//endregion

	//region Fields, Properties

	@SuppressWarnings("unused")
	@Nullable
	private transient float[] viewMatrix;

	//endregion

	//region Methods


	@SuppressWarnings("unused")
	@Size(16)
	protected @In
	float[] _getViewMatrixIdentity() {
		// One 16-float buffer is allocated lazily per drawable and reused on every call; being
		// transient, it is rebuilt after deserialization.
		if (viewMatrix == null)
			viewMatrix = new float[16];
		// Reset to identity on every call; the returned array is the shared buffer, which the next
		// call overwrites.
		Arr.copy(TRenderer.IDENTITY_MATRIX, viewMatrix);
		return viewMatrix;
	}

	/** Helper method creating the view matrix from rect coordinates within the orthographic view of the parent renderer
	 * 
	 * @param renderer
	 * @param x
	 * @param y
	 * @param w
	 * @param h */
	@GLThread
	protected @Size(16)
	@NonNull
	float[] _createViewMatrix(@Nullable final TRenderer renderer, final float x, final float y, final float w, final float h) {
		final float r[] = _getViewMatrixIdentity();
		// With no renderer, the identity matrix is returned unchanged.
		if (renderer != null)
			renderer.applyViewToRectTransform(x, y, w, h, r);
		return r;
	}


	/** Draws this drawable using the given renderer. */
	@GLThread
	public abstract void draw(@Nullable TRenderer renderer);

	/**
	 * Does nothing by default; subclasses may override it to release memory.
	 */
	@AnyThread
	public void trimMemory(final int level) {
	}

	@Override
	public String toString() {
		return OH.format(this, "");
	}

	//endregion
}
