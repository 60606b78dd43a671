/*
 * Checks that the sound switch in SettingsActivity starts checked when "soundflag" has never been
 * stored. Each click must write "off" or "on" to the "user" preferences and set
 * DashboardActivity.isSoundOn to match. Two clicks take the switch off and then back on.
 */
package com.prirovik.etechschoolbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void switchWritesSoundFlagAndDashboardSetting() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        SharedPreferences prefs = activity.getSharedPreferences("user", 0);
        Switch switchSound = (Switch) activity.findViewById(R.id.switchSound);
        assertTrue("unset counts as on", switchSound.isChecked());

        switchSound.performClick();
        assertEquals("off", prefs.getString("soundflag", ""));
        assertFalse(DashboardActivity.isSoundOn);

        switchSound.performClick();
        assertEquals("on", prefs.getString("soundflag", ""));
        assertTrue(DashboardActivity.isSoundOn);
    }
}
