/*
 * Puts the color-correction screen into repair mode when clicked. It records mode 3 and the Repair
 * function on the current edit, hides the comparison, save and GPU preview views, and shows the
 * repair canvas and its toolbar. Undo and redo start disabled and grey, and the confirm bar is
 * shown.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.graphics.Color;
import android.view.View;

import com.bramerel.seniorEditor.R;

final class ColorCorrectionActivity$25 implements View.OnClickListener {
    final ColorCorrectionActivity owner;

    ColorCorrectionActivity$25(ColorCorrectionActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void onClick(View view) {
        // Mode 3 is the value the confirm handler switches on to take the repair view's image as
        // the new current bitmap.
        owner.editMode = 3;
        owner.currentEdit.setFunction(ColorCorrectionActivity.functionName.Repair);
        owner.compareView.setVisibility(View.GONE);
        owner.saveButton.setVisibility(View.GONE);
        owner.gpuImageView.setVisibility(View.GONE);
        owner.repairViewLayout.setVisibility(View.VISIBLE);
        owner.repairView.setVisibility(View.VISIBLE);
        owner.repairBar.setVisibility(View.VISIBLE);
        owner.repairUndoButton.setEnabled(false);
        owner.repairUndoText.setTextColor(Color.rgb(76, 76, 76));
        owner.repairRedoButton.setEnabled(false);
        owner.repairRedoText.setTextColor(Color.rgb(76, 76, 76));
        owner.showConfirmBar();
        // The posted runnable runs after this handler returns, taken from the repair view's
        // message queue on the UI thread.
        owner.repairView.post(new ColorCorrectionActivity$25$1(this));
        owner.selectedKindText.setText(R.string.repair_function);
    }
}
