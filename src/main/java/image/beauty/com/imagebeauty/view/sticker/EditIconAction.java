package image.beauty.com.imagebeauty.view.sticker;

import android.view.MotionEvent;

/** Opens the selected sticker's settings, as a tap on it does. */
public class EditIconAction implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.clickCurrentSticker();
    }
}
