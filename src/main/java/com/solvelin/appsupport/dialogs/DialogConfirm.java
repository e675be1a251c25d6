/*
 * Shows an OK/Cancel alert dialog and reports the choice through one click listener shared by both
 * buttons.
 */
package com.solvelin.appsupport.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.appsupport.runnables.Runnable1;

/**
 * A yes/no question; the answer is true for the positive button, false for the negative one.
 */
public class DialogConfirm {

	public static void show(@NonNull Activity activity, @Nullable String title, @Nullable String message, @NonNull final Runnable1<Boolean> onAnswer) {
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only OK gives true. Closing the dialog without a button, by back or touching
				// outside, runs neither button listener, so onAnswer is not called then.
				onAnswer.run(which == DialogInterface.BUTTON_POSITIVE);
			}
		};
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, onClick)
				.setNegativeButton(android.R.string.cancel, onClick)
				.show();
	}
}
