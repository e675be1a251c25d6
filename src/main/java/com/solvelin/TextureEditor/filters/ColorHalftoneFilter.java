/*
 * Renders an image as a color halftone: a fragment shader splits each pixel's color into rough
 * CMYK inks and draws anti-aliased dots for each ink on its own rotated grid, roughened by noise.
 * It then pulls the screened CMY result toward a noisy black by the key dot. Four angle uniforms
 * and a point size drive the grids. The constructor runs the @Keep no-arg constructor to install
 * the shaders before setting them, and Preset keeps degree values so its generator can create new
 * filters later.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.appsupport.helper.MH;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;

/**
 * In main, x is scaled by the u_storeRes_c width/height ratio so dots stay round on non-square
 * images. In halftone, CMY = 1 - rgb, and K is the smallest of the three, subtracted from each:
 * rgb (0.2, 0.4, 0.6) gives CMY (0.8, 0.6, 0.4), K 0.4, then CMY (0.4, 0.2, 0). Each ink maps its
 * rotated cell coordinate to -1..1, and a dot covers points whose distance from the cell centre is
 * below sqrt(ink) plus noise, so ink 0.25 gives radius 0.5.
 */
public class ColorHalftoneFilter extends FilterProgram {
	public final static long serialVersionUID = 1620057877409680036L;
	
	//language=GLSL
	private final static String FRAGMENT_SHADER_MOLD =
			"varying vec2 v_coord_uu;\n" +
			// Return 1 if value > threshold, return 0 otherwise, but anti-alias the boundary if possible.
			"##extension GL_OES_standard_derivatives : optional enable\n" +
			"float aaStep(float threshold, float value) {\n" +
			"  #ifdef GL_OES_standard_derivatives\n" +
			"    float afWidth = length(vec2(dFdx(value), dFdy(value))) * 0.70710678118654757;\n" +
			"    return smoothstep(threshold - afWidth, threshold + afWidth, value);\n" +
			"  #else\n" +
			"    return step(threshold, value);\n" +
			"  #endif  \n" +
			"}\n" +
			
			// A 2D rotation matrix for rotation clockwise by angle (radians)
			"mat2 angleMat(float angleRad) {\n" +
			"    float s = sin(angleRad);\n" +
			"    float c = cos(angleRad);\n" +
			"    return mat2(+s, -c, +c, +s);\n" +
			"}\n" +
			
			"vec2 mod289(vec2 x) {\n    return x - floor(x * (1.0 / 289.0)) * 289.0;\n}\n" +
			"vec3 mod289(vec3 x) {\n    return x - floor(x * (1.0 / 289.0)) * 289.0;\n}\n" +
			"vec4 mod289(vec4 x) {\n    return x - floor(x * (1.0 / 289.0)) * 289.0;\n}\n" +
			"vec3 permute(vec3 x) {\n    return mod289(((x*34.0)+1.0)*x);\n}\n" +
			"vec4 permute(vec4 x) {\n    return mod289(((x*34.0)+1.0)*x);\n}\n" +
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
			
			"float precisionSafeRandUniform2D(vec2 v) {\n" +
			"    float r = precisionSafeUniformNoise2D(v * 10.);\n" +
			"    r = .5 + .5*r;\n" +
			"    return fract(sin(mod(r*18.902, 3.14)+1.) * 40.5453);\n" +
			"}\n" +
			
			"float randUniform(vec2 v) {\n" +
			"  #ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
			"    return fract(sin(mod(dot(v, vec2(12.9898, 78.233)), 3.14)) * 43758.5453);\n" +
			"  #else\n" +
			"    return precisionSafeRandUniform2D(v);\n" +
			"  #endif\n" +
			"}\n" +
			
			// Quick value noise
			"float quickNoise2D(vec2 p){\n" +
			"    vec2 ip = floor(p);\n" +
			"    vec2 u = fract(p);\n" +
			"    u = u*u*(3.0-2.0*u);\n" +
			"    \n" +
			"    float rand00 = randUniform(ip);\n" +
			"    float rand01 = randUniform(ip+vec2(1.0,0.0));\n" +
			"    float rand10 = randUniform(ip+vec2(0.0,1.0));\n" +
			"    float rand11 = randUniform(ip+vec2(1.0,1.0));\n" +
			"    \n" +
			"    float res = mix(mix(rand00, rand01, u.x), mix(rand10, rand11, u.x), u.y);\n" +
			"    return res * res;\n" +
			"}\n\n" +
			
			// Perform a rough RGB-to-CMYK conversion
			"vec3 halftone(vec3 color, vec2 st, float frequency) {\n" +
			"    float n = 0.1 * quickNoise2D(st*200.0); // Fractal noise\n" +
			"    n += 0.05 * quickNoise2D(st*400.0);\n" +
			"    n += 0.025 * quickNoise2D(st*800.0);\n" +
			"    vec3 white = vec3(n*0.2 + 0.97);\n" +
			"    vec3 black = vec3(n + 0.1);\n" +
			"    \n" +
			"    // Perform a rough RGB-to-CMYK conversion\n" +
			"    vec4 cmyk;\n" +
			"    cmyk.xyz = 1.0 - color;\n" +
			"    cmyk.w = min(cmyk.x, min(cmyk.y, cmyk.z)); // Create K\n" +
			"    cmyk.xyz -= cmyk.w; // Subtract K equivalent from CMY\n" +
			"    \n" +
			"    // Distance to nearest point in a grid of\n" +
			"    // (frequency x frequency) points over the unit square\n" +
			"    vec2 Kst = frequency*angleMat(u_keyAngleRad)*st;\n" +
			"    vec2 Kuv = 2.0*fract(Kst)-1.0;\n" +
			"    float k = aaStep(0.0, sqrt(cmyk.w)-length(Kuv)+n);\n" +
			"    vec2 Cst = frequency*angleMat(u_cyanAngleRad)*st;\n" +
			"    vec2 Cuv = 2.0*fract(Cst)-1.0;\n" +
			"    float c = aaStep(0.0, sqrt(cmyk.x)-length(Cuv)+n);\n" +
			"    vec2 Mst = frequency*angleMat(u_magentaAngleRad)*st;\n" +
			"    vec2 Muv = 2.0*fract(Mst)-1.0;\n" +
			"    float m = aaStep(0.0, sqrt(cmyk.y)-length(Muv)+n);\n" +
			"    vec2 Yst = frequency*angleMat(u_yellowAngleRad)*st; // 0 deg\n" +
			"    vec2 Yuv = 2.0*fract(Yst)-1.0;\n" +
			"    float y = aaStep(0.0, sqrt(cmyk.z)-length(Yuv)+n);\n" +
			"    \n" +
			"    vec3 rgbScreen = 1.0 - 0.9*vec3(c,m,y) + n;\n" +
			"    return mix(rgbScreen, black, 0.85*k + 0.3*n);\n" +
			"}\n\n" +
			
			"void main() {\n" +
			"    vec2 coordAR_uu = v_coord_uu;\n" +
			"    coordAR_uu.x *= u_storeRes_c.x / u_storeRes_c.y;\n" +
			"    \n" +
			"    vec4 tc = texture2D(u_texture, v_coord_uu);\n" +
			"    vec3 hc = halftone(tc.rgb, coordAR_uu, 10.0 / u_pointSize);\n" +
			"    gl_FragColor = vec4(hc, tc.a);\n" +
			"}\n";
	
	
	/**
	 * The final color is 1 - 0.9*(c,m,y) + n, so a full cyan dot leaves red near 0.1 + n. That
	 * color is then mixed toward black by 0.85*k + 0.3*n.
	 */
	public TUniformFloat u_pointSize = new TUniformFloat(); // Dot size; the grid frequency is 10 / pointSize
	public TUniformFloat u_cyanAngleRad = new TUniformFloat(); // Rotation angle (radians) for cyan channel grid points
	public TUniformFloat u_magentaAngleRad = new TUniformFloat(); // Rotation angle (radians) for magenta channel grid points
	public TUniformFloat u_yellowAngleRad = new TUniformFloat(); // Rotation angle (radians) for yellow channel grid points
	public TUniformFloat u_keyAngleRad = new TUniformFloat(); // Rotation angle (radians) for key (black) channel grid points
	
	/**
	 * Takes angles in degrees, as Preset stores them, and passes each through MH.radFromDeg before
	 * setting its uniform. pointSize is set as given and must be non-zero, since the shader
	 * divides 10 by it; pointSize 2 gives 5 grid cells per unit of the aspect-corrected
	 * coordinate.
	 */
	public ColorHalftoneFilter(float pointSize, float cyanAngleDeg, float magentaAngleDeg, float yellowAngleDeg, float keyAngleDeg) {
		this();
		u_pointSize.set(pointSize);
		u_cyanAngleRad.set(MH.radFromDeg(cyanAngleDeg));
		u_magentaAngleRad.set(MH.radFromDeg(magentaAngleDeg));
		u_yellowAngleRad.set(MH.radFromDeg(yellowAngleDeg));
		u_keyAngleRad.set(MH.radFromDeg(keyAngleDeg));
	}
	
	@Keep
	private ColorHalftoneFilter() {
		// In the shader, aaStep smooths each dot edge over about one pixel when derivatives are
		// available and falls back to a hard step otherwise. randUniform hashes with sine under
		// high precision and uses a noise-based path without it. quickNoise2D interpolates four
		// corner hashes along a smoothed curve and squares the result, and halftone sums three
		// octaves at scales 200, 400 and 800 with halving weights.
		super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
				FRAGMENT_SHADER_MOLD);
	}
	
	public static class Preset extends Filter.PresetBase<ColorHalftoneFilter> {
		public final static long serialVersionUID = 255553668682534152L;
		
		public Preset(@StringRes int nameRes, @NonNull String name,
		              final float pointSize,
		              final float cyanAngleDeg, final float magentaAngleDeg, final float yellowAngleDeg, final float keyAngleDeg) {
			super(nameRes, name, new FilterProgram.FilterGenerator<ColorHalftoneFilter>() {
				public final static long serialVersionUID = 2251007217502692292L;
				
				@Override
				public ColorHalftoneFilter generate(@NonNull Rect storeSize) {
					return new ColorHalftoneFilter(pointSize, cyanAngleDeg, magentaAngleDeg, yellowAngleDeg, keyAngleDeg);
				}
			});
		}
	}
}
