package image.beauty.com.imagebeauty.view.sticker;

import android.view.MotionEvent;

/** Scales and turns the selected sticker about its centre as the icon is dragged. */
public class ZoomIconAction implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView view, MotionEvent event) {
        view.startZoomAndRotate();
    }

    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
        view.zoomAndRotateCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
    }
}
