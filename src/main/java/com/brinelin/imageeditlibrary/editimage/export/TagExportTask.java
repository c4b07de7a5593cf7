/*
 * Bakes the tag views currently on the sticker view into the edited image and hands the result
 * back to the activity. drawOverlay renders each child Tag to a bitmap and draws it with the tag's
 * own transform, moved by its layout position and then by the matrix supplied by the base task. On
 * a result it clears the tags and text input, makes the bitmap the activity's new original and
 * starts the save task. A null result or an exception instead reloads the previous original and
 * shows an error toast. Every completion path ends in clearReferences.
 */
package com.brinelin.imageeditlibrary.editimage.export;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.widget.Toast;

import com.base.common.toast.ToastUtils;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.bitmap.BitmapUtils;
import com.brinelin.imageeditlibrary.editimage.fragment.AddTagFragment;
import com.brinelin.imageeditlibrary.editimage.view.tag.Tag;
import com.brinelin.imageeditlibrary.editimage.view.tag.TagStickerView;

public final class TagExportTask extends BaseBitmapTask {
    /**
     * Taken from the activity in the constructor and nulled once the task finishes.
     */
    private EditImageActivity activity;
    private TagStickerView tagView;
    private AddTagFragment fragment;
    private Paint paint;
    private PaintFlagsDrawFilter drawFilter;

    @Override
    protected final void onCancelled(Bitmap object) {
        onResult(object);
    }

    public TagExportTask(EditImageActivity activity) {
        this.activity = activity;
        tagView = this.activity.stickerView;
        fragment = this.activity.addTagFragment;
        paint = new Paint();
        paint.setAntiAlias(true);
        // Clears no flags and adds antialiasing and bitmap filtering to every draw on the canvas.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    public final void drawOverlay(Canvas canvas, Matrix matrix) {
        // One matrix is reused for every child and reset each time.
        Matrix childMatrix = new Matrix();
        int cc = tagView.getChildCount();
        for (int i = 0; i < cc; i++) {
            Tag child = (Tag) tagView.getChildAt(i);
            if (child == null) continue;
            childMatrix.reset();
            // Order matters: the tag's own rotation and scale first, then its offset inside the
            // parent, then the outer matrix via postConcat, which maps parent coordinates onto the
            // output canvas.
            childMatrix.set(child.getMatrix());
            childMatrix.postTranslate(child.getLeft(), child.getTop());
            float[] f = new float[9];
            childMatrix.getValues(f);
            childMatrix.postConcat(matrix);
            // The capture is taken at the child's unrotated size, which is why the full transform
            // is applied when drawing; a null capture skips that tag.
            Bitmap bit = BitmapUtils.captureView(child);
            if (bit == null) continue;
            canvas.setDrawFilter(drawFilter);
            canvas.drawBitmap(bit, childMatrix, paint);
        }
    }

    @Override
    public final void onBitmapLoaded(Bitmap resultBit) {
        if (resultBit != null) {
            try {
                // Tags are removed before the activity shows the result, which already has them
                // drawn in.
                tagView.clearTags();
                tagView.removeAllViews();
                if (fragment.textInput != null) fragment.textInput.setText("");
                activity.onBitmapLoaded(resultBit);
                // The result becomes the new base image before the save task runs.
                activity.originalBitmap = resultBit;
                activity.runSaveTask();
            } catch (Exception e) {
                // Falls back to the unchanged original when applying the result fails.
                activity.onBitmapLoaded(activity.originalBitmap);
                try {
                    ToastUtils.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
            }
        } else {
            activity.onBitmapLoaded(activity.originalBitmap);
            try {
                ToastUtils.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {
            }
        }
        clearReferences();
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        clearReferences();
    }

    @Override
    protected final void onResult(Bitmap result) {
        super.onResult(result);
        clearReferences();
    }

    /**
     * After this the task holds no activity or view, so drawOverlay and onBitmapLoaded must not
     * run once it has been called.
     */
    private void clearReferences() {
        fragment = null;
        tagView = null;
        fragment = null;
        paint = null;
        drawFilter = null;
        activity = null;
    }
}
