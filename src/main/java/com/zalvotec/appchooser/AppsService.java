package com.zalvotec.appchooser;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;

import com.solvelin.appsupport.runnables.Runnable1;
import com.zalvotec.debug.D;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the activities of this device that answer the image intents the app sends to other apps
 * (sticker and frame collections, save to a file manager). AppChooser offers them.
 */
public class AppsService {

	private static final String[] ACTIONS = {
			"imageeditor.intent.action.GET_BITMAP",
			"imageeditor.intent.action.GET_FRAME",
			"android.intent.action.POST_CONTENT"};
	private static final String TYPE = "image/*";

	private final Activity activity;

	/** Empty until loadApps has run. Replaced as a whole, so readers never see a half-filled list. */
	@NonNull
	public volatile List<ResolveInfo> apps = new ArrayList<>();

	public AppsService(@NonNull Activity activity) {
		this.activity = activity;
	}

	/**
	 * Queries the PackageManager on a new thread; onLoaded runs on that thread with false if the
	 * query failed (apps is then left as it was).
	 */
	public void loadApps(@NonNull final Runnable1<Boolean> onLoaded) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean loaded = false;
				try {
					final PackageManager pm = activity.getPackageManager();
					final List<ResolveInfo> found = new ArrayList<>();
					for (String action : ACTIONS) {
						Intent intent = new Intent(action);
						intent.setType(TYPE);
						// the matched filter is kept, so AppChooser can tell which action each app answers
						found.addAll(pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER));
					}
					apps = found;
					loaded = true;
				} catch (Throwable t) {
					D.e("e=" + t);
				}
				onLoaded.run(loaded);
			}
		}, "loadApps").start();
	}
}
