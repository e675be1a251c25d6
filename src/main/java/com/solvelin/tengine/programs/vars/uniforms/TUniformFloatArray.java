/*
 * Holds a float array uniform, one float per element, and uploads the whole array with
 * glUniform1fv using the element count as the GLSL array size. Both the constructor and set apply
 * the same length limit. get hands back the stored array itself, so edits to it reach the next
 * upload.
 */
package com.solvelin.tengine.programs.vars.uniforms;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import com.solvelin.appsupport.helper.OH;
import com.solvelin.tengine.context.TContextShare;
import com.solvelin.tengine.context.TEgl;
import com.solvelin.tengine.gl.XGL;
import com.solvelin.tengine.programs.vars.TVariable;
import com.zalvotec.helpers.Arr;

import java.util.Arrays;

@Deprecated
public class TUniformFloatArray extends TUniformArray {
    public static final long serialVersionUID = -5496608608162829413L;
    /**
     * One float per GLSL element, so getSize equals the array length.
     */
    private static final int COMPONENTS_SIZE = 1;


    /**
     * Starts empty, giving a size of 0 until set is called.
     */
    protected @Size(multiple=COMPONENTS_SIZE) float[] values = new float[0];


    public TUniformFloatArray() {

    }
    public TUniformFloatArray(@Size(multiple=COMPONENTS_SIZE) float[] values) {
        set(values);
    }


    @NonNull
    public @Size(multiple=COMPONENTS_SIZE) float[] get() {
        return values;
    }

    @Override
    public int getSize() {
        return this.values.length / COMPONENTS_SIZE;
    }

    public void set(@NonNull @Size(multiple=COMPONENTS_SIZE) float[] values) {
        // Rejects arrays longer than MAX_FRAGMENT_UNIFORM_VECTORS; a null array throws
        // NullPointerException here before anything is stored.
        if(values.length > TEgl.MAX_FRAGMENT_UNIFORM_VECTORS)
            throw new IllegalArgumentException("Given array length > MAX_FRAGMENT_UNIFORM_VECTORS");

        // Keeps the caller's array reference rather than a copy.
        this.values = values;
    }


    @Override
    public void use(@NonNull TContextShare ctx) {
        Integer uLoc = locationGPUIDs.get(ctx);
        if(uLoc == LOCATION_UNUSED) return;

        // With 5 stored floats, getSize is 5 / 1 = 5, so five elements are sent from offset 0.
        XGL.glUniform1fv(uLoc, getSize(), values, 0);
    }

    @Override
    public TVariable duplicate() {
        return new TUniformFloatArray(Arr.copy(values));
    }

    @Override
    public boolean equals(Object o) {
        if(o == this) return true;

        if(o instanceof TUniformFloatArray)
            return Arrays.equals(((TUniformFloatArray) o).values, values);

        return false;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        return OH.format(this, "%s, values=%s", _nameInfo(), Arrays.toString(values));
    }

    @NonNull
    @Override
    public String getType() {
        return "float";
    }
}
