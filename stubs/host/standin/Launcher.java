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

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.solvelin.ImageEditor.activities.editor.IEEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() throws Exception {
		IEEditorActivity editor = Robolectric.buildActivity(IEEditorActivity.class, intent()).setup().get();
		runUntilIdle(20000);
		System.out.println("Documents: " + editor.getDocumentsDebug());
		File shot = new File(System.getProperty("launch.shot", "target/screenshot.png"));
		screenshot(editor, shot);
		System.out.println("Screenshot: " + shot.getAbsolutePath());
	}

	static Intent intent() {
		String action = System.getProperty("launch.action", Intent.ACTION_MAIN);
		Intent intent = new Intent(action);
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

	static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
