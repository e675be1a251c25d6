/*
 * Base for uniform variables: after a program links, it looks up the uniform's location by name
 * and records it for that context. Subclasses read that location back in use before uploading
 * their value.
 */
package com.solvelin.tengine.programs.vars.uniforms;

import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.utils.TEA;
import com.solvelin.tengine.context.TContextShare;
import com.solvelin.tengine.context.TEgl;
import com.solvelin.tengine.gl.GLThread;
import com.solvelin.tengine.gl.XGL;
import com.solvelin.tengine.programs.vars.TVariable;

public abstract class TUniform extends TVariable {
    private static final long serialVersionUID = 1375328859939694367L;


    @GLThread
    @Override
    public void onProgramLinked(TContextShare ctx, int programId) {
        final int uLoc = XGL.glGetUniformLocation(programId, name);

        // An out-of-range location is only reported as a debug event, and it is still stored
        // below.
        if(uLoc > TEgl.MAX_FRAGMENT_UNIFORM_VECTORS)
            TEA.sendDebugEvent("TUniform location exceeds MAX_FRAGMENT_UNIFORM_VECTORS",
                    "name=" + name + ", loc=" + uLoc + ", MAX_FRAGMENT_UNIFORM_VECTORS=" + TEgl.MAX_FRAGMENT_UNIFORM_VECTORS + ", std=" + TEA.stdInfo());

        locationGPUIDs.set(ctx, uLoc);
    }

    /**
     * Plain values leave no GL state to undo, so nothing happens here; TUniformSampler2D overrides
     * this to unbind its texture.
     */
    @Override
    public void disuse(@NonNull TContextShare ctx) {
    }

    @NonNull
    @Override
    public String getQualifier() {
        return "uniform";
    }

    @Override
    public float getOrder() {
        return 1000;
    }
}
