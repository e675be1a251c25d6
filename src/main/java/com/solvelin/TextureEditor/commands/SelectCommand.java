/*
 * Applies a rectangular selection to a document's layers in one of four modes. createLog builds
 * the log and, for the modes that produce new layers, reserves one fresh layer id per target.
 * applyLog walks the target layers and either crops each one to the selection, or cuts out the
 * overlapping region and then copies it into a new layer, clears it on the source, or does both.
 * The selection rectangle is not part of default serialization and is written and read by hand
 * after the default fields.
 */
package com.solvelin.TextureEditor.commands;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.commands.abstracts.Command;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.appsupport.helper.SerializableHelper;
import com.solvelin.system.In;
import com.solvelin.tengine.TFramebuffer;
import com.solvelin.tengine.context.TContext;
import com.solvelin.tengine.context.TEgl;
import com.solvelin.tengine.gl.XGLH;
import com.zalvotec.helpers.Geom;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SelectCommand extends Command<SelectCommand.Log> {

    private static final long serialVersionUID = 6492489455291009551L;


    /**
     * Log that also carries the layer ids reserved in createLog, so applyLog uses stored ids
     * rather than generating new ones.
     */
    public final static class Log extends Command.Log {
        public static final long serialVersionUID = -8857184212183439591L;


        /**
         * Set only for DUPLICATE and SEPARATE and null otherwise; applyLog indexes it by the
         * position of each target layer.
         */
        @Nullable
        int[] copyLayerIds;

        public Log(@NonNull Layer[] targets) {
            super(targets);
        }
    }

    /**
     * DELETE only clears, DUPLICATE only copies, SEPARATE copies and then clears, and CROP trims
     * layers (and, when there are no targets, the canvas).
     */
    public enum Type {
        CROP, DELETE, SEPARATE, DUPLICATE
    }


    /**
     * Transient because Rect is written through SerializableHelper in writeObject.
     */
    @NonNull
    private transient Rect selection;
    @NonNull
    protected final Type type;

    public SelectCommand(@NonNull @In Rect selection, @NonNull Type type) {
        this.selection = selection;
        this.type = type;
    }

    @Override
    public SelectCommand.Log createLog(@NonNull Document doc, @NonNull Layer[] targets) {
        Log log = new Log(targets);

        // With an empty target array, one id is reserved per document layer, so a document with 3
        // layers gets 3 ids.
        if(_needsCopy())
            log.copyLayerIds = Command._generateLayerIds(
                    targets.length > 0 ? targets.length : doc.getLayers().size());
        return log;
    }

    @Override
    public void applyLog(@NonNull Document doc, @NonNull Log log) {
        // newBounds aliases selection, so the in-place sort below normalizes it too, swapping
        // left/right or top/bottom when they are reversed.
        Rect newBounds = selection;
         selection.sort();
        Rect canvasRect = doc.getCanvasRect();
        // A crop with no targets replaces the canvas with the selection itself; otherwise the
        // canvas stays and layers are placed relative to it.
        if(type == Type.CROP && log.targetIds.length == 0)
            canvasRect = newBounds;

        // Thrown whenever the document reports no canvas rect, whatever the mode.
        if(canvasRect == null)
            throw new IllegalStateException("In crop mode, selection must intersect with canvas");

        Layer[] ls = log.getTargets(doc, true);

        Layer l;
        for(int i = 0; i < ls.length; i++) {
            l = ls[i];
            Rect lBounds = l.getBounds();

            if(type == Type.CROP) {
                Rect nrect;
                // A single target is fitted to the whole selection, even past its own bounds; with
                // several targets, each one is cut to its overlap with the selection.
                if(log.targetIds.length == 1)
                    nrect = newBounds;
                else
                    nrect = Geom.intersect(newBounds, lBounds);

                if(nrect != null) {
                    if (nrect.equals(lBounds)) { // inside -> no raster needed
                        // The location is relative to the canvas's top-left, e.g. nrect.left 50
                        // with canvas left 20 gives x 30.
                        l.setLocation(nrect.left - canvasRect.left, nrect.top - canvasRect.top);

                    } else { // edge

                        Rect lNewLocds = new Rect(nrect);
                        // Converts the canvas-space rectangle to layer-local pixels, e.g.
                        // nrect.left 50 on a layer at x 40 gives local left 10.
                        lNewLocds.offset(-l.getX(), -l.getY());

                        // raster
                        Layer nl = l.rasterize(lNewLocds);
                        // The cropped raster keeps the original layer id.
                        nl.setId(l.getId());
                        nl.setLocation(nrect.left - canvasRect.left, nrect.top - canvasRect.top);
                        doc.replaceLayer(l, nl);
                    }
                } else
                    doc.removeLayers(l);
            } else {
                Rect r = Geom.intersect(newBounds, lBounds);
                if(r != null) {
                    final Rect lNewLocds = new Rect(r);
                    lNewLocds.offset(-l.getX(), -l.getY());

                    Layer nl;
                    // The copy is rasterized before the erase below, so SEPARATE copies the pixels
                    // before they are cleared.
                    if(_needsCopy()) {
                        nl = l.rasterize(lNewLocds);
                        // Indexed by loop position, so copyLayerIds must have at least as many
                        // entries as there are returned targets.
                        nl.setId(log.copyLayerIds[i]);
                        nl.setLocation(r.left, r.top);
                        doc.addLayers(nl);
                        // With several targets, newSelection ends up as the last copy made.
                        log.newSelection = nl;
                    }

                    if(_needsErase())
                        TFramebuffer.quickDrawTo(_makeWritableRasterizedLayer(doc, l).getTexture(), 0, null,
                                null, null, true, new Runnable() {
                                    @Override
                                    public void run() {
                                        TContext ctx = TEgl.context();

                                        // The scissor limits the clear to lNewLocds; the previous
                                        // scissor flag and rectangle are restored afterwards, so
                                        // later drawing in the context is unaffected.
                                        boolean se = ctx.setScissorTestEnabled(true);
                                        Rect s = ctx.setScissor(lNewLocds);
                                        XGLH.clear(0);
                                        ctx.setScissor(s);
                                        ctx.setScissorTestEnabled(se);
                                    }
                        });
                }
            }
        }
        // Runs once after all layers; when there are targets, it writes back the unchanged canvas
        // rect.
        doc.setCanvasBounds(canvasRect);
    }

    @Override
    @NonNull
    public String getDescription() {
        return Command.getString(R.string.t_command_select, type, selection.toShortString());
    }


    /**
     * The selection is written after the default fields, so readObject must read it back in the
     * same order.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
        s.defaultWriteObject();
        SerializableHelper.writeRect(s, selection);
    }

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        s.defaultReadObject();
        selection = SerializableHelper.readRect(s);
    }


    private boolean _needsCopy() {
        return type == Type.DUPLICATE || type == Type.SEPARATE;
    }

    private boolean _needsErase() {
        return type == Type.DELETE || type == Type.SEPARATE;
    }

    @Override
    public boolean requiresGLContext() {
        return true;
    }
}
