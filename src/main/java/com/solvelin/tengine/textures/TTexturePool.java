/*
 * Keeps writable textures for reuse: obtain hands back a pooled texture of exactly the requested
 * size or creates a new one, and release puts one back. Released textures are appended at the end
 * and obtain scans from the end, so the most recently released match is reused first. After each
 * release or limit change, the oldest entries at the front are dropped until the total pixel count
 * fits maxPixels. All list access happens while holding the list's own lock.
 */
package com.solvelin.tengine.textures;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.helpers.EditorHelper;
import com.solvelin.tengine.renderer.TRenderer;
import com.zalvotec.debug.D;

import java.util.ArrayList;
import java.util.List;

public class TTexturePool {

	@NonNull
	private final List<TTexture> pool = new ArrayList<>();

	/**
	 * Upper bound on the summed width*height of pooled textures; 0 turns trimming off.
	 */
	private int maxPixels;


	TTexturePool(@IntRange(from = 0) int maxPixels) {
		this.maxPixels = maxPixels;
	}

	public void setMaxPixels(@IntRange(from = 0) int maxPixels) {
		this.maxPixels = maxPixels;
		_removeOverflowEntries();
	}

	@NonNull
	public TTexture obtain(@IntRange(from = 1) int width, @IntRange(from = 1) int height) {
		synchronized (pool) {
			if (pool.size() > 0)
				for (int i = pool.size() - 1; i >= 0; i--) {
					TTexture tex = pool.get(i);
					// Read-only entries found during the scan are dropped rather than handed out,
					// since obtain returns only writable textures.
					if (tex.isReadOnly())
						pool.remove(i);
					else if (tex.getWidth() == width && tex.getHeight() == height)
						return pool.remove(i);
				}
		}
		return new TTexture(width, height, false);
	}

	public void release(@NonNull TTexture tex) {
		if (tex.isReadOnly())
			D.w("[TTexturePool] release() called with read-only texture");
		else
			synchronized (pool) {
				pool.add(tex);
				_removeOverflowEntries();
			}
	}

	private void _removeOverflowEntries() {
		// With maxPixels 0 the pool grows without limit.
		if (maxPixels > 0) {
			boolean releasedSomething = false;
			synchronized (pool) {
				int sumPixels = 0;
				for (TTexture tex : pool)
					sumPixels += tex.getWidth() * tex.getHeight();
				D.i("[TTexturePool] sumPixels=" + EditorHelper.KB(sumPixels) + " / " + EditorHelper.KB(maxPixels));
				// Evicts from index 0, the oldest release; e.g. max 1000 with a 20x20 (400) then a
				// 30x30 (900) gives 1300, so the 20x20 goes and 900 remains.
				while (sumPixels > maxPixels) {
					TTexture tex = pool.remove(0);
					sumPixels -= tex.getWidth() * tex.getHeight();
					releasedSomething = true;
				}
			}
			// Help GC
			if (releasedSomething)
				TRenderer.GC();
		}
	}
}
