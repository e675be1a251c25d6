/*
 * Base for named GLSL variables that keep one GPU location per context share, starting as
 * LOCATION_UNSET. Subclasses fill the location in onProgramLinked after a program links, then bind
 * and release their data through use and disuse on the GL thread. isUsed reports whether a link in
 * that share found the variable active, and duplicate yields an independent copy.
 */
package com.solvelin.tengine.programs.vars;

import android.support.annotation.NonNull;

import com.solvelin.appsupport.helper.OH;
import com.solvelin.tengine.context.TContextShare;
import com.solvelin.tengine.context.TContextShareLocal;
import com.solvelin.tengine.gl.GLThread;
import com.zalvotec.helpers.Str;

import java.io.Serializable;

public abstract class TVariable implements Serializable
{
	private static final long serialVersionUID = 8386906926358117559L;
	/**
	 * -2 is kept distinct from -1, the value GL reports for an inactive variable, so "never linked
	 * here" differs from "not in the program".
	 */
	private static final int LOCATION_UNSET = -2;
	public static final int LOCATION_UNUSED = -1;

	private boolean isDrawTime;
	protected String name; // Null until setName() is called
	// Note: inherit this class to access protected fields

	protected TContextShareLocal<Integer> locationGPUIDs = new TContextShareLocal<Integer>(LOCATION_UNSET);

	abstract public float getOrder();
	abstract public TVariable duplicate();

	/**
	 * Returns true only after a link in this context returned a real location, 0 or above.
	 */
	public boolean isUsed(@NonNull TContextShare context) { Integer tmp = locationGPUIDs.get(context); return tmp != LOCATION_UNSET && tmp != LOCATION_UNUSED; }

	@GLThread
	abstract public void onProgramLinked(TContextShare context, int programId);

	@NonNull
	abstract public String getQualifier();
	@NonNull
	public String getArraySizeBrackets() { return ""; /* "[dim]" */ }
	@NonNull
	abstract public String getType();
	@NonNull
	public String getName()
	{
		// Names are assigned after construction through setName, so calling this beforehand fails
		// loudly.
		if (name == null)
			throw new IllegalStateException("getName() called on variable with name not set yet");
		return name;
	}

	@GLThread
	abstract public void use(@NonNull TContextShare context);
	@GLThread
	abstract public void disuse(@NonNull TContextShare context);
	@GLThread
	public void destroyLocalIfAny() {}

	public void setName(@NonNull String name) { this.name = name; }
	public void setIsDrawOnly(boolean isDrawOnly) { this.isDrawTime = isDrawOnly; }
	public boolean isDrawTime() { return isDrawTime; }


	@Override
	public String toString() { return OH.format(this, _nameInfo()); }

	/**
	 * Format "name=\"" + name + "\"", or empty if the name is not set
	 */
	protected String _nameInfo() { return name != null ? Str.format("name=\"%s\"", name) : ""; }
}
