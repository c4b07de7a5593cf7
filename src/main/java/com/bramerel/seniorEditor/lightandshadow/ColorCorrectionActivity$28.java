/*
 * Redoes a repair step, mirroring the undo handler. It pops the top step from the redo stack,
 * appends it to the undo list, and runs a fresh apply task for that single step. The repair redo
 * button then reflects what is left on the stack, and undo is enabled.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.graphics.Color;
import android.view.View;

import com.brinelin.EditStep;
import com.bramerel.seniorEditor.repair.PhotoRepairView;

final class ColorCorrectionActivity$28 implements View.OnClickListener {
    final ColorCorrectionActivity owner;

    ColorCorrectionActivity$28(ColorCorrectionActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void onClick(View view) {
        PhotoRepairView repairView = this.owner.repairView;
        // Used only as an emptiness test; with an empty stack nothing is popped or applied.
        int lastIndex = repairView.redoStack.size() - 1;
        if (lastIndex >= 0) {
            EditStep step = repairView.redoStack.pop();
            repairView.undoList.add(step);
            // Any apply task still running is cancelled with interruption allowed before it is
            // replaced.
            if (repairView.applyTask != null) {
                repairView.applyTask.cancel(true);
                repairView.applyTask = null;
            }

            repairView.applyTask = repairView.new ApplyTask((byte)0);
            // Unlike undo, which rebuilds with no input, redo passes just the re-added step to the
            // task.
            repairView.applyTask.execute(new EditStep[]{step});
        }

        if (this.owner.repairView.getRedoSize() == 0) {
            this.owner.repairRedoButton.setEnabled(false);
            this.owner.repairRedoText.setTextColor(Color.rgb(76, 76, 76));
        } else {
            this.owner.repairRedoButton.setEnabled(true);
            this.owner.repairRedoText.setTextColor(Color.rgb(255, 255, 255));
        }

        // Undo is enabled without a size check, since a successful redo has just added a step.
        this.owner.repairUndoButton.setEnabled(true);
        this.owner.repairUndoText.setTextColor(Color.rgb(255, 255, 255));
    }
}
