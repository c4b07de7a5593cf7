/*
 * Opens one image file full screen, decoded and turned upright by its EXIF rotation. When the
 * caller passes the thumbnail's bounds and scale type, the image first takes that place and look.
 * A transition then grows it to fill the screen. Without them it just appears. A tap anywhere
 * closes it.
 */
package com.base.common.imageanim;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.base.common.R;
import com.base.common.check.ExifHelper;

/**
 * Shows the image of extra "image_file" full screen. It grows out of the thumbnail that opened
 * it (extras "rect", its bounds on screen, and "scaleType"); a tap closes it.
 */
public class PicViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_view);
        final ViewGroup root = (ViewGroup) findViewById(R.id.pic_view_root);
        final ImageView image = (ImageView) findViewById(R.id.pic_view_image);
        String path = getIntent().getStringExtra("image_file");
        image.setImageBitmap(ExifHelper.rotateBitmap(ExifHelper.getRotation(this, path), BitmapFactory.decodeFile(path)));
        Rect rect = getIntent().getParcelableExtra("rect");
        ImageView.ScaleType scaleType = (ImageView.ScaleType) getIntent().getSerializableExtra("scaleType");
        if (rect != null && scaleType != null) {
            // Starting at the thumbnail's size and offset, with its scale type, makes the first
            // frame match what was tapped.
            FrameLayout.LayoutParams start = new FrameLayout.LayoutParams(rect.width(), rect.height());
            start.leftMargin = rect.left;
            start.topMargin = rect.top;
            image.setLayoutParams(start);
            image.setScaleType(scaleType);
            // Posted so this start layout is applied first; beginDelayedTransition then records it
            // and animates bounds and image matrix to the full-screen, fit-centre state set after
            // it.
            root.post(new Runnable() {
                @Override
                public void run() {
                    TransitionManager.beginDelayedTransition(root, new TransitionSet()
                            .addTransition(new ChangeBounds()).addTransition(new ChangeImageTransform()));
                    image.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            });
        }
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No enter animation for the screen beneath; this one leaves with
                // R.anim.activity_out.
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        });
    }
}
