/*
 * Supports the XEGL wrappers. post reads eglGetError until it returns EGL_SUCCESS and, with the
 * flags as set, throws GLException on the first error, naming that error and the call text. A
 * static table maps each int constant declared on EGL10 to its field name; it names errors and
 * also formats attribute arrays in argea.
 */
package com.solvelin.tengine.gl;

import android.opengl.GLException;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.solvelin.appsupport.helper.OH;

import java.lang.reflect.Field;

import javax.microedition.khronos.egl.EGL10;

public class XEGLH {

	private static final boolean PRINT_CALLS = false;

	private static final boolean PRINT_CALLS_TRACE = false;

	private static final boolean CHECK_ERRORS = true;

	private static final boolean CHECK_ERRORS_THROW = true;

	private static final int ARG_ARRAY_PRINT_LENGTH_LIMIT = 50;

	/**
	 * Filled once in the static block by reflection; if two EGL10 fields share a value, one name
	 * overwrites the other.
	 */
	private static SparseArray<String> EGL_CONSTANTS = new SparseArray<String>();

	static {
		try {
			for (Field f : EGL10.class.getDeclaredFields()) {
				if (f.getType() == int.class)
					EGL_CONSTANTS.put(f.getInt(null), f.getName());
			}
		}
		catch (Throwable e) {
			// A reflection failure aborts class initialization, which leaves XEGLH, and so every
			// checked XEGL wrapper, unusable.
			throw new RuntimeException(e);
		}
	}

	public static void post(final String text) {
		if (CHECK_ERRORS)
			_checkErrors(text);
	}

	public static String argo(Object o) {
		if (o == EGL10.EGL_NO_CONTEXT)
			return "EGL_NO_CONTEXT";
		if (o == EGL10.EGL_NO_DISPLAY)
			return "EGL_NO_DISPLAY";
		if (o == EGL10.EGL_NO_SURFACE)
			return "EGL_NO_SURFACE";

		return o != null ? OH.identity(o) : "null";
	}

	/** print EGL attributes array */
	static String argea(final int[] attribList) {
		if (attribList == null)
			return "null";
		final StringBuilder sb = new StringBuilder();
		String lastKey = null;
		int i = 0;
		// Stops once the text reaches 50 characters, so the output can run one entry past the
		// limit before '... length:N' is added. Entries at odd positions after EGL_WIDTH or
		// EGL_HEIGHT print as numbers and all others as names, e.g. {EGL_WIDTH, 64, EGL_HEIGHT,
		// 32, EGL_NONE} prints [EGL_WIDTH, 64, EGL_HEIGHT, 32, EGL_NONE].
		for (; i < attribList.length && sb.length() < ARG_ARRAY_PRINT_LENGTH_LIMIT; ++i) {
			sb.append(i == 0 ? "[" : ", ");
			final String key = getEGLEnumName(attribList[i]);
			if (i % 2 == 1 && ("EGL_WIDTH".equals(lastKey) || "EGL_HEIGHT".equals(lastKey)))
				sb.append(attribList[i]);
			else
				sb.append(key);
			lastKey = key;
		}
		if (i < attribList.length)
			sb.append("... length:").append(attribList.length);
		sb.append(']');
		return sb.toString();
	}

	/** Throws on any pending EGL error. */
	private static void _checkErrors(final String msg) {
		int error;
		// With CHECK_ERRORS_THROW true, the first error throws and ends the loop; it keeps going
		// only when that flag is false, and in that case each error is dropped.
		while ((error = XEGL.EGL.eglGetError()) != EGL10.EGL_SUCCESS) {
			_manageError(error, msg);
		}
	}

	private static String getEGLEnumName(final int e) {
		final String r = EGL_CONSTANTS.get(e);
		return r != null ? r : ("[UNKNOWN CONSTANT " + XGLH.argh(e) + "]");
	}

	private static void _manageError(final int error, @Nullable final String lastOperation) {
		final String addInfo = (lastOperation != null ? " on " + lastOperation : "");
		final String errorValue = _getErrorString(error);
		final String s = errorValue
			+ addInfo;

		if (CHECK_ERRORS_THROW) {
			throw new GLException(error, s);
		}
	}

	private static String _getErrorString(int error) {
		final String r = EGL_CONSTANTS.get(error);
		return r != null ? r : ("[unknown error: " + error + "]");
	}
}
