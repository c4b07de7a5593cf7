/*
 * Opens the delete confirmation dialog for the current selection and wires its cancel and delete
 * buttons to the listeners that act on it. A click is ignored if it comes within 500 ms of the
 * last accepted click. That time is stored in the activity's lastClickTime, which other toolbar
 * handlers also read and set.
 */
package com.valsadex.funny.singleselector;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valsadex.funny.R;
import com.valsadex.funny.editimagesingleselector.util.DensityUtils;

final class ImageProductionActivity$3
        implements View.OnClickListener {
    final ImageProductionActivity activity;

    ImageProductionActivity$3(ImageProductionActivity paramImageProductionActivity) {
        this.activity = paramImageProductionActivity;
    }

    @Override
    public final void onClick(View paramView) {
        // For example, a click 300 ms after an accepted one does nothing and leaves lastClickTime
        // unchanged, because it is only updated at the end of an accepted click.
        if (System.currentTimeMillis() - activity.lastClickTime > 500L) {
            View dialogView = View.inflate(activity, R.layout.dialog_delete, null);
            TextView localTextView1 = (TextView) dialogView.findViewById(R.id.delete_msg);
            TextView localTextView2 = (TextView) dialogView.findViewById(R.id.cancel);
            TextView localTextView3 = (TextView) dialogView.findViewById(R.id.delete);
            try {
                // More than one selected item picks the plural message; a null selection throws
                // and falls back to the single-item text.
                if (activity.imageAdapter.selectedImages.size() > 1) {
                    localTextView1.setText(R.string.gallery_delete_more_tips);
                } else {
                    localTextView1.setText(R.string.gallery_delete_one_tips);
                }
            } catch (Exception localException) {
                localTextView1.setText(R.string.gallery_delete_one_tips);
            }
            Dialog localDialog = new Dialog(activity);
            localDialog.setContentView(dialogView);
            localDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The divider may not exist, hence the null check; when found it is made transparent.
            View titleDivider = localDialog.findViewById(activity.getResources().getIdentifier("android:id/titleDivider", null, null));
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(0);
            }
            localTextView2.setOnClickListener(new ImageProductionActivity$3$1(this, localDialog));
            localTextView3.setOnClickListener(new ImageProductionActivity$3$2(this, localDialog));
            try {
                // The window size is set after show: width is 330 dp converted to pixels, height
                // -2 is wrap-content and gravity 16 centres vertically.
                localDialog.show();
                WindowManager.LayoutParams attributes = localDialog.getWindow().getAttributes();
                attributes.width = Math.round(DensityUtils.dpToPx(activity, 330.0F));
                attributes.height = -2;
                attributes.gravity = 16;
                localDialog.setCancelable(true);
                localDialog.setCanceledOnTouchOutside(false);
                localDialog.getWindow().setAttributes(attributes);
            } catch (Exception localException) {
            }
            activity.lastClickTime = System.currentTimeMillis();
        }
    }
}
