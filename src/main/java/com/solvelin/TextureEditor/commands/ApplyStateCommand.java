/*
 * Sets a stored state onto a layer when applied, but only if that layer is still one of the
 * document's layers.
 */
package com.solvelin.TextureEditor.commands;

import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.commands.abstracts.Command;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.system.In;

/**
 * for applying multiple changes to the layer:
 * */
public class ApplyStateCommand<S extends Layer.State> extends Command {

  private static final long serialVersionUID = -6302511043690015914L;

  protected @NonNull Layer<S> layer;
  protected @NonNull S state;

  public ApplyStateCommand(@NonNull Layer<S> layer, @NonNull @In S newState) {
    this.layer = layer;
    state = newState;
  }

  @Override
  public void applyLog(@NonNull Document document, @NonNull Log log) {
    // Fails with IllegalStateException rather than changing a layer that the document no longer
    // holds.
    if (! document.getLayers().contains(layer))
      throw new IllegalStateException("Layer whose state is being changed is not present in the document");

    // The layer receives state.duplicate(false, null), not the stored field itself.
    layer.setState((S) state.duplicate(false, null));
  }

  @NonNull
  @Override
  public String getDescription() {
    return getString(R.string.t_command_apply_layer_state);
  }
}
