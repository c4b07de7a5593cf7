/*
 * Base for slider tools that recolour the whole photo. On each slider change it draws
 * activity.originalBitmap through the subclass's matrix into a new bitmap, shows that bitmap and
 * frees the one it replaces. The original is never altered, so the compare button can flip between
 * the two. exitEdit puts the original back on screen and frees the result.
 */
package image.beauty.com.imagebeauty.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;
import android.widget.SeekBar;

import com.base.common.UI.CompareButton;

import image.beauty.com.imagebeauty.utils.BitmapRecycler;

/**
 * A slider tool that shows the photo through a colour matrix made from the slider's value. The
 * compare button, held, shows the original photo, and the result again on release.
 */
public abstract class ColorToolFragment extends SeekBarFragment implements CompareButton.OnCompareTouchListener {
    public Bitmap resultBitmap;

    abstract ColorMatrix matrix(int progress);

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The old bitmap is kept until the new one is on screen, so the view never holds a
        // recycled bitmap.
        Bitmap previous = resultBitmap;
        // A fresh full-size ARGB_8888 bitmap is made on every change; the original is drawn into
        // it, not altered.
        resultBitmap = Bitmap.createBitmap(activity.originalBitmap.getWidth(), activity.originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix(progress)));
        new Canvas(resultBitmap).drawBitmap(activity.originalBitmap, 0, 0, paint);
        activity.mainImageTouchView.setImageBitmap(resultBitmap);
        BitmapRecycler.recycle(previous);
        // The secondary icon and compare button appear only after the first change, once there is
        // a result to compare.
        activity.secondaryIcon.setVisibility(View.VISIBLE);
        activity.compareButton.setOnCompareTouchListener(this);
        activity.compareButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCompareDown() {
        activity.mainImageTouchView.setImageBitmap(activity.originalBitmap);
    }

    @Override
    public void onCompareUp() {
        activity.mainImageTouchView.setImageBitmap(resultBitmap);
    }

    public void exitEdit() {
        activity.mainImageTouchView.setImageBitmap(activity.originalBitmap);
        BitmapRecycler.recycle(resultBitmap);
        resultBitmap = null;
    }
}
