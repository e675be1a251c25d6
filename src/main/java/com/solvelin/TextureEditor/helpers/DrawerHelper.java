/*
 * Starts image capture and image picking for the app. Capture writes to one fixed file in the
 * cache directory, and its result goes to the caller's StaticRequestCallback. Picking opens a
 * chooser from the active activity. A pick that returns a URI is then passed to the caller's
 * callback only after storage permissions are granted. A missing camera app leads to a toast, and
 * a missing picker app leads to an info dialog.
 */
package com.solvelin.TextureEditor.helpers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.runnables.CompletionListener;
import com.solvelin.appsupport.runnables.SerializableRunnable1;
import com.solvelin.appsupport.subclasses.StaticRequestCallback;

import java.io.File;

public class DrawerHelper
{

	private static final String STORAGE_VM_CAMERA_FILENAME = "camera.jpg";
	public static final String STORAGE_VM_DOWNLOAD_FILENAME = "download.jpg";

	// ***

	public static void showImageCaptureActivity(final @NonNull BaseActivity activity, @NonNull StaticRequestCallback callback)
	{
		try
		{
			// get/pick target path, delete if exists
			File cameraFile = getCameraFilePath();
			// An earlier photo is removed first, so it cannot be taken as the result of this
			// capture.
			if (cameraFile.exists())
			{
				cameraFile.delete();
			}

			// uri of the target file that can be passed to the camera app
			Uri fileUri = AH.getIntentFileUri(activity, cameraFile);

			// start it
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT set, the camera app writes the full image to this URI and does not
			// return it in the result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			// The callback gets only the result; the photo itself is at getCameraFilePath.
			activity.startActivityForResult(intent, callback);
		}
		catch (ActivityNotFoundException e)
		{
			// Thrown when no installed app handles ACTION_IMAGE_CAPTURE.
			activity.toast(R.string.t_no_camera_app);
		}
	}

	@NonNull
	public static File getCameraFilePath()
	{
		// Capture and whoever reads the photo both call this, so they agree on one path.
		return new File(StorageHelper.getCacheDir(), STORAGE_VM_CAMERA_FILENAME);
	}

	// ***

	private static class ImageGalleryStaticRequestCallback extends StaticRequestCallback
	{

		private static final long serialVersionUID = 7797975426868985340L;

		private final SerializableRunnable1<Intent> callback;

		ImageGalleryStaticRequestCallback(@NonNull SerializableRunnable1<Intent> callback)
		{
			super();
			this.callback = callback;
		}

		@Override
		public void onSuccess(@NonNull final BaseActivity baseActivity, @Nullable final Intent data)
		{
			// A cancelled pick or a result without a data URI does nothing, and the callback is
			// not run.
			if (data != null && data.getData() != null)
			{
				// The caller's callback runs only after read/write permission is granted; a
				// refusal shows a toast instead.
				StorageHelper.runWithReadWriteExternalPermissions(new CompletionListener()
				{
					@Override
					protected void onSuccess()
					{
						callback.run(data);
					}

					@Override
					protected void onFailure(@Nullable Throwable ignored)
					{
						baseActivity.toast(R.string.t_Search_permission_denied);
					}
				});
			}
		}

	}

	public static void showImageGallery(@NonNull SerializableRunnable1<Intent> callback)
	{
		// The active activity hosts the chooser and supplies the localized strings.
		BaseActivity<TEApplication, ?, ?> a = TEApplication.getActiveActivity();
		try
		{
			Intent intent = new Intent();
			intent.setType("image/*");
			// From KitKat the document picker of the Storage Access Framework is used; older
			// versions fall back to ACTION_GET_CONTENT.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			}
			else
			{
				intent.setAction(Intent.ACTION_GET_CONTENT);
			}

			a.startActivityForResult(
				Intent.createChooser(intent, a.getString(R.string.t_Select_app_to_browse_for_picture)),
				new ImageGalleryStaticRequestCallback(callback)
			);
		}
		catch (ActivityNotFoundException anf)
		{
			// Reached when no app can handle the chooser intent; the user is told that no picker
			// app is installed.
			TEApplication.getActiveActivity()
				.dialogInfo(
					a.getString(R.string.t_Search_no_apps),
					a.getString(R.string.t_Search_no_apps_open));
		}
	}
}
