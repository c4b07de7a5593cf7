/*
 * Mirrors the selected sticker through StickerView.flipCurrentSticker when the touch that began on
 * its icon lifts; the down and move events do nothing.
 */
package image.beauty.com.imagebeauty.view.sticker;

import android.view.MotionEvent;

/** Mirrors the selected sticker left to right. */
public class FlipIconAction implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.flipCurrentSticker();
    }
}
