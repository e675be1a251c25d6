/*
 * Holds one int uniform, 0 by default, and uploads it with glUniform1i when the context has a
 * recorded location.
 */
package com.solvelin.tengine.programs.vars.uniforms;

import android.support.annotation.NonNull;

import com.solvelin.system.In;
import com.solvelin.tengine.context.TContextShare;
import com.solvelin.tengine.gl.XGL;
import com.solvelin.tengine.programs.vars.TVariable;

public class TUniformInt extends TUniform {
    private static final long serialVersionUID = -1593353746488979363L;


	protected int value = 0;


    public TUniformInt() {

    }
	public TUniformInt(int value) {
		this.value = value;
	}


	public void set(int bool) {
		this.value = bool;
	}
    @In
	public int get() {
		return value;
	}


	@Override
	public void use(@NonNull TContextShare ctx) {
		Integer uLoc = locationGPUIDs.get(ctx);
        // A context with no recorded location skips the upload entirely.
        if(uLoc == LOCATION_UNUSED) return;

        XGL.glUniform1i(uLoc, value);
	}

	@Override
	public TVariable duplicate() {
		return new TUniformInt(this.value);
	}

	@Override
	public boolean equals(Object o) {
		// Only the value is compared; the name does not affect equality.
		return (o instanceof TUniformInt) && (((TUniformInt) o).value == value);
	}

	@Override
	public int hashCode() {
		// Using the value as its own hash keeps it consistent with equals.
		return this.value;
	}


    @NonNull
    @Override
    public String getType() {
        return "int";
    }
}
