/*
 * Redoes a stamp stroke by mirroring the undo handler. The current source is saved as a copy on
 * the undo stack, the newest redo snapshot is copied in as the source, and the result is restored.
 * The stamp redo button then follows the stack's size, and undo is enabled.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.bramerel.seniorEditor.repair.PhotoStampView;

final class ColorCorrectionActivity$31 implements View.OnClickListener {
    final ColorCorrectionActivity owner;

    ColorCorrectionActivity$31(ColorCorrectionActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void onClick(View view) {
        PhotoStampView stampView = this.owner.stampView;
        // An empty redo stack gives -1, so no bitmaps move, but the buttons are still refreshed.
        int lastIndex = stampView.redoStack.size() - 1;
        if (lastIndex >= 0) {
            stampView.undoStack.add(stampView.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
            stampView.sourceBitmap = stampView.redoStack.get(lastIndex).copy(Bitmap.Config.ARGB_8888, true);
            // Removed only after copying, so the copy made on the previous line is what becomes
            // the source.
            stampView.redoStack.remove(lastIndex);
            stampView.restoreResult();
        }

        // Redo greys out exactly when the last snapshot has been used.
        if (this.owner.stampView.getRedoSize() == 0) {
            this.owner.stampRedoButton.setEnabled(false);
            this.owner.stampRedoText.setTextColor(Color.rgb(76, 76, 76));
        } else {
            this.owner.stampRedoButton.setEnabled(true);
            this.owner.stampRedoText.setTextColor(Color.rgb(255, 255, 255));
        }

        this.owner.stampUndoButton.setEnabled(true);
        this.owner.stampUndoText.setTextColor(Color.rgb(255, 255, 255));
    }
}
