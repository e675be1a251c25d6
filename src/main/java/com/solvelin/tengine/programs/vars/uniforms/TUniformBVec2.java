/*
 * Holds a two-component boolean uniform and uploads it as the ints 1 and 0 with glUniform2i. The
 * upload is skipped when no location was recorded for the context.
 */
package com.solvelin.tengine.programs.vars.uniforms;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import com.solvelin.appsupport.helper.OH;
import com.solvelin.tengine.context.TContextShare;
import com.solvelin.tengine.gl.XGL;
import com.solvelin.tengine.programs.vars.TVariable;

public class TUniformBVec2 extends TUniform {
    private static final long serialVersionUID = -7699449583748812426L;

	protected boolean x, y;


    public TUniformBVec2() {

    }
	public TUniformBVec2(boolean x, boolean y) {
		set(x, y);
	}


	public void set(@NonNull TUniformBVec2 o) {
        this.x = o.x;
		this.y = o.y;
	}
	/**
	 * Reads only the first two entries, so a shorter array throws ArrayIndexOutOfBoundsException.
	 */
	public void set(@Size(2) boolean[] v) {
		set(v[0], v[1]);
	}
	public void set(boolean x, boolean y) {
		this.x = x;
		this.y = y;
	}

	public boolean getX() {
		return x;
	}
	public void setX(boolean x) {
		this.x = x;
	}

	public boolean getY() {
		return y;
	}
	public void setY(boolean y) {
		this.y = y;
	}


	@Override
	public void use(@NonNull TContextShare ctx) {
		Integer uLoc = locationGPUIDs.get(ctx);
        // GLSL bool vectors are set through the integer entry points, so true and false map to 1
        // and 0; {true, false} sends (1, 0).
        if(uLoc != LOCATION_UNUSED)
		    XGL.glUniform2i(uLoc, x ? 1 : 0, y ? 1 : 0);
	}
	
	
	@NonNull
	@Override
	public String getType() {
		return "bvec2";
	}

    @Override
    public TVariable duplicate() {
        return new TUniformBVec2(x, y);
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the two flags and not the name, so uniforms with different names but equal
        // values are equal.
        return (o instanceof TUniformBVec2) && (((TUniformBVec2) o).x == x) && (((TUniformBVec2) o).y == y);
    }

    @Override
    public int hashCode() {
        return OH.hash(OH.hash(this.x), OH.hash(this.y));
    }

    @Override
    public String toString() {
        return OH.format(this, "%s, x,y=%b,%b", _nameInfo(), x, y);
    }
}
