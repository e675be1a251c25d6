/*
 * Binds a texture to a fixed texture unit for a sampler2D uniform. use activates unit GL_TEXTURE0
 * + samplerPos, binds the texture there and points the uniform at that unit; disuse unbinds it
 * from the same unit. The texture must be set before use on any context with a recorded location,
 * or use throws.
 */
package com.solvelin.tengine.programs.vars.uniforms;

import static android.opengl.GLES20.GL_TEXTURE0;
import static android.opengl.GLES20.GL_TEXTURE_2D;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.appsupport.helper.OH;
import com.solvelin.tengine.context.TContextShare;
import com.solvelin.tengine.gl.GLThread;
import com.solvelin.tengine.gl.XGL;
import com.solvelin.tengine.programs.vars.TVariable;
import com.solvelin.tengine.textures.TTexture;

public class TUniformSampler2D extends TUniform {
    private static final long serialVersionUID = 905558007868230383L;


    /**
     * Texture unit index, fixed at construction; the no-argument constructor uses 0.
     */
    private int samplerPos;
    protected TTexture texture;


    public TUniformSampler2D() {
        this(0);
    }
    public TUniformSampler2D(int samplerPos) {
        this.samplerPos = samplerPos;
    }
    private TUniformSampler2D(int samplerPos, @Nullable TTexture texture) {
        this.samplerPos = samplerPos;
        this.texture = texture;
    }


    public void set(@NonNull TUniformSampler2D o) {
        // Copies only the texture, so this uniform keeps its own samplerPos.
        this.texture = o.texture;
    }
    public void set(@Nullable TTexture texture) {
        this.texture = texture;
    }
    @Nullable
    public TTexture get() {
        return texture;
    }

    public int getSamplerPos() {
        return samplerPos;
    }



    @GLThread
    @Override
    public void use(@NonNull TContextShare ctx) {
        int uLoc = locationGPUIDs.get(ctx);
        if(uLoc == LOCATION_UNUSED) return;

        if(texture == null)
            throw new IllegalStateException("Texture not set in " + this);

        XGL.glActiveTexture(GL_TEXTURE0 + samplerPos);
        XGL.glBindTexture(GL_TEXTURE_2D, texture.getTextureGPUID());
        // The uniform receives the unit index, not the texture id; samplerPos 3 uses GL_TEXTURE3
        // and sends 3.
        XGL.glUniform1i(uLoc, samplerPos);
    }

    @GLThread
    @Override
    public void disuse(@NonNull TContextShare ctx) {
        int uLoc = locationGPUIDs.get(ctx);
        if(uLoc == LOCATION_UNUSED) return;

        XGL.glActiveTexture(GL_TEXTURE0 + samplerPos);
        // Binding 0 clears the 2D binding on that unit.
        XGL.glBindTexture(GL_TEXTURE_2D, 0);
    }

    @Override
    public TVariable duplicate() {
        // The copy shares the same texture object.
        return new TUniformSampler2D(samplerPos, texture);
    }

    @Override
    public float getOrder() {
        // Raises the key above the base 1000 and orders samplers by unit; samplerPos 2 gives 1000
        // + 100 + 2 = 1102.
        return super.getOrder() + 100 + samplerPos;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is texture identity, so samplerPos and name are ignored.
        return (o instanceof TUniformSampler2D) && (((TUniformSampler2D) o).texture == texture);
    }

    @Override
    public int hashCode() {
        TTexture tex = get();
        return tex != null ? tex.getVisualHash() : 0;
    }

    @Override
    public String toString() {
        return OH.format(this, true, "name=%s, texture=%s, samplerPos=%d", name, texture, samplerPos);
    }

    @NonNull
    @Override
    public String getType() {
        return "sampler2D";
    }
}
