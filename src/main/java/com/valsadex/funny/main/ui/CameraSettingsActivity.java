/*
 * Binds check boxes and two cycling choices to the default SharedPreferences, writing each change
 * as it happens. SWITCHES and KEYS are parallel arrays: the box at index i reads and writes the
 * key at index i, kept as its tag so one listener serves all. The timer and video size entries
 * move to the next value in TIMERS or VIDEO_SIZES on each click, and showChoices redraws both
 * texts after every change.
 */
package com.valsadex.funny.main.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valsadex.funny.R;

/**
 * The camera's settings: the switches and choices the camera screen reads. Opened from the home
 * screen and the camera's more-menu with isCameraFacingFront (which camera's video size is shown).
 */
public class CameraSettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    static final String[] TIMERS = {"0", "3", "10"};
    static final String[] VIDEO_SIZES = {"video_size_uhd", "video_size_fhd", "video_size_hd", "video_size_1_1", "video_size_vga"};
    private static final int[] SWITCHES = {R.id.setting_grid, R.id.setting_mirror, R.id.setting_sound, R.id.setting_location,
            R.id.setting_hdr, R.id.setting_floating, R.id.setting_video_speed};
    private static final String[] KEYS = {"preference_grid", "preference_mirror", "preference_shutter_sound",
            "preference_location", "preference_hdr", "preference_floating_camera_button", "preference_video_speed_value"};

    private SharedPreferences prefs;
    private String videoSizeKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_settings);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The extra picks which camera's size key is shown and cycled; without it the rear key is
        // used.
        videoSizeKey = getIntent().getBooleanExtra("isCameraFacingFront", false) ? "front_camera_video_size" : "rear_camera_video_size";
        for (int i = 0; i < SWITCHES.length; i++) {
            CheckBox box = findViewById(SWITCHES[i]);
            // Shutter sound defaults to on and every other switch to off, the same defaults
            // togglePreference uses on the camera screen.
            box.setChecked(prefs.getBoolean(KEYS[i], KEYS[i].equals("preference_shutter_sound")));
            box.setTag(KEYS[i]);
            box.setOnCheckedChangeListener(this);
        }
        findViewById(R.id.setting_timer).setOnClickListener(this);
        findViewById(R.id.setting_video_size).setOnClickListener(this);
        findViewById(R.id.setting_back).setOnClickListener(this);
        showChoices();
    }

    private void showChoices() {
        ((TextView) findViewById(R.id.setting_timer)).setText(getString(R.string.setting_timer, prefs.getString("preference_timer", "0")));
        // Drops the 11-character prefix video_size_ and formats the rest: video_size_1_1 becomes
        // 1:1 and video_size_fhd becomes FHD.
        String size = prefs.getString(videoSizeKey, "video_size_fhd").substring(11).replace('_', ':').toUpperCase();
        ((TextView) findViewById(R.id.setting_video_size)).setText(getString(R.string.setting_video_size, size));
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        prefs.edit().putBoolean((String) button.getTag(), checked).apply();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setting_timer) {
            prefs.edit().putString("preference_timer", next(TIMERS, prefs.getString("preference_timer", "0"))).apply();
        } else if (v.getId() == R.id.setting_video_size) {
            // Besides the new size, the change flag of the camera whose size changed is set to
            // true.
            prefs.edit().putString(videoSizeKey, next(VIDEO_SIZES, prefs.getString(videoSizeKey, "video_size_fhd")))
                    .putBoolean(videoSizeKey.startsWith("front") ? "change_front_video_size" : "change_rear_video_size", true).apply();
        } else {
            finish();
            return;
        }
        showChoices();
    }

    private static String next(String[] values, String current) {
        int i = java.util.Arrays.asList(values).indexOf(current);
        // An unknown value gives index -1 and so the first value; the last value wraps around,
        // e.g. "10" in TIMERS gives (2 + 1) % 3 = 0, which is "0".
        return values[(i + 1) % values.length];
    }
}
