/*
 * Tests SaveDialog against a recording SaveCallback. One test makes choices in the shown dialog
 * and checks the resolution, format and show-again flag passed on. The other gives the dialog a
 * remembered quality and format and checks that the save button saves with them directly.
 */
package com.base.common.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.base.common.R;
import com.base.common.check.ResolutionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<SaveOption> saved = new ArrayList<>();
    private final List<Boolean> showAgain = new ArrayList<>();

    /**
     * Each onSaved call is recorded in saved and showAgain, in order, for the assertions to read.
     */
    private SaveDialog dialog(String quality, String format) {
        // A 2000 x 1000 image: Original, Middle (1080) and Normal (720).
        ArrayList<ResolutionOption> options = ResolutionHelper.buildResolutionOptions(app.getResources(), 2000, 1000);
        return new SaveDialog(app, quality, format, "/sdcard/DCIM/Camera/IMG.jpg", options, new SaveCallback() {
            @Override
            public void onSaved(SaveOption option, boolean again) {
                saved.add(option);
                showAgain.add(again);
            }

            @Override
            public void onError() {
            }
        });
    }

    @Test
    public void handsTheChosenResolutionAndFormatToTheCallback() {
        SaveDialog dialog = dialog("Original", ".jpg");
        dialog.show();
        RadioGroup resolutions = dialog.findViewById(R.id.save_resolutions);
        // Child 1 is the second option; the asserted 1080 x 540 keeps the image's 2:1 ratio.
        resolutions.getChildAt(1).performClick();
        dialog.findViewById(R.id.save_png).performClick();
        // One click flips the show-again box; the false asserted below is its state after that
        // click.
        dialog.findViewById(R.id.save_show_again).performClick();

        dialog.saveButton.performClick();

        assertEquals(1080, saved.get(0).resolution.width);
        assertEquals(540, saved.get(0).resolution.height);
        assertEquals(".png", saved.get(0).format);
        assertFalse(showAgain.get(0));
        // The dialog dismisses itself after handing the choice on.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aRememberedChoiceIsSavedWithoutShowingTheDialog() {
        // The remembered quality is built from ResolutionHelper's own label for a Normal 720 x 360
        // option, so it matches one of the dialog's options.
        SaveDialog dialog = dialog(ResolutionHelper.getResolutionLabel(new SaveOption(".png",
                new ResolutionOption("Normal", 720, 360))), ".png");

        // The dialog is never shown; the click alone saves with the remembered choice and reports
        // show-again as true.
        dialog.saveButton.performClick();

        assertEquals(720, saved.get(0).resolution.width);
        assertEquals(".png", saved.get(0).format);
        assertTrue(showAgain.get(0));
    }
}
