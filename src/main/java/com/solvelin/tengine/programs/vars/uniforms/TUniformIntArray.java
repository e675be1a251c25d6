/*
 * Holds an int array uniform, one int per element, and uploads it with glUniform1iv using the
 * element count as the GLSL array size. Both the constructor and set enforce the same length
 * limit. get returns the stored array, so changes to it show up in the next upload.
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
public class TUniformIntArray extends TUniformArray {
    public static final long serialVersionUID = -5496608608162829413L;
    /**
     * One int per GLSL element, so getSize is the plain array length.
     */
    private static final int COMPONENTS_SIZE = 1;


    /**
     * Empty by default, so an unset uniform uploads zero elements.
     */
    protected @Size(multiple=COMPONENTS_SIZE) int[] values = new int[0];


    public TUniformIntArray() {

    }
    public TUniformIntArray(@Size(multiple=COMPONENTS_SIZE) int[] values) {
        set(values);
    }


    @NonNull
    public @Size(multiple=COMPONENTS_SIZE) int[] get() {
        return values;
    }

    @Override
    public int getSize() {
        return this.values.length / COMPONENTS_SIZE;
    }

    public void set(@NonNull @Size(multiple=COMPONENTS_SIZE) int[] values) {
        // Lengths above MAX_FRAGMENT_UNIFORM_VECTORS throw IllegalArgumentException and leave the
        // old array in place; a null array throws NullPointerException.
        if(values.length > TEgl.MAX_FRAGMENT_UNIFORM_VECTORS)
            throw new IllegalArgumentException("Given array length > MAX_FRAGMENT_UNIFORM_VECTORS");

        this.values = values;
    }


    @Override
    public void use(@NonNull TContextShare ctx) {
        Integer uLoc = locationGPUIDs.get(ctx);
        if(uLoc == LOCATION_UNUSED) return;

        // With {4, 7, 9} stored, the count is 3 / 1 = 3 elements read from offset 0.
        XGL.glUniform1iv(uLoc, getSize(), values, 0);
    }

    @Override
    public TVariable duplicate() {
        return new TUniformIntArray(Arr.copy(values));
    }

    @Override
    public boolean equals(Object o) {
        if(o == this) return true;

        if(o instanceof TUniformIntArray)
            return Arrays.equals(((TUniformIntArray) o).values, values);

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
        return "int";
    }
}
