/*
 * Reads and writes a single first-run flag under one preference key.
 */
package com.norvarix.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings of the ROM selector, kept in the app's default shared preferences.
 */
public class GameSettings {
	private static final String KEY_FIRST_RUN = "first_run";

	private final SharedPreferences mPrefs;

	public GameSettings(Context context) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean isFirstRun() {
		// True until setFirstRun has stored a value.
		return mPrefs.getBoolean(KEY_FIRST_RUN, true);
	}

	public void setFirstRun(boolean firstRun) {
		// commit writes before returning, so the next read sees the value.
		mPrefs.edit().putBoolean(KEY_FIRST_RUN, firstRun).commit();
	}
}
