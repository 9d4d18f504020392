/*
 * Checks with Robolectric that the settings screen, once fully set up, hosts a preference fragment
 * in the content view with the app-lock, password and alert preferences.
 */
package com.quasarix.otoreport;

import static org.junit.Assert.assertNotNull;

import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void showsTheLockPasswordAndAlertPreferences() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        PreferenceFragmentCompat screen = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Each key doubles as the assertion's failure message, so a missing preference is named in
        // the report.
        for (String key : new String[]{"gunakanapplock", "setpassword", "pesanalertaktif"}) {
            assertNotNull(key, screen.findPreference(key));
        }
    }
}
