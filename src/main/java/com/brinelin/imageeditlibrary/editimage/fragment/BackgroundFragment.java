/*
 * Runs the image editor's background panel, which puts the current photo over a solid color or
 * over a picture taken from one of three sets that are downloaded on demand. onShow loads the
 * activity's image views, keeps a mutable copy of the original bitmap and enlarges the bottom
 * pager, then simulates a click on the color tab. Each tab click either shows its list at once or
 * first downloads the set's zip. Showing a list sets the BackgroundView fill type, copies the
 * on-screen image rect and a scaled bitmap into the view, and selects a default item. The adapters
 * call back into loadImage or setColorBackground, and resetBackground frees bitmaps and adapters
 * and restores the main image.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.check.LoadTimer;
import com.base.common.check.ExifHelper;
import com.base.common.helper.PreferenceHelper;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.adapter.background.BgTypeFourAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.background.BgTypeOneAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.background.BgTypeThreeAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.background.BgTypeTwoAdapter;
import com.brinelin.imageeditlibrary.editimage.common.strings.BackgroundAssets;
import com.brinelin.imageeditlibrary.editimage.common.strings.DownloadCallback;
import com.brinelin.imageeditlibrary.editimage.common.strings.FilterDownloader;
import com.brinelin.imageeditlibrary.editimage.view.BackgroundView;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class BackgroundFragment extends BaseCommonFragment implements View.OnClickListener, BackgroundCallback {
    /**
     * Tab identifiers written to selectedType; typeNone is the value before any tab has been
     * clicked.
     */
    private final int typeNone = 0;
    private final int typeDream = 1;
    private final int typeColor = 2;
    private final int typeLight = 3;
    private final int typeGraphic = 4;
    /**
     * Spinners for the three downloadable sets; their isStarted flag stops onClick from starting a
     * second download of a set that is already loading.
     */
    RotateLoading dreamLoading;
    RotateLoading graphicLoading;
    RotateLoading lightLoading;
    ImageView dreamDownloadIcon;
    ImageView graphicDownloadIcon;
    ImageView lightDownloadIcon;
    /**
     * Shared with the activity: it is the activity's own view, picked up in onActivityCreated, and
     * every fill change in this fragment is applied to it.
     */
    public BackgroundView backgroundView;
    private int selectedType = typeNone;
    private View rootView;
    private TextView colorText;
    private TextView dreamText;
    private TextView graphicText;
    private TextView lightText;
    public FrameLayout colorLayout;
    public FrameLayout dreamLayout;
    public FrameLayout graphicLayout;
    public FrameLayout lightLayout;
    private RecyclerView bgList;
    public BgTypeOneAdapter dreamAdapter;
    public BgTypeTwoAdapter colorAdapter;
    public BgTypeThreeAdapter lightAdapter;
    public BgTypeFourAdapter graphicAdapter;
    private LinearLayoutManager listLayoutManager;
    /**
     * Built in onActivityCreated and used by loadImage: sample size 1 keeps full resolution, and
     * RGB_565 stores 2 bytes per pixel instead of 4, so a 1000x1000 picture takes about 2 MB
     * rather than 4 MB.
     */
    private BitmapFactory.Options decodeOptions;
    /**
     * Mutable copy of the original made in onShow; clearBackground passes it back to the activity
     * unless keepOriginal is set.
     */
    private Bitmap savedBitmap;
    /**
     * When true, clearBackground keeps what the main view currently shows instead of reloading
     * savedBitmap; it is set back to false after every clear.
     */
    public boolean keepOriginal;

    public static BackgroundFragment newInstance() {
        BackgroundFragment fragment = new BackgroundFragment();
        return fragment;
    }

    public BackgroundFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated layout is cached, so a later onCreateView returns the same hierarchy and
        // its views stay bound to the fields below.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_background,
                    null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        backgroundView = activity.backgroundView;
        colorLayout = rootView.findViewById(R.id.bg_color);
        dreamLayout = rootView.findViewById(R.id.bg_dream);
        graphicLayout = rootView.findViewById(R.id.bg_graphic);
        lightLayout = rootView.findViewById(R.id.bg_light);
        colorText = rootView.findViewById(R.id.bg_color_text);
        dreamText = rootView.findViewById(R.id.bg_dream_text);
        graphicText = rootView.findViewById(R.id.bg_graphic_text);
        lightText = rootView.findViewById(R.id.bg_light_text);
        dreamLoading = rootView.findViewById(R.id.loading_dream);
        graphicLoading = rootView.findViewById(R.id.loading_graphic);
        lightLoading = rootView.findViewById(R.id.loading_light);
        dreamDownloadIcon = rootView.findViewById(R.id.download_dream);
        graphicDownloadIcon = rootView.findViewById(R.id.download_graphic);
        lightDownloadIcon = rootView.findViewById(R.id.download_light);

        // Decode options must exist before any list item can reach loadImage.
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = 1;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        colorLayout.setOnClickListener(this);
        dreamLayout.setOnClickListener(this);
        graphicLayout.setOnClickListener(this);
        lightLayout.setOnClickListener(this);

        bgList = rootView.findViewById(R.id.background_list);
        // The item list scrolls horizontally below the image.
        listLayoutManager = new SpeedLinearLayoutManager(getContext());
        listLayoutManager.setOrientation(SpeedLinearLayoutManager.HORIZONTAL);
        bgList.setLayoutManager(listLayoutManager);

        if (getContext() != null) {
            // Asset paths have to be set up before the downloaded checks and directory lookups
            // below.
            BackgroundAssets.init(getContext());
        }
        // Sets already on disk lose their download icon, so only missing sets show one.
        if (BackgroundAssets.isDreamDownloaded(getContext().getApplicationContext())) {
            dreamDownloadIcon.setVisibility(View.GONE);
        }

        if (BackgroundAssets.isLightDownloaded(getContext().getApplicationContext())) {
            lightDownloadIcon.setVisibility(View.GONE);
        }

        if (BackgroundAssets.isGraphicDownloaded(getContext().getApplicationContext())) {
            graphicDownloadIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dream tab: if the set is on disk, show it; otherwise a network check comes first, and
        // with no network a toast appears and nothing else changes.
        if (v == dreamLayout) {
            selectedType = typeDream;
            if (BackgroundAssets.isDreamDownloaded(getContext().getApplicationContext())) {
                showDreamList();
            } else {
                if (!ExifHelper.isNetworkAvailable(getContext().getApplicationContext())) {
                    if (getActivity() != null) {
                        try {
                            ToastUtils.makeText(getActivity(), R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }
                    }
                    return;
                }
                // The running spinner is the guard here, so repeated taps during a download do not
                // queue a second fetch of the same zip.
                if (!dreamLoading.isStarted) {
                    // A two-slot array is used because the anonymous callback cannot assign local
                    // variables; slot 0 gets the start time and slot 1 the end time, so a start at
                    // 1000 ms and an end at 3500 ms logs 2500 ms.
                    long loadTime[] = new long[2];
                    FilterDownloader.download(getContext().getApplicationContext(), BackgroundAssets.downloadUrls[0],
                            BackgroundAssets.getDreamDir(getContext().getApplicationContext()),
                            "ByTypeOne.zip",
                            BackgroundAssets.downloadKeys[0],
                            new DownloadCallback() {
                                @Override
                                public void onStart() {
                                    loadTime[0] = System.currentTimeMillis();
                                    dreamLoading.start();
                                    // The download icon is hidden while loading and comes back
                                    // only in onFailure, so the user can tap again to retry.
                                    dreamDownloadIcon.setVisibility(View.GONE);
                                }

                                @Override
                                public void onSuccess() {
                                    loadTime[1] = System.currentTimeMillis();
                                    if (getContext() != null) {
                                        LoadTimer.logDuration(getContext(), loadTime[1] - loadTime[0]);
                                    }
                                    dreamLoading.stop();
                                    // The spinner always stops, but the list is shown only if the
                                    // fragment is still visible when the download ends.
                                    if (!isVisible()) {
                                        return;
                                    }
                                    showDreamList();
                                }

                                @Override
                                public void onFailure() {
                                    dreamLoading.stop();
                                    dreamDownloadIcon.setVisibility(View.VISIBLE);
                                }
                            }, getActivity());
                }

            }
        } else if (v == colorLayout) {
            // Colors need no download; the adapter is created on first use and reused until
            // releaseAdapters clears it.
            selectedType = typeColor;
            if (colorAdapter == null) {
                colorAdapter = new BgTypeTwoAdapter(getContext(), this);
            }
            // The adapter must be attached and non-null before applyColorType, which reads
            // colorAdapter directly.
            bgList.setAdapter(colorAdapter);
            applyColorType();
            // The chosen tab label is drawn in 0xfff7b935 and the other three in white; each show
            // method repeats this pattern for its own label.
            colorText.setTextColor(0xfff7b935);
            dreamText.setTextColor(0xffffffff);
            lightText.setTextColor(0xffffffff);
            graphicText.setTextColor(0xffffffff);
        } else if (v == lightLayout) {
            // Light tab: the same flow as the dream tab, using slot 1 of downloadUrls and
            // downloadKeys and its own directory and zip name.
            selectedType = typeLight;
            if (BackgroundAssets.isLightDownloaded(getContext().getApplicationContext())) {
                showLightList();
            } else {
                if (!ExifHelper.isNetworkAvailable(getContext().getApplicationContext())) {
                    if (getActivity() != null) {
                        try {
                            ToastUtils.makeText(getActivity(), R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }
                    }
                    return;
                }
                if (!lightLoading.isStarted) {
                    long loadTime[] = new long[2];
                    FilterDownloader.download(getContext().getApplicationContext(), BackgroundAssets.downloadUrls[1],
                            BackgroundAssets.getLightDir(getContext().getApplicationContext()),
                            "ByTypeThree.zip",
                            BackgroundAssets.downloadKeys[1],
                            new DownloadCallback() {
                                @Override
                                public void onStart() {
                                    loadTime[0] = System.currentTimeMillis();
                                    lightLoading.start();
                                    lightDownloadIcon.setVisibility(View.GONE);
                                }

                                @Override
                                public void onSuccess() {
                                    loadTime[1] = System.currentTimeMillis();
                                    if (getContext() != null) {
                                        LoadTimer.logDuration(getContext(), loadTime[1] - loadTime[0]);
                                    }
                                    lightLoading.stop();
                                    if (!isVisible()) {
                                        return;
                                    }
                                    showLightList();
                                }

                                @Override
                                public void onFailure() {
                                    lightLoading.stop();
                                    lightDownloadIcon.setVisibility(View.VISIBLE);
                                }
                            }, getActivity());
                }
            }
        } else if (v == graphicLayout) {
            // Graphic tab: the same flow again, using slot 2 of downloadUrls and downloadKeys.
            selectedType = typeGraphic;
            if (BackgroundAssets.isGraphicDownloaded(getContext().getApplicationContext())) {
                showGraphicList();
            } else {
                if (!ExifHelper.isNetworkAvailable(getContext().getApplicationContext())) {
                    if (getActivity() != null) {
                        try {
                            ToastUtils.makeText(getActivity(), R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }
                    }
                    return;
                }
                if (!graphicLoading.isStarted) {
                    long loadTime[] = new long[2];
                    FilterDownloader.download(getContext().getApplicationContext(), BackgroundAssets.downloadUrls[2],
                            BackgroundAssets.getGraphicDir(getContext().getApplicationContext()),
                            "ByTypeFour.zip",
                            BackgroundAssets.downloadKeys[2],
                            new DownloadCallback() {
                                @Override
                                public void onStart() {
                                    loadTime[0] = System.currentTimeMillis();
                                    graphicLoading.start();
                                    graphicDownloadIcon.setVisibility(View.GONE);
                                }

                                @Override
                                public void onSuccess() {
                                    loadTime[1] = System.currentTimeMillis();
                                    if (getContext() != null) {
                                        LoadTimer.logDuration(getContext(), loadTime[1] - loadTime[0]);
                                    }
                                    graphicLoading.stop();
                                    if (!isVisible()) {
                                        return;
                                    }
                                    showGraphicList();
                                }

                                @Override
                                public void onFailure() {
                                    graphicLoading.stop();
                                    graphicDownloadIcon.setVisibility(View.VISIBLE);
                                }
                            }, getActivity());
                }
            }
        }
    }

    /**
     * Copies where the photo sits on screen into the BackgroundView and hides the main view so
     * that only the composed view is visible. The source bitmap is scaled to the rect size, so a
     * 2000x1500 original shown in a 1000x750 rect becomes a 1000x750 srcBitmap. A null rect or any
     * exception makes the main view visible again, so the photo never disappears.
     */
    private void setupBackgroundView() {
        try {
            RectF dstRect = activity.mainImageTouchView.getBitmapRect();
            // The main view is hidden before the rect is checked; both failure paths below undo
            // this.
            activity.mainImageTouchView.setVisibility(View.GONE);
            if (dstRect != null) {
                // 记录图片在屏幕上的显示区域
                backgroundView.bitmapRect = dstRect;
                backgroundView.rectLeft = backgroundView.bitmapRect.left;
                backgroundView.rectTop = backgroundView.bitmapRect.top;
                backgroundView.rectRight = backgroundView.bitmapRect.right;
                backgroundView.rectBottom = backgroundView.bitmapRect.bottom;
                // 按显示区域大小缩放原图
                backgroundView.srcBitmap = Bitmap.createScaledBitmap(activity.originalBitmap,
                        Math.round(backgroundView.bitmapRect.width()),
                        Math.round(backgroundView.bitmapRect.height()), true);
                backgroundView.srcWidth = backgroundView.srcBitmap.getWidth();
                backgroundView.srcHeight = backgroundView.srcBitmap.getHeight();
                backgroundView.setVisibility(View.VISIBLE);
                backgroundView.refresh();

                // Every tab starts from a plain white fill until an item is chosen.
                backgroundView.setIsFillColor(true);
                backgroundView.setFillColor(Color.WHITE);
            } else {
                activity.mainImageTouchView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            activity.mainImageTouchView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the adapter on first use, attaches it and applies the type in that order, because
     * applyDreamType calls dreamAdapter.selectDefault and needs the adapter to exist.
     */
    final void showDreamList() {
        if (dreamAdapter == null) {
            dreamAdapter = new BgTypeOneAdapter(getContext(), this);
        }
        bgList.setAdapter(dreamAdapter);
        applyDreamType();
        colorText.setTextColor(0xffffffff);
        dreamText.setTextColor(0xfff7b935);
        lightText.setTextColor(0xffffffff);
        graphicText.setTextColor(0xffffffff);
    }

    // 应用梦幻背景
    protected void applyDreamType() {
        // Sets this tab's type key on the view before setupBackgroundView rebuilds the source
        // bitmap.
        backgroundView.setFillBitmapType("type_one");
        setupBackgroundView();
        dreamAdapter.selectDefault();
    }

    /**
     * The color tab selects position 1, not 0, because position 0 in setColorBackground only
     * resets to white. Calling the listener directly applies colors[1] at once instead of waiting
     * for a tap.
     */
    protected void applyColorType() {
        backgroundView.setFillBitmapType("type_two");
        setupBackgroundView();
        // 默认选中第一个颜色并通知回调
        colorAdapter.selectedPosition = 1;
        colorAdapter.notifyDataSetChanged();
        if (colorAdapter.listener != null) {
            colorAdapter.listener.setColorBackground(1, colorAdapter.colors[1]);
        }
    }

    /**
     * Light counterpart of showDreamList, with the same order: create the adapter, attach it, then
     * apply the type.
     */
    final void showLightList() {
        if (lightAdapter == null) {
            lightAdapter = new BgTypeThreeAdapter(getContext(), this);
        }
        bgList.setAdapter(lightAdapter);
        applyLightType();
        colorText.setTextColor(0xffffffff);
        dreamText.setTextColor(0xffffffff);
        lightText.setTextColor(0xfff7b935);
        graphicText.setTextColor(0xffffffff);
    }

    /**
     * Must run after lightAdapter is set, since selectDefault is called on it.
     */
    protected void applyLightType() {
        backgroundView.setFillBitmapType("type_three");
        setupBackgroundView();
        lightAdapter.selectDefault();
    }

    /**
     * Graphic counterpart of showDreamList, with the same order: create the adapter, attach it,
     * then apply the type.
     */
    final void showGraphicList() {
        if (graphicAdapter == null) {
            graphicAdapter = new BgTypeFourAdapter(getContext(), this);
        }
        bgList.setAdapter(graphicAdapter);
        applyGraphicType();
        colorText.setTextColor(0xffffffff);
        dreamText.setTextColor(0xffffffff);
        lightText.setTextColor(0xffffffff);
        graphicText.setTextColor(0xfff7b935);
    }

    /**
     * Must run after graphicAdapter is set, since selectDefault is called on it.
     */
    protected void applyGraphicType() {
        backgroundView.setFillBitmapType("type_four");
        setupBackgroundView();
        graphicAdapter.selectDefault();
    }

    /**
     * Prepares the activity for this panel each time it is shown. Any exception is swallowed,
     * which leaves the panel partly set up.
     */
    @Override
    public void onShow() {
        try {
            if (activity != null) {
                // Mode value 12 stays in force while the panel is open; clearBackground sets it
                // back to 0.
                activity.currentMode = 12;

                // The second view gets the original too but stays hidden; clearBackground hides it
                // again on exit.
                activity.secondImageTouchView.setImageBitmap(activity.originalBitmap);
                activity.secondImageTouchView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                activity.secondImageTouchView.setScaleEnabled(false);
                activity.secondImageTouchView.setVisibility(View.GONE);
                // The copy keeps the pre-edit pixels so they can be restored; passing true makes
                // the copy mutable.
                if (activity.originalBitmap != null) {
                    savedBitmap = activity.originalBitmap.copy(
                            activity.originalBitmap.getConfig(), true);
                }

                // The main view shows the original fitted to the screen with zoom off, so the rect
                // that setupBackgroundView reads matches a fixed layout.
                activity.mainImageTouchView.setImageBitmap(activity.originalBitmap);
                activity.mainImageTouchView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                activity.mainImageTouchView.setScaleEnabled(false);

                activity.secondaryIcon.setVisibility(View.GONE);

                activity.stickerContainer.setVisibility(View.GONE);

                // The pager is widened to match the parent (-1) and set to 100 dp while the panel
                // is open; resetBackground puts it back to 70 dp.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity.viewPager.getLayoutParams();
                layoutParams.width = -1;
                layoutParams.height = SizeUtils.dp2px(100.0F);
                activity.viewPager.setLayoutParams(layoutParams);

                // The color tab is the default: after 200 ms a simulated click runs onClick's
                // color branch, which builds the background from the main view's rect.
                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        colorLayout.performClick();
                    }
                }, 200);

            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows again the two controls that onShow hid, once a real background has been applied.
     */
    private void showPreviewControls() {
        activity.secondaryIcon.setVisibility(View.VISIBLE);
        activity.stickerContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing comes before releasing, and the pager then goes back to 70 dp high across the full
     * width.
     */
    public final void resetBackground() {
        clearBackground();
        releaseAdapters();

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity.viewPager.getLayoutParams();
        layoutParams.width = -1;
        layoutParams.height = SizeUtils.dp2px(70.0F);
        activity.viewPager.setLayoutParams(layoutParams);
    }

    /**
     * Ends background mode and returns the activity to pager page 0 with its action bar hidden and
     * its label empty.
     */
    protected void clearBackground() {
        activity.currentMode = 0;
        activity.viewPager.setCurrentItem(0);
        activity.actionBarLayout.setVisibility(View.GONE);
        activity.primaryLabel.setText("");
        if (backgroundView != null) {
            try {
                // Each bitmap is recycled and then set to null, so a later show or clear never
                // draws or recycles a bitmap twice; an exception here is ignored so the view is
                // still hidden.
                if (backgroundView.srcBitmap != null && !backgroundView.srcBitmap.isRecycled()) {
                    backgroundView.srcBitmap.recycle();
                    backgroundView.srcBitmap = null;
                }
                if (backgroundView.fillBitmap != null && !backgroundView.fillBitmap.isRecycled()) {
                    backgroundView.fillBitmap.recycle();
                    backgroundView.fillBitmap = null;
                }
            } catch (Exception e) {

            }
            backgroundView.setVisibility(View.GONE);
        }
        // With keepOriginal false, the activity reloads the savedBitmap copy made in onShow; in
        // both branches the main view becomes visible and zoom is turned back on.
        if (keepOriginal) {
            activity.mainImageTouchView.setVisibility(View.VISIBLE);
            activity.mainImageTouchView.setScaleEnabled(true);
        } else {
            activity.onBitmapLoaded(savedBitmap);
            activity.mainImageTouchView.setVisibility(View.VISIBLE);
            activity.mainImageTouchView.setScaleEnabled(true);
        }
        keepOriginal = false;
        activity.secondImageTouchView.setVisibility(View.GONE);
        activity.stickerContainer.setVisibility(View.GONE);
    }

    /**
     * Each adapter is released and set to null, so the next tab click builds a new one through the
     * lazy checks in onClick and the show methods.
     */
    public final void releaseAdapters() {
        if (dreamAdapter != null) {
            dreamAdapter.release();
            dreamAdapter = null;
        }
        if (colorAdapter != null) {
            colorAdapter.release();
            colorAdapter = null;
        }
        if (lightAdapter != null) {
            lightAdapter.release();
            lightAdapter = null;
        }
        if (graphicAdapter != null) {
            graphicAdapter.release();
            graphicAdapter = null;
        }
    }

    /**
     * Callback from the picture adapters. Position 0 means a white fill, with no scroll, no
     * refresh and no preview controls. Any other position is taken as a file path to decode and
     * draw behind the photo.
     */
    @Override
    public void loadImage(int position, String name) {
        if (position == 0) {
            backgroundView.setIsFillColor(true);
            backgroundView.setFillColor(Color.WHITE);
            return;
        }
        scrollListTo(position);
        try {
            // decodeFile returns null for a file it cannot read; throwing turns that into the same
            // error toast as an exception or an out-of-memory error.
            Bitmap bitmap = BitmapFactory.decodeFile(name, decodeOptions);
            if (bitmap == null) {
                throw new IllegalArgumentException(name);
            }
            // The fill switches from color to bitmap before the bitmap is set and the view
            // redrawn.
            backgroundView.setIsFillColor(false);
            backgroundView.setFillBitmap(bitmap);
            backgroundView.refresh();
            showPreviewControls();
        } catch (Exception | OutOfMemoryError e) {
            if (getActivity() != null) {
                try {
                    ToastUtils.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                } catch (Exception e2) {

                }
            }
        }

    }

    /**
     * The actual scrolling is done by PreferenceHelper on the shared item list.
     */
    protected final void scrollListTo(int position) {
        PreferenceHelper.scrollToPosition(bgList, position);
    }

    /**
     * Callback from the color adapter. Position 0 resets to white without a redraw. Otherwise the
     * color is hex digits without '#', so "FF0000" becomes "#FF0000" and parses to 0xFFFF0000. A
     * string that Color.parseColor rejects makes it throw.
     */
    @Override
    public void setColorBackground(int position, String color) {
        if (position == 0) {
            backgroundView.setIsFillColor(true);
            backgroundView.setFillColor(Color.WHITE);
            return;
        }
        scrollListTo(position);
        backgroundView.setIsFillColor(true);
        int fillColor = Color.parseColor("#" + color);
        backgroundView.setFillColor(fillColor);
        backgroundView.refresh();
        showPreviewControls();
    }

}
