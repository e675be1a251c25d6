/*
 * Opens the settings screen from a started editor's drawer, then checks what the screen shows and
 * when a change reaches the application. The test follows the intent that the drawer item starts
 * and builds that activity from it. It finds the preference fragment by its container id and flips
 * one switch, showing that the application reads the new value only once the settings screen is
 * paused.
 */
package com.solvelin.TextureEditor.activities;

import android.content.Intent;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.TwoStatePreference;

import com.solvelin.ImageEditor.activities.IEPreferenceActivity;
import com.solvelin.TextureEditor.EditorTestBase;
import com.solvelin.TextureEditor.R;
import com.solvelin.TextureEditor.activities.app.TEApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen started from the editor's drawer, and the settings it hands back to the application. */
public class TEPreferenceActivityTest extends EditorTestBase {

	@Test
	public void drawerSettingsShowsThePreferencesAndAChangeIsReadBackWhenLeft() {
		start(new Intent(Intent.ACTION_MAIN));
		// The application is taken from the editor up front so its flags can still be read after
		// the settings activity changes them.
		TEApplication app = editor.app;
		editor.onDrawerItemSelected(R.id.actionSettings);
		Intent intent = shadowOf(editor).getNextStartedActivity();
		assertEquals(IEPreferenceActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<IEPreferenceActivity> controller = Robolectric.buildActivity(IEPreferenceActivity.class, intent).setup();
		idle();
		PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) controller.get().getSupportFragmentManager()
			.findFragmentById(R.id.appsupport_fragment);
		for (String key : new String[] {"sett_optimize", "sett_hidesloweffects", "sett_hideadvancedeffects",
				"sett_showeffectsnames", "sett_historyentries", "sett_save_path", "report", "about"})
			assertNotNull(key, fragment.findPreference(key));

		assertFalse(app.getShowSlowEffects());
		((TwoStatePreference) fragment.findPreference("sett_hidesloweffects")).setChecked(false);
		assertFalse(app.getShowSlowEffects());
		controller.pause();
		assertTrue(app.getShowSlowEffects());
	}
}
