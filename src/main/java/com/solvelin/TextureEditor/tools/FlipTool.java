package com.solvelin.TextureEditor.tools;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.tools.abstracts.Tool;

/**
 * Flip is a transform that starts mirrored horizontally in ROTATE_AND_SCALE mode, so the user can
 * still rotate or scale before confirming.
 */
public class FlipTool extends TransformTool{
    private static final long serialVersionUID = -2485626047517619488L;

    public static Info<Layer> getNewInfo(){
        return new Info<Layer>(R.string.t_Flip, R.drawable.ic_flip_black_24dp, "Flip", "layer menu"){
            private static final long serialVersionUID = -7847297804536573046L;

            @NonNull
            @Override
            public Tool createTool(@Nullable Layer singleLayerTarget){
                return new FlipTool(singleLayerTarget);
            }
        };
    }

    public FlipTool(@Nullable Layer targetLayer){
        super(getNewInfo(), targetLayer, Mode.ROTATE_AND_SCALE, false);
    }

    @Override
    public void onCreate(@NonNull CreateReason createReason){
        super.onCreate(createReason);

        // Negating the horizontal scale mirrors the layer, e.g. 1 becomes -1. Changes kept over an
        // interface recreation are already mirrored; the menu is rebuilt so its scale shows the flip.
        if (createReason != CreateReason.INTERFACE_RECREATION) {
            getChanges().scaleX *= -1;
            _recreateBottomView();
        }
    }

}
