package image.beauty.com.imagebeauty.fragment;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.view.View;
import android.widget.SeekBar;

import image.beauty.com.imagebeauty.utils.BitmapRecycler;

/** Skin colour (mode 5): the slider warms the skin tones, red up and blue down. */
public class SkinColorFragment extends SeekBarFragment {
    public Bitmap resultBitmap;

    public static SkinColorFragment newInstance() {
        return new SkinColorFragment();
    }

    public void initData() {
        openTool(activity, 5);
        startSeekBar(0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ColorMatrix matrix = new ColorMatrix();
        float warm = progress / 400f;
        matrix.setScale(1 + warm, 1 + warm / 3, 1 - warm, 1);
        Bitmap previous = resultBitmap;
        resultBitmap = filtered(activity.originalBitmap, matrix);
        activity.mainImageTouchView.setImageBitmap(resultBitmap);
        BitmapRecycler.recycle(previous);
        activity.secondaryIcon.setVisibility(View.VISIBLE);
        activity.compareButton.setVisibility(View.VISIBLE);
    }

    public void exitEdit() {
        activity.mainImageTouchView.setImageBitmap(activity.originalBitmap);
        BitmapRecycler.recycle(resultBitmap);
        resultBitmap = null;
    }
}
