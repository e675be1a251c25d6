/*
 * Vertex attributes: after linking, their location is looked up by name, and disuse turns off the
 * vertex array. They declare the "attribute" qualifier and sort with order 2000.
 */
package com.solvelin.tengine.programs.vars.attributes;

import android.support.annotation.NonNull;

import com.solvelin.tengine.context.TContextShare;
import com.solvelin.tengine.gl.XGL;
import com.solvelin.tengine.programs.vars.TVariable;

abstract public class TAttribute extends TVariable
{
	private static final long serialVersionUID = 876546408842693975L;

	static final int SIZEOF_FLOAT = 4;

	@Override
	public void onProgramLinked(TContextShare context, int programId) { locationGPUIDs.set(context, XGL.glGetAttribLocation(programId, name)); }
	@Override
	public void disuse(@NonNull TContextShare context) {
		// An inactive attribute has no array to disable, so -1 is skipped.
		int location = locationGPUIDs.get(context); if (location != LOCATION_UNUSED) XGL.glDisableVertexAttribArray(location); }
	@Override
	public float getOrder() { return 2000f; }
	@NonNull
	@Override
	public String getQualifier() { return "attribute"; }
}
