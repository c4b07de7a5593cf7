package image.beauty.com.imagebeauty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import image.beauty.com.imagebeauty.BeautyActivity;

/** The bright-eyes view (mode 11, which no menu entry opens): it holds the photo it was given. */
public class BrightEyesView extends View {
    public BeautyActivity activity;
    public Bitmap bitmap;

    public BrightEyesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Bitmap getSaveBitmap() {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
