/*
 * Runs the frame page of the image editor by taking over the activity's shared frame view, alpha
 * slider and secondary icon. One RecyclerView shows either a texture list or a shape-frame list,
 * and the shape-frame list needs a downloaded resource pack. onShow hands the original bitmap to
 * the frame view and opens the texture tab, and resetEditor undoes it. Tab switches and flings
 * both route the chosen index through applyFrameOptimization to the frame view. The activity field
 * must be set before onActivityCreated and onShow run, and onDestroy recycles the frame view's
 * bitmaps and breaks the adapters' links back to this fragment.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.check.ExifHelper;
import com.base.common.check.LoadTimer;
import com.base.common.helper.PreferenceHelper;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.shape.FrameAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.shape.TextureAdapter;
import com.brinelin.imageeditlibrary.editimage.common.strings.DownloadCallback;
import com.brinelin.imageeditlibrary.editimage.common.strings.FilterDownloader;
import com.brinelin.imageeditlibrary.editimage.common.strings.ShapeResources;
import com.brinelin.imageeditlibrary.editimage.export.BitmapCallback;
import com.brinelin.imageeditlibrary.editimage.view.FrameHelper;
import com.brinelin.imageeditlibrary.editimage.view.FrameView;

public class FrameFragment extends BaseEditFragment implements View.OnClickListener {
    
    /** Fragment中显示的View */
    private View rootView; // 主View


    public static FrameFragment newInstance() {
        return new FrameFragment();
    }



    public FrameFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept in rootView and returned again on later calls, so the layout
        // is built once per instance until onDestroy nulls it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_shape, container, false);
        }
        return rootView;
    }


    // -----------------------图像处理主要类和方法----------------------------------



    public LinearLayout sliderLayout;
    public FrameLayout seekBarTouchArea;
    public TextView progressText;
    public SeekBar seekBar;

    /**
     * Tapping this tab shows the texture adapter and sets the texture category, going by onClick
     * rather than the id.
     */
    FrameLayout colorTab;
    private FrameLayout simpleTab;
    private RecyclerView frameList;
    private FrameAdapter frameAdapter;
    private TextureAdapter textureAdapter;
    private SpeedLinearLayoutManager layoutManager;
    /**
     * Its isStarted flag also serves as the guard that keeps a second tap from starting another
     * download.
     */
    RotateLoading loadingView;
    ImageView downloadView;
    private TextView colorText;
    private TextView simpleText;

    /**
     * Read directly by onActivityCreated, onShow and resetEditor for its panels, slider, pager and
     * bitmap, so it must be assigned before any of them run.
     */
    public EditImageActivity activity;
    public FrameView frameView;
    public RectF imageRect;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any exception in this setup is swallowed, so a failure part-way leaves the later fields
        // unset instead of crashing.
        try {
            // The alpha slider and its touch area belong to the activity's layout, not to this
            // fragment's root view.
            sliderLayout = activity.frameSeekbarLayout;
            seekBarTouchArea = activity.frameSeekbarTouchLayout;
            progressText = activity.frameAlphaText;
            seekBar = activity.frameSeekbar;
            colorTab = (FrameLayout) rootView.findViewById(R.id.frame_color);
            simpleTab = (FrameLayout) rootView.findViewById(R.id.frame_simple);
            colorText = (TextView) rootView.findViewById(R.id.frame_color_text);
            simpleText = (TextView) rootView.findViewById(R.id.frame_simple_text);
            loadingView = rootView.findViewById(R.id.loading_simple);
            downloadView = rootView.findViewById(R.id.download_simple);
            colorTab.setOnClickListener(this);
            simpleTab.setOnClickListener(this);
            frameList = (RecyclerView) rootView.findViewById(R.id.frame_list);
            layoutManager = new SpeedLinearLayoutManager(getContext());
            // When the shape resources are already on disk, the download icon on the shape tab is
            // hidden from the start.
            if (ShapeResources.isDownloaded(getContext().getApplicationContext())) {
                downloadView.setVisibility(View.GONE);
            }



            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    // Only user drags change the alpha. The setProgress(100) in onShow reports
                    // fromUser false, which is why onShow sets alpha 255 itself.
                    if (b) {
                        if (progressText != null) {
                            progressText.setText(String.valueOf(progress));
                        }

                        // Maps 0–100 onto 0–255: progress 50 gives 12750 × 0.01 ≈ 127.5, truncated
                        // to 127.
                        frameView.setFrameAlpha((int) (progress * 255 * 0.01f));
                    }
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {}
            });

            // 将触摸区域的事件转发到进度条，Y坐标固定在进度条中线
            seekBarTouchArea.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent motionEvent) {
                    // Lets the larger touch area drive the bar: y is pinned to the bar's vertical
                    // centre so the touch always lands on it, and x is shifted by the bar's left
                    // edge.
                    Rect bounds = new Rect();
                    seekBar.getHitRect(bounds);
                    float fakeY = bounds.top + bounds.height() / 2;
                    float fakeX = motionEvent.getX() - bounds.left;
                    // Clamped to 0..width: with a left edge of 40 and a width of 600, x 20 becomes
                    // 0 and x 700 becomes 600.
                    if (fakeX < 0) {
                        fakeX = 0;
                    } else if (fakeX > bounds.width()) {
                        fakeX = bounds.width();
                    }
                    MotionEvent fake = MotionEvent.obtain(motionEvent.getDownTime(), motionEvent.getEventTime(), motionEvent.getAction(), fakeX, fakeY, motionEvent.getMetaState());
                    boolean handled = seekBar.onTouchEvent(fake);
                    // The copy comes from MotionEvent's pool and goes back after dispatch; the
                    // original event is not altered.
                    fake.recycle();
                    return handled;
                }
            });
        } catch (Exception ignored) {}

    }

    @Override
    public void onResume() {
        super.onResume();
        // 重新显示图像
        if (frameView != null) {
            frameView.invalidate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Recycles the bitmaps owned by the frame view and its helper and nulls their drawing
        // objects, so the activity's shared panel drops what this page loaded.
        if (frameView != null) {
            FrameView view = frameView;
            FrameView.recycleBitmap(view.frameBitmap);
            FrameView.recycleBitmap(view.textureBitmap);
            FrameView.recycleBitmap(view.cacheBitmap);
            view.frameMatrix = null;
            if (view.frameHelper != null) {
                FrameHelper helper = view.frameHelper;
                FrameHelper.recycleBitmap(helper.shapeBitmap);
                FrameHelper.recycleBitmap(helper.maskBitmap);
                FrameHelper.recycleBitmap(helper.borderBitmap);
                FrameHelper.recycleBitmap(helper.scaledBitmap);
                FrameHelper.recycleBitmap(helper.outputBitmap);
                FrameHelper.recycleBitmap(helper.textureBitmap);
                view.frameHelper = null;
            }
            // The source bitmap is only unreferenced, not recycled; onShow fed it from
            // activity.originalBitmap.
            view.sourceBitmap = null;
            if (view.cacheCanvas != null) {
                view.cacheCanvas.setBitmap(null);
                view.cacheCanvas = null;
            }
            view.framePaint = null;
            view.bitmapPaint = null;
            view.imageRect = null;
            view.frameRect = null;
            view.drawMatrix = null;
            view.savedMatrix = null;
            view.touchPoint = null;
            view.midPoint = null;
            view.gestureDetector = null;
            frameView = null;
        }
        // Each adapter holds a back-reference to this fragment, which is cleared here so the
        // adapter no longer points at a destroyed fragment.
        if (frameAdapter != null) {
            frameAdapter.fragment = null;
            frameAdapter = null;
        }
        if (textureAdapter != null) {
            textureAdapter.fragment = null;
            textureAdapter = null;
        }

        // A pending result callback is cancelled with interruption allowed and dropped before the
        // root view is released.
        if (resultCallback != null) {
            resultCallback.cancel(true);
            resultCallback = null;
        }
        rootView = null;
    }



    /**
     * Opens the frame page on the texture tab, the frame view showing the image in place of the
     * main view.
     */
    @Override
    public void onShow() {
        // Mode 8 marks the frame page; resetEditor sets it back to 0.
        activity.currentMode = 8;
        frameView = activity.framePanel;
        // Alpha is reset to opaque and the slider to 100 on every opening, so the two agree.
        frameView.setSourceBitmap(activity.originalBitmap);
        frameView.setFrameAlpha(255);
        frameView.setVisibility(View.VISIBLE);
        activity.mainImageTouchView.setVisibility(View.GONE);
        seekBar.setProgress(100);
        // Simulates a tap on the texture tab, so onClick installs the texture adapter and applies
        // its stored selection.
        colorTab.performClick();
    }

    /** A fling on the frame view: the next (or previous) item of the open tab, wrapping around. */
    public final void flingFrame(boolean next) {
        // The open tab is whichever adapter the list shows now; with a missing or empty adapter
        // the fling does nothing.
        RecyclerView.Adapter<?> adapter = frameList.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int count = adapter.getItemCount();
        int current = adapter == frameAdapter ? frameAdapter.selectedPosition : textureAdapter.selectedPosition;
        // Adding count − 1 steps back without going negative: with 5 items, previous from 0 is
        // (0+4)%5 = 4, and next from 4 is 5%5 = 0.
        int target = (current + (next ? 1 : count - 1)) % count;
        if (adapter == frameAdapter) {
            frameAdapter.selectedPosition = target;
        } else {
            textureAdapter.selectedPosition = target;
        }
        // The whole list rebinds so that both the old and the new selected rows redraw.
        adapter.notifyDataSetChanged();
        applyFrameOptimization(target);
    }

    /**
     * Scrolls the list to the item, hands its index to the frame view and re-enables touch there;
     * without a frame view only the scroll happens.
     */
    public final void applyFrameOptimization(int newOptimization) {
        PreferenceHelper.scrollToPosition(frameList, newOptimization);
        if (frameView != null) {
            frameView.setOptimizationFrame(newOptimization);
            frameView.setIsCanTouchAble(true);
        }
    }



    @Override
    public void onClick(View v) {
        // Both tabs share one list and one layout manager; each tap swaps the adapter and tells
        // the frame view which category to render.
        if (v.getId() == R.id.frame_color) {
            try {
                if (textureAdapter == null) {
                    textureAdapter = new TextureAdapter(this);
                }

                frameList.setLayoutManager(layoutManager);
                frameList.setAdapter(textureAdapter);
                frameView.setCategory(FrameHelper.CATEGORY_TEXTURE);
                applyFrameOptimization(textureAdapter.selectedPosition);
                activity.secondaryIcon.setVisibility(View.VISIBLE);
                if (sliderLayout != null) {
                    sliderLayout.setVisibility(View.VISIBLE);
                }
                // The tapped tab's label takes the accent colour and the other turns white;
                // showShapeList does the reverse.
                colorText.setTextColor(0xFFF7B935);
                simpleText.setTextColor(0xFFFFFFFF);
                frameList.scrollToPosition(textureAdapter.selectedPosition);
            } catch (Exception ignored) {}
        } else if (v.getId() == R.id.frame_simple) {
            // Shape frames need a one-time download. With no network a toast is shown, and while
            // loadingView is running, further taps are ignored.
            if (!ShapeResources.isDownloaded(getContext().getApplicationContext())) {
                if (!ExifHelper.isNetworkAvailable(getContext().getApplicationContext())) {
                    if (getActivity() != null) {
                        try {
                            ToastUtils.makeText(getActivity(), R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                } else if (!loadingView.isStarted) {

                    // Start and end times live in an array because the anonymous callback can only
                    // write into effectively final locals.
                    final long[] timestamps = new long[2];

                    // Uses the first download URL and folder name, saving the archive as
                    // ShapeFrame.zip under the shape download directory.
                    FilterDownloader.download(getContext().getApplicationContext(), ShapeResources.downloadUrls[0], ShapeResources.getDownloadDir(getContext().getApplicationContext()), "ShapeFrame.zip", ShapeResources.folderNames[0], new DownloadCallback() {
                        @Override
                        public final void onStart() {
                            timestamps[0] = System.currentTimeMillis();
                            loadingView.start();
                            downloadView.setVisibility(View.GONE);
                        }

                        @Override
                        public final void onSuccess() {
                            timestamps[1] = System.currentTimeMillis();
                            if (getContext() != null) {
                                LoadTimer.logDuration(getContext(), timestamps[1] - timestamps[0]);
                            }

                            loadingView.stop();
                            // If the page is no longer visible, the list is not switched, though
                            // the timing is still logged.
                            if (!isVisible()) {
                                return;
                            }
                            showShapeList();
                        }

                        @Override
                        public final void onFailure() {
                            loadingView.stop();

                            // The download icon comes back so the user can tap again to retry.
                            downloadView.setVisibility(View.VISIBLE);
                        }
                    }, getActivity());
                }
            } else {
                showShapeList();
            }
        }
    }

    /**
     * Counterpart of the texture branch in onClick, reached only once the shape resources are
     * present; any exception is swallowed.
     */
    final void showShapeList() {
        try {
            if (frameAdapter == null) {
                frameAdapter = new FrameAdapter(this);
            }

            frameList.setLayoutManager(layoutManager);
            frameList.setAdapter(frameAdapter);
            frameView.setCategory(FrameHelper.CATEGORY_FRAME);
            applyFrameOptimization(frameAdapter.selectedPosition);
            activity.secondaryIcon.setVisibility(View.VISIBLE);
            if (sliderLayout != null) {
                sliderLayout.setVisibility(View.VISIBLE);
            }
            colorText.setTextColor(0xFFFFFFFF);
            simpleText.setTextColor(0xFFF7B935);
            frameList.scrollToPosition(frameAdapter.selectedPosition);
        } catch (Exception ignored) {}
    }

    /**
     * Returns the activity to mode 0 and hides the frame view and action bar. It shows the main
     * image again if hidden, resets both adapter selections to 0 and restores the pager height to
     * 70 dp.
     */
    public final void resetEditor() {

        // The frame index and both adapter selections go back to 0, so the next onShow starts on
        // the first item.
        frameView.frameIndex = 0;
        activity.currentMode = 0;  // 设置当前模式为无
        activity.viewPager.setCurrentItem(0);
        frameView.setVisibility(View.GONE);
        activity.actionBarLayout.setVisibility(View.GONE);
        activity.primaryLabel.setText("");
        if (activity.mainImageTouchView.getVisibility() == View.GONE) {
            // The main view gets the original bitmap back only if it still exists and is not
            // recycled; it is made visible either way.
            if (activity.originalBitmap != null && !activity.originalBitmap.isRecycled()) {
                activity.mainImageTouchView.setImageBitmap(activity.originalBitmap);
            }
            activity.mainImageTouchView.setVisibility(View.VISIBLE);
        }
        if (sliderLayout != null) {
            sliderLayout.setVisibility(View.GONE);
        }
        if (progressText != null) {
            progressText.setVisibility(View.GONE);
        }
        if (frameAdapter != null) {
            frameAdapter.selectedPosition = 0;
        }

        if (textureAdapter != null) {
            textureAdapter.selectedPosition = 0;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity.viewPager.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // 70 dp is the same height StirckerFragment.hideStickerPanel restores.
        layoutParams.height = SizeUtils.dp2px(70.0F);
        activity.viewPager.setLayoutParams(layoutParams);

    }

    /**
     * Kept as a field so that onDestroy can cancel a pending result.
     */
    public FrameFragment.BitmapResultCallback resultCallback;

    /**
     * 接收加框后的图像并应用到编辑器，失败时恢复原图
     */
    public final class BitmapResultCallback extends BitmapCallback {


        @Override
        public final void onBitmapLoaded(@Nullable Bitmap result) {
            if (result != null) {
                activity.onBitmapLoaded(result);
                resetEditor();
            } else {
                activity.onBitmapLoaded(activity.originalBitmap);
                resetEditor();
                if (getActivity() != null) {
                    try {
                        ToastUtils.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
            }

        }
    }
}
