/*
 * Tests XGLH's argument descriptions. Describing glBufferData's data with CHECK_ALL_ERRORS on must
 * leave the buffer's position at 2, and a recycled bitmap is described by its size alone.
 */
package com.solvelin.tengine.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.solvelin.TextureEditor.EditorTestBase;

import org.junit.Test;

import java.nio.FloatBuffer;

import static org.junit.Assert.assertEquals;

/** With error checking on, each GL call is described with its arguments; describing them changes and breaks nothing */
public class XGLHTest extends EditorTestBase {

	@Test
	public void describingBufferDataFromAMidBufferPositionKeepsThePosition() {
		FloatBuffer data = FloatBuffer.wrap(new float[] {1, 2, 3, 4});
		data.position(2);
		XGLH.CHECK_ALL_ERRORS = true;
		try {
			XGL.glBufferData(GLES20.GL_ARRAY_BUFFER, 8, data, GLES20.GL_STATIC_DRAW);
		} finally {
			// The flag is static, so it is reset in finally; otherwise later tests would run with
			// error checking on.
			XGLH.CHECK_ALL_ERRORS = false;
		}
		assertEquals(2, data.position());
	}

	@Test
	public void aRecycledBitmapIsDescribedWithoutItsPixels() {
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		bitmap.recycle();
		assertEquals("{Bitmap RECYCLED 4x4...}", XGLH.argbmp(bitmap));
	}
}
