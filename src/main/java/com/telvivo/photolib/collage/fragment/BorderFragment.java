/*
 * Provides the panel that sets the border width, corner radius and shadow blur of the collage
 * views shared through `editActivity` (`freePuzzleView`, `puzzleView`, `freePathView`). Three seek
 * bars, each capped at 40, start from the activity's values. Their changes flow through
 * `BorderSeekListener`, `CornerSeekListener` and `ShadowSeekListener`, which read this fragment's
 * public fields to reach the views. `saveTempValue2` snapshots the values when the panel opens,
 * and `restoreOutline2` rolls them back. The background row opens a popup color list just above
 * the pager.
 */
package com.telvivo.photolib.collage.fragment;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.check.LogUtil;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.telvivo.photolib.R;
import com.telvivo.photolib.FreePath.FreePathView;
import com.telvivo.photolib.FreePuzzle.FreePuzzleView;
import com.telvivo.photolib.collage.adapt.BorderColorAdapter;
import com.telvivo.photolib.puzzle.PuzzleView;

public class BorderFragment extends BaseEditFragment implements View.OnClickListener
{
    private boolean needsInit = true;
    /**
     * Snapshot fields written by `saveTempValue2` and read back by `restoreOutline2`. `savedColor`
     * holds an adapter position, not a color value.
     */
    private Bitmap savedBorderBitmap;
    private BorderColorAdapter borderColorAdapter;
    private int savedBorderSize;
    private int savedCornerSize;
    private int savedShadowSize;
    private int savedColor;
    private View rootView;
    private LinearLayout backgroundLayout;
    private LinearLayout shadowLayout;
    private View dividerView;
    /**
     * Public so that the listener classes in this package can read the bars and views.
     */
    public SeekBar borderSeekBar;
    public SeekBar cornerSeekBar;
    public SeekBar shadowSeekBar;
    private FrameLayout borderTouchLayout;
    private FrameLayout cornerTouchLayout;
    private FrameLayout shadowTouchLayout;
    public FreePuzzleView freePuzzleView;
    public PuzzleView puzzleView;
    public FreePathView freePathView;
    /**
     * This is the activity's `secondaryIcon`. The seek listeners show it once a converted value
     * exceeds 1.
     */
    public View tipView;
    private PopupWindow colorPopup;
    private View popupView;
    public RecyclerView borderColorList;

    public static BorderFragment newInstance()
    {
        BorderFragment fragment = new BorderFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The root is inflated once and reused, as in the text panel.
        if (this.rootView == null)
        {
            this.rootView = inflater.inflate(R.layout.fragment_edit_collage_border, (ViewGroup) null);
        }

        return this.rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        LogUtil.log();

        super.onActivityCreated(savedInstanceState);

        // Wires views only once, because the reused `rootView` may pass through here again.
        if (needsInit)
        {
            this.backgroundLayout = this.rootView.findViewById(R.id.ll_border_background_collage);
            this.backgroundLayout.setOnClickListener(this);
            this.freePuzzleView = this.editActivity.freePuzzleView;
            this.puzzleView = this.editActivity.puzzleView;
            this.freePathView = this.editActivity.freePathView;
            this.tipView = this.editActivity.secondaryIcon;
            this.shadowLayout = this.rootView.findViewById(R.id.ll_shadow);
            this.borderTouchLayout = this.rootView.findViewById(R.id.seekbar_border_touch_layout);
            this.cornerTouchLayout = this.rootView.findViewById(R.id.seekbar_corner_touch_layout);
            this.shadowTouchLayout = this.rootView.findViewById(R.id.seekbar_shadow_touch_layout);
            this.borderSeekBar = this.rootView.findViewById(R.id.seekbar_border);
            this.cornerSeekBar = this.rootView.findViewById(R.id.seekbar_corner);
            this.shadowSeekBar = this.rootView.findViewById(R.id.seekbar_shadow);
            this.dividerView = this.rootView.findViewById(R.id.divider);

            new StringBuilder("initView(): activity.mInitBorderWidth ").append(editActivity.borderWidth);
            LogUtil.log();
            new StringBuilder("initView(): activity.mInitCircleRadius ").append(editActivity.circleRadius);
            LogUtil.log();

            // Each bar's progress is 0..40 before the listeners convert it. `setProgress` clamps
            // values outside that range.
            this.borderSeekBar.setMax(40);
            this.cornerSeekBar.setMax(40);
            this.shadowSeekBar.setMax(40);
            // The initial values are set before the change listeners are attached below. These
            // first `setProgress` calls therefore do not push anything to the collage views.
            this.borderSeekBar.setProgress(editActivity.borderWidth);
            this.cornerSeekBar.setProgress(editActivity.circleRadius);
            this.shadowSeekBar.setProgress(editActivity.shadowRadius);
            // Lets a touch anywhere in the wider layout drive the bar. X is shifted into the bar's
            // coordinates and clamped to [0, width], and Y is pinned to the bar's vertical center.
            // With left 40 and width 600, a touch at x 20 maps to 0 and a touch at x 700 maps to
            // 600.
            this.borderTouchLayout.setOnTouchListener(new View.OnTouchListener()
            {
                public final boolean onTouch(View v, MotionEvent event)
                {
                    Rect rect = new Rect();
                    borderSeekBar.getHitRect(rect);
                    float y = (float) (rect.top + rect.height() / 2);
                    float x = event.getX() - (float) rect.left;


                    if (x < 0.0F)
                    {
                        x = 0.0F;

                    } else if (x > (float) rect.width())
                    {
                        x = (float) rect.width();
                    }

                    // A new event is obtained with the adjusted coordinates and recycled after
                    // use. The original event is left untouched.
                    event = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x, y, event.getMetaState());

                    boolean handled = borderSeekBar.onTouchEvent(event);
                    event.recycle();
                    return handled;
                }
            });
            // The corner bar uses the same forwarding logic, written as a separate class.
            this.cornerTouchLayout.setOnTouchListener(new CornerTouchListener(this));
            this.shadowTouchLayout.setOnTouchListener(new View.OnTouchListener()
            {
                public final boolean onTouch(View v, MotionEvent event)
                {
                    Rect rect = new Rect();
                    shadowSeekBar.getHitRect(rect);
                    float y = (float) (rect.top + rect.height() / 2);
                    float x = event.getX() - (float) rect.left;


                    if (x < 0.0F)
                    {
                        x = 0.0F;

                    } else if (x > (float) rect.width())
                    {
                        x = (float) rect.width();
                    }

                    event = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x, y, event.getMetaState());

                    boolean handled = shadowSeekBar.onTouchEvent(event);
                    event.recycle();
                    return handled;
                }
            });
            this.borderSeekBar.setOnSeekBarChangeListener(new BorderSeekListener(this));
            this.cornerSeekBar.setOnSeekBarChangeListener(new CornerSeekListener(this));
            this.shadowSeekBar.setOnSeekBarChangeListener(new ShadowSeekListener(this));

            // The popup and its list are built once and reused on later passes. -1 and -2 make it
            // full width and content height.
            if (this.colorPopup == null)
            {
                popupView = LayoutInflater.from(this.getContext()).inflate(
                        R.layout.popupwindow_freepuzzle_set_border_color_collage, (ViewGroup) null);
                this.colorPopup = new PopupWindow(popupView, -1,
                        -2);
                this.borderColorList = popupView.findViewById(R.id.border_background_list);

                SpeedLinearLayoutManager layoutManager = new SpeedLinearLayoutManager(this.getContext());

                this.borderColorAdapter = new BorderColorAdapter(this, this.getContext());
                this.borderColorList.setAdapter(this.borderColorAdapter);
                this.borderColorList.setLayoutManager(layoutManager);
            }

            // Being focusable and outside-touchable with a background set lets a touch outside the
            // popup dismiss it.
            this.colorPopup.setFocusable(true);
            this.colorPopup.setOutsideTouchable(true);
            this.colorPopup.setBackgroundDrawable(new BitmapDrawable());
            this.colorPopup.setAnimationStyle(R.style.popwin_anim_style);
            needsInit = false;
        }
    }

    /**
     * 显示边框面板并保存当前值
     */
    public final void saveTempValue2()
    {
        editActivity.currentMode = 5;

        if (editActivity.editMode == 1)
        {
            this.backgroundLayout.setVisibility(View.VISIBLE);
            this.dividerView.setVisibility(View.VISIBLE);
            this.shadowLayout.setVisibility(View.VISIBLE);
        } else
        {
            backgroundLayout.setVisibility(View.GONE);
            this.dividerView.setVisibility(View.GONE);
            this.shadowLayout.setVisibility(View.GONE);
        }

        editActivity.secondaryIcon.setVisibility(View.GONE);

        this.savedBorderSize = this.borderSeekBar.getProgress();
        this.savedCornerSize = this.cornerSeekBar.getProgress();
        this.savedShadowSize = this.shadowSeekBar.getProgress();
        this.savedBorderBitmap = this.freePuzzleView.getBorderBitmap();
        this.savedColor = this.borderColorAdapter.selectedPosition;
        new StringBuilder("saveTempValue(): mSeekbarBorderSize ").append(this.savedBorderSize);
        LogUtil.log();
        new StringBuilder("saveTempValue(): mSeekbarCornerSize ").append(this.savedCornerSize);
        LogUtil.log();
        new StringBuilder("saveTempValue(): mSeekbarShadowSize ").append(this.savedShadowSize);
        LogUtil.log();
    }

    public final void restoreOutline2()
    {
        new StringBuilder("restoreOutline(): mSeekbarBorderSize ").append(this.savedBorderSize);
        LogUtil.log();

        new StringBuilder("restoreOutline(): mSeekbarCornerSize ").append(this.savedCornerSize);
        LogUtil.log();

        new StringBuilder("restoreOutline(): mSeekbarShadowSize ").append(this.savedShadowSize);
        LogUtil.log();

        // The change listeners are attached by now. Each `setProgress` that changes a value
        // therefore pushes the restored value to the collage views again.
        this.borderSeekBar.setProgress(this.savedBorderSize);
        this.cornerSeekBar.setProgress(this.savedCornerSize);
        this.shadowSeekBar.setProgress(this.savedShadowSize);
        this.borderSeekBar.invalidate();
        this.cornerSeekBar.invalidate();
        this.shadowSeekBar.invalidate();
        this.freePuzzleView.setBorderBitmap(this.savedBorderBitmap);
        this.freePuzzleView.invalidate();

        BorderColorAdapter borderColorAdapter1 = this.borderColorAdapter;

        borderColorAdapter1.selectedPosition = this.savedColor;
        borderColorAdapter1.notifyDataSetChanged();
        // Hidden after the `setProgress` calls, because those calls may have shown the icon
        // through the listeners when a value exceeded 1.
        editActivity.secondaryIcon.setVisibility(View.GONE);
        editActivity.currentMode = 0;
        editActivity.viewPager.setCurrentItem(0);

        // Closes the color popup if it is still open, so nothing of the panel stays on screen
        // after the rollback.
        if (this.colorPopup != null && this.colorPopup.isShowing())
        {
            this.colorPopup.dismiss();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the background row is handled here; any other view that uses this listener is
        // ignored.
        if (v == this.backgroundLayout)
        {
            LogUtil.log();

            // Before the first layout the height is 0. `measure(0, 0)` uses `UNSPECIFIED` specs,
            // so the content height is known before placing the popup.
            if (this.popupView.getMeasuredHeight() == 0)
            {
                this.popupView.measure(0, 0);
            }

            new StringBuilder("getMeasuredHeight(): ").append(this.popupView.getMeasuredHeight());
            LogUtil.log();

            int[] locations = new int[2];
            this.editActivity.viewPager.getLocationOnScreen(locations);

            int y = locations[1];
            new StringBuilder("locations(0): ").append(locations[0]);
            LogUtil.log();
            new StringBuilder("locations(1): ").append(y);
            LogUtil.log();
            // Gravity 0 with y set to the pager's top minus the popup height puts the popup's
            // bottom edge on the pager's top. With the pager at y 1500 and a popup height of 400,
            // y is 1100.
            this.colorPopup.showAtLocation(editActivity.viewPager, 0, 0, y - this.popupView.getMeasuredHeight());
            this.getContext();
        }
    }
}
