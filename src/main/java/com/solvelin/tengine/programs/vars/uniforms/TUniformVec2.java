/*
 * Stores two floats and uploads them as a GLSL vec2 uniform with glUniform2f during use(). The
 * setters overwrite the components in place, while getPointF and duplicate hand out separate
 * objects. equals and hashCode both go through the components, so the pair can serve as a map key.
 */
package com.solvelin.tengine.programs.vars.uniforms;

import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Size;

import com.solvelin.appsupport.helper.OH;
import com.solvelin.tengine.context.TContextShare;
import com.solvelin.tengine.gl.XGL;
import com.solvelin.tengine.programs.vars.TVariable;

/**
 * TUniformVec2
 */
public class TUniformVec2 extends TUniform {

    private static final long	serialVersionUID	= -7536929367636392292L;

    protected float				x;
    protected float				y;


    public TUniformVec2() {
        // Empty
    }

    public TUniformVec2(float x, float y) {
        set(x, y);
    }


    public void set(@NonNull TUniformVec2 value) {
        x = value.x;
        y = value.y;
    }

    public void set(@NonNull PointF p) {
        set(p.x, p.y);
    }

    /**
     * Reads only indices 0 and 1, so extra elements are ignored. An array shorter than two throws
     * ArrayIndexOutOfBoundsException before anything is assigned.
     */
    public void set(@Size(2) float[] arr) {
        set(arr[0], arr[1]);
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }


    //------------------------------  _/_/_/ _/_/_/
    //------------------------------ _/       _/  
    //------------------------------ _/       _/  
    //------------------------------ _/       _/   
    //------------------------------  _/_/_/ _/    

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    /**
     * Builds a new PointF on each call, so changing the returned point does not change this
     * uniform.
     */
    @NonNull
    public PointF getPointF() {
        return new PointF(x, y);
    }


    /**
     * Treats x and y as width and height, e.g. x=4, y=2.5 gives 10.
     */
    public float getArea() {
        return x * y;  // w * h
    }

    public float getMax() {
        return Math.max(x, y);
    }


    //------------------------------ _/    _/ _/_/_/ _/_/_/ _/        _/_/_/ _/_/_/   _/_/_/
    //------------------------------ _/    _/   _/     _/   _/        _/     _/    _/
    //------------------------------ _/    _/   _/     _/   _/        _/_/_/ _/_/_/   _/_/_/
    //------------------------------ _/    _/   _/     _/   _/        _/     _/            _/
    //------------------------------   _/_/   _/_/_/ _/_/_/ _/_/_/_/ _/_/_/ _/       _/_/_/

    @Override
    public void use(@NonNull TContextShare shareContext) {
        // The location is looked up per shared context, so one uniform can be bound in several
        // contexts. Nothing is sent when the stored location equals LOCATION_UNUSED.
        Integer loc = locationGPUIDs.get(shareContext);
        if (loc != LOCATION_UNUSED)
            XGL.glUniform2f(loc, x, y);
    }

    /**
     * Returns a new instance built from the current x and y through the two-float constructor.
     */
    @Override
    public TVariable duplicate() {
        return new TUniformVec2(x, y);
    }

    /**
     * Because floatToIntBits is used, two NaN components compare equal, while 0.0f and -0.0f do
     * not.
     */
    @Override
    public boolean equals(Object o) {
        // Compares the bit patterns, consistent with hashCode.
        return o instanceof TUniformVec2 && Float.floatToIntBits(((TUniformVec2) o).x) == Float.floatToIntBits(x) && Float.floatToIntBits(((TUniformVec2) o).y) == Float.floatToIntBits(y);
    }

    @Override
    public int hashCode() {
        return OH.hash(OH.hash(x), OH.hash(y));
    }


    //------------------------------ _/_/_/_/_/ _/_/_/   _/_/_/  _/    _/    _/_/_/ _/_/_/
    //--------------------------^^      _/  _/     _/   _/     _/    _/     _/     _/
    //------------------------------   _/   _/_/_/ _/_/_/   _/_/_/     _/   _/     _/
    //------------------------------ _/     _/     _/  _/      _/    _/    _/     _/
    //------------------------------ _/     _/     _/   _/_/_/ _/  _/     _/_/_/ _/

    @Override
    public String toString() {
        // type [name] x,y=0.12,0.32
        return OH.format(this, "%s, x,y=%.2f,%.2f", _nameInfo(), x, y);
    }

    @NonNull
    @Override
    public String getType() {
        return "vec2";
    }
}
