/*
 * Turns the twirl filter into a tool with angle, radius and center controls. The Info returned by
 * getNewInfo creates tools through the private constructor, returns six presets and overrides
 * getHue to return 0. onCreateBottomMenu reads the target bounds once and uses them to size the
 * radius and center ranges. The radius and center listeners write pixel values straight into the
 * filter's uniforms and then call refresh. The center option is also kept in a transient field.
 */
package com.solvelin.TextureEditor.tools.filters;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.TwirlFilter;
import com.solvelin.TextureEditor.filters.abstracts.Filter;
import com.solvelin.TextureEditor.tools.opts.DegreesOpt;
import com.solvelin.TextureEditor.tools.opts.PixelsOpt;
import com.solvelin.TextureEditor.tools.opts.PixelsXYOpt;
import com.solvelin.TextureEditor.tools.opts.listeners.OnChangedFloatListener;
import com.solvelin.appsupport.components.menu.MenuBuilder;
import com.solvelin.appsupport.helper.MH;

public class TwirlTool extends FilterTool<TwirlFilter> {

	private static final long serialVersionUID = -4929403500049722L;

	public static Info<TwirlFilter> getNewInfo() {
		return new Info<TwirlFilter>(R.string.t_Twirl, "Twirl", "5") {
			private static final long serialVersionUID = 4093624776539522410L;

			@NonNull
			public FilterTool createTool(@Nullable Layer layer, @Nullable Filter.PresetBase<TwirlFilter> preset) {
				return new TwirlTool(layer, preset);
			}

			// @Size(min = 1) declares that the returned array is never empty; six presets are
			// returned here.
			@NonNull
			@Size(min = 1)
			public TwirlFilter.Preset[] getPresets() {
				return new TwirlFilter.Preset[]{
						new TwirlFilter.Preset(R.string.Lollipop, "Lollipop", 0.5f, 0.5f, 0.4f, 360 * 4f),
						new TwirlFilter.Preset(R.string.Splash, "Splash", 0.5f, 0, 1, 120),
						new TwirlFilter.Preset(R.string.Revolve, "Revolve", 0.5f, 0.5f, 0.5f, 360),
						new TwirlFilter.Preset(R.string.Whirl, "Whirl", 0.5f, 0.5f, 0.9f, 800),
						new TwirlFilter.Preset(R.string.Flag, "Flag", 0.5f, 0.5f, 1, 75),
						new TwirlFilter.Preset(R.string.Black_Hole, "Black Hole", 0.5f, 0.5f, 1, 280),
				};
			}

			@Override
			public int getHue() {
				return 0;
			}
		};
	}

	private TwirlTool(@Nullable Layer layer, @Nullable Filter.PresetBase<TwirlFilter> preset) {
        super(getNewInfo(), layer, preset);
    }

    /**
     * This override only calls FilterTool.onCreate and adds no behavior of its own.
     */
    @Override
    public void onCreate(@NonNull CreateReason reason) {
        super.onCreate(reason);
    }

    @Override
    public @NonNull MenuBuilder onCreateBottomMenu(@NonNull MenuBuilder mBS) {
        // The bounds are read a single time here; the radius and center ranges below depend on
        // them and are not recomputed if the target changes later.
        Rect targetBounds = _getTargetBounds();
        float tw = targetBounds.width();
        float th = targetBounds.height();
        // The angle option spans -1800 to 1800 degrees, five full turns each way. It is declared
        // with the RADIANS unit and bound directly to u_angle.
        return mBS
                .add(new DegreesOpt(getString(R.string.t_Angle), null, 0,
                        -360 * 5, 360 * 5, filter.u_angle, DegreesOpt.Unit.RADIANS, this))
                .add(new PixelsOpt(getString(R.string.t_Radius), null,
                        filter.u_radius_c.get(), 1, 2 * Math.max(tw, th),
                        new OnChangedFloatListener() {
                            @Override
                            public void onChanged(float value) {
                                // The pixel value is stored as is in u_radius_c. The slider runs
                                // from 1 to twice the larger side, so an 800x600 target allows
                                // radii from 1 to 1600.
                                filter.u_radius_c.set(value);
                                refresh();
                            }
                        })
                )
                // center may be moved up to half the target size beyond each edge
                .add(optCenter = new PixelsXYOpt(getString(R.string.t_Center), R.drawable.ic_gps_fixed_black_24dp,
                        filter.u_center_cc.getX(), MH.mix(-0.5f, targetBounds.left, targetBounds.right), MH.mix(1.5f, targetBounds.left, targetBounds.right),
                        filter.u_center_cc.getY(), MH.mix(-0.5f, targetBounds.top, targetBounds.bottom), MH.mix(1.5f, targetBounds.top, targetBounds.bottom),
                        new PixelsXYOpt.OnChange() {
                            @Override
                            public void onChange(float valueX, float valueY,
                                                 @NonNull PixelsXYOpt.ChangeSource source) {
                                // Both coordinates are stored together whatever the ChangeSource
                                // is. For a target spanning 100 to 900 horizontally, X can range
                                // from -300 to 1300.
                                filter.u_center_cc.set(valueX, valueY);
                                refresh();
                            }
                        })
                )
                ;
    }

    /**
     * Set while onCreateBottomMenu runs. Because the field is transient it is excluded from
     * serialization and is null after deserialization until the menu is built again.
     */
    private transient PixelsXYOpt optCenter;
}
