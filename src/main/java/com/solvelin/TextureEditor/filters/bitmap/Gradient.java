package com.solvelin.TextureEditor.filters.bitmap;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.filters.LookupFilter;

/**
 * A colour gradient through knots, given as positions 0..255 (ascending), ARGB colours and
 * LookupFilter.Type ids. The type of a knot sets how the colour runs to the next knot: straight
 * in RGB, or around the hue circle with hue growing (HUE_CW) or falling (HUE_CCW). Before the
 * first and after the last knot the colour stays that of the knot.
 */
public class Gradient {
	@NonNull
	private final int[] positions, colors;
	@NonNull
	private final byte[] types;

	public Gradient(@NonNull int[] positions, @NonNull int[] colors, @NonNull byte[] types) {
		this.positions = positions;
		this.colors = colors;
		this.types = types;
	}

	/**
	 * @return 256 ARGB colours, entry i being the colour at position i; all 0 without knots
	 */
	@NonNull
	public int[] getMap() {
		int[] map = new int[256];
		int n = positions.length;
		if (n == 0)
			return map;

		float[] hsb1 = new float[3], hsb2 = new float[3];
		int k = 0;
		for (int x = 0; x < 256; x++) {
			while (k < n - 1 && positions[k + 1] <= x)
				k++;
			if (k == n - 1 || x <= positions[k]) {
				map[x] = colors[k];
				continue;
			}

			int c1 = colors[k], c2 = colors[k + 1];
			float t = (float) (x - positions[k]) / (positions[k + 1] - positions[k]);
			int a = Math.round(Color.alpha(c1) + t * (Color.alpha(c2) - Color.alpha(c1)));
			if (types[k] == LookupFilter.Type.RGB.getId()) {
				map[x] = Color.argb(a,
						Math.round(Color.red(c1) + t * (Color.red(c2) - Color.red(c1))),
						Math.round(Color.green(c1) + t * (Color.green(c2) - Color.green(c1))),
						Math.round(Color.blue(c1) + t * (Color.blue(c2) - Color.blue(c1))));
			} else {
				com.solvelin.classes.java.awt.Color.RGBtoHSB(Color.red(c1), Color.green(c1), Color.blue(c1), hsb1);
				com.solvelin.classes.java.awt.Color.RGBtoHSB(Color.red(c2), Color.green(c2), Color.blue(c2), hsb2);
				if (types[k] == LookupFilter.Type.HUE_CW.getId()) {
					if (hsb2[0] < hsb1[0])
						hsb2[0] += 1;
				} else if (hsb2[0] > hsb1[0])
					hsb2[0] -= 1;
				// HSBtoRGB keeps the fraction of the hue only, so a negative hue wraps around
				int rgb = com.solvelin.classes.java.awt.Color.HSBtoRGB(hsb1[0] + t * (hsb2[0] - hsb1[0]),
						hsb1[1] + t * (hsb2[1] - hsb1[1]), hsb1[2] + t * (hsb2[2] - hsb1[2]));
				map[x] = (a << 24) | (rgb & 0xFFFFFF);
			}
		}
		return map;
	}
}
