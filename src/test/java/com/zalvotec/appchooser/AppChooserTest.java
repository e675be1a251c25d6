package com.zalvotec.appchooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.EditorTestBase;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.subclasses.StaticRequestCallback;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppChooserTest extends EditorTestBase {

	static final List<Object> results = new ArrayList<>();

	static class Callback extends StaticRequestCallback<BaseActivity> {
		@Override
		public void onComplete(@NonNull BaseActivity a, int result, @Nullable Intent data) {
			results.add(result);
			super.onComplete(a, result, data);
		}

		@Override
		public void onSuccess(@NonNull BaseActivity a, @Nullable Intent data) {
			results.add(data.getData());
		}
	}

	/** As the sticker collections are imported: the apps AppsService found, the chooser, the picked app's result */
	@Test
	public void theChosenAppIsStartedForAResultThatReachesTheCallback() throws Exception {
		results.clear();
		ComponentName collection = new ComponentName("org.example.stickers", "org.example.stickers.PickActivity");
		IntentFilter filter = new IntentFilter("imageeditor.intent.action.GET_BITMAP");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("image/*");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(collection);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(collection, filter);
		start(new Intent(TEEditorActivity.ACTION_NEW).putExtra(TEEditorActivity.EXTRA_WIDTH, 100).putExtra(TEEditorActivity.EXTRA_HEIGHT, 80));

		AppsService appsService = new AppsService(editor);
		final CountDownLatch loaded = new CountDownLatch(1);
		appsService.loadApps(success -> loaded.countDown());
		assertTrue(loaded.await(10, TimeUnit.SECONDS));
		Intent intent = new Intent("imageeditor.intent.action.GET_BITMAP").setType("image/*");
		AppChooser.startActivity(editor, appsService.apps, intent, new Callback(), false, false);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, chooser.getListView().getCount());
		shadowOf(chooser).clickOnItem(0);

		ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(collection, request.intent.getComponent());
		assertEquals(intent.getAction(), request.intent.getAction());
		Uri image = Uri.fromFile(writePng(40, 30, 0xff00ff00));
		shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(image));
		idle();
		assertEquals(2, results.size());
		assertEquals(Activity.RESULT_OK, results.get(0));
		assertEquals(image, results.get(1));
	}
}
