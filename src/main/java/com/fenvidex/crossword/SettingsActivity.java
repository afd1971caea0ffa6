package com.fenvidex.crossword;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the settings that BaseCrosswordActivity.loadPreferences reads; each screen picks them up
 * when it resumes.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PreferenceActivity stores these in the default shared preferences, the same store that
        // openCrossword and SyncTask read.
        addPreferencesFromResource(R.xml.preferences);
    }
}
