/*
 * Hair colour tool, and home of the brush setup it shares with lipstick. openPaint puts the shared
 * hairLipView into paint mode over the photo for a given mode and colour, and closePaint hides and
 * resets that view. onCreateView builds one square swatch per HAIR_COLORS entry, and tapping a
 * swatch changes the brush colour in the paint view. initData opens the brush in mode 1 with the
 * first colour.
 */
package image.beauty.com.imagebeauty.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;

/** Hair colour (mode 1): a brush paints the chosen colour over the hair, an eraser takes it off. */
public class HairFragment extends BaseFragment {
    /**
     * Swatch colours, in the order shown; the first is the starting brush colour.
     */
    static final String[] HAIR_COLORS = {"#4E342E", "#8D6E63", "#B71C1C", "#FFB300", "#7B1FA2", "#1565C0"};
    public BeautyActivity activity;

    public static HairFragment newInstance() {
        return new HairFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_beauty_colors, container, false);
        LinearLayout list = root.findViewById(R.id.beauty_color_list);
        // This is 40 dp in pixels, with margins a quarter of it: 80 and 20 pixels at density 2.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        for (final String color : HAIR_COLORS) {
            View swatch = new View(getContext());
            swatch.setBackgroundColor(Color.parseColor(color));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 4, size / 4, size / 4, size / 4);
            list.addView(swatch, params);
            swatch.setOnClickListener(v -> {
                // The colour is set on the brush and applied, and currentColor is kept in step
                // with it, as openPaint does.
                activity.hairLipView.setColorPaintColor(Color.parseColor(color));
                activity.hairLipView.applyColorPaint();
                activity.hairLipView.currentColor = Color.parseColor(color);
            });
        }
        return root;
    }

    public void initData() {
        openPaint(activity, 1, Color.parseColor(HAIR_COLORS[0]));
    }

    /** Opens the brush on a copy of the photo with the paint and eraser bar, the brush selected. */
    static void openPaint(BeautyActivity activity, int mode, int color) {
        // Used for mode 1 here and for mode 2 by LipFragment; the paint view works on
        // activity.originalBitmap.
        openTool(activity, mode);
        activity.hairLipView.initPaint();
        activity.hairLipView.setColorPaintColor(color);
        activity.hairLipView.currentColor = color;
        activity.hairLipView.setupMode(mode, activity.originalBitmap, true);
        activity.hairLipView.setAlpha(160);
        activity.paintSizeSeekBar.setProgress(38);
        activity.hairLipView.setPaintWidth(36);
        activity.hairLipView.setRadius(19);
        // The brush is shown as the active tool: its icon is selected and its label is in
        // 0xfff7b935, while the eraser's label is white.
        activity.paintButton.setImageResource(R.drawable.ic_edit_seclect);
        activity.eraserButton.setImageResource(R.drawable.ic_eraser_beauty);
        activity.paintText.setTextColor(0xfff7b935);
        activity.eraserText.setTextColor(0xffffffff);
        activity.seekBarText.setText(R.string.text_brush);
        // The paint view and its gesture view take the plain image view's place while painting.
        activity.mainImageTouchView.setVisibility(View.GONE);
        activity.hairLipGestureView.setVisibility(View.VISIBLE);
        activity.hairLipView.setVisibility(View.VISIBLE);
        activity.paintAdjustLayout.setVisibility(View.VISIBLE);
        activity.paintDivider.setVisibility(View.VISIBLE);
    }

    /** Closes the brush without applying it. */
    static void closePaint(BeautyActivity activity) {
        // This only hides and resets the views; this method copies nothing into
        // activity.originalBitmap.
        activity.paintAdjustLayout.setVisibility(View.GONE);
        activity.hairLipGestureView.getController().resetState();
        activity.hairLipGestureView.setVisibility(View.GONE);
        activity.hairLipView.reset();
        activity.hairLipView.setVisibility(View.GONE);
    }

    public void exitEdit() {
        closePaint(activity);
    }
}
