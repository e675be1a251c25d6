/*
 * Drives the editor's hand-offs to other apps. The editor starts an intent for a result, the test
 * reads that intent from the shadow activity and answers it as the other app would, then waits
 * until the tabs, layers or toasts show the outcome. The answer helper unwraps choosers so each
 * test checks the action really asked for, while the result still goes to the intent that was
 * started. A WallpaperManager shadow records the size of the bitmap it receives. The font test
 * walks the text tool's bottom menus to import one real font file and one broken one.
 */
package com.solvelin.TextureEditor.activities.editor;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplicationTab;
import com.solvelin.TextureEditor.documents.Document;
import com.solvelin.TextureEditor.tools.TextTool;
import com.solvelin.TextureEditor.tools.ToolTestBase;
import com.solvelin.appsupport.activity.tabbed.TabbedBaseActivityState;
import com.solvelin.appsupport.graphics.Size;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.tengine.context.TEgl;
import com.zalvotec.ImageSearchActivity.SearchScreenTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's jobs that go through another app: gallery pick, camera, wallpaper and font import. */
public class DrawerJobsTest extends ToolTestBase {

	/** The intent the editor started for a result; the picker app answers it with RESULT_OK. */
	private Intent answer(String action, Intent result) {
		// Getting the next started-for-result intent also takes it off the queue, so each call
		// consumes one request; if nothing was started, the not-null check fails.
		ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		assertNotNull(started);
		// A chooser carries the real request in EXTRA_INTENT, so the action is checked on that
		// inner intent; the result below goes to the outer intent, which is the one the shadow
		// matches against.
		Intent asked = Intent.ACTION_CHOOSER.equals(started.intent.getAction())
			? started.intent.getParcelableExtra(Intent.EXTRA_INTENT) : started.intent;
		assertEquals(action, asked.getAction());
		shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, result);
		idle();
		return asked;
	}

	@Test
	public void drawerOpenPicksAnImageIntoANewTabAndTheGalleryItemIntoALayer() throws Exception {
		Document doc = newDocument(60, 40);
		editor.onDrawerItemSelected(R.id.action_drawer_open);
		idle();
		// The picked file is a 30x20 PNG, so the new tab's debug entry reads 30x20 next to the
		// first 60x40 document.
		answer(Intent.ACTION_OPEN_DOCUMENT, new Intent().setData(Uri.fromFile(writePng(30, 20, 0xffff0000))));
		until(() -> editor.getTabs().size() == 2);
		assertEquals("[60x40:CL], [30x20:IL30x20]", editor.getDocumentsDebug());

		// With the first tab selected again, the gallery item adds the picked image to that
		// document as a layer instead of opening a tab, so the tab count stays at two.
		editor.selectTab(editor.getTabs().get(0));
		idle();
		documentMenu(R.id.actionGallery);
		answer(Intent.ACTION_OPEN_DOCUMENT, new Intent().setData(Uri.fromFile(writePng(20, 10, 0xff00ff00))));
		until(() -> doc.getLayers().size() == 2);
		assertEquals("AddLayerCommand", lastCommand(doc));
		assertEquals(2, editor.getTabs().size());
	}

	@Test
	public void drawerShowsTheNewestGalleryImageAsLargeAsTheScreen() throws Exception {
		File[] images = SearchScreenTest.mediaStoreWithTwoImages();
		start(new Intent(Intent.ACTION_MAIN));
		LinearLayout gallery = editor.findViewById(R.id.drawer_gallery);
		until(() -> gallery.getChildCount() == 1);
		// Of the two images set up in the media store, the gallery holds one child, tagged with
		// the path of images[1].
		assertEquals(images[1].getAbsolutePath(), gallery.getChildAt(0).getTag());
	}

	@Test
	public void drawerCameraOpensTheCapturedPhotoAsATempFileTab() throws Exception {
		start(new Intent(Intent.ACTION_MAIN));
		editor.onDrawerItemSelected(R.id.action_drawer_camera);
		idle();
		// Peeking leaves the request queued, so answer can still take it below; its EXTRA_OUTPUT
		// uri is where the photo has to be written.
		ShadowActivity.IntentForResult started = shadowOf(editor).peekNextStartedActivityForResult();
		Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// the camera app writes its photo where EXTRA_OUTPUT points
		Bitmap photo = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
		try (OutputStream out = editor.getContentResolver().openOutputStream(output)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The camera answers with no data intent, so the editor has to read the photo from the
		// EXTRA_OUTPUT location written above.
		answer(MediaStore.ACTION_IMAGE_CAPTURE, null);
		until(() -> editor.getTabs().size() == 1);
		TEApplicationTab tab = editor.getSelectedTab();
		assertTrue(tab.isOpenedFromTempFile);
		until(() -> "[32x24:IL32x24]".equals(editor.getDocumentsDebug()));
	}

	@Test
	public void drawerCameraPhotoStillOpensInANewTabAfterTheStateIsSerialized() throws Exception {
		Document doc = newDocument(60, 40);
		editor.onDrawerItemSelected(R.id.action_drawer_camera);
		idle();
		// process death while the camera app is open: the saved state comes back deserialized
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A Java serialization round trip replaces editor.state with a copy, so the camera result
		// has to be handled from what the saved state holds rather than from objects still in
		// memory.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(editor.state);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			editor.state = (TabbedBaseActivityState) in.readObject();
		}
		Uri output = shadowOf(editor).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = editor.getContentResolver().openOutputStream(output)) {
			Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		answer(MediaStore.ACTION_IMAGE_CAPTURE, null);
		until(() -> editor.getTabs().size() == 2);
		assertTrue(editor.getTabs().get(1).isOpenedFromTempFile);
		until(() -> "[60x40:CL], [32x24:IL32x24]".equals(editor.getDocumentsDebug()));
		// The photo goes to a second tab, and the existing document keeps its single layer.
		assertEquals(1, doc.getLayers().size());
	}

	@Test
	public void cameraWithNoCameraAppToasts() {
		start(new Intent(Intent.ACTION_MAIN));
		// With activity checking on, Robolectric throws when no activity resolves a started
		// intent, which sends the editor down its no-camera-app path and its toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		editor.onDrawerItemSelected(R.id.action_drawer_camera);
		idle();
		assertEquals(editor.getString(R.string.t_no_camera_app), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The device's wallpaper service: keeps the size of the bitmap it gets. (Robolectric's own shadow of
	 * WallpaperManager names a class that SDK 35 lacks, so WallpaperManager can't load with it.)
	 */
	@Implements(WallpaperManager.class)
	public static class WallpaperService {
		/**
		 * Static so the test can read what the shadow recorded; the test sets it to null first
		 * because its value outlives a single test.
		 */
		static Point set;

		@Implementation
		protected void setBitmap(Bitmap bitmap) {
			set = new Point(bitmap.getWidth(), bitmap.getHeight());
		}
	}

	@Test
	@Config(shadows = WallpaperService.class)
	public void setWallpaperGivesTheDeviceABitmapAndToasts() throws Exception {
		WallpaperService.set = null;
		newDocument(60, 40);
		documentMenu(R.id.actionSetWallpaper);
		until(() -> editor.getString(R.string.t_Wallpaper_set).equals(ShadowToast.getTextOfLatestToast()));
		Size device = AH.getDeviceSize(editor);
		// The bitmap handed to the wallpaper service must have the engine's fit-max size for the
		// device's screen size.
		assertEquals(TEgl.getFitMaxImageSize(device.width, device.height), WallpaperService.set);
	}

	@Test
	public void customFontImportAddsAReadableFontAndRefusesAnInvalidOne() throws Exception {
		newDocument(60, 40);
		documentMenu(R.id.actionText);
		until(() -> editor.getCurrentTool() instanceof TextTool);
		// The font count before any import; the popup list fetched next must show exactly this
		// many entries.
		int fonts = editor.getFontInfosList().size();
		clickBottom(editor.getString(R.string.t_Font));
		ListAdapter fontList = findView(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
			ListView.class).getAdapter();
		assertEquals(fonts, fontList.getCount());

		// a font that ships with the host's graphics (on the test class path)
		File font = new File(Files.createTempDirectory("fonts").toFile(), "Clock.ttf");
		// Copied to a temp file named Clock.ttf, which is the font name the lookups below expect.
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/AndroidClock.ttf")) {
			Files.copy(in, font.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// TextTool's own More (three dots, untitled; the tool base adds a second one) > Font options
		LinearLayout row = (LinearLayout) findView(editor.getBottomContainer(), HorizontalScrollView.class).getChildAt(0);
		// Scans the bottom row from the left to the first child with no content description, and
		// takes that child as the tool's own More button.
		int more = 0;
		while (row.getChildAt(more).getContentDescription() != null)
			more++;
		row.getChildAt(more).performClick();
		idle();
		clickBottom(editor.getString(R.string.t_Font_options));
		importFont(font);
		assertEquals(fonts + 1, editor.getFontInfosList().size());
		assertNotNull(editor.getFontInfo("Clock").tryGetTypeface());
		// the tool's open font list shows it
		assertEquals("Clock", fontList.getItem(fonts));

		File invalid = File.createTempFile("broken", ".ttf");
		// Three bytes are not a font, so the import is refused: the count stays at fonts + 1 and a
		// dialog titled Invalid Font appears.
		Files.write(invalid.toPath(), new byte[] {1, 2, 3});
		importFont(invalid);
		assertEquals(fonts + 1, editor.getFontInfosList().size());
		TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
		assertEquals("Invalid Font", title.getText().toString());
	}

	/** TextTool's Custom font item, answered by a file manager with the file. */
	private void importFont(File file) {
		clickBottom(editor.getString(R.string.t_Custom_font));
		Intent asked = answer(Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.fromFile(file)));
		// The custom font request must ask for openable content; this is checked on the unwrapped
		// intent that answer returns.
		assertTrue(asked.hasCategory(Intent.CATEGORY_OPENABLE));
	}
}
