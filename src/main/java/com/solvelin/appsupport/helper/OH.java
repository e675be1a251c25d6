package com.solvelin.appsupport.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Arrays;
import java.util.Locale;

/** Object helpers: toString formatting, hashing, equality */
public class OH {

	/** "Outer$Inner{formatted}" - the class name without its package, then the formatted values */
	@NonNull
	public static String format(@NonNull Object self, @NonNull String format, Object... args) {
		return format(self, false, format, args);
	}

	/** As format(self, format, args); with identity, the name carries "@" and the identity hash */
	@NonNull
	public static String format(@NonNull Object self, boolean identity, @NonNull String format, Object... args) {
		return (identity ? identity(self) : _name(self)) + "{" + String.format(Locale.US, format, args) + "}";
	}

	/** "Outer$Inner@hex" of the object itself, whatever its toString does */
	@NonNull
	public static String identity(@Nullable Object o) {
		return o == null ? "null" : _name(o) + "@" + Integer.toHexString(System.identityHashCode(o));
	}

	private static String _name(@NonNull Object o) {
		String name = o.getClass().getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	@NonNull
	public static String intHex(int value) {
		return Integer.toHexString(value);
	}

	public static boolean equals(@Nullable Object a, @Nullable Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public static int hash(int... values) {
		return Arrays.hashCode(values);
	}

	/** An int is its own hash (without this overload, a single int would go to hash(float) and lose bits) */
	public static int hash(int value) {
		return value;
	}

	public static int hash(float value) {
		return Float.floatToIntBits(value);
	}

	public static int hash(boolean value) {
		return value ? 1231 : 1237;
	}

	public static int hash(@Nullable Object o) {
		return o == null ? 0 : o.hashCode();
	}
}
