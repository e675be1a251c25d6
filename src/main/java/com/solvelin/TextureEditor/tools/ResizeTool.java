/*
 * Resizes a layer by running TransformTool fixed in SCALE mode, listed under the layer menu. The
 * layer is passed through as given.
 */
package com.solvelin.TextureEditor.tools;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.tools.abstracts.Tool;

public class ResizeTool extends TransformTool
  {
  private static final long serialVersionUID = 1166979671663770881L;

  /* tool */

  public static Info<Layer> getNewInfo()
    {
    return new Info<Layer>(R.string.t_Resize, R.drawable.ic_action_full_screen_black_32dp, "Resize", "layer menu")
      {
      private static final long serialVersionUID = -9164345111510121517L;

      // Unlike LayerTool's factory, a null layer is accepted here and handed to the constructor.
      @NonNull
      @Override
      public Tool createTool(@Nullable Layer layer)
        {return new ResizeTool(layer);}
      };
    }

  public ResizeTool(@Nullable final Layer layer)
    {
    super(getNewInfo(), layer, Mode.SCALE, false);
    }
  }
