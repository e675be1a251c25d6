/*
 * Wraps a TVec4 and uploads its contents as one GLSL vec4 uniform through glUniform4fv. The colour
 * constructor and set(int) forward to TVec4.set, and getAsColor reads back through TVec4. get()
 * exposes the wrapped instance itself, so edits to it reach the next use().
 */
package com.solvelin.tengine.programs.vars.uniforms;

import android.support.annotation.ColorInt;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.solvelin.system.In;
import com.solvelin.tengine.context.TContextShare;
import com.solvelin.tengine.data.TVec4;
import com.solvelin.tengine.gl.XGL;
import com.solvelin.tengine.programs.vars.TVariable;

/**
 * TUniformVec4
 */
public class TUniformVec4 extends TUniform {

    private static final long	serialVersionUID	= 821522582871059854L;

    /**
     * Starts as a fresh TVec4. The protected constructor can replace it with a caller's instance.
     */
    protected @NonNull TVec4	value				= new TVec4();


    @Keep
    public TUniformVec4() {
        // Empty
    }

    public TUniformVec4(@ColorInt int color) {
        set(color);
    }

    /**
     * Stores the given TVec4 by reference. duplicate passes value.duplicate() in through here.
     */
    protected TUniformVec4(@In @NonNull TVec4 value) {
        this.value = value;
    }


    //------------------------------  _/_/_/ _/_/_/
    //------------------------------ _/        _/
    //------------------------------ _/        _/
    //------------------------------ _/        _/
    //------------------------------  _/_/_/ _/

    @ColorInt
    public int getAsColor() {
        return value.getAsColor();
    }


    @NonNull
    @In
    public TVec4 get() {
        // Returns the live instance, not a copy, so changing it changes what use() uploads.
        return value;
    }


    //------------------------------ _/_/_/     _/_/_/   _/_/   _/_/_/
    //------------------------------ _/    _/ _/       _/    _/   _/
    //------------------------------ _/_/_/     _/_/   _/_/_/_/   _/
    //------------------------------ _/             _/ _/    _/   _/
    //------------------------------ _/       _/_/_/   _/    _/   _/

    public void set(@ColorInt int color) {
        value.set(color);
    }


    //------------------------------ _/    _/ _/_/_/ _/_/_/ _/        _/_/_/ _/_/_/   _/_/_/
    //------------------------------ _/    _/   _/     _/   _/        _/     _/    _/
    //------------------------------ _/    _/   _/     _/   _/        _/_/_/ _/_/_/   _/_/_/
    //------------------------------ _/    _/   _/     _/   _/        _/     _/            _/
    //------------------------------   _/_/   _/_/_/ _/_/_/ _/_/_/_/ _/_/_/ _/       _/_/_/

    @Override
    public void use(@NonNull TContextShare shareContext) {
        Integer loc = locationGPUIDs.get(shareContext);

        // Uploads a count of 1 from value.get() at offset 0. Skipped when this shared context's
        // location is LOCATION_UNUSED.
        if (loc != LOCATION_UNUSED)
            XGL.glUniform4fv(loc, 1, value.get(), 0);
    }

    @Override
    public TVariable duplicate() {
        return new TUniformVec4(value.duplicate());
    }


    /**
     * Delegates to the wrapped TVec4, so uniforms wrapping vectors with equal hashes hash alike.
     */
    @Override
    public int hashCode() {
        return value.hashCode();
    }


    //------------------------------ _/_/_/_/_/ _/_/_/   _/_/_/  _/    _/    _/_/_/ _/_/_/
    //--------------------------^^      _/  _/     _/   _/     _/    _/     _/     _/
    //------------------------------   _/   _/_/_/ _/_/_/   _/_/_/     _/   _/     _/
    //------------------------------ _/     _/     _/  _/      _/    _/    _/     _/
    //------------------------------ _/     _/     _/   _/_/_/ _/  _/     _/_/_/ _/

    @NonNull
    @Override
    public String getType() {
        return "vec4";
    }
}
