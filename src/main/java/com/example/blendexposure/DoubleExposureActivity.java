/*
 * Shows a square preview that lays a background image and a foreground image over each other, and
 * lets the user swap either layer from a slide-up thumbnail list or from a picked image. onCreate
 * decodes eleven built-in drawables per layer into two lists and gives each list adapter its own
 * copy. It then wires the thumbnails, the two ScrollLayouts and a local broadcast receiver that
 * open and close those lists. onResume finds image paths in the default SharedPreferences and
 * hands each to a per-layer AsyncTask, which decodes the image, fits portrait images into a square
 * and pushes the result into exposureView. A theme page started with request code 0 returns an
 * index that reloads both lists, and static fields carry the composed bitmaps and the crop
 * rectangle to other screens.
 */
package com.example.blendexposure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.base.common.check.ExifHelper;
import com.base.common.check.MediaStoreUtils;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.scroll.scrolllayout.ScrollLayout;
import com.scroll.scrolllayout.content.ContentListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DoubleExposureActivity extends AppCompatActivity {

    /**
     * Spinner that both gallery load tasks show from onPreExecute until onPostExecute, so a user
     * sees a pick being decoded off the main thread.
     */
    private RotateLoading loadingView;
    private RelativeLayout rootLayout;
    /**
     * True while the background thumbnail list is open. backgroundScrollListener sets and clears
     * it, and onPause clears it again. The click handlers and closeReceiver read it to decide
     * whether to call scrollToExit.
     */
    private boolean isBackgroundExpanded = false;
    /**
     * Foreground twin of isBackgroundExpanded, kept by foregroundScrollListener and read by the
     * same handlers.
     */
    private boolean isForegroundExpanded = false;
    /**
     * Set true after a background list pick, after a background gallery load and when a foreground
     * pick throws. Set false after a successful foreground pick and after a theme result.
     */
    boolean hasChanged = false;

    /*
    * 背景图片
    * */
    ImageView backgroundImage;


    /**
     * Background layer currently handed to exposureView. It starts as the scenery_1 drawable and
     * is replaced by list picks, background gallery loads and theme results.
     */
    Bitmap backgroundBitmap;

    /*
     * 前景图片
     * */
    ImageView foregroundImage;

    /**
     * Foreground layer currently handed to exposureView. It starts as the border_1 drawable and
     * changes on the same events as the background, but for the foreground side.
     */
    Bitmap foregroundBitmap;


    /**
     * Slide-up panel holding backgroundList. It is configured at the end of onCreate and starts
     * collapsed.
     */
    ScrollLayout backgroundScrollLayout;

    ScrollLayout foregroundScrollLayout;


    ContentListView backgroundList;

    ContentListView foregroundList;

    /**
     * Data behind the background list. Both refill methods clear it and add exactly eleven
     * entries. Entry 1 is the slot that opens the image picker instead of being applied as a
     * layer.
     */
    ArrayList<Bitmap> backgroundBitmaps;

    ArrayList<Bitmap> foregroundBitmaps;

    /**
     * Holds its own copy of backgroundBitmaps made when it is constructed. Refilling the list
     * therefore has no effect on the rows until a new adapter is set, as onActivityResult does.
     */
    private BackgroundListAdapter backgroundAdapter;

    private ForegroundListAdapter foregroundAdapter;

    /**
     * Square preview that draws both layers. Its public matrix field is reset to identity each
     * time a layer image is replaced, so the new image starts without the previous transform.
     */
    ExposureView exposureView;

    /**
     * Size of the scaled background from the latest background gallery load. The field is static
     * so other screens can read it, and it stays 0 until such a load finishes.
     */
    public static int exposureWidth;
    public static int exposureHeight;

    /*
    * 叠加默认模板资源id
    * */
    private int[] foregroundDrawableArr = new int[]{
            R.drawable.border_1,//0
            R.drawable.pic,//1
            R.drawable.border_2,//2
            R.drawable.border_3,//3
            R.drawable.border_4,//4
            R.drawable.border_5,//5
            R.drawable.border_6,//6
            R.drawable.border_7,//7
            R.drawable.border_8,//8
            R.drawable.border_9,//9
            R.drawable.border_10,//10
    };

    /*
    * 背景默认模板资源id
    * */
    private int[] backgroundDrawableArr = new int[]{
            R.drawable.scenery_1,//0
            R.drawable.pic,//1
            R.drawable.scenery_2,//2
            R.drawable.scenery_3,//3
            R.drawable.scenery_4,//4
            R.drawable.scenery_5,//5
            R.drawable.scenery_6,//6
            R.drawable.scenery_7,//7
            R.drawable.scenery_8,//8
            R.drawable.scenery_9,//9
            R.drawable.scenery_10,//10
    };

    private ImageView backButton;
    private ImageView themeImage;
    private RelativeLayout editButton;
    private TextView themeName;

    /**
     * At most one pending load per layer. onResume cancels the previous task before starting a new
     * one, and onDestroy cancels both.
     */
    private SrcGalleryLoadTask srcLoadTask;
    private DstGalleryLoadTask dstLoadTask;
    /**
     * Static hand-off read through getComposedBitmap. It is set from getScaledBitmap when the
     * background changes, and replaced by layer 0 of exposureView when the edit button is pressed.
     */
    static Bitmap composedBitmap;
    /**
     * Rectangle inside the square canvas where the latest portrait gallery image was drawn, or
     * null when that image was not taller than wide. Both load tasks write it, so whichever
     * finishes last decides its value.
     */
    public static RectF cropRect;
    /**
     * Theme index returned by the theme page. 0 restores the built-in drawables and 1 to 5 select
     * a theme folder.
     */
    private int themeIndex = 0;
    /**
     * Filled with layer 8 of exposureView when the edit button is pressed, and read through
     * getSecondBitmap.
     */
    static Bitmap secondBitmap;
    static Bitmap thirdBitmap;

    /**
     * 滑动更多列表监听
     */
    private ScrollLayout.OnScrollChangedListener backgroundScrollListener = new ScrollLayout.OnScrollChangedListener() {

        // Swaps the thumbnail for the list only while the thumbnail is still visible. Repeated
        // onOpening calls during one drag therefore flip the state once and notify exposureView
        // once.
        @Override
        public void onOpening() {
            if (backgroundImage.getVisibility() == View.VISIBLE) {
                backgroundImage.setVisibility(View.GONE);
                backgroundList.setVisibility(View.VISIBLE);
                isBackgroundExpanded = true;
                exposureView.setIsFirstShowMore(true);
            }
        }

        /**
         * 滑动状态监听
         */
        @Override
        public void onScrollFinished(ScrollLayout.Status status) {
            // When the panel reaches its exit state it goes back to the thumbnail. The list also
            // scrolls to its top, so the next opening starts at the first item.
            if (status.equals(ScrollLayout.Status.EXIT)) {
                backgroundImage.setVisibility(View.VISIBLE);
                backgroundList.setVisibility(View.INVISIBLE);
                backgroundList.smoothScrollToPosition(0);
                isBackgroundExpanded = false;
                exposureView.setIsFirstShowMore(false);
            }
        }
    };

    /**
     * 滑动更多列表监听
     */
    private ScrollLayout.OnScrollChangedListener foregroundScrollListener = new ScrollLayout.OnScrollChangedListener() {

        // Same one-time swap as the background listener, but it reports to exposureView through
        // setIsSecondShowMore.
        @Override
        public void onOpening() {
            if (foregroundImage.getVisibility() == View.VISIBLE) {
                foregroundImage.setVisibility(View.GONE);
                foregroundList.setVisibility(View.VISIBLE);
                isForegroundExpanded = true;
                exposureView.setIsSecondShowMore(true);
            }
        }

        /**
         * 滑动状态监听
         */
        @Override
        public void onScrollFinished(ScrollLayout.Status status) {
            // Foreground exit handling mirrors the background: it restores the thumbnail, rewinds
            // the list and clears the flag.
            if (status.equals(ScrollLayout.Status.EXIT)) {
                foregroundImage.setVisibility(View.VISIBLE);
                foregroundList.setVisibility(View.INVISIBLE);
                foregroundList.smoothScrollToPosition(0);
                isForegroundExpanded = false;
                exposureView.setIsSecondShowMore(false);
            }
        }
    };


    /**
     * Order matters here. The bitmap lists are filled before the adapters are built, because each
     * adapter copies its list when constructed. The scroll listeners, which touch the lists and
     * exposureView, are attached only after those views have been found.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_double_exposure);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("close_more_list");
        intentFilter.addAction("receiver_finish");
        // Registered with the local broadcast manager so other screens can collapse the lists or
        // close this one. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, intentFilter);

        loadingView = findViewById(R.id.loading_image);
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scenery_1);
        foregroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.border_1);
        backgroundBitmaps = new ArrayList<>();
        foregroundBitmaps = new ArrayList<>();
        loadForegroundResources(foregroundDrawableArr);
        loadBackgroundResources(backgroundDrawableArr);
        backButton = (ImageView) findViewById(R.id.back_btn);
        themeImage = (ImageView) findViewById(R.id.theme_image);
        themeName = (TextView) findViewById(R.id.theme_name);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        });

        rootLayout = (RelativeLayout) findViewById(R.id.root);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the root opens both panels together, unlike the thumbnail taps, which
                // leave at most one open.
                backgroundScrollLayout.setToOpen();
                foregroundScrollLayout.setToOpen();
            }
        });

        exposureView = findViewById(R.id.exposure);
        exposureView.setBackgroundBitmap(backgroundBitmap);
        exposureView.setForegroundBitmap(foregroundBitmap);
        exposureView.setChanged(true);
        // Makes the preview a square as wide as the screen. The FrameLayout.LayoutParams cast
        // below requires the view's parent to be a FrameLayout.
        ViewGroup.LayoutParams params = exposureView.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels;
        params.height = getResources().getDisplayMetrics().widthPixels;
        ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER_VERTICAL;
        exposureView.setLayoutParams(params);

        backgroundImage = findViewById(R.id.list1_image);
        foregroundImage = findViewById(R.id.list2_image);
        // Toggles the background panel and collapses the foreground panel if it is open, so a
        // thumbnail tap leaves at most one list expanded.
        backgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBackgroundExpanded) {
                    backgroundScrollLayout.scrollToExit();
                } else {
                    backgroundScrollLayout.setToOpen();
                }
                if (isForegroundExpanded) {
                    foregroundScrollLayout.scrollToExit();
                }
            }
        });

        // Mirror of the background thumbnail tap: it collapses the background panel if open and
        // toggles the foreground panel.
        foregroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBackgroundExpanded) {
                    backgroundScrollLayout.scrollToExit();
                }
                if (isForegroundExpanded) {
                    foregroundScrollLayout.scrollToExit();
                } else {
                    foregroundScrollLayout.setToOpen();
                }
            }
        });


        backgroundList = (ContentListView) findViewById(R.id.list1);
        backgroundAdapter = new BackgroundListAdapter(backgroundBitmaps);
        backgroundList.setAdapter(backgroundAdapter);
        foregroundList = (ContentListView) findViewById(R.id.list2);
        foregroundAdapter = new ForegroundListAdapter(foregroundBitmaps);
        foregroundList.setAdapter(foregroundAdapter);

        // Position 1 is the picker slot, the pic drawable in both built-in and theme lists. It
        // opens AndroidImagePicker tagged with 1 for the background layer. Any other position is
        // applied straight away. Exceptions and OutOfMemoryError are swallowed, so steps that
        // already ran stay in place.
        backgroundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (position == 1) {
                        Intent intent = new Intent(DoubleExposureActivity.this, AndroidImagePicker.class);
                        intent.putExtra("AppResources.Id", 1);
                        startActivity(intent);
                    } else {
                        hasChanged = true;
                        exposureView.setChanged(true);
                        exposureView.setBackgroundBitmap(backgroundBitmaps.get(position));
                        // Back to identity so the new background is not shown with the transform
                        // of the previous one.
                        exposureView.matrix.reset();
                        backgroundBitmap = backgroundBitmaps.get(position);
                        backgroundImage.setImageBitmap(backgroundBitmaps.get(position));
                        // Keeps the static hand-off in step with the background the user just
                        // chose.
                        composedBitmap = exposureView.getScaledBitmap(backgroundBitmap);
                    }
                } catch (Exception e) {
                    return;
                } catch (OutOfMemoryError e) {
                    return;
                }
            }
        });

        foregroundList = (ContentListView) findViewById(R.id.list2);
        // Same picker slot at position 1, tagged 2 for the foreground layer. hasChanged ends false
        // when the pick is applied and true if any step throws.
        foregroundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (position == 1) {
                        Intent intent = new Intent(DoubleExposureActivity.this, AndroidImagePicker.class);
                        intent.putExtra("AppResources.Id", 2);
                        startActivity(intent);
                    } else {
                        hasChanged = false;
                        exposureView.setForegroundBitmap(foregroundBitmaps.get(position));
                        exposureView.matrix.reset();
                        foregroundBitmap = foregroundBitmaps.get(position);
                        foregroundImage.setImageBitmap(foregroundBitmaps.get(position));
                    }
                } catch (Exception e) {
                    hasChanged = true;
                    return;
                } catch (OutOfMemoryError e) {
                    hasChanged = true;
                    return;
                }
            }
        });

        editButton = (RelativeLayout) findViewById(R.id.edit_button);
        // Captures layers 0 and 8 of exposureView into the static fields before starting
        // EditActivity, so the new screen can read them through the static getters.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                composedBitmap = exposureView.getLayerBitmap(0);
                secondBitmap = exposureView.getLayerBitmap(8);
                Intent intent = new Intent(DoubleExposureActivity.this, EditActivity.class);
                startActivity(intent);
            }
        });

        themeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openThemePage();
            }
        });

        /*
         * 列表逻辑
         * */
        backgroundScrollLayout = (ScrollLayout) findViewById(R.id.background_list);
        /* 监听滚动 */
        backgroundScrollLayout.setMinOffset(0);//最小偏移量
        backgroundScrollLayout.setMaxOffset(ScreenUtils.getScreenHeight() / 2);//view完全露出的偏移量
        backgroundScrollLayout.setExitOffset(SizeUtils.dp2px(80.0F));//关闭的偏移量
        backgroundScrollLayout.setIsSupportExit(true);//是否支持向下拉到一定偏移量后关闭
        backgroundScrollLayout.setAllowHorizontalScroll(false);//是否允许横向滑动
        backgroundScrollLayout.setOnScrollChangedListener(backgroundScrollListener);
        // Starts collapsed, so the thumbnail shows and isBackgroundExpanded stays false until the
        // user opens the panel.
        backgroundScrollLayout.scrollToExit();

        /*
         * 列表逻辑
         * */
        foregroundScrollLayout = (ScrollLayout) findViewById(R.id.foreground_list);
        /* 监听滚动 */
        foregroundScrollLayout.setMinOffset(0);//最小偏移量
        foregroundScrollLayout.setMaxOffset(ScreenUtils.getScreenHeight() / 2);//view完全露出的偏移量
        foregroundScrollLayout.setExitOffset(SizeUtils.dp2px(80.0F));//关闭的偏移量
        foregroundScrollLayout.setIsSupportExit(true);//是否支持向下拉到一定偏移量后关闭
        foregroundScrollLayout.setAllowHorizontalScroll(false);//是否允许横向滑动
        foregroundScrollLayout.setOnScrollChangedListener(foregroundScrollListener);
        // The foreground panel also starts collapsed, so both thumbnails are visible when the
        // screen first appears.
        foregroundScrollLayout.scrollToExit();

    }

    /**
     * 读取资源
     */
    private void loadBackgroundResources(int[] ids) {
        // Decodes the first eleven resource ids, so ids must hold at least eleven entries. Both
        // built-in arrays hold exactly eleven, with index 1 as the pic slot.
        backgroundBitmaps.clear();
        for (int i = 0; i < 11; i++) {
            backgroundBitmaps.add(BitmapFactory.decodeResource(getResources(), ids[i]));
        }
    }

    /**
     * Refills the shared list in place from the first eleven array entries, null entries included.
     * Adapters built earlier keep their old copy.
     */
    private void setBackgroundBitmaps(Bitmap[] bitmaps) {
        backgroundBitmaps.clear();
        for (int i = 0; i < 11; i++) {
            backgroundBitmaps.add(bitmaps[i]);
        }
    }

    /**
     * 读取资源
     */
    private void loadForegroundResources(int[] ids) {
        // Foreground counterpart of loadBackgroundResources, with the same at-least-eleven rule on
        // ids.
        foregroundBitmaps.clear();
        for (int i = 0; i < 11; i++) {
            foregroundBitmaps.add(BitmapFactory.decodeResource(getResources(), ids[i]));
        }
    }

    /**
     * Foreground counterpart of setBackgroundBitmaps. A list refilled here shows up in the rows
     * only after a new ForegroundListAdapter is set.
     */
    private void setForegroundBitmaps(Bitmap[] bitmaps) {
        foregroundBitmaps.clear();
        for (int i = 0; i < 11; i++) {
            foregroundBitmaps.add(bitmaps[i]);
        }
    }

    /* 背景的适配器 */
    final class BackgroundListAdapter extends BaseAdapter {

        /**
         * Snapshot filled by the constructor. Later changes to the activity's list do not reach
         * it.
         */
        ArrayList<Bitmap> items = new ArrayList<>();

        BackgroundListAdapter(ArrayList<Bitmap> bitmapArray) {
            items.clear();
            items.addAll(bitmapArray);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call without reusing convertView. It then raises both
            // lists above their sibling views each time a row is drawn.
            convertView = View.inflate(DoubleExposureActivity.this, R.layout.listview_ltem, null);
            ImageView icon = convertView.findViewById(R.id.icon);
            icon.setImageBitmap(items.get(position));
            backgroundList.bringToFront();
            foregroundList.bringToFront();
            return convertView;
        }
    }

    /* 前景的适配器 */
    final class ForegroundListAdapter extends BaseAdapter {

        /**
         * Snapshot of foregroundBitmaps taken when the adapter is built.
         */
        ArrayList<Bitmap> items = new ArrayList<>();

        ForegroundListAdapter(ArrayList<Bitmap> bitmapArray) {
            items.clear();
            items.addAll(bitmapArray);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Same row building as the background adapter, but it leaves the z-order of the lists
            // alone.
            convertView = View.inflate(DoubleExposureActivity.this, R.layout.listview_ltem, null);
            ImageView icon = convertView.findViewById(R.id.icon);
            icon.setImageBitmap(items.get(position));
            return convertView;
        }
    }

    /**
     * Static getters for the hand-off bitmaps. Each returns null until its field has been set.
     */
    public static Bitmap getComposedBitmap() {
        return composedBitmap;
    }

    public static Bitmap getSecondBitmap() {
        return secondBitmap;
    }

    public static Bitmap getThirdBitmap() {
        return thirdBitmap;
    }

    /**
     * Picks up image paths stored under src_gallery_path for the background and dst_gallery_path
     * for the foreground, and starts one load task per path found. It then writes null to the key,
     * which removes it, so the same path is not loaded again on the next resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            String srcSelectedPicturePath = PreferenceManager.getDefaultSharedPreferences(this).getString("src_gallery_path", null);
            if (srcSelectedPicturePath != null) {
                if (srcLoadTask != null) {
                    // cancel(true) stops the earlier task's onPostExecute from running, so a
                    // slower older load cannot overwrite the newer one.
                    srcLoadTask.cancel(true);
                    srcLoadTask = null;
                }
                srcLoadTask = new SrcGalleryLoadTask();
                srcLoadTask.execute(srcSelectedPicturePath);
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("src_gallery_path", null).apply();
            }
            String dstSelectedPicturePath = PreferenceManager.getDefaultSharedPreferences(this).getString("dst_gallery_path", null);
            if (dstSelectedPicturePath != null) {
                if (dstLoadTask != null) {
                    dstLoadTask.cancel(true);
                    dstLoadTask = null;
                }
                dstLoadTask = new DstGalleryLoadTask();
                dstLoadTask.execute(dstSelectedPicturePath);
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("dst_gallery_path", null).apply();
            }
        } catch (Exception e) {
            return;
        } catch (OutOfMemoryError e) {
            return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the flags without moving the panels. After resuming, the next thumbnail tap calls
        // setToOpen rather than scrollToExit.
        isBackgroundExpanded = false;
        isForegroundExpanded = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled tasks skip onPostExecute, so no load reaches the views after the screen is
        // destroyed.
        if (closeReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        }
        if (srcLoadTask != null) {
            srcLoadTask.cancel(true);
            srcLoadTask = null;
        }
        if (dstLoadTask != null) {
            dstLoadTask.cancel(true);
            dstLoadTask = null;
        }
    }

    /**
     * Loads the background from a path. Decoding runs on a worker thread in doInBackground, while
     * onPreExecute and onPostExecute run on the main thread and drive the spinner and the views.
     */
    final class SrcGalleryLoadTask extends AsyncTask<String, Bitmap, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            return loadBitmapFromPath(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            loadingView.stop();
            loadingView.setVisibility(View.GONE);
            if (bitmap != null) {
                if (bitmap != null) {
                    // Used as is when the image is not taller than wide; the portrait branch below
                    // replaces it.
                    backgroundBitmap = Bitmap.createBitmap(bitmap);
                    int p_w = bitmap.getWidth();
                    int p_h = bitmap.getHeight();
                    // The target is a square: both sides come from the screen width, matching the
                    // preview size set in onCreate.
                    int des_w = getResources().getDisplayMetrics().widthPixels;
                    int des_h = getResources().getDisplayMetrics().widthPixels;
                    if (p_h > p_w) {
                        // Width that keeps the aspect ratio at full square height. For example, a
                        // 1080 screen and a 3000x4000 image give 1080/(4000/3000) = 810, so
                        // cropRect spans x 135 to 945 and y 0 to 1080.
                        int ds_width = Math.round((des_w * 1f / (p_h * 1f / (p_w * 1f)) * 1f));
                        if (ds_width <= des_w) {
                            cropRect = new RectF((des_w - ds_width) / 2, 0, (des_w - ds_width) / 2 + ds_width, des_h);
                        } else {
                            float ds_width2 = des_w;
                            float ds_height = ds_width2 * 1f / p_w * 1f * p_h;
                            if (des_h <= p_h) {
                                cropRect = new RectF(0, (des_h - ds_height) / 2, ds_width2, (des_h - ds_height) / 2 + ds_height);
                            } else {
                                cropRect = new RectF(0, (des_h - ds_height) / 2, ds_width2, (des_h - ds_height) / 2 + ds_height);
                            }
                        }
                        // Draws the whole image scaled into cropRect on a new, transparent square,
                        // which leaves empty bars on the left and right. ARGB_4444 stores 2 bytes
                        // per pixel.
                        Bitmap canvasBitmap = Bitmap.createBitmap(des_w, des_h, Bitmap.Config.ARGB_4444);
                        Canvas destCanvas = new Canvas(canvasBitmap);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setDither(true);
                        paint.setFilterBitmap(true);
                        destCanvas.drawBitmap(bitmap, null, cropRect, paint);
                        backgroundBitmap = Bitmap.createBitmap(canvasBitmap);
                    } else {//宽大于高
                        cropRect = null;
                    }
                    exposureView.setBackgroundBitmap(backgroundBitmap);
                    // The scaled background sets exposureWidth, exposureHeight and composedBitmap;
                    // getScaledBitmap is called once for each.
                    exposureWidth = exposureView.getScaledBitmap(backgroundBitmap).getWidth();
                    exposureHeight = exposureView.getScaledBitmap(backgroundBitmap).getHeight();
                    composedBitmap = exposureView.getScaledBitmap(backgroundBitmap);

                    // Resets the preview transform after the new background is in place, as the
                    // list pick handler does.
                    exposureView.matrix.reset();
                    hasChanged = true;
                    backgroundImage.setImageBitmap(backgroundBitmap);
                } else {
                    Toast.makeText(DoubleExposureActivity.this, "Error!", Toast.LENGTH_LONG);
                }
            } else {
                // Reached whenever loading returned null, which includes every failure swallowed
                // in loadBitmapFromPath.
                ToastUtils.makeText(DoubleExposureActivity.this, R.string.error, 0).show();
            }
        }

        /**
         * On Android 10 and later this decodes through MediaStoreUtils. Earlier releases decode
         * the file directly and rotate it by the angle from ExifHelper. A null path, a file
         * decodeFile cannot read (the null bitmap then throws on getWidth) or running out of
         * memory all give null.
         */
        private Bitmap loadBitmapFromPath(String... params) {
            if (params[0] != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        return MediaStoreUtils.decodeBitmap(DoubleExposureActivity.this, params[0]);
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeFile(params[0]);
                        int rotationAngle = ExifHelper.getRotation(DoubleExposureActivity.this, params[0]);
                        // Rotate Bitmap
                        Matrix matrix = new Matrix();
                        // A 90 or 270 degree turn swaps width and height, and that decides the
                        // portrait test in onPostExecute.
                        matrix.postRotate(rotationAngle);
                        // Create rotated bitmap
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        return bitmap;
                    }
                } catch (Exception ex) {
                    return null;
                } catch (OutOfMemoryError ex) {
                    return null;
                }
            }
            return null;
        }
    }

    /**
     * Foreground counterpart of SrcGalleryLoadTask, with the same decoding and square fitting. It
     * updates only the foreground layer and its thumbnail, and leaves composedBitmap,
     * exposureWidth, exposureHeight and hasChanged as they were.
     */
    final class DstGalleryLoadTask extends AsyncTask<String, Bitmap, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return loadBitmapFromPath(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            loadingView.stop();
            loadingView.setVisibility(View.GONE);
            if (bitmap != null) {
                if (bitmap != null) {
                    int p_w = bitmap.getWidth();
                    int p_h = bitmap.getHeight();
                    int des_w = getResources().getDisplayMetrics().widthPixels;
                    int des_h = getResources().getDisplayMetrics().widthPixels;
                    foregroundBitmap = Bitmap.createBitmap(bitmap);
                    if (p_h > p_w) {
                        // Same square fit as the background task. For example, a 1000x2000 image
                        // on a 1080 screen gives width 540, centred from x 270 to 810.
                        int ds_width = Math.round((des_w * 1f / (p_h * 1f / (p_w * 1f)) * 1f));
                        if (ds_width <= des_w) {
                            cropRect = new RectF((des_w - ds_width) / 2, 0, (des_w - ds_width) / 2 + ds_width, des_h);
                        } else {
                            float ds_width2 = des_w;
                            float ds_height = ds_width2 * 1f / p_w * 1f * p_h;
                            if (des_h <= p_h) {
                                cropRect = new RectF(0, (des_h - ds_height) / 2, ds_width2, (des_h - ds_height) / 2 + ds_height);
                            } else {
                                cropRect = new RectF(0, (des_h - ds_height) / 2, ds_width2, (des_h - ds_height) / 2 + ds_height);
                            }
                        }

                        Bitmap canvasBitmap = Bitmap.createBitmap(des_w, des_h, Bitmap.Config.ARGB_4444);
                        Canvas destCanvas = new Canvas(canvasBitmap);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setDither(true);
                        paint.setFilterBitmap(true);
                        destCanvas.drawBitmap(bitmap, null, cropRect, paint);
                        foregroundBitmap = Bitmap.createBitmap(canvasBitmap);
                    } else {
                        // An image that is not taller than wide is applied at its decoded size and
                        // clears the shared cropRect.
                        cropRect = null;
                    }
                    exposureView.setForegroundBitmap(foregroundBitmap);
                    exposureView.matrix.reset();
                    foregroundImage.setImageBitmap(foregroundBitmap);
                } else {
                    Toast.makeText(DoubleExposureActivity.this, "Error!", Toast.LENGTH_LONG);
                }
            } else {
                ToastUtils.makeText(DoubleExposureActivity.this, R.string.error, 0).show();
            }
        }

        /**
         * Same decoding path and null results as the background task's loader.
         */
        private Bitmap loadBitmapFromPath(String... params) {
            if (params[0] != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        return MediaStoreUtils.decodeBitmap(DoubleExposureActivity.this, params[0]);
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeFile(params[0]);
                        int rotationAngle = ExifHelper.getRotation(DoubleExposureActivity.this, params[0]);
                        // Rotate Bitmap
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotationAngle);
                        // Create rotated bitmap
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        return bitmap;
                    }
                } catch (Exception ex) {
                    return null;
                } catch (OutOfMemoryError ex) {
                    return null;
                }
            }
            return null;
        }
    }

    /**
     * Handles two local broadcasts. close_more_list collapses whichever panels the flags mark as
     * open, and receiver_finish closes this screen with the exit animation. A null intent or a
     * missing action is ignored.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals("close_more_list")) {
                        if (isBackgroundExpanded) {
                            backgroundScrollLayout.scrollToExit();
                        }
                        if (isForegroundExpanded) {
                            foregroundScrollLayout.scrollToExit();
                        }

                    } else if (action.equals("receiver_finish")) {
                        finish();
                        overridePendingTransition(0, R.anim.activity_out);
                    }
                }
            }
        }
    };

    /**
     * The back key closes the screen with the same exit animation as the back button and consumes
     * the event. Other keys fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(0, R.anim.activity_out);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @param requestCode 0 主题
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request code 0 from openThemePage with RESULT_OK is handled. data must then be
        // non-null and carry an int extra named theme, which picks the source of both eleven-item
        // lists.
        new StringBuilder("onActivityResult: ").append(requestCode).append(" ").append(resultCode).append(" ").append(data);
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                if (exposureView != null) {
                    exposureView.matrix.reset();
                    exposureView.invalidate();
                }
                hasChanged = false;
                Bundle bundle = data.getExtras();
                themeIndex = bundle.getInt("theme");

                if (themeIndex != 0) {
                    String theme = "";
                    // Theme files live in double_exposure/<theme>/ under the app's external files
                    // directory. loadBitmapFile returns null for a missing file, so absent images
                    // become null list entries.
                    String rootName = getExternalFilesDir(null).getAbsolutePath() + File.separator + "double_exposure" + File.separator;
                    // Indexes 1 to 5 set the folder and the label. Any other nonzero index leaves
                    // theme empty, so the paths point directly under double_exposure.
                    switch (themeIndex) {
                        case 1:
                            theme = "fashion";
                            themeName.setText("Fashion");
                            break;
                        case 2:
                            theme = "graphic";
                            themeName.setText("Graphic");
                            break;
                        case 3:
                            theme = "neon_light";
                            themeName.setText("Neon Light");
                            break;
                        case 4:
                            theme = "travel";
                            themeName.setText("Travel");
                            break;
                        case 5:
                            theme = "vaporwave";
                            themeName.setText("Vaporwave");
                            break;
                    }
                    new StringBuilder("onActivityResult: ").append(themeIndex);
                    // Theme 3 reads JPEG foregrounds while every other theme reads PNG
                    // foregrounds; backgrounds are JPEG for all themes.
                    if (themeIndex == 3) {
                        Bitmap backgroundBitmap1 = loadBitmapFile(rootName + theme + File.separator + "background_1.jpg");
                        // Slot 1 is the bundled pic drawable, keeping position 1 as the picker
                        // slot that the item click handlers check.
                        Bitmap backgroundBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.pic);
                        Bitmap backgroundBitmap3 = loadBitmapFile(rootName + theme + File.separator + "background_2.jpg");
                        Bitmap backgroundBitmap4 = loadBitmapFile(rootName + theme + File.separator + "background_3.jpg");
                        Bitmap backgroundBitmap5 = loadBitmapFile(rootName + theme + File.separator + "background_4.jpg");
                        Bitmap backgroundBitmap6 = loadBitmapFile(rootName + theme + File.separator + "background_5.jpg");
                        Bitmap backgroundBitmap7 = loadBitmapFile(rootName + theme + File.separator + "background_6.jpg");
                        Bitmap backgroundBitmap8 = loadBitmapFile(rootName + theme + File.separator + "background_7.jpg");
                        Bitmap backgroundBitmap9 = loadBitmapFile(rootName + theme + File.separator + "background_8.jpg");
                        Bitmap backgroundBitmap10 = loadBitmapFile(rootName + theme + File.separator + "background_9.jpg");
                        Bitmap backgroundBitmap11 = loadBitmapFile(rootName + theme + File.separator + "background_10.jpg");
                        // Local array that shadows the field; setBackgroundBitmaps copies its
                        // entries into the field list.
                        Bitmap[] backgroundBitmaps = {
                                backgroundBitmap1,
                                backgroundBitmap2,
                                backgroundBitmap3,
                                backgroundBitmap4,
                                backgroundBitmap5,
                                backgroundBitmap6,
                                backgroundBitmap7,
                                backgroundBitmap8,
                                backgroundBitmap9,
                                backgroundBitmap10,
                                backgroundBitmap11};
                        setBackgroundBitmaps(backgroundBitmaps);

                        Bitmap foregroundBitmap1 = loadBitmapFile(rootName + theme + File.separator + "foreground_1.jpg");
                        Bitmap foregroundBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.pic);
                        Bitmap foregroundBitmap3 = loadBitmapFile(rootName + theme + File.separator + "foreground_2.jpg");
                        Bitmap foregroundBitmap4 = loadBitmapFile(rootName + theme + File.separator + "foreground_3.jpg");
                        Bitmap foregroundBitmap5 = loadBitmapFile(rootName + theme + File.separator + "foreground_4.jpg");
                        Bitmap foregroundBitmap6 = loadBitmapFile(rootName + theme + File.separator + "foreground_5.jpg");
                        Bitmap foregroundBitmap7 = loadBitmapFile(rootName + theme + File.separator + "foreground_6.jpg");
                        Bitmap foregroundBitmap8 = loadBitmapFile(rootName + theme + File.separator + "foreground_7.jpg");
                        Bitmap foregroundBitmap9 = loadBitmapFile(rootName + theme + File.separator + "foreground_8.jpg");
                        Bitmap foregroundBitmap10 = loadBitmapFile(rootName + theme + File.separator + "foreground_9.jpg");
                        Bitmap foregroundBitmap11 = loadBitmapFile(rootName + theme + File.separator + "foreground_10.jpg");
                        Bitmap[] foregroundBitmaps = {
                                foregroundBitmap1,
                                foregroundBitmap2,
                                foregroundBitmap3,
                                foregroundBitmap4,
                                foregroundBitmap5,
                                foregroundBitmap6,
                                foregroundBitmap7,
                                foregroundBitmap8,
                                foregroundBitmap9,
                                foregroundBitmap10,
                                foregroundBitmap11};
                        setForegroundBitmaps(foregroundBitmaps);
                        // The thumbnails decode the first files again instead of reusing entry 0
                        // of the lists.
                        backgroundImage.setImageBitmap(loadBitmapFile(rootName + theme + File.separator + "background_1.jpg"));
                        foregroundImage.setImageBitmap(loadBitmapFile(rootName + theme + File.separator + "foreground_1.jpg"));

                    } else {
                        Bitmap backgroundBitmap1 = loadBitmapFile(rootName + theme + File.separator + "background_1.jpg");
                        Bitmap backgroundBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.pic);
                        Bitmap backgroundBitmap3 = loadBitmapFile(rootName + theme + File.separator + "background_2.jpg");
                        Bitmap backgroundBitmap4 = loadBitmapFile(rootName + theme + File.separator + "background_3.jpg");
                        Bitmap backgroundBitmap5 = loadBitmapFile(rootName + theme + File.separator + "background_4.jpg");
                        Bitmap backgroundBitmap6 = loadBitmapFile(rootName + theme + File.separator + "background_5.jpg");
                        Bitmap backgroundBitmap7 = loadBitmapFile(rootName + theme + File.separator + "background_6.jpg");
                        Bitmap backgroundBitmap8 = loadBitmapFile(rootName + theme + File.separator + "background_7.jpg");
                        Bitmap backgroundBitmap9 = loadBitmapFile(rootName + theme + File.separator + "background_8.jpg");
                        Bitmap backgroundBitmap10 = loadBitmapFile(rootName + theme + File.separator + "background_9.jpg");
                        Bitmap backgroundBitmap11 = loadBitmapFile(rootName + theme + File.separator + "background_10.jpg");
                        Bitmap[] backgroundBitmaps = {
                                backgroundBitmap1,
                                backgroundBitmap2,
                                backgroundBitmap3,
                                backgroundBitmap4,
                                backgroundBitmap5,
                                backgroundBitmap6,
                                backgroundBitmap7,
                                backgroundBitmap8,
                                backgroundBitmap9,
                                backgroundBitmap10,
                                backgroundBitmap11};
                        setBackgroundBitmaps(backgroundBitmaps);

                        Bitmap foregroundBitmap1 = loadBitmapFile(rootName + theme + File.separator + "foreground_1.png");
                        Bitmap foregroundBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.pic);
                        Bitmap foregroundBitmap3 = loadBitmapFile(rootName + theme + File.separator + "foreground_2.png");
                        Bitmap foregroundBitmap4 = loadBitmapFile(rootName + theme + File.separator + "foreground_3.png");
                        Bitmap foregroundBitmap5 = loadBitmapFile(rootName + theme + File.separator + "foreground_4.png");
                        Bitmap foregroundBitmap6 = loadBitmapFile(rootName + theme + File.separator + "foreground_5.png");
                        Bitmap foregroundBitmap7 = loadBitmapFile(rootName + theme + File.separator + "foreground_6.png");
                        Bitmap foregroundBitmap8 = loadBitmapFile(rootName + theme + File.separator + "foreground_7.png");
                        Bitmap foregroundBitmap9 = loadBitmapFile(rootName + theme + File.separator + "foreground_8.png");
                        Bitmap foregroundBitmap10 = loadBitmapFile(rootName + theme + File.separator + "foreground_9.png");
                        Bitmap foregroundBitmap11 = loadBitmapFile(rootName + theme + File.separator + "foreground_10.png");
                        Bitmap[] foregroundBitmaps = {
                                foregroundBitmap1,
                                foregroundBitmap2,
                                foregroundBitmap3,
                                foregroundBitmap4,
                                foregroundBitmap5,
                                foregroundBitmap6,
                                foregroundBitmap7,
                                foregroundBitmap8,
                                foregroundBitmap9,
                                foregroundBitmap10,
                                foregroundBitmap11};
                        setForegroundBitmaps(foregroundBitmaps);
                        backgroundImage.setImageBitmap(loadBitmapFile(rootName + theme + File.separator + "background_1.jpg"));
                        foregroundImage.setImageBitmap(loadBitmapFile(rootName + theme + File.separator + "foreground_1.png"));
                    }
                } else {
                    // Index 0 restores the built-in drawables and the thumbnails that onCreate
                    // starts with.
                    themeName.setText("Original");
                    loadForegroundResources(foregroundDrawableArr);
                    loadBackgroundResources(backgroundDrawableArr);
                    backgroundImage.setImageResource(R.drawable.scenery_1);
                    foregroundImage.setImageResource(R.drawable.border_1);
                }
                // New adapters are needed because the old ones still hold copies of the previous
                // lists.
                backgroundAdapter = new BackgroundListAdapter(backgroundBitmaps);
                backgroundList.setAdapter(backgroundAdapter);
                foregroundAdapter = new ForegroundListAdapter(foregroundBitmaps);
                foregroundList.setAdapter(foregroundAdapter);
                // Both layers and the tracked bitmaps switch to entry 0 of the refilled lists.
                exposureView.setBackgroundBitmap(backgroundBitmaps.get(0));
                exposureView.setForegroundBitmap(foregroundBitmaps.get(0));
                backgroundBitmap = backgroundBitmaps.get(0);
                foregroundBitmap = foregroundBitmaps.get(0);
            }
        }
    }

    /**
     * Decodes a file from disk, and try-with-resources closes the stream. It returns null when the
     * file cannot be opened or read, and decodeStream itself gives null for data it cannot decode.
     */
    private static Bitmap loadBitmapFile(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /* 打开主题页面 */
    private void openThemePage() {
        // Request code 0 is the value onActivityResult checks to recognise the theme page's
        // result.
        startActivityForResult(new Intent(this, ThemeDownActivity.class), 0);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
    }
}
