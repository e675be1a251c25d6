/*
 * Replaces each target layer with a rasterized copy, with an optional filter baked in. The filter
 * is attached to the original layer only around the rasterize call. The copy takes over the
 * original's id and place through replaceLayer.
 */
package com.solvelin.TextureEditor.commands;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.commands.abstracts.Command;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.TextureEditor.filters.abstracts.Filter;

public class RasterizeCommand extends Command {

    private static final long serialVersionUID = 4942754784654326230L;

    @Nullable
    protected Filter filter;

    public RasterizeCommand(@Nullable Filter filter) {
        this.filter = filter;
    }

    @Override
    public void applyLog(@NonNull Document doc, @NonNull Log log) {
        for (Layer layer : log.getTargets(doc, true)) {

            if (filter != null)
                layer.addFilter(filter);
            // The filter must already be attached here for the copy to include it.
            Layer rasterized = layer.rasterize();
            if (filter != null)
                layer.removeFilter(filter); // now it was saved as rasterized, removing it is safe

            rasterized.setId(layer.getId()); // maintain identity for redo/undo
            doc.replaceLayer(layer, rasterized);
        }
    }

    @NonNull
    @Override
    public String getDescription() {
        // Example: a filter class named BlurFilter appears as "Blur" in the description.
        return filter != null ?
                getString(R.string.t_command_filter, filter.getClass().getSimpleName().replace("Filter", "")) :
               getString(R.string.t_command_rasterize);
    }

    @Override
    public boolean requiresGLContext() {
        return true;
    }

}
