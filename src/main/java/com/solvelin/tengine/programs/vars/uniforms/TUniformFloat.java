/*
 * Holds one float uniform and uploads it with glUniform1f whenever the context has a recorded
 * location.
 */
package com.solvelin.tengine.programs.vars.uniforms;

import android.support.annotation.NonNull;

import com.solvelin.appsupport.helper.OH;
import com.solvelin.tengine.context.TContextShare;
import com.solvelin.tengine.gl.XGL;

public class TUniformFloat extends TUniform {
    private static final long serialVersionUID = 7499855300408322455L;


	protected float value;


    public TUniformFloat() {
    }
	public TUniformFloat(float first) {
		this.value = first;
	}


    public float get() {
        return value;
    }
    public void set(float bool) {
        this.value = bool;
    }


	@Override
	public void use(@NonNull TContextShare ctx) {
		Integer uLoc = locationGPUIDs.get(ctx);
        if(uLoc != LOCATION_UNUSED)
            XGL.glUniform1f(uLoc, value);
	}

	@Override
	public TUniformFloat duplicate() {
		return new TUniformFloat(value);
	}

	/**
	 * Comparing bits means NaN equals NaN while 0.0f and -0.0f differ, unlike ==; the name is not
	 * compared.
	 */
	@Override
	public boolean equals(Object o) {
		// Compares the bit patterns, consistent with hashCode.
		return (o instanceof TUniformFloat) && (Float.floatToIntBits(((TUniformFloat) o).value) == Float.floatToIntBits(value));
	}

	@Override
	public int hashCode() {
		// Equal bit patterns give equal hashes; for example, 1.0f hashes to 0x3F800000.
		return Float.floatToIntBits(value);
	}

	@Override
	public String toString() {
		return OH.format(this, "%s, value=%s", _nameInfo(), value);
	}

    @NonNull
    @Override
    public String getType() {
        return "float";
    }
}
