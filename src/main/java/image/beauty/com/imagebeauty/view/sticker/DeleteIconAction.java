/*
 * Removes the selected sticker only when the touch on the icon lifts.
 */
package image.beauty.com.imagebeauty.view.sticker;

import android.view.MotionEvent;

/** Removes the selected sticker. */
public class DeleteIconAction implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        // Down and move do nothing, so only lifting the finger deletes.
        view.removeCurrentSticker();
    }
}
