package com.solvelin.TextureEditor.filters.helpers;

import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.filters.abstracts.BlendFilter;

/**
 * GLSL snippets that shader molds splice into their source.
 */
public class FilterFunctions {

	/**
	 * Wraps an expression in parentheses so it can replace a placeholder inside a larger
	 * expression, e.g. "a + b" in "{x} * s" gives "(a + b) * s".
	 */
	@NonNull
	public static String expr(@NonNull String code) {
		return "(" + code + ")";
	}

	/**
	 * Puts prefix before every line of code. Every line of the result ends with "\n", so the
	 * result can be followed directly by the next line of the mold.
	 */
	@NonNull
	public static String indent(@NonNull String prefix, @NonNull String code) {
		StringBuilder sb = new StringBuilder();
		for (String line : code.split("\n"))
			sb.append(prefix).append(line).append('\n');
		return sb.toString();
	}

	/**
	 * Premultiplied source-over of above onto below, written as one statement, so out may be
	 * either input.
	 */
	@NonNull
	public static String CODE_mergeColors(@NonNull String above, @NonNull String below, @NonNull String out) {
		return out + " = " + above + " + " + below + " * (1.0 - " + above + ".a);";
	}

	/**
	 * Paints c1 onto c2 with the given operation. c1 and c2 are straight (not premultiplied)
	 * colours; the colour written to out is premultiplied. extraAlpha multiplies the alpha of c1,
	 * "-" for none. The operation mixes the colours where both are present; where c2 is
	 * transparent, c1 is painted as it is. EXCHANGE paints c1 only where c2 is (its alpha stays).
	 * Inputs are copied first, so out may be c1 or c2.
	 */
	@NonNull
	public static String CODE_blendOperation(@NonNull BlendFilter.BlendOperation op, @NonNull String c1, @NonNull String c2,
			@NonNull String extraAlpha, @NonNull String out) {
		StringBuilder sb = new StringBuilder();
		sb.append("{\n");
		sb.append("    vec4 bo_c1 = ").append(c1).append(";\n");
		sb.append("    vec4 bo_c2 = ").append(c2).append(";\n");
		if (!"-".equals(extraAlpha))
			sb.append("    bo_c1.a *= ").append(expr(extraAlpha)).append(";\n");

		if (op == BlendFilter.BlendOperation.EXCHANGE) {
			sb.append("    ").append(out).append(" = vec4(mix(bo_c2.rgb, bo_c1.rgb, bo_c1.a) * bo_c2.a, bo_c2.a);\n");
			sb.append("}\n");
			return sb.toString();
		}

		switch (op) {
			case MIN:
				sb.append("    vec3 bo_rgb = min(bo_c1.rgb, bo_c2.rgb);\n");
				break;
			case MAX:
				sb.append("    vec3 bo_rgb = max(bo_c1.rgb, bo_c2.rgb);\n");
				break;
			case ADD:
				sb.append("    vec3 bo_rgb = min(bo_c1.rgb + bo_c2.rgb, 1.0);\n");
				break;
			case AVERAGE:
				sb.append("    vec3 bo_rgb = (bo_c1.rgb + bo_c2.rgb) * 0.5;\n");
				break;
			case SCREEN:
				sb.append("    vec3 bo_rgb = 1.0 - (1.0 - bo_c1.rgb) * (1.0 - bo_c2.rgb);\n");
				break;
			case OVERLAY:
				// multiply where c1 is dark, screen where it is light
				sb.append("    vec3 bo_rgb = mix(bo_c1.rgb * bo_c2.rgb, 1.0 - (1.0 - bo_c1.rgb) * (1.0 - bo_c2.rgb), bo_c1.rgb);\n");
				break;
			case HUE:
			case SATURATION:
			case VALUE:
			case COLOR:
				// c2 in HSV, with the hue, saturation, value or hue and saturation of c1
				sb.append(_CODE_rgbToHsv("bo_c1.rgb", "bo_h1"));
				sb.append(_CODE_rgbToHsv("bo_c2.rgb", "bo_h2"));
				sb.append("    vec3 bo_h = ").append(op == BlendFilter.BlendOperation.HUE ? "vec3(bo_h1.x, bo_h2.yz)"
						: op == BlendFilter.BlendOperation.SATURATION ? "vec3(bo_h2.x, bo_h1.y, bo_h2.z)"
						: op == BlendFilter.BlendOperation.VALUE ? "vec3(bo_h2.xy, bo_h1.z)"
						: "vec3(bo_h1.xy, bo_h2.z)").append(";\n");
				sb.append("    vec3 bo_rgb = bo_h.z * mix(vec3(1.0), clamp(abs(fract(bo_h.xxx + vec3(1.0, 2.0 / 3.0, 1.0 / 3.0)) * 6.0 - 3.0) - 1.0, 0.0, 1.0), bo_h.y);\n");
				break;
			default: // NORMAL
				sb.append("    vec3 bo_rgb = bo_c1.rgb;\n");
		}

		sb.append("    bo_rgb = mix(bo_c1.rgb, bo_rgb, bo_c2.a);\n");
		sb.append("    ").append(out).append(" = vec4(bo_rgb * bo_c1.a + bo_c2.rgb * bo_c2.a * (1.0 - bo_c1.a), bo_c1.a + bo_c2.a * (1.0 - bo_c1.a));\n");
		sb.append("}\n");
		return sb.toString();
	}

	/**
	 * Declares vec3 out holding the hue, saturation and value (each 0..1) of the rgb expression.
	 */
	@NonNull
	private static String _CODE_rgbToHsv(@NonNull String rgb, @NonNull String out) {
		return "    vec4 " + out + "p = mix(vec4(" + rgb + ".bg, -1.0, 2.0 / 3.0), vec4(" + rgb + ".gb, 0.0, -1.0 / 3.0), step(" + rgb + ".b, " + rgb + ".g));\n"
				+ "    vec4 " + out + "q = mix(vec4(" + out + "p.xyw, " + rgb + ".r), vec4(" + rgb + ".r, " + out + "p.yzx), step(" + out + "p.x, " + rgb + ".r));\n"
				+ "    float " + out + "d = " + out + "q.x - min(" + out + "q.w, " + out + "q.y);\n"
				+ "    vec3 " + out + " = vec3(abs(" + out + "q.z + (" + out + "q.w - " + out + "q.y) / (6.0 * " + out + "d + 0.0001)), " + out + "d / (" + out + "q.x + 0.0001), " + out + "q.x);\n";
	}

	/**
	 * Assigns to outVar the turbulence at pos: the sum of abs(perlinNoise2D(f * pos)) / f for f
	 * = 1, 2, 4 ... up to octaves. The octave count is written into the code, so the mold that
	 * uses this must define perlinNoise2D(vec2) and rebuild its shader when octaves change.
	 */
	@NonNull
	public static String CODE_turbulence2D(@NonNull String pos, float octaves, @NonNull String outVar) {
		StringBuilder sb = new StringBuilder();
		sb.append(outVar).append(" = 0.0;\n");
		for (float f = 1; f <= octaves; f *= 2)
			sb.append(outVar).append(" += abs(perlinNoise2D(").append(f).append(" * ").append(expr(pos)).append(")) / ").append(f).append(";\n");
		return sb.toString();
	}
}
