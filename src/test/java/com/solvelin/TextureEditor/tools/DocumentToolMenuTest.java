/*
 * Exercises the document menu on the selected tab of a started editor and checks the results on
 * disk, on the tab and in the dialogs shown. Files are told apart by their first two bytes, which
 * head reads and the JPEG and PNG constants match. Several test files hold PNG data under a JPEG
 * name, so only a real save in JPEG format changes their bytes. Tabs come either from startNew, a
 * 60x40 document, or from startWith, an open intent followed by showing the surface. Closing a
 * changed tab asks first, and closing the last tab finishes the editor.
 */
package com.solvelin.TextureEditor.tools;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplicationTab;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.TextureEditor.commands.DuplicateCommand;
import com.solvelin.TextureEditor.helpers.StorageHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DocumentTool's document menu on the selected tab: history, save, quick save, share and close. */
public class DocumentToolMenuTest extends ToolTestBase {

	private TEApplicationTab startWith(Intent intent) {
		start(intent);
		showSurface();
		return editor.getSelectedTab();
	}

	private TEApplicationTab startNew() {
		newDocument(60, 40);
		return editor.getSelectedTab();
	}

	private static byte[] head(File file) throws IOException {
		byte[] head = new byte[2];
		try (FileInputStream in = new FileInputStream(file)) {
			// Fails unless the read fills both bytes.
			assertEquals(2, in.read(head));
		}
		return head;
	}

	/**
	 * The leading signature bytes of a JPEG file and of a PNG file.
	 */
	private static final byte[] JPEG = {(byte) 0xff, (byte) 0xd8}, PNG = {(byte) 0x89, 'P'};

	@Test
	public void undoRedoRevertMoveTheLayerListBackAndForth() {
		TEApplicationTab tab = startNew();
		documentMenu(R.id.actionEmptyLayer);
		tab.executeUsync(new DuplicateCommand(5, 5));
		idle();
		// An empty layer plus a duplicate gives three layers.
		assertEquals("[60x40:CL+CL+CL]", editor.getDocumentsDebug());

		documentMenu(R.id.actionUndo);
		assertEquals("[60x40:CL+CL]", editor.getDocumentsDebug());
		documentMenu(R.id.actionRedo);
		assertEquals("[60x40:CL+CL+CL]", editor.getDocumentsDebug());
		documentMenu(R.id.actionRevert);
		// Undo drops the duplicate, redo brings it back, and revert returns to the single layer
		// the document started with.
		assertEquals("[60x40:CL]", editor.getDocumentsDebug());
	}

	@Test
	public void saveDialogGalleryWritesTheChosenFormatAndTheTabClosesWithoutAsking() throws Exception {
		TEApplicationTab tab = startNew();
		assertTrue(tab.isChanged());

		documentMenu(R.id.actionSave);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) dialog.findViewById(R.id.show_quality_options)).setChecked(true);
		((RadioButton) dialog.findViewById(R.id.format_jpg)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The save finishes asynchronously, and the changed flag clearing is what marks it done.
		until(() -> !tab.isChanged());

		File dir = StorageHelper.getStorageDir();
		// Exactly one .jpg must be in the storage directory; it must start with JPEG bytes, and
		// the tab must now use it as its source.
		File[] jpgs = dir.listFiles((d, name) -> name.endsWith(".jpg"));
		assertEquals(1, jpgs.length);
		File saved = jpgs[0];
		assertArrayEquals(JPEG, head(saved));
		assertEquals(Uri.fromFile(saved), tab.getSourceFile());
		assertFalse(tab.isChanged());

		documentMenu(R.id.actionClose);
		// No close prompt appears because the saved tab is unchanged, so the latest dialog is
		// still the save dialog; closing the only tab finishes the editor.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(editor.getTabs().isEmpty());
		assertTrue(editor.isFinishing());
	}

	@Test
	public void saveDialogBrowseOnANewTabSuggestsTheChosenFormatsExtension() throws Exception {
		ComponentName files = new ComponentName("org.example.files", "org.example.files.SaveActivity");
		// Installs a component answering POST_CONTENT, so the save dialog's neutral browse button
		// has a target.
		installImageActivity(files, "android.intent.action.POST_CONTENT");
		startNew();

		documentMenu(R.id.actionSave);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) dialog.findViewById(R.id.show_quality_options)).setChecked(true);
		((RadioButton) dialog.findViewById(R.id.format_jpg)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		// Clicks the first item of the dialog that follows; the request must go to the installed
		// component with filepath untitled.jpg, whose extension comes from the chosen JPG format.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(files, request.intent.getComponent());
		assertEquals("untitled.jpg", request.intent.getStringExtra("filepath"));
	}

	@Test
	public void quickSaveOverAnUpperCaseJpgAsksThenWritesJpeg() throws Exception {
		// PNG bytes under a .JPG name: only a save in the format of the extension makes them JPEG
		File file = new File(Files.createTempDirectory("open").toFile(), "IMG.JPG");
		assertTrue(writePng(40, 30, 0xff00ff00).renameTo(file));
		TEApplicationTab tab = startWith(new Intent(TEEditorActivity.ACTION_OPEN, Uri.fromFile(file)));
		documentMenu(R.id.actionEmptyLayer);
		assertTrue(tab.isChanged());

		documentMenu(R.id.actionOverwrite);
		// Until the confirmation is answered, the file still holds its PNG bytes.
		assertArrayEquals(PNG, head(file));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(editor.getString(R.string.t_image_overwrite_confirm_replace_title), shadowOf(confirm).getTitle());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> !tab.isChanged());

		// After yes the file holds JPEG bytes, so the upper-case JPG extension picked the format.
		assertArrayEquals(JPEG, head(file));
		assertEquals(Uri.fromFile(file), tab.getSourceFile());
		assertFalse(tab.isChanged());
	}

	@Test
	public void shareOfAnUnchangedJpegSendsItAsImageJpeg() throws Exception {
		File file = new File(Files.createTempDirectory("open").toFile(), "photo.jpg");
		assertTrue(writePng(40, 30, 0xff0000ff).renameTo(file));
		startWith(new Intent(TEEditorActivity.ACTION_OPEN, Uri.fromFile(file)));

		documentMenu(R.id.actionShare);
		Intent chooser = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The file holds PNG bytes under a .jpg name, and the type sent with it is image/jpeg.
		assertEquals("image/jpeg", send.getType());
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void closingChangedTabsRightAfterAnAddedLayerAsksAndYesRemovesThemUntilTheEditorFinishes() {
		TEApplicationTab first = startNew();
		editor.onDrawerItemSelected(R.id.action_drawer_new);
		idle();
		AlertDialog newDialog = ShadowAlertDialog.getLatestAlertDialog();
		newDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		TEApplicationTab second = editor.getSelectedTab();
		assertNotSame(first, second);
		// The document made from the drawer counts as changed straight away, so closing it asks.
		assertTrue(second.isChanged());

		// Closes the second tab first and then the first; the editor must be finishing only after
		// the last tab is gone.
		for (TEApplicationTab tab : new TEApplicationTab[] {second, first}) {
			assertSame(tab, editor.getSelectedTab());
			// the layer menu opens on top, and leaves with the closing tab
			documentMenu(R.id.actionEmptyLayer);
			documentMenu(R.id.actionClose);
			assertTrue(editor.getTabs().contains(tab));
			AlertDialog close = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(editor.getString(R.string.t_dialog_close_title), shadowOf(close).getTitle());
			close.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertFalse(editor.getTabs().contains(tab));
			assertEquals(tab == first, editor.isFinishing());
		}
	}
}
