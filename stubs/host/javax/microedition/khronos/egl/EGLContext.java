/*
 * Stand-in for the GPU's EGL (host part, test class path only). These machines have no GPU and the platform's
 * EGLContext.getEGL() needs native EGL, which Robolectric can't give to javax.* classes. This replacement class comes
 * ahead of android-all on the class path and hands out an EGL10 that answers like a working driver: non-null
 * handles, EGL_SUCCESS, 4096 px pbuffers. It draws nothing.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {

	private static final EGL EGL_INSTANCE = new StandInEgl();

	/**
	 * Always returns one shared instance that draws nothing, unlike Android, where getEGL gives
	 * the native EGL.
	 */
	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();

	static class StandInEgl implements EGL10 {
		static final int MAX_SIZE = 4096;
		private final EGLDisplay display = new EGLDisplay() {};
		private final EGLConfig config = new EGLConfig() {};
		private final ThreadLocal<Object[]> current = new ThreadLocal<>();

		static class Surface extends EGLSurface {
			final int width, height;
			Surface(int[] attribs) {
				int w = 1, h = 1;
				for (int i = 0; attribs != null && i + 1 < attribs.length; i += 2) {
					if (attribs[i] == EGL_WIDTH) w = attribs[i + 1];
					if (attribs[i] == EGL_HEIGHT) h = attribs[i + 1];
				}
				width = w;
				height = h;
			}
		}

		public boolean eglChooseConfig(EGLDisplay d, int[] attribs, EGLConfig[] configs, int size, int[] num) {
			if (configs != null && size > 0) configs[0] = config;
			if (num != null) num[0] = 1;
			return true;
		}
		public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object pixmap) { return true; }
		public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext share, int[] attribs) {
			return new EGLContext() {
				// getGL returns null in this stub, unlike Android, whose contexts return a GL
				// object.
				public GL getGL() { return null; }
			};
		}
		public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] attribs) { return new Surface(attribs); }
		public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object pixmap, int[] attribs) { return new Surface(attribs); }
		public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object window, int[] attribs) { return new Surface(attribs); }
		public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }
		public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return true; }
		public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attribute, int[] value) {
			switch (attribute) {
				case EGL_MAX_PBUFFER_WIDTH: case EGL_MAX_PBUFFER_HEIGHT: value[0] = MAX_SIZE; break;
				case EGL_RED_SIZE: case EGL_GREEN_SIZE: case EGL_BLUE_SIZE: case EGL_ALPHA_SIZE: value[0] = 8; break;
				default: value[0] = 0;
			}
			return true;
		}
		public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] configs, int size, int[] num) {
			return eglChooseConfig(d, null, configs, size, num);
		}
		public EGLContext eglGetCurrentContext() { Object[] c = current.get(); return c == null ? null : (EGLContext) c[0]; }
		public EGLDisplay eglGetCurrentDisplay() { return display; }
		public EGLSurface eglGetCurrentSurface(int readdraw) {
			Object[] c = current.get();
			return c == null ? null : (EGLSurface) c[readdraw == EGL_READ ? 2 : 1];
		}
		public EGLDisplay eglGetDisplay(Object nativeDisplay) { return display; }
		/**
		 * Always EGL_SUCCESS in this stub, whereas real EGL reports the thread's last error.
		 */
		public int eglGetError() { return EGL_SUCCESS; }
		public boolean eglInitialize(EGLDisplay d, int[] version) {
			if (version != null && version.length >= 2) { version[0] = 1; version[1] = 4; }
			return true;
		}
		public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) {
			current.set(c == null ? null : new Object[] {c, draw, read});
			return true;
		}
		public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attribute, int[] value) { value[0] = 0; return true; }
		/**
		 * Returns the same string whatever name is asked, where real EGL answers vendor, version
		 * and extensions separately.
		 */
		public String eglQueryString(EGLDisplay d, int name) { return "1.4 stand-in"; }
		public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attribute, int[] value) {
			Surface surface = (Surface) s;
			value[0] = attribute == EGL_WIDTH ? surface.width : attribute == EGL_HEIGHT ? surface.height : 0;
			return true;
		}
		public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return true; }
		public boolean eglTerminate(EGLDisplay d) { return true; }
		public boolean eglReleaseThread() { current.remove(); return true; }
		public boolean eglWaitGL() { return true; }
		public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
	}
}
