package com.solvelin.TextureEditor.filters;

import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.filters.helpers.FilterFunctions;
import com.solvelin.TextureEditor.filters.helpers.FilterPassQueue;
import com.solvelin.tengine.programs.TProgram;
import com.solvelin.tengine.programs.vars.TVariable;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec2;
import com.solvelin.tengine.programs.vars.uniforms.TUniformVec3;

import java.io.Serializable;

/**
 * A filter that is a single shader pass. The shader sources are molds that the snippet helpers
 * below help assemble.
 */
public class FilterProgram extends TProgram implements Filter {
    // ###########################################################################################
    // ############################   ENUMS   ####################################################
    // ###########################################################################################

    public static enum AliasingLevel {
        /** fragment shader reads neither canvas (XC) nor aliased (XA) coordinates */
        NONE,
        /** fragment shader reads canvas (XC) coordinates */
        CANVAS,
        /** fragment shader reads aliased (XA) coordinates */
        CANVAS_VIEW
    }

    // ###########################################################################################
    // ############################   CONSTANTS   ################################################
    // ###########################################################################################

    @NonNull
    private static final String BASE_FRAGMENT_SHADER_MOLD =
            "varying vec2 v_coord_uu;\n" +
                    "\n" +
                    "void main() {\n" +
                    "    vec2 coordXC_uu = " + CODE_coordXC_uu("v_coord_uu") + ";\n" +
                    "    \n" +
                    "    gl_FragColor = texture2D(u_texture, v_coord_uu);\n" +
                    "}";
    public interface LabeledIdEnum {
        int getId();

        @StringRes
        int getLabelRes();
    }

    // ###########################################################################################
    // ############################   VARS  ######################################################
    // ###########################################################################################

    public static final long serialVersionUID = -3198041656587317534L;

    /**
     * Where the canvas area starts inside the stored texture, in canvas pixels. It is set by
     * setResAlias and, being draw-time, is skipped by offsetLocationVars.
     */
    @TProgram.DrawTime
    public TUniformVec2 u_loc_cc = new TUniformVec2();
    @TProgram.DrawTime
    public TUniformVec2 u_res_c = new TUniformVec2();
    /**
     * The snippets multiply unit coordinates by this size. It must be the size of the texture that
     * the unit coordinates span, which may be larger than u_res_c when the store has padding.
     */
    @TProgram.DrawTime
    public TUniformVec2 u_storeRes_c = new TUniformVec2();

    @TProgram.DrawTime
    public TUniformVec2 u_loc_ac = new TUniformVec2();
    @TProgram.DrawTime
    public TUniformVec2 u_res_a = new TUniformVec2();
    @TProgram.DrawTime
    public TUniformVec2 u_storeRes_a = new TUniformVec2();

    /**
     * x and y come from the rounded aliased sizes. z comes from the unrounded scales, so z can
     * differ slightly from sqrt(x * y).
     */
    @TProgram.DrawTime
    /* x = aliasing scale x (aliased width / canvas width) //
       y = aliasing scale y (aliased height / canvas height) //
       z = aliasing scale avg (sqrt(aliasScaleX * aliasScaleY)) */
    public TUniformVec3 u_resACR = new TUniformVec3();

    /**
     * Not draw-time, a TUniformVec2 and ending in _cc, so offsetLocationVars shifts it. Its value
     * persists across shifts.
     */
    @Keep
    public TUniformVec2 u_origin_cc = new TUniformVec2(0, 0);

    // ###########################################################################################
    // ###########################   SUBCLASSES   ################################################
    // ###########################################################################################

    public static abstract class FilterGenerator<F> implements Serializable {
        private static final long serialVersionUID = 652967256267467212L;

        /**
         * Builds a filter fitted to the given bounds, so that presets stored in relative units
         * become canvas-pixel values.
         */
        public abstract F generate(@NonNull Rect rect);
    }

    // ###########################################################################################
    // ############################   CODE SNIPPETS  ############################################
    // ###########################################################################################

    /**
     * Convert from any coordinates of type
     * _uu (unit-coords x unit-coords)
     * _au (unit-coords x aliased-coords)
     * _cu (canvas-coords x unit-coords)
     * _cc (canvas-coords x canvas-coords)
     * _ac (aliased-coords x canvas-coords)
     * to canvasXMainFBO (for accessing MainFBO)
     *
     * @param coord_cc Name of fragment-var or code-snippet to convert (e.g. "v_coord_uu" or "someVec2Var" or "(0.5, 0.5)" or ...)
     * @return XC part of the shader
     */
    @NonNull
    protected static String CODE_coordXC_cc(@NonNull String coord_cc) {
        // final XC code
        String code = "(u_loc_cc + floor({coord_uu} * u_storeRes_c) + 0.5 /*XC*/)";

        // replace "{coord_uu}" placeholder
        code = code.replace("{coord_uu}", coord_cc);

        return code;
    }

    /**
     * Convert from any coordinates of type
     * ...
     * _ac (aliased-coords x canvas-coords)
     * ...
     * to canvasXAliasedFBO (for accessing AliasedFBO)
     *
     * @param coord_ac Name of fragment-var or code-snippet to convert (e.g. "v_coord_uu" or "someVec2Var" or "(0.5, 0.5)" or ...)
     * @return XA part of the shader
     */
    @NonNull
    protected static String CODE_coordXA_ac(@NonNull String coord_ac) {
        // final XA code
        String code = "(u_loc_ac + floor({coord_uu} * u_storeRes_a) + 0.5 /*XA*/)";

        // replace "{coord_uu}" placeholder
        code = code.replace("{coord_uu}", FilterFunctions.expr(coord_ac));

        return code;
    }


    /**
     * Convert from any coordinates of type
     * ...
     * _cu (canvas-coords x unit-coords)
     * ...
     * to canvasXMainFBO (for accessing MainFBO)
     *
     * @param coord_cu Name of fragment-var or code-snippet to convert (e.g. "v_coord_cu" or "someVec2Var" or "(0.5, 0.5)" or ...)
     * @return XC part of the shader
     */
    @NonNull
    protected static String CODE_coordXC_cu(@NonNull String coord_cu) {
        // final XC code
        String code = "(floor({coord_uu} * u_storeRes_c) + 0.5 /*XC*/)";

        // replace "{coord_uu}" placeholder
        code = code.replace("{coord_uu}", FilterFunctions.expr(coord_cu));

        // No u_loc_cc term, so the result counts pixels from the start of the stored texture.
        // Example: x 0.25 with u_storeRes_c.x 200 gives 50.5.
        return code;
    }

    /**
     * Convert from any coordinates of type
     * ...
     * _au (aliased-coords x unit-coords)
     * ...
     * to canvasXAliasedFBO (for accessing AliasedFBO)
     *
     * @param au Name of fragment-var or code-snippet to convert (e.g. "v_coord_au" or "someVec2Var" or "(0.5, 0.5)" or ...)
     * @return XA part of the shader
     */
    @NonNull
    protected static String CODE_coordXA_au(@NonNull String au) {
        // final XA code
        String code = "(floor({coord_uu} * u_storeRes_a) + 0.5 /*XA*/)";

        // replace "{coord_uu}" placeholder
         code = code.replace("{coord_uu}", FilterFunctions.expr(au));

        // Aliased counterpart of CODE_coordXC_cu. Example: x 0.25 with u_storeRes_a.x 80 gives
        // 20.5.
        return code;
    }

    /**
     * Convert from any coordinates of type
     * ...
     * _uu (unit-coords x unit-coords)
     * ...
     * to unit coordinates snapped to the canvas pixel centers
     *
     * @param coord_uu Name of fragment-var or code-snippet to convert (e.g. "v_coord_uu" or "someVec2Var" or "(0.5, 0.5)" or ...)
     * @return full XC part of the shader (...floor...)
     */
    @NonNull
    protected static String CODE_coordXC_uu(@NonNull String coord_uu) {
        // final XC code
        String code = "((floor({coord_uu} * u_storeRes_c) + 0.5) / u_storeRes_c /*XC*/)";

        // replace "{coord_uu}" placeholder
        code = code.replace("{coord_uu}", FilterFunctions.expr(coord_uu));

        // Snaps to the nearest texel centre and stays in unit space, so texture2D reads exactly
        // one canvas texel. Example: x 0.537 with u_storeRes_c.x 100 gives (53 + 0.5) / 100 =
        // 0.535.
        return code;
    }

    /**
     * Convert from any coordinates of type
     * ...
     * _uu (unit-coords x unit-coords)
     * ...
     * to unit coordinates snapped to the aliased pixel centers
     *
     * @param coord_uu Name of fragment-var or code-snippet to convert (e.g. "v_coord_uu" or "someVec2Var" or "(0.5, 0.5)" or ...)
     * @return XA part of the shader
     */
    @NonNull
    protected static String CODE_coordXA_uu(@NonNull String coord_uu) {
        // final XA code
        String code = "((floor({coord_uu} * u_storeRes_a) + 0.5) / u_storeRes_a /*XA*/)";

        // replace "{coord_uu}" placeholder
        code = code.replace("{coord_uu}", FilterFunctions.expr(coord_uu));

        // Same snapping against the aliased store size. Example: x 0.537 with u_storeRes_a.x 50
        // gives (26 + 0.5) / 50 = 0.53.
        return code;
    }

    /**
     * <p>
     * Convert from any coordinates of type
     * _cc (canvas-coords x canvas-coords)
     * to unit coordinates
     * </p>
     *
     * @param coord_cc Name of fragment-var or code-snippet to convert (e.g. "v_coord_uu" or "someVec2Var" or "(0.5, 0.5)" or ...)
     * @return UV part of the shader
     */
    @NonNull
    protected static String CODE_coordFromCc_uu(@NonNull String coord_cc) {
        // final UV code
        String code = "(({coord_cc} - u_loc_cc) / u_storeRes_c)";

        // replace "{coord_cc}" placeholder
        code = code.replace("{coord_cc}", FilterFunctions.expr(coord_cc));

        // Undoes CODE_coordXC_cc apart from the snapping. Example: 60.5 with u_loc_cc 10 and
        // u_storeRes_c 100 gives 0.505.
        return code;
    }

    /**
     * Convert from any coordinates of type
     * _ac (aliased-coords x canvas-coords)
     * to unit coordinates
     *
     * @param coord_ac Name of fragment-var or code-snippet to convert (e.g. "v_coord_uu" or "someVec2Var" or "(0.5, 0.5)" or ...)
     * @return UV part of the shader
     */
    @NonNull
    protected static String CODE_coordFromAc_uu(@NonNull String coord_ac) {
        // final UV code
        String code = "(({coord_ac} - u_loc_ac) / u_storeRes_a)";

        // replace "{coord_ac}" placeholder
        code = code.replace("{coord_ac}", FilterFunctions.expr(coord_ac));

        // Undoes CODE_coordXA_ac apart from the snapping. Example: 30.5 with u_loc_ac 5 and
        // u_storeRes_a 50 gives 0.51.
        return code;
    }

    /**
     * Convert from any coordinates of type
     * _cu (canvas-coords x unit-coords)
     * to unit coordinates
     *
     * @param coord_cu Name of fragment-var or code-snippet to convert (e.g. "v_coord_uu" or "someVec2Var" or "(0.5, 0.5)" or ...)
     * @return UV part of the shader
     */
    @NonNull
    protected static String CODE_coordFromC_u(@NonNull String coord_cu) {
        // final UV code
        String code = "({coord_cu} / u_storeRes_c)";

        // replace "{coord_cu}" placeholder
        code = code.replace("{coord_cu}", FilterFunctions.expr(coord_cu));

        // Only divides by the store size; no location is subtracted. Example: 50.5 / 200 = 0.2525.
        return code;
    }

    /**
     * Convert from any coordinates of type
     * _au (aliased-coords x unit-coords)
     * to unit coordinates
     *
     * @param coord_au Name of fragment-var or code-snippet to convert (e.g. "v_coord_au" or "someVec2Var" or "(0.5, 0.5)" or ...)
     * @return UV part of the shader
     */
    @NonNull
    protected static String CODE_coordFromA_u(@NonNull String coord_au) {
        // final UV code
        String code = "({coord_au} / u_storeRes_a)";

        // replace "{coord_au}" placeholder
        code = code.replace("{coord_au}", FilterFunctions.expr(coord_au));

        // Only divides by the aliased store size. Example: 20.5 / 80 = 0.25625.
        return code;
    }

    // ###########################################################################################
    // ########################   VARS, INIT, GETTERS, SETTERS, ..   ############################
    // ###########################################################################################

    public FilterProgram(@NonNull String vertexMold, @NonNull String fragmentMold) {
        super(vertexMold, fragmentMold);
    }

    /**
     * Pass-through program. The vertex mold copies a_coord_uu into v_coord_uu, and the fragment
     * mold samples the texture there unchanged.
     */
    public static FilterProgram createBase() {
        return new FilterProgram("varying vec2 v_coord_uu;\n\nvoid main() {\n    gl_Position = (u_vertexTransform * a_vertexPosition);\n    v_coord_uu = a_coord_uu;\n}",
                BASE_FRAGMENT_SHADER_MOLD);
    }

    // ###########################################################################################
    // ###############################   PUBLIC METHODS   ########################################
    // ###########################################################################################

    /**
     * Sets canvasXAliasesLocation & canvasXAliasesResolution.
     *
     * @param canvasX              x-coord of the non-aliased area of canvasXAliased. Ex: should be 0 if no padding, padding if one-side padding only
     * @param canvasY              y-coord of the non-aliased area of canvasXAliased. Ex: should be 0 if no padding, padding if one-side padding only
     * @param canvasXAliasedWidth  width of the non-aliased area of canvasXAliased. Ex: should be canvasXResolution.X if no padding, N-2*padding if padding x2
     * @param canvasXAliasedHeight height of the non-aliased area of canvasXAliased. Ex: should be canvasXResolution.Y if no padding, N-2*padding if padding x2
     */
    public void setResAlias(float canvasX, float canvasY, float canvasXAliasedWidth, float canvasXAliasedHeight) {
        // With this overload the aliased space equals the canvas space. Locations, sizes and store
        // sizes get the same values and every ratio is 1, so the XC and XA snippets give identical
        // coordinates.
        u_loc_cc.set(canvasX, canvasY);
        u_res_c.set(canvasXAliasedWidth, canvasXAliasedHeight);
        // The store size equals the area size, so the unit coordinates must span exactly that
        // area, with no padding beyond it.
        u_storeRes_c.set(canvasXAliasedWidth, canvasXAliasedHeight);

        u_loc_ac.set(canvasX, canvasY);
        u_res_a.set(canvasXAliasedWidth, canvasXAliasedHeight);
        u_storeRes_a.set(canvasXAliasedWidth, canvasXAliasedHeight);

        u_resACR.set(1, 1, 1);
    }

    /**
     * Sets canvas and aliased locations & resolutions.
     *
     * @param canvasX           x-coord of the canvas area
     * @param canvasY           y-coord of the canvas area
     * @param canvasWidth       width of the canvas area
     * @param canvasHeight      height of the canvas area
     * @param canvasStoreWidth  width of the texture storing the canvas area
     * @param canvasStoreHeight height of the texture storing the canvas area
     * @param aliasScaleX       horizontal scale of the aliased area relative to the canvas area
     * @param aliasScaleY       vertical scale of the aliased area relative to the canvas area
     */
    public void setResAlias(float canvasX, float canvasY, float canvasWidth, float canvasHeight,
                            float canvasStoreWidth, float canvasStoreHeight, float aliasScaleX, float aliasScaleY) {
        // Sizes are rounded to whole pixels. Example: width 1000 at scale 0.333 gives 333.
        float aliasedWidth = Math.round(canvasWidth * aliasScaleX);
        float aliasedHeight = Math.round(canvasHeight * aliasScaleY);
        float aliasedStoreWidth = Math.round(canvasStoreWidth * aliasScaleX);
        float aliasedStoreHeight = Math.round(canvasStoreHeight * aliasScaleY);

        u_loc_cc.set(canvasX, canvasY);
        u_res_c.set(canvasWidth, canvasHeight);
        u_storeRes_c.set(canvasStoreWidth, canvasStoreHeight);

        // The location is scaled by the ratio of the rounded size, not by aliasScaleX. Example: x
        // 30 with widths 1000 and 333 gives 9.99. canvasWidth and canvasHeight must be non-zero,
        // or this and u_resACR become NaN or infinite.
        u_loc_ac.set(canvasX * aliasedWidth / canvasWidth, canvasY * aliasedHeight / canvasHeight);
        u_res_a.set(aliasedWidth, aliasedHeight);
        u_storeRes_a.set(aliasedStoreWidth, aliasedStoreHeight);

        // Example: scales 0.5 and 2 give z = sqrt(1) = 1, while x and y are the exact rounded
        // ratios.
        u_resACR.set(aliasedWidth / canvasWidth, aliasedHeight / canvasHeight, (float) Math.sqrt(aliasScaleX * aliasScaleY));
    }

    /**
     * Gets aliasing level of Filter
     *
     * @return Aliasing level of Filter
     */
    @NonNull
    public AliasingLevel getFragmentAliasingLevel() {
        // CANVAS wins when both markers appear. The search covers the whole mold text, so a marker
        // inside any string or comment of the shader counts too.
        if (fragmentMold.contains("/*XC*/"))
            return AliasingLevel.CANVAS;
        else if (fragmentMold.contains("/*XA*/"))
            return AliasingLevel.CANVAS_VIEW;
        else
            return AliasingLevel.NONE;
    }

    @Override
    public void queuePasses(@NonNull FilterPassQueue q) {
        // The queue receives this instance itself, as one pass.
        q.add(this);
    }

    // ###########################################################################################
    // #######################################   IMPLEMENTATION   ################################
    // ###########################################################################################

    @Override
    public void offsetLocationVars(float dx, float dy) {
        // Shifts only non-draw-time TUniformVec2 positions whose name ends in _cc. Example: (0, 0)
        // with dx 5 and dy -3 becomes (5, -3). Draw-time locations are left to setResAlias. Scalar
        // sizes such as radii are never moved, and subclass fields like FlareFilter.u_center_cc
        // meet the suffix and type rule.
        for (TVariable f : getVars())
            if (!f.isDrawTime() && f.getName().endsWith("_cc") && f instanceof TUniformVec2) {
                TUniformVec2 v2 = (TUniformVec2) f;
                v2.set(v2.getX() + dx, v2.getY() + dy);
            }
    }

    // ###########################################################################################
    // ###############################   OVERRIDES  ##############################################
    // ###########################################################################################

    @Override
    public void draw() {
        super.draw();
    }

    // ###########################################################################################
    // #######################################   OBJECT METHODS   ################################
    // ###########################################################################################

    @Override
    public FilterProgram duplicate() {
        // Narrows the return type so callers keep a FilterProgram.
        return (FilterProgram) super.duplicate();
    }
}
