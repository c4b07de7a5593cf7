package com.example.blendexposure;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Picks a gallery image for the double exposure and hands its path back through the pref that
 * DoubleExposureActivity reads when it resumes: src_gallery_path for the background (extra
 * "AppResources.Id" 1), dst_gallery_path for the foreground (2).
 */
public class AndroidImagePicker extends AppCompatActivity {

    private static final int PICK_IMAGE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String key = getIntent().getIntExtra("AppResources.Id", 1) == 2 ? "dst_gallery_path" : "src_gallery_path";
            try (Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString(key, cursor.getString(0)).apply();
                }
            }
        }
        finish();
    }
}
