package com.solvelin.tengine.programs.shaders;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.solvelin.tengine.context.TEgl;

public class TFragmentShader extends TShader
{
	private static final long serialVersionUID = 4449317717561624651L;

	private static SparseArray<TFragmentShader> shaderCache = new SparseArray<TFragmentShader>();
	private TFragmentShader(@NonNull String source) { super(Type.FRAGMENT, source); }

	/**
	 * Never fails; returns the same shader instance for the same source, unless shader reuse is disabled
	 */
	public static TFragmentShader get(@NonNull String source)
	{
		if (TEgl.BUG_SHADER_REUSE_CRASHES)
			return new TFragmentShader(source);

		// Keyed by the source's hashCode. A cached instance also shares its per-context compiled
		// shader ids, so each source is compiled once per context. A source whose hash is already
		// held by different text gets its own uncached instance.
		int key = source.hashCode();
		TFragmentShader out = shaderCache.get(key);
		if (out == null)
			shaderCache.put(key, out = new TFragmentShader(source));
		else if (!source.equals(out.getSource()))
			out = new TFragmentShader(source);
		return out;
	}
}
