/*
 * Adds a glow by taking the source colour and adding the second texture's colour times four times
 * amount, keeping the source alpha. For amount 0.25 and a sampled 0.5, a channel rises by 0.25 × 4
 * × 0.5 = 0.5.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.abstracts.SplitFilter;
import com.solvelin.TextureEditor.filters.abstracts.SplitGaussianFilter;

public class GlowFilter extends SplitGaussianFilter
{
	//@formatter:off
	private static final long serialVersionUID = 6470180506296763238L;

	private static final String FRAGMENT_SHADER_MOLD = ""
		+ "varying vec2 v_coord_uu;\n"
		+ "\n"
		+ "void main() {\n"
		+ "    vec2 coordXC_uu = " + FilterProgram.CODE_coordXC_uu("v_coord_uu") + ";\n"
		+ "    \n"
		+ "    vec4 c1 = texture2D(u_sourceTexture, " + SplitFilter.CODE_coordFromUu_ss("coordXC_uu") + ");\n"
		+ "    vec4 c2 = texture2D(u_texture, coordXC_uu);\n"
		+ "    \n"
		+ "    gl_FragColor = vec4(c1.rgb + u_amount * 4.0 * c2.rgb, c1.a);\n"
		+ "}\n"
		+ "";
	//@formatter:on

	public GlowFilter(float amount)
	{
		// A fixed blur value of 2 is passed to the base class alongside amount.
		super(FRAGMENT_SHADER_MOLD, amount, 2);
	}

	@Keep
	private GlowFilter()
	{
		super(FRAGMENT_SHADER_MOLD);
	}


	// ---

	public static class Preset extends Filter.PresetBase <GlowFilter>
	{
		private static final long serialVersionUID = -7586104423763065998L;

		public Preset(@StringRes int nameRes, @NonNull String name, final float amount)
		{
			super(nameRes, name, new FilterProgram.FilterGenerator <GlowFilter>()
			{
				private static final long serialVersionUID = -3675764113620347740L;

				@Override
				public GlowFilter generate(@NonNull Rect bounds_c)
				{
					// Bounds are ignored; each call makes a new filter.
					GlowFilter filter = new GlowFilter(amount);
					return filter;
				}
			});
		}
	}
}
