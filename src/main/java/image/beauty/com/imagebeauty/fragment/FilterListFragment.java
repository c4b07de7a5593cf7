/*
 * Lists the LUT images under assets/beauty_filter as text entries named after their files, with
 * the extension stripped. Choosing one builds a LUT filter from the image, applies it to the whole
 * photo once and keeps that filtered bitmap. show then blends it over a copy of the photo at the
 * opacity slider's value, so moving the slider needs no new filtering. applyFilter makes the blend
 * the activity's photo, while exitEdit drops both bitmaps and shows the photo again.
 */
package image.beauty.com.imagebeauty.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.base.common.easylut.BitmapLutFilter;
import com.base.common.easylut.LutFilter;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.utils.BitmapRecycler;

import java.io.IOException;
import java.io.InputStream;

/**
 * Beauty filter (mode 9): one entry per LUT in assets/beauty_filter; the chosen one is laid over
 * the photo at the strength of the filter slider, 0 to 100.
 */
public class FilterListFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {
    static final String FOLDER = "beauty_filter";
    public BeautyActivity activity;
    private Bitmap filteredBitmap;
    private Bitmap shownBitmap;

    public static FilterListFragment newInstance() {
        return new FilterListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_beauty_colors, container, false);
        LinearLayout list = root.findViewById(R.id.beauty_color_list);
        try {
            for (final String name : getResources().getAssets().list(FOLDER)) {
                TextView item = (TextView) inflater.inflate(R.layout.item_beauty_filter, list, false);
                // The entry's label is the file name up to its last dot; for example, a file named
                // warm.png shows as warm.
                item.setText(name.substring(0, name.lastIndexOf('.')));
                // Each entry captures its own full asset path for select.
                item.setOnClickListener(v -> select(FOLDER + "/" + name));
                list.addView(item);
            }
        } catch (IOException e) {
        }
        return root;
    }

    public void initData() {
        openTool(activity, 9);
        // The listener is detached while the slider is set to 100, so setting it does not call
        // onProgressChanged before a filter is chosen.
        activity.opacitySeekBar.setOnSeekBarChangeListener(null);
        activity.opacitySeekBar.setMax(100);
        activity.opacitySeekBar.setProgress(100);
        activity.opacitySeekBar.setOnSeekBarChangeListener(this);
        activity.titleText.setText("100");
    }

    private void select(String path) {
        try (InputStream in = getResources().getAssets().open(path)) {
            BitmapLutFilter.Builder builder = new BitmapLutFilter.Builder();
            builder.lutBitmap = BitmapFactory.decodeStream(in);
            LutFilter filter = builder.build();
            // The previous filter's output is freed before the next one replaces it.
            BitmapRecycler.recycle(filteredBitmap);
            filteredBitmap = filter.apply(activity.originalBitmap);
            // The filter is released right after its one use; filteredBitmap keeps the result.
            filter.recycle();
        } catch (IOException e) {
            // If the asset can't be read, nothing is shown and the tool bar and icon stay as they
            // were.
            return;
        }
        activity.toolbarContainer.setVisibility(View.VISIBLE);
        activity.secondaryIcon.setVisibility(View.VISIBLE);
        // The new filter is shown at whatever strength the slider already has.
        show(activity.opacitySeekBar.getProgress());
    }

    /** The filtered photo over the photo at the strength given. */
    private void show(int strength) {
        Bitmap previous = shownBitmap;
        shownBitmap = activity.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        // Strength 0 to 100 maps to alpha 0 to 255 with integer division: 50 gives 127 and 100
        // gives 255.
        paint.setAlpha(strength * 255 / 100);
        new Canvas(shownBitmap).drawBitmap(filteredBitmap, 0, 0, paint);
        activity.mainImageTouchView.setImageBitmap(shownBitmap);
        // The previous bitmap is freed only after the view shows the new one.
        BitmapRecycler.recycle(previous);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.titleText.setText(String.valueOf(progress));
        // Before any filter is chosen, moving the slider only updates the number.
        if (filteredBitmap != null) {
            show(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /** The filtered photo becomes the photo. */
    public void applyFilter() {
        if (shownBitmap != null) {
            // shownBitmap is handed over as the new photo and the field is cleared, so exitEdit
            // below does not recycle it. If no filter was chosen, the photo is left as it is.
            activity.originalBitmap = shownBitmap;
            shownBitmap = null;
        }
        exitEdit();
    }

    public void exitEdit() {
        activity.toolbarContainer.setVisibility(View.GONE);
        activity.mainImageTouchView.setImageBitmap(activity.originalBitmap);
        BitmapRecycler.recycle(filteredBitmap);
        BitmapRecycler.recycle(shownBitmap);
        filteredBitmap = null;
        shownBitmap = null;
    }
}
