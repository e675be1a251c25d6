/*
 * Bulges or pinches the image inside a circle by remapping each fragment's lookup position toward
 * or away from the circle's centre, leaving pixels outside the radius untouched. The centre and
 * radius are stored as u_center_cc and u_radius_c, and the shader converts both through u_resACR
 * before comparing them against the fragment position. queuePasses adds one pass marked as soft
 * distortion, and the Preset places the circle relative to the input bounds.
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
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec2;

public class BulgeFilter extends FilterProgram
	{
	private static final long serialVersionUID = 8126871751369381311L;
	
	
	// =====================================================================================================================
	//	Program fields
	// =====================================================================================================================
	
	private static final String FRAGMENT_SHADER_MOLD = ""
		+ "varying vec2 v_coord_uu;\n"
		+ "\n"
		+ "void main() {\n"
		+ "    vec2 coordXA_ac = " + CODE_coordXA_ac("v_coord_uu") + ";\n"
		+ "    vec2 u_center_ac = u_center_cc * u_resACR.xy;\n"
		+ "    float u_radius_a = u_radius_c * u_resACR.z;\n"
		+ "    \n"
		+ "    vec2 pos_ac = coordXA_ac;\n"
		+ "    float dist_a = distance(pos_ac, u_center_ac);\n"
		+ "    if (dist_a < u_radius_a) {\n"
		+ "        pos_ac -= u_center_ac;\n"
		+ "        \n"
		+ "        float r = 1.0 - (1.0 - dist_a / u_radius_a) * u_scale;\n"
		+ "        pos_ac *= r * r;\n"
		+ "        \n"
		+ "        pos_ac += u_center_ac;\n"
		+ "    }\n"
		+ "    \n"
		+ "    gl_FragColor = texture2D(u_texture, " + CODE_coordFromA_u("pos_ac") + ");\n"
		+ "}\n";
	
	
	public TUniformVec2 u_center_cc = new TUniformVec2();
	/**
	 * Inside the circle, the offset from the centre is multiplied by r squared, where r = 1 - (1 -
	 * d/R) * u_scale. For example, u_scale 0.5 at d = R/2 gives r = 0.75 and a factor of 0.5625,
	 * so a texel closer to the centre is sampled and the image looks enlarged there. At d = R, r
	 * is 1, so the edge joins the untouched outside.
	 */
	public TUniformFloat u_radius_c = new TUniformFloat(), u_scale = new TUniformFloat();    // scale >0 = bulge, <0 = pinch
	
	
	/** FOR UNSERIALIZING only !!! */
	@Keep
	public BulgeFilter()
		{
		super(""
			+ "varying vec2 v_coord_uu;\n"
			+ "\n"
			+ "void main() {\n"
			+ "    gl_Position = (u_vertexTransform * a_vertexPosition);\n"
			+ "    v_coord_uu = a_coord_uu;\n"
			+ "}", FRAGMENT_SHADER_MOLD);
		}
	
	/**
	 * Private, so filters come either from the no-argument constructor during deserialisation or
	 * from the Preset generator.
	 */
	private BulgeFilter(float x_cc, float y_cc, float radius_c, float scale)
		{
		this();
		u_center_cc.set(x_cc, y_cc);
		u_radius_c.set(radius_c);
		u_scale.set(scale);
		}
	
	// =====================================================================================================================
	//	Filter
	// =====================================================================================================================
	
	@Override
	public void queuePasses(@NonNull FilterPassQueue queue)
		{
		FilterPass pass = queue.add(this);
		// Marked soft because only positions inside the circle are moved, and they move gradually
		// toward its edge.
		pass.distortionLevel = FilterPass.DistortionLevel.SOFT;
		}
	
	
	// =====================================================================================================================
	//	Statics
	// =====================================================================================================================
	
	static public class Preset extends Filter.PresetBase<BulgeFilter>
		{
		private static final long serialVersionUID = -1872676089128939991L;
		
		public Preset(@StringRes int name, @NonNull String id_s, final float x, final float y, final float radius, final float scale)
			{
			super(name, id_s, new FilterGenerator<BulgeFilter>()
			{
			private static final long serialVersionUID = 2539425891619338897L;
			
			@Override
			public BulgeFilter generate(@NonNull Rect inBounds_c)
				{
				// Preset values are fractions of the input bounds: bounds (10,20)-(210,120) with x
				// 0.5, y 0.5 and radius 0.25 give centre (110, 70) and radius 0.25 * 100 = 25.
				float left_c = inBounds_c.left, top_c = inBounds_c.top, width_c = inBounds_c.width(), height_c = inBounds_c.height();
				return new BulgeFilter(left_c + x * width_c, top_c + y * height_c, radius * Math.min(width_c, height_c), scale);
				}
			});
			}
		}
	}
