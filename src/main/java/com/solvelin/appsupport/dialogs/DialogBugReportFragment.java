/*
 * Collects a free-text description in an AlertDialog and, on Send, builds a plain-text report and
 * starts a chooser with it. The report holds the prefixer's lines, then the package name with its
 * version, the Android release and API level, the device maker and model, a blank line and the
 * user's text. A mailto intent is tried first; if no activity resolves it, a text/plain send
 * intent is used. A toast appears if the chooser can't be started.
 */
package com.solvelin.appsupport.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.Toast;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.runnables.Runnable1;

/**
 * Asks the user what went wrong, then hands a report (prefix, app and device details, the user's
 * text) to a mail app, or to any app that takes text.
 */
public class DialogBugReportFragment extends DialogFragment {

	/** Lets the caller put its own lines first; not kept when the dialog is recreated */
	@Nullable
	protected Runnable1<StringBuilder> prefixer;

	public static void show(@NonNull Activity activity, @Nullable Runnable1<StringBuilder> prefixer) {
		DialogBugReportFragment f = new DialogBugReportFragment();
		f.prefixer = prefixer;
		// The activity must be a FragmentActivity, else this cast throws ClassCastException.
		f.show(((FragmentActivity) activity).getSupportFragmentManager(), "bug_report");
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Kept in a final local so the Send listener can build the report with it.
		final Activity activity = getActivity();
		final EditText edit = new EditText(activity);
		edit.setHint(R.string.appsupport_bug_report_hint);
		edit.setMinLines(3);
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.appsupport_bug_report_title)
				.setView(edit)
				.setPositiveButton(R.string.appsupport_bug_report_send, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						_send(activity, edit.getText().toString());
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	protected void _send(@NonNull Context context, @NonNull String userText) {
		StringBuilder report = new StringBuilder();
		if (prefixer != null)
			prefixer.run(report);
		try {
			// Any failure here, such as NameNotFoundException, leaves the App line without a
			// version.
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			report.append("App: ").append(context.getPackageName()).append(' ').append(pi.versionName).append(" (").append(pi.versionCode).append(")\n");
		} catch (Exception e) {
			report.append("App: ").append(context.getPackageName()).append('\n');
		}
		report.append("Android: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
		report.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append("\n\n");
		report.append(userText);

		// Example: the dialog title, a colon and the app's label, used for both the mail subject
		// and the chooser title.
		String subject = context.getString(R.string.appsupport_bug_report_title) + ": " + context.getApplicationInfo().loadLabel(context.getPackageManager());
		// The mailto URI carries no recipient; resolveActivity tells whether any app handles it
		// before the text/plain fallback is chosen.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, report.toString());
		try {
			// The chooser lets the user pick among the apps that match; if none starts, the catch
			// shows the toast.
			context.startActivity(Intent.createChooser(intent, subject));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.appsupport_bug_report_no_app, Toast.LENGTH_LONG).show();
		}
	}
}
