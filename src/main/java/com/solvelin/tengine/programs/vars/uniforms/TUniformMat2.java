/*
 * Holds a 2x2 matrix uniform as four floats in the column order OpenGL expects, since the upload
 * passes transpose false. The array may be null until the first use. That use stores an identity
 * matrix in the field, so get returns non-null from then on.
 */
package com.solvelin.tengine.programs.vars.uniforms;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import com.solvelin.system.In;
import com.solvelin.tengine.context.TContextShare;
import com.solvelin.tengine.gl.GLThread;
import com.solvelin.tengine.gl.XGL;
import com.solvelin.tengine.programs.vars.TVariable;
import com.zalvotec.helpers.Arr;

import java.util.Arrays;

public class TUniformMat2 extends TUniform {
    public static final long serialVersionUID = -6509287377124231509L;


    public static final int COMPONENTS = 4;


    protected @Size(COMPONENTS) @Nullable float[] matrix;


    public TUniformMat2() {

    }
    public TUniformMat2(@Size(COMPONENTS) @Nullable float[] matrix) {
        this.matrix = matrix;
    }


    
    @Size(COMPONENTS)
    @Nullable
    public float[] get() {
        return matrix;
    }

    public void set(@NonNull TUniformMat2 o) {
        this.matrix = Arr.copy(o.matrix);
    }

    /**
     * Stores the caller's array itself, so later edits to it change what the next use uploads.
     */
    public void set(@Nullable @In float[] matrix) {
        this.matrix = matrix;
    }


    @GLThread
    @Override
    public void use(@NonNull TContextShare ctx) {
        int uLoc = locationGPUIDs.get(ctx);
        if(uLoc == LOCATION_UNUSED) return;
        
        // This is the column-major identity; for a 2x2 identity it reads the same in either order.
        if(matrix == null) matrix = new float[] { 1, 0, 0, 1 };
        
        // OpenGL ES 2.0 requires the transpose flag to be false, so the floats must already be
        // column-major.
        XGL.glUniformMatrix2fv(uLoc, 1, false, matrix, 0);
    }

    @Override
    public TVariable duplicate() {
        return new TUniformMat2(matrix != null ? Arr.copy(matrix) : null);
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof TUniformMat2)) return false;

        return Arrays.equals(((TUniformMat2) o).matrix, matrix);
    }
    
    @Override
    public int hashCode() {
        return Arrays.hashCode(matrix);
    }


    @NonNull
    @Override
    public String getType() {
        return "mat2";
    }
}
