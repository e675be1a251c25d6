package com.solvelin.TextureEditor.activities.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.activities.editor.TEEditorActivity;
import com.solvelin.appsupport.activity.BaseActivityState;
import com.solvelin.appsupport.activity.BaseDrawerFragment;
import com.solvelin.appsupport.helper.AH;
import com.zalvotec.ImageSearchActivity.BasicSearchActivity;
import com.zalvotec.ImageSearchActivity.widgets.SearchGalleryAdapter;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * The editor's image search screen (no drawer). In a search action it returns the image to the
 * editor; started on its own it opens the image in getEditorClass().
 */
public abstract class TESearchActivity extends BasicSearchActivity<TEApplication, BaseDrawerFragment<?>, BaseActivityState, TESearchFragment> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate, the same way as the editor
		TEApplication.activeSearch = new WeakReference<>(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		if (TEApplication.getSearcherIfAny() == this)
			TEApplication.activeSearch = null;
		super.onDestroy();
	}

	@NonNull
	@Override
	protected TESearchFragment createContentFragment() {
		return new TESearchFragment();
	}

	/** The editor that opens the images */
	@NonNull
	public abstract Class<?> getEditorClass();

	@Override
	public void onImageOpen(File imageFile, SearchGalleryAdapter.Item item, int position) {
		if (isSearchAction()) {
			super.onImageOpen(imageFile, item, position);
			return;
		}
		startActivity(new Intent(this, getEditorClass())
			.setAction(TEEditorActivity.ACTION_OPEN)
			.setData(AH.getIntentFileUri(this, imageFile))
			.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
	}
}
