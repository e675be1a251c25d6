/*
 * Merges the one target layer with the layer just before it in the document list and selects the
 * merged layer. The merged layer is inserted at the lower layer's index. Its id is generated once
 * when the log is created, so reapplying the log gives the same id each time.
 */
package com.solvelin.TextureEditor.commands;

import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.commands.abstracts.Command;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.tengine.gl.GLThread;

import java.util.List;

public class MergeDownCommand extends Command<MergeDownCommand.Log> {

    private static final long serialVersionUID = 3332348144850819446L;

    @Override
    public Log createLog(@NonNull Document doc, @NonNull Layer[] targets) {
        return new Log(targets);
    }

    @Override
    @GLThread
    public void applyLog(@NonNull Document doc, @NonNull Log log) {
        // Exactly one target is required; zero or several targets throw.
        if (log.targetIds.length == 0)
            throw new UnsupportedOperationException("MergeDownCommand requires at least one target layer");

        if (log.targetIds.length > 1)
            throw new UnsupportedOperationException("MergeDownCommand does not support multiple targets yet");

        List<Layer> layers = doc.getLayers();
        Layer top = log.getTargets(doc, false)[0];
        int topIndex = layers.indexOf(top);
        // A target at index 0 has no layer under it to merge with.
        if (topIndex == 0)
            throw new IllegalArgumentException("There is no layer under this one to merge with");

        Layer bottom = layers.get(topIndex - 1);
        Layer rasterized = Layer.merge(top, bottom);

        rasterized.setId(log.mergeLayerId); // maintain identity for redo/undo
        doc.removeLayers(top, bottom);
        // Example: a target at index 2 merges with the layer at index 1, and the result is
        // inserted at index 1.
        layers.add(topIndex - 1, rasterized);
        doc.setLayers(layers);
        log.newSelection = rasterized; // override initial selectedLayers
    }

    @NonNull
    @Override
    public String getDescription() {
        return getString(R.string.t_command_merge_down);
    }

    @Override
    public boolean requiresGLContext() {
        return true;
    }


    public static class Log extends Command.Log {

        public static final long serialVersionUID = 8381991936609493219L;
        /**
         * Generated once per log, so repeated applications reuse the same id.
         */
        int mergeLayerId;

        public Log(@NonNull Layer[] targets) {
            super(targets);
            mergeLayerId = _generateLayerId();
        }

    }

}
