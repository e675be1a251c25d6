/*
 * Moves one layer to a stored position. The layer is held by the command itself rather than looked
 * up through the log, so applyLog uses neither the document nor the log.
 */
package com.solvelin.TextureEditor.commands;

import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.commands.abstracts.Command;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.documents.layers.abstracts.Layer;
import com.solvelin.appsupport.helper.OH;

public class MoveToCommand extends Command {

    private static final long serialVersionUID = 7036885868736005445L;

    @NonNull
    private final Layer layer;
    /**
     * Passed unchanged to setLocation and shown in the description.
     */
    protected final int x, y;

    public MoveToCommand(@NonNull Layer layer, int x, int y) {
        this.layer = layer;
        this.x = x;
        this.y = y;
    }

    @Override
    public void applyLog(@NonNull Document doc, @NonNull Log log) {
        layer.setLocation(x, y);
    }

    @NonNull
    @Override
    public String getDescription() {
        return getString(R.string.t_command_move_to, x, y);
    }

    @Override
    public String toString() {
        return OH.format(this, "xy=%d,%d", x, y);
    }

}
