/*
 * Draws a rectangle's outline as four strips, each placed through the base class's view matrix
 * helper and painted by one shared filter program. draw scales the edge size by the renderer's
 * zoom and calls _updateMatrixAndDraw once per edge. The rect is transient and is written and read
 * by hand during serialization.
 */
package com.solvelin.tengine.drawables.rectangleEdge;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.filters.FilterProgram;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.appsupport.helper.SerializableHelper;
import com.solvelin.tengine.drawables.TDrawable;
import com.solvelin.tengine.gl.GLThread;
import com.solvelin.tengine.programs.TProgram;
import com.solvelin.tengine.renderer.TRenderer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Draws the four edges of a rectangle with a filter program.
 * 
 * @param <P> filter program type */
public abstract class TRectangleEdgeDrawable<P extends FilterProgram> extends TDrawable<TProgram> {

	private static final long serialVersionUID = 5209318426741053446L;

	private final P filter;

	/**
	 * setRect copies the values into this instance, so the caller's Rect is not kept.
	 */
	protected transient @NonNull Rect rect;

	public void setRect(@NonNull final Rect r) {
		rect.set(r);
	}

	private float edgeSize_v;

	public void setEdgeSize_v(final float edgeSize_v) {
		this.edgeSize_v = edgeSize_v;
	}

	TRectangleEdgeDrawable(final P filter, final float edgeSize_v) {
		super();
		rect = new Rect();
		this.filter = filter;
		setEdgeSize_v(edgeSize_v);
	}

	@GLThread
	@Override
	public void draw(@Nullable final TRenderer renderer) {

		// The edge size is divided by each zoom axis, e.g. 2f at X zoom 4 gives 0.5; with no
		// renderer the zoom is taken as 1.
		final float edgeSize_hv = edgeSize_v / (renderer != null ? renderer.getViewZoomX() : 1f);
		final float edgeSize_vv = edgeSize_v / (renderer != null ? renderer.getViewZoomY() : 1f);

		// An empty or inverted rect draws nothing. Left and right strips reach edgeSize_vv past
		// the top and bottom so they also cover the corners, while top and bottom strips span only
		// the rect width.
		if (rect.width() > 0 && rect.height() > 0) {
			final int w = rect.width();
			final int h = rect.height();

			// Draw left edge
			_updateMatrixAndDraw(renderer, rect.left - edgeSize_hv, rect.top - edgeSize_vv, edgeSize_hv, h + edgeSize_vv + edgeSize_vv);
			// Draw right edge
			_updateMatrixAndDraw(renderer, rect.right, rect.top - edgeSize_vv, edgeSize_hv, h + edgeSize_vv + edgeSize_vv);
			// Draw top edge
			_updateMatrixAndDraw(renderer, rect.left, rect.top - edgeSize_vv, w, edgeSize_vv);
			// Draw bottom edge
			_updateMatrixAndDraw(renderer, rect.left, rect.bottom, w, edgeSize_vv);
		}
	}

	/** Helper method to simplify the action of a single edge */
	@GLThread
	protected void _updateMatrixAndDraw(@Nullable final TRenderer renderer, final float x, final float y, final float rw,
			final float rh) {
		// Locks the filter because its resolution and vertex transform are set and then used by
		// draw; a change from another thread between these steps would draw with mixed state. The
		// resolution is always the whole rect size, not the strip size.
		synchronized (this.filter) {
			filter.setResAlias(0, 0, this.rect.width(), this.rect.height());

			final float viewMatrix[] = _createViewMatrix(renderer, x, y, rw, rh);
			filter.setVertexTransform(viewMatrix);

			filter.draw();
		}
	}

	private void writeObject(final ObjectOutputStream stream)
			throws IOException {
		stream.defaultWriteObject();
		// readObject must read the rect right after the default fields, matching this write order.
		SerializableHelper.writeRect(stream, rect);
	}

	private void readObject(final ObjectInputStream stream)
			throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		rect = SerializableHelper.readRect(stream);
	}

	@Override
	public String toString() {
		return OH.format(this, "rect=%s, edgeSize_v=%.2f", rect, edgeSize_v);
	}
}
