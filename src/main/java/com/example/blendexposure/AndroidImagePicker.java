package com.example.blendexposure;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Picks a gallery image for the double exposure: asks the home screen, by the local broadcast
 * src_select_from_gallery (extra "AppResources.Id" 1, the background) or dst_select_from_gallery
 * (2, the foreground), to open the app's gallery, which hands the path back through the pref that
 * DoubleExposureActivity reads when it resumes (src_gallery_path, dst_gallery_path).
 */
public class AndroidImagePicker extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getIntExtra("AppResources.Id", 1) == 2 ? "dst_select_from_gallery" : "src_select_from_gallery";
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
        finish();
    }
}
