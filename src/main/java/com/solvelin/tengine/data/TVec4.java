/*
 * Holds four floats in one array that the set overloads overwrite in place, and that get hands out
 * as the live array rather than a copy. A packed ARGB color int is split into slots 0..3 as red,
 * green, blue and alpha scaled to 0..1, and getAsColor packs them back.
 */
package com.solvelin.tengine.data;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Size;

import com.solvelin.system.In;
import com.zalvotec.helpers.Arr;

import java.io.Serializable;
import java.util.Arrays;

/** A data object to handle simple 4-dimensional vectors like quaternions and RGB colors, stored as <code>float[4]</code>. */
public class TVec4 implements Serializable {
	private static final long serialVersionUID = 3133194643857129289L;

	@Size(min = 4)
	private float[] data;

	public TVec4() {
		super();
		data = new float[]{0, 0, 0, 0};
	}

	public TVec4(@ColorInt final int c) {
		this();
		set(c);
	}

	public TVec4(@NonNull final TVec4 quat) {
		this();
		set(quat.get());
	}

	/**
	 * Keeps the given array as its storage without copying it; only duplicate calls this.
	 */
	private TVec4(@Size(min = 4) @In final float[] data) {
		super();
		this.data = data;
	}

	/**
	 * Each 8-bit channel becomes a fraction, e.g. red 51 gives 0.2 and 255 gives 1.0.
	 */
	public void set(@ColorInt final int c) {
		data[0] = (float) Color.red(c) / 255f;
		data[1] = (float) Color.green(c) / 255f;
		data[2] = (float) Color.blue(c) / 255f;
		data[3] = (float) Color.alpha(c) / 255f;
	}

	public void set(@NonNull final TVec4 quat) {
		set(quat.get());
	}

	/** @param q Size(min = 4) */
	public void set(@Size(min = 4) final float[] q) {
		// Only the first four entries are read; a shorter array throws
		// ArrayIndexOutOfBoundsException.
		data[0] = q[0];
		data[1] = q[1];
		data[2] = q[2];
		data[3] = q[3];
	}

	public void set(final float x, final float y, final float z, final float w) {
		data[0] = x;
		data[1] = y;
		data[2] = z;
		data[3] = w;
	}

	@Size(min = 4)
	@In
	public float[] get() {
		return data;
	}

	public @ColorInt
	int getAsColor() {
		// Truncates toward zero, so 0.999 gives 254 rather than 255; values outside 0..1 are not
		// clamped.
		final int r = (int) (255 * data[0]);
		final int g = (int) (255 * data[1]);
		final int b = (int) (255 * data[2]);
		final int a = (int) (255 * data[3]);
		return Color.argb(a, r, g, b);
	}

	public TVec4 duplicate() {
		return new TVec4(Arr.copy(this.data));
	}


	@Override
	public int hashCode() {
		return Arrays.hashCode(data);
	}
}
