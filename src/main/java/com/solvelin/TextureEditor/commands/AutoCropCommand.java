/*
 * Crops the document canvas or individual layers to their content. With no target ids, the canvas
 * becomes the union of all layer bounds, and every layer shifts so that union's top-left is the
 * new origin. With targets, each layer is rasterized and scanned by getTrimmedBounds for its box
 * of non-zero pixels. It is then replaced by a cropped layer placed so its content stays where it
 * was. The user gets a toast, or an info dialog when the document has no layers.
 */
package com.solvelin.TextureEditor.commands;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.commands.abstracts.Command;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.ImageLayer;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.zalvotec.debug.D;

import java.util.List;

public class AutoCropCommand extends Command {

  private static final long serialVersionUID = -5466198109433846320L;

  @Override
  public void applyLog(@NonNull Document document, @NonNull Log log) {
    if (log.targetIds.length == 0) {
      // For whole document:
      List<Layer> layers = document.getLayers();
      if (layers.size() > 0) {
        // Starts inverted (left greater than right), so Rect.union treats it as empty and the
        // first non-empty layer bounds replace it outright.
        Rect bounds = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        for (Layer layer : layers)
          bounds.union(layer.getBounds());

        // Example: a union with left -10 and top 5 moves a layer at (-10, 20) to (0, 15).
        for (Layer layer : layers)
          layer.setLocation(layer.getX() - bounds.left, layer.getY() - bounds.top);
        document.setCanvasBounds(bounds);

        // Information about Auto Crop:
        TEApplication.getEditor().toast(R.string.t_tool_Autocrop_document_applied_toast);
      } else {
        // Error: Auto Crop for whole document Failed: There are no layers:
        TEApplication.getEditor().dialogInfo(R.string.t_tool_Autocrop_document_no_layers_dialog_title, R.string.t_tool_Autocrop_document_no_layers_dialog_message);
      }
    } else {
      // For selected layers:

      for (Layer layer : log.getTargets(document, false)) {
        ImageLayer raster = _makeWritableRasterizedLayer(document, layer);

        D.e("-- raster=" + raster);

        Bitmap originalBitmap = raster.getTexture().readPixels(false);
        Rect bounds = getTrimmedBounds(originalBitmap);

        // For image layers when there is no pixel:
        if (bounds == null)
          bounds = new Rect(0, 0, 1, 1);

        Layer tmpLayer = raster.rasterize(bounds);
        // The cropped layer keeps the original layer's id, so later commands that target that id
        // find it.
        tmpLayer.setId(layer.getId());

        // Shifts by the crop offset so pixels stay in place: a layer at (100, 50) trimmed with
        // left 8 and top 4 goes to (108, 54).
        tmpLayer.setLocation(layer.getX() + bounds.left, layer.getY() + bounds.top);
        document.replaceLayer(raster, tmpLayer);

        // Overwritten on each pass, so the last processed layer ends up selected.
        log.newSelection = tmpLayer;
      }

      // Information about Auto Crop:
      TEApplication.getEditor().toast(R.string.t_tool_Autocrop_layer_applied_toast, true);
    }
  }

  @NonNull
  @Override
  public String getDescription() {
    return getString(R.string.t_command_auto_crop);
  }

  /**
   * @return crop bounds or, null for empty bitmap
   * */
  protected @Nullable Rect getTrimmedBounds(@NonNull Bitmap bitmap) {
    // Each edge is found by scanning whole columns or rows inward until one holds a pixel whose
    // packed int is not exactly 0. Right and bottom are exclusive: in a 4x3 bitmap with only pixel
    // (2,1) set, the result is Rect(2, 1, 3, 2). If the left scan finds nothing, the bitmap is
    // empty and null is returned; otherwise the other three scans always find a pixel.
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int[] buffer = new int[width * height];
    bitmap.getPixels(buffer, 0, width, 0, 0, width, height);

    int left = - 1;
    for (int x = 0; x < width && left == - 1; x++)
      for (int y = 0; y < height; y ++)
        if (buffer[y * width + x] != 0) {
          left = x;
          break;
        }
    if (left == - 1)
      return null;

    int top = -1;
    for (int y = 0; y < height && top == -1; y++)
      for (int x = 0; x < width; x++)
        if (buffer[y * width + x] != 0) {
          top = y;
          break;
        }

    int right = - 1;
    for (int x = width - 1; x >= 0 && right == -1; x--)
      for (int y = 0; y < height; y++)
        if (buffer[y * width + x] != 0) {
          right = x + 1;
          break;
        }

    int bottom = -1;
    for (int y = height - 1; y >= 0 && bottom == -1; y--)
      for (int x = 0; x < width; x++)
        if (buffer[y * width + x] != 0) {
          bottom = y + 1;
          break;
        }

    return new Rect(left, top, right, bottom);
  }

  @Override
  public boolean requiresGLContext() {
    return true;
  }
}
