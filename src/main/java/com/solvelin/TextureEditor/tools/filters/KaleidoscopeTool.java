/*
 * Builds the kaleidoscope filter tool: a factory describes it, lists its named presets and creates
 * tool instances, and the tool fills a bottom menu with controls for the filter's settings. Sides
 * and the two angles are bound straight to the filter's values. Centre and radius are stored in
 * target pixels, so their sliders show fractions of the target bounds. Each of those three sliders
 * has its own listener that converts the slider value back to pixels and then calls refresh.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.KaleidoscopeFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.opts.DegreesOpt;
import com.solvelin.TextureEditor.tools.opts.IntOpt;
import com.solvelin.TextureEditor.tools.opts.PercentOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.appsupport.components.menu.MenuBuilder;
import com.solvelin.appsupport.helper.MH;

public class KaleidoscopeTool extends FilterTool<KaleidoscopeFilter> {public static final long serialVersionUID = -7_057_500_330_010_917_320L;
    /**
     * Each call returns a new anonymous Info, and the private constructor calls it again, so every
     * tool instance carries its own descriptor.
     */
    public static Info<KaleidoscopeFilter> getNewInfo() {
        return new Info<KaleidoscopeFilter>(R.string.t_Kaleidoscope, "Kaleidoscope", "5") {private static final long serialVersionUID = -272_634_719_659_787_156L;
            @Override @NonNull
            public FilterTool createTool(@Nullable Layer target, @Nullable Filter.PresetBase<KaleidoscopeFilter> preset) {return new KaleidoscopeTool(target, preset);}
            @Override @NonNull
            public Filter.PresetBase<KaleidoscopeFilter>[] getPresets() {
                // The presets are returned in the order written, as one array built on each call.
                return new KaleidoscopeFilter.Preset[] {
                        new KaleidoscopeFilter.Preset(R.string.Dynamic, "Dynamic", 6, 60f, 120f, .5f, .5f, .5f),
                        new KaleidoscopeFilter.Preset(R.string.Star, "Star", 5, 0f, 180f, .5f, .5f, 2f),
                        new KaleidoscopeFilter.Preset(R.string.Cross, "Cross", 4, 45f, 135f, .5f, .5f, 1f),
                        new KaleidoscopeFilter.Preset(R.string.Psychedelic, "Psychedelic", 10, 0f, 0f, .5f, .5f, .5f),
                        new KaleidoscopeFilter.Preset(R.string.Chain, "Chain", 8, 160f, 0f, .5f, .5f, 1.5f),
                        new KaleidoscopeFilter.Preset(R.string.Glass, "Glass", 7, 75f, 165f, .5f, .5f, 1.2f),
                        new KaleidoscopeFilter.Preset(R.string.Trifecta, "Trifecta", 3, 0f, 0f, .5f, .5f, .5f),
                        new KaleidoscopeFilter.Preset(R.string.Mid_Dunes, "Mid_Dunes", 8, 0f, 270f, .5f, 1f, 1.6f),
                        new KaleidoscopeFilter.Preset(R.string.Late_Rise, "Late_Rise", 5, 180f, 120f, .5f, 0f, .8f),
                        new KaleidoscopeFilter.Preset(R.string.Flipper, "Flipper", 12, 90f, 180f, 1f, 1f, .5f),
                        };
            }
        };
    }

    /**
     * The constructor is private, so tools of this kind are made through the createTool method of
     * the Info returned by getNewInfo.
     */
    private KaleidoscopeTool(@Nullable Layer target, @Nullable Filter.PresetBase<KaleidoscopeFilter> preset) {super(getNewInfo(), target, preset);}


    @Override @Nullable
    public MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder menu) {
        // The bounds are read once, when the menu is built, and the three listeners below keep
        // using these captured values for every later change.
        final Rect tb = _getTargetBounds();
        final float w = tb.width(), h= tb.height();
        // The radius is measured against the shorter side. For a 200×100 target, c is 100, so a
        // stored radius of 50 shows as 0.5, and the slider's upper bound of 2 gives 200.
        final float c = Math.min(w, h);
        // The sides and angle options get the tool itself as their listener. The angle values are
        // already in radians, so DegreesOpt is told the unit rather than being given converted
        // numbers.
        return menu
                .add(new IntOpt(Tool.getString(R.string.t_Sides), R.drawable.ic_data_usage_black_24dp, 0, 12, filter.u_sides, this))
                .add(new DegreesOpt(Tool.getString(R.string.t_Angle), R.drawable.ic_leak_add_black_24dp, filter.u_angleRad, DegreesOpt.Unit.RADIANS, this))
                .add(new DegreesOpt(Tool.getString(R.string.t_Angle2), R.drawable.ic_rotate_left_black_24dp, filter.u_angle2Rad, DegreesOpt.Unit.RADIANS, this))

                .add(new PercentOpt(Tool.getString(R.string.t_Center_X), R.drawable.ic_swap_horiz_black_24dp, (filter.u_center_cc.getX() - tb.left)/w, 0, 1,
                        new OnChangedFloatListener() {@Override public void onChanged(float fv) { filter.u_center_cc.setX(MH.mix(fv, tb.left, tb.right));
                            // The call is qualified with the outer instance so that it reaches the
                            // tool from inside the anonymous listener.
                            KaleidoscopeTool.this.refresh(); }}))
                .add(new PercentOpt(Tool.getString(R.string.t_Center_Y), R.drawable.ic_swap_vert_black_24dp, (filter.u_center_cc.getY() - tb.top)/h, 0, 1,
                        new OnChangedFloatListener() {@Override public void onChanged(float fv) { filter.u_center_cc.setY(MH.mix(fv, tb.top, tb.bottom));
                            KaleidoscopeTool.this.refresh(); }}))

                .add(new PercentOpt(Tool.getString(R.string.t_Radius), R.drawable.ic_size_black_24dp, filter.u_radius_c.get()/c, .01f, 2,
                        new OnChangedFloatListener() {@Override public void onChanged(float fv) { filter.u_radius_c.set(fv * c);
                            KaleidoscopeTool.this.refresh(); }}))
                ;
    }

}
