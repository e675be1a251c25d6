/*
 * Erases a contiguous area by reusing the flood-fill tool with its erase flag set. The tool info
 * checks the document before a tool is made. With exactly one layer, that layer is selected. With
 * several layers, a selected layer must already exist, or the user sees a toast and nothing is
 * created. A tool is only built for a given single target layer.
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
 * Erases a contiguous area, as a fill tool in erase mode.
 *
 * @see FillTool
 */
public class EraseAreaTool extends FillTool{
    private static final long serialVersionUID = 5954876025297341500L;

    public static Info<Layer> getNewInfo(){
        return new Info<Layer>(R.string.t_Erase_area, R.drawable.ic_content_cut_black_24dp, "EraseArea", "layer menu"){
            private static final long serialVersionUID = 1236385162432028439L;

            @Override
            public boolean validate(@NonNull Document document){
                // if single layer active, select it
                if(document.getLayers().size() == 1){
                    document.setSelectedLayer(document.getLayers().get(0));
                } else{
                    // With two or more layers and none selected, the tool is refused, because
                    // there is no clear layer to erase from.
                    if(document.getSelectedLayer() == null){
                        TEApplication.getEditor().toast(R.string.t_tool_EraseArea_empty_selection_toast, true);
                        return false;
                    }
                }
                return true;
            }

            @NonNull
            @Override
            public Tool createTool(@Nullable Layer singleLayerTarget){
                // A null target is rejected, since the fill reads and writes one layer's pixels.
                if(singleLayerTarget == null)
                    throw new IllegalArgumentException("EraseAreaTool only supports single layer application for now");
                return new EraseAreaTool(singleLayerTarget);
            }

        };
    }

    public EraseAreaTool(@NonNull Layer targetLayer){
        // Passing true as the erase flag also makes FillTool start with tolerance 128 instead of
        // 255.
        super(getNewInfo(), targetLayer, true);
    }
}
