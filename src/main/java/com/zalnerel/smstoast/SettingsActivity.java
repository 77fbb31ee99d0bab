/*
 * Preference screen whose entries are built from the settings XML resource when the activity is
 * created.
 */
package com.zalnerel.smstoast;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
