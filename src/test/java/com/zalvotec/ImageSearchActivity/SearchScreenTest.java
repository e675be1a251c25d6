/*
 * Tests the image search screen, IESearchActivity, against local sources: a SQLite table
 * registered under the MediaStore authority, PNG files in cache or external storage, and an
 * in-process HTTP server whose handler is loaded by reflection. Helpers build these sources, start
 * the screen with storage granted, and read the gallery back as titles. Tests assert list order,
 * the result intent, shares and the download-failure toast against those titles. The last test
 * drives the editor itself and picks an image through the search screen twice: from the drawer as
 * a new tab, then through SearchTool as a layer.
 */
package com.zalvotec.ImageSearchActivity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;

import com.solvelin.ImageEditor.activities.search.IESearchActivity;
import com.solvelin.TextureEditor.EditorTestBase;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.TextureEditor.tools.SearchTool;
import com.solvelin.appsupport.components.GalleryView;
import com.zalvotec.ImageSearchActivity.widgets.SearchGalleryAdapter;
import com.zalvotec.ImageSearchActivity.widgets.ThumbGalleryAdapter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search screen lists device images, folder images and web results, and in a search action returns the picked one */
public class SearchScreenTest extends EditorTestBase {

	/** MediaStore's images table (Robolectric has no media provider): the query runs as SQL, as on a device */
	public static class MediaImages extends ContentProvider {
		SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// create(null) opens an in-memory database, so each onCreate starts with an empty
			// images table.
			db = SQLiteDatabase.create(null);
			// The column names equal MediaStore's _ID, TITLE, DATA, DATE_TAKEN, WIDTH and HEIGHT
			// keys, so rows built with those constants insert and query unchanged.
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, title TEXT, _data TEXT, datetaken INTEGER, width INTEGER, height INTEGER)");
			return true;
		}

		/**
		 * Only a URI equal to the external images URI reaches SQLite; every other URI gets null
		 * rather than an empty cursor.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// thumbnail queries find no thumbnails
			return uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? db.query("images", projection, selection, args, null, null, sortOrder) : null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Appends the new row id, 1 for the first insert, to the given URI; SQLite's -1 on
			// failure would be appended the same way.
			return Uri.withAppendedPath(uri, "" + db.insert("images", null, values));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Two PNGs in a new folder, the second one newer */
	static File[] twoImages(File dir) throws Exception {
		dir.mkdirs();
		File[] files = {new File(dir, "beach.png"), new File(dir, "forest.png")};
		for (int i = 0; i < 2; i++) {
			assertTrue(writePng(40, 30, 0xff0000ff).renameTo(files[i]));
			// beach gets 1,000,000 ms and forest 2,000,000 ms, so forest, the second file, is the
			// newer one.
			files[i].setLastModified(1000000L * (i + 1));
		}
		return files;
	}

	/** Registers the media provider with the two images as rows, the second taken later and recorded as a 4000x4000 photo */
	public static File[] mediaStoreWithTwoImages() throws Exception {
		Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
		File[] files = twoImages(new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera"));
		for (int i = 0; i < 2; i++) {
			ContentValues row = new ContentValues();
			// Titles drop ".png", so the rows read "beach" and "forest", while the folder provider
			// lists full file names.
			row.put(MediaStore.Images.Media.TITLE, files[i].getName().replace(".png", ""));
			row.put(MediaStore.Images.Media.DATA, files[i].getAbsolutePath());
			row.put(MediaStore.Images.Media.DATE_TAKEN, 1000L * (i + 1));
			// Row 0 records 40x30 and row 1 records 4000x4000, although both files are 40x30 PNGs.
			row.put(MediaStore.Images.Media.WIDTH, i == 1 ? 4000 : 40);
			row.put(MediaStore.Images.Media.HEIGHT, i == 1 ? 4000 : 30);
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		}
		return files;
	}

	/** Starts the search screen as the editor's search class and waits for its first pages */
	private static IESearchActivity startSearch(Intent intent) {
		grantStorage();
		IESearchActivity search = Robolectric.buildActivity(IESearchActivity.class, intent).setup().get();
		idle();
		return search;
	}

	static GalleryView gallery(Activity search) {
		return (GalleryView) search.findViewById(R.id.gallery);
	}

	/** The titles of the listed items, each with whether its thumb is loaded */
	static List<String> titles(Activity search) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < gallery(search).getCount(); i++) {
			SearchGalleryAdapter.Item item = (SearchGalleryAdapter.Item) gallery(search).getItemAtPosition(i);
			// A title gains " (no thumb: " plus the item's status when its bitmap is null, so a
			// failed comparison shows why a thumb is missing.
			titles.add(item.title + (item.getBitmap() != null ? "" : " (no thumb: " + item.status + ")"));
		}
		return titles;
	}

	@Test
	public void aNewThumbPaddingReachesRecycledCells() {
		ThumbGalleryAdapter<ThumbGalleryAdapter.Item> adapter = new ThumbGalleryAdapter<>(RuntimeEnvironment.getApplication(),
			new ArrayList<>(Arrays.asList(new ThumbGalleryAdapter.Item())));
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		// The cell is made before the padding changes and is then passed back as convertView. This
		// checks that a recycled cell also picks up the new padding of 6.
		View cell = adapter.getView(0, null, parent);
		adapter.setThumbPadding(6);
		assertEquals(6, adapter.getView(0, cell, parent).getPaddingLeft());
	}

	@Test
	public void deviceImagesAreListedNewestFirst() throws Exception {
		mediaStoreWithTwoImages();
		IESearchActivity search = startSearch(new Intent());
		assertEquals(Arrays.asList("forest", "beach"), titles(search));
	}

	@Test
	public void folderImagesAreListedAndTheOpenedOneIsTheSearchResult() throws Exception {
		// the provider lists the external storage; its name is taken from the intent in a search action only
		File[] files = twoImages(new File(Environment.getExternalStorageDirectory(), "Pictures"));
		IESearchActivity search = startSearch(new Intent(BasicSearchActivity.ACTION_SEARCH).putExtra("searchProvider", "filesystem"));
		assertEquals(Arrays.asList("forest.png", "beach.png"), titles(search));

		// Position 1 is beach.png, the older file and second in the list, so the result URI must
		// end with files[0]'s name.
		gallery(search).performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		Uri uri = shadowOf(search).getResultIntent().getData();
		assertEquals(files[0].getName(), uri.getLastPathSegment());
		assertTrue(search.isFinishing());
	}

	@Test
	public void flickrSearchListsTheStandInServersMatchingImagesAndSharesTwoOnceDownloaded() throws Exception {
		File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "web");
		twoImages(folder);
		// A third file whose name also contains "beach". The expected list holds the two names
		// with "beach", and forest is left out.
		assertTrue(writePng(20, 20, 0xffff0000).renameTo(new File(folder, "red beach.png")));
		HttpServer server = flickrStandIn(folder);
		try {
			IESearchActivity search = startSearch(new Intent(BasicSearchActivity.ACTION_SEARCH).putExtra("searchProvider", "flickr")
				.putExtra("autosearch", true).putExtra("query", "beach"));
			assertEquals(Arrays.asList("beach", "red beach"), titles(search));

			// Long-clicking positions 0 and 1 selects both results; the fragment's selection
			// action mode then gives the share item.
			for (int i = 0; i < 2; i++)
				gallery(search).getOnItemLongClickListener().onItemLongClick(gallery(search), null, i, i);
			BasicSearchFragment<?, ?> fragment = (BasicSearchFragment<?, ?>) search.getSupportFragmentManager().findFragmentById(R.id.appsupport_fragment);
			fragment.mSelectionActionMode.getMenu().performIdentifierAction(R.id.action_share, 0);
			// Sharing first downloads the images, so the test polls for a started activity. That
			// activity's EXTRA_INTENT is the SEND_MULTIPLE intent carrying two streams.
			until(() -> shadowOf(search).peekNextStartedActivity() != null);
			Intent send = shadowOf(search).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
			assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void sharingTheOnlySelectedWebResultWhoseDownloadFailsStartsNoChooser() throws Exception {
		File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "web");
		folder.mkdirs();
		File lake = new File(folder, "lake.png");
		assertTrue(writePng(20, 20, 0xff00ff00).renameTo(lake));
		HttpServer server = flickrStandIn(folder);
		try {
			IESearchActivity search = startSearch(new Intent(BasicSearchActivity.ACTION_SEARCH).putExtra("searchProvider", "flickr")
				.putExtra("autosearch", true).putExtra("query", "lake"));
			assertEquals(Arrays.asList("lake"), titles(search));

			// the image is gone from the server, so its download answers 404
			assertTrue(lake.delete());
			gallery(search).getOnItemLongClickListener().onItemLongClick(gallery(search), null, 0, 0);
			BasicSearchFragment<?, ?> fragment = (BasicSearchFragment<?, ?>) search.getSupportFragmentManager().findFragmentById(R.id.appsupport_fragment);
			fragment.mSelectionActionMode.getMenu().performIdentifierAction(R.id.action_share, 0);
			// Waits for the failure toast, then idles once more so that a chooser queued after the
			// toast would still show up in the null check.
			until(() -> "Image could not be downloaded".equals(ShadowToast.getTextOfLatestToast()));
			idle();
			assertNull(shadowOf(search).peekNextStartedActivity());
		} finally {
			server.stop(0);
		}
	}

	/** The stand-in server's handler serving the folder on a free port, so the test can stop it, as the Flickr provider's address */
	private static HttpServer flickrStandIn(File folder) throws Exception {
		// The handler class is in the default package and is reached by reflection. Its static
		// folder field is set before the server starts, so every request is served from the given
		// folder.
		Class<?> standIn = Class.forName("SearchStandInServer");
		Field folderField = standIn.getDeclaredField("folder");
		folderField.setAccessible(true);
		folderField.set(null, folder);
		final Method handle = standIn.getDeclaredMethod("handle", HttpExchange.class);
		handle.setAccessible(true);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			try {
				// Any ReflectiveOperationException, including an InvocationTargetException
				// wrapping the handler's own error, is rethrown unchecked. HttpHandler.handle may
				// throw only IOException.
				handle.invoke(null, ex);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
		server.start();
		// The port was chosen by the system from port 0 and read back here; commit writes
		// synchronously, so the screen sees the address as soon as it starts.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString("search_flickr_url", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
		return server;
	}

	@Test
	public void aPickedImageBecomesANewTabFromTheDrawerOrALayerFromTheSearchTool() throws Exception {
		start(new Intent(TEEditorActivity.ACTION_NEW).putExtra(TEEditorActivity.EXTRA_WIDTH, 100).putExtra(TEEditorActivity.EXTRA_HEIGHT, 80));
		mediaStoreWithTwoImages();

		editor.onDrawerItemSelected(R.id.action_drawer_browser);
		idle();
		pickFirstImage();
		// Both image files are 40x30 PNGs, so the new tab is 40x30 whichever row was picked, next
		// to the original 100x80 document.
		assertEquals("[100x80:CL], [40x30:IL40x30]", editor.getDocumentsDebug());

		// SearchTool is opened on the selected tab, the new 40x30 one, so the second pick is added
		// to it as a layer instead of opening a tab.
		SearchTool.getNewInfo().open(editor.getSelectedTab().getDocument());
		idle();
		pickFirstImage();
		assertEquals("[100x80:CL], [40x30:IL40x30+IL40x30]", editor.getDocumentsDebug());
	}

	/** Opens the search screen the editor asked for, taps its first image and hands the result back */
	private void pickFirstImage() {
		// Takes the editor's pending startActivityForResult request and checks its target and
		// action. It then starts the search screen with that same intent so its extras arrive.
		// Finally it hands the search's result code and intent back through receiveResult.
		ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(IESearchActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(BasicSearchActivity.ACTION_SEARCH, request.intent.getAction());
		IESearchActivity search = startSearch(request.intent);
		gallery(search).performItemClick(null, 0, 0);
		shadowOf(editor).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		idle();
	}
}
