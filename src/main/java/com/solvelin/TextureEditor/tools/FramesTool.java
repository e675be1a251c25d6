/*
 * Lets the user pick a frame image, previews it over the whole document and adds it as an image
 * layer on confirm. On a fresh start it copies the document's layers into a draw-override list and
 * fits the view. On every creation it selects the first frame. Each chosen bitmap becomes a
 * canvas-sized texture on the worker: the first time it creates the frame layer and appends it to
 * the overrides, and after that it only swaps the texture.
 */
package com.solvelin.TextureEditor.tools;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.commands.AddLayerCommand;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.ImageLayer;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.system.ScaleMode;
import com.solvelin.tengine.textures.TTexture;

import java.util.ArrayList;

public class FramesTool extends InsertablesTool{
    public static final long serialVersionUID = -8233521089589918381L;

    public static Info<Layer> getNewInfo(){
        return new Info<Layer>(R.string.t_Frames, R.drawable.ic_filter_frames_black_24dp, "Frames", "main menu"){
            private static final long serialVersionUID = -1235912812396964510L;

            @NonNull
            @Override
            public Tool createTool(@Nullable Layer layerTarget){
                return new FramesTool();
            }
        };
    }

    /**
     * Stays null until the first worker task has run, so a quick confirm can find no frame to add.
     */
    private @Nullable ImageLayer frameLayer;
    /**
     * This list is used only for drawing: the document's layers plus the frame preview. It is not
     * transient, so it survives an interface recreation.
     */
    private ArrayList<Layer> overrideLayers;

    public FramesTool(){
        super(getNewInfo(), "frame_", R.drawable.frames_collections_128);
    }

    @Override
    public void onCreate(@NonNull CreateReason createReason){
        super.onCreate(createReason);

        if(createReason != CreateReason.INTERFACE_RECREATION){
            // add overrideLayers
            Document doc = getDocument();
            // A copy of the layer list, so appending the preview frame does not change the
            // document's own layers.
            overrideLayers = new ArrayList<>(doc.getLayers());

            doc.setDrawOverrideLayers(overrideLayers);

            doc.setViewUsync(ScaleMode.FIT);
        }

        // select first frame
        final String instanceType = getInsertableValues()[0];
        Bitmap bitmap = _getInsertableBitmap(_getInsertableIconResId(instanceType), false);
        onButtonClicked(bitmap);
    }

    @Override
    public void onConclusion(boolean confirmed){
        // Adds the layer only when confirmed and a frame exists; otherwise it just redraws.
        if(confirmed && frameLayer != null)
            executeUsync(new AddLayerCommand<>(frameLayer));
        else
            requestRender();
    }

    @Override
    protected void onButtonClicked(@NonNull final Bitmap bitmap){
        getDocument().runInWorkerAsync(new Runnable(){
            @Override
            public void run(){
                TTexture texture = _getCanvasSizedTexture(bitmap);
                // The layer is created once and appended to the overrides once; later picks only
                // replace its texture.
                if(frameLayer == null){
                    frameLayer = new ImageLayer(texture);
                    overrideLayers.add(frameLayer);
                } else{
                    frameLayer.setTexture(texture);
                }
                requestRender();
            }
        });
    }

    @Override
    protected void onCollectionsClick(){
        // Opens an external collection using this action string; the true flag is passed on as
        // given.
        importFromCollection("imageeditor.intent.action.GET_FRAME", true);
    }

    @Override
    protected @NonNull @Size(min = 1) String[] getInsertableValues(){
        return TEApplication.getEditor().getResources().getStringArray(R.array.frames_values);
    }

    @Override
    protected @NonNull @Size(min = 1) String[] getInsertableNames(){
        return TEApplication.getEditor().getResources().getStringArray(R.array.t_frames_names);
    }

    @Override
    protected boolean shouldResizeToCanvas(){
        // True makes inserted frames get resized to the canvas, which matches the canvas-sized
        // texture built on the worker.
        return true;
    }

    @Override
    protected @NonNull String getSearchQuery(){
        return "frame";
    }
}
