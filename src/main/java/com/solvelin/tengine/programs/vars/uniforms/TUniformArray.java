/*
 * Base for array uniforms, whose declaration suffix comes from the element count that subclasses
 * report.
 */
package com.solvelin.tengine.programs.vars.uniforms;

import android.support.annotation.NonNull;

@Deprecated
public abstract class TUniformArray extends TUniform {
    private static final long serialVersionUID = 7868126192469888328L;




    public abstract int getSize();


    @NonNull
    @Override
    public String getArraySizeBrackets() {
        // A size of 3 gives "[3]".
        return "[" + getSize() + "]";
    }

}
