package com.solvelin.TextureEditor.tools;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.tools.abstracts.Tool;

public class RotateTool extends TransformTool
  {
  private static final long serialVersionUID = -5296096363784008352L;

  /* tool */

  public static Info<Layer> getNewInfo()
    {
    return new Info<Layer>(R.string.t_Rotate, R.drawable.ic_action_rotate_right_black_32dp, "Rotate", "layer menu")
      {
      private static final long serialVersionUID = 8268818753036283521L;

      @NonNull
      @Override
      public Tool createTool(@Nullable Layer layer)
        {return new RotateTool(layer);}
      };
    }

  public RotateTool(@Nullable final Layer layer)
    {
    // Rotating is the transform tool fixed to ROTATE mode.
    super(getNewInfo(), layer, Mode.ROTATE, false);
    }

  @Override
  public void onCreate(@NonNull CreateReason reason)
    {
    // The superclass sets up the pending changes first, so the 90 degrees are added on top of
    // them. For example, 0 becomes 90.
    super.onCreate(reason);

    // Start with a 90 deg rotation; changes kept over an interface recreation already have it.
    // The menu built by the superclass is rebuilt so its angle shows the turn.
    if (reason != CreateReason.INTERFACE_RECREATION)
      {
      getChanges().rotationDeg += 90;
      _recreateBottomView();
      }
    }
  }
