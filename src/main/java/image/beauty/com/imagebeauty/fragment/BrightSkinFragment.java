package image.beauty.com.imagebeauty.fragment;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.view.View;
import android.widget.SeekBar;

import image.beauty.com.imagebeauty.utils.BitmapRecycler;

/** Bright skin (mode 4): the slider lightens the photo, up to 60 levels. */
public class BrightSkinFragment extends SeekBarFragment {
    public Bitmap resultBitmap;

    public static BrightSkinFragment newInstance() {
        return new BrightSkinFragment();
    }

    public void initData() {
        openTool(activity, 4);
        startSeekBar(0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ColorMatrix matrix = new ColorMatrix();
        float add = progress * 0.6f;
        matrix.set(new float[]{1, 0, 0, 0, add, 0, 1, 0, 0, add, 0, 0, 1, 0, add, 0, 0, 0, 1, 0});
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
