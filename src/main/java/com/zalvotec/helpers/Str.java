package com.zalvotec.helpers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Arrays;
import java.util.Locale;

/** String helpers */
public class Str {

	/**
	 * String.format in Locale.US, whatever the device locale: the results go into shader code and
	 * logs, which need "." as the decimal separator.
	 */
	@NonNull
	public static String format(@NonNull String format, Object... args) {
		return String.format(Locale.US, format, args);
	}

	public static boolean isEmpty(@Nullable CharSequence s) {
		return s == null || s.length() == 0;
	}

	/** Null, empty or only whitespace */
	public static boolean isWhitespace(@Nullable String s) {
		return s == null || s.trim().isEmpty();
	}

	/** Null-safe equals */
	public static boolean eq(@Nullable String a, @Nullable String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** The text after the prefix, trimmed; the text itself when it does not start with the prefix */
	@Nullable
	public static String cutPrefix(@NonNull String prefix, @Nullable String s) {
		return s != null && s.startsWith(prefix) ? s.substring(prefix.length()).trim() : s;
	}

	@NonNull
	public static String join(@NonNull String separator, @NonNull Object[] items) {
		return join(separator, Arrays.asList(items), "", "");
	}

	@NonNull
	public static String join(@NonNull String separator, @NonNull Object[] items, @NonNull String prefix, @NonNull String suffix) {
		return join(separator, Arrays.asList(items), prefix, suffix);
	}

	@NonNull
	public static String join(@NonNull String separator, @NonNull Iterable<?> items) {
		return join(separator, items, "", "");
	}

	/** prefix + the items separated by separator + suffix */
	@NonNull
	public static String join(@NonNull String separator, @NonNull Iterable<?> items, @NonNull String prefix, @NonNull String suffix) {
		StringBuilder sb = new StringBuilder(prefix);
		boolean first = true;
		for (Object item : items) {
			if (!first)
				sb.append(separator);
			sb.append(item);
			first = false;
		}
		return sb.append(suffix).toString();
	}
}
