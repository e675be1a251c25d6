package com.solvelin.tengine.programs.shaders;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.solvelin.tengine.context.TEgl;

public class TVertexShader extends TShader
{
	private static final long serialVersionUID = 3625167697851176792L;

	private static SparseArray<TVertexShader> shaderCache = new SparseArray<TVertexShader>();
	private TVertexShader(@NonNull String source) { super(Type.VERTEX, source); }

	/**
	 * Never fails; returns the same shader instance for the same source, unless shader reuse is disabled
	 */
	public static TVertexShader get(@NonNull String source)
	{
		if (TEgl.BUG_SHADER_REUSE_CRASHES)
			return new TVertexShader(source);

		// Keyed by the source's hashCode. A cached instance keeps one compiled shader id per
		// context, so the same text is compiled once per context. A source whose hash is
		// already held by different text gets its own uncached instance.
		int key = source.hashCode();
		TVertexShader out = shaderCache.get(key);
		if (out == null)
			shaderCache.put(key, out = new TVertexShader(source));
		else if (!source.equals(out.getSource()))
			out = new TVertexShader(source);
		return out;
	}
}
