/*
 * Delayed task that hides the activity's scroll-to-top button; the scroll listener posts it 3.5 s
 * after showing the button at rest.
 */
package com.valsadex.funny.singleselector;

import android.view.View;

final class ImageProductionActivity$24$1 implements Runnable {
    final ImageProductionActivity$24 parent;

    ImageProductionActivity$24$1(final ImageProductionActivity$24 listener) {
        this.parent = listener;
    }
    
    @Override
    public final void run() {
        this.parent.activity.scrollToTopButton.setVisibility(View.GONE);
    }
}
