/*
 * Holds a 3x3 matrix uniform as nine column-major floats and bridges it to
 * android.graphics.Matrix, whose values are row-major. Setting from a Matrix transposes into
 * column order, and reading back as a Matrix transposes a copy into row order. use uploads the
 * floats untransposed. A null array stands for identity, which use writes into the field on the
 * first upload.
 */
package com.solvelin.tengine.programs.vars.uniforms;

import android.graphics.Matrix;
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

public class TUniformMat3 extends TUniform {
    public static final long serialVersionUID = 9046499680913752584L;


    public static final int COMPONENTS = 9;


    protected @Size(COMPONENTS) @Nullable float[] matrix;


    public TUniformMat3() {

    }
    public TUniformMat3(@Size(COMPONENTS) @Nullable float[] matrix) {
        this.matrix = matrix;
    }


    /**
     * Transposes in place by swapping the three off-diagonal pairs at indices (1,3), (2,6) and
     * (5,7); {a,b,c,d,e,f,g,h,i} becomes {a,d,g,b,e,h,c,f,i}.
     */
    public static void transpose(@NonNull @Size(COMPONENTS) float[] floats) {
        // swap (0, 1) with (1, 0)
        float aux;
        aux = floats[1]; floats[1] = floats[3]; floats[3] = aux;
        // swap (0, 2) with (2, 0)
        aux = floats[2]; floats[2] = floats[6]; floats[6] = aux;
        // swap (1, 2) with (2, 1)
        aux = floats[5]; floats[5] = floats[7]; floats[7] = aux;
    }



    @Size(COMPONENTS)
    @Nullable
    public float[] get() {
        return matrix;
    }
    
    @NonNull
    public Matrix getAsMatrix() {
        Matrix matrix = new Matrix();
        // With no stored floats, the fresh Matrix stays at identity.
        if(this.matrix == null) return matrix;
        // Transposes a copy of the stored floats back to row-major.
        float[] values = this.matrix.clone();
        transpose(values);
        matrix.setValues(values);
        return matrix;
    }

    public void set(@NonNull TUniformMat3 o) {
        this.matrix = Arr.copy(o.matrix);
    }

    public void set(@NonNull Matrix matrix) {
        // Reuses any existing array, so an array handed in through set(float[]) is overwritten in
        // place.
        if(this.matrix == null) this.matrix = new float[COMPONENTS];
        matrix.getValues(this.matrix);
        // getValues fills the array in row-major order; transposing makes it column-major for the
        // upload, which passes transpose false.
        transpose(this.matrix);
    }

    public void set(@Nullable @In float[] matrix) {
        this.matrix = matrix;
    }


    @GLThread
    @Override
    public void use(@NonNull TContextShare ctx) {
        int uLoc = locationGPUIDs.get(ctx);
        if(uLoc == LOCATION_UNUSED) return;
        
        // The nine-float identity is symmetric, so its order does not matter.
        if(matrix == null) matrix = new float[] { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
        
        XGL.glUniformMatrix3fv(uLoc, 1, false, matrix, 0);
    }

    @Override
    public TVariable duplicate() {
        return new TUniformMat3(matrix != null ? Arr.copy(matrix) : null);
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof TUniformMat3)) return false;

        return Arrays.equals(((TUniformMat3) o).matrix, matrix);
    }
    
    @Override
    public int hashCode() {
        return Arrays.hashCode(matrix);
    }


    @NonNull
    @Override
    public String getType() {
        return "mat3";
    }
}
