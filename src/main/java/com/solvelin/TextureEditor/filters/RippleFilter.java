package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.helpers.FilterPass;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.tengine.programs.vars.uniforms.TUniformInt;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec2;

/**
 * Shifts each pixel's sample position by a wave of its own coordinate. Samples that land outside
 * the image fade out instead of repeating the edge.
 */
public class RippleFilter extends FilterProgram {
	// -- C O N S T A N T S -- //

	public static final long serialVersionUID = 8254941274113946318L;

	/**
	 * The wave type is compared against enum ids written into the source as literals, so changing
	 * an id changes the shader. Sine shifts by -1..1, while sawtooth and triangle shift by 0..1.
	 * triangle() maps 0, 0.25, 0.5 and 0.75 to 0, 0.5, 1 and 0.5. texture2DFadeCropped works in
	 * pixels and fades the premultiplied colour over half a pixel past each edge; x = -0.25 gives weight 0.25.
	 * Without high fragment precision, the noise wave falls back to the 2D noise function.
	 */
	public static final String FRAGMENT_SHADER_MOLD =
			"varying vec2 v_coord_uu;\n" +
			"#define M_TAU 6.2831853071795864769252867665590\n" +
			"#define M_PI 3.1415926535897932384626433832795\n" +
			"#define M_HALF_PI 1.57079632679489661923132169163975\n" +
			"float triangle(float x) {\n" +
			"    float r = fract(x);\n" +
			"    return 2.0 * (r < 0.5 ? r : 1.0 - r);\n" +
			"}\n" +
			"vec4 texture2DFadeCropped(sampler2D texture, vec2 coord, vec2 size) {\n" +
			"    float wX0 = clamp(coord.x + 0.5, 0.0, 1.0);\n" +
			"    float wY0 = clamp(coord.y + 0.5, 0.0, 1.0);\n" +
			"    float wX1 = clamp(size.x - coord.x + 0.5, 0.0, 1.0);\n" +
			"    float wY1 = clamp(size.y - coord.y + 0.5, 0.0, 1.0);\n" +
			"    vec4 c = texture2D(texture, coord / size);\n" +
			"    c *= min(min(wX0, wX1), min(wY0, wY1));\n" +
			"    return c;\n" +
			"}\n" +
			"vec2 mod289(vec2 x) {\n" +
			"    return x - floor(x * (1.0 / 289.0)) * 289.0;\n" +
			"}\n" +
			"vec3 mod289(vec3 x) {\n" +
			"    return x - floor(x * (1.0 / 289.0)) * 289.0;\n" +
			"}\n" +
			"vec4 mod289(vec4 x) {\n" +
			"    return x - floor(x * (1.0 / 289.0)) * 289.0;\n" +
			"}\n" +
			"vec3 permute(vec3 x) {\n" +
			"    return mod289(((x*34.0)+1.0)*x);\n" +
			"}\n" +
			"vec4 permute(vec4 x) {\n" +
			"    return mod289(((x*34.0)+1.0)*x);\n" +
			"}\n" +
			"float precisionSafeUniformNoise2D(vec2 v) {\n" +
			"    vec4 C = vec4(0.211324865405187, 0.366025403784439, -0.577350269189626, 0.024390243902439);\n" +
			"    \n" +
			"    vec2 i  = floor(v + dot(v, C.yy) );\n" +
			"    vec2 x0 = v - i + dot(i, C.xx);\n" +
			"    \n" +
			"    vec2 i1;\n" +
			"    i1 = (x0.x > x0.y) ? vec2(1.0, 0.0) : vec2(0.0, 1.0);\n" +
			"    vec4 x12 = x0.xyxy + C.xxzz;\n" +
			"    x12.xy -= i1;\n" +
			"    \n" +
			"    i = mod289(i); // Avoid truncation effects in permutation\n" +
			"    vec3 p = permute( permute( i.y + vec3(0.0, i1.y, 1.0 )) + i.x + vec3(0.0, i1.x, 1.0 ));\n" +
			"    \n" +
			"    vec3 m = max(0.5 - vec3(dot(x0,x0), dot(x12.xy,x12.xy), dot(x12.zw,x12.zw)), 0.0);\n" +
			"    m = m*m;\n" +
			"    m = m*m;\n" +
			"    \n" +
			"    vec3 x = 2.0 * fract(p * C.www) - 1.0;\n" +
			"    vec3 h = abs(x) - 0.5;\n" +
			"    vec3 ox = floor(x + 0.5);\n" +
			"    vec3 a0 = x - ox;\n" +
			"    \n" +
			"    m *= 1.79284291400159 - 0.85373472095314 * ( a0*a0 + h*h );\n" +
			"    \n" +
			"    vec3 g;\n" +
			"    g.x  = a0.x  * x0.x  + h.x  * x0.y;\n" +
			"    g.yz = a0.yz * x12.xz + h.yz * x12.yw;\n" +
			"    return 130.0 * dot(m, g);\n" +
			"}\n" +
			"float hash(float n) {\n" +
			"    return fract(sin(n) * 1e4);\n" +
			"}\n" +
			"float quickNoise1D(float x) {\n" +
			"  #ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
			"    float i = floor(x);\n" +
			"    float f = fract(x);\n" +
			"    float u = f * f * (3.0 - 2.0 * f);\n" +
			"    return mix(hash(i), hash(i + 1.0), u);\n" +
			"  #else\n" +
			"    return precisionSafeUniformNoise2D(vec2(x * .3, 0.));\n" +
			"  #endif\n" +
			"}\n" +
			"\n" +
			"void main() {\n" +
			"    vec2 coordXC_cu = " + CODE_coordXC_cu("v_coord_uu") + ";\n" +
			"    \n" +
			"    vec2 n_c = coordXC_cu / u_waveLength;\n" +
			"    \n" +
			"    vec2 f_c;\n" +
			"    if (u_waveType == " + (int)WaveType.SINE.id + ") {\n" +
			"        f_c = sin(n_c);\n" +
			"    } else if (u_waveType == " + (int)WaveType.SAWTOOTH.id + ") {\n" +
			"        f_c = fract(n_c);\n" +
			"    } else if (u_waveType == " + (int)WaveType.TRIANGLE.id + ") {\n" +
			"        f_c = vec2(triangle(n_c.x), triangle(n_c.y));\n" +
			"    } else if (u_waveType == " + (int)WaveType.NOISE.id + ") {\n" +
			"        f_c = vec2(quickNoise1D(n_c.x), quickNoise1D(n_c.y));\n" +
			"    }\n" +
			"    \n" +
			"    vec2 out_cc = coordXC_cu + f_c * u_amplitude;\n" +
			"    gl_FragColor = texture2DFadeCropped(u_texture, out_cc, u_storeRes_c);\n" +
			"}\n";

	// -- V A R S -- //

	public TUniformInt u_waveType = new TUniformInt();
	/**
	 * Peak shift in pixels for each axis, after scaling by the preset.
	 */
	public TUniformVec2	u_amplitude = new TUniformVec2();
	/**
	 * The coordinate is divided by this value, so neither component may be zero. Sawtooth repeats
	 * every wavelength, but sine repeats every 2π wavelengths, because n_c is not multiplied by
	 * tau.
	 */
	public TUniformVec2	u_waveLength = new TUniformVec2();

	// -- C O N S T R U C T O R -- //

	@Keep
	public RippleFilter() {
		super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
				FRAGMENT_SHADER_MOLD);
	}

	public RippleFilter(@NonNull WaveType waveType,
						float amplitudeX, float waveLengthX, float amplitudeY, float waveLengthY) {
		this();

		u_waveType.set(waveType.id);

		u_amplitude.set(amplitudeX, amplitudeY);

		u_waveLength.set(waveLengthX, waveLengthY);
	}

	@Override
	public void queuePasses(@NonNull FilterPassQueue fpq) {
		// Queued as a single pass flagged as soft distortion, because it resamples at shifted
		// coordinates.
		fpq.add(this).distortionLevel = FilterPass.DistortionLevel.SOFT;
	}

	// -- S T A T I C -- P R E S E T -- //

	public static class Preset extends Filter.PresetBase<RippleFilter> {
		// -- C O N S T A N T S -- //

		public static final long serialVersionUID = -1591371109752061468L;

		// -- C O N S T R U C T O R -- //

		public Preset(@StringRes int labelRes, @NonNull String key, @NonNull final WaveType waveType,
					  final float amplitudeX, final float waveLengthX, final float amplitudeY, final float waveLengthY) {
			super(labelRes, key, new FilterGenerator<RippleFilter>() {
				public static final long serialVersionUID = -4580301244964219651L;

				@Override
				public RippleFilter generate(@NonNull Rect imageRect) {
					// Preset values are fractions of the image size: X is scaled by the width and
					// Y by the height. On a 1000 px wide image, amplitudeX 0.01 gives a 10 px
					// shift.
					float w = imageRect.width(), h = imageRect.height();
					float min = Math.min(w, h);
					return new RippleFilter(
							waveType, w * amplitudeX, w * waveLengthX, h * amplitudeY, h * waveLengthY);
				}
			});
		}
	}

	/**
	 * The ids are baked into the shader as constants and stored as bytes.
	 */
	public enum	WaveType implements LabeledIdEnum {
		SINE(0, R.string.t_Sine),
		SAWTOOTH(1, R.string.t_Sawtooth),
		TRIANGLE(2, R.string.t_Triangle),
		NOISE(3, R.string.t_Noise);

		// -- V A R S -- //

		private byte id;
		@StringRes
		private int labelRes;

		// -- C O N S T R U C T O R -- //

		WaveType(int id, @StringRes int labelRes) {
			this.id = (byte)id;

			this.labelRes = labelRes;
		}

		// -- G E T -- BY -- I D -- //

		public static WaveType getById(int id) {
			// Looks up by declaration order, so each id must equal its position. An id out of
			// range throws ArrayIndexOutOfBoundsException.
			return values()[id];
		}

		// -- L A B E L I D E N U M -- //

		@Override
		@StringRes
		public int getLabelRes() {
			return labelRes;
		}

		@Override
		public int getId() {
			return this.id;
		}
	}
}
