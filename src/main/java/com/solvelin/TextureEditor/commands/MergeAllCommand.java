/*
 * Collapses all layers of the document into one layer. applyLog merges upward through the layer
 * list, ignoring the log's targets, and selects the result. The merged layer gets an id that was
 * fixed in the log when the log was created.
 */
package com.solvelin.TextureEditor.commands;

import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.commands.abstracts.Command;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.tengine.gl.GLThread;

import java.util.Collections;
import java.util.List;

public class MergeAllCommand extends Command<MergeAllCommand.Log> {

    private static final long serialVersionUID = 2732275240693851369L;

    /**
     * Each call makes a new Log and with it a new merged-layer id. Reapplying an existing log
     * reuses its id.
     */
    @Override
    public Log createLog(@NonNull Document doc, @NonNull Layer[] targets) {
        return new Log(targets);
    }

    @Override
    @GLThread
    public void applyLog(@NonNull Document doc, @NonNull Log log) {
        List<Layer> layers = doc.getLayers();
        // With zero or one layer, nothing changes and newSelection is not set.
        if (layers.size() < 2)
            return; // already done

        // The running result is always passed as the second argument, so with layers A, B, C the
        // result is merge(C, merge(B, A)).
        Layer rasterized = layers.get(0);
        for (int i = 1; i < layers.size(); i ++) {
            Layer top = layers.get(i);
            rasterized = Layer.merge(top, rasterized);
        }

        rasterized.setId(log.mergeLayerId); // maintain identity for redo/undo
        doc.setLayers(Collections.<Layer> singletonList(rasterized));
        log.newSelection = rasterized; // override initial selectedLayers
    }

    @NonNull
    @Override
    public String getDescription() {
        return getString(R.string.t_command_merge_all);
    }

    @Override
    public boolean requiresGLContext() {
        return true;
    }


    public static class Log extends Command.Log {

        private static final long serialVersionUID = 4988558007665380200L;
        /**
         * Generated once in the constructor and kept with the log, so every application of this
         * log gives the merged layer the same id.
         */
        int mergeLayerId;

        public Log(@NonNull Layer[] targets) {
            super(targets);
            mergeLayerId = _generateLayerId();
        }

    }

}
