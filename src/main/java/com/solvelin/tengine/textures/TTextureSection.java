/*
 * Describes a serializable texture region with a width and height of at least 1, and a drawCalls
 * hook that takes a draw Runnable.
 */
package com.solvelin.tengine.textures;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import java.io.Serializable;

public interface TTextureSection extends Serializable {

	@IntRange(from = 1)
	int getWidth();

	@IntRange(from = 1)
	int getHeight();

	void drawCalls(@NonNull Runnable drawCall);
}
