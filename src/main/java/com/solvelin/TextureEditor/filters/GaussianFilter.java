/*
 * Blurs the canvas with a Gaussian kernel split into two one-dimensional Convolve1DPass passes,
 * one along x and one along y, each with its own sigma in canvas pixels. Each pass supplies its
 * kernel weights and a radius at which the weights fall to a fixed threshold. The same radius
 * formula is exposed statically, so callers can know the blur extent from sigma alone. queuePasses
 * adds both passes to the queue, x first.
 */
package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.FloatRange;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Convolve1DPass;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.tengine.programs.vars.uniforms.TUniformFloat;

import java.io.Serializable;

public class GaussianFilter implements Filter, Serializable {
    // ###########################################################################################
    // ##########################   CONSTANTS   ##################################################
    // ###########################################################################################

    // y = exp(-(x/sigma)^2 / 2) / sqrt(TAU);
    // ignore values lesser than this (at the limits of the kernel, where kernel value is smallest)
    @FloatRange(from = 0, to = 0)
    private static final double INFLUENCE_WEIGHT_THRESHOLD = 0.03125f;
    /**
     * Normalizes the kernel to a standard normal density; shared by _kernel and the radius formula
     * so both agree on where the threshold is reached.
     */
    private static final double SQRT_TAU = Math.sqrt(Math.PI * 2);

    // ###########################################################################################
    // ############################   VARS   #####################################################
    // ###########################################################################################

    private static final long serialVersionUID = 1161020402544395816L;

    /**
     * Horizontal pass (vertical false); its u_sigma_c holds sigmaX.
     */
    private Pass passX = new Pass(false);
    /**
     * Vertical pass; its u_sigma_c holds sigmaY.
     */
    private Pass passY = new Pass(true);

    // ###########################################################################################
    // ############################   STATIC METHODS   ###########################################
    // ###########################################################################################

    /**
     * Get maximum blur radius a the given sigma. This does not depend on the size of the current canvas.
     *
     * @param sigma Sigma
     * @return Maximum blur radius a the given sigma
     */
    public static float getMaxBlurRadius(float sigma) {
        return _getInfluenceRadius(sigma);
    }

    /**
     * Solves exp(-(r/sigma)^2 / 2) / sqrt(TAU) = INFLUENCE_WEIGHT_THRESHOLD for r, the distance at
     * which _kernel drops to the threshold. With 0.03125 the factor is sqrt(-2 ln(0.0783)), about
     * 2.26, so sigma 4 gives a radius of about 9 canvas pixels.
     */
    private static float _getInfluenceRadius(double sigma) {
        return (float) (sigma * Math.sqrt(-2 * Math.log(INFLUENCE_WEIGHT_THRESHOLD * SQRT_TAU)));
    }

    // ###########################################################################################
    // #################################   INIT  #################################################
    // ###########################################################################################

    @Keep
    GaussianFilter() {
    }
    /**
     * The sigmas go straight into the two passes' uniforms and are lengths in canvas pixels.
     */
    public GaussianFilter(float sigmaX, float sigmaY) {
        setSigma(sigmaX, sigmaY);
    }
    /**
     * Uses the same sigma on both axes for a round blur.
     */
    public GaussianFilter(float sigma) {
        this(sigma, sigma);
    }

    // ###########################################################################################
    // ##################################   GETTERS, SETTERS, ...   ##############################
    // ###########################################################################################

    public float getSigmaX_c() {
        return passX.u_sigma_c.get();
    }
    public float getSigmaY_c() {
        return passY.u_sigma_c.get();
    }

    public void setSigma(float sigma) {
        setSigma(sigma, sigma);
    }
    /**
     * Forwarded to both passes so the two axes treat the bounds alike.
     */
    public void setPreserveBounds(boolean preserveBounds) {
        passX.setPreserveBounds(preserveBounds);
        passY.setPreserveBounds(preserveBounds);
    }
    public void setSigma(float sigmaX, float sigmaY) {
        passX.u_sigma_c.set(sigmaX);
        passY.u_sigma_c.set(sigmaY);
    }

    // ###########################################################################################
    // ###############################   OVERRIDE   ###############################################
    // ###########################################################################################

    @Override
    public void queuePasses(@NonNull FilterPassQueue q) {
        // The x pass is queued ahead of the y pass.
        passX.queuePasses(q);
        passY.queuePasses(q);
    }

    /**
     * Nothing to shift: the filter stores only sigmas, which are sizes rather than canvas
     * positions.
     */
    @Override
    public void offsetLocationVars(float dx, float dy) {
    }

    // ###########################################################################################
    // ################################### OBJECT METHODS   ######################################
    // ###########################################################################################

    @Override
    public int hashCode() {
        return OH.hash(super.hashCode(), passX.hashCode(), passY.hashCode());
    }

    // ###########################################################################################
    // ##############################   DUPLICATE   ##############################################
    // ###########################################################################################

    @Override
    public Filter duplicate() {
        // Rebuilds from the two current sigmas instead of reusing the pass objects.
        return new GaussianFilter(passX.u_sigma_c.get(), passY.u_sigma_c.get());
    }

    // ###########################################################################################
    // #######################   SUBCLASSES   ####################################################
    // ###########################################################################################

    private static class Pass extends Convolve1DPass {
        // ###########################################################################################
        // ###########################   VARS   ######################################################
        // ###########################################################################################

        public static final long serialVersionUID = 5729368649171823340L;

        /**
         * Sigma for this axis in canvas pixels; both _getRadius and _kernel read it, so changing
         * it changes the radius and the weights together.
         */
        TUniformFloat u_sigma_c = new TUniformFloat();

        // ###########################################################################################
        // ###########################   IMPLEMENTATION   ############################################
        // ###########################################################################################

        Pass(boolean vertical) {
            super(vertical);
        }

        @Override
        protected float _getRadius() {
            // Reach of this pass's kernel, from the shared threshold formula.
            return _getInfluenceRadius(u_sigma_c.get());
        }

        @Override
        protected double _kernel(int x) {
            // x is a sample offset in pixels, and dividing by sigma gives the standard normal
            // argument. Example: sigma 2 and x = 2 give d = 1 and weight exp(-0.5) / 2.507, about
            // 0.242.
            double d = x / u_sigma_c.get();
            return Math.exp(-d * d / 2) / SQRT_TAU;  // Math.sqrt(Math.PI * 2)
        }

        @Override
        protected int _getMaxSamplings() {
            // Sampling cap of 20 reported to Convolve1DPass for any sigma.
            return 20;
        }

        @Override
        protected boolean _getPremultiplyAlpha() {
            return true;
        }
    }

    // ###########################################################################################
    // ########################   PRESETS  #######################################################
    // ###########################################################################################

    public static class Preset extends PresetBase<GaussianFilter> {
        public static final long serialVersionUID = -5583335953746941389L;

        public Preset(@StringRes int labelId, @NonNull String name, final float sigma) {
            super(labelId, name, new FilterProgram.FilterGenerator<GaussianFilter>() {
                private static final long serialVersionUID = 7491717039573807863L;

                @Override
                public GaussianFilter generate(@NonNull Rect boundsRect_cc) {
                    // Sigma is fixed per preset and the bounds rectangle is ignored, so the blur
                    // size does not scale with the region.
                    return new GaussianFilter(sigma);
                }
            });
        }
    }
}
