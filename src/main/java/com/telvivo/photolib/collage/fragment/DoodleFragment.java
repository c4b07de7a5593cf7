/*
 * Runs the collage editor's doodle tool. It borrows the activity's doodle view, gesture layout,
 * stroke-width panel, touch overlay and seek bar, and adds a horizontal colour list plus paint and
 * eraser buttons. Three flags (paint, eraser, mosaic) are kept in step with the DoodleView mode
 * and with the two button looks. Mode changes that go through applyMode also recapture the
 * workplace layout as the doodle view's bitmap. onActivityCreated must run before showDoodleView
 * or reset, since it fills the shared view fields they use.
 */
package com.telvivo.photolib.collage.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.check.LogUtil;
import com.base.common.imageanim.MySeekBarView;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.adapter.DoodleColorListAdapter;
import com.brinelin.imageeditlibrary.editimage.view.DoodleView;

public class DoodleFragment extends BaseEditFragment implements View.OnClickListener, DoodleColorListAdapter.OnColorSelectListener {
    public static final String TAG = "DoodleFragment";
    public LinearLayout optionsPanel;
    public MySeekBarView strokeSeekBar;
    public FrameLayout touchOverlay;
    public GestureFrameLayout gestureLayout;
    public boolean isPaintMode = true;
    public boolean isEraserMode = false;
    public boolean isMosaicMode = false;
    DoodleView doodleView;
    private View rootView;
    private RecyclerView colorList;
    private DoodleColorListAdapter colorAdapter;
    private ImageView paintIcon;
    private TextView paintText;
    private ImageView eraserIcon;
    private TextView eraserText;
    private LinearLayout eraserLayout;
    private LinearLayout paintLayout;
    /**
     * Guards the one-time wiring in onActivityCreated, because the cached rootView means the same
     * views would otherwise get listeners and adapters set again.
     */
    private boolean isFirstLayout = true;
    /**
     * Remembers that mosaic was active when the eraser took over, so the next paint tap restores
     * mosaic instead of plain doodling.
     */
    private boolean isMosaicPending = false;

    public static DoodleFragment newInstance() {
        return new DoodleFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated only once and cached, so later onCreateView calls on this instance return
            // the same view tree.
            rootView = inflater.inflate(R.layout.fragment_edit_collage_doodle, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isFirstLayout) {
            gestureLayout = activity.gestureLayout;
            doodleView = activity.doodleView;
            optionsPanel = activity.strokeWidthLayout;
            touchOverlay = activity.strokeWidthTouchLayout;
            strokeSeekBar = activity.strokeWidthSeekBar;

            // Every touch on the gesture layout is forwarded to the doodle view. Returning true
            // consumes it, so the layout's own onTouchEvent is not called from this path.
            gestureLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    doodleView.onTouchEvent(event);
                    return true;
                }
            });

            doodleView.setOnDoodlerTouchListener(new DoodleView.PaintTouchListener() {
                @Override
                public void onTouchStart() {
                }

                @Override
                public void onTouchEnd() {
                }
            });

            colorList = rootView.findViewById(R.id.paint_color_list);
            paintIcon = rootView.findViewById(R.id.paint);
            eraserIcon = rootView.findViewById(R.id.paint_eraser);
            paintText = rootView.findViewById(R.id.tv_doodle_paint);
            eraserText = rootView.findViewById(R.id.tv_doodle_eraser);
            eraserLayout = rootView.findViewById(R.id.ll_eraser);
            paintLayout = rootView.findViewById(R.id.ll_paint);
            colorList.setHasFixedSize(false);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            colorList.setLayoutManager(layoutManager);
            colorAdapter = new DoodleColorListAdapter(getContext(), this);
            colorList.setAdapter(colorAdapter);

            eraserLayout.setOnClickListener(this);
            paintLayout.setOnClickListener(this);

            // Swallows every touch on the overlay, so touches there never reach the views beneath
            // it.
            touchOverlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            doodleView.setColor(Color.WHITE);
            // Unit 1 is dip, so the default stroke is 3dp in pixels, e.g. 9px at density 3.0.
            float defaultStrokeSize = TypedValue.applyDimension(1, 3.0F, getResources().getDisplayMetrics());
            doodleView.setStrokeWidth(defaultStrokeSize);
            // Flags are still at their defaults here (paint on, eraser and mosaic off), so this
            // marks the paint button selected and puts the view in DOODLE mode.
            updatePaintState();
            // The seek bar's maximum is 25dp in pixels, e.g. 75 at density 3.0.
            int defaultSeekMax = (int) TypedValue.applyDimension(1, 25.0F, getResources().getDisplayMetrics());
            strokeSeekBar.setMax(defaultSeekMax);
            strokeSeekBar.setOnProgressChangedListener(new MySeekBarView.OnProgressChangedListener() {
                @Override
                public final void onProgressChanged(int progress) {
                    // progress / 3 is integer division, so the width moves in 1dp steps every 3
                    // progress units: progress 37 gives 12dp, i.e. 36px at density 3.0.
                    float strokeSize = TypedValue.applyDimension(1, progress / 3, getResources().getDisplayMetrics());
                    doodleView.setStrokeWidth(strokeSize);
                }
            });

            // Starts the bar at half its maximum, e.g. 75 / 2 = 37.
            strokeSeekBar.setProgress(defaultSeekMax / 2);
            isFirstLayout = false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == eraserLayout) {
            // A tap shows the hidden options panel. A second tap on the eraser while it is already
            // active hides the panel again.
            if (optionsPanel.getVisibility() == View.GONE) {
                optionsPanel.setVisibility(View.VISIBLE);
            } else if (isEraserMode) {
                optionsPanel.setVisibility(View.GONE);
            }

            // Reached only when the eraser was off, so the toggle below always switches it on.
            if (isEraserMode)
                return;

            if (isMosaicMode) {
                isMosaicPending = true;
            }

            isEraserMode = !isEraserMode;
            updateEraserState();

            if (isEraserMode) {
                isMosaicMode = false;
                // applyMode runs after mosaic is cleared, so it picks ERASER and refreshes the
                // captured bitmap. Only then is paint turned off.
                applyMode();
                isPaintMode = false;
                updatePaintState();
            }

            // -1 matches no list index, so no colour stays marked while erasing.
            colorAdapter.setSelectPosition(-1);
        } else if (v == paintLayout) {
            if (optionsPanel.getVisibility() == View.GONE) {
                optionsPanel.setVisibility(View.VISIBLE);
            } else if (isPaintMode) {
                optionsPanel.setVisibility(View.GONE);
            }

            if (isPaintMode)
                return;

            // isPaintMode is false here, so togglePaint turns paint on and clears eraser and
            // mosaic.
            togglePaint();

            // Restores mosaic saved by the eraser branch, marks list position 0 and scrolls to it,
            // then clears the pending flag so it applies once.
            if (isMosaicPending) {
                LogUtil.log();
                isMosaicMode = true;
                applyMode();
                colorAdapter.setSelectPosition(0);
                RecyclerView.LayoutManager layoutManager = colorList.getLayoutManager();
                layoutManager.scrollToPosition(colorAdapter.getSelectPosition());
                isMosaicPending = false;
            } else {
                // Without a pending mosaic, the list highlights and scrolls to whatever colour the
                // doodle view currently holds.
                int currentColor = doodleView.getColor();
                colorAdapter.selectColor(currentColor);
                RecyclerView.LayoutManager layoutManager = colorList.getLayoutManager();
                layoutManager.scrollToPosition(colorAdapter.getSelectPosition());
            }
        }
    }

    /**
     * Returns the activity to mode 0 and pager page 0. It resets the gesture transform, erases the
     * drawing, and hides the doodle views, action bar, commit icon and options panel.
     */
    public final void reset() {
        activity.currentMode = 0;
        activity.viewPager.setCurrentItem(0);
        gestureLayout.getController().resetState();
        gestureLayout.setVisibility(View.GONE);
        doodleView.clear();
        doodleView.setVisibility(View.GONE);
        activity.actionBarLayout.setVisibility(View.GONE);
        activity.primaryLabel.setText("");
        activity.secondaryIcon.setVisibility(View.GONE);
        optionsPanel.setVisibility(View.GONE);
    }

    /**
     * Sets mode 3 and hides the commit icon at once. The doodle views and panel are shown 80 ms
     * later on the calling thread's looper, and only then does the doodle view receive the commit
     * icon and gesture layout.
     */
    public final void showDoodleView() {
        activity.currentMode = 3;
        activity.secondaryIcon.setVisibility(View.GONE);
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public final void run() {
                gestureLayout.setVisibility(View.VISIBLE);
                doodleView.setVisibility(View.VISIBLE);
                doodleView.setBtnCommit(activity.secondaryIcon);
                doodleView.setPaintGestureView(gestureLayout);
                optionsPanel.setVisibility(View.VISIBLE);
            }
        }, 80);
    }

    @Override
    public final void onMosaicSelected() {
        // Acts only when mosaic is off. After the flip it is on, so it switches to MOSAIC with a
        // fresh capture, turns the eraser off and marks paint as selected.
        if (!isMosaicMode) {
            isMosaicMode = !isMosaicMode;
            applyMode();

            if (isMosaicMode) {
                isEraserMode = false;
                updateEraserState();
                isPaintMode = true;
                updatePaintState();
            }
        }
    }

    @Override
    public final void onColorSelected(int color) {
        // Picking a colour always leaves mosaic. If paint is already on, only the mode and looks
        // are refreshed, without a new bitmap capture. Otherwise togglePaint switches to paint.
        isMosaicMode = false;
        doodleView.setColor(color);
        if (isPaintMode) {
            updatePaintState();
        } else {
            togglePaint();
        }
    }

    private void togglePaint() {
        // Turning paint on clears mosaic and eraser through applyMode. Turning it off only updates
        // the paint button and mode.
        isPaintMode = !isPaintMode;
        if (isPaintMode) {
            isMosaicMode = false;
            applyMode();
            isEraserMode = false;
            updateEraserState();
        }
        updatePaintState();
    }

    private void updatePaintState() {
        paintIcon.setImageResource(isPaintMode ? R.drawable.doodle_paint_selected : R.drawable.doodle_paint_normal);
        paintText.setTextColor(Color.parseColor(isPaintMode ? "#22cc9a" : "#8affffff"));
        // Eraser takes priority over mosaic when choosing the mode. The unselected text colour is
        // white with alpha 0x8a.
        if (isEraserMode) {
            doodleView.setMode(DoodleView.Mode.ERASER);
        } else if (isMosaicMode) {
            doodleView.setMode(DoodleView.Mode.MOSAIC);
        } else {
            doodleView.setMode(DoodleView.Mode.DOODLE);
        }
    }

    private void updateEraserState() {
        eraserIcon.setImageResource(isEraserMode ? R.drawable.doodle_eraser_selected : R.drawable.doodle_eraser_normal);
        eraserText.setTextColor(Color.parseColor(isEraserMode ? "#22cc9a" : "#8affffff"));
        // Same mode priority as updatePaintState: eraser, then mosaic, then doodle.
        if (isEraserMode) {
            doodleView.setMode(DoodleView.Mode.ERASER);
        } else if (isMosaicMode) {
            doodleView.setMode(DoodleView.Mode.MOSAIC);
        } else {
            doodleView.setMode(DoodleView.Mode.DOODLE);
        }
    }

    private void applyMode() {
        // Here mosaic is checked before eraser, the reverse of the two update methods.
        if (isMosaicMode) {
            doodleView.setMode(DoodleView.Mode.MOSAIC);
        } else if (isEraserMode) {
            doodleView.setMode(DoodleView.Mode.ERASER);
        } else {
            doodleView.setMode(DoodleView.Mode.DOODLE);
        }
        PuzzleActivity puzzleActivity = (PuzzleActivity) getActivity();
        // Recaptured on every call, so the doodle view gets the collage as it looks at that
        // moment.
        doodleView.setBitmap(PuzzleActivity.captureView(puzzleActivity.workplaceLayout));
    }
}
