/*
 * Adds a layer to the document each time the command is applied, using a snapshot of the layer's
 * state taken when the command was built. With duplicateInMemory, a duplicate of the layer is
 * added. If that duplicate is an ImageLayer, its texture loader is switched to its memory form.
 * Otherwise the same layer object is added after its state is reset from the snapshot. The added
 * layer becomes the log's new selection.
 */
package com.solvelin.TextureEditor.commands;

import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.commands.abstracts.Command;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.ImageLayer;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.appsupport.helper.OH;
import com.solvelin.system.In;
import com.solvelin.tengine.loadables.BitmapLoadable;
import com.solvelin.tengine.textures.TTexture;

public class AddLayerCommand<S extends Layer.State> extends Command {

  private static final long serialVersionUID = 7007515290556702804L;

  private S layerState;
  private boolean duplicateInMemory;
  Layer<S> layer;

  public AddLayerCommand(@NonNull @In Layer<S> layer) {
    this(layer, false);
  }

  public AddLayerCommand(@NonNull @In Layer<S> layer, boolean duplicateInMemory) {
    this.layer = layer;
    this.duplicateInMemory = duplicateInMemory;

    // The state is read once here. Applying without duplicateInMemory resets the layer from this
    // snapshot, so changes made to the layer after construction do not show in what gets added.
    layerState = layer.getState();
  }


  @Override
  public void applyLog(@NonNull Document document, @NonNull Log log) {
    Layer addedLayer;

    if (duplicateInMemory) {
      addedLayer = layer.duplicate(true);

      // Only an ImageLayer whose texture has a non-null loader gets the loader replaced with
      // asMemory(); other layer types keep what duplicate(true) returned.
      if (addedLayer instanceof ImageLayer) {
        TTexture texture = ((ImageLayer) addedLayer).getTexture();
        BitmapLoadable l = texture.getBitmapLoader();
        if (l != null)
          texture.setBitmapLoader(l.asMemory());
      }
    } else {
      addedLayer = layer;
      layer.setState((S) layerState.duplicate(false, null));
    }

    document.addLayers(addedLayer);

    log.newSelection = addedLayer;
  }

  /** Gives the layer a new id, so a command read back from a saved action adds a layer of its own (ActionsTool) */
  public void renewLayerId() {
    layer.setId(_generateLayerId());
  }

  @NonNull
  @Override
  public String getDescription() {
    return getString(R.string.t_command_add_layer, layer.getName());
  }


  @Override
  public String toString() {
    return OH.format(this, "layer.id=%d, layerState=%s",
            layer.getId(), layerState);
  }
}
