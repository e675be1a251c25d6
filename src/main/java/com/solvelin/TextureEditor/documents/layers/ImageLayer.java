/*
 * Holds a layer whose pixels come from a TTexture stored in its State. Every public constructor
 * funnels into the State constructor, whether it starts from a size, a Point, a Bitmap, a
 * BitmapLoadable or a texture, and the State takes its width and height from that texture.
 * setTexture keeps the size in step when the texture is swapped. Duplication copies the state and,
 * when complete is true, the texture as well.
 */
package com.solvelin.TextureEditor.documents.layers;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.documents.layers.abstracts.TextureLayer;
import com.solvelin.TextureEditor.documents.loadables.MemoryBitmapLoadable;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.tengine.gl.GLThread;
import com.solvelin.tengine.loadables.BitmapLoadable;
import com.solvelin.tengine.textures.TTexture;

public class ImageLayer extends TextureLayer<ImageLayer.State> {

	private static final long serialVersionUID = 2393146000664976198L;


	public ImageLayer(@NonNull Point size) {
		this(size.x, size.y, true);
	}

	public ImageLayer(@IntRange(from = 1) int width, @IntRange(from = 1) int height) {
		this(width, height, true);
	}

	/**
	 * The size is checked after the texture is built, against the dimensions the State read back
	 * from that texture.
	 */
	public ImageLayer(@IntRange(from = 1) int width, @IntRange(from = 1) int height, boolean hasAlpha) {
		this(new State(new TTexture(width, height, hasAlpha)));
		if (state.width <= 0 || state.height <= 0)
			throw new RuntimeException("Invalid size: " + state.width + "x" + state.height);
	}

	public ImageLayer(@NonNull Bitmap bitmap) {
		this(new MemoryBitmapLoadable(bitmap));
	}

	public ImageLayer(@NonNull BitmapLoadable textureLoadable) {
		this(new TTexture(textureLoadable, true));
	}

	public ImageLayer(@NonNull TTexture texture) {
		this(new State(texture));
	}

	protected ImageLayer(@NonNull State state) {
		super(state);

		// Gives an unnamed texture a default name; a texture that already has a name keeps it.
		if (state.texture.getName() == null)
			state.texture.setName("ILt");
	}

	@Override
	@NonNull
	public TTexture getTexture() {
		return state.texture;
	}

	public void setTexture(@NonNull TTexture texture) {
		state.texture = texture;
		invalidate();
		// The layer size is taken from the new texture so width and height always describe it.
		state.width = texture.getWidth();
		state.height = texture.getHeight();
	}

	@Override
	public ImageLayer duplicate(boolean complete) {
		return _duplicateFieldsTo(new ImageLayer(state.duplicate(complete, "copy")));
	}

	public static class State extends Layer.State {

		private static final long serialVersionUID = 1967214935545546865L;

		/**
		 * Texture data
		 */
		@NonNull
		public TTexture texture;

		public State(@NonNull TTexture texture) {
			super(texture.getWidth(), texture.getHeight());
			this.texture = texture;
		}

		@Override
		public int getVisualHash() {
			// Folds the texture's own visual hash into the base hash, so pixel changes affect it
			// as well as layer properties.
			return OH.hash(super.getVisualHash(), texture.getVisualHash());
		}

		@Override
		public void markAsReadOnly() {
			super.markAsReadOnly();
			// The texture is marked read-only too, since the state holds it by reference.
			texture.setReadOnly(true);
		}

		@Override
		public State duplicate(boolean complete, @Nullable String tags) {
			// The new State starts with this texture; copyTo then decides whether it is kept or
			// replaced by a duplicate.
			return copyTo(new State(texture), complete, tags);
		}

		@GLThread
		<S extends State> S copyTo(@NonNull S s, boolean complete, @Nullable String tags) {
			// When complete is false, both states refer to the same TTexture instance.
			s.texture = complete ? texture.duplicate() : texture;
			return super.copyTo(s, tags);
		}

		@Override
		public String toString() {
			// Shortens the nested class name in the output from "ImageLayer$" to "$".
			return OH.format(this, "%s, tex=%s",
				_baseInfo(), texture).replace("ImageLayer$", "$");
		}
	}

}
