/*
 * Builds its screen from R.xml.preferences, and the preference framework saves each change to the
 * default shared preferences as soon as it is made.
 */
package com.jalvilix.android.v1_0_1;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows R.xml.preferences: vibration on confirmations and the measurement unit, the values that
 * GenericSharedPreferences reads.
 */
public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
