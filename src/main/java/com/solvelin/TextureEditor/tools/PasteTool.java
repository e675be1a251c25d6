/*
 * Pastes the layer last stored by the layer menu's Copy action, working as a one-shot tool.
 * onPrepare does all the work and returns false. It either adds the copied layer through
 * AddLayerCommand or shows a toast when there is no usable layer.
 */
package com.solvelin.TextureEditor.tools;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.TextureEditor.commands.AddLayerCommand;
import com.solvelin.TextureEditor.documents.layers.ImageLayer;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.tools.abstracts.Tool;
import com.solvelin.TextureEditor.utils.TEA;

import java.lang.ref.WeakReference;

public class PasteTool extends Tool<Layer, Tool.Info<Layer>>
  {
  public static final long serialVersionUID = 5452312213985666525L;

  /* tool */

  public static Info<Layer> getNewInfo()
    {
    return new Info<Layer>(R.string.t_Paste, R.drawable.ic_content_paste_black_24dp, "$labelOpt_Paste", "main menu")
      {
      public static final long serialVersionUID = -6042849623241809186L;

      @NonNull
      @Override
      public PasteTool createTool(@Nullable Layer layer)
        {return new PasteTool();}
      };
    }

  private PasteTool()
    {super(getNewInfo());}

  @Override
  public boolean onPrepare()
    {
    final TEEditorActivity editor = TEApplication.getEditor();

    // A null reference means nothing was copied. A reference whose get() returns null means the
    // copied layer was collected, and that gives the "missing" toast.
    final WeakReference<Layer> copy_layer_ref = editor.copyLayerRef;
    if(copy_layer_ref != null)
      {
      final Layer copy_layer = copy_layer_ref.get();

      if(isValidLayer(copy_layer))
        executeUsync(new AddLayerCommand<>(copy_layer, true));
      else
        {
        editor.toastNow(R.string.t_paste_missing_toast);
        TEA.sendDebugEvent("paste missing", "layer=" + copy_layer);
        }
      }
    else
      editor.toastNow(R.string.t_paste_nothing_toast);

    return false;
    }

  /**
   * An ImageLayer is only valid while its texture is valid; any other layer type only needs to be
   * non-null.
   */
  private boolean isValidLayer(@Nullable Layer layer)
    {
    if(layer instanceof ImageLayer)
      return ((ImageLayer)layer).getTexture().isValid();
    return layer != null;
    }
  }
