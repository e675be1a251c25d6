/*
 * Adds one fully transparent color layer that covers the whole document canvas. All of the work
 * happens in onPrepare: the layer is built from the document's canvas width and height, then
 * handed to the command executor as an AddLayerCommand.
 */
package com.solvelin.TextureEditor.tools;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.commands.AddLayerCommand;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.ColorLayer;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.tools.abstracts.Tool;

public class EmptyLayerTool extends Tool<Layer, Tool.Info<Layer>>{
    public static final long serialVersionUID = -2845022426574894354L;

    public static Info<Layer> getNewInfo(){
        return new Info<Layer>(R.string.t_Empty_layer, R.drawable.ic_photo_add_black_24dp, "$labelOpt_New_empty_layer", "main menu"){
            private static final long serialVersionUID = 7221734662026136287L;

            @NonNull
            @Override
            public EmptyLayerTool createTool(@Nullable Layer singleLayerTarget){
                return new EmptyLayerTool();
            }
        };
    }

    private EmptyLayerTool(){
        super(getNewInfo());
    }

    @Override
    public boolean onPrepare(){
        Document doc = getDocument();
        // The layer gets the canvas width and height with a transparent fill, so it covers the
        // canvas without changing how the image looks.
        ColorLayer layer = new ColorLayer(doc.getCanvasWidth(), doc.getCanvasHeight(), Color.TRANSPARENT);
        executeUsync(new AddLayerCommand<>(layer));
        // Returns false once the add-layer command is queued, the same pattern GalleryTool uses in
        // its onPrepare.
        return false;
    }
}
