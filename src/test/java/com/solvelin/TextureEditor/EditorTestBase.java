package com.solvelin.TextureEditor;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.solvelin.ImageEditor.activities.editor.IEEditorActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import standin.Launcher;

import static org.robolectric.Shadows.shadowOf;

/** Starts the editor as the launcher does and lets its threads run; GL work goes to a worker thread. */
@RunWith(RobolectricTestRunner.class)
public abstract class EditorTestBase {

	protected IEEditorActivity editor;

	/** Loads the native graphics on the test thread before any worker decodes an image (a worker may not load it). */
	@Before
	public void loadNativeGraphicsOnTheMainThread() {
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsFromBuffer(java.nio.IntBuffer.allocate(1));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, new java.io.ByteArrayOutputStream());
	}

	/** The user allows the storage permissions the editor and the search screen ask for */
	protected static void grantStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
	}

	/** An installed app whose activity answers the action for images */
	protected static void installImageActivity(ComponentName activity, String action) throws IntentFilter.MalformedMimeTypeException {
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("image/*");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(activity);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(activity, filter);
	}

	protected IEEditorActivity start(Intent intent) {
		grantStorage();
		editor = Robolectric.buildActivity(IEEditorActivity.class, intent).setup().get();
		idle();
		return editor;
	}

	protected static void idle() {
		try {
			Launcher.runUntilIdle(20000);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper until the condition holds (commands and saves run on the document's worker). */
	protected static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++)
			idle();
		org.junit.Assert.assertTrue(condition.call());
	}

	/** Runs GL work off the main thread (the engine refuses the UI thread), keeping the main looper going. */
	protected static <T> T onWorker(Callable<T> work) throws Exception {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			Future<T> result = executor.submit(work);
			while (!result.isDone())
				idle();
			return result.get();
		} finally {
			executor.shutdown();
		}
	}

	protected static File writePng(int width, int height, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = File.createTempFile("image", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
