/*
 * Holds a flat float array of interleaved x,y pairs and uploads it as a GLSL vec2 array uniform
 * with glUniform2fv. set() replaces the whole array after a length check, and getSize() reports
 * the number of pairs. use() sends that many pairs from the current array to the location
 * registered for the given shared context. duplicate, equals and hashCode all work on the array
 * contents.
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

/**
 * T uniform vec2 array
 */
@Deprecated
public class TUniformVec2Array extends TUniformArray {

    private static final int	COMPONENTS_SIZE		= 2;

    public static final long	serialVersionUID	= 422282418319334077L;


    /** <p>If array length > MAX_FRAGMENT_UNIFORM_VECTORS -> exception</p> */
    @Size(multiple = COMPONENTS_SIZE)
    protected float[]			values				= new float[0];


    public TUniformVec2Array() {
        // Empty
    }

    /**
     * Private, so within this class it is reached only from duplicate. It goes through set(), so
     * the length check applies here too.
     */
    private TUniformVec2Array(@Size(multiple = COMPONENTS_SIZE) float[] arr) {
        set(arr);
    }


    //------------------------------  _/_/_/ _/_/_/
    //------------------------------ _/        _/
    //------------------------------ _/        _/
    //------------------------------ _/        _/
    //------------------------------  _/_/_/ _/


    @NonNull
    @Size(multiple = COMPONENTS_SIZE)
    public float[] get() {
        // Returns the stored array itself, not a copy, so writes into it change what the next
        // use() uploads.
        return values;
    }


    @Override
    public int getSize() {
        // Uses integer division: 6 floats give 3 vec2 elements, and 5 floats give 2.
        return values.length / COMPONENTS_SIZE;
    }


    //------------------------------ _/_/_/     _/_/_/   _/_/   _/_/_/
    //------------------------------ _/    _/ _/       _/    _/   _/
    //------------------------------ _/_/_/     _/_/   _/_/_/_/   _/
    //------------------------------ _/             _/ _/    _/   _/
    //------------------------------ _/       _/_/_/   _/    _/   _/

    public void set(@NonNull @Size(multiple = COMPONENTS_SIZE) float[] value) {
        // The length compared here is the number of floats. The exception is thrown before values
        // is touched, so a failing call leaves the previous array in place.
        if (value.length > TEgl.MAX_FRAGMENT_UNIFORM_VECTORS)
            throw new IllegalArgumentException("Given array length > MAX_FRAGMENT_UNIFORM_VECTORS");

        // Keeps the caller's array by reference, so later writes by the caller show up in the next
        // upload.
        this.values = value;
    }


    //------------------------------ _/    _/ _/_/_/ _/_/_/ _/        _/_/_/ _/_/_/   _/_/_/
    //------------------------------ _/    _/   _/     _/   _/        _/     _/    _/
    //------------------------------ _/    _/   _/     _/   _/        _/_/_/ _/_/_/   _/_/_/
    //------------------------------ _/    _/   _/     _/   _/        _/     _/            _/
    //------------------------------   _/_/   _/_/_/ _/_/_/ _/_/_/_/ _/_/_/ _/       _/_/_/

    @Override
    public void use(@NonNull TContextShare shareContext) {
        Integer loc = locationGPUIDs.get(shareContext);
        // Sends getSize() elements starting at offset 0, e.g. a 6-float array uploads 3 vec2
        // values. Skipped when the context's location is LOCATION_UNUSED.
        if (loc != LOCATION_UNUSED)
            XGL.glUniform2fv(loc, getSize(), values, 0);
    }

    @Override
    public TVariable duplicate() {
        // Builds the new instance from Arr.copy(values) through the private constructor.
        return new TUniformVec2Array(Arr.copy(values));
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;

        // Compares element by element with Arrays.equals, which matches floats by bit pattern, so
        // two arrays of NaN are equal. hashCode uses Arrays.hashCode to agree with this.
        return o instanceof TUniformVec2Array && Arrays.equals(((TUniformVec2Array) o).values, values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }


    //------------------------------ _/_/_/_/_/ _/_/_/   _/_/_/  _/    _/    _/_/_/ _/_/_/
    //--------------------------^^      _/  _/     _/   _/     _/    _/     _/     _/
    //------------------------------   _/   _/_/_/ _/_/_/   _/_/_/     _/   _/     _/
    //------------------------------ _/     _/     _/  _/      _/    _/    _/     _/
    //------------------------------ _/     _/     _/   _/_/_/ _/  _/     _/_/_/ _/

    @Override
    public String toString() {
        // type [name] values=[0f, 1f, 2f, 6f, 7f, 8f]
        return OH.format(this, "%s, values=%s", _nameInfo(), Arrays.toString(values));
    }

    @NonNull
    @Override
    public String getType() {
        return "vec2";
    }
}
