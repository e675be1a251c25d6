/*
 * Builds a one-axis convolution pass, horizontal or vertical, whose fragment shader is generated
 * from the subclass's kernel function, radius, sample limit and alpha mode. queuePasses widens the
 * previous output bounds by the radius along the blur axis, unless preserveBounds is set, and
 * queues a single pass. _getFragmentShaderSource fills the {SUM} marker of the mold with unrolled
 * texture reads, and the mold hash combines radius and alpha mode.
 */
package com.solvelin.TextureEditor.filters.abstracts;

import android.graphics.RectF;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.filters.FilterProgram;
import com.solvelin.TextureEditor.filters.helpers.FilterPass;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.appsupport.helper.OH;
import com.zalvotec.helpers.Str;

public abstract class Convolve1DPass extends FilterProgram {
	public static final long serialVersionUID = 1326291266464385022L;

	private static final String MARKER_SUM = "{SUM}";
	/**
	 * Inserted code must declare and fill vec4 sum, which becomes the fragment color.
	 */
	private static final String FRAGMENT_SHADER_MOLD = ""
			+ "vec4 texture2DCropped(sampler2D texture, vec2 coord) {\n"
			+ "    vec4 tc = texture2D(texture, coord);\n"
			+ "    if (coord.x < 0.0 || coord.x > 1.0 || coord.y < 0.0 || coord.y > 1.0)\n"
			+ "        return vec4(0.0);\n"
			+ "    return tc;\n"
			+ "}\n"
			+ "vec4 premultiply(vec4 c) {\n"
			+ "    return vec4(c.rgb * c.a, c.a);\n"
			+ "}\n"
			+ "vec4 unpremultiply(vec4 c) {\n"
			+ "    return vec4(c.rgb / (c.a + 0.0000001), c.a);\n"
			+ "}\n"
			+ "varying vec2 v_coord_uu;\n"
			+ "\nvoid main() {\n"
			+ "    vec2 coordXC_uu = " + CODE_coordXC_uu("v_coord_uu") + ";\n"
			+ "    \n"
			+ MARKER_SUM
			+ "    \n"
			+ "    gl_FragColor = sum;\n"
			+ "}\n";

	private boolean vertical;
	private boolean preserveBounds = false;

	public Convolve1DPass(boolean vertical) {
		super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
				FRAGMENT_SHADER_MOLD);
		this.vertical = vertical;
	}

	protected abstract boolean _getPremultiplyAlpha();
	protected abstract int _getMaxSamplings();
	protected abstract @FloatRange(from = 0)float _getRadius();
	protected abstract double _kernel(int x);

	/**
	 * @param preserveBounds if convolution shouldn't be expanded to blur edges too, but keep only the source bounds
	 */
	public void setPreserveBounds(boolean preserveBounds) {
		this.preserveBounds = preserveBounds;
	}

	// CUSTOM DRAWING

	@Override
	public void queuePasses(@NonNull FilterPassQueue queue) {
		// A radius of zero queues nothing.
		if (_getRadius() > 0) {
			// Copied, so widening it leaves the queue's last output rectangle untouched.
			RectF bounds = new RectF(queue.getLastOutBounds_cc());
			float r = _getRadius();
			// The rect grows by r on both ends of the blur axis; for example, a 100-wide rect with
			// r 5 becomes 110 wide.
			if (! preserveBounds)
				if (! vertical) {
					bounds.left -= r;
					bounds.right += r;
				} else {
					bounds.top -= r;
					bounds.bottom += r;
				}
			FilterPass pass = new FilterPass(this, bounds);
			// Any radius above 10 marks the pass as slow.
			pass.isSlow = r > 10;
			queue.add(pass);
		}
	}

	
	// SHADER
	
	@Override
	protected @NonNull String _getFragmentShaderSource(@NonNull String fragmentShaderTemplate) {
		final double sigma = _getRadius();
		final boolean isPremultiplied = _getPremultiplyAlpha();
		
		StringBuilder bufSample = new StringBuilder();
		
		if (sigma > 0) {
			// build kernel
			int kernelRadius = (int) (Math.ceil(sigma) + 1);
			double[] kernel = new double[kernelRadius]; // radius of 1 has 4 non-zero pixels
			for (int x = 0; x < kernel.length; x++)
				kernel[x] = Math.max(_kernel(x), 0.000001); // make even small center gaussian visible
			bufSample.append("    vec2 offset = " + CODE_coordFromC_u("1.") + ";\n");
			bufSample.append("    vec4 sum = vec4(0.);\n");
			int maxSampling = _getMaxSamplings();
			double radiusSum = 0;
			// Walks from -(kernelRadius-1) to kernelRadius-1. Each read covers taps x and x+1 and
			// is placed between them, nearer the heavier one. With equal weights at x = -2, the
			// offset is -1 - 0.5 = -1.5.
			for (int x = - kernelRadius + 1, step = 1; x < kernelRadius; x += step) {
				double kx = kernel[Math.abs(x)];
				// At the last tap there is no neighbour, so kn is 0 and the read lands exactly on
				// x.
				double kn = (x + 1 < kernelRadius) ? kernel[Math.abs(x + 1)] : 0;
				double ksum = kx + kn;
				double multiplier = ksum;
				double sampleOffset = x + 1 - kx / ksum;

				// Without premultiplied alpha, each sample is unpremultiplied here and the average
				// is premultiplied again afterward.
				bufSample.append(Str.format("    sum += " + (isPremultiplied ? "" : "unpremultiply") + "(texture2D(u_texture, coordXC_uu + offset * vec2(%+8.3f, %+8.3f))) * %.6f;\n",
						(float) (vertical ? 0 : sampleOffset),
						(float) (vertical ? sampleOffset : 0),
						multiplier));
				// Collects the total weight, so the final division normalizes the sum to weight 1.
				radiusSum += multiplier;

				// Stops once the sample budget is used up. Otherwise the remaining distance is
				// spread over the remaining reads, with a step of at least 2, since each read
				// already spans two taps.
				if (--maxSampling == 0)
					break;
				else // spread the remaining samplings over the rest of the kernel
					step = Math.max((kernelRadius - 1 - x) / maxSampling, 2);
			}
			// average out
			bufSample.append(Str.format("    sum = %s(sum / %.6f);\n",
					(isPremultiplied ? "" : "premultiply"),
					radiusSum));
			
		} else // no blur
			bufSample.append("    vec4 sum = texture2D(u_texture, coordXC_uu);\n");
		
		// The filled template then goes through the superclass's own processing.
		String fragmentCode = fragmentShaderTemplate.replace(MARKER_SUM, bufSample);
		return super._getFragmentShaderSource(fragmentCode);
	}

	@Override
	protected int _getFragmentMoldContentHash() {
		return OH.hash(OH.hash(_getRadius()), OH.hash(_getPremultiplyAlpha()));
	}
}
