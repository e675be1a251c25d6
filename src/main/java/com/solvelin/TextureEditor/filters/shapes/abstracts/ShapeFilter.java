/*
 * Declares an abstract shape filter that passes its vertex and fragment shader sources unchanged
 * to FilterProgram and requires each subclass to handle fill color, stroke color and stroke size.
 */
package com.solvelin.TextureEditor.filters.shapes.abstracts;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.filters.FilterProgram;

public abstract class ShapeFilter extends FilterProgram
{

	private static final long serialVersionUID = -5703869780961382007L;

	public ShapeFilter(@NonNull String vertexShader, @NonNull String fragmentShader)
	{
		super(vertexShader, fragmentShader);
	}

	public abstract void setFillColor(@ColorInt int color);

	public abstract void setStrokeColor(@ColorInt int color);

	public abstract void setStrokeSize(float size);

}
