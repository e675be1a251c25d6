/*
 * Stand-in for the GPU's OpenGL ES 2.0 driver (host part, test class path only), registered for every run in
 * robolectric.properties. It keeps Robolectric's own answers (names from glGen and glCreate, compile and link status)
 * and adds what the engine reads back: strings, limits, uniform and attribute locations (-1 for a name that the
 * attached shader sources don't declare) and a complete framebuffer. It draws nothing.
 */
package standin;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Keeps shader sources and each program's attached shaders in static maps, so location() can
 * answer uniform and attribute queries from the attached source text.
 */
@Implements(GLES20.class)
public class ShadowGLES20StandIn extends ShadowGLES20 {

	private static final Map<Integer, String> shaderSources = new HashMap<>();
	private static final Map<Integer, List<Integer>> programShaders = new HashMap<>();
	private static final Map<Integer, Map<String, Integer>> locations = new HashMap<>();
	private static int bufferCount;

	@Implementation
	protected static String glGetString(int name) {
		switch (name) {
			case GLES20.GL_VENDOR: return "Stand-in";
			case GLES20.GL_RENDERER: return "Stand-in renderer";
			case GLES20.GL_VERSION: return "OpenGL ES 2.0 stand-in";
			case GLES20.GL_SHADING_LANGUAGE_VERSION: return "OpenGL ES GLSL ES 1.00";
			case GLES20.GL_EXTENSIONS: return "GL_OES_texture_npot GL_OES_rgb8_rgba8";
			default: return "";
		}
	}

	@Implementation
	protected static void glGetIntegerv(int pname, int[] params, int offset) {
		switch (pname) {
			case GLES20.GL_MAX_TEXTURE_SIZE: params[offset] = 4096; break;
			case GLES20.GL_MAX_FRAGMENT_UNIFORM_VECTORS: params[offset] = 256; break;
			case GLES20.GL_MAX_TEXTURE_IMAGE_UNITS: params[offset] = 8; break;
			case GLES20.GL_MAX_VIEWPORT_DIMS: params[offset] = 4096; params[offset + 1] = 4096; break;
			default: params[offset] = 0;
		}
	}

	@Implementation
	protected static synchronized void glGenBuffers(int n, int[] buffers, int offset) {
		for (int i = 0; i < n; i++) buffers[offset + i] = ++bufferCount;
	}

	@Implementation
	protected static synchronized void glShaderSource(int shader, String source) {
		shaderSources.put(shader, source);
	}

	@Implementation
	protected static synchronized void glAttachShader(int program, int shader) {
		List<Integer> shaders = programShaders.get(program);
		if (shaders == null) programShaders.put(program, shaders = new ArrayList<>());
		shaders.add(shader);
	}

	@Implementation
	protected static int glGetUniformLocation(int program, String name) {
		return location(program, "uniform", name);
	}

	@Implementation
	protected static int glGetAttribLocation(int program, String name) {
		return location(program, "attribute", name);
	}

	@Implementation
	protected static int glCheckFramebufferStatus(int target) {
		return GLES20.GL_FRAMEBUFFER_COMPLETE;
	}

	private static synchronized int location(int program, String kind, String name) {
		Pattern declared = Pattern.compile("\\b" + kind + "\\s+(\\w+\\s+)+" + Pattern.quote(name) + "\\b");
		List<Integer> shaders = programShaders.get(program);
		if (shaders != null) for (Integer shader : shaders) {
			String source = shaderSources.get(shader);
			if (source != null && declared.matcher(source).find()) {
				Map<String, Integer> names = locations.get(program);
				if (names == null) locations.put(program, names = new HashMap<>());
				Integer location = names.get(name);
				// Unlike a real driver, which fixes locations when the program links and gives -1
				// for a declared but unused name, this hands out 0, 1, 2 and so on per program in
				// the order names are first asked for.
				if (location == null) names.put(name, location = names.size());
				return location;
			}
		}
		return -1;
	}
}
