/*
 * Fills the navigation drawer from R.layout.drawer with a rotating did-you-know tip, a checkbox
 * bound to the application's optimize-image-size setting, menu items and a strip of at most five
 * recent gallery thumbnails. onCreateView looks up the views, shows a random tip, then calls
 * updateDrawer and _initDrawer. Gallery data moves from a storage-permission callback to a
 * MediaStore query. Each matching file then gets an AsyncTask that decodes a small bitmap, and
 * loadGalleryThumb adds it as a button on the UI thread. The galleryInitialised flag keeps the
 * thumbnail buttons from being created more than once.
 */
package com.solvelin.TextureEditor.activities;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.TextureEditor.activities.search.TESearchFragment;
import com.solvelin.TextureEditor.helpers.StorageHelper;
import com.solvelin.TextureEditor.utils.TEA;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.activity.BaseDrawerFragment;
import com.solvelin.appsupport.graphics.Size;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.WH;
import com.solvelin.appsupport.runnables.CompletionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class TEDrawerFragment<ACT extends BaseActivity<TEApplication, ?, ?>> extends BaseDrawerFragment<ACT> {
	private TESearchFragment searchFrag;
	private CheckBox settingsOptimize;
	private TextView didyouknowContent;
	private Button actionDrawerDonate;
	private LinearLayout drawerGallery;
	private Button actionDrawerNoAds;


	/**
	 * Tip texts from the string array; didYouKnowPos indexes into it and _incrementDidYouKnowPos
	 * keeps it within 0..length-1.
	 */
	private String[] didYouKnowOptions;
	private int didYouKnowPos;
	/**
	 * Set on the first updateGallerySync call, so later calls only make the strip visible again
	 * and never add duplicate buttons.
	 */
	private boolean galleryInitialised = false;
    private ArrayList<Button> splashRecent = new ArrayList<Button>();

	public int getFragmentLayoutId() {
		return R.layout.drawer;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Runs before any view lookup; it is empty here, so subclasses can override it.
		initSelfAd();

		settingsOptimize = (CheckBox) fragRootLayout.findViewById(R.id.settings_optimize);
		drawerGallery = (LinearLayout) fragRootLayout.findViewById(R.id.drawer_gallery);

		didyouknowContent = (TextView) fragRootLayout.findViewById(R.id.didyouknow_content);
		if (didyouknowContent != null) {
			didYouKnowOptions = getResources().getStringArray(R.array.t_did_you_know_options);
			// initial random pos
			didYouKnowPos = (int) Math.floor(Math.random() * didYouKnowOptions.length);
			// A step of 0 keeps the random index and only puts its tip into the text view.
			_incrementDidYouKnowPos(0);

			Button didYouKnowPrev = (Button) fragRootLayout.findViewById(R.id.didyouknow_prev);
			didYouKnowPrev.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_incrementDidYouKnowPos(-1);
					logDrawerSelected("didyouknow prev");
				}
			});
			Button didYouKnowNext = (Button) fragRootLayout.findViewById(R.id.didyouknow_next);
			didYouKnowNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_incrementDidYouKnowPos(1);
					logDrawerSelected("didyouknow next");
				}
			});
		}

        updateDrawer();
        _initDrawer(fragRootLayout);

		return fragRootLayout;
	}

    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The box is checked before the listener is attached, so restoring the initial state does
        // not write the same value back to the application.
        settingsOptimize.setChecked(activity.app.getOptimizeImageSize());
        settingsOptimize.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                activity.app.setOptimizeImageSize(isChecked);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // reload the setting, it may have changed meanwhile
        settingsOptimize.setChecked(activity.app.getOptimizeImageSize());
    }

    @Override
    protected boolean canOpenDrawerOnAppStart() {
        // The drawer stays closed on start when AH.appStartedStandard returns false or when the
        // intent carries a file path; otherwise the base class decides.
        if (!AH.appStartedStandard(activity))
            return false;

        // don't open drawer if intent had a file path
        if (AH.getIntentFilePath(activity.getIntent()) != null)
            return false;

        return super.canOpenDrawerOnAppStart();
    }

	/**
	 * The gallery is skipped when the layout has no drawer_gallery view, because updateGallerySync
	 * uses that view without a null check.
	 */
	public void updateDrawer() {
		if (drawerGallery != null)
			updateGallery2();
	}

	protected void updateGallery2() {
		// The gallery is built only from the onSuccess callback, which follows the storage
		// permission check.
		StorageHelper.runWithReadWriteExternalPermissions(new CompletionListener()
		{
			@Override
			protected void onSuccess()
			{
				updateGallerySync();
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void updateGallerySync()
	{
		// The strip is shown first and hidden again at the end if no image matched.
		drawerGallery.setVisibility(View.VISIBLE);
		// create buttons only once
		if (!galleryInitialised) {
			galleryInitialised = true;

			// load the most recent gallery images into buttons
			int drawerGallerySize = 5;
			// thumb size, in dp
			int thumbWidth = activity.px(60);
			int thumbHeight = activity.px(50);

			int showImagesCount = 0;

			String selection = null;
			// On Jelly Bean and later, only images at least as large as the screen qualify. For
			// example, a 1080x1920 screen excludes a 720x1280 photo. On older versions the
			// selection stays null and every image is a candidate.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) // screen resolution
			{
				Size screen = AH.getDeviceSize(activity);
				selection = MediaStore.Images.Media.WIDTH + ">=" + screen.width + " and " + MediaStore.Images.Media.HEIGHT + ">=" + screen.height;
			}

			String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN};
			// Sorting by DATE_TAKEN descending makes the loop see the newest photos first.
			Cursor cursorAll = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, MediaStore.Images.Media.DATE_TAKEN + " desc");
			if (cursorAll != null && cursorAll.moveToFirst())
				do {
					String imagePath = cursorAll.getString(cursorAll.getColumnIndex(MediaStore.Images.Media.DATA));
					if (imagePath == null)
						continue;
					File imageFile = new File(imagePath);
					if (imageFile == null || !imageFile.isFile() || !imageFile.exists())
						continue;

					// The file name must end in one of these extensions in any letter case, so
					// both photo.JPG and photo.jpeg match.
					if (Pattern.matches(".*\\.(?i:png|jpe?g|webp|gif|bmp)", imageFile.getName())) // all upper/lower case
					{
						asyncLoadGalleryThumb(imageFile.getAbsolutePath(), imageFile.getName(), thumbWidth, thumbHeight);
						// The check compares the value before the increment. On the fifth match
						// the count is 4, which is at least 4, so the loop stops after five
						// thumbnails have been requested.
						if (showImagesCount++ >= (drawerGallerySize - 1))
							break;
					}
				} while (cursorAll.moveToNext());
			if (cursorAll != null)
				cursorAll.close();

			if (showImagesCount == 0)
				drawerGallery.setVisibility(View.GONE);
		}
	}

	protected void asyncLoadGalleryThumb(String imgPath, String fileName, int w, int h) {
		// The path, name, width and height go in as execute arguments and come back in the result
		// array behind the bitmap, so onPostExecute can pass them on. Width and height travel as
		// boxed Integers.
		new AsyncTask<Object, Void, Object[]>() {

			@Override
			protected Object[] doInBackground(Object... args) {
				// args[0] = (String) imgPath
				// args[1] = (String) fileName
				// args[2] = (int) w
				// args[3] = (int) h


				return new Object[] { loadBitmapScaled((String) args[0], 100, 100, "gallery"), args[0], args[1], args[2], args[3] };
			}

			@Override
			protected void onPostExecute(Object[] result) {
				// onPostExecute runs on the UI thread, so the button can be added to the layout
				// there.
				loadGalleryThumb((Bitmap) result[0], (String) result[1], (String) result[2], (Integer) result[3], (Integer) result[4]);
			}

		}.execute(imgPath, fileName, w, h);
	}

	void loadGalleryThumb(Bitmap bitmap, String imgPath, String fileName, int w, int h) {
		// The fragment may have been detached while the decode ran in the background; in that case
		// no button is added.
		if (!isAdded())
			return;
		final ACT a = activity;
		if (a == null)
			return;

		// load into button
		Button galleryButton = new Button(a);
		WH.setBackground(galleryButton, new BitmapDrawable(getResources(), bitmap));
		// The full image path is kept as the button's tag.
		galleryButton.setTag(imgPath);
		drawerGallery.addView(galleryButton);
		AH.setWHinPx(galleryButton, w, h);
		galleryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDrawer();
				// The index is the button's position in the strip, and 0 is the newest image.
				int clickedOnChild = ((ViewGroup) v.getParent()).indexOfChild(v);
				logDrawerSelected("click gallery item " + clickedOnChild);
			}
		});
	}

	Bitmap loadBitmapScaled(String filePath, int width, int height, String debugSource) {
		try {
			Bitmap result;

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			// The first pass only reads the image dimensions into outWidth and outHeight without
			// decoding pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);

			// Calculate inSampleSize
			float ws = ((float) options.outWidth) / width;
			float hs = ((float) options.outHeight) / height;
			// get best to fit
			options.inSampleSize = (int) Math.floor(Math.min(ws, hs));

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			result = BitmapFactory.decodeFile(filePath, options);

			return result;
		} catch (Throwable ex) {
			activity.handleException(ex, false);
			return null;
		}
	}

	@Override
	public void logDrawerSelected(String msg) {
		TEA.sendDrawerEvent(msg);
	}

    protected void initSelfAd() {
    }

    /**
     * The index wraps at both ends. With 5 tips, 4 + 1 becomes 0 and 0 - 1 becomes 4.
     */
    protected void _incrementDidYouKnowPos(int dir) {
		didYouKnowPos += dir;
		if (didYouKnowPos >= didYouKnowOptions.length)
			didYouKnowPos = 0;
		if (didYouKnowPos < 0)
			didYouKnowPos = didYouKnowOptions.length - 1;
		didyouknowContent.setText(didYouKnowOptions[didYouKnowPos]);
	}

	void _initDrawer(View v) {
		listenItem(R.id.action_drawer_browser);
		listenItem(R.id.action_drawer_open);
		listenItem(R.id.action_drawer_just_draw);
		listenItem(R.id.action_drawer_new);
		listenItem(R.id.action_drawer_camera);
		// The wallpaper item is wired only when the can_set_wallpaper string resource is exactly
		// "true"; otherwise it is hidden.
		if (getResources().getString(R.string.can_set_wallpaper).equals("true"))
			listenItem(R.id.action_drawer_wallpaper);
		else
			v.findViewById(R.id.action_drawer_wallpaper).setVisibility(View.GONE);
		listenItem(R.id.actionSettings);

	}
}
