/*
 * Holds a 4x4 matrix uniform as sixteen column-major floats, matching android.opengl.Matrix, and
 * uploads them with glUniformMatrix4fv. The array may stay null until use, which then creates an
 * identity matrix and keeps it in the field.
 */
package com.solvelin.tengine.programs.vars.uniforms;

import android.opengl.Matrix;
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

public class TUniformMat4 extends TUniform {
    public static final long serialVersionUID = 4400462089599136119L;


    public static final int COMPONENTS = 16;


    protected @Size(COMPONENTS) @Nullable float[] matrix;


    public TUniformMat4() {

    }
    public TUniformMat4(@Size(COMPONENTS) @Nullable float[] matrix) {
        this.matrix = matrix;
    }


    @Size(COMPONENTS)
    @Nullable
    public float[] get() {
        return matrix;
    }

    public void set(@NonNull TUniformMat4 o) {
        this.matrix = Arr.copy(o.matrix);
    }

    /**
     * Keeps the given array rather than a copy, so changes to it reach the next upload.
     */
    public void set(@Size(COMPONENTS) @Nullable @In float[] matrix) {
        this.matrix = matrix;
    }


    @GLThread
    @Override
    public void use(@NonNull TContextShare ctx) {
        int uLoc = locationGPUIDs.get(ctx);
        if(uLoc == LOCATION_UNUSED) return;
        
        if(matrix == null) {
            // Allocating here turns a null matrix into identity; the array then stays, so get and
            // equals see it afterward.
            matrix = new float[COMPONENTS];
            Matrix.setIdentityM(matrix, 0);
        }
        
        // Transpose must be false under OpenGL ES 2.0, which is why the floats are kept
        // column-major.
        XGL.glUniformMatrix4fv(uLoc, 1, false, matrix, 0);
    }

    @Override
    public TVariable duplicate() {
        return new TUniformMat4(matrix != null ? Arr.copy(matrix) : null);
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof TUniformMat4)) return false;

        // Arrays.equals treats two null matrices as equal, and a null one as unequal to any array.
        return Arrays.equals(((TUniformMat4) o).matrix, matrix);
    }
    
    @Override
    public int hashCode() {
        return Arrays.hashCode(matrix);
    }


    @NonNull
    @Override
    public String getType() {
        return "mat4";
    }
}
