/*
 * Shows the settings of R.xml.preferences as this activity's content fragment, with an "about"
 * item that opens a dialog built by getAboutAppDialogView(). The fragment loads the preferences,
 * wires the about click, and then hands itself and the shared preferences to the activity's
 * onCreatePreferences hook for further setup. Each time the activity pauses, the application
 * reloads its settings.
 */
package com.solvelin.appsupport.activity;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;
import android.widget.TextView;

import com.solvelin.appsupport.R;

/**
 * Settings screen of res/xml/preferences.xml, plus its "about" item showing getAboutAppDialogView().
 * The application reloads its settings when the screen is left.
 */
public class PreferenceBaseActivity extends ContentBaseActivity<BaseApplication<?>, BaseDrawerFragment<?>, BaseActivityState> {

	@NonNull
	@Override
	protected Fragment createContentFragment() {
		return new PreferencesFragment();
	}

	@Override
	public Class<?> getPreferenceClass() {
		// getClass() gives the runtime subclass, so a subclass of this activity reports itself
		// rather than PreferenceBaseActivity.
		return getClass();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This runs on every pause, not only on finish, so the application reloads settings even
		// when this screen is only covered.
		app.loadSettings();
	}

	/** Called when the preferences are loaded into fragment, to set up the items */
	public void onCreatePreferences(PreferenceFragmentCompat fragment, SharedPreferences sharedPreferences) {
	}

	/** The about dialog: the application name and version in the TextView R.id.appMessage */
	protected View getAboutAppDialogView() {
		View v = getLayoutInflater().inflate(R.layout.appsupport_about, null);
		String version;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// With no package info found, the dialog text becomes the app name followed by " ?".
			version = "?";
		}
		((TextView) v.findViewById(R.id.appMessage)).setText(getString(R.string.app_name) + " " + version);
		return v;
	}

	public static class PreferencesFragment extends PreferenceFragmentCompat {
		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			setPreferencesFromResource(R.xml.preferences, rootKey);
			// The host must be a PreferenceBaseActivity, or this cast throws; the final local lets
			// the click listener reach it later.
			final PreferenceBaseActivity activity = (PreferenceBaseActivity) getActivity();
			findPreference("about").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					new AlertDialog.Builder(activity)
						.setTitle(R.string.appsupport_about)
						.setView(activity.getAboutAppDialogView())
						.setPositiveButton(android.R.string.ok, null)
						.show();
					return true;
				}
			});
			// This comes after the about listener is set, so the hook sees fully loaded
			// preferences.
			activity.onCreatePreferences(this, getPreferenceManager().getSharedPreferences());
		}
	}
}
