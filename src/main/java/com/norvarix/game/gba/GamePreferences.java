package com.norvarix.game.gba;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.jk.game.R;

/**
 * Shows the settings of res/xml/preferences.xml; changes are kept in the default shared
 * preferences.
 */
public class GamePreferences extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
