/*
 * Swaps the log's target layers for the command's layer. applyLog removes the targets from the
 * document and then runs the inherited AddLayerCommand apply with the same log.
 */
package com.solvelin.TextureEditor.commands;

import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.commands.abstracts.Command;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.system.In;

public class ReplaceLayersCommand<S extends Layer.State> extends AddLayerCommand<S> {

    private static final long serialVersionUID = -3042939689136372385L;

    public ReplaceLayersCommand(@NonNull @In Layer<S> layer) {
        super(layer);
    }

    @Override
    public void applyLog(@NonNull Document doc, @NonNull Log log) {
        doc.removeLayers(log.getTargets(doc, false));

        super.applyLog(doc, log);
    }

    @NonNull
    @Override
    public String getDescription() {
        // The description names the incoming layer, not the layers being removed.
        return getString(R.string.t_command_replace_layer, layer.getName());
    }

}
