/*
 * Removes the log's target layers from the document in one removeLayers call when applied.
 */
package com.solvelin.TextureEditor.commands;

import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.commands.abstracts.Command;
import com.solvelin.TextureEditor.documents.Document;

public class DeleteCommand extends Command {

  private static final long serialVersionUID = 6184979798814000945L;

  @Override
  public void applyLog(@NonNull Document document, @NonNull Log log) {
    document.removeLayers(log.getTargets(document, false));
  }

  @NonNull
  @Override
  public String getDescription() {
    return getString(R.string.t_command_delete);
  }

}
