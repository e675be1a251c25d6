/*
 * Host stand-in for the phone: starts the editor under Robolectric as the launcher would, or with an intent given on
 * the command line, lets the main looper and the editor's worker threads run until idle, prints the open documents
 * (TEEditorActivity.getDocumentsDebug()) and writes a screenshot of the window to a PNG. It is the host's part only.
 *
 *   mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false [-Dlaunch.action=ACTION]
 *       [-Dlaunch.data=/path/image.png] [-Dlaunch.extras=WIDTH=400,HEIGHT=300,BACKGROUND_COLOR=-16776961,TOOL=Draw]
 *       [-Dlaunch.shot=target/screenshot.png]
 */
package standin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.solvelin.ImageEditor.activities.editor.IEEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() throws Exception {
		// The native graphics load on this thread before any worker uses them (a worker may not load them)
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsFromBuffer(java.nio.IntBuffer.allocate(1));
		// The user allows the storage permissions the editor asks for
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
		IEEditorActivity editor = Robolectric.buildActivity(IEEditorActivity.class, intent()).setup().get();
		runUntilIdle(20000);
		showSurfaces(editor.getWindow().getDecorView());
		runUntilIdle(20000);
		System.out.println("Documents: " + editor.getDocumentsDebug());
		File shot = new File(System.getProperty("launch.shot", "target/screenshot.png"));
		screenshot(editor, shot);
		System.out.println("Screenshot: " + shot.getAbsolutePath());
	}

	static Intent intent() {
		String action = System.getProperty("launch.action", Intent.ACTION_MAIN);
		Intent intent = new Intent(action);
		if (Intent.ACTION_MAIN.equals(action))
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
		String data = System.getProperty("launch.data");
		if (data != null) {
			Uri uri = data.contains(":") ? Uri.parse(data) : Uri.fromFile(new File(data).getAbsoluteFile());
			if (Intent.ACTION_SEND.equals(action)) {
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.setType("image/*");
			} else
				intent.setData(uri);
		}
		String extras = System.getProperty("launch.extras", "");
		for (String pair : extras.split(",")) {
			int eq = pair.indexOf('=');
			if (eq <= 0)
				continue;
			String key = pair.substring(0, eq).trim(), value = pair.substring(eq + 1).trim();
			if (value.matches("-?\\d+"))
				intent.putExtra(key, Integer.parseInt(value));
			else
				intent.putExtra(key, value);
		}
		return intent;
	}

	/** Runs the main looper while the worker threads post to it, until nothing has come for a while. */
	public static void runUntilIdle(long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		int quiet = 0;
		while (quiet < 10 && System.currentTimeMillis() < end) {
			boolean had = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			quiet = had ? 0 : quiet + 1;
			Thread.sleep(50);
		}
	}

	/** Gives each GL view its surface, as a device's window does, so that documents get their GL context. */
	public static void showSurfaces(View view) {
		if (view instanceof SurfaceView) {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
				callback.surfaceCreated(holder);
				callback.surfaceChanged(holder, PixelFormat.RGBA_8888, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
			}
		} else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				showSurfaces(((ViewGroup) view).getChildAt(i));
	}

	static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
