/*
 * Serves a 40x30 PNG from a local HTTP server, loads its address in the web browser tool, stars it
 * and accepts it with OK, which must add a 40x30 layer. Reopening the browser then shows the
 * starred page's title in the favourites list.
 */
package com.solvelin.TextureEditor.tools;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.sun.net.httpserver.HttpServer;
import com.zalvotec.components.bebrowser.BeBrowser;

import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

public class WebBrowserToolTest extends ToolTestBase {

	@Test
	public void anImageAddressBecomesANewLayerAndItsStarredAddressIsAFavouriteNextTime() throws Exception {
		final byte[] png = Files.readAllBytes(writePng(40, 30, 0xffff0000).toPath());
		// Port 0 lets the system pick a free port, read back when building the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// as a device's URLConnection.getContent() gives a stream for every type, while the JVM's turns image/* into AWT images
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
			ex.sendResponseHeaders(200, png.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(png);
			}
		});
		server.start();
		try {
			start(new Intent(TEEditorActivity.ACTION_NEW).putExtra(TEEditorActivity.EXTRA_WIDTH, 100).putExtra(TEEditorActivity.EXTRA_HEIGHT, 80));
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/red.png";
			documentMenu(R.id.actionWebBrowser);
			EditText address = (EditText) editor.findViewById(R.id.browser_address);
			address.setText(url);
			// Pressing Enter on the address field loads that address.
			address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			// The title is read now so the favourite entry can be matched when the browser opens
			// again.
			String title = ((BeBrowser) editor.findViewById(R.id.browser_bb)).getTitle();
			editor.findViewById(R.id.browser_favorite).performClick();
			ok();
			assertEquals("[100x80:CL+IL40x30]", editor.getDocumentsDebug());

			documentMenu(R.id.actionWebBrowser);
			ListView favorites = (ListView) editor.findViewById(R.id.favoritesListView);
			// There are six entries, with the starred page last at index 5.
			assertEquals(6, favorites.getAdapter().getCount());
			assertEquals(title, favorites.getAdapter().getItem(5).toString());
		} finally {
			// Runs even when an assert fails, so the server never outlives the test.
			server.stop(0);
		}
	}
}
