/*
 * Opens the image gallery and inserts the chosen image, either as a new document tab or as a new
 * image layer in the current tab. The choice is kept in insertInNewDoc and passed to the static
 * run method. Its serializable callback receives the result Intent, wraps it in an ImageShare and
 * sends it to EditorHelper. The tool does this when it is prepared and returns false.
 */
package com.solvelin.TextureEditor.tools;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.helpers.DrawerHelper;
import com.solvelin.TextureEditor.helpers.EditorHelper;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.utils.ImageShare;
import com.solvelin.appsupport.runnables.SerializableRunnable1;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class GalleryTool extends Tool<Layer, Tool.Info<Layer>>{
    public static final long serialVersionUID = 897525941186941728L;

    public static Info<Layer> getNewInfo(){
        return new Info<Layer>(R.string.t_Gallery, R.drawable.ic_photo_library_black_24dp, "$labelOpt_Paste_from_file", "main menu"){
            private static final long serialVersionUID = 2439593186867259563L;

            @NonNull
            @Override
            public GalleryTool createTool(@Nullable Layer singleLayerTarget){
                return new GalleryTool();
            }
        };
    }

    /**
     * Stays false for tools made through the info, because createTool uses the private
     * constructor, so those tools insert into the current tab.
     */
    private boolean insertInNewDoc;

    public GalleryTool(boolean insertInNewDoc){
        // Delegates to the private constructor first, so the tool gets fresh info before the flag
        // is set.
        this();
        this.insertInNewDoc = insertInNewDoc;
    }
    private GalleryTool(){
        super(getNewInfo());
    }

    public static void run(final boolean insertInNewDoc){
        // The callback is serializable, so it and its captured flag can be stored while the
        // gallery is open.
        DrawerHelper.showImageGallery(new SerializableRunnable1<Intent>(){
            private static final long serialVersionUID = -615595409787877674L;

            @Override
            public void run(Intent data){
                ImageShare is = new ImageShare(TEApplication.getEditor(), data);
                if(insertInNewDoc)
                    EditorHelper.addTab(is);
                else
                    EditorHelper.addNewImageLayerAndRefreshAsync(Tool.getTab(), is);
            }

            // These hooks use the default serialized form, so the fields of this callback,
            // including the captured flag, go into the stream.
            private void writeObject(ObjectOutputStream oos) throws IOException{ oos.defaultWriteObject(); }

            private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException{ ois.defaultReadObject(); }

        });
    }

    @Override
    public boolean onPrepare(){
        // Opens the gallery right away with this tool's flag; the image is inserted later, by the
        // callback.
        run(insertInNewDoc);
        return false;
    }

    @Override
    public String toString(){
        return super.toString();
    }

}
