/*
 * Lets the user pick a sticker image on top of InsertablesTool. It supplies the sticker value and
 * name arrays from resources, a fixed search query, a prefix and a collection icon. A picked
 * bitmap becomes a new ImageLayer centred on the canvas and added through a command. The view is
 * then fitted, and a TransformTool is started as an extra tool on the new layer.
 */
package com.solvelin.TextureEditor.tools;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.support.v7.widget.Toolbar;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.commands.AddLayerCommand;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.ImageLayer;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.system.ScaleMode;

public class StickersTool extends InsertablesTool
{
    public static final long serialVersionUID = -8769978050123465792L;

    public static Tool.Info<Layer> getNewInfo()
    {
        return new Tool.Info<Layer>(R.string.t_Stickers, R.drawable.ic_favorite_black_24dp, "Stickers", "main menu")
        {
            private static final long serialVersionUID = -2135912812396964510L;

            @NonNull
            @Override
            public Tool createTool(@Nullable Layer layer)
            {
                return new StickersTool();
            }
        };
    }

    public StickersTool()
    {
        // The "sticker_" prefix and the collection drawable are handed to InsertablesTool.
        super(getNewInfo(), "sticker_", R.drawable.stickers_collections_128);
    }

    /*-********************************************
             Methods
    ***********************************************/
    public static void openCollections()
    {
        // This static entry point makes the same import call as onCollectionsClick.
        importFromCollection("imageeditor.intent.action.GET_BITMAP", false);
    }

    /*-********************************************
             Override methods
    ***********************************************/
    @Override
    protected void _addApplyMenuItem(@NonNull Toolbar b)
    {

    }

    @Override
    protected void onButtonClicked(@NonNull Bitmap bm)
    {
        // The document is fetched before the tool is closed and is used for centring and for the
        // view.
        final Document document = Tool.getDocument();

        close();

        // Create image layer
        Layer layer = new ImageLayer(bm);

        // Center
        layer.setLocation((document.getCanvasWidth() - layer.getWidth()) / 2, (document.getCanvasHeight() - layer.getHeight()) / 2);

        // The layer has already been centred using integer division. A 512-wide canvas and a
        // 101-wide bitmap give x 205, and a bitmap wider than the canvas gives a negative x. The
        // layer is then added through an AddLayerCommand rather than directly.
        Tool.executeUsync(new AddLayerCommand<>(layer));

        // View
        document.setViewUsync(ScaleMode.FIT);

        // A TransformTool starts on the new layer so it can be positioned or resized right away.
        Tool.getToolchain().startExtra(new TransformTool(layer, true));
    }

    @Override
    protected void onCollectionsClick()
    {
        importFromCollection("imageeditor.intent.action.GET_BITMAP", false);
    }

    @NonNull
    @Override
    @Size(min = 1)
    protected String[] getInsertableValues()
    {
        // The values and the names come from two separate resource arrays and are both declared to
        // have at least one entry.
        return TEApplication.getEditor().getResources().getStringArray(R.array.stickers_values);
    }

    @NonNull
    @Override
    @Size(min = 1)
    protected String[] getInsertableNames()
    {
        return TEApplication.getEditor().getResources().getStringArray(R.array.t_stickers_names);
    }

    @NonNull
    @Override
    protected String getSearchQuery()
    {
        return "hat|cap";
    }

    @Override
    protected boolean shouldResizeToCanvas()
    {
        // Stickers keep their bitmap size instead of being resized to the canvas.
        return false;
    }
}
