/*
 * Undoes a stamp stroke using whole-bitmap snapshots. A copy of the current source bitmap goes
 * onto the redo stack, the newest undo snapshot becomes the source, and restoreResult refreshes
 * the view. The stamp undo and redo buttons are then enabled or greyed out to match.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.bramerel.seniorEditor.repair.PhotoStampView;

final class ColorCorrectionActivity$30 implements View.OnClickListener {
    final ColorCorrectionActivity owner;

    ColorCorrectionActivity$30(ColorCorrectionActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void onClick(View view) {
        PhotoStampView stampView = this.owner.stampView;
        int lastIndex = stampView.undoStack.size() - 1;
        if (lastIndex >= 0) {
            // Each snapshot is copied, so the stacks and sourceBitmap never hold the same bitmap
            // object; a later stroke on the source cannot alter a stored state.
            stampView.redoStack.add(stampView.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
            stampView.sourceBitmap = stampView.undoStack.get(lastIndex).copy(Bitmap.Config.ARGB_8888, true);
            // Removed only after its copy is taken, while the index still points at it.
            stampView.undoStack.remove(lastIndex);
            stampView.restoreResult();
        }

        // Undo is greyed out once no snapshots remain; redo is enabled unconditionally below.
        if (this.owner.stampView.getUndoSize() > 0) {
            this.owner.stampUndoButton.setEnabled(true);
            this.owner.stampUndoText.setTextColor(Color.rgb(255, 255, 255));
        } else {
            this.owner.stampUndoButton.setEnabled(false);
            this.owner.stampUndoText.setTextColor(Color.rgb(76, 76, 76));
        }

        this.owner.stampRedoButton.setEnabled(true);
        this.owner.stampRedoText.setTextColor(Color.rgb(255, 255, 255));
    }
}
