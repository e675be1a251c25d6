/*
 * Converts between packed opaque RGB integers and hue, saturation and brightness floats in 0..1,
 * with each static method working alone and sharing no state.
 */
package com.solvelin.classes.java.awt;

@SuppressWarnings("unused")
public class Color {

	public static int HSBtoRGB(float hue, float saturation, float brightness) {
		int r;
		int g;
		int b;

		// Zero saturation is a gray where every channel takes the brightness, e.g. 0.5 gives 128.
		if (saturation == 0) {
			b = g = r = (int) (brightness * 255.0 + 0.5);
		} else {
			// Only the fractional part of hue counts, scaled to sector 0..5 with f the position
			// inside it; e.g. hue 0.5 gives h 3, f 0, p 0, q 1, so case 3 yields 0xff00ffff at
			// full saturation and brightness.
			float h = (hue - (float) Math.floor(hue)) * 6.0f;
			float f = h - (int) Math.floor(h);
			float p = brightness * (1.0f - saturation);
			float q = brightness * (1.0f - saturation * f);
			float t = brightness * (1.0f - (saturation * (1.0f - f)));
			switch ((int) h) {
				case 0:
					r = (int) (brightness * 255.0 + 0.5);
					g = (int) (t * 255.0 + 0.5);
					b = (int) (p * 255.0 + 0.5);
					break;
				case 1:
					r = (int) (q * 255.0 + 0.5);
					g = (int) (brightness * 255.0 + 0.5);
					b = (int) (p * 255.0 + 0.5);
					break;
				case 2:
					r = (int) (p * 255.0 + 0.5);
					g = (int) (brightness * 255.0 + 0.5);
					b = (int) (t * 255.0 + 0.5);
					break;
				case 3:
					r = (int) (p * 255.0 + 0.5);
					g = (int) (q * 255.0 + 0.5);
					b = (int) (brightness * 255.0 + 0.5);
					break;
				case 4:
					r = (int) (t * 255.0 + 0.5);
					g = (int) (p * 255.0 + 0.5);
					b = (int) (brightness * 255.0 + 0.5);
					break;
				case 5:
					r = (int) (brightness * 255.0 + 0.5);
					g = (int) (p * 255.0 + 0.5);
					b = (int) (q * 255.0 + 0.5);
					break;
				default:
					r = 0;
					g = 0;
					b = 0;
			}
		}
		// Alpha is fixed at 0xff; each channel fits its byte only while saturation and brightness
		// stay within 0..1.
		return 0xff000000 | (r << 16) | (g << 8) | (b << 0);
	}

	public static float[] RGBtoHSB(int r, int g, int b, float[] hsbvals) {
		float hue, saturation, brightness;
		// A caller's array is filled and returned so no new one is allocated; it needs at least
		// three slots.
		if (hsbvals == null) {
			hsbvals = new float[3];
		}
		int cmax = (r > g) ? r : g;
		if (b > cmax) cmax = b;
		int cmin = (r < g) ? r : g;
		if (b < cmin) cmin = b;

		brightness = ((float) cmax) / 255.0f;
		// Equal extremes, black included, skip the division and give saturation 0 and hue 0.
		if (cmax != cmin)
			saturation = ((float) (cmax - cmin)) / ((float) cmax);
		else
			saturation = 0;
		if (saturation == 0)
			hue = 0;
		else {
			float redc = ((float) (cmax - r)) / ((float) (cmax - cmin));
			float greenc = ((float) (cmax - g)) / ((float) (cmax - cmin));
			float bluec = ((float) (cmax - b)) / ((float) (cmax - cmin));
			if (r == cmax)
				hue = bluec - greenc;
			else if (g == cmax)
				hue = 2.0f + redc - bluec;
			else
				hue = 4.0f + greenc - redc;
			hue = hue / 6.0f;
			// Red-max colors with blue above green come out negative and wrap, e.g. 255,0,128
			// gives -0.084, then 0.916.
			if (hue < 0)
				hue = hue + 1.0f;
		}
		hsbvals[0] = hue;
		hsbvals[1] = saturation;
		hsbvals[2] = brightness;
		return hsbvals;
	}

}
