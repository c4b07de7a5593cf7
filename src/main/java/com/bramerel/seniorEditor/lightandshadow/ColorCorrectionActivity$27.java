/*
 * Undoes the last repair step. It moves the newest EditStep from the repair view's undo list onto
 * its redo stack and starts a fresh rebuild task with no arguments. It then sets the repair undo
 * and redo buttons to match: enabled and white, or disabled and grey.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.graphics.Color;
import android.view.View;

import com.brinelin.EditStep;
import com.bramerel.seniorEditor.repair.PhotoRepairView;

final class ColorCorrectionActivity$27 implements View.OnClickListener {
    final ColorCorrectionActivity owner;

    ColorCorrectionActivity$27(ColorCorrectionActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void onClick(View view) {
        PhotoRepairView repairView = this.owner.repairView;
        // An empty list gives -1, so nothing is moved or rebuilt, but the buttons below are still
        // refreshed.
        int lastIndex = repairView.undoList.size() - 1;
        if (lastIndex >= 0) {
            EditStep undoEditStep = repairView.undoList.remove(lastIndex);
            repairView.redoStack.push(undoEditStep);
            // A rebuild already under way is cancelled, with interruption allowed, and dropped
            // before the new task takes the field.
            if (repairView.rebuildTask != null) {
                repairView.rebuildTask.cancel(true);
                repairView.rebuildTask = null;
            }

            repairView.rebuildTask = repairView.new RebuildTask((byte)0);
            repairView.rebuildTask.execute(new Void[0]);
        }

        // Undo stays enabled only while steps remain; removing the last one greys it out.
        if (this.owner.repairView.getUndoSize() > 0) {
            this.owner.repairUndoButton.setEnabled(true);
            this.owner.repairUndoText.setTextColor(Color.rgb(255, 255, 255));
        } else {
            this.owner.repairUndoButton.setEnabled(false);
            this.owner.repairUndoText.setTextColor(Color.rgb(76, 76, 76));
        }

        // Redo is switched on here without checking the redo stack's size.
        this.owner.repairRedoButton.setEnabled(true);
        this.owner.repairRedoText.setTextColor(Color.rgb(255, 255, 255));
    }
}
