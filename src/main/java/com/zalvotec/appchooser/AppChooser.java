package com.zalvotec.appchooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.subclasses.StaticRequestCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A chooser dialog over the apps that answer an intent. The picked app is started for a result,
 * which goes to the StaticRequestCallback; Cancel, Back and "no app" give it RESULT_CANCELED.
 */
public class AppChooser {

	/**
	 * @param apps          AppsService.apps; while it is empty (not loaded) the PackageManager is asked for intent
	 * @param startIfSingle start the only matching app without showing the dialog
	 * @param includeOwnApp also offer this app's own activities
	 */
	public static void startActivity(@NonNull final BaseActivity activity, @NonNull List<ResolveInfo> apps,
			@NonNull final Intent intent, @Nullable final StaticRequestCallback callback,
			boolean startIfSingle, boolean includeOwnApp)
	{
		final PackageManager pm = activity.getPackageManager();
		final List<ResolveInfo> candidates = apps.isEmpty() ? pm.queryIntentActivities(intent, 0) : apps;
		final List<ResolveInfo> matching = new ArrayList<>();
		final HashSet<String> added = new HashSet<>();
		for (ResolveInfo ri : candidates) {
			// loaded apps carry the filter they were found with
			if (ri.filter != null && !ri.filter.hasAction(intent.getAction()))
				continue;
			if (!includeOwnApp && ri.activityInfo.packageName.equals(activity.getPackageName()))
				continue;
			if (added.add(ri.activityInfo.packageName + "/" + ri.activityInfo.name))
				matching.add(ri);
		}

		if (matching.isEmpty()) {
			Toast.makeText(activity, "No installed app can do this", Toast.LENGTH_LONG).show();
			_cancelled(activity, callback);
			return;
		}
		if (startIfSingle && matching.size() == 1) {
			_start(activity, matching.get(0), intent, callback);
			return;
		}

		final CharSequence[] labels = new CharSequence[matching.size()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = matching.get(i).loadLabel(pm);

		new AlertDialog.Builder(activity)
				.setTitle("Complete action using")
				.setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						_start(activity, matching.get(which), intent, callback);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						_cancelled(activity, callback);
					}
				})
				.show();
	}

	private static void _start(@NonNull BaseActivity activity, @NonNull ResolveInfo app, @NonNull Intent intent, @Nullable StaticRequestCallback callback) {
		Intent target = new Intent(intent);
		target.setClassName(app.activityInfo.packageName, app.activityInfo.name);
		activity.startActivityForResult(target, callback);
	}

	@SuppressWarnings("unchecked")
	private static void _cancelled(@NonNull BaseActivity activity, @Nullable StaticRequestCallback callback) {
		if (callback != null)
			callback.onComplete(activity, Activity.RESULT_CANCELED, null);
	}
}
