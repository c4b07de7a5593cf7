/*
 * Brightness tool built on ColorToolFragment: initData opens mode 4 with the slider at 0, and
 * matrix turns the slider value into a colour matrix.
 */
package image.beauty.com.imagebeauty.fragment;

import android.graphics.ColorMatrix;

/** Bright skin (mode 4): the slider lightens the photo, up to 60 levels. */
public class BrightSkinFragment extends ColorToolFragment {

    public static BrightSkinFragment newInstance() {
        return new BrightSkinFragment();
    }

    public void initData() {
        openTool(activity, 4);
        startSeekBar(0);
    }

    @Override
    ColorMatrix matrix(int progress) {
        ColorMatrix matrix = new ColorMatrix();
        // The same amount is added to red, green and blue on the 0-255 scale: progress 50 adds 30
        // and progress 100 adds 60, while alpha is left as it is.
        float add = progress * 0.6f;
        matrix.set(new float[]{1, 0, 0, 0, add, 0, 1, 0, 0, add, 0, 0, 1, 0, add, 0, 0, 0, 1, 0});
        return matrix;
    }
}
