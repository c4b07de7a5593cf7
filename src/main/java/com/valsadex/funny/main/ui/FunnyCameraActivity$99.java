/*
 * Click handler that negates the preview's mirror value, so 1 becomes -1 and -1 becomes 1,
 * flipping the mirror on each click.
 */
package com.valsadex.funny.main.ui;

import android.view.View;

final class FunnyCameraActivity$99 implements View.OnClickListener {
    final FunnyCameraActivity mainActivity;
    
    FunnyCameraActivity$99(final FunnyCameraActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
    
    @Override
    public final void onClick(final View view) {
        this.mainActivity.cameraPreview.mirrorPic(-1 * this.mainActivity.cameraPreview.getMirror());
    }
}
