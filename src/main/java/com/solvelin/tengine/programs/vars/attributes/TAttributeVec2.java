/*
 * Two-float attribute declared as vec2 in GLSL, with data of at most two components per vertex.
 * duplicate builds a new attribute over a copied array, so changing one attribute's data array
 * leaves the other's untouched.
 */
package com.solvelin.tengine.programs.vars.attributes;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Size;

import com.solvelin.system.In;
import com.zalvotec.helpers.Arr;

public class TAttributeVec2 extends TAttributeVec
{
	private static final long serialVersionUID = -5184754127775396585L;

	public TAttributeVec2(@NonNull @In @Size(multiple = 2) float[] data, @IntRange(from=1, to=2) int componentSize)
	{
		super(data, componentSize);
	}

	@NonNull
	@Size(multiple = 2)
	@Override
	public float[] get() { return super.get(); }
	@Override
	public void set(@NonNull @In @Size(multiple = 2) float[] data) { super.set(data); }

	@Override
	@NonNull
	public String getType() { return "vec2"; }

	@Override
	public TAttributeVec2 duplicate() { return new TAttributeVec2(Arr.copy(data), componentSize); }
}
