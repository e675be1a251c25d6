package com.zalvotec.helpers;

import android.support.annotation.NonNull;

import java.util.Arrays;

/** Array helpers */
public class Arr {

	@NonNull
	public static float[] copy(@NonNull float[] src) {
		return src.clone();
	}

	@NonNull
	public static int[] copy(@NonNull int[] src) {
		return src.clone();
	}

	/** Copies src into the start of dst */
	public static void copy(@NonNull float[] src, @NonNull float[] dst) {
		System.arraycopy(src, 0, dst, 0, src.length);
	}

	/** a's items, then b's */
	@NonNull
	public static <T> T[] concat(@NonNull T[] a, @NonNull T[] b) {
		T[] ret = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, ret, a.length, b.length);
		return ret;
	}
}
