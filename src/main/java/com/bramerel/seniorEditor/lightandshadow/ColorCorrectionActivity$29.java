/*
 * Puts the screen into stamp mode when clicked. It records mode 2 and the Stamp function, hides
 * the comparison, save and GPU preview views, and shows the stamp bar, view and layout with the
 * confirm bar. It also resets the tools: select on, clone and erase off, brush hidden, and undo
 * and redo disabled. Loading the bitmap and view settings is left to a posted runnable.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.graphics.Color;
import android.view.View;

import com.bramerel.seniorEditor.R;

final class ColorCorrectionActivity$29 implements View.OnClickListener {
    final ColorCorrectionActivity owner;

    ColorCorrectionActivity$29(ColorCorrectionActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void onClick(View view) {
        owner.compareView.setVisibility(View.GONE);
        owner.saveButton.setVisibility(View.GONE);
        // Mode 2 selects the stamp branch of the confirm handler, which copies the stamp view's
        // result bitmap and saves it to a file.
        owner.editMode = 2;
        owner.currentEdit.setFunction(ColorCorrectionActivity.functionName.Stamp);
        owner.stampBar.setVisibility(View.VISIBLE);
        owner.stampView.setVisibility(View.VISIBLE);
        owner.stampViewLayout.setVisibility(View.VISIBLE);
        owner.gpuImageView.setVisibility(View.GONE);
        owner.showConfirmBar();
        owner.stampSelectImage.setActivated(true);
        owner.stampSelectText.setTextColor(Color.rgb(255, 255, 255));
        owner.stampUndoButton.setEnabled(false);
        owner.stampUndoText.setTextColor(Color.rgb(76, 76, 76));
        owner.stampRedoButton.setEnabled(false);
        owner.stampRedoText.setTextColor(Color.rgb(76, 76, 76));
        // Clone and erase flags are cleared on the view itself, not only in the button styling, so
        // a new session starts in plain select mode.
        owner.stampView.setCloneMode(false);
        owner.stampView.setEraseMode(false);
        owner.stampEraseImage.setActivated(false);
        owner.stampEraseText.setTextColor(Color.rgb(76, 76, 76));
        owner.stampView.hideBrush();
        // Deferred through the view's queue, so the bitmap and settings are applied after this
        // click handler returns.
        owner.stampView.post(new ColorCorrectionActivity$29$1(this));
        owner.stampSelectImage.setActivated(true);
        owner.selectedKindText.setText(R.string.stamp_function);
    }
}
