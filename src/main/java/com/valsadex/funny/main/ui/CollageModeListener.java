/*
 * Click handler that cycles the collage mode 0, 1, 2, 3 and back to 0, sets the matching button
 * icon, then pushes the helper's updated flag to the preview.
 */
package com.valsadex.funny.main.ui;

import android.view.View;

import com.valsadex.funny.R;

final class CollageModeListener implements android.view.View.OnClickListener {
    final FunnyCameraActivity outer;

    CollageModeListener(FunnyCameraActivity activity) {
        outer = activity;
    }

    @Override
    public final void onClick(View view) {
        // Each branch sets the next mode, e.g. mode 3 becomes 0 with the manual icon; a value
        // outside 0..3 stays unchanged, but the helper still advances.
        if (outer.collageMode == 2) {
            outer.collageMode = 3;
            outer.collageButton.setImageResource(R.drawable.ic_auto_collage_2s);
        } else if (outer.collageMode == 3) {
            outer.collageMode = 0;
            outer.collageButton.setImageResource(R.drawable.ic_auto_collage_manual);
        } else if (outer.collageMode == 0) {
            outer.collageMode = 1;
            outer.collageButton.setImageResource(R.drawable.ic_auto_collage_125ms);
        } else if (outer.collageMode == 1) {
            outer.collageMode = 2;
            outer.collageButton.setImageResource(R.drawable.ic_auto_collage_500ms);
        }

        // advance must run before setCollageFlag so the preview receives the freshly updated flag.
        CollageHelper helper = outer.collageHelper;
        helper.advance();
        helper.cameraPreview.setCollageFlag(helper.collageFlag);
    }
}
