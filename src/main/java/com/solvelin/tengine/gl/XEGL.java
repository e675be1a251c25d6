/*
 * Wraps the process-wide EGL10 instance. Each method makes the raw EGL call, then passes a text
 * description of the call, its arguments and its result to XEGLH.post, which checks eglGetError
 * and throws GLException on an error. The description is built on every call, even though XEGLH
 * uses it only in an error message. The order of EGL calls is left to the callers; this class
 * enforces none.
 */
package com.solvelin.tengine.gl;

import android.support.annotation.NonNull;

import com.solvelin.appsupport.helper.AH;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/** EGL wrapper that checks for errors after each call. */
public class XEGL {

	/**
	 * Obtained once at class load; every wrapper below uses this instance.
	 */
	public static final @NonNull EGL10 EGL = (EGL10) EGLContext.getEGL();


	/**
	 * Not passed to post, so no error check follows this call; failure shows only as an
	 * EGL_NO_DISPLAY result.
	 */
	public static @NonNull EGLDisplay getDefaultDisplay() {
		return EGL.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
	}

	/**
	 * attribList is formatted with argo, so an error message gives only the array's identity, not
	 * its attributes.
	 */
	public static @NonNull EGLContext eglCreateContext(@NonNull final EGLDisplay display, @NonNull final EGLConfig config, @NonNull final EGLContext sharedContext, @NonNull final int[] attribList) {
		final EGLContext r = EGL.eglCreateContext(display, config, sharedContext, attribList);
		XEGLH.post("eglCreateContext(" + "" + "display: " + XEGLH.argo(display) +
			", config: " + XEGLH.argo(config) +
			", sharedContext: " + XEGLH.argo(sharedContext) +
			", attribList: " + XEGLH.argo(attribList) + ") -> " + XEGLH.argo(r));
		return r;
	}

	public static @NonNull EGLSurface eglCreatePbufferSurface(@NonNull final EGLDisplay display, @NonNull final EGLConfig config, @NonNull final int[] attribList) {
		final EGLSurface r = EGL.eglCreatePbufferSurface(display, config, attribList);
		// attribList goes through argea, so an error message lists attribute names along with the
		// EGL_WIDTH and EGL_HEIGHT values.
		XEGLH.post("eglCreatePbufferSurface(" + "" + "display: " + XEGLH.argo(display) +
			", config: " + XEGLH.argo(config) +
			", attribList: " + XEGLH.argea(attribList) + ") -> " + XEGLH.argo(r));
		return r;
	}

	/**
	 * Returns EGL's boolean unchanged; if the call left an EGL error, post throws before the
	 * return.
	 */
	public static boolean eglMakeCurrent(@NonNull final EGLDisplay display, @NonNull final EGLSurface draw, @NonNull final EGLSurface read, @NonNull final EGLContext context) {
		final boolean r = EGL.eglMakeCurrent(display, draw, read, context);
		XEGLH.post("eglMakeCurrent(" + "" + "display: " + XEGLH.argo(display) +
			", draw: " + XEGLH.argo(draw) +
			", read: " + XEGLH.argo(read) +
			", context: " + XEGLH.argo(context) + ") -> " + r);
		return r;
	}

	public static boolean eglDestroySurface(@NonNull final EGLDisplay display, @NonNull final EGLSurface surface) {
		final boolean r = EGL.eglDestroySurface(display, surface);
		XEGLH.post("eglDestroySurface(" + "" + "display: " + XEGLH.argo(display) +
			", surface: " + XEGLH.argo(surface) + ") -> " + r);
		return r;
	}

	public static boolean eglDestroyContext(@NonNull final EGLDisplay display, @NonNull final EGLContext context) {
		final boolean r = EGL.eglDestroyContext(display, context);
		XEGLH.post("eglDestroyContext(" + "" + "display: " + XEGLH.argo(display) +
			", context: " + XEGLH.argo(context) + ") -> " + r);
		return r;
	}

	/**
	 * Unlike most wrappers, this formats display with its own toString and major_minor through
	 * AH.getIntArrayDebug.
	 */
	public static boolean eglInitialize(EGLDisplay display, int[] major_minor) {
		final boolean r = EGL.eglInitialize(display, major_minor);
		XEGLH.post("eglInitialize(display: " + display
			+ ", major_minor: " + AH.getIntArrayDebug(major_minor)
			+ ") -> " + r);
		return r;
	}

	public static boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		// value is formatted after EGL has written into it, so an error message shows the array as
		// the call left it.
		final boolean r = EGL.eglGetConfigAttrib(display, config, attribute, value);
		XEGLH.post("eglGetConfigAttrib(display: " + display
			+ ", config: " + config
			+ ", attribute: " + attribute
			+ ", value: " + AH.getIntArrayDebug(value)
			+ ") -> " + r);
		return r;
	}
}
