package com.solvelin.appsupport.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.appsupport.runnables.CompletionListener;

/**
 * A message with one close button. May be called from any thread.
 */
public class DialogInfo {

	/**
	 * @param closeText null for OK
	 * @param onClose told onComplete(true) once the dialog is gone
	 */
	public static void display(@NonNull final Activity activity, @Nullable final String title, @Nullable final String message,
			@Nullable final String closeText, @Nullable final CompletionListener onClose) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(title);
				builder.setMessage(message);
				if (closeText != null)
					builder.setPositiveButton(closeText, null);
				else
					builder.setPositiveButton(android.R.string.ok, null);
				AlertDialog dialog = builder.create();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						if (onClose != null)
							onClose.onComplete(true);
					}
				});
				dialog.show();
			}
		});
	}
}
