/*
 * Pixelates the input texture by snapping each fragment's colour lookup to the centre of the block
 * that contains it, while alpha is still sampled at the fragment's own coordinate. queuePasses
 * adds a single pass flagged as strong distortion. draw turns mipmapping off on the bound texture
 * before delegating to the program's draw. The Preset builds filters through a generator that
 * scales a relative block size by the shorter side of the input bounds.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.helpers.FilterPass;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;
import com.solvelin.tengine.textures.TTexture;

public class BlockFilter extends FilterProgram
	{
	public static final long serialVersionUID = 1390517783417169928L;
	
	
	// =====================================================================================================================
	// 	Program fields
	// =====================================================================================================================
	
	public static final String FRAGMENT_SHADER_MOLD = ""
		+ "varying vec2 v_coord_uu;\n"
		+ "\n"
		+ "void main() {\n"
		+ "    vec2 coordXC_uu = " + CODE_coordXC_uu("v_coord_uu") + ";\n"
		+ "    gl_FragColor.a = texture2D(u_texture, coordXC_uu).a;\n"
		+ "    \n"
		+ "    vec2 res_b = (u_res_c / u_blockSize_c);\n"
		+ "    vec2 blockCoord_uu = (floor(coordXC_uu * res_b) + 0.5) / res_b;\n"
		+ "    gl_FragColor.rgb = texture2D(u_texture, blockCoord_uu).rgb;\n"
		+ "}\n";
	
	
	/**
	 * Block edge length; the shader divides u_res_c by it to get the number of blocks per axis.
	 */
	public TUniformFloat u_blockSize_c = new TUniformFloat();
	
	
	/** FOR UNSERIALIZING only !!! */
	@Keep
	public BlockFilter()
		{
		super(""
			+ "varying vec2 v_coord_uu;\n"
			+ "\n"
			+ "void main() {\n"
			+ "    gl_Position = (u_vertexTransform * a_vertexPosition);\n"
			+ "    v_coord_uu = a_coord_uu;\n"
			+ "}", FRAGMENT_SHADER_MOLD);
		}
	
	public BlockFilter(float blockSize_c)
		{
		this();
		// Goes through the no-argument constructor first so the shaders are in place before the
		// uniform is set.
		u_blockSize_c.set(blockSize_c);
		}
	
	// =====================================================================================================================
	//
	//	Filter
	//
	// =====================================================================================================================
	
	@Override
	public void queuePasses(@NonNull FilterPassQueue queue)
		{
		FilterPass pass = queue.add(this);
		// Flagged strong because colours are taken from block centres rather than from each
		// fragment's own position.
		pass.distortionLevel = FilterPass.DistortionLevel.STRONG;
		}
	
	@Override
	public void draw()
		{
		TTexture tex = u_texture.get();
		// With mipmaps off, the block-centre lookups read the full-resolution level instead of a
		// filtered mip level.
		if (tex != null)
			tex.setUseMipmaps(false);
		super.draw();
		}
	
	// =====================================================================================================================
	//
	//	Statics
	//
	// =====================================================================================================================
	
	static public class Preset extends Filter.PresetBase<BlockFilter>
		{
		public static final long serialVersionUID = 1283626054881308436L;
		
		public Preset(@StringRes int name, @NonNull String id_s, float blockSize_r)
			{
			super(name, id_s, new FilterGenerator<BlockFilter>()
			{
			private static final long serialVersionUID = 3081162775191897650L;
			
			@Override
			public BlockFilter generate(@NonNull Rect inBounds_c)
				{
				// Example: blockSize_r 0.05 on a 200x100 input gives a block size of 0.05 * 100 =
				// 5.
				float min_c = Math.min(inBounds_c.width(), inBounds_c.height());
				return new BlockFilter(blockSize_r * min_c);
				}
			});
			}
		}
	}
