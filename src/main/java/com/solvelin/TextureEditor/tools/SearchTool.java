/*
 * Opens the editor's image search activity and, when it returns, adds the chosen image either as a
 * new tab or as an image layer in this tool's tab. onPrepare starts the search with the stored
 * flag and returns false. The result arrives later in a serializable StaticRequestCallback, which
 * wraps the returned intent in an ImageShare.
 */
package com.solvelin.TextureEditor.tools;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.helpers.EditorHelper;
import com.solvelin.TextureEditor.helpers.MediaHelper;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.utils.ImageShare;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.subclasses.StaticRequestCallback;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SearchTool extends Tool<Layer, Tool.Info<Layer>>
  {
  public static final long serialVersionUID = 897525941186941728L;

  /**
   * Stays false when the tool is built through the Info factory, so that path adds to the current
   * tab.
   */
  private boolean insertInNewDoc;

  /* tool */

  public static Info<Layer> getNewInfo()
    {
    return new Info<Layer>(R.string.t_Search, R.drawable.ic_search_black_24dp, "$labelOpt_Search", "main menu")
      {
      private static final long serialVersionUID = 2439593186867259563L;

      @NonNull
      @Override
      public SearchTool createTool(@Nullable Layer layer)
        {return new SearchTool();}
      };
    }

  /**
   * Lets callers choose the new-tab path, which the Info factory cannot.
   */
  public SearchTool(boolean insertInNewDoc)
    {
    this();
    this.insertInNewDoc = insertInNewDoc;
    }

  private SearchTool()
    {
    super(getNewInfo());
    }

  /**
   * The callback captures this parameter, so the choice is fixed when the search starts and not
   * when the result arrives.
   */
  public void run(boolean insertInNewDoc)
    {
    final TEEditorActivity editor = TEApplication.getEditor();

    MediaHelper.showImageSearchActivity(
        editor, editor.getSearchClass(), new StaticRequestCallback()
      {
      public static final long serialVersionUID = -8480948919784953996L;

      @Override
      public void onSuccess(@NonNull BaseActivity activity, @Nullable Intent intent)
        {
        // A null result intent leaves both tabs and layers unchanged.
        if(intent == null)
          return;

        ImageShare image_share = new ImageShare(TEApplication.getEditor(), intent);
        if(insertInNewDoc)
          EditorHelper.addTab(image_share);
        else
          EditorHelper.addNewImageLayerAndRefreshAsync(getTab(), image_share);
        }

      // Serialization of this callback keeps the owning tool and the flag.
      private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
        {
        in.defaultReadObject();
        }

      private void writeObject(ObjectOutputStream out) throws IOException
        {
        out.defaultWriteObject();
        }
      });
    }

  /**
   * The search starts here with the flag set at construction.
   */
  @Override
  public boolean onPrepare()
    {
    run(insertInNewDoc);
    return false;
    }

  }
