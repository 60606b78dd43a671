/*
 * Shows a single switch for the alert sound, set from the stored flag. Each change is written both
 * to preferences and to DashboardActivity.isSoundOn, so the stored choice and the in-memory flag
 * agree.
 */
package com.prirovik.etechschoolbus;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * Turns the dashboard's alert sound on or off: "soundflag" in preferences "user" (unset counts as
 * on) and DashboardActivity.isSoundOn.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        final SharedPreferences sharedPref = getSharedPreferences("user", MODE_PRIVATE);
        String soundFlag = sharedPref.getString("soundflag", "");
        Switch switchSound = (Switch) findViewById(R.id.switchSound);
        // Only an unset flag or "on" counts as on; any other stored text, including "off", shows
        // the switch off.
        switchSound.setChecked(soundFlag.isEmpty() || soundFlag.equals("on"));
        switchSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPref.edit().putString("soundflag", isChecked ? "on" : "off").commit();
                DashboardActivity.isSoundOn = isChecked;
            }
        });
    }
}
