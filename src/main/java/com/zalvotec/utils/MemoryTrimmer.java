package com.zalvotec.utils;

import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.solvelin.appsupport.runnables.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Passes the system's memory trim levels to the registered trimmables, and retries an allocation once
 * after trimming when it runs out of memory.
 * Levels (ComponentCallbacks2.TRIM_MEMORY_*) are grouped as low (RUNNING_MODERATE, UI_HIDDEN),
 * medium (RUNNING_LOW, BACKGROUND), high (RUNNING_CRITICAL, MODERATE) and critical (COMPLETE).
 */
public class MemoryTrimmer {

	public interface MemoryTrimmable {
		/** Frees what it can spare at the level; returns true when it freed something */
		boolean trimMemory(int level);
	}

	private static final int LOW = 0, MEDIUM = 1, HIGH = 2, CRITICAL = 3;

	/** Held weakly, so a registered object can still be collected */
	private static final Set<MemoryTrimmable> trimmables = Collections.newSetFromMap(new WeakHashMap<MemoryTrimmable, Boolean>());

	public static void addTrimmable(@NonNull MemoryTrimmable trimmable) {
		synchronized (trimmables) {
			trimmables.add(trimmable);
		}
	}

	/** Trims every registered trimmable; returns true when any freed something */
	public static boolean trim(int level) {
		List<MemoryTrimmable> list;
		synchronized (trimmables) {
			list = new ArrayList<>(trimmables);
		}
		boolean trimmed = false;
		for (MemoryTrimmable t : list)
			trimmed |= t.trimMemory(level);
		return trimmed;
	}

	private static int _severity(int level) {
		if (level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE)
			return CRITICAL;
		if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
			return HIGH;
		if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
			return MEDIUM;
		return LOW;
	}

	public static boolean isLevelMedium(int level) {
		return _severity(level) == MEDIUM;
	}

	public static boolean isLevelMediumPlus(int level) {
		return _severity(level) >= MEDIUM;
	}

	public static boolean isLevelHigh(int level) {
		return _severity(level) == HIGH;
	}

	public static boolean isLevelHighPlus(int level) {
		return _severity(level) >= HIGH;
	}

	public static boolean isLevelCritical(int level) {
		return _severity(level) >= CRITICAL;
	}

	/** Runs the allocation; on OutOfMemoryError trims all memory it can and runs it once more */
	public static <T> T create(@NonNull Function<T> allocation) {
		try {
			return allocation.run();
		} catch (OutOfMemoryError e) {
			trim(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
			System.gc();
			return allocation.run();
		}
	}

	@NonNull
	public static Bitmap createBitmap(final int width, final int height, @NonNull final Bitmap.Config config) {
		return create(new Function<Bitmap>() {
			@Override
			public Bitmap run() {
				return Bitmap.createBitmap(width, height, config);
			}
		});
	}
}
