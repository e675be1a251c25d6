/*
 * Holds one boolean uniform, false by default, and uploads it as 1 or 0 through glUniform1i when a
 * location exists for the context.
 */
package com.solvelin.tengine.programs.vars.uniforms;

import android.support.annotation.NonNull;

import com.solvelin.system.In;
import com.solvelin.tengine.context.TContextShare;
import com.solvelin.tengine.gl.XGL;
import com.solvelin.tengine.programs.vars.TVariable;

public class TUniformBool extends TUniform {
    private static final long serialVersionUID = -1682643967464837820L;


	protected boolean value = false;


    public TUniformBool() {

    }
	public TUniformBool(boolean value) {
		this.value = value;
	}


	public void set(boolean bool) {
		this.value = bool;
	}
    @In
	public boolean get() {
		return value;
	}


	@Override
	public void use(@NonNull TContextShare ctx) {
		Integer uLoc = locationGPUIDs.get(ctx);
        // GLSL bool uniforms are set with the int call, so true sends 1.
        if(uLoc != LOCATION_UNUSED)
            XGL.glUniform1i(uLoc, value ? 1 : 0);
	}


    @Override
    public TVariable duplicate() {
        return new TUniformBool(this.value);
    }

    @Override
    public boolean equals(Object o) {
        // Only the value is compared, so the name plays no part in equality.
        return (o instanceof TUniformBool) && (((TUniformBool) o).value == value);
    }

    @Override
    public int hashCode() {
        // Matches Boolean's hash, which keeps it consistent with equals on the value.
        return Boolean.valueOf(value).hashCode();
    }


    @NonNull
    @Override
    public String getType() {
        return "bool";
    }
}
