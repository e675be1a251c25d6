/*
 * Marks a layer type that can supply a non-null Tool.Info typed to the layer class L.
 */
package com.solvelin.TextureEditor.documents.layers.abstracts;

import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.tools.abstracts.Tool;

public interface EditableLayer<L extends Layer>
{
	@NonNull
	Tool.Info<L> getEditToolInfo();
}
