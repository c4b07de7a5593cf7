/*
 * Builds one radio button per resolution option, checks the ones matching the stored quality and
 * format, and shows the output path. The save button closes the dialog and maps the checked button
 * back to its option. It then calls onSaved, or onError when no resolution is checked.
 */
package com.base.common.save;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.base.common.R;

import java.util.ArrayList;

/**
 * Offers the resolutions and the two formats, preselecting quality (a resolution's label, or
 * "1080" / "720" as ResolutionHelper.getResolutionLabel gives it) and format. Its save button
 * hands the choice to the callback; editors that remember a choice click it without showing
 * the dialog.
 */
public class SaveDialog extends Dialog implements View.OnClickListener {

    public View saveButton;
    private final RadioGroup resolutionGroup;
    private final RadioGroup formatGroup;
    private final CheckBox showAgainBox;
    private final ArrayList<ResolutionOption> options;
    private final SaveCallback callback;

    public SaveDialog(Context context, String quality, String format, String outPath,
                      ArrayList<ResolutionOption> options, SaveCallback callback) {
        super(context);
        this.options = options;
        this.callback = callback;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_save);
        ((TextView) findViewById(R.id.save_path)).setText(outPath);
        resolutionGroup = (RadioGroup) findViewById(R.id.save_resolutions);
        int checked = 0;
        for (int i = 0; options != null && i < options.size(); i++) {
            ResolutionOption option = options.get(i);
            RadioButton button = new RadioButton(context);
            // RadioGroup checks buttons by id, so each added button needs a unique one.
            button.setId(View.generateViewId());
            button.setText(option.label + "  " + option.width + " x " + option.height);
            resolutionGroup.addView(button);
            // Matches on the label or on the width as text; the last match wins, and with none the
            // first option stays checked. Quality "1080" picks an option whose width is 1080.
            if (option.label.equals(quality) || String.valueOf(option.width).equals(quality)) {
                checked = i;
            }
        }
        if (resolutionGroup.getChildCount() > 0) {
            resolutionGroup.check(resolutionGroup.getChildAt(checked).getId());
        }
        formatGroup = (RadioGroup) findViewById(R.id.save_formats);
        // Only ".png" selects PNG; any other value, null included, selects JPG.
        formatGroup.check(".png".equals(format) ? R.id.save_png : R.id.save_jpg);
        showAgainBox = (CheckBox) findViewById(R.id.save_show_again);
        saveButton = findViewById(R.id.save_confirm);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The checked button's child index serves as the option index, as buttons were added in
        // list order; with nothing checked the id is -1, no view is found and the index is -1.
        int checked = resolutionGroup.indexOfChild(resolutionGroup.findViewById(resolutionGroup.getCheckedRadioButtonId()));
        dismiss();
        if (checked < 0) {
            callback.onError();
            return;
        }
        String format = formatGroup.getCheckedRadioButtonId() == R.id.save_png ? ".png" : ".jpg";
        callback.onSaved(new SaveOption(format, options.get(checked)), showAgainBox.isChecked());
    }
}
