/*
 * A crop tool that reuses all of SelectTool's behaviour, and differs only in passing
 * SelectCommand.Type.CROP as the type of its selection command.
 */
package com.solvelin.TextureEditor.tools;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.commands.SelectCommand;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.tools.abstracts.Tool;

public class CropTool extends SelectTool {

  private static final long serialVersionUID = 3822549808863761386L;

  public static Info<Layer> getNewInfo() {
    return new Info<Layer>(R.string.t_Crop, R.drawable.ic_crop_black_24dp, "Crop", "layer menu") {
      private static final long serialVersionUID = 6187839085566084554L;

      @Override
      @NonNull
      public Tool createTool(@Nullable Layer layer) {
        return new CropTool(layer);
      }
    };
  }

  public CropTool(@Nullable Layer layer) {
    // The layer may be null here; SelectTool receives it as is, together with the CROP type.
    super(getNewInfo(), layer, SelectCommand.Type.CROP);
  }
}
