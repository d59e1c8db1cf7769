/*
 * Shows the preference items declared in the preferences xml resource; PreferenceActivity saves
 * each change to the default shared preferences.
 */
package com.pridera.meon;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Preferences screen; Meon and ClassicView read the values when they start again.
 */
public class EditPreferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
