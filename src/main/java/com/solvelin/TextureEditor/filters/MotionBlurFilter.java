/*
 * Blurs along a combined move, zoom and rotation by applying one small transform step repeatedly.
 * The constructor stores four values in uniforms. _updateMatrix reads them with the resolution in
 * u_res_c and derives an iteration count and a per-step matrix. It hands these to
 * TransformedMergeFilter through u_iterations and _setMatrix. Preset captures the four values and
 * builds a new filter for each request.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.abstracts.TransformedMergeFilter;
import com.solvelin.appsupport.helper.MH;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;

/*
 - do n iterations on transformed matrixes
 */
public class MotionBlurFilter extends TransformedMergeFilter {
    public static final long serialVersionUID = -3164230317760443953L;

    public TUniformFloat u_moveAngleDeg = new TUniformFloat(); // angle in deg
    public TUniformFloat u_moveDistance_c = new TUniformFloat(); // distance in pixels
    public TUniformFloat u_zoom = new TUniformFloat(); // zoom as natural log of the scale factor
    public TUniformFloat u_rotationDeg = new TUniformFloat(); // rotation in degrees

    // region CONSTRUCTORS
    @Keep
    MotionBlurFilter() {}

    public MotionBlurFilter(float moveDistance_c, float moveAngleDeg, float zoom, float rotationDeg) {
        super(null, true, 1, 0, 1);
        u_moveAngleDeg.set(moveAngleDeg);
        u_moveDistance_c.set(moveDistance_c);
        u_zoom.set(zoom);
        u_rotationDeg.set(rotationDeg);
    }
    // endregion CONSTRUCTORS

    @Override
    protected void _updateMatrix() {

        float w = u_res_c.getX(), h = u_res_c.getY();
        float l = Math.max(w, h);
        // d is half the image diagonal, and l is the longer side.
        float d = (float) Math.sqrt(w * w + h * h) / 2;
        float dist = u_moveDistance_c.get();
        float rot = MH.radFromDeg(u_rotationDeg.get());
        float zoom = (float) Math.exp(u_zoom.get());

        // correctly set the number of needed iterations (at least 1; compute minimum determiner, depending on vector:zoom:rotation)
        int iter = MH.clamp((int) Math.max(Math.max(dist / 2, rot * d), (zoom - 1) * l / 2), 1, 50);
        u_iterations.set(iter);

        // compute vars
        zoom = (float) Math.exp(u_zoom.get() / iter);
        // The move is expressed relative to d, then split evenly across iterations.
        double mx = Math.cos(MH.radFromDeg(u_moveAngleDeg.get())) * dist / d;
        double my = Math.sin(MH.radFromDeg(u_moveAngleDeg.get())) * dist / d;
        float rotStep = u_rotationDeg.get() / iter;

        Matrix m = new Matrix();

        // Moving the centre (0.5, 0.5) to the origin first makes the rotation and scale pivot on
        // the image centre. The final translate puts the centre back and adds one move step.
        m.postTranslate(-.5f, -.5f);
        m.postRotate(rotStep);
        m.postScale(zoom, zoom);

        m.postTranslate((float) mx / iter + .5f, (float) my / iter + .5f);

        _setMatrix(m);
    }

    public static class Preset extends Filter.PresetBase<MotionBlurFilter> {
        public static final long serialVersionUID = 5216210363174695066L;

        public Preset(@StringRes int labelRes, @NonNull String shortId, final float moveDistance_c, final float moveAngleDeg, final float zoom, final float rotationDeg) {
            super(labelRes, shortId, new FilterGenerator<MotionBlurFilter>() {
                private static final long serialVersionUID = -8794745537167556365L;

                @Override
                public MotionBlurFilter generate(@NonNull Rect docSize) {
                    return new MotionBlurFilter(moveDistance_c, moveAngleDeg, zoom, rotationDeg);
                }
            });
        }
    }
}
