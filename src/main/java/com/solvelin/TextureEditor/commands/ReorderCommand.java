/*
 * Moves the single selected layer one step along the document's layer list or to either end.
 * applyLog removes the layer, computes the new index against the shortened list, reinserts the
 * layer there and stores the list back.
 */
package com.solvelin.TextureEditor.commands;

import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.commands.abstracts.Command;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.appsupport.helper.MH;

import java.util.List;

public class ReorderCommand extends Command {

    public enum Reorder { BRING_TO_FRONT, BRING_FORWARD, SEND_BACKWARD, SEND_TO_BACK; }

    private static final long serialVersionUID = 6148078908194721590L;

    private Reorder reorder;

    public ReorderCommand(@NonNull Reorder reorder) {
        this.reorder = reorder;
    }

    @Override
    public void applyLog(@NonNull Document doc, @NonNull Log log) {
        // Exactly one target is required; zero or several targets throw.
        if (log.targetIds.length == 0)
            throw new UnsupportedOperationException("ReorderCommand requires a selected layer");

        if (log.targetIds.length > 1)
            throw new UnsupportedOperationException("ReorderCommand does not support multiple layers yet");

        List<Layer> layers = doc.getLayers();
        Layer l = log.getTargets(doc, false)[0];
        int oldPos = layers.indexOf(l);
        // Removal comes first, so the size below counts only the other layers. Example: four
        // layers with the target at 1 leave size 3 after removal. BRING_FORWARD gives index 2,
        // BRING_TO_FRONT gives 3 (the end), and SEND_TO_BACK gives 0.
        layers.remove(l);
        int newPos = reorder == Reorder.BRING_FORWARD ? oldPos + 1 :
                     reorder == Reorder.SEND_BACKWARD ? oldPos - 1 :
                     reorder == Reorder.SEND_TO_BACK ? 0 :
                     layers.size();
        newPos = MH.clamp(newPos, 0, layers.size());
        layers.add(newPos, l);
        doc.setLayers(layers);
    }

    @NonNull
    @Override
    public String getDescription() {
        return getString(R.string.t_command_reorder, reorder);
    }

}
