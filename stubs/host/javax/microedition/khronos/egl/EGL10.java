/*
 * Stand-in for the GPU's EGL (host part, test class path only): the platform's EGL10 builds its EGL_NO_* handles
 * from native classes that these machines can't load, so this copy of the interface, ahead of android-all on the
 * class path, keeps its constants and methods and leaves the EGL_NO_* handles null. EGLContext.getEGL() beside it
 * hands out the implementation.
 */
package javax.microedition.khronos.egl;

public interface EGL10 extends EGL {
	Object EGL_DEFAULT_DISPLAY = null;
	/**
	 * EGL_NO_DISPLAY, EGL_NO_CONTEXT and EGL_NO_SURFACE are null in this stub, unlike Android,
	 * where each is a non-null handle object. Here any comparison of a null handle with them is
	 * true.
	 */
	EGLDisplay EGL_NO_DISPLAY = null;
	EGLContext EGL_NO_CONTEXT = null;
	EGLSurface EGL_NO_SURFACE = null;

	int EGL_SUCCESS = 12288;
	int EGL_NOT_INITIALIZED = 12289;
	int EGL_BAD_ACCESS = 12290;
	int EGL_BAD_ALLOC = 12291;
	int EGL_BAD_ATTRIBUTE = 12292;
	int EGL_BAD_CONFIG = 12293;
	int EGL_BAD_CONTEXT = 12294;
	int EGL_BAD_CURRENT_SURFACE = 12295;
	int EGL_BAD_DISPLAY = 12296;
	int EGL_BAD_MATCH = 12297;
	int EGL_BAD_NATIVE_PIXMAP = 12298;
	int EGL_BAD_NATIVE_WINDOW = 12299;
	int EGL_BAD_PARAMETER = 12300;
	int EGL_BAD_SURFACE = 12301;
	int EGL_BUFFER_SIZE = 12320;
	int EGL_ALPHA_SIZE = 12321;
	int EGL_BLUE_SIZE = 12322;
	int EGL_GREEN_SIZE = 12323;
	int EGL_RED_SIZE = 12324;
	int EGL_DEPTH_SIZE = 12325;
	int EGL_STENCIL_SIZE = 12326;
	int EGL_CONFIG_CAVEAT = 12327;
	int EGL_CONFIG_ID = 12328;
	int EGL_LEVEL = 12329;
	int EGL_MAX_PBUFFER_HEIGHT = 12330;
	int EGL_MAX_PBUFFER_PIXELS = 12331;
	int EGL_MAX_PBUFFER_WIDTH = 12332;
	int EGL_NATIVE_RENDERABLE = 12333;
	int EGL_NATIVE_VISUAL_ID = 12334;
	int EGL_NATIVE_VISUAL_TYPE = 12335;
	int EGL_SAMPLES = 12337;
	int EGL_SAMPLE_BUFFERS = 12338;
	int EGL_SURFACE_TYPE = 12339;
	int EGL_TRANSPARENT_TYPE = 12340;
	int EGL_TRANSPARENT_BLUE_VALUE = 12341;
	int EGL_TRANSPARENT_GREEN_VALUE = 12342;
	int EGL_TRANSPARENT_RED_VALUE = 12343;
	int EGL_NONE = 12344;
	int EGL_LUMINANCE_SIZE = 12349;
	int EGL_ALPHA_MASK_SIZE = 12350;
	int EGL_COLOR_BUFFER_TYPE = 12351;
	int EGL_RENDERABLE_TYPE = 12352;
	int EGL_SLOW_CONFIG = 12368;
	int EGL_NON_CONFORMANT_CONFIG = 12369;
	int EGL_TRANSPARENT_RGB = 12370;
	int EGL_RGB_BUFFER = 12430;
	int EGL_LUMINANCE_BUFFER = 12431;
	int EGL_VENDOR = 12371;
	int EGL_VERSION = 12372;
	int EGL_EXTENSIONS = 12373;
	int EGL_HEIGHT = 12374;
	int EGL_WIDTH = 12375;
	int EGL_LARGEST_PBUFFER = 12376;
	int EGL_RENDER_BUFFER = 12422;
	int EGL_COLORSPACE = 12423;
	int EGL_ALPHA_FORMAT = 12424;
	int EGL_HORIZONTAL_RESOLUTION = 12432;
	int EGL_VERTICAL_RESOLUTION = 12433;
	int EGL_PIXEL_ASPECT_RATIO = 12434;
	int EGL_SINGLE_BUFFER = 12421;
	int EGL_CORE_NATIVE_ENGINE = 12379;
	int EGL_DRAW = 12377;
	int EGL_READ = 12378;
	int EGL_DONT_CARE = -1;
	int EGL_PBUFFER_BIT = 1;
	int EGL_PIXMAP_BIT = 2;
	int EGL_WINDOW_BIT = 4;

	boolean eglChooseConfig(EGLDisplay a0, int[] a1, EGLConfig[] a2, int a3, int[] a4);
	boolean eglCopyBuffers(EGLDisplay a0, EGLSurface a1, Object a2);
	EGLContext eglCreateContext(EGLDisplay a0, EGLConfig a1, EGLContext a2, int[] a3);
	EGLSurface eglCreatePbufferSurface(EGLDisplay a0, EGLConfig a1, int[] a2);
	EGLSurface eglCreatePixmapSurface(EGLDisplay a0, EGLConfig a1, Object a2, int[] a3);
	EGLSurface eglCreateWindowSurface(EGLDisplay a0, EGLConfig a1, Object a2, int[] a3);
	boolean eglDestroyContext(EGLDisplay a0, EGLContext a1);
	boolean eglDestroySurface(EGLDisplay a0, EGLSurface a1);
	boolean eglGetConfigAttrib(EGLDisplay a0, EGLConfig a1, int a2, int[] a3);
	boolean eglGetConfigs(EGLDisplay a0, EGLConfig[] a1, int a2, int[] a3);
	EGLContext eglGetCurrentContext();
	EGLDisplay eglGetCurrentDisplay();
	EGLSurface eglGetCurrentSurface(int a0);
	EGLDisplay eglGetDisplay(Object a0);
	int eglGetError();
	boolean eglInitialize(EGLDisplay a0, int[] a1);
	boolean eglMakeCurrent(EGLDisplay a0, EGLSurface a1, EGLSurface a2, EGLContext a3);
	boolean eglQueryContext(EGLDisplay a0, EGLContext a1, int a2, int[] a3);
	String eglQueryString(EGLDisplay a0, int a1);
	boolean eglQuerySurface(EGLDisplay a0, EGLSurface a1, int a2, int[] a3);
	boolean eglReleaseThread();
	boolean eglSwapBuffers(EGLDisplay a0, EGLSurface a1);
	boolean eglTerminate(EGLDisplay a0);
	boolean eglWaitGL();
	boolean eglWaitNative(int a0, Object a1);
}
