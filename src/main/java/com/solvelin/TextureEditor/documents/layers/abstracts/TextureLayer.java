/*
 * Adds a texture to the base layer: subclasses supply it through getTexture, and drawing passes
 * that texture, the layer bounds and the renderer to the layer's Painter.
 */
package com.solvelin.TextureEditor.documents.layers.abstracts;

import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.tengine.renderer.TRenderer;
import com.solvelin.tengine.textures.TTexture;

// Drawable + Texture
public abstract class TextureLayer<S extends Layer.State> extends Layer<S>
{
	private static final long serialVersionUID = -7447484218049088271L;

	protected TextureLayer(@NonNull S state)
	{
		super(state);
	}

	@Override
	@AnyThread
	public void trimMemory(int level)
	{
		// The texture trims its memory first, then the inherited drawable does the same for the
		// same level.
		getTexture().trimMemory(level);
		super.trimMemory(level);
	}

	// *************************
	// OpenGL thread
	// *************************

	@Override
	protected void _drawFiltered(@Nullable TRenderer renderer)
	{
		getPainter().paint(getTexture(), getBounds(), renderer, this);
	}

	@NonNull
	public abstract TTexture getTexture();
}
