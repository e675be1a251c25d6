/*
 * Provides a shortcuts-based effects tool with no target layer, plus a static helper that ends a
 * filter preset preview. stopPresetPreview removes any FilterTool from the toolchain, slides the
 * presets bar out of view and hides it once the animation ends, then clears the selected filter.
 */
package com.solvelin.TextureEditor.tools;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.tools.abstracts.ShortcutsTool;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.tools.filters.FilterTool;
import com.solvelin.TextureEditor.tools.shortcuts.FilterShortcut;

public class FiltersTool extends ShortcutsTool{
    private static final long serialVersionUID = 5579163871489416914L;

    public static Info<Layer> getNewInfo(){
        return new Info<Layer>(R.string.t_Effects, R.drawable.ic_brush_magic_black_24dp, "Effects", "main menu"){
            private static final long serialVersionUID = 3349637105808335277L;

            @NonNull
            @Override
            public FiltersTool createTool(@Nullable Layer layerTarget){
                return new FiltersTool();
            }
        };
    }

    public static void stopPresetPreview(){
        final AppCompatActivity context = TEApplication.getEditor();
        // Removes any active FilterTool from the toolchain before the bar is hidden.
        Tool.getToolchain().removeFrom(FilterTool.class);
        final View v = context.findViewById(R.id.presets_bar);
        // The bar may not exist in the current layout; in that case only the toolchain and the
        // filter selection are reset.
        if(v != null){
            // Cancels any animation still running on the bar, so it does not clash with the
            // slide-down.
            v.clearAnimation();
            Animation out = AnimationUtils.loadAnimation(context, R.anim.filter_presets_slide_down);
            out.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation){
                }

                @Override
                public void onAnimationEnd(Animation animation){
                    // The bar is set to GONE only at the end, so it stays visible while it slides
                    // away.
                    v.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation){
                }
            });
            v.startAnimation(out);
        }
        // Passing null clears the current filter selection.
        FilterShortcut.selectFilter(null);
    }

    public FiltersTool(){
        super(getNewInfo());
    }
}
