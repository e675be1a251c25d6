/*
 * Preference screen for the image editor that reports its own class through getPreferenceClass.
 */
package com.solvelin.ImageEditor.activities;

import com.solvelin.TextureEditor.activities.TEPreferenceActivity;

public class IEPreferenceActivity extends TEPreferenceActivity {


	@Override
	public Class<?> getPreferenceClass() {
		return IEPreferenceActivity.class;
	}
}
