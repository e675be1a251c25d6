package com.solvelin.TextureEditor.filters.abstracts;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.filters.FilterProgram;
import com.solvelin.TextureEditor.filters.helpers.FilterFunctions;
import com.solvelin.TextureEditor.filters.helpers.FilterPass;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.tengine.programs.vars.uniforms.TUniformSampler2D;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec2;
import com.solvelin.tengine.textures.TTexture;

/**
 * For filters that combine the untouched layer with a result calculated previously by secondary passes.
 */
public abstract class SplitFilter extends FilterProgram {
	public static final long serialVersionUID = -7737869334966322416L;

	/**
	 * The untouched source is read through sampler unit 1.
	 */
	private TUniformSampler2D u_sourceTexture = new TUniformSampler2D(1);
	private TUniformVec2 u_sourceLoc_uu = new TUniformVec2();
	private TUniformVec2 u_sourceSize_u = new TUniformVec2();


	@Keep
	public SplitFilter(@NonNull String fragmentShaderSrc) {
		super("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
				fragmentShaderSrc);
	}


	/**
	 * Queues the passes of the secondary filters, whose output is combined with the source
	 */
	protected abstract void _queueSecondaryPasses(@NonNull FilterPassQueue queue);

	protected abstract int _getSecondaryFiltersHash();


	// HASHING

	@Override
	public int getHash(boolean withGuidAndUniforms) {
		// Folds the secondary filters into the hash, so changing them changes the hash of this
		// filter.
		return OH.hash(super.getHash(withGuidAndUniforms), _getSecondaryFiltersHash());
	}

	
	// SHADER
	
	protected static @NonNull String CODE_coordFromUu_ss(@NonNull String coord_uu) {
		// Maps a secondary-buffer coordinate into source texture space, e.g. location 0.1 and size
		// 0.8 map 0.1 to 0 and 0.5 to 0.5.
		return "(({coord_uu} - u_sourceLoc_uu) / u_sourceSize_u)".
				replace("{coord_uu}", FilterFunctions.expr(coord_uu));
	}


	// DRAWING

	@Override
	public void queuePasses(@NonNull FilterPassQueue queue) {
		// The first pass this filter adds ends up at this index, which is where the source
		// listener is attached.
		int originalSize = queue.size();

		// execute any passes of secondary filter
		_queueSecondaryPasses(queue);

		// if current frame hasn't advanced (ie. any secondary filter hasn't added passes), add fullbounds base, so we have previous frame for ourselves
		if (queue.size() == originalSize)
			queue.addBase();

		// add pass itself
		final FilterPass selfPass = _addSelfPass(queue);

		// since there's now at least one secondary pass, get its frame -- previous or new one
		final FilterPass spShd = queue.get(originalSize);

		// queue pre- and post- draw listener on it
		spShd.addPreDrawListener((pass, originalTexture, originalIn_cc) -> {
			// The frame at originalSize must hand over its input texture, which is used as the
			// source.
			if (originalTexture == null)
				throw new IllegalStateException("source texture missing");

			final boolean wasReadOnly = originalTexture.isReadOnly();
			originalTexture.getStore().setReadOnly(true); // keep the source unchanged until the self pass has read it

			// set up the source uniforms right before the self pass draws
			selfPass.addPreDrawListener((pass2, secondaryTexture, secondary_cc) -> {
				if (secondaryTexture == null)
					throw new IllegalStateException("Blurred texture missing");

				// set texture
				u_sourceTexture.set(originalTexture.getStore());
				// compensate for different buffer size
				// secondary buffer offset
				float originalRx_u = secondary_cc.left,
						originalRy_u = secondary_cc.top;
				// secondary buffer size
				float originalRw_w = secondaryTexture.getStoreWidth(),
						originalRh_w = secondaryTexture.getStoreHeight();
				// multiplies by ratio of *actual untransformed* texture size to blurred-texture size including its empty borders
				u_sourceLoc_uu.set((originalIn_cc.left - originalRx_u)/originalRw_w,
								   (originalIn_cc.top - originalRy_u)/originalRh_w);
				// Source size over secondary size, e.g. a 100 wide source in a 120 wide blurred
				// buffer gives about 0.833.
				u_sourceSize_u.set(((float) originalTexture.getStoreWidth())/originalRw_w,
								   ((float) originalTexture.getStoreHeight())/originalRh_w);
			});
			// reset
			selfPass.addPostDrawListener(pass1 -> originalTexture.getStore().setReadOnly(wasReadOnly));
		});

		// self pass can't be used as output pass
		selfPass.canBeOutputPass = false;
	}

	/**
	 * Adds the pass that draws this filter
	 */
	protected @NonNull FilterPass _addSelfPass(@NonNull FilterPassQueue queue) {
		return queue.add(this);
	}

	/**
	 * Linear filtering on the source, then the sampler is cleared after drawing so the texture is
	 * not held between draws.
	 */
	@Override
	public void draw() {
		TTexture tex = u_sourceTexture.get();
		if (tex != null)
			tex.setProperties(TTexture.Interpolation.LINEAR, TTexture.Interpolation.LINEAR, true);
		super.draw();
		u_sourceTexture.set((TTexture) null);
	}

}
