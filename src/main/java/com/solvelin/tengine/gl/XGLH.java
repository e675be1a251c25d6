/*
 * Wraps common OpenGL ES 2.0 chores as static helpers that issue their GL calls through XGL:
 * reading the framebuffer into a Bitmap, flipping rows and converting between straight and
 * premultiplied alpha, clearing, creating single GL object names, and mipmap arithmetic. Error
 * handling drains glGetError and turns the first error into a GLException, with a message built
 * from a reflection-made table of GLES20 constant names. The arg* formatters render call arguments
 * as text for the descriptions passed to post. CHECK_ALL_ERRORS and its disarm flag are plain
 * static fields shared by every thread without synchronization.
 */
package com.solvelin.tengine.gl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.GLU;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.util.SparseArray;

import com.zalvotec.debug.D;
import com.zalvotec.helpers.Str;
import com.zalvotec.utils.MemoryTrimmer;

import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** WARNING! static stuff not synchronized or in ThreadLocal */
public class XGLH {

	public static final boolean PRINT_CALLS = false;
	public static final boolean PRINT_CALLS_TRACE = false;
	public static final boolean PRINT_GPU_RESOURCES = false;

	/**
	 * When true, post and checkFramebufferStatus query GL errors after each wrapped call;
	 * _manageError can switch it on or off.
	 */
	public static boolean CHECK_ALL_ERRORS;
	/**
	 * Armed by a forced error report; the next unforced error then turns CHECK_ALL_ERRORS off. No
	 * code here resets it to false once it is set.
	 */
	private static boolean DISABLE_CHECK_ALL_ERRORS_ON_NEXT_ERROR;
	private static final boolean CHECK_ERRORS_THROW = true;
	private static final int ARG_ARRAY_PRINT_LENGTH_LIMIT = 150;
	private static final int SIZEOF_FLOAT = 4;

	private static final ThreadLocal<List<String>> GL_TRACE;

	static {
		GL_TRACE = new ThreadLocal<List<String>>() {
			@Override
			protected List<String> initialValue() {
				return Collections.synchronizedList(new ArrayList<String>());
			}
		};
	}

	private static HashMap<Long, String> nextOperationComment = new HashMap<>();

	@NonNull
	public static Bitmap readPixels(int width, int height, boolean flipY, boolean unpremultiply) {
		// glReadPixels writes four RGBA bytes per pixel into each int, so the buffer needs width *
		// height ints, and rows arrive bottom row first.
		IntBuffer pixelBuffer = IntBuffer.allocate(width * height);
		XGL.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
		Bitmap bitmap = MemoryTrimmer.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The flipped path works on a new array, leaving pixelBuffer as read.
		IntBuffer buffer = flipY ?
			IntBuffer.wrap(copyFlippedYPixels(pixelBuffer.array(), width, height)) :
			pixelBuffer;
		// Scales colour by alpha in place when unpremultiply is false; when it is true the data is
		// copied as read.
		if (!unpremultiply)
			XGLH.premultiplyPixels(buffer.array());
		bitmap.copyPixelsFromBuffer(buffer);
		return bitmap;
	}

	public static String getBitmapDebug(Bitmap bmp) {
		StringBuilder sb = new StringBuilder();
		sb.append(bmp.getWidth()).append("x").append(bmp.getHeight());
		sb.append(" ")
				.append(pd(bmp, 0, 0))
				.append(pd(bmp, .2, .2))
				.append(pd(bmp, .5, .5))
				.append(pd(bmp, .7, .7))
				.append(pd(bmp, .9, .9));
		return sb.toString();
	}

	/**
	 * Samples one pixel at a fraction of each dimension; fractions stay below 1, so on a 10x10
	 * bitmap .9 gives index 9, which is in range.
	 */
	private static String pd(Bitmap bmp, double px, double py) {
		int x = (int) (bmp.getWidth() * px);
		int y = (int) (bmp.getHeight() * py);
		return "[" + x + "," + y + "]=" + bmp.getPixel(x, y) + ",";
	}

	public static void flipYPixels(@NonNull Bitmap pixels) {
		int w = pixels.getWidth();
		int h = pixels.getHeight();
		int[] p1 = new int[w];
		int[] p2 = new int[w];
		// Swaps row y with row h - y - 1 up to the middle; for odd h the middle row stays put,
		// e.g. h = 3 swaps only rows 0 and 2.
		for (int y = 0; y < h / 2; y++) {
			pixels.getPixels(p1, 0, w, 0, y, w, 1);
			pixels.getPixels(p2, 0, w, 0, h - y - 1, w, 1);
			// p1.length is passed as the stride and equals w, one full row.
			pixels.setPixels(p1, 0, p1.length, 0, h - y - 1, w, 1);
			pixels.setPixels(p2, 0, p1.length, 0, y, w, 1);
		}
	}

	public static void flipYPixels(int[] pixels, int w, int h) {
		// Flips in place using one row of scratch space rather than a second full image.
		int[] buf = new int[w];
		for (int y = 0; y < h / 2; y++) {
			System.arraycopy(pixels, y * w, buf, 0, w);
			System.arraycopy(pixels, (h - y - 1) * w, pixels, y * w, w);
			System.arraycopy(buf, 0, pixels, (h - y - 1) * w, w);
		}
	}

	@NonNull
	private static int[] copyFlippedYPixels(@NonNull int[] pixels, int w, int h) {
		// Writes into a new array, so the source is never modified; row y lands at row h - y - 1.
		int[] flipped = new int[w * h];
		for (int y = 0; y < h; y++)
			System.arraycopy(pixels, y * w, flipped, (h - y - 1) * w, w);
		return flipped;
	}

	public static void premultiplyPixels(@NonNull int[] pixels) {
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			int a = Color.alpha(c);
			// k maps alpha 0..255 to 0..1; for a = 128 a red of 200 becomes round(200 * 0.502) =
			// 100.
			float k = a / (float) 0xFF;
			pixels[i] = Color.argb(a,
				Math.round(Color.red(c) * k),
				Math.round(Color.green(c) * k),
				Math.round(Color.blue(c) * k));
		}
	}

	public static void unpremultiplyPixels(@NonNull int[] pixels) {
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			int a = Color.alpha(c);
			// Inverse of premultiplyPixels: for a = 128 a red of 100 becomes round(100 * 1.992) =
			// 199.
			float k = 0xFF / (float) a;
			pixels[i] = Color.argb(a,
				Math.round(Color.red(c) * k),
				Math.round(Color.green(c) * k),
				Math.round(Color.blue(c) * k));
		}
	}


	public static void clear(@ColorInt int color) {
		// Each 0..255 channel is scaled to 0..1, e.g. 0x80 gives about 0.502.
		clear(Color.red(color) * (1 / 255f), Color.green(color) * (1 / 255f), Color.blue(color) * (1 / 255f), Color.alpha(color) * (1 / 255f));
	}

	public static void clear(@Size(min = 4) float[] rgba) {
		clear(rgba[0], rgba[1], rgba[2], rgba[3]);
	}

	public static void clear(float red, float green, float blue, float alpha) {
		XGL.glClearColor(red, green, blue, alpha);
		XGL.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}

	public static int genBuffer() {
		int[] tmp = new int[1];
		XGL.glGenBuffers(1, tmp, 0);
		return tmp[0];
	}

	public static int genBuffer(@NonNull FloatBuffer rawBuffer) {
		int id = XGLH.genBuffer();
		setBufferData(rawBuffer, id);
		return id;
	}

	private static void setBufferData(@NonNull FloatBuffer rawBuffer, int id) {
		XGL.glBindBuffer(GLES20.GL_ARRAY_BUFFER, id);
		// Size is in bytes and uses capacity, not remaining, so the whole buffer is uploaded
		// whatever its position.
		XGL.glBufferData(GLES20.GL_ARRAY_BUFFER, rawBuffer.capacity() * SIZEOF_FLOAT, rawBuffer, GLES20.GL_STATIC_DRAW);
		// Leaves GL_ARRAY_BUFFER bound to 0 afterwards; any earlier binding is not restored.
		XGL.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}


	public static int genTexture() {
		int[] tmp = new int[1];
		XGL.glGenTextures(1, tmp, 0);
		return tmp[0];
	}


	public static int getMipmapSize(@IntRange(from = 1) int size, @IntRange(from = 0) int level) {
		// Halves per level and clamps to 1, e.g. size 100 gives 12 at level 3 and 1 at level 7
		// instead of 0.
		return Math.max(1, size >> level);
	}

	public static int getMipmapLevels(@IntRange(from = 1) int width, @IntRange(from = 1) int height) {
		// Counts levels down to 1x1: floor(log2 of the larger side) + 1, e.g. 300x200 gives 8 + 1
		// = 9.
		return (int) Math.floor(Math.log(Math.max(width, height)) / Math.log(2)) + 1;
	}

	public static int genFramebuffer() {
		int[] tmp = new int[1];
		XGL.glGenFramebuffers(1, tmp, 0);
		return tmp[0];
	}


	public static int getInteger(int what) {
		// Room for two values keeps queries that return a pair within the array; only the first is
		// returned.
		int[] ia = new int[2];
		XGL.glGetIntegerv(what, ia, 0);
		return ia[0];
	}

	public static void embark(@NonNull String desc) {
	}

	public static void finish(@NonNull String desc) {
	}

	public static void logGPUResource(@NonNull String desc) {
	}

	static void post(String desc) {
		post(desc, false);
	}

	static void post(String desc, boolean force) {
		// force only decides whether to check; it is passed on as false, so a forced post does not
		// arm the error flags.
		if (CHECK_ALL_ERRORS || force)
			checkErrors(desc, false);
	}

	public static void checkFramebufferStatus() {
		if (CHECK_ALL_ERRORS) {
			final int status = XGL.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
			if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
				// Any pending GL error is thrown first; only if none is queued is the framebuffer
				// status itself thrown.
				checkErrors(null, false);
				_manageError(status, null, false);
			}
		}
	}

	public static void setNextOperationComment(@NonNull String comment) {
	}

	/**
	 * Maps each int constant's value to its GLES20 field name. Several constants share a value (0
	 * for example), and a later put replaces an earlier one, so the name shown depends on
	 * reflection order.
	 */
	private static SparseArray<String> GL_CONSTANTS = new SparseArray<>();

	static {
		try {
			for (Field field : GLES20.class.getDeclaredFields()) {
				if (field.getType() == int.class)
					GL_CONSTANTS.put(field.getInt(null), field.getName());
			}
		} catch (Throwable e) {// includes ExceptionInInitializerError
			// Any failure aborts class initialization, so the class becomes unusable.
			throw new RuntimeException(e);
		}
	}

	public static String getGLEnumName(int constant) {
		String name = XGLH.GL_CONSTANTS.get(constant);
		if (name != null)
			return name;
		// e.g. 0x1234 gives "[UNKNOWN CONSTANT 0x00001234]".
		return "[UNKNOWN CONSTANT " + XGLH.argh(constant) + "]";
	}


	public static void checkErrors(@Nullable String desc, boolean force) {
		while (true) {
			// Calls GLES20 directly rather than XGL.
			int error = GLES20.glGetError();
			if (error == GLES20.GL_NO_ERROR)
				return;
			// _manageError throws, so only the first queued error is reported; any others stay
			// queued for the next check.
			_manageError(error, desc, force);
		}
	}


	private static void _manageError(int error, @Nullable String desc, boolean force) {
		String s = _getErrorString(error);
		if (desc != null)
			s += " on " + desc;
		// A forced report turns checking on and arms the flag; an unforced error with the flag
		// armed turns checking off before the throw.
		if (!force) {
			if (DISABLE_CHECK_ALL_ERRORS_ON_NEXT_ERROR)
				CHECK_ALL_ERRORS = false;
		} else {
			CHECK_ALL_ERRORS = true;
			DISABLE_CHECK_ALL_ERRORS_ON_NEXT_ERROR = true;
		}
		if (CHECK_ERRORS_THROW)
			throw new GLException(error, s);
	}


	private static String _getErrorString(int error) {
		// for newer constants
		String s = GL_CONSTANTS.get(error);
		if (s != null)
			return s;
		// fallback to GLU
		s = GLU.gluErrorString(error);
		if (s != null)
			return s;
		return "[unknown error: " + error + "]";
	}


	public static void logMatrix3x3(String title, @NonNull Matrix m) {
		float[] tmp = new float[9];
		m.getValues(tmp);
		XGLH.logMatrix3x3(title, tmp);
	}

	public static void logMatrix3x3(String title, @Size(9) float[] m) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			if (i > 0)
				sb.append("       ");
			// Each printed row takes m[i], m[i + 3], m[i + 6], reading the array column by column;
			// the title is printed on the first row, later rows are padded to match.
			sb.append(Str.format("%" + title.length() + "s %s%7.3f," + "%8.3f,%8.3f%s\n", i == 0 ? title : "", i == 0 ? "[" : " ",
				m[i], m[i + 3], m[i + 6], i < 2 ? "," : "]"));
		}
		D.i(sb.toString());
	}

	public static void logMatrix4x4(String title, @Size(16) float[] m) {
		StringBuilder sb = new StringBuilder();
		sb.append(title).append("\n");
		for (int i = 0; i < 4; i++) {
			// Same column-major reading as the 3x3 form, with a stride of 4.
			sb.append(Str.format("%s%7.3f," + "%8.3f,%8.3f,%8.3f%s\n", i == 0 ? "[" : " ",
				m[i], m[i + 4], m[i + 8], m[i + 12], i < 3 ? "," : "]"));
		}
		D.printCallers(1);
		D.i(sb.toString());
	}

	static String arge(int arg) {
		return XGLH.getGLEnumName(arg);
	}

	static String argh(int i) {
		// toHexString is unsigned, so -1 gives "0xFFFFFFFF" and 255 gives "0x000000FF".
		return "0x" + String.format("%8s", Integer.toHexString(i).toUpperCase()).replace(' ', '0');
	}

	@NonNull
	static String args(@Nullable String string) {
		if (string == null)
			return "null";
		// Escapes newlines, carriage returns and double quotes; backslashes are left as they are.
		return "\"" + string.replace("\n", "\\n").replace("\r", "\\r").replace("\"", "\\\"") + "\"";
	}

	@NonNull
	static String arga(@Nullable boolean[] ba) {
		if (ba == null)
			return "null";
		StringBuilder sb = new StringBuilder();
		int i = 0;
		// Stops once the text reaches 150 characters, so large arrays are cut short.
		for (; i < ba.length && sb.length() < ARG_ARRAY_PRINT_LENGTH_LIMIT; i++) {
			sb.append(i == 0 ? "[" : ", ").append(ba[i]);
		}
		// The length suffix appears only when at least two elements were left out.
		if (i < ba.length - 1)
			sb.append("... length:").append(ba.length);
		return sb.append(']').toString();
	}

	@NonNull
	static String arga(@Nullable byte[] iba) {
		if (iba == null)
			return "null";
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (; i < iba.length && sb.length() < ARG_ARRAY_PRINT_LENGTH_LIMIT; i++) {
			sb.append(i == 0 ? "[" : ", ").append(iba[i]);
		}
		if (i < iba.length - 1)
			sb.append("... length:").append(iba.length);
		return sb.append(']').toString();
	}

	@NonNull
	static String arga(@Nullable int[] ia) {
		if (ia == null)
			return "null";
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (; i < ia.length && sb.length() < ARG_ARRAY_PRINT_LENGTH_LIMIT; i++) {
			sb.append(i == 0 ? "[" : ", ").append(ia[i]);
		}
		if (i < ia.length - 1)
			sb.append("... length:").append(ia.length);
		return sb.append(']').toString();
	}

	@NonNull
	static String arga(@Nullable float[] fa) {
		if (fa == null)
			return "null";
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (; i < fa.length && sb.length() < ARG_ARRAY_PRINT_LENGTH_LIMIT; i++) {
			sb.append(i == 0 ? "[" : ", ").append(fa[i]);
		}
		if (i < fa.length - 1)
			sb.append("... length:").append(fa.length);
		return sb.append(']').toString();

	}

	@NonNull
	static String argb(@Nullable Buffer boxedBuffer) {
		Buffer b = boxedBuffer;
		if (b == null)
			return "null";
		else if (b.position() == 0 && b.hasArray()) {
			if (b instanceof ByteBuffer)
				return arga(((ByteBuffer) b).array());
			else if (b instanceof IntBuffer)
				return arga(((IntBuffer) b).array());
			else if (b instanceof FloatBuffer)
				return arga(((FloatBuffer) b).array());
		}
		// Direct or offset FloatBuffers are read from position to limit.
		if (b instanceof FloatBuffer)
			return arga(getFloatArray((FloatBuffer) b));
		return "[??? pos:" + b.position() + ", limit:" + b.limit() + "]";
	}

	private static float[] getFloatArray(FloatBuffer b) {
		float[] fa = new float[b.remaining()];
		b.get(fa);
		// Puts the position back where it was before the read.
		b.position(b.position() - fa.length);
		return fa;
	}


	@NonNull
	public static String argbmp(@Nullable Bitmap bmp) {
		if (bmp == null)
			return "null";
		StringBuilder sb = new StringBuilder()
			.append("{Bitmap ").append(bmp.isRecycled() ? "RECYCLED " : "").append(bmp.getWidth()).append("x").append(bmp.getHeight());
		int max = Math.min(bmp.getWidth(), bmp.getHeight());
		int i = 0;
		if (!bmp.isRecycled()) {
			// Samples the diagonal about ten times: a 100x50 bitmap gives step 5 and pixels at 0,
			// 5, ..., 45.
			int step = Math.max(max / 10, 1);
			for (; i < max; i += step) {
				sb.append(i == 0 ? ' ' : ':').append(String.format("%08x", bmp.getPixel(i, i)));
			}
		}
		// After the loop i is at least the shorter side, so a non-square bitmap wider than tall
		// gets "..."; a recycled one keeps i = 0 and gets it whenever width exceeds 1.
		if (i < bmp.getWidth() - 1)
			sb.append("...");
		return sb.append('}').append(bmp.isRecycled() ? "" : getBitmapDebug(bmp)).toString();
	}
}
