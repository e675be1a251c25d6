/*
 * Builds an eraser on the drawing tool by giving DrawTool's constructor the target layer and a
 * true flag. Its info guards creation like the fill tools do: a lone layer is selected
 * automatically, and with several layers an existing selection is required, otherwise a toast is
 * shown and validation fails.
 */
package com.solvelin.TextureEditor.tools;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.tools.abstracts.Tool;

/**
 * Erases pixels of the target layer.
 *
 * @see DrawTool
 */
public class EraserTool extends DrawTool{
    private static final long serialVersionUID = -906466293616140310L;

    public static Info<Layer> getNewInfo(){
        return new Info<Layer>(R.string.t_Eraser, R.drawable.ic_eraser_black_32dp, "Eraser", "layer menu"){
            private static final long serialVersionUID = 7006688506814724710L;

            @Override
            public boolean validate(@NonNull Document document){
                // if single layer active, select it
                if(document.getLayers().size() == 1){
                    document.setSelectedLayer(document.getLayers().get(0));
                } else{
                    // Fails validation only when there are several layers and no selection, so a
                    // document with one layer never reaches this toast.
                    if(document.getSelectedLayer() == null){
                        TEApplication.getEditor().toast(R.string.t_tool_Erase_empty_selection_toast, true);
                        return false;
                    }
                }
                return true;
            }

            @NonNull
            @Override
            public Tool createTool(@Nullable Layer singleLayerTarget){
                // A null target stops creation with no message, because the eraser always needs
                // one layer.
                if(singleLayerTarget == null)
                    throw new IllegalArgumentException();
                return new EraserTool(singleLayerTarget);
            }

        };
    }

    public EraserTool(@NonNull Layer targetLayer){
        // Each EraserTool calls getNewInfo again, so each instance receives its own info object.
        super(getNewInfo(), targetLayer, true);
    }
}
