package image.beauty.com.imagebeauty.view.sticker;

import android.view.MotionEvent;

/** What a sticker icon does with the touch that starts on it. */
public interface StickerIconEvent {
    void onActionDown(StickerView view, MotionEvent event);

    void onActionMove(StickerView view, MotionEvent event);

    void onActionUp(StickerView view, MotionEvent event);
}
