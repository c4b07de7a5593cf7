/*
 * Draws stickers on top of the layout's children and turns touches into sticker editing. The
 * selected sticker lives in currentSticker, and each gesture's state is recorded at ACTION_DOWN.
 * On a down, the selected sticker's icons are tested first, then the stickers from the topmost
 * down. Later moves are forwarded to the icon's event, or they translate the sticker from the
 * matrix saved at the down. On the up, the icon gets the event, or a tap that stayed within 10 px
 * reaches the listener. Icon actions call back into the flip, click and zoom-rotate methods here.
 * startZoomAndRotate relies on downX and downY from the down that is still being handled.
 */
package image.beauty.com.imagebeauty.view.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds stickers over its content. A touch on the selected sticker's icon goes to the icon's
 * event; a touch on a sticker selects it and drags it; a tap tells the listener.
 */
public class StickerView extends FrameLayout {

    public interface StickerListener {
        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);
    }

    /**
     * Kept in drawing order, so the last sticker is drawn on top and is hit-tested first;
     * getStickers hands out this same list.
     */
    protected final List<Sticker> stickers = new ArrayList<>();
    /**
     * setIcons replaces this with its own ArrayList copy of the list it is given.
     */
    protected List<StickerIcon> icons = new ArrayList<>();
    protected Sticker currentSticker;
    protected StickerListener stickerListener;
    public boolean touchEnabled = true;
    protected final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The fields from here to downAngle describe one gesture and are reset or set at each
     * ACTION_DOWN.
     */
    private StickerIcon currentIcon;
    private float downX;
    private float downY;
    private boolean moved;
    /**
     * The sticker's matrix at the start of a drag or zoom; each move resets to it and applies the
     * total change since the down, so changes never pile up from move to move.
     */
    private final Matrix downMatrix = new Matrix();
    private float downDistance;
    private float downAngle;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setIcons(List<StickerIcon> icons) {
        this.icons = new ArrayList<>(icons);
        invalidate();
    }

    public void setStickerListener(StickerListener listener) {
        this.stickerListener = listener;
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    public void setBorderWidth(int width) {
        borderPaint.setStrokeWidth(width);
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /** Adds a sticker, centred at half the view's smaller side unless placed already, and selects it. */
    public void addSticker(Sticker sticker) {
        // A matrix that is not identity marks a sticker that already has a place, and it keeps
        // that place.
        if (sticker.matrix.isIdentity()) {
            // Example: in a 1000 x 800 view, a 200 x 100 sticker gets scale 800 / 2 / 200 = 2 and
            // becomes 400 x 200, then moves by ((1000 - 400) / 2, (800 - 200) / 2) = (300, 300),
            // which centres it.
            float scale = Math.min(getWidth(), getHeight()) / 2f / Math.max(sticker.getWidth(), sticker.getHeight());
            sticker.matrix.setScale(scale, scale);
            sticker.matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2, (getHeight() - sticker.getHeight() * scale) / 2);
        }
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
    }

    public void removeCurrentSticker() {
        if (currentSticker == null) {
            return;
        }
        Sticker removed = currentSticker;
        // The selection is cleared before the listener is called, so the listener sees a state
        // that no longer holds the sticker.
        stickers.remove(removed);
        currentSticker = null;
        invalidate();
        if (stickerListener != null) {
            stickerListener.onStickerDeleted(removed);
        }
    }

    public void flipCurrentSticker() {
        if (currentSticker != null) {
            // preScale about the sticker's own centre in its local coordinates mirrors it along
            // its own axis even when it is rotated, and leaves its centre in place.
            currentSticker.matrix.preScale(-1, 1, currentSticker.getWidth() / 2f, currentSticker.getHeight() / 2f);
            invalidate();
        }
    }

    public void clickCurrentSticker() {
        if (currentSticker != null && stickerListener != null) {
            stickerListener.onStickerClicked(currentSticker);
        }
    }

    /**
     * Measures the distance and angle from the sticker's centre to the down point, using downX and
     * downY from ACTION_DOWN, so it has to run while that down is being handled.
     */
    void startZoomAndRotate() {
        if (currentSticker != null) {
            downMatrix.set(currentSticker.matrix);
            float[] center = currentSticker.center();
            downDistance = (float) Math.hypot(downX - center[0], downY - center[1]);
            downAngle = (float) Math.toDegrees(Math.atan2(downY - center[1], downX - center[0]));
        }
    }

    void zoomAndRotateCurrentSticker(MotionEvent event) {
        // downDistance is 0 until startZoomAndRotate sets it, and stays 0 for a down exactly on
        // the centre; returning here avoids dividing by it.
        if (currentSticker == null || downDistance == 0) {
            return;
        }
        // Scale and rotation are about the centre, which therefore stays fixed. Example: a down 50
        // px right of the centre and a move to 100 px below it give scale 2 and a 90-degree turn.
        currentSticker.matrix.set(downMatrix);
        float[] center = currentSticker.center();
        float distance = (float) Math.hypot(event.getX() - center[0], event.getY() - center[1]);
        float angle = (float) Math.toDegrees(Math.atan2(event.getY() - center[1], event.getX() - center[0]));
        currentSticker.matrix.postScale(distance / downDistance, distance / downDistance, center[0], center[1]);
        currentSticker.matrix.postRotate(angle - downAngle, center[0], center[1]);
        invalidate();
    }

    public void removeAllStickers() {
        stickers.clear();
        currentSticker = null;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Children are drawn first through super, so stickers appear over them.
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (currentSticker != null && touchEnabled) {
            float[] corners = currentSticker.corners();
            // Each pass joins corner i/2 to the next corner; at i = 6 the modulo closes the
            // outline back to corner 0.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], borderPaint);
            }
            for (StickerIcon icon : icons) {
                // gravity picks the corner pair, so it has to be 0 to 3. The position drawn here
                // is also stored in the icon and is what hit tests against.
                icon.draw(canvas, corners[icon.gravity * 2], corners[icon.gravity * 2 + 1]);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While touch is enabled, every touch is taken from the children and handled in
        // onTouchEvent.
        return touchEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                currentIcon = null;
                if (currentSticker != null) {
                    // Icons count only while a sticker is selected; the loop does not break, so
                    // when icons overlap the last one hit wins.
                    for (StickerIcon icon : icons) {
                        if (icon.hit(downX, downY)) {
                            currentIcon = icon;
                        }
                    }
                }
                if (currentIcon != null) {
                    if (currentIcon.iconEvent != null) {
                        currentIcon.iconEvent.onActionDown(this, event);
                    }
                    // An icon gesture keeps the current selection and skips the sticker hit test.
                    return true;
                }
                // Selection is cleared first, so a down on empty space deselects.
                currentSticker = null;
                for (int i = stickers.size() - 1; i >= 0; i--) {
                    if (stickers.get(i).contains(downX, downY)) {
                        currentSticker = stickers.get(i);
                        break;
                    }
                }
                // With no sticker hit, downMatrix becomes identity; moves do nothing then because
                // currentSticker is null.
                downMatrix.set(currentSticker == null ? new Matrix() : currentSticker.matrix);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // moved latches true once the finger is more than 10 px from the down point, and
                // only the next down clears it.
                moved |= Math.hypot(event.getX() - downX, event.getY() - downY) > 10;
                if (currentIcon != null) {
                    if (currentIcon.iconEvent != null) {
                        currentIcon.iconEvent.onActionMove(this, event);
                    }
                } else if (currentSticker != null) {
                    // Example: a down at (100, 100) and a move to (130, 90) place the sticker 30
                    // px right and 10 px up of where it was at the down.
                    currentSticker.matrix.set(downMatrix);
                    currentSticker.matrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (currentIcon != null) {
                    if (currentIcon.iconEvent != null) {
                        currentIcon.iconEvent.onActionUp(this, event);
                    }
                } else if (!moved && currentSticker != null && stickerListener != null) {
                    stickerListener.onStickerClicked(currentSticker);
                }
                // Cleared so that stray moves after the up are not forwarded to the icon.
                currentIcon = null;
                return true;
            default:
                return true;
        }
    }
}
