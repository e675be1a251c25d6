/*
 * Holds three floats uploaded as a GLSL vec3 uniform with glUniform3f, and also serves as an RGB
 * colour. The int-colour constructor and set(int) scale each 0–255 channel to 0–1. getAsColor
 * scales back with alpha fixed at 255. Setters overwrite the components in place, and duplicate,
 * equals and hashCode work on the three components.
 */
package com.solvelin.tengine.programs.vars.uniforms;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.solvelin.appsupport.helper.OH;
import com.solvelin.tengine.context.TContextShare;
import com.solvelin.tengine.gl.XGL;
import com.solvelin.tengine.programs.vars.TVariable;

/**
 * T uniform vec3
 */
public class TUniformVec3 extends TUniform {

    private static final long	serialVersionUID	= 6472041032800297071L;

    protected float				x;
    protected float				y;
    protected float				z;


    public TUniformVec3() {
        // Empty
    }

    /**
     * The alpha of the colour int is dropped; only red, green and blue are stored.
     */
    public TUniformVec3(@ColorInt int color) {
        set(color);
    }

    public TUniformVec3(float x, float y, float z) {
        set(x, y, z);
    }


    //------------------------------  _/_/_/ _/_/_/
    //------------------------------ _/       _/
    //------------------------------ _/       _/
    //------------------------------ _/       _/
    //------------------------------  _/_/_/ _/

    @ColorInt
    public int getAsColor() {
        // Multiplies by 255 and truncates, e.g. x=0.5 gives 127, not 128. The alpha is always 255
        // whatever was set.
        return Color.argb(255, (int) (x * 255), (int) (y * 255), (int) (z * 255));
    }


    //------------------------------ _/_/_/     _/_/_/   _/_/   _/_/_/
    //------------------------------ _/    _/ _/       _/    _/   _/
    //------------------------------ _/_/_/     _/_/   _/_/_/_/   _/
    //------------------------------ _/             _/ _/    _/   _/
    //------------------------------ _/       _/_/_/   _/    _/   _/

    public void set(@NonNull TUniformVec3 value) {
        // Copies the components from another instance; after that the two change independently.
        x = value.x;
        y = value.y;
        z = value.z;
    }

    /**
     * Each channel becomes channel/255, e.g. red 255 gives 1.0 and red 51 gives about 0.2. The
     * alpha channel is ignored.
     */
    public void set(@ColorInt int color) {
        x = Color.red(color) / 255f;
        y = Color.green(color) / 255f;
        z = Color.blue(color) / 255f;
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }


    //------------------------------ _/    _/ _/_/_/ _/_/_/ _/        _/_/_/ _/_/_/   _/_/_/
    //------------------------------ _/    _/   _/     _/   _/        _/     _/    _/
    //------------------------------ _/    _/   _/     _/   _/        _/_/_/ _/_/_/   _/_/_/
    //------------------------------ _/    _/   _/     _/   _/        _/     _/            _/
    //------------------------------   _/_/   _/_/_/ _/_/_/ _/_/_/_/ _/_/_/ _/       _/_/_/

    @Override
    public void use(@NonNull TContextShare shareContext) {
        // Looks up the location for this shared context and uploads nothing when it equals
        // LOCATION_UNUSED.
        Integer loc = locationGPUIDs.get(shareContext);
        if (loc != LOCATION_UNUSED)
            XGL.glUniform3f(loc, x, y, z);
    }

    @Override
    public TVariable duplicate() {
        // Returns a new instance built from the current x, y and z through the three-float
        // constructor.
        return new TUniformVec3(x, y, z);
    }

    /**
     * With floatToIntBits, NaN components compare equal, and 0.0f differs from -0.0f.
     */
    @Override
    public boolean equals(Object o) {
        // Compares the bit patterns per component, consistent with hashCode.
        return o instanceof TUniformVec3 && Float.floatToIntBits(((TUniformVec3) o).x) == Float.floatToIntBits(x) && Float.floatToIntBits(((TUniformVec3) o).y) == Float.floatToIntBits(y) && Float.floatToIntBits(((TUniformVec3) o).z) == Float.floatToIntBits(z);
    }

    @Override
    public int hashCode() {
        return OH.hash(OH.hash(x), OH.hash(y), OH.hash(z));
    }


    //------------------------------ _/_/_/_/_/ _/_/_/   _/_/_/  _/    _/    _/_/_/ _/_/_/
    //--------------------------^^      _/  _/     _/   _/     _/    _/     _/     _/
    //------------------------------   _/   _/_/_/ _/_/_/   _/_/_/     _/   _/     _/
    //------------------------------ _/     _/     _/  _/      _/    _/    _/     _/
    //------------------------------ _/     _/     _/   _/_/_/ _/  _/     _/_/_/ _/

    @Override
    public String toString() {
        // type [name] x,y,z=0.12,0.32,0.89
        return OH.format(this, "%s, x,y,z=%.2f,%.2f,%.2f", _nameInfo(), x, y, z);
    }

    /**
     * Reported as vec3 whether the values were set as a plain vector or as a colour, matching the
     * glUniform3f upload.
     */
    @NonNull
    @Override
    public String getType() {
        return "vec3";
    }
}
