package com.solvelin.appsupport.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.Toast;

import com.solvelin.appsupport.graphics.Size;
import com.solvelin.appsupport.runnables.Runnable2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.InputMismatchException;

/** Android helpers */
public class AH {
	private static final String FILE_PROVIDER_AUTHORITY = "com.solvelin.TextureEditor.fileprovider";

	// ========== UNITS, DISPLAY ==========

	/** dp to pixels, rounded */
	public static int px(@NonNull Context context, float dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}

	public static int pxFromDp(@NonNull Context context, int dp) {
		return px(context, dp);
	}

	@NonNull
	public static DisplayMetrics getDefaultDisplayMetrics(@NonNull Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/** Display size in pixels, in the current orientation */
	@NonNull
	public static Size getDeviceSize(@NonNull Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Size(metrics.widthPixels, metrics.heightPixels);
	}

	// ========== THEME, RESOURCES ==========

	public static int getColorFromThemeAttr(@NonNull Context context, int attr) {
		TypedArray a = context.obtainStyledAttributes(new int[]{attr});
		try {
			return a.getColor(0, 0);
		} finally {
			a.recycle();
		}
	}

	public static int getCurrentThemeAttrColor(@NonNull Context context, int attr) {
		return getColorFromThemeAttr(context, attr);
	}

	/** Resource id that the theme attribute refers to, or 0 */
	public static int getCurrentThemeAttrRid(@NonNull Context context, int attr) {
		TypedArray a = context.obtainStyledAttributes(new int[]{attr});
		try {
			return a.getResourceId(0, 0);
		} finally {
			a.recycle();
		}
	}

	/** Resource id by name and type ("drawable", "string", ...) in the app package, or 0 */
	public static int getResourceId(@NonNull Context context, @NonNull String name, @NonNull String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getDrawableResourceId(@NonNull Context context, @NonNull String name) {
		return getResourceId(context, name, "drawable");
	}

	public static int getStringResourceId(@NonNull Context context, @NonNull String name) {
		return getResourceId(context, name, "string");
	}

	@NonNull
	public static String getResourceEntryName(@NonNull Context context, int resId) {
		return context.getResources().getResourceEntryName(resId);
	}

	@NonNull
	public static String string(@NonNull Context context, int resId, Object... formatArgs) {
		return context.getString(resId, formatArgs);
	}

	// ========== SETTINGS ==========

	@NonNull
	public static SharedPreferences getSettings(@NonNull Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** Sets the flag setting; returns true only the first time it is set */
	public static boolean setOneTimeSetting(@NonNull Context context, @NonNull String key) {
		SharedPreferences settings = getSettings(context);
		if (settings.getBoolean(key, false))
			return false;
		settings.edit().putBoolean(key, true).apply();
		return true;
	}

	// ========== THREADS, ACTIVITY ==========

	public static boolean isUiThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/** Runs now when on the UI thread, otherwise posts to it */
	public static void runOnUiThread(@NonNull Runnable runnable) {
		if (isUiThread())
			runnable.run();
		else
			new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static void runOnUI(@NonNull Activity activity, @NonNull Runnable runnable) {
		activity.runOnUiThread(runnable);
	}

	/** Destroyed, as far as the API level can tell */
	public static boolean isKnownDestroyed(@NonNull Activity activity) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
	}

	/** Started from the launcher */
	public static boolean appStartedStandard(@NonNull Activity activity) {
		Intent intent = activity.getIntent();
		return intent != null && Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_LAUNCHER);
	}

	/** Shows the home screen */
	public static void minimizeToDesktop(@NonNull Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Nullable
	public static Throwable getRootError(@Nullable Throwable e) {
		while (e != null && e.getCause() != null && e.getCause() != e)
			e = e.getCause();
		return e;
	}

	// ========== VIEWS ==========

	public static void toast(@NonNull Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void hideKeyboard(@NonNull Context context, @NonNull View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** Moves the view (out of its current parent, if any) into the parent, first or last */
	public static void addViewToParent(@NonNull View view, @NonNull ViewGroup parent, boolean atStart, @NonNull ViewGroup.LayoutParams params) {
		if (view.getParent() instanceof ViewGroup)
			((ViewGroup) view.getParent()).removeView(view);
		parent.addView(view, atStart ? 0 : -1, params);
	}

	public static void setWHinPx(@NonNull View view, int width, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(width, height);
		} else {
			lp.width = width;
			lp.height = height;
		}
		view.setLayoutParams(lp);
	}

	/**
	 * @throws NumberFormatException  when the text is not a number
	 * @throws InputMismatchException when the number is outside min..max
	 */
	public static int parseEditInt(@NonNull EditText edit, int min, int max) {
		int value = Integer.parseInt(edit.getText().toString().trim());
		if (value < min || value > max)
			throw new InputMismatchException(value + " is outside " + min + ".." + max);
		return value;
	}

	// ========== FILES, INTENTS ==========

	/** Local path of the content uri, or null */
	@Nullable
	public static String getPath(@NonNull Context context, @Nullable Uri uri) {
		return DocumentHelper.getDocumentPath(context, uri);
	}

	/** Uri to hand a local file to other apps (through the app's FileProvider) */
	@NonNull
	public static Uri getIntentFileUri(@NonNull Context context, @NonNull File file) {
		return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
	}

	/** Path of the uri the intent carries (data or EXTRA_STREAM), or null; for a content uri, the provider's path, not a local file */
	@Nullable
	public static String getIntentFilePath(@Nullable Intent intent) {
		if (intent == null)
			return null;
		Uri uri = intent.getData();
		if (uri == null && intent.getExtras() != null && intent.getExtras().get(Intent.EXTRA_STREAM) instanceof Uri)
			uri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
		return uri != null ? uri.getPath() : null;
	}

	/**
	 * Downloads the url into the public Downloads folder on a new thread, then calls back on the UI
	 * thread with the new file's path, or with the error.
	 */
	public static void downloadFileToDownloadsFolderAsync(@NonNull final Activity activity, @NonNull final String url, @NonNull final Runnable2<String, Throwable> onDone) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = null;
				Throwable error = null;
				try {
					File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
					dir.mkdirs();
					String name = URLUtil.guessFileName(url, null, null);
					File file = new File(dir, name);
					int dot = name.lastIndexOf('.');
					for (int i = 1; file.exists(); i++)
						file = new File(dir, dot < 0 ? name + "_" + i : name.substring(0, dot) + "_" + i + name.substring(dot));
					InputStream in = new URL(url).openStream();
					try {
						OutputStream out = new FileOutputStream(file);
						try {
							byte[] buf = new byte[16384];
							for (int n; (n = in.read(buf)) != -1; )
								out.write(buf, 0, n);
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
					path = file.getAbsolutePath();
				} catch (Throwable e) {
					error = e;
				}
				final String finalPath = path;
				final Throwable finalError = error;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onDone.run(finalPath, finalError);
					}
				});
			}
		}, "AH.download").start();
	}

	// ========== DEBUG ==========

	@NonNull
	public static String getIntArrayDebug(@Nullable int[] values) {
		return Arrays.toString(values);
	}
}
