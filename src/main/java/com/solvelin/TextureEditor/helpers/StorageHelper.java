/*
 * Resolves and caches the app's writable storage, files and cache directories, and offers file
 * helpers around them. The three getters lazily call _assignDirs, which picks each directory
 * through _chooseDir, either from a saved setting or from the first writable candidate that EH
 * lists. They also re-resolve whenever a cached directory stops being writable. invalidateDirs,
 * called after storage permission is granted, forces that re-resolution. The remaining methods
 * build numbered file names, delete recursively, download a URL to a file and report failed saves
 * as debug events.
 */
package com.solvelin.TextureEditor.helpers;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.utils.ErrorDescriptor;
import com.solvelin.TextureEditor.utils.TEA;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.EH;
import com.solvelin.appsupport.runnables.CompletionListener;
import com.solvelin.appsupport.runnables.Function1;
import com.zalvotec.debug.D;
import com.zalvotec.helpers.Str;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class StorageHelper
{
	@Nullable
	private static File storageDir = null;
	@Nullable
	private static File filesDir = null;
	@Nullable
	private static File cacheDir = null;


	/**
	 * Re-resolves when nothing is cached yet or the cached directory lost write access.
	 * _assignDirs throws a RuntimeException instead of leaving a null when no candidate is
	 * writable.
	 */
	@NonNull
	public static File getStorageDir()
	{
		if (storageDir == null || !storageDir.canWrite())
			_assignDirs();
		return storageDir;
	}

	@NonNull
	public static File getFilesDir()
	{
		if (filesDir == null || !filesDir.canWrite())
			_assignDirs();
		return filesDir;
	}

	@NonNull
	public static File getCacheDir()
	{
		if (cacheDir == null || !cacheDir.canWrite())
			_assignDirs();
		return cacheDir;
	}

	/**
	 * Clears only storageDir and cacheDir, but the next getter that finds either null runs
	 * _assignDirs, which reassigns all three.
	 */
	public static void invalidateDirs()
	{
		storageDir = null;
		cacheDir = null;
	}

	/**
	 * Tries "name.ext", then "name2.ext", "name3.ext" and so on while checkIfExists is set and the
	 * candidate exists. The loop stops after "name999.ext" and returns that last candidate either
	 * way; with checkIfExists false the first name is returned at once.
	 */
	public static File getWritableExternalStorageFile(@NonNull String name, @NonNull String ext, boolean checkIfExists)
	{
		if (storageDir == null || !storageDir.canWrite())
			_assignDirs();
		int i = 1;
		File f;
		do
		{
			f = new File(storageDir, _getFilename(i == 1 ? name : name + i, ext));
			i++;
		}
		while (checkIfExists && f.exists() && i < 1000);
		return f;
	}

	/**
	 * True only on KitKat or later, when the cause message reports EACCES and the file lies
	 * outside the primary external storage. For example, a denied write to a removable card path
	 * that does not start with the Environment directory qualifies.
	 */
	public static boolean isSecondaryExtStorageError(@NonNull FileNotFoundException e, @NonNull File exceptionForFile)
	{
		File envExtStDir = Environment.getExternalStorageDirectory();

		Throwable ecause = e.getCause();
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
				ecause != null && ecause.getMessage() != null && ecause.getMessage().contains("open failed: EACCES (Permission denied)") &&
				!exceptionForFile.getAbsolutePath().startsWith(envExtStDir.getAbsolutePath());
	}

	/**
	 * Gathers the writability of every known storage location, the permission states and the
	 * exception into one debug event.
	 */
	public static void logSaveError(FileNotFoundException e, String tmpFilePath)
	{
		try
		{
			Activity activity = TEApplication.getEditor();

			File envExtStDir = Environment.getExternalStorageDirectory();
			File envExtStPubDirPics = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			File envDataDir = Environment.getDataDirectory();
			File ctxExtFilesDir = activity.getExternalFilesDir(null);
			File ctxExtCacheDir = activity.getExternalCacheDir();

			TEA.sendDebugEvent("save() FileNotFoundException",
					"tmpFilePath=" + tmpFilePath +
							", new File(tmpFilePath).canWrite()=" + new File(tmpFilePath).canWrite() +
							", envExtStState=" + Environment.getExternalStorageState() +
							", envExtStDir=" + envExtStDir + " [" + envExtStDir.canWrite() + "]" +
							", envExtStPubDirPics=" + envExtStPubDirPics + " [" + envExtStPubDirPics.canWrite() + "]" +
							", envDataDir=" + envDataDir + " [" + envDataDir.canWrite() + "]" +
							", ctxExtFilesDir=" + ctxExtFilesDir + " [" + (ctxExtFilesDir != null ? ctxExtFilesDir.canWrite() : "?") + "]" +
							", ctxExtCacheDir=" + ctxExtCacheDir + " [" + (ctxExtCacheDir != null ? ctxExtCacheDir.canWrite() : "?") + "]" +
							", storageDir=" + (storageDir != null ? storageDir.getAbsolutePath() + " [" + new File(storageDir.getAbsolutePath()).canWrite() + "]" : "?") +
							", cacheDir=" + (cacheDir != null ? cacheDir.getAbsolutePath() + " [" + new File(cacheDir.getAbsolutePath()).canWrite() + "]" : "?") +
							", READ_EXTERNAL_STORAGE=" + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) : "?") +
							", WRITE_EXTERNAL_STORAGE=" + ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) +
							", e=" + ErrorDescriptor.getExceptionInfo(e));
		}
		catch (Throwable t)
		{
			// Any throwable raised while collecting that state is reported here with the path, so
			// the logging never throws to the save caller.
			TEA.sendDebugEvent("save() FileNotFoundException log error", "e=" + ErrorDescriptor.getExceptionInfo(t) + ", tmpFilePath=" + tmpFilePath);
		}
	}

	/**
	 * The listener runs on the current active activity; a grant clears the cached dirs so that
	 * newly writable locations are picked up.
	 */
	public static void runWithReadWriteExternalPermissions(@NonNull final CompletionListener callback)
	{
		BaseActivity act = TEApplication.getActiveActivity();
		act.runWithPermissions(BaseActivity.Permission.READ_WRITE_EXTERNAL_STORAGE, new BaseActivity.OnPermissionsGrantedListener()
		{
			@Override
			public void onPermissionsGranted(boolean granted, int[] results)
			{
				if (granted)
				{
					StorageHelper.invalidateDirs();
					callback.onComplete(true);
				}
				else
				{
					callback.onComplete(false);
				}
			}
		});
	}

	/**
	 * Children are deleted first because a non-empty directory cannot be deleted. Only the result
	 * for the given file or directory itself is returned.
	 */
	public static boolean deleteFileRecursive(@NonNull File fileOrDirectory)
	{
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteFileRecursive(child);
		return fileOrDirectory.delete();
	}

	/**
	 * Any failure is printed and swallowed, so a caller cannot tell a failed or partial download
	 * from a complete one.
	 */
	public static void downloadFile(@NonNull String url, @NonNull String filePath)
	{
		InputStream input = null;
		FileOutputStream output = null;
		try
		{
			URL downloadUrl = new URL(url);

			input = (InputStream) downloadUrl.getContent();
			byte data[] = new byte[8 * 1024];
			int count;
			output = new FileOutputStream(filePath);
			while ((count = input.read(data)) != -1)
				output.write(data, 0, count);
			// Closing here lets an error on close reach the catch; the second close in finally
			// goes through _closeQuietly, which ignores it.
			output.close();
		}
		catch (Throwable e) { e.printStackTrace(); }
		finally
		{
			_closeQuietly(input);
			_closeQuietly(output);
		}
	}

	private static void _closeQuietly(@Nullable Closeable c)
	{
		if (c == null)
			return;
		try { c.close(); }
		catch (Throwable ignored) { }
	}


	/**
	 * Adds a dot only when missing, so ("tex", "png") and ("tex", ".png") both give "tex.png".
	 */
	private static String _getFilename(@NonNull String name, @NonNull String ext)
	{
		return name + (ext.startsWith(".") ? ext : "." + ext);
	}

	/**
	 * Needs an active activity. The storage dir takes sett_save_path first and otherwise the
	 * storage_dirname resource as a subfolder of the Pictures candidates.
	 */
	private static void _assignDirs()
	{
		BaseActivity act = TEApplication.getActiveActivity();
		storageDir = _chooseDir(AH.getSettings(act).getString("sett_save_path", null), act.getResources().getString(R.string.storage_dirname), EH.getPossibleStorageDirs(act, EH.DIRECTORY_PICTURES));
		filesDir = _chooseDir(null, "", act.getFilesDir());
		cacheDir = _chooseDir(null, "", EH.getPossibleCacheDirs(act));
	}

	/**
	 * An absolute settings value is used directly if it can be made writable. A relative value
	 * replaces the subfolder, and then the candidate dirs are tried in order.
	 */
	@NonNull
	private static File _chooseDir(@Nullable final String settingsValue, @NonNull String subdir, @NonNull final File... dirs)
	{
		// original subdir, reported in the debug event even if a relative settings value replaces it below
		final String dirname = subdir;
		Function1<Boolean, File> tryCreateDir = new Function1<Boolean, File>()
		{
			@Override
			public Boolean run(File path)
			{
				if (EH.tryMakeWritableDir(path))
					return true;

				// failures below the first (primary) dir are expected on KitKat+ and not reported
				boolean accepted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && path != null && dirs[0] != null && path.getAbsolutePath().startsWith(dirs[0].getAbsolutePath());

				if (!accepted)
					TEA.sendDebugEvent("TE.StorageHelper._chooseDir().tryCreateDir() failed path creation", D.getStandardInfo() + ", path=" + path + ", path.canWrite=" + path.exists() +
							", path.canWrite=" + path.canWrite() + ", settingsValue=" + settingsValue + ", dirname=" + dirname + ", dirs=[" + Str.join(", ", dirs) + "]");

				return false;
			}
		};

		if (!Str.isEmpty(settingsValue))
		{
			if (new File(settingsValue).isAbsolute())
			{
				if (tryCreateDir.run(new File(settingsValue)))
					return new File(settingsValue);
			}
			else
				subdir = "/" + settingsValue;
		}

		// Skips null or read-only candidates, so the order of dirs sets the preference.
		for (File dir : dirs) if (dir != null && dir.canWrite())
		{
			File ch = new File(dir.getAbsolutePath(), subdir);
			if (tryCreateDir.run(ch))
				return ch;
		}

		// Reached when neither the setting nor any candidate worked; the getters rely on this
		// throw rather than on a null return.
		TEA.sendDebugEvent("TESettings._assignDirs() no path found", "");
		throw new RuntimeException("Writable path could not be found");
	}
}
