/*
 * Copies each target layer, offsets the copy by a fixed offsetX and offsetY, adds it to the
 * document, and selects the last copy. The Log reserves one fresh layer id per target when it is
 * built, matched by index. Applying the same log again therefore gives the copies the same ids.
 */
package com.solvelin.TextureEditor.commands;

import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.commands.abstracts.Command;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;

public class DuplicateCommand extends Command<DuplicateCommand.Log> {


  public static class Log extends Command.Log {
    private static final long serialVersionUID = -3612798841210264009L;

    int[] duplicateLayerIds;
    public Log(@NonNull Layer[] duplicateLayers) {
      super(duplicateLayers);

        // One id per target, in the same order as the targets given to the constructor; applyLog
        // reads them by target index.
        duplicateLayerIds = new int[duplicateLayers.length];
        for (int i = 0; i < duplicateLayers.length; i++)
          duplicateLayerIds[i] = Layer.nextId.getAndIncrement();
    }
  }



  private static final long serialVersionUID = 7820380862168104657L;

  private int offsetX, offsetY;

  public DuplicateCommand(int offsetX, int offsetY) {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }

  @Override
  public Log createLog(@NonNull Document document, @NonNull Layer[] targets) {
    return new Log(targets);
  }

  @Override
  public void applyLog(@NonNull Document document, @NonNull Log log) {
    Layer[] targets = log.getTargets(document, false);
    for (int targetIndex = 0; targetIndex < targets.length; targetIndex++) {
      Layer target = targets[targetIndex];
      Layer duplicate = target.duplicate(true);

      duplicate.setId(log.duplicateLayerIds[targetIndex]);
      // Example: a target at (10, 20) with offset (16, 16) gets a copy at (26, 36).
      duplicate.setLocation(target.getX() + offsetX, target.getY() + offsetY);

      document.addLayers(duplicate);

      // Overwritten on each pass, so only the last copy ends up selected.
      log.newSelection = duplicate;
    }
  }

  @NonNull
  @Override
  public String getDescription() {
    return getString(R.string.t_command_duplicate);
  }

  @Override
  public boolean requiresGLContext() {
    return true;
  }
}
