/*
 * Handles the confirm button that ends any edit tool session. For the Curve function, it first
 * copies the curve view's four point lists and bounds into the current EditRecord and clears the
 * view. It then adds the edit to the history, clears redo and enables undo. Next, by editMode, it
 * takes the tool's output as the activity's current bitmap, shows it in the GPU image view and
 * hides the tool's views. Stamp, repair and partial-paint results are also written to numbered
 * JPEG files on new threads, with each path kept on the edit record. Finally, every tool slider
 * returns to its default.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.graphics.Bitmap;
import android.view.View;

import com.brinelin.EditRecord;
import com.bramerel.seniorEditor.repair.PhotoStampView;
import com.bramerel.seniorEditor.view.CurveView;
import com.bramerel.seniorEditor.view.Point2;

import java.io.File;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.a_2;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

final class ColorCorrectionActivity$3 implements View.OnClickListener {
    final ColorCorrectionActivity owner;

    ColorCorrectionActivity$3(ColorCorrectionActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void onClick(View view) {
        this.owner.compareView.setVisibility(View.VISIBLE);
        this.owner.saveButton.setVisibility(View.VISIBLE);
        // Only curve edits carry point lists; other functions skip straight to recording the edit.
        if (this.owner.currentEdit.function == ColorCorrectionActivity.functionName.Curve) {
            CurveView curveView = this.owner.curveView;
            EditRecord record = this.owner.currentEdit;
            ArrayList<Point2> points = curveView.rgbPoints;
            // addAll puts the elements into the record's own lists, so clearing the curve view
            // below does not empty the lists the record keeps.
            record.rgbPoints.addAll(points);
            points = curveView.redPoints;
            record.redPoints.addAll(points);
            points = curveView.greenPoints;
            record.greenPoints.addAll(points);
            points = curveView.bluePoints;
            record.bluePoints.addAll(points);
            record.curveBounds = curveView.curveBounds;
            curveView.clear();
        }

        // A new confirmed edit makes any undone edits unreachable, so redo is cleared and
        // disabled.
        this.owner.redoStack.clear();
        this.owner.redoButton.setEnabled(false);
        // The history holds this same object, so the paths and HSL values assigned to currentEdit
        // further down still reach the stored entry.
        this.owner.editHistory.add(this.owner.currentEdit);
        this.owner.undoButton.setEnabled(true);
        // Only modes 0 to 4 and 7 have a branch; any other mode falls through to the slider reset
        // with currentBitmap unchanged.
        switch(this.owner.editMode) {
            case 0:
                // copy returns a new mutable ARGB_8888 bitmap, so the current bitmap is not the
                // same object the perspective view holds.
                this.owner.currentBitmap = this.owner.perspectiveView.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                this.owner.gpuImageView.setVisibility(View.VISIBLE);
                this.owner.gpuImageView.getGPUImage().b();
                this.owner.gpuImageView.setImage(this.owner.currentBitmap);
                this.owner.perspectiveView.setVisibility(View.GONE);
                this.owner.perspectiveViewLayout.getController().b();
                this.owner.perspectiveViewLayout.setVisibility(View.GONE);
                this.owner.showMainMenu();
                this.owner.horizontalSeekBar.setProgress(0.0F);
                this.owner.verticalSeekBar.setProgress(0.0F);
                this.owner.dragSeekBar.setProgress(0.0F);
                break;
            // No file path is recorded for this mode; only the rendered bitmap replaces the
            // current one.
            case 1:
                // Render the current filter offscreen into a new bitmap
                GPUImage gpuImage = owner.gpuImageView.getGPUImage();
                gpuImage.f.e();
                a_2 renderer = new a_2(gpuImage.f);
                renderer.a(Rotation.NORMAL, gpuImage.b.e, gpuImage.b.f);
                renderer.g = gpuImage.h;
                jp.co.cyberagent.android.gpuimage.b buffer = new jp.co.cyberagent.android.gpuimage.b(gpuImage.g.getWidth(), gpuImage.g.getHeight());
                buffer.a(renderer);
                renderer.a(gpuImage.g);
                Bitmap bitmap = buffer.a();
                gpuImage.f.e();
                renderer.a();
                buffer.b();
                // The read-back bitmap becomes current before the view and filter are updated, so
                // both calls below see the rendered result.
                this.owner.currentBitmap = bitmap;
                this.owner.gpuImageView.setImageWithoutRender(this.owner.currentBitmap);
                this.owner.gpuImageView.setFilter(new jp.co.cyberagent.android.gpuimage.a.b());
                this.owner.showMainMenu();
                break;
            case 2:
                // The brush is hidden and the view's state reset before its result bitmap is
                // copied.
                this.owner.stampView.hideBrush();
                PhotoStampView stampView = this.owner.stampView;
                stampView.resetState();
                this.owner.currentBitmap = stampView.resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
                // The counter is post-incremented, so with flagTwo at 3 the file is
                // stamp_finished_3.jpg and the next stamp confirm writes stamp_finished_4.jpg,
                // leaving earlier files in place.
                String stampPath = this.owner.getExternalFilesDir(null) + File.separator + "stamp_finished_"
                        + (int) this.owner.flagTwo++ + ".jpg";
                // The writer takes owner.currentBitmap when it is made, so it saves this result
                // whatever the field holds when it runs.
                this.owner.currentEdit.stampPath = stampPath;
                (new Thread(new ColorCorrectionActivity$3$1(this, stampPath))).start();
                // The preview is updated at once while the writer thread may still be compressing
                // the same bitmap.
                this.owner.gpuImageView.setVisibility(View.VISIBLE);
                this.owner.gpuImageView.getGPUImage().b();
                this.owner.gpuImageView.setImage(this.owner.currentBitmap);
                this.owner.stampView.setVisibility(View.GONE);
                this.owner.stampViewLayout.getController().b();
                this.owner.stampViewLayout.setVisibility(View.GONE);
                this.owner.showMainMenu();
                break;
            case 3:
                // clearAll is called before the repair view's image is copied, so the copy is
                // taken after that call.
                this.owner.repairView.clearAll();
                this.owner.currentBitmap = this.owner.repairView.image.copy(Bitmap.Config.ARGB_8888, true);
                // Same naming scheme as stamp, using its own counter, flagOne, and the
                // repair_finished_ prefix.
                String repairPath = this.owner.getExternalFilesDir(null) + File.separator + "repair_finished_"
                        + (int) this.owner.flagOne++ + ".jpg";
                this.owner.currentEdit.repairPath = repairPath;
                (new Thread(new ColorCorrectionActivity$3$2(this, repairPath))).start();
                this.owner.showMainMenu();
                this.owner.gpuImageView.setVisibility(View.VISIBLE);
                this.owner.gpuImageView.getGPUImage().b();
                this.owner.gpuImageView.setImage(this.owner.currentBitmap);
                this.owner.repairView.setVisibility(View.GONE);
                this.owner.repairViewLayout.getController().b();
                this.owner.repairViewLayout.setVisibility(View.GONE);
                break;
            case 4:
                // No copy is taken here; the current bitmap is whatever object the HSL view's
                // getBitmap returns.
                this.owner.currentBitmap = this.owner.hslView.getBitmap();
                this.owner.gpuImageView.setVisibility(View.VISIBLE);
                this.owner.gpuImageView.getGPUImage().b();
                this.owner.gpuImageView.setImage(this.owner.currentBitmap);
                // fromHsl reads hslValues before the list is cleared two steps later; swapping the
                // two would store the cleared list's contents.
                this.owner.currentEdit.hsl = EditRecord.fromHsl(this.owner.hslValues);
                this.owner.showMainMenu();
                this.owner.hslValues.clear();
                this.owner.hslBar.setVisibility(View.GONE);
                this.owner.hslView.reset();
                this.owner.hslView.setVisibility(View.GONE);
                this.owner.hslViewLayout.getController().b();
                this.owner.hslViewLayout.setVisibility(View.GONE);
                break;
            case 7:
                this.owner.currentBitmap = this.owner.partialPaintView.getBitmap();
                // Partial-paint results use a third counter, flagFive, so the three file series
                // count independently.
                String partialPath = this.owner.getExternalFilesDir(null) + File.separator + "partial_finished_"
                        + (int) this.owner.flagFive++ + ".jpg";
                this.owner.currentEdit.partialPath = partialPath;
                (new Thread(new ColorCorrectionActivity$3$3(this, partialPath))).start();
                // The writer thread was created above, so it already holds the bitmap obtained
                // from getBitmap before this reset.
                this.owner.partialPaintView.reset();
                this.owner.gpuImageView.setVisibility(View.VISIBLE);
                this.owner.gpuImageView.getGPUImage().b();
                this.owner.gpuImageView.setImage(this.owner.currentBitmap);
                this.owner.showMainMenu();
                this.owner.partialPaintView.setVisibility(View.GONE);
                this.owner.partialViewLayout.getController().b();
                this.owner.partialViewLayout.setVisibility(View.GONE);
        }

        // Every confirm, whatever the mode, returns the HSL, brush, blur, hue, chroma,
        // perspective, temperature and tint controls to their defaults.
        this.owner.setHslSliders(0.0F, 0.0F, 0.0F);
        // The brush-size listeners add 30, 60 and 5 to progress, so these defaults stand for a
        // repair width of 60, a stamp radius of 180 and a blur radius of 10.
        this.owner.repairPaintSize.setProgress(30);
        this.owner.stampPaintSize.setProgress(120);
        this.owner.stampBlurSize.setProgress(5);
        this.owner.hueSeekBar.setProgress(0.0F);
        this.owner.chromaSeekBar.setProgress(1.0F);
        this.owner.horizontalSeekBar.setProgress(0.0F);
        this.owner.verticalSeekBar.setProgress(0.0F);
        this.owner.dragSeekBar.setProgress(0.0F);
        this.owner.temperatureSeekBar.setProgress(0.0F);
        this.owner.tintSeekBar.setProgress(0.0F);
    }
}
