/*
 * Listens for finger lifts on a paint view: on each lift it shows the activity's compare button,
 * provided the fragment still has its activity.
 */
package image.beauty.com.imagebeauty.fragment;

import android.view.View;

import image.beauty.com.imagebeauty.view.HairAndLipColorView;

/** Teeth whitening: once a stroke is painted, the compare button shows. */
final class TeethWhiteFingerTouchListener implements HairAndLipColorView.OnFingerTouchListener {
    private final MainFragment fragment;

    TeethWhiteFingerTouchListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFingerUp() {
        if (fragment.activity != null) {
            fragment.activity.compareButton.setVisibility(View.VISIBLE);
        }
    }
}
