package image.beauty.com.imagebeauty.fragment;

import android.graphics.ColorMatrix;

/** Skin colour (mode 5): the slider warms the skin tones, red up and blue down. */
public class SkinColorFragment extends ColorToolFragment {

    public static SkinColorFragment newInstance() {
        return new SkinColorFragment();
    }

    public void initData() {
        openTool(activity, 5);
        startSeekBar(0);
    }

    @Override
    ColorMatrix matrix(int progress) {
        ColorMatrix matrix = new ColorMatrix();
        float warm = progress / 400f;
        matrix.setScale(1 + warm, 1 + warm / 3, 1 - warm, 1);
        return matrix;
    }
}
