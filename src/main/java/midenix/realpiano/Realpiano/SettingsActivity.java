/*
 * Shows a settings screen whose preferences come from the settings XML resource, which
 * PreferenceActivity displays and saves.
 */
package midenix.realpiano.Realpiano;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import midenix.realpiano.R;

public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
