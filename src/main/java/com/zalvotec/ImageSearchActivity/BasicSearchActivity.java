package com.zalvotec.ImageSearchActivity;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.solvelin.appsupport.activity.BaseActivityState;
import com.solvelin.appsupport.activity.BaseApplication;
import com.solvelin.appsupport.activity.BaseDrawerFragment;
import com.solvelin.appsupport.activity.ContentBaseActivity;
import com.solvelin.appsupport.helper.AH;
import com.zalvotec.ImageSearchActivity.widgets.SearchGalleryAdapter;

import java.io.File;

/**
 * The image search screen, showing its search fragment (FRAG). Started with ACTION_SEARCH it picks
 * an image for the caller.
 */
public abstract class BasicSearchActivity<APP extends BaseApplication<?>, DRAWER extends BaseDrawerFragment<?>, STATE extends BaseActivityState, FRAG extends BasicSearchFragment<APP, ?>>
        extends ContentBaseActivity<APP, DRAWER, STATE> {
    public static final String ACTION_SEARCH = "com.zalvotec.PhotoEditor.action.SEARCH";

    /** Whether a caller waits for an image */
    public boolean isSearchAction() {
        return ACTION_SEARCH.equals(getIntent().getAction());
    }

    @NonNull
    @Override
    protected abstract FRAG createContentFragment();

    /** In a search action, the image is the result (its Uri as the data) and the screen closes */
    public void onImageOpen(File imageFile, SearchGalleryAdapter.Item item, int position) {
        if(isSearchAction()) {
            setResult(RESULT_OK, new Intent().setData(AH.getIntentFileUri(this, imageFile)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            finish();
        }
    }
}
