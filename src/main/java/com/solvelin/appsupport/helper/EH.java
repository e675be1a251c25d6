package com.solvelin.appsupport.helper;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Environment (storage) helpers */
public class EH {
	public static final String DIRECTORY_PICTURES = Environment.DIRECTORY_PICTURES;

	/**
	 * Candidate dirs for the type, best first: the shared public dir, then the app's own dirs on each
	 * external storage. Entries may be null (storage not available).
	 */
	@NonNull
	public static File[] getPossibleStorageDirs(@NonNull Context context, @NonNull String type) {
		List<File> dirs = new ArrayList<>();
		dirs.add(Environment.getExternalStoragePublicDirectory(type));
		dirs.addAll(Arrays.asList(ContextCompat.getExternalFilesDirs(context, type)));
		return dirs.toArray(new File[dirs.size()]);
	}

	/** The app's cache dirs, external (may be null) first, then internal */
	@NonNull
	public static File[] getPossibleCacheDirs(@NonNull Context context) {
		return new File[]{context.getExternalCacheDir(), context.getCacheDir()};
	}

	/** Creates the dir if needed; true when it exists and is writable */
	public static boolean tryMakeWritableDir(@Nullable File dir) {
		if (dir == null)
			return false;
		dir.mkdirs();
		return dir.isDirectory() && dir.canWrite();
	}
}
