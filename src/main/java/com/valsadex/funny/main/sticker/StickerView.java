/*
 * Draws the stickers in bank in the order they were added, so later ones paint over earlier ones;
 * ids come from a counter that starts at zero and never goes back.
 */
package com.valsadex.funny.main.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashMap;

/** The stickers over the camera preview. When the last one is removed its listener hears of it. */
public class StickerView extends View {

    public interface StickerListener {
        void onStickerHidden();
    }

    private final LinkedHashMap<Integer, StickerItem> bank = new LinkedHashMap<>();
    private int nextId;
    private StickerListener listener;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStickerListener(StickerListener listener) {
        this.listener = listener;
    }

    /**
     * The live map, not a copy: a caller's change shows on the next draw.
     */
    public LinkedHashMap<Integer, StickerItem> getBank() {
        return bank;
    }

    public void addBitmap(Bitmap bitmap) {
        // Centred on the view; before the first layout the size is zero, so the sticker is centred
        // on the top-left corner.
        bank.put(nextId++, new StickerItem(bitmap, getWidth() / 2f, getHeight() / 2f));
        invalidate();
    }

    public void remove(int id) {
        bank.remove(id);
        invalidate();
        // Only remove reports an empty bank; clear empties it silently. Removing an id that is not
        // there still reports when the bank is empty.
        if (bank.isEmpty() && listener != null) listener.onStickerHidden();
    }

    public void clear() {
        bank.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (StickerItem item : bank.values()) canvas.drawBitmap(item.bitmap, item.matrix, null);
    }
}
