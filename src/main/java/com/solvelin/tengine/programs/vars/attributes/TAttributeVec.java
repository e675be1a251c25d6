/*
 * Float-array attribute whose data is copied into a reusable direct buffer and uploaded to a
 * per-context vertex buffer object on each use. GL reads it as componentSize floats per vertex.
 */
package com.solvelin.tengine.programs.vars.attributes;

import android.opengl.GLES20;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.appsupport.helper.OH;
import com.solvelin.system.In;
import com.solvelin.tengine.context.TContextShare;
import com.solvelin.tengine.context.TContextShareLocal;
import com.solvelin.tengine.gl.GLThread;
import com.solvelin.tengine.gl.XGL;
import com.solvelin.tengine.gl.XGLH;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

abstract class TAttributeVec extends TAttribute
{
	private static final long serialVersionUID = -5478872787291801193L;

	// Cached / lazy:
	@Nullable
	private transient FloatBuffer buffer; // transient because not Serializable
	/**
	 * -1 means no vertex buffer object has been generated in that share yet.
	 */
	private TContextShareLocal<Integer> bufferGPUIDs = new TContextShareLocal<Integer>(-1);

	@NonNull protected float[] data;
	/**
	 * Floats per vertex given to glVertexAttribPointer; for example, 8 floats with componentSize 2
	 * describe 4 vertices.
	 */
	int componentSize;

	@SuppressWarnings("deprecation")
	TAttributeVec(@NonNull @In float[] data, @IntRange(from=1) int componentSize)
	{
		this.data = data;
		this.componentSize = componentSize;
	}

	@SuppressWarnings("deprecation")
	@NonNull
	public float[] get() { return data; }
	public void set(@NonNull @In float[] data) { this.data = data; }

	@Override
	@GLThread
	public void use(@NonNull TContextShare context)
	{
		int location = locationGPUIDs.get(context);
		if (location != LOCATION_UNUSED) {
			XGL.glEnableVertexAttribArray(location);

			int vbo = bufferGPUIDs.get(context);
			if (vbo == -1)
				bufferGPUIDs.set(context, vbo = XGLH.genBuffer());

			// float array to FloatBuffer
			if (buffer == null || buffer.limit() < data.length)
				buffer = ByteBuffer.allocateDirect(data.length * SIZEOF_FLOAT).order(ByteOrder.nativeOrder()).asFloatBuffer();
			// The buffer is reallocated only when data outgrows its limit; 8 floats, for example,
			// take 32 direct bytes in native order. The position is reset so GL reads from the
			// start.
			buffer.put(data).position(0);

			XGL.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo); // future commands will affect this buffer
			// The size in bytes is the buffer capacity times 4, and stride 0 below means
			// components are tightly packed.
			XGL.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.capacity() * SIZEOF_FLOAT, buffer, GLES20.GL_STATIC_DRAW);
			// (re)Specify the layout of the shader attribute data (GL_FLOAT components):
			XGL.glVertexAttribPointer(location, componentSize, GLES20.GL_FLOAT, false, 0, 0);

			// After glVertexAttribPointer, the attribute keeps referring to vbo even once the
			// binding is cleared.
			XGL.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0); // unbind
		}
	}

	@Override
	@GLThread
	public void destroyLocalIfAny()
	{
		// Deletes this share's vertex buffer object; the next use() generates a new one.
		int vbo = bufferGPUIDs.get();
		// Reads and resets the share slot without an explicit context, like TShader.attachTo.
		if (vbo != -1) {
			XGL.glDeleteBuffers(1, new int[] {vbo}, 0);
			bufferGPUIDs.set(-1);
		}
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof TAttributeVec))
			return false;

		// Equality uses componentSize and the array contents only; name and locations are ignored,
		// matching hashCode.
		return ((TAttributeVec) o).componentSize == componentSize && Arrays.equals(((TAttributeVec) o).data, data);
	}

	@Override
	public int hashCode() { return OH.hash(Arrays.hashCode(data), componentSize); }
}
