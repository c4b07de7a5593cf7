package com.example.blendexposure;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The step from choosing the two pictures to blending them: takes the pair that
 * DoubleExposureActivity hands on (the background as composedBitmap, the placed foreground as
 * secondBitmap), gives the edit their size and opens ExposureChangeActivity in its place.
 */
public class EditActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DoubleExposureActivity.getComposedBitmap() != null) {
            DoubleExposureActivity.exposureWidth = DoubleExposureActivity.getComposedBitmap().getWidth();
            DoubleExposureActivity.exposureHeight = DoubleExposureActivity.getComposedBitmap().getHeight();
            startActivity(new Intent(this, ExposureChangeActivity.class));
            overridePendingTransition(R.anim.activity_in, 0);
        }
        finish();
    }
}
