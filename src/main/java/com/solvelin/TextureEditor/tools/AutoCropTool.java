/*
 * A one-shot layer-menu tool: as soon as it is created it queues an AutoCropCommand through
 * executeUsync and closes itself. It never takes drags or shows a menu of its own.
 */
package com.solvelin.TextureEditor.tools;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.commands.AutoCropCommand;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.tools.abstracts.RasterizedLayerTool;
import com.solvelin.TextureEditor.tools.abstracts.Tool;

public class AutoCropTool extends RasterizedLayerTool {

  private static final long serialVersionUID = 341312536133898406L;

  public static Info<Layer> getNewInfo() {
    return new Info<Layer>(R.string.t_Autocrop, R.drawable.ic_autocrop_black_24dp, "Autocrop", "layer menu") {
      private static final long serialVersionUID = 4396160574735457262L;

      @Override
      @NonNull
      public Tool createTool(@Nullable Layer layer) {
        return new AutoCropTool(layer);
      }
    };
  }

  /**
   * The layer may be null; it is passed on to RasterizedLayerTool unchanged.
   */
  public AutoCropTool(@Nullable Layer layer) {
    super(getNewInfo(), layer);
  }

  @Override
  public void onCreate(@NonNull CreateReason reason) {
    // Unlike AlignTool, this onCreate does not call super.onCreate. It only queues the command and
    // closes right after.
    executeUsync(new AutoCropCommand());
    close();
  }
}
