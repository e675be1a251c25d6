/*
 * Wraps one GLSL shader stage's type and source, and compiles it lazily once per shareable GL
 * context, storing the resulting shader id in a per-context slot. attachTo runs on the GL thread:
 * the first call in a context compiles through _loadShader and later calls reuse the stored id.
 * When the object is finalized, deleting every context's shader id is queued on the editor's
 * worker, if an editor exists.
 */
package com.solvelin.tengine.programs.shaders;

import android.opengl.GLES20;
import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.system.Stateless;
import com.solvelin.tengine.context.TContextShare;
import com.solvelin.tengine.context.TContextShareLocal;
import com.solvelin.tengine.gl.GLThread;
import com.solvelin.tengine.gl.XGL;

import java.io.Serializable;

/** hashCode() reflects shader source and type */
@Stateless
public class TShader implements Serializable
{
	private static final long serialVersionUID = 3954407808258305011L;
	/**
	 * Each stage carries the GL constant that glCreateShader receives and that hashCode mixes in.
	 */
	public enum Type {
		VERTEX(GLES20.GL_VERTEX_SHADER),
		FRAGMENT(GLES20.GL_FRAGMENT_SHADER);

		public int id;

		Type(int glType) {
			this.id = glType;
		}
	}

	@NonNull
	protected final Type type;
	@NonNull
	protected final String source;

	// Lazy caches:
	protected transient int hashCode = 0;
	/**
	 * Holds one compiled shader id per context share; -1 means the source has not been compiled in
	 * that share yet.
	 */
	private TContextShareLocal<Integer> shaderGPUIDs = new TContextShareLocal<Integer>(-1);

	@SuppressWarnings("deprecation")
	TShader(@NonNull Type type, @NonNull String source)
	{
		this.type = type;
		this.source = source;
	}

	@GLThread
	public void attachTo(int program)
	{
		// The no-argument get and set resolve the share slot implicitly, so the compile runs once
		// per share and later attaches skip straight to glAttachShader.
		int shader = shaderGPUIDs.get();
		if (shader == -1)
			shaderGPUIDs.set(shader = _loadShader());

		XGL.glAttachShader(program, shader);
	}

	@NonNull
	public String getSource() { return source; }

	@Override
	public int hashCode()
	{
		// Zero marks "not computed", and the field is transient, so the hash is rebuilt after
		// deserialization; a combined hash that is itself 0 is recomputed on every call.
		if (hashCode == 0)
			hashCode = OH.hash(type.id, source.hashCode());
		return hashCode;
	}

	@Override
	public String toString()
	{
		return toString("");
	}

	public String toString(@NonNull String indent)
	{
		// Each source line is closed, then reopened with a quote aligned under the first line
		// using the given indent.
		String out = "TShader(" +
				"type=" + (type == Type.VERTEX ? "vertex" : "fragment") + ",\n" +
				indent + "        source=\"" + source.replace("\n", "\"\n" + indent + "               \"") + "\")"
				+ OH.identity(this);
		return out;
	}

	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			// Finalizers do not run on the GL thread, so deletion is posted to the editor's
			// worker; with no editor open, nothing is queued.
			TEEditorActivity edit = TEApplication.getEditorIfAny();
			if (edit != null)
				edit.getWorker().addTask(new Runnable()
					{
						@Override
						public void run()
						{
							shaderGPUIDs.runInAllShareableContextsUsync(new TContextShareLocal.ValueRunnable<Integer>()
								{
									@Override
									public void run(@NonNull TContextShare context, Integer value)
									{
										// The runnable receives each share's stored id in turn.
										XGL.glDeleteShader(value);
									}
								});
						}
					});
		}
		finally
		{
			super.finalize();
		}
	}

	@GLThread
	private int _loadShader()
	{
		int loadedShader = XGL.glCreateShader(type.id);

		XGL.glShaderSource(loadedShader, source);
		XGL.glCompileShader(loadedShader);

		int[] result = new int[1];
		XGL.glGetShaderiv(loadedShader, GLES20.GL_COMPILE_STATUS, result, 0);

		// A status of 0 means the compile failed; the info log is read before the shader object is
		// deleted, and the exception carries both the log and the full source.
		if (result[0] == 0)
		{
			String log = XGL.glGetShaderInfoLog(loadedShader);
			XGL.glDeleteShader(loadedShader);
			throw new RuntimeException("Shader loading failed: "
					+ log + "\n\n" + source + "\n\n");
		}

		return loadedShader;
	}
}
