/*
 * Four-float attribute declared as vec4 in GLSL, with data of one to four components per vertex.
 * duplicate builds a new attribute over a copied array, so changing one attribute's data array
 * leaves the other's untouched.
 */
package com.solvelin.tengine.programs.vars.attributes;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Size;

import com.solvelin.system.In;
import com.zalvotec.helpers.Arr;

public class TAttributeVec4 extends TAttributeVec
{
	private static final long serialVersionUID = 3703508528572176204L;

	public TAttributeVec4(@NonNull @In @Size(multiple = 4) float[] data, @IntRange(from=1, to=4) int componentSize)
	{
		super(data, componentSize);
	}

	@NonNull
	@Size(multiple = 4)
	@Override
	public float[] get() { return super.get(); }
	@Override
	public void set(@NonNull @In @Size(multiple = 4) float[] data) { super.set(data); }

	@Override
	@NonNull
	public String getType() { return "vec4"; }

	@Override
	public TAttributeVec4 duplicate() { return new TAttributeVec4(Arr.copy(data), componentSize); }
}
