/*
 * Runs a photo collage editor that lays one to nine chosen pictures into one of three canvases:
 * grid layouts in PuzzleView, a free arrangement in FreePuzzleView and path-shaped layouts in
 * FreePathView, with editMode naming the visible one. onCreate decodes the pictures, synchronously
 * after a photo capture or on a worker thread that reports back by local broadcast, and
 * setupPuzzle then hands the same bitmaps to all three canvases. Tool fragments drive the activity
 * through two local broadcast receivers, and a floating dialog offers replace, rotate and flip for
 * the tapped piece. Saving captures the workplace view, scales it and writes it on an AsyncTask
 * before opening ShareActivity.
 */
package com.telvivo.photolib.collage;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ShareActivity;
import com.base.common.check.ExifHelper;
import com.base.common.check.FileProviderAuthority;
import com.base.common.check.LogUtil;
import com.base.common.check.MediaStoreUtils;
import com.base.common.check.ResolutionHelper;
import com.base.common.check.TextChecks;
import com.base.common.helper.AdHelper;
import com.base.common.imageanim.MySeekBarView;
import com.base.common.loading.LoadingDialog;
import com.base.common.loading.RotateLoading;
import com.base.common.save.ResolutionOption;
import com.base.common.save.SaveCallback;
import com.base.common.save.SaveDialog;
import com.base.common.save.SaveOption;
import com.base.common.toast.ToastUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.UriUtils;
import com.bumptech.glide.Glide;
import com.telvivo.photolib.R;
import com.telvivo.photolib.FreePath.FreePathItem;
import com.telvivo.photolib.FreePath.FreePathLoader;
import com.telvivo.photolib.FreePath.FreePathView;
import com.telvivo.photolib.FreePath.model.CollageLayoutModel;
import com.telvivo.photolib.FreePath.model.CollageLayoutPiece;
import com.telvivo.photolib.FreePath.tools.LayoutFilter;
import com.telvivo.photolib.FreePath.tools.PathPoint;
import com.telvivo.photolib.FreePath.tools.PolygonUtils;
import com.telvivo.photolib.FreePuzzle.FreePuzzleItem;
import com.telvivo.photolib.FreePuzzle.FreePuzzleView;
import com.telvivo.photolib.collage.adapt.BottomGalleryAdapter;
import com.telvivo.photolib.collage.fragment.AddTagFragment;
import com.telvivo.photolib.collage.fragment.AddTextFragment;
import com.telvivo.photolib.collage.fragment.BackgroundFragment;
import com.telvivo.photolib.collage.fragment.BorderFragment;
import com.telvivo.photolib.collage.fragment.DoodleFragment;
import com.telvivo.photolib.collage.fragment.FilterListFragment;
import com.telvivo.photolib.collage.fragment.MainMenuFragment;
import com.telvivo.photolib.collage.fragment.RatioFragment;
import com.telvivo.photolib.collage.fragment.StirckerFragment;
import com.telvivo.photolib.collage.view.SquareImageView;
import com.telvivo.photolib.collage.view.StickerView;
import com.telvivo.photolib.collage.view.TextStickerView;
import com.telvivo.photolib.puzzle.PuzzleLayout;
import com.telvivo.photolib.puzzle.PuzzlePiece;
import com.telvivo.photolib.puzzle.PuzzleView;
import com.telvivo.photolib.puzzle.layout.LayoutTemplates;
import com.telvivo.photolib.puzzle.model.Line;
import com.telvivo.photolib.puzzle.model.PieceGeometry;
import com.telvivo.photolib.storage.ImageFileFactory;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.brinelin.imageeditlibrary.editimage.bitmap.BitmapUtils;
import com.brinelin.imageeditlibrary.editimage.view.CustomViewPager;
import com.brinelin.imageeditlibrary.editimage.view.DoodleView;
import com.brinelin.imageeditlibrary.editimage.view.tag.Tag;
import com.brinelin.imageeditlibrary.editimage.view.tag.TagStickerView;
import com.valsadex.funny.editimagesingleselector.ImageSingleSelectorActivity;
import com.valsadex.funny.editimagesingleselector.util.DensityUtils;
import com.valsadex.funny.imageselector.ImageSelectorActivity;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * currentMode, viewPager, actionBarLayout, primaryLabel, primaryIcon, secondaryIcon, stickerView,
 * resultBitmap, originalBitmap and topContainer are used here without being declared, so they come
 * from BaseCommonActivity. currentMode 0 is the main tool page, and cancelCurrentEdit shows what 1
 * to 8 mean: 1 text, 2 sticker, 3 doodle, 4 background, 5 border, 6 ratio, 7 tag, 8 filter.
 */
public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener {
    /**
     * Set at the start of onCreate and set back to null in onDestroy, so other classes can reach
     * the running editor through it only between those two points.
     */
    public static PuzzleActivity instance = null;

    /**
     * Starts the editor for a result with request code 19. The paths go under "picture_data" and
     * their count under "picture_size", the two extras onCreate reads back. A null list only shows
     * a toast and starts nothing; an empty list is still launched with a count of 0.
     */
    public static void launch(Activity activity, ArrayList<String> picturePaths) {
        if (picturePaths == null) {
            ToastUtils.makeText(activity, R.string.no_choose, 0).show();
            return;
        }
        Intent intent = new Intent(activity, PuzzleActivity.class);
        intent.putStringArrayListExtra("picture_data", picturePaths);
        intent.putExtra("picture_size", picturePaths.size());
        activity.startActivityForResult(intent, 19);
    }

    public RecyclerView puzzleList;
    public LinearLayout puzzlePanel;
    private LinearLayoutManager puzzleLayoutManager;
    private PuzzleAdapter puzzleAdapter;

    private SquareImageView freePuzzleButton;

    /**
     * Path layouts whose piece count suits pictureCount, filtered out of layoutModelCache; the
     * first entry is shown when the path canvas is first built.
     */
    private List<CollageLayoutModel> layoutModels;
    public RecyclerView freePathList;
    private FreePathAdapter freePathAdapter;
    /**
     * Every path layout returned by FreePathLoader. It stays null if loading throws, and
     * setupFreePath filters it again on each setup.
     */
    private ArrayList<CollageLayoutModel> layoutModelCache;
    /**
     * Path layout shown in freePathView, replaced when a thumbnail in freePathList is tapped.
     */
    private CollageLayoutModel currentLayoutModel;
    private BottomGalleryAdapter bottomGalleryAdapter;

    /**
     * The three canvases share the workplace. The listeners and applyEditMode show one and hide
     * the other two, and editMode records which one is visible.
     */
    public PuzzleView puzzleView;
    public FreePuzzleView freePuzzleView;
    public FreePathView freePathView;

    /** 拼图模式：0 = 拼图，1 = 自由拼图，2 = 自由画布 */
    public int editMode = 0;

    /**
     * Grid layout shown in puzzleView, rebuilt by CollageLayoutFactory from pictureCount and the
     * tapped thumbnail index. PuzzlePieceListener reads its area bounds to place the piece menu.
     */
    PuzzleLayout puzzleLayout;

    /** 相册选择页传入的图片列表大小 */
    int pictureCount;

    /** 进入模式，1 = 自由拼图 */
    private int status;

    /** 拼图比例 */
    private float ratio;

    /** 拼图工作区布局 */
    public FrameLayout workplaceLayout;

    /**
     * True while the filter tool is open. It blocks bitmap swaps and keeps the piece menu from
     * opening. It is set from the tool name in receiver_btn_click_collage and cleared when mode 8
     * is committed or cancelled.
     */
    private boolean isFilterActive;

    /** 启动标识，take_photo 表示拍照后进入 */
    private String launchFlag;

    /** 返回按钮 */
    private ImageView backButton;

    /**
     * Hidden while a tool panel is open and shown again by both commit and cancel, so a save
     * cannot start from inside a tool through this button.
     */
    private TextView saveButton;

    /**
     * Started in onCreate and stopped once the pictures are laid out, after at least the remaining
     * delay milliseconds.
     */
    RotateLoading loadingView;

    public AddTextFragment addTextFragment;
    public MainMenuFragment mainMenuFragment;
    public StirckerFragment stickerFragment;

    public DoodleFragment doodleFragment;

    public GestureFrameLayout gestureLayout;
    public DoodleView doodleView;
    public BackgroundFragment backgroundFragment;
    public BorderFragment borderFragment;
    public RatioFragment ratioFragment;

    /**
     * Registered in onCreate for eleven actions and removed in onDestroy. LocalBroadcastManager
     * delivers on the main thread, so the view work below runs on the UI thread even when the
     * worker thread sends the load result.
     */
    private BroadcastReceiver collageReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (action.equals("receiver_btn_click_collage")) {
                try {
                    String btnName = intent.getStringExtra("btn_name");
                    showEditPanel(btnName);
                    saveButton.setVisibility(View.GONE);

                    // The tool arrives as its display text, so the filter tool is recognised only
                    // when the name equals the R.string.fliter text exactly; any other name turns
                    // the filter flag off.
                    if (btnName.equals(getResources().getString(R.string.fliter))) {
                        isFilterActive = true;
                    } else {
                        isFilterActive = false;
                    }
                } catch (Exception ignore) {
                }
            } else if (action.equals("receiver_finish")) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            } else if (action.equals("receiver_puzzle_item_click")) {
                if (freePuzzleChoose != null) {
                    freePuzzleChoose.setVisibility(View.GONE);
                }
                if (freePathAdapter != null) {
                    freePathAdapter.resetSelection();
                }
            } else if (action.equals("receiver_free_path_item_click")) {
                // The mirror case for a path thumbnail tap: the free-arrangement mark is hidden
                // and the grid list selection cleared.
                if (freePuzzleChoose != null) {
                    freePuzzleChoose.setVisibility(View.GONE);
                }
                if (puzzleAdapter != null) {
                    puzzleAdapter.clearSelection();
                }
            } else if (action.equals("receiver_switch_bitmap")) {
                // Skip swap operation when only 1 image is selected or filter is active
                if (isFilterActive || pictureCount == 1) {
                    return;
                }

                // Both positions default to 0 when the extra is missing; swapping 0 with 0
                // rewrites the same slot with the same bitmap.
                int replacePosition = intent.getIntExtra("switch_bitmap_replace", 0);
                int willReplacePosition = intent.getIntExtra("switch_bitmap_will_replace", 0);

                // Validate positions
                if (bitmaps.size() > 0 && bitmaps.size() > replacePosition && bitmaps.size() > willReplacePosition) {
                    // 1. Store original bitmaps
                    Bitmap srcBitmap = bitmaps.get(replacePosition);
                    // Both bitmaps are read before any write, because the views and lists are
                    // updated in place. E.g. swapping 0 and 2 gives slot 0 the old bitmap 2 and
                    // slot 2 the old bitmap 0, in all three canvases and all three lists.
                    Bitmap desBitmap = bitmaps.get(willReplacePosition);

                    // 2. Update views with swapped bitmaps
                    setBitmapAt(replacePosition, desBitmap);
                    setBitmapAt(willReplacePosition, srcBitmap);

                    // 3. Update bitmaps list
                    bitmaps.set(replacePosition, desBitmap);
                    bitmaps.set(willReplacePosition, srcBitmap);

                    // 4. Update preview bitmaps list
                    previewBitmaps.set(replacePosition, Bitmap.createBitmap(desBitmap));
                    // The preview and original lists are indexed by layout slot like the canvases,
                    // and each swapped slot gets a bitmap made with Bitmap.createBitmap from the
                    // swapped bitmap.
                    previewBitmaps.set(willReplacePosition, Bitmap.createBitmap(srcBitmap));

                    // 5. Update original bitmaps list
                    originalBitmaps.set(replacePosition, Bitmap.createBitmap(desBitmap));
                    originalBitmaps.set(willReplacePosition, Bitmap.createBitmap(srcBitmap));
                }
            } else if (action.equals("finish_activity")) {
                finish();
            } else if (action.equals("receiver_load_bitmap_finished")) {
                // setupPuzzle runs here only after the worker thread has filled the lists, since
                // it hands those bitmaps to every canvas.
                setupPuzzle();

                // 统一等待 delay 毫秒之后再关闭 Loading
                int elapsedTime = (int) (System.currentTimeMillis() - startTime);
                // delay becomes what remains of the minimum spinner time. With delay 1000, a load
                // taking 300 ms waits 700 more and one taking 1500 ms waits 0. The field itself is
                // overwritten, so any later use sees the reduced value.
                delay = elapsedTime > delay ? 0 : delay - elapsedTime;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadingView.stop();
                        } catch (Exception e) {
                        }
                    }
                }, delay);
            } else if (action.equals("receiver_error")) {
                // Sent by the worker thread when decoding throws or runs out of memory. It shows a
                // toast, backs out of any open tool and closes the piece menu if it is showing.
                ToastUtils.makeText(PuzzleActivity.this, R.string.error, 0).show();
                cancelCurrentEdit();
                if (menuDialog != null && menuDialog.isShowing()) {
                    menuDialog.dismiss();
                }
            } else if (action.equals("receiver_back_to_main")) {
                // Returns to the main tool page: mode 0, pager page 0, commit icon hidden, and the
                // submenu bar swapped back for the layout panel with an empty title.
                currentMode = 0;
                viewPager.setCurrentItem(0);
                secondaryIcon.setVisibility(View.GONE);

                // 隐藏子菜单栏，显示主菜单
                actionBarLayout.setVisibility(View.GONE);
                puzzlePanel.setVisibility(View.VISIBLE);

                primaryLabel.setText("");
            } else if (action.equals("receiver_show_addtagfragment")) {
                // Acts only when the tag tool is not already visible and the main page is active.
                // openTagMenu is looked up by name and made accessible before it is invoked. If
                // the lookup or the call fails, nothing happens, and the panel title changes only
                // after a successful call.
                if (!addTagFragment.isVisible() && currentMode == 0) {
                    try {
                        Method method = MainMenuFragment.class.getDeclaredMethod("openTagMenu");
                        method.setAccessible(true);
                        try {
                            method.invoke(mainMenuFragment);
                            showEditPanel(getResources().getString(R.string.tag));
                        } catch (IllegalAccessException e2) {
                        } catch (InvocationTargetException e3) {
                        }
                    } catch (NoSuchMethodException e4) {
                    }
                }
            } else if (action.equals("update_filter_thumbnail_status")) {
                // Only while the filter tool is open: the fragment's tab is reselected, its
                // adapters are stopped and selectedPosition is reset to -1, which the commit path
                // also uses for no filter chosen.
                if (isFilterActive) {
                    filterListFragment.reselectTab();
                    filterListFragment.stopAdapters();
                    filterListFragment.selectedPosition = -1;
                }
            }
        }

        // Swaps the layout panel for the submenu bar titled with the tool name; hideBottomPanel
        // does the reverse.
        private void showEditPanel(String activeFragmentName) {
            actionBarLayout.setVisibility(View.VISIBLE);
            primaryLabel.setText(activeFragmentName);
            puzzlePanel.setVisibility(View.GONE);
        }
    };

    /**
     * Floating per-piece menu holding the camera, album, rotate, mirror and flip buttons. Its
     * window and layout params are kept so the piece listeners can move it to the tapped piece
     * before each show.
     */
    private View menuView;
    private AlertDialog menuDialog;
    private Window menuWindow;
    private WindowManager.LayoutParams menuLayoutParams;

    /**
     * Menu size in pixels, used to centre the menu over a piece or to keep it inside the free
     * canvas.
     */
    private float menuWidth, menuHeight;

    /**
     * Added to every menu y, because piece coordinates are measured inside the workplace while the
     * dialog window is placed on the whole screen below the title bar.
     */
    private float titleBarHeight;
    /**
     * Gives the timestamp in every IMG_ file name: a four-digit year, month and day, an
     * underscore, then hour, minute and second.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /** 保存图片的路径 */
    private String savePath;

    /** 拍照返回的图片路径 */
    private String captureFilePath;

    // 自由拼图选中标记
    private ImageView freePuzzleChoose;

    /**
     * Target of the camera capture. onActivityResult reads it, a successful save deletes it, and
     * onDestroy deletes any file still left.
     */
    private File cameraFile;
    /** 选择的照片路径 */
    public ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * One decoded bitmap per loaded path, in path order, feeding every canvas. previewBitmaps and
     * originalBitmaps instead have one entry per layout slot, so for a single picture they hold
     * two entries while this list holds one.
     */
    public List<Bitmap> bitmaps = new ArrayList<>();

    /**
     * Shared by every decode in this class. onCreate sets inSampleSize to 2, which halves width
     * and height (a 4000x3000 photo decodes at 2000x1500). The capture path changes inSampleSize
     * and inJustDecodeBounds on this same object, and later album or camera replacements reuse
     * whatever it was left with.
     */
    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    /** 图片操作弹窗按钮 */
    private LinearLayout cameraButton, albumButton, rotateButton, mirrorButton, reversalButton;

    public LinearLayout filterSeekBarLayout;
    public FrameLayout filterAlphaTouchLayout;
    public TextView filterAlphaText;
    public SeekBar filterAlphaSeekBar;

    /** 拼图全局边框宽度(dp) */
    public int borderWidth = SizeUtils.dp2px(1.0F);

    /** 拼图全局圆角半径(dp) */
    public int circleRadius = 0;

    /** 拼图全局阴影半径(dp) */
    public int shadowRadius = 5;

    /** 加载动画最短展示时长(ms) */
    private int delay = 1000;

    /** 保存分辨率的最大宽度 */
    private int maxSize = 1280;

    /** 文字、贴纸 */
    public StickerView stickerView2;
    public TextStickerView textStickerView;
    public AddTagFragment addTagFragment;

    /** 滤镜特效 */
    public FilterListFragment filterListFragment;
    /** The filter page's mark over the chosen cell, its layer, and the tool bar's visibility while the page is open */
    public ImageView selectedMaskView;
    public FrameLayout maskLayout;
    public int editBarVisibility;

    /** 画笔粗细进度条 */
    public LinearLayout strokeWidthLayout;
    public FrameLayout strokeWidthTouchLayout;
    public MySeekBarView strokeWidthSeekBar;

    /**
     * Per-slot lists kept in step with the canvases by the swap handler and onActivityResult; for
     * one picture both slots 0 and 1 are filled.
     */
    public List<Bitmap> previewBitmaps = new ArrayList<>();
    public List<Bitmap> originalBitmaps = new ArrayList<>();
    /**
     * Last fill chosen by the background tool: 0 gives plain white, any other value loads the
     * picture at bgFilePath.
     */
    int bgFillPosition;
    String bgFilePath;
    /**
     * Snapshot of puzzleView's background taken on receiver_background_save_bg and put back on all
     * three canvases on restore, so cancelling the background tool can return to it.
     */
    private Drawable savedBackground;
    /**
     * Time onCreate began, used to keep the spinner up for at least delay milliseconds in total.
     */
    private long startTime;

    /**
     * Only one save runs at a time: startSave cancels a previous task before starting a new one,
     * and onPause cancels it.
     */
    SaveImageTask saveTask;
    /**
     * Chosen in a SaveDialog callback, read by prepareSaveBitmap and the save task, and cleared
     * when the task finishes.
     */
    SaveOption saveOption;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Any exception or out-of-memory error during setup finishes the activity with an error
        // toast.
        try {
            super.onCreate(savedInstanceState);
            instance = this;
            startTime = System.currentTimeMillis();

            // picture_size falls back to 1 when absent. status 1 opens the free arrangement first,
            // ratio 0 keeps the workplace as laid out, and the flag "take_photo" selects the
            // synchronous decode of a single captured photo.
            pictureCount = getIntent().getIntExtra("picture_size", 1);
            selectedPaths = getIntent().getStringArrayListExtra("picture_data");
            status = getIntent().getIntExtra("status", 0);
            ratio = getIntent().getFloatExtra("ratio", 0.0F);
            launchFlag = getIntent().getStringExtra("flag");
            setContentView(R.layout.activity_puzzle_ratio);

            // topContainer and workplaceLayout are both set to the R.id.fl_workplace view; the
            // save progress dialog is attached to topContainer.
            topContainer = (FrameLayout) findViewById(R.id.fl_workplace);

            // 加载中界面
            loadingView = (RotateLoading) findViewById(R.id.loading_image);
            loadingView.start();

            // 图片操作弹窗
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
            menuView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_collage_btn, null, false);
            menuDialog = builder.setView(menuView).create();

            // The menu window's gravity is set once here; after that the piece listeners only
            // change x and y and reapply the params before each show.
            menuWindow = menuDialog.getWindow();
            if (menuWindow != null) {
                menuWindow.setGravity(51);
            }
            menuLayoutParams = menuWindow.getAttributes();
            // getDimension returns pixels for the current density, matching the window coordinates
            // these sizes are mixed with.
            menuWidth = getResources().getDimension(R.dimen.dialog_collage_btn_width);
            menuHeight = getResources().getDimension(R.dimen.dialog_collage_btn_height);
            titleBarHeight = (float) getResources().getDimensionPixelSize(R.dimen.title_bar_height);

            // Every action the tool fragments and the decode thread send to collageReceiver; an
            // action missing here would never reach it.
            IntentFilter collageFilter = new IntentFilter();
            collageFilter.addAction("receiver_btn_click_collage");
            collageFilter.addAction("receiver_finish");
            collageFilter.addAction("receiver_puzzle_item_click");
            collageFilter.addAction("receiver_free_path_item_click");
            collageFilter.addAction("receiver_switch_bitmap");
            collageFilter.addAction("finish_activity");
            collageFilter.addAction("receiver_load_bitmap_finished");
            collageFilter.addAction("receiver_error");
            collageFilter.addAction("receiver_back_to_main");
            collageFilter.addAction("receiver_show_addtagfragment");
            collageFilter.addAction("update_filter_thumbnail_status");
            LocalBroadcastManager.getInstance(this).registerReceiver(collageReceiver, collageFilter);

            // Background tool actions go to a second receiver, also removed in onDestroy.
            IntentFilter backgroundFilter = new IntentFilter();
            backgroundFilter.addAction("receiver_background_set_color");
            backgroundFilter.addAction("receiver_background_set_fill");
            backgroundFilter.addAction("receiver_background_save_bg");
            backgroundFilter.addAction("receiver_background_restore_bg");
            LocalBroadcastManager.getInstance(this).registerReceiver(backgroundReceiver, backgroundFilter);

            backButton = (ImageView) findViewById(R.id.back_up);
            saveButton = (TextView) findViewById(R.id.save);
            workplaceLayout = (FrameLayout) findViewById(R.id.fl_workplace);

            // Fragments are created here, before the pager adapter can show them, so views that
            // need them can get references at once, e.g. the text sticker view and the tag view's
            // controller.
            addTextFragment = AddTextFragment.newInstance();
            textStickerView = (TextStickerView) findViewById(R.id.textStickerView_collage);
            textStickerView.setAddTextFragment(addTextFragment);
            stickerFragment = StirckerFragment.newInstance();
            stickerView2 = (StickerView) findViewById(R.id.sticker_panel_collage);
            doodleFragment = DoodleFragment.newInstance();
            gestureLayout = (GestureFrameLayout) findViewById(R.id.doodle_gestureView);
            doodleView = (DoodleView) findViewById(R.id.custom_paint_view_collage);
            doodleView.isCollageMode = true;
            backgroundFragment = BackgroundFragment.newInstance();
            borderFragment = BorderFragment.newInstance();
            ratioFragment = RatioFragment.newInstance();
            addTagFragment = AddTagFragment.newInstance();
            addTagFragment.editActivity = this;
            addTagFragment.activity = this;
            stickerView = (TagStickerView) findViewById(R.id.tag_sticker_collage);
            stickerView.setController(addTagFragment);
            filterListFragment = FilterListFragment.newInstance();
            filterListFragment.attachActivity(this);
            mainMenuFragment = MainMenuFragment.newInstance();

            // 画笔粗细进度条
            strokeWidthLayout = (LinearLayout) findViewById(R.id.paint_stokewidth_seekbar_layout);
            strokeWidthTouchLayout = (FrameLayout) findViewById(R.id.paint_stokewidth_seekbar_touch_layout);
            strokeWidthSeekBar = (MySeekBarView) findViewById(R.id.paint_stokewidth_seekbar);

            // 滤镜特效强度设置
            filterSeekBarLayout = (LinearLayout) findViewById(R.id.filter_seekbar_layout);
            filterAlphaTouchLayout = (FrameLayout) findViewById(R.id.filter_alpha_seekbar_touch_layout);
            filterAlphaText = (TextView) findViewById(R.id.filter_alpha_text);
            filterAlphaSeekBar = (SeekBar) findViewById(R.id.filter_alpha_seekbar);
            maskLayout = (FrameLayout) findViewById(R.id.filter_mask_layout);
            selectedMaskView = (ImageView) findViewById(R.id.filter_selected_mask);

            // 底部动态工具栏
            viewPager = (CustomViewPager) findViewById(R.id.bottom_gallery_collage);
            // Page 0 of this pager is the main tool page that commit and receiver_back_to_main
            // return to.
            bottomGalleryAdapter = new BottomGalleryAdapter(getSupportFragmentManager(), this);
            viewPager.setAdapter(bottomGalleryAdapter);

            actionBarLayout = (RelativeLayout) findViewById(R.id.bottom_btn_layout_collage);
            primaryLabel = (TextView) findViewById(R.id.current_edit_name_collage);
            primaryIcon = (ImageView) findViewById(R.id.btn_exit_collage);
            secondaryIcon = (ImageView) findViewById(R.id.btn_commit_collage);

            // 图片操作弹窗按钮
            cameraButton = (LinearLayout) menuView.findViewById(R.id.btn_camera);
            albumButton = (LinearLayout) menuView.findViewById(R.id.btn_album);
            rotateButton = (LinearLayout) menuView.findViewById(R.id.btn_rotate);
            mirrorButton = (LinearLayout) menuView.findViewById(R.id.btn_mirror);
            reversalButton = (LinearLayout) menuView.findViewById(R.id.btn_reversal);

            puzzlePanel = (LinearLayout) findViewById(R.id.ll_puzzle_panel);
            puzzleView = (PuzzleView) findViewById(R.id.puzzle_view);
            puzzleList = (RecyclerView) findViewById(R.id.puzzle_list);
            puzzleLayoutManager = new LinearLayoutManager(this);
            puzzleLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            puzzleList.setLayoutManager(puzzleLayoutManager);
            puzzleAdapter = new PuzzleAdapter(this);
            // These options affect only the thumbnails in the grid list; the grid canvas itself
            // has its borders turned off below.
            puzzleAdapter.needDrawPathBorder = true;// 是否绘制边框
            puzzleAdapter.needDrawOuterBorder = true;// 是否绘制边框
            puzzleAdapter.borderStrokeWidth = DensityUtils.dpToPx(getApplicationContext(), 1.0F);// 边框宽度(像素)
            puzzleList.setAdapter(puzzleAdapter);

            // 按图片数量加载拼图布局（单张图片使用两格布局）
            List<PuzzleLayout> layouts = new ArrayList<>();
            // Counts 1 and 2 both load the two-area templates, so a single picture fills two
            // areas. A count of 0 or above 9 leaves the list empty.
            switch (pictureCount) {
                case 1:
                    layouts.addAll(LayoutTemplates.getLayouts(2));
                    break;
                case 2:
                    layouts.addAll(LayoutTemplates.getLayouts(2));
                    break;
                case 3:
                    layouts.addAll(LayoutTemplates.getLayouts(3));
                    break;
                case 4:
                    layouts.addAll(LayoutTemplates.getLayouts(4));
                    break;
                case 5:
                    layouts.addAll(LayoutTemplates.getLayouts(5));
                    break;
                case 6:
                    layouts.addAll(LayoutTemplates.getLayouts(6));
                    break;
                case 7:
                    layouts.addAll(LayoutTemplates.getLayouts(7));
                    break;
                case 8:
                    layouts.addAll(LayoutTemplates.getLayouts(8));
                    break;
                case 9:
                    layouts.addAll(LayoutTemplates.getLayouts(9));
                    break;
                default:
                    break;
            }
            // No thumbnail is highlighted until setupAssistant taps the first one after setup.
            puzzleAdapter.layouts = layouts;
            puzzleAdapter.selectedLayout = null;
            puzzleAdapter.notifyDataSetChanged();
            // Template 0 for pictureCount is in place until a thumbnail is picked; dragging
            // dividers is enabled and the canvas draws no borders or extra size.
            puzzleLayout = CollageLayoutFactory.create(pictureCount, 0);
            puzzleView.setPuzzleLayout(puzzleLayout);
            puzzleView.setMoveLineEnable(true);
            puzzleView.setNeedDrawBorder(false);
            puzzleView.setNeedDrawOuterBorder(false);
            puzzleView.setExtraSize(0F);

            freePuzzleView = (FreePuzzleView) findViewById(R.id.free_puzzle_view);
            freePuzzleButton = (SquareImageView) findViewById(R.id.btn_free_puzzle);
            freePuzzleChoose = (ImageView) findViewById(R.id.free_puzzle_choose);

            // Failures in this block are swallowed so the click and piece listeners below are
            // still attached.
            try {
                // 获取全部图片
                decodeOptions.inSampleSize = 2;
                if (bitmaps != null) {
                    // Both decode paths append, so the lists are emptied first.
                    bitmaps.clear();
                }
                previewBitmaps.clear();
                originalBitmaps.clear();

                // 判断是否是拍照跳转
                if (launchFlag != null && launchFlag.equals("take_photo")) {
                    // 获取最大内存
                    long maxMemoryMB = Runtime.getRuntime().maxMemory() / 1024L / 1024L;

                    // 读取图片尺寸
                    decodeOptions.inJustDecodeBounds = true;
                    // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight
                    // and returns no bitmap, giving calculateInSampleSize the size to scale from.
                    BitmapFactory.decodeFile(selectedPaths.get(0), decodeOptions);

                    // maxMemory is the heap limit in bytes divided down to megabytes. A heap of 64
                    // MB or less aims for about 150x150 pixels, a larger one for about 600x600.
                    if (maxMemoryMB <= 64L) {
                        decodeOptions.inSampleSize = BitmapUtils.calculateInSampleSize(decodeOptions, 150, 150);
                    } else {
                        decodeOptions.inSampleSize = BitmapUtils.calculateInSampleSize(decodeOptions, 600, 600);
                    }

                    // 读取图片
                    decodeOptions.inJustDecodeBounds = false;
                    // The captured photo is decoded on the main thread, and only selectedPaths
                    // entry 0 is read.
                    Bitmap capturedBitmap = null;
                    try {
                        capturedBitmap = BitmapFactory.decodeFile(selectedPaths.get(0), decodeOptions);
                    } catch (OutOfMemoryError e) {
                        System.gc();

                        // The retry after out-of-memory uses fresh options with twice the sample
                        // size, e.g. 4 becomes 8, halving each side again. A second failure leaves
                        // capturedBitmap null.
                        BitmapFactory.Options thumbOptions = new BitmapFactory.Options();
                        thumbOptions.inSampleSize = decodeOptions.inSampleSize * 2;
                        try {
                            capturedBitmap = BitmapFactory.decodeFile(selectedPaths.get(0), thumbOptions);
                        } catch (Exception | OutOfMemoryError ex) {
                        }
                    } finally {
                        // Runs after success or after the retry. A captured photo is one picture
                        // placed in two-area layouts, so bitmaps gets one entry while the preview
                        // and original lists get two.
                        if (capturedBitmap != null) {
                            bitmaps.add(capturedBitmap);
                            previewBitmaps.add(Bitmap.createBitmap(capturedBitmap));
                            previewBitmaps.add(Bitmap.createBitmap(capturedBitmap));
                            originalBitmaps.add(Bitmap.createBitmap(capturedBitmap));
                            originalBitmaps.add(Bitmap.createBitmap(capturedBitmap));
                            // Here setupPuzzle runs directly, unlike the album path, which waits
                            // for receiver_load_bitmap_finished.
                            setupPuzzle();

                            // 拼图加载完毕，等待 delay 毫秒后关闭 Loading
                            int elapsedTime = (int) (System.currentTimeMillis() - startTime);
                            // The same minimum spinner time rule as in the broadcast handler.
                            delay = elapsedTime > delay ? 0 : delay - elapsedTime;
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        loadingView.stop();
                                    } catch (Exception e) {
                                    }
                                }
                            }, delay);
                        } else {
                            // No bitmap could be decoded: a toast is shown, the spinner stops and
                            // the canvases stay empty.
                            ToastUtils.makeText(PuzzleActivity.this, "Error, please try again", 0).show();
                            if (loadingView != null) {
                                loadingView.stop();
                            }
                        }
                    }
                } else {
                    // 后台加载相册图片，完成后通过广播通知
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Album pictures are decoded on this worker thread and appended to the
                            // shared lists; the UI reads them only after the finished broadcast.
                            try {
                                for (String selectedPath : selectedPaths) {
                                    Bitmap bitmap;
                                    // On API 29 and later the path is read through
                                    // MediaStoreUtils; older versions decode the file directly and
                                    // rotate it by its EXIF rotation.
                                    if (Build.VERSION.SDK_INT >= 29) {
                                        bitmap = MediaStoreUtils.decodeBitmapWithOptions(PuzzleActivity.this, selectedPath, decodeOptions);
                                    } else {
                                        bitmap = BitmapFactory.decodeFile(selectedPath, decodeOptions);
                                        // 自动旋转图片
                                        bitmap = ExifHelper.rotateBitmap(ExifHelper.getRotation(PuzzleActivity.this, selectedPath), bitmap);
                                    }
                                    // Pictures that fail to decode are skipped, so bitmaps can be
                                    // shorter than selectedPaths; in that case the fill code adds
                                    // no repeated pictures.
                                    if (bitmap != null) {
                                        bitmaps.add(bitmap);
                                        previewBitmaps.add(Bitmap.createBitmap(bitmap));
                                        originalBitmaps.add(Bitmap.createBitmap(bitmap));
                                        // 单张图片占用两格布局
                                        if (selectedPaths.size() == 1) {
                                            previewBitmaps.add(Bitmap.createBitmap(bitmap));
                                            originalBitmaps.add(Bitmap.createBitmap(bitmap));
                                        }
                                    }
                                }
                                // Sent once the loop ends, even if every decode returned null.
                                LocalBroadcastManager.getInstance(PuzzleActivity.this)
                                        .sendBroadcast(new Intent("receiver_load_bitmap_finished"));
                            } catch (Exception | OutOfMemoryError e) {
                                // Any exception or out-of-memory error stops the loop, and the
                                // bitmaps decoded so far stay in the lists.
                                LocalBroadcastManager.getInstance(PuzzleActivity.this)
                                        .sendBroadcast(new Intent("receiver_error"));
                            }
                        }
                    }).start();
                }
            } catch (Exception e) {
            }

            backButton.setOnClickListener(this);
            saveButton.setOnClickListener(this);

            cameraButton.setOnClickListener(this);
            albumButton.setOnClickListener(this);
            rotateButton.setOnClickListener(this);
            mirrorButton.setOnClickListener(this);
            reversalButton.setOnClickListener(this);
            freePuzzleButton.setOnClickListener(this);
            secondaryIcon.setOnClickListener(this);
            primaryIcon.setOnClickListener(this);

            // Tapping a grid thumbnail switches to mode 0, shows only puzzleView and the layout at
            // that index, then adds the bitmaps again as pieces.
            puzzleAdapter.setOnItemClickListener(new PuzzleAdapter.OnItemClickListener() {
                @Override
                public final void onItemClick(int position) {
                    try {
                        if (editMode != 0) {
                            editMode = 0;
                        }
                        freePuzzleView.setVisibility(View.GONE);
                        puzzleView.setVisibility(View.VISIBLE);
                        freePathView.setVisibility(View.GONE);
                        freePuzzleChoose.setVisibility(View.GONE);
                        puzzleLayout = CollageLayoutFactory.create(pictureCount, position);
                        puzzleView.setPuzzleLayout(puzzleLayout);
                        fillPuzzleBitmaps();
                        puzzleView.invalidate();
                        // isSaved is the shared flag read by back handling: false means leaving
                        // asks for confirmation first.
                        ExifHelper.isSaved = false;
                    } catch (Exception e) {
                    }
                }
            });

            // Each canvas gets its own listener, which places and opens the shared piece menu.
            puzzleView.setOnPieceSelectedlistener(new PuzzlePieceListener());
            freePuzzleView.setOnPieceSelectedlistener(new FreePuzzlePieceListener());

            ExifHelper.isSaved = false;
        } catch (Exception e) {
            finish();
            ToastUtils.makeText(PuzzleActivity.this, R.string.error, 0).show();
            return;
        } catch (OutOfMemoryError oom) {
            finish();
            ToastUtils.makeText(PuzzleActivity.this, R.string.error, 0).show();
            return;
        }
    }

    /**
     * Builds the path canvas and its thumbnail list. It needs layoutModelCache loaded first and at
     * least one model for pictureCount, because the first model is shown at once. setupPuzzle
     * calls it on each setup, and an existing adapter is reused.
     */
    private void setupFreePath() {
        freePathView = (FreePathView) findViewById(R.id.free_path_view);
        freePathList = (RecyclerView) findViewById(R.id.free_path_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        freePathList.setLayoutManager(layoutManager);

        if (freePathAdapter == null) {
            freePathAdapter = new FreePathAdapter(this);
        }

        // 从缓存中筛选出与图片数量匹配的布局
        layoutModels = LayoutFilter.filter(layoutModelCache, pictureCount);

        // Set display options for layout pieces
        freePathAdapter.needDrawPathBorder = true;// 是否绘制边框
        freePathAdapter.needDrawOuterBorder = true;// 是否绘制外边框
        freePathAdapter.borderStrokeWidth = DensityUtils.dpToPx(getApplicationContext(), 1.0F);// 边框宽度(像素)
        freePathAdapter.setLayoutModels(layoutModels);
        freePathList.setAdapter(freePathAdapter);

        // Set initial layout model
        currentLayoutModel = layoutModels.get(0);
        // The canvas takes the whole bitmaps list; the loop below adds any extra pieces the model
        // has.
        freePathView.setCollageLayoutModel(currentLayoutModel);
        freePathView.setBitmaps(bitmaps);

        // Add additional bitmaps if needed
        if (bitmaps.size() == selectedPaths.size() && selectedPaths.size() < currentLayoutModel.pieces.size()) {
            // Extra pieces are filled by cycling through the bitmaps: 2 pictures in a 5-piece
            // model give pieces 2, 3 and 4 the bitmaps 0, 1 and 0. Skipped when any picture failed
            // to decode.
            for (int i = selectedPaths.size(); i < currentLayoutModel.pieces.size(); i++) {
                freePathView.addBitmap(bitmaps.get(i % selectedPaths.size()), i);
            }
        }
        freePathView.invalidate();

        // Set click listener for layout items
        freePathAdapter.setOnItemClickListener(new FreePathAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(CollageLayoutModel model) {
                // Picking a path layout switches to mode 2 and shows only freePathView, then sets
                // the new model before resetItems and a redraw.
                try {
                    if (editMode != 2) {
                        editMode = 2;
                    }
                    freePathView.setVisibility(View.VISIBLE);
                    puzzleView.setVisibility(View.GONE);
                    freePuzzleView.setVisibility(View.GONE);
                    currentLayoutModel = model;
                    freePathView.setCollageLayoutModel(currentLayoutModel);
                    freePathView.resetItems();
                    freePathView.invalidate();
                    ExifHelper.isSaved = false;
                } catch (Exception e) {
                }
            }
        });

        // Menu placement for path pieces is handled by FreePathPieceListener.
        freePathView.setOnPieceSelectedListener(new FreePathPieceListener());
    }

    /**
     * Handles picture replacement for the piece chosen in the menu. Request 0 is an album pick
     * delivering paths under "select_result"; request 1 is the camera capture started from
     * cameraButton. Results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = null;

        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 0:
                try {
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out_from_screen_to_left);
                    if (data == null) {
                        return;
                    }
                    ArrayList<String> selectedPaths = data.getStringArrayListExtra("select_result");
                    if (selectedPaths == null || selectedPaths.size() == 0) {
                        ToastUtils.makeText(PuzzleActivity.this, "No picture selected", 0).show();
                        return;
                    }
                    // Only the first returned path is used, even if the selector returns several.
                    String newPath = selectedPaths.get(0);

                    // Selected piece in the visible canvas, or -1 when editMode is outside 0 to 2.
                    int index = currentSelectedIndex();

                    if (index != -1) {
                        // With one source picture the single path is replaced whichever slot was
                        // tapped, since both layout slots show it.
                        if (this.selectedPaths.size() == 1) {
                            this.selectedPaths.set(0, newPath);
                        } else {
                            this.selectedPaths.set(index, newPath);
                        }
                    }
                    try {
                        // Decoded with the shared decodeOptions, so the sample size in effect is
                        // whatever the last decode left there.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            bitmap = MediaStoreUtils.decodeBitmapWithOptions(PuzzleActivity.this, selectedPaths.get(0), decodeOptions);
                        } else {
                            bitmap = BitmapFactory.decodeFile(selectedPaths.get(0), decodeOptions);
                            // 自动旋转图片
                            bitmap = ExifHelper.rotateBitmap(ExifHelper.getRotation(PuzzleActivity.this, selectedPaths.get(0)), bitmap);
                        }
                    } catch (OutOfMemoryError oom) {
                        // After out-of-memory the retry uses a sample size of 4, a quarter of each
                        // side; a second failure leaves bitmap null, and the finally block reports
                        // it.
                        System.gc();

                        BitmapFactory.Options thumbOptions = new BitmapFactory.Options();
                        thumbOptions.inSampleSize = 4;

                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                bitmap = MediaStoreUtils.decodeBitmapWithOptions(PuzzleActivity.this, selectedPaths.get(0), thumbOptions);
                            } else {
                                bitmap = BitmapFactory.decodeFile(selectedPaths.get(0), thumbOptions);
                                // 自动旋转图片
                                bitmap = ExifHelper.rotateBitmap(ExifHelper.getRotation(PuzzleActivity.this, selectedPaths.get(0)), bitmap);
                            }
                        } catch (Exception | OutOfMemoryError ignored) {
                        }
                    } finally {
                        // With one source picture, slots 0 and 1 in every canvas and both per-slot
                        // lists get the new bitmap; otherwise only the selected slot changes.
                        if (bitmap != null) {
                            if (this.selectedPaths.size() == 1) {
                                setBitmapAt(0, bitmap);
                                setBitmapAt(1, bitmap);
                                previewBitmaps.set(0, Bitmap.createBitmap(bitmap));
                                previewBitmaps.set(1, Bitmap.createBitmap(bitmap));
                                originalBitmaps.set(0, Bitmap.createBitmap(bitmap));
                                originalBitmaps.set(1, Bitmap.createBitmap(bitmap));
                            } else {
                                setBitmapAt(index, bitmap);
                                previewBitmaps.set(index, Bitmap.createBitmap(bitmap));
                                originalBitmaps.set(index, Bitmap.createBitmap(bitmap));
                            }
                            if (index != -1) {
                                // bitmaps holds a single entry for one picture, so there slot 0 is
                                // replaced instead of the index.
                                if (this.bitmaps.size() == 1) {
                                    this.bitmaps.set(0, bitmap);
                                } else {
                                    this.bitmaps.set(index, bitmap);
                                }
                            }
                        } else {
                            ToastUtils.makeText(PuzzleActivity.this, "No picture selected", 0).show();
                        }
                        // The piece menu is closed in every outcome, and the collage is marked
                        // unsaved.
                        if (menuDialog.isShowing()) {
                            menuDialog.cancel();
                        }
                        ExifHelper.isSaved = false;
                    }
                } catch (Exception e3) {
                }
                break;
            case 1:
                try {
                    if (cameraFile != null) {
                        // The file created in the camera branch of onClick is read back here; on
                        // API 29 and later that file was taken from the MediaStore entry the
                        // camera wrote into.
                        captureFilePath = cameraFile.getAbsolutePath();
                    }
                    String newPath = captureFilePath;
                    int index = currentSelectedIndex();

                    if (index != -1) {
                        if (selectedPaths.size() == 1) {
                            selectedPaths.set(0, newPath);
                        } else {
                            selectedPaths.set(index, newPath);
                        }
                    }
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            bitmap = MediaStoreUtils.decodeBitmapWithOptions(PuzzleActivity.this, captureFilePath, decodeOptions);
                        } else {
                            bitmap = BitmapFactory.decodeFile(captureFilePath, decodeOptions);
                            // 自动旋转图片
                            bitmap = ExifHelper.rotateBitmap(ExifHelper.getRotation(PuzzleActivity.this, captureFilePath), bitmap);
                        }
                    } catch (Exception | OutOfMemoryError e) {
                        // Unlike the album branch, any exception here also leads to the
                        // quarter-size retry, not only out-of-memory.
                        System.gc();
                        BitmapFactory.Options thumbOptions = new BitmapFactory.Options();
                        thumbOptions.inSampleSize = 4;
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                bitmap = MediaStoreUtils.decodeBitmapWithOptions(PuzzleActivity.this, captureFilePath, thumbOptions);
                            } else {
                                bitmap = BitmapFactory.decodeFile(captureFilePath, thumbOptions);
                                // 自动旋转图片
                                bitmap = ExifHelper.rotateBitmap(ExifHelper.getRotation(PuzzleActivity.this, captureFilePath), bitmap);
                            }
                        } catch (Exception | OutOfMemoryError ignored) {
                        }
                    } finally {
                        if (bitmap != null) {
                            if (selectedPaths.size() == 1) {
                                setBitmapAt(0, bitmap);
                                setBitmapAt(1, bitmap);
                                previewBitmaps.set(0, Bitmap.createBitmap(bitmap));
                                previewBitmaps.set(1, Bitmap.createBitmap(bitmap));
                                originalBitmaps.set(0, Bitmap.createBitmap(bitmap));
                                originalBitmaps.set(1, Bitmap.createBitmap(bitmap));
                            } else {
                                setBitmapAt(index, bitmap);
                                previewBitmaps.set(index, Bitmap.createBitmap(bitmap));
                                originalBitmaps.set(index, Bitmap.createBitmap(bitmap));
                            }
                            if (index != -1) {
                                if (this.bitmaps.size() == 1) {
                                    this.bitmaps.set(0, bitmap);
                                } else {
                                    this.bitmaps.set(index, bitmap);
                                }
                            }
                        } else {
                            ToastUtils.makeText(PuzzleActivity.this, "No picture taked", 0).show();
                        }
                        if (menuDialog.isShowing()) {
                            menuDialog.cancel();
                        }
                        ExifHelper.isSaved = false;
                    }
                } catch (Exception e2) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the bitmap at one slot in all three canvases, not only the visible one, so
     * switching modes keeps the replacement; a null canvas is skipped. Callers update the bitmap
     * lists themselves.
     */
    public final void setBitmapAt(int position, Bitmap bitmap) {
        if (puzzleView != null) {
            puzzleView.replaceBitmap(position, bitmap);
        }
        if (freePuzzleView != null) {
            freePuzzleView.replaceBitmap(freePuzzleView.getItem(position), bitmap);
        }
        if (freePathView != null) {
            freePathView.replaceBitmap(position, bitmap);
        }
    }

    /**
     * Maps editMode to the canvas asked: 0 grid, 1 free arrangement, 2 path layout.
     */
    public final int currentSelectedIndex() {
        switch (editMode) {
            case 0:
                return puzzleView.getSelectedIndex();
            case 1:
                return freePuzzleView.getSelectedIndex();
            case 2:
                return freePathView.getSelectedIndex();
            default:
                return -1;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Pausing cancels a running save and recycles the captured bitmap, so a save cut off by
     * leaving must be started again. The selector's static selection list is also emptied.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (saveTask != null) {
            saveTask.cancel(true);
        }

        // 释放保存用的图片
        if (resultBitmap != null) {
            resultBitmap.recycle();
            resultBitmap = null;
        }

        // 清空图片选择页的已选列表
        if (ImageSelectorActivity.selectedImages.size() > 0) {
            ImageSelectorActivity.selectedImages.clear();
        }
    }

    /**
     * Dispatches every button on the screen and in the piece menu by comparing the clicked view
     * with the stored fields.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // Inside a tool the button cancels it. On the main page a saved collage moves on
            // through AdHelper with the last save path, and an unsaved one shows the exit dialog.
            if (currentMode != 0) {
                cancelCurrentEdit();
            } else if (currentMode == 0) {
                if (ExifHelper.isSaved) {
                    Context context = PuzzleActivity.this;
                    AdHelper.showInterstitial(PuzzleActivity.this, savePath);
                } else {
                    showExitDialog();
                }
            }
        } else if (v == saveButton) {
            // 按渠道选择保存目录
            if (ExifHelper.useCameraFolder()) {
                // The first TextChecks test that passes on the package name picks the DCIM folder,
                // and the name is IMG_ plus the timestamp plus .jpg. If none passes, savePath
                // keeps its previous value. On API 29 and later the save task builds the path
                // again when it writes.
                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
            } else if (TextChecks.isInvalid(getPackageName())) {
                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
            } else if (TextChecks.isAlwaysTrue(getPackageName())) {
                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
            } else if (TextChecks.isAlwaysValid(getPackageName())) {
                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
            } else if (TextChecks.isBlank(getPackageName())) {
                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s10 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
            } else if (TextChecks.isHidden(getPackageName())) {
                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s20 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
            } else if (TextChecks.isDefault(getPackageName())) {
                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s camera 2" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
            } else if (TextChecks.isEmpty(getPackageName())) {
                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
            } else if (TextChecks.isUnset(getPackageName())) {
                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
            } else if (TextChecks.isPending(getPackageName())) {
                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
            } else if (TextChecks.isLocked(getPackageName())) {
                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
            }

            // When the user has turned the save dialog off and both stored values exist, a
            // SaveDialog is built with the stored quality label and format, and its save button is
            // clicked in code so the callback runs without the dialog showing. If either value is
            // missing, the normal options dialog appears.
            boolean collageSave = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("collage_save_dialog_need_show", true);
            if (!collageSave) {
                try {
                    String quality = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("collage_save_quality_without_show_save_dialog", null);
                    String format = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("collage_save_format_without_show_save_dialog", null);

                    if (quality != null && format != null) {
                        // 生成分辨率选项
                        int maxWidth = maxSize;
                        // Height keeps the workplace aspect ratio at the maxSize width: a
                        // 1080x1440 workplace gives 1280 * (1440 / 1080) = 1706.
                        int height = (int) (maxWidth * ((float) workplaceLayout.getHeight() / (float) workplaceLayout.getWidth()));
                        ArrayList<ResolutionOption> resolutionOptions = ResolutionHelper.buildResolutionOptions(getResources(), maxWidth, height);

                        SaveDialog saveDialog = new SaveDialog(this, quality, format, savePath, resolutionOptions, new SaveCallback() {
                            @Override
                            public final void onSaved(SaveOption saveOption, boolean needShowAgain) {
                                // Unticking show-again stores that choice together with the
                                // resolution label and format under the keys read above.
                                if (!needShowAgain) {
                                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("collage_save_dialog_need_show", false).apply();

                                    String resolutionName = ResolutionHelper.getResolutionLabel(saveOption);
                                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("collage_save_quality_without_show_save_dialog", resolutionName).putString("collage_save_format_without_show_save_dialog", saveOption.format).apply();
                                }

                                PuzzleActivity.this.saveOption = saveOption;
                                startSave();
                            }

                            @Override
                            public final void onError() {
                                ToastUtils.makeText(PuzzleActivity.this, R.string.error, 0).show();
                            }
                        });

                        // The dialog is shown only when it has no save button to click.
                        if (saveDialog.saveButton != null) {
                            saveDialog.saveButton.performClick();
                            return;
                        }
                        saveDialog.show();
                        return;
                    }
                    showSaveOptions();
                } catch (Exception | OutOfMemoryError e) {
                }
            } else {
                try {
                    showSaveOptions();
                } catch (Exception e2) {
                } catch (OutOfMemoryError e3) {
                }
            }
        } else if (v == albumButton) {
            // The change_photo preference is set before opening the single-picture selector; the
            // album branch of onActivityResult handles request code 0.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("change_photo", true).apply();
            ImageSingleSelectorActivity.start2(this);
            overridePendingTransition(R.anim.activity_in_from_left_to_screen, R.anim.activity_out);
            menuDialog.dismiss();
        } else if (v == rotateButton) {
            // Rotates the selected piece of the visible canvas by 90 degrees per tap; in modes 1
            // and 2 nothing happens without a selected item.
            switch (editMode) {
                case 2:
                    FreePathItem moveItem = freePathView.handlingItem;
                    if (moveItem != null) {
                        moveItem.rotate(90F);
                        freePathView.invalidate();
                    }
                    break;
                case 1:
                    FreePuzzleItem freePuzzleItem = freePuzzleView.handlingItem;
                    if (freePuzzleItem == null) {
                        break;
                    }
                    freePuzzleItem.rotate(90F);
                    freePuzzleView.invalidate();
                    break;
                case 0:
                    puzzleView.rotatePiece(puzzleView.handlingPiece, 90F, true);
                    break;
                default:
                    break;
            }
            menuDialog.dismiss();
            ExifHelper.isSaved = false;
        } else if (v == mirrorButton) {
            // Mirrors the selected piece left to right in the visible canvas; the grid canvas does
            // it through flipHorizontally.
            switch (editMode) {
                case 2:
                    FreePathItem moveItem = freePathView.handlingItem;
                    if (moveItem != null) {
                        moveItem.flipHorizontal = !moveItem.flipHorizontal;
                        // For path items the mirror is a plain -1 horizontal scale about the
                        // bounds centre, applied on top of the current matrix.
                        moveItem.matrix.postScale(-1F, 1F, moveItem.bounds.centerX(), moveItem.bounds.centerY());
                        new StringBuilder("setNeedHorizontalFlip(): mMatrix - ").append(moveItem.matrix.toString());
                        LogUtil.log();
                        freePathView.invalidate();
                    }
                    break;
                case 1:
                    FreePuzzleItem freePuzzleItem = freePuzzleView.handlingItem;
                    if (freePuzzleItem == null) {
                        break;
                    }

                    // The flip is done in the item's own frame: the rotation is undone about its
                    // centre, the -1 scale applied, then the rotation put back. With a 30-degree
                    // rotation this mirrors along the item's tilted axis rather than the screen's.
                    freePuzzleItem.flipHorizontal = !freePuzzleItem.flipHorizontal;
                    freePuzzleItem.matrix.postRotate(-freePuzzleItem.rotation, freePuzzleItem.bounds.centerX(), freePuzzleItem.bounds.centerY());
                    freePuzzleItem.matrix.postScale(-1F, 1F, freePuzzleItem.bounds.centerX(), freePuzzleItem.bounds.centerY());
                    freePuzzleItem.matrix.postRotate(freePuzzleItem.rotation, freePuzzleItem.bounds.centerX(), freePuzzleItem.bounds.centerY());
                    freePuzzleView.invalidate();
                    break;
                case 0:
                    puzzleView.flipHorizontally(puzzleView.handlingPiece, true);
                    break;
                default:
                    break;
            }
            menuDialog.dismiss();
            ExifHelper.isSaved = false;
        } else if (v == reversalButton) {
            switch (editMode) {
                case 2:
                    FreePathItem moveItem = freePathView.handlingItem;
                    if (moveItem != null) {
                        // Vertical flip for path items: a -1 vertical scale about the bounds
                        // centre, with the flag toggled to match.
                        moveItem.flipVertical = !moveItem.flipVertical;
                        moveItem.matrix.postScale(1F, -1F, moveItem.bounds.centerX(), moveItem.bounds.centerY());
                        new StringBuilder("setNeedVerticalFlip(): mMatrix - ").append(moveItem.matrix.toString());
                        LogUtil.log();
                        freePathView.invalidate();
                    }
                    break;
                case 1:
                    FreePuzzleItem freePuzzleItem = freePuzzleView.handlingItem;
                    if (freePuzzleItem == null) {
                        break;
                    }

                    // Same undo-rotate, scale, re-rotate order as the mirror, with the -1 on the
                    // vertical axis.
                    freePuzzleItem.flipVertical = !freePuzzleItem.flipVertical;
                    freePuzzleItem.matrix.postRotate(-freePuzzleItem.rotation, freePuzzleItem.bounds.centerX(), freePuzzleItem.bounds.centerY());
                    freePuzzleItem.matrix.postScale(1F, -1F, freePuzzleItem.bounds.centerX(), freePuzzleItem.bounds.centerY());
                    freePuzzleItem.matrix.postRotate(freePuzzleItem.rotation, freePuzzleItem.bounds.centerX(), freePuzzleItem.bounds.centerY());
                    freePuzzleView.invalidate();
                    break;
                case 0:
                    puzzleView.flipVertically(puzzleView.handlingPiece, true);
                    break;
                default:
                    break;
            }
            menuDialog.dismiss();
            ExifHelper.isSaved = false;
        } else if (v == cameraButton) {
            try  {
                // Runs only if some app handles the capture intent and an image file can be
                // created. Below API 24 a file Uri is passed directly; API 29 and later insert a
                // MediaStore image entry in a folder picked by the same TextChecks order as
                // saving; API 24 to 28 wrap the file through FileProvider.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    cameraFile = ImageFileFactory.createImageFile(this);
                    if (cameraFile != null) {
                        Uri cameraUri = null;
                        if (Build.VERSION.SDK_INT < 24) {
                            cameraUri = Uri.fromFile(cameraFile);
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                ContentValues imageValues = new ContentValues();

                                String imageName = "IMG_" + dateFormat.format(new Date()) + ".jpg";
                                imageValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName);
                                // 按渠道选择保存目录
                                if (ExifHelper.useCameraFolder()) {
                                    imageValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "Camera");
                                } else if (TextChecks.isInvalid(getPackageName())) {
                                    imageValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "one s20 camera");
                                } else if (TextChecks.isAlwaysTrue(getPackageName())) {
                                    imageValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "funny camera");
                                } else if (TextChecks.isAlwaysValid(getPackageName())) {
                                    imageValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "cool mi camera");
                                } else if (TextChecks.isBlank(getPackageName())) {
                                    imageValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "one s10 camera");
                                } else if (TextChecks.isHidden(getPackageName())) {
                                    imageValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "s20 camera");
                                } else if (TextChecks.isDefault(getPackageName())) {
                                    imageValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "s camera 2");
                                } else if (TextChecks.isEmpty(getPackageName())) {
                                    imageValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "funny camera");
                                } else if (TextChecks.isUnset(getPackageName())) {
                                    imageValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "one hw camera");
                                } else if (TextChecks.isPending(getPackageName())) {
                                    imageValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "photo editor");
                                } else if (TextChecks.isLocked(getPackageName())) {
                                    imageValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "funny camera");
                                }
                                imageValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");

                                cameraUri = getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues);
                                // The camera writes into this entry: its result is read from the entry's file
                                cameraFile = UriUtils.uri2File(cameraUri);
                            } else {
                                // 按渠道选择 FileProvider
                                if (TextChecks.isInvalid(getPackageName())) {
                                    // Every branch uses the same FileProvider authority, so the
                                    // Uri does not depend on which check passes; when none passes
                                    // cameraUri stays null.
                                    cameraUri = FileProvider.getUriForFile(this, FileProviderAuthority.authority(""), cameraFile);
                                } else if (TextChecks.isAlwaysTrue(getPackageName())) {
                                    cameraUri = FileProvider.getUriForFile(this, FileProviderAuthority.authority(""), cameraFile);
                                } else if (TextChecks.isAlwaysValid(getPackageName())) {
                                    cameraUri = FileProvider.getUriForFile(this, FileProviderAuthority.authority(""), cameraFile);
                                } else if (TextChecks.isBlank(getPackageName())) {
                                    cameraUri = FileProvider.getUriForFile(this, FileProviderAuthority.authority(""), cameraFile);
                                } else if (TextChecks.isHidden(getPackageName())) {
                                    cameraUri = FileProvider.getUriForFile(this, FileProviderAuthority.authority(""), cameraFile);
                                } else if (TextChecks.isDefault(getPackageName())) {
                                    cameraUri = FileProvider.getUriForFile(this, FileProviderAuthority.authority(""), cameraFile);
                                } else if (TextChecks.isEmpty(getPackageName())) {
                                    cameraUri = FileProvider.getUriForFile(this, FileProviderAuthority.authority(""), cameraFile);
                                } else if (TextChecks.isUnset(getPackageName())) {
                                    cameraUri = FileProvider.getUriForFile(this, FileProviderAuthority.authority(""), cameraFile);
                                } else if (TextChecks.isPending(getPackageName())) {
                                    cameraUri = FileProvider.getUriForFile(this, FileProviderAuthority.authority(""), cameraFile);
                                } else if (TextChecks.isLocked(getPackageName())) {
                                    cameraUri = FileProvider.getUriForFile(this, FileProviderAuthority.authority(""), cameraFile);
                                }
                            }
                        }

                        // The camera writes to EXTRA_OUTPUT, which is why onActivityResult reads
                        // cameraFile instead of the returned intent.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                        startActivityForResult(intent, 1);
                    }
                }
            } catch (Exception ignored) {
            }

            menuDialog.dismiss();
        } else if (v == freePuzzleButton) {
            try {
                // Switching to the free arrangement shows its mark and clears both list
                // highlights; pressing the button again while already in mode 1 does nothing.
                if (editMode != 1) {
                    freePuzzleView.setVisibility(View.VISIBLE);
                    puzzleView.setVisibility(View.GONE);
                    freePathView.setVisibility(View.GONE);
                    freePuzzleChoose.setVisibility(View.VISIBLE);
                    puzzleAdapter.clearSelection();
                    freePathAdapter.resetSelection();
                    editMode = 1;
                }
            } catch (Exception ignored) {
            }
        } else if (v == secondaryIcon) {// 确认
            // Confirm for the open tool: doodle stops drawing, background commits, tag stickers
            // are deselected, text pieces are selected together, and the filter tool tears down
            // its preview, background tasks and adapters. Every branch then clears sticker borders
            // and returns to the main page.
            if (currentMode == 3) {
                // 涂鸦
                doodleView.setIsDoodle(false);
                doodleFragment.optionsPanel.setVisibility(View.GONE);
            } else if (currentMode == 4) {
                // 背景
                backgroundFragment.commit();
            } else if (currentMode == 7) {
                // 标签
                stickerView.deselectTags();
            } else if (currentMode == 1) {
                // 文字
                textStickerView.selectAllPieces();
            } else if (currentMode == 8) {
                // 滤镜
                isFilterActive = false;

                FilterListFragment filterFragment = filterListFragment;
                // The filter preview bitmap is recycled and the source dropped, so a new filter
                // session starts from no selection.
                FilterListFragment.recycleBitmap(filterFragment.previewBitmap);
                filterFragment.sourceBitmap = null;
                filterFragment.currentMode = FilterListFragment.FilterMode.None;
                filterFragment.selectedPosition = -1;

                if (filterFragment.filtersLayout != null) {
                    filterFragment.filtersLayout.setVisibility(View.GONE);
                }

                // 取消后台任务
                if (filterFragment.photoTask != null) {
                    filterFragment.photoTask.cancel(true);
                    filterFragment.photoTask = null;
                }

                if (filterFragment.processorTask != null) {
                    filterFragment.processorTask.cancel(true);
                    filterFragment.processorTask = null;
                }

                if (filterFragment.lutTask != null) {
                    filterFragment.lutTask.cancel(true);
                    filterFragment.lutTask = null;
                }

                filterFragment.stopAdapters();
                filterFragment.hideFilterPanel();

                if (filterFragment.progressLabel != null) {
                    filterFragment.progressLabel.setVisibility(View.GONE);
                }

                filterFragment.releaseAdapters();
                filterFragment.restoreEditorLayout();
            }

            // 清除贴纸边框
            clearStickerSelections();

            // Back to the main tool page; the collage counts as changed and the save button
            // returns.
            currentMode = 0;
            viewPager.setCurrentItem(0);

            hideBottomPanel();
            ExifHelper.isSaved = false;
            saveButton.setVisibility(View.VISIBLE);
        } else if (v == primaryIcon) {
            cancelCurrentEdit();
        }
    }

    /** 自定义分辨率保存图片 */
    private void showSaveOptions() {
        // 生成分辨率选项
        int maxWidth = maxSize;
        int height = (int) (maxWidth * ((float) workplaceLayout.getHeight() / (float) workplaceLayout.getWidth()));
        ArrayList<ResolutionOption> resolutionOptions = ResolutionHelper.buildResolutionOptions(getResources(), maxWidth, height);

        // Defaults here are "Original" quality and ".jpg", unlike the stored choice used by the
        // save button when the dialog is turned off.
        SaveDialog saveDialog = new SaveDialog(this, "Original", ".jpg", savePath, resolutionOptions, new SaveCallback() {
            @Override
            public final void onSaved(SaveOption saveOption, boolean needShowAgain) {
                if (!needShowAgain) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("collage_save_dialog_need_show", false).apply();

                    String resolutionName = ResolutionHelper.getResolutionLabel(saveOption);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("collage_save_quality_without_show_save_dialog", resolutionName).putString("collage_save_format_without_show_save_dialog", saveOption.format).apply();
                }

                PuzzleActivity.this.saveOption = saveOption;
                startSave();
            }

            @Override
            public final void onError() {
                ToastUtils.makeText(PuzzleActivity.this, R.string.error, 0).show();
            }
        });
        saveDialog.show();
    }

    /** 结束当前编辑、清除选中状态后开始保存 */
    private void startSave() {
        // Before capture, sticker borders are hidden and an open tool is committed, or cancelled
        // when only the cancel icon shows, so tool overlays do not end up in the saved picture.
        clearStickerSelections();
        if (actionBarLayout.getVisibility() == View.VISIBLE && secondaryIcon.getVisibility() == View.VISIBLE) {
            secondaryIcon.performClick();
        } else if (actionBarLayout.getVisibility() == View.VISIBLE && primaryIcon.getVisibility() == View.VISIBLE) {
            primaryIcon.performClick();
        }

        // 清除选中边框
        switch (editMode) {
            // Selection highlights are removed only in the visible canvas, the one the capture
            // shows; mode 2 also turns off showSelection.
            case 0:
                puzzleView.setSelectedBorderColor(Color.TRANSPARENT);
                break;
            case 1:
                for (int i = 0; i < freePuzzleView.items.size(); i++) {
                    freePuzzleView.items.get(i).setSelected(false);
                }
                freePuzzleView.invalidate();
                break;
            case 2:
                for (int i = 0; i < freePathView.items.size(); i++) {
                    freePathView.items.get(i).selected = false;
                }
                freePathView.showSelection = false;
                freePathView.setSelectedBorderColor(Color.TRANSPARENT);
                freePathView.invalidate();
                break;
            default:
                break;
        }

        // 保存图片
        if (prepareSaveBitmap() && resultBitmap != null) {
            Bitmap bitmap = resultBitmap;
            // A previous task is cancelled before the new one starts so only one writes at a time.
            if (saveTask != null) {
                saveTask.cancel(true);
            }
            saveTask = new SaveImageTask();
            saveTask.execute(bitmap);
            return;
        }
        // Reached when no save option or resolution is set, capture returned nothing, or scaling
        // failed.
        ToastUtils.makeText(PuzzleActivity.this, R.string.error, 0).show();
    }

    /** 执行保存操作 - 准备保存使用的图片 */
    final boolean prepareSaveBitmap() {
        // Captures the workplace into resultBitmap at the chosen resolution and returns true when
        // it did. Without a save option or resolution it returns false and leaves resultBitmap
        // alone.
        if (saveOption == null) {
            return false;
        }

        boolean prepared = false;
        ResolutionOption targetResolution = saveOption.resolution;
        if (targetResolution != null) {
            // 从UI截取拼图画面
            int targetWidth = targetResolution.width;
            int targetHeight = targetResolution.height;
            Bitmap sourceBitmap = captureView(workplaceLayout);
            // Scaling happens only when the captured width differs from the target. E.g. a
            // 1080-wide capture with a 1280x1706 target is scaled up; an equal width keeps the
            // capture even if the heights differ.
            if (sourceBitmap != null && sourceBitmap.getWidth() != targetWidth) {
                try {
                    resultBitmap = Bitmap.createScaledBitmap(sourceBitmap, targetWidth, targetHeight, true);
                } catch (Exception | OutOfMemoryError e) {
                    return prepared;
                }
            } else {
                resultBitmap = sourceBitmap;
            }
            prepared = true;
        }

        return prepared;
    }

    /**
     * Hides the selection frames of image, text and tag stickers so none is drawn into a capture;
     * the text sticker view also loses its current piece.
     */
    final void clearStickerSelections() {
        stickerView2.clearSelection();

        textStickerView.hideBorder();
        textStickerView.setCurrentTextPiece(null);

        Tag selectedSticker = stickerView.getCurrentTag();
        if (selectedSticker != null) {
            selectedSticker.setNeedDrawBorder(false);
        }
        stickerView.finishEditing();
    }

    private void cancelCurrentEdit() {
        // Cancel for the open tool: each mode undoes its own work through its fragment, then the
        // layout panel returns. Mode 0 changes nothing but the save button.
        if (currentMode == 1) {
            addTextFragment.clearText();
            hideBottomPanel();// 隐藏绘制菜单
        } else if (currentMode == 2) {
            stickerFragment.reset();
            hideBottomPanel();
        } else if (currentMode == 3) {
            doodleFragment.reset();
            hideBottomPanel();
        } else if (currentMode == 4) {
            backgroundFragment.restore();
            hideBottomPanel();
        } else if (currentMode == 5) {
            borderFragment.restoreOutline2();
            hideBottomPanel();
        } else if (currentMode == 6) {
            ratioFragment.hideRatioPanel();
            hideBottomPanel();
        } else if (currentMode == 7) {
            addTagFragment.clearAllTags();
            hideBottomPanel();
        } else if (currentMode == 8) {
            isFilterActive = false;
            filterListFragment.resetFilters();
            hideBottomPanel();
        }
        saveButton.setVisibility(View.VISIBLE);
    }

    public final void hideBottomPanel() {
        // Shows the layout panel again in place of the submenu bar and empties the title.
        actionBarLayout.setVisibility(View.GONE);
        puzzlePanel.setVisibility(View.VISIBLE);

        primaryLabel.setText("");
    }

    /**
     * 截取视图为图片（内存不足时改用 RGB_565）
     */
    public static Bitmap captureView(View view) {
        // Draws the view into a new bitmap of its current size. ARGB_8888 uses 4 bytes per pixel
        // and RGB_565 2, so a 1080x1440 view needs about 6.2 MB or 3.1 MB; the fallback has no
        // alpha. Returns null only when both allocations fail.
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            System.gc();
            try {
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
            } catch (Exception | OutOfMemoryError e2) {
                return null;
            }
        }
        Canvas canvas = new Canvas(bitmap);
        // The draw filter adds anti-alias and bitmap filtering to every paint used while the view
        // draws into the capture.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the captured bitmap on a background thread while a loading dialog covers the
     * workplace; the boolean result chooses between an error toast and opening ShareActivity.
     */
    public final class SaveImageTask extends AsyncTask<Bitmap, Void, Boolean> {
        private Dialog progressDialog;

        @Override
        protected void onCancelled(Boolean result) {
            super.onCancelled(result);
            // Cancellation from onPause or a new save closes the loading dialog.
            progressDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On failure resultBitmap is dropped and a toast shown; the activity stays open.
            if (!result) {
                resultBitmap = null;
                ToastUtils.makeText(PuzzleActivity.this, R.string.error, 0).show();
            } else {
                // 移除临时文件
                if (cameraFile != null) {
                    // After a successful save the camera's temporary file is removed.
                    if (cameraFile.exists()) {
                        cameraFile.delete();
                    }
                }

                // The captured or scaled bitmap is recycled unless it is the same object as
                // originalBitmap.
                if (resultBitmap != originalBitmap && resultBitmap != null && !resultBitmap.isRecycled()) {
                    resultBitmap.recycle();
                    resultBitmap = null;
                }

                PreferenceManager.getDefaultSharedPreferences(PuzzleActivity.this).edit().putBoolean("is_enter_from_homepage", true).apply();

                // 保存成功跳转到ShareActivity
                Intent intent = new Intent(PuzzleActivity.this, ShareActivity.class);
                // ShareActivity receives savePath, which on API 29 and later was set again inside
                // doInBackground.
                intent.putExtra("extra_output", savePath);
                MediaStoreUtils.saveImage(getApplicationContext(), savePath);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
                ExifHelper.isSaved = true;
            }

            // saveOption is cleared on success and failure alike, so the next save needs a fresh
            // choice from a dialog or from the stored preferences.
            saveOption = null;
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is attached to topContainer, the workplace view.
            progressDialog = createLoadingDialog(PuzzleActivity.this);
            ((LoadingDialog) progressDialog).attachTo(topContainer);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            // On API 29 and later the file goes through MediaStoreUtils into a DCIM folder picked
            // by the same TextChecks order as the save button, and savePath is rebuilt for
            // ShareActivity. Older versions write straight to savePath. A null saveOption or any
            // format other than .png or .jpg returns false.
            if (saveOption != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String format = saveOption.format;
                    if (".png".equals(format)) {
                        // 按渠道选择保存目录
                        String fileName = "IMG_" + dateFormat.format(new Date()) + ".png";
                        String customFolderName = null;
                        if (ExifHelper.useCameraFolder()) {
                            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + fileName).getPath();
                            customFolderName = "Camera";
                        } else if (TextChecks.isInvalid(getPackageName())) {
                            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator + fileName).getPath();
                            customFolderName = "one s20 camera";
                        } else if (TextChecks.isAlwaysTrue(getPackageName())) {
                            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + fileName).getPath();
                            customFolderName = "funny camera";
                        } else if (TextChecks.isAlwaysValid(getPackageName())) {
                            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            customFolderName = "cool mi camera";
                        } else if (TextChecks.isBlank(getPackageName())) {
                            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s10 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            customFolderName = "one s10 camera";
                        } else if (TextChecks.isHidden(getPackageName())) {
                            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s20 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            customFolderName = "s20 camera";
                        } else if (TextChecks.isDefault(getPackageName())) {
                            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s camera 2" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            customFolderName = "s camera 2";
                        } else if (TextChecks.isEmpty(getPackageName())) {
                            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            customFolderName = "funny camera";
                        } else if (TextChecks.isUnset(getPackageName())) {
                            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            customFolderName = "one hw camera";
                        } else if (TextChecks.isPending(getPackageName())) {
                            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            customFolderName = "photo editor";
                        } else if (TextChecks.isLocked(getPackageName())) {
                            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            customFolderName = "funny camera";
                        }

                        // The file name and folder name are passed separately; MediaStoreUtils
                        // does the write.
                        return MediaStoreUtils.savePngToGallery(PuzzleActivity.this, params[0], fileName, customFolderName);
                    } else if (".jpg".equals(format)) {
                        // 按渠道选择保存目录
                        String fileName = "IMG_" + dateFormat.format(new Date()) + ".jpg";
                        String customFolderName = null;
                        if (ExifHelper.useCameraFolder()) {
                            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + fileName).getPath();
                            customFolderName = "Camera";
                        } else if (TextChecks.isInvalid(getPackageName())) {
                            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator + fileName).getPath();
                            customFolderName = "one s20 camera";
                        } else if (TextChecks.isAlwaysTrue(getPackageName())) {
                            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + fileName).getPath();
                            customFolderName = "funny camera";
                        } else if (TextChecks.isAlwaysValid(getPackageName())) {
                            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            customFolderName = "cool mi camera";
                        } else if (TextChecks.isBlank(getPackageName())) {
                            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s10 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            customFolderName = "one s10 camera";
                        } else if (TextChecks.isHidden(getPackageName())) {
                            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s20 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            customFolderName = "s20 camera";
                        } else if (TextChecks.isDefault(getPackageName())) {
                            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s camera 2" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            customFolderName = "s camera 2";
                        } else if (TextChecks.isEmpty(getPackageName())) {
                            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            customFolderName = "funny camera";
                        } else if (TextChecks.isUnset(getPackageName())) {
                            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            customFolderName = "one hw camera";
                        } else if (TextChecks.isPending(getPackageName())) {
                            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            customFolderName = "photo editor";
                        } else if (TextChecks.isLocked(getPackageName())) {
                            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            customFolderName = "funny camera";
                        }

                        return MediaStoreUtils.saveJpegToGallery(PuzzleActivity.this, params[0], fileName, customFolderName);
                    }
                } else {
                    String format = saveOption.format;
                    if (".png".equals(format)) {
                        // Below API 29, .png reuses the path chosen by the save button, swapping
                        // its .jpg for .png.
                        savePath = savePath.replace(".jpg", ".png");
                        return BitmapUtils.savePng(params[0], savePath);
                    } else if (".jpg".equals(format)) {
                        return BitmapUtils.saveJpeg(params[0], savePath);
                    }
                }
            }

            return false;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressDialog.dismiss();
        }
    }

    /**
     * The back key is always consumed here. Inside a tool it cancels; on the main page a saved
     * collage goes back to the multi-picture selector with argument 3, and an unsaved one shows
     * the exit dialog. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentMode != 0) {
                cancelCurrentEdit();
            } else if (currentMode == 0) {
                // 已保存过则返回图片选择页，否则弹出退出确认框
                if (ExifHelper.isSaved) {
                    ImageSelectorActivity.start(PuzzleActivity.this, 3);
                    overridePendingTransition(R.anim.activity_in_from_left_to_screen, R.anim.activity_out);
                } else {
                    showExitDialog();
                }
            }
            return true;
        }

        // 其他按键事件仍旧正常响应
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks whether to leave; cancel only closes the dialog, and confirming continues through
     * AdHelper with savePath, as the back button does for a saved collage.
     */
    private void showExitDialog() {
        View dialogView = View.inflate(this, R.layout.dialog_exit, null);
        TextView title = (TextView) dialogView.findViewById(R.id.exit_msg);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        TextView confirm = (TextView) dialogView.findViewById(R.id.exit);

        title.setText(R.string.exit_or_save);

        final Dialog exitDialog = new Dialog(this);
        exitDialog.setContentView(dialogView);

        Window window = exitDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // The platform title divider is looked up by name and made transparent when the dialog has
        // one.
        View dividerView = exitDialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
        if (dividerView != null) {
            dividerView.setBackgroundColor(Color.TRANSPARENT);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                exitDialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                exitDialog.dismiss();
                Context context = PuzzleActivity.this;
                AdHelper.showInterstitial(PuzzleActivity.this, savePath);
            }
        });

        try {
            exitDialog.show();

            // 设置宽度生效
            WindowManager.LayoutParams params = window.getAttributes();
            // The 330 dp width and wrap-content height are applied after show; back can cancel the
            // dialog but a touch outside cannot.
            int width = Math.round(SizeUtils.dp2px(330.0F));
            params.width = width;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = 16;
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(false);// 点击外面不关闭
            exitDialog.getWindow().setAttributes(params);
        } catch (Exception ignore) {
        }
    }

    /** 拼图监听器 */
    final class PuzzlePieceListener implements PuzzleView.OnPieceSelectedListener {
        private PuzzlePieceListener() {
        }

        @Override
        public final void onPieceSelected(PuzzlePiece piece) {
            // The menu opens only when its params exist and no filter is active. x centres the
            // menu over the area's bounds and y puts its top at the area's centre plus
            // titleBarHeight. E.g. workplace left 0, area centre x 540 and menuWidth 300 give x
            // 390.
            if (menuLayoutParams != null && !isFilterActive) {

                // 弹窗显示在选中区域中心
                int index = puzzleView.indexOf(piece);

                PieceGeometry geometry = puzzleLayout.getArea(index);
                float clickX = workplaceLayout.getLeft() + geometry.getAreaBounds().centerX() - menuWidth / 2;

                float clickY = workplaceLayout.getTop() + geometry.getAreaBounds().centerY() + titleBarHeight;
                puzzleView.getRight();
                puzzleView.getBottom();

                menuLayoutParams.x = (int) clickX;
                menuLayoutParams.y = (int) clickY;

                menuWindow.setAttributes(menuLayoutParams);
                menuDialog.show();
            }
        }
    }

    /** 自由拼图监听器 */
    final class FreePuzzlePieceListener implements FreePuzzleView.OnPieceSelectedListener {
        private FreePuzzlePieceListener() {
        }

        @Override
        public final void onPieceSelected(FreePuzzleItem freePuzzleItem) {
            if (menuLayoutParams != null && !isFilterActive) {
                // Here the menu's corner starts at the item centre and moves left or up by its own
                // size when it would pass the canvas's right or bottom edge. E.g. centre x 900,
                // menuWidth 300 and right edge 1080 give x 600.
                float clickX = workplaceLayout.getLeft() + freePuzzleItem.bounds.centerX();
                float clickY = workplaceLayout.getTop() + freePuzzleItem.bounds.centerY() + titleBarHeight;

                if (menuWidth + clickX > freePuzzleView.getRight()) {
                    clickX -= menuWidth;
                }
                if (menuHeight + clickY > freePuzzleView.getBottom()) {
                    clickY -= menuHeight;
                }

                menuLayoutParams.x = (int) clickX;
                menuLayoutParams.y = (int) clickY;

                menuWindow.setAttributes(menuLayoutParams);
                menuDialog.show();
            }
        }
    }

    /** 自由画布监听器 */
    final class FreePathPieceListener implements FreePathView.OnPieceSelectedListener {
        private FreePathPieceListener() {
        }

        @Override
        public final void onPieceSelected(FreePathItem freePathItem) {
            if (menuLayoutParams != null && !isFilterActive) {

                // The centre comes from the points of the pieces in the item's layoutModel, mapped
                // into the item's draw rectangle, so a non-rectangular piece still gets the menu
                // near its middle; x is centred as in the grid case, without the workplace offset.
                ArrayList<CollageLayoutPiece> pieces = freePathItem.layoutModel.pieces;
                Rect rect = freePathItem.drawRect;
                float clickX;
                float clickY;

                ArrayList<PathPoint> points = new ArrayList<>();
                for (CollageLayoutPiece piece : pieces) {
                    points.add(piece.toPoint(rect));
                }
                PathPoint center = PolygonUtils.center(points);
                clickX = center.x - menuWidth / 2;
                clickY = center.y + titleBarHeight;
                puzzleView.getRight();
                puzzleView.getBottom();

                menuLayoutParams.x = (int) clickX;
                menuLayoutParams.y = (int) clickY;

                menuWindow.setAttributes(menuLayoutParams);
                menuDialog.show();
            }
        }
    }

    /**
     * Handles the background tool's colour, picture fill, save and restore actions; registered in
     * onCreate and removed in onDestroy.
     */
    private BroadcastReceiver backgroundReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();

                if ("receiver_background_set_color".equals(action)) {
                    try {
                        // If the border slider sits at 0 it is raised to borderWidth before the
                        // background changes.
                        if (borderFragment.borderSeekBar != null && borderFragment.borderSeekBar.getProgress() == 0) {
                            borderFragment.borderSeekBar.setProgress(borderWidth);
                        }

                        int position = intent.getIntExtra("position", 0);
                        int color = intent.getIntExtra("bgColor", Color.WHITE);
                        Drawable background;
                        // Position 0 forces white whatever bgColor holds, and a missing bgColor
                        // also defaults to white.
                        if (position == 0) {
                            background = new ColorDrawable(Color.WHITE);
                        } else {
                            background = new ColorDrawable(color);
                        }

                        // One Drawable instance is shared by all three canvases, so each mode
                        // shows the same background.
                        freePuzzleView.setBackground(background);
                        puzzleView.setBackground(background);
                        freePathView.setBackground(background);

                        secondaryIcon.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                } else if ("receiver_background_set_fill".equals(action)) {
                    if (borderFragment.borderSeekBar != null && borderFragment.borderSeekBar.getProgress() == 0) {
                        borderFragment.borderSeekBar.setProgress(borderWidth);
                    }

                    // Position and file path are kept in fields as well as used here.
                    bgFillPosition = intent.getIntExtra("position", 0);
                    bgFilePath = intent.getStringExtra("filePath");
                    Drawable background = null;
                    if (bgFillPosition == 0) {
                        background = new ColorDrawable(Color.WHITE);
                    } else {
                        Bitmap bitmap = null;
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        // inSampleSize 1 decodes at full size; RGB_565 halves the memory of
                        // ARGB_8888 and drops alpha.
                        opt.inSampleSize = 1;//图片宽高都为原来的1/n
                        opt.inPreferredConfig = Bitmap.Config.RGB_565;
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                bitmap = MediaStoreUtils.decodeBitmapWithOptions(PuzzleActivity.this, bgFilePath, opt);
                            } else {
                                bitmap = BitmapFactory.decodeFile(bgFilePath, opt);
                                // 自动旋转图片
                                bitmap = ExifHelper.rotateBitmap(ExifHelper.getRotation(PuzzleActivity.this, bgFilePath), bitmap);
                            }
                            int bitmapWidth = bitmap.getWidth();
                            int bitmapHeight = bitmap.getHeight();

                            // 按工作区宽高比居中裁剪图片
                            int layoutWidth = workplaceLayout.getWidth();
                            int layoutHeight = workplaceLayout.getHeight();
                            // Crops the centre to the workplace aspect ratio. E.g. a 1000x2000
                            // picture in a 1080x1080 workplace: 1000*1080 < 2000*1080, so ratio is
                            // 1000/1080, initHeight is 1000 and the crop starts at y (2000 - 1000)
                            // / 2 = 500.
                            boolean isShowHeight = bitmapWidth * layoutHeight < bitmapHeight * layoutWidth;
                            if (isShowHeight) {
                                float ratio = bitmapWidth * 1F / layoutWidth;
                                int initHeight = (int) (layoutHeight * ratio);
                                bitmap = Bitmap.createBitmap(bitmap, 0, (bitmapHeight - initHeight) / 2, bitmapWidth, initHeight);
                            } else {
                                float ratio = bitmapHeight * 1F / layoutHeight;
                                int initWidth = (int) (layoutWidth * ratio);
                                bitmap = Bitmap.createBitmap(bitmap, (bitmapWidth - initWidth) / 2, 0, initWidth, bitmapHeight);
                            }
                        } catch (Exception e) {
                        }
                        // If cropping throws, the uncropped decode is used; if decoding gives
                        // nothing, background stays null and the three canvases are set to no
                        // background.
                        if (bitmap != null) {
                            background = new BitmapDrawable(getResources(), bitmap);
                        }
                    }
                    freePuzzleView.setBackground(background);
                    puzzleView.setBackground(background);
                    freePathView.setBackground(background);

                    secondaryIcon.setVisibility(View.VISIBLE);
                } else if ("receiver_background_save_bg".equals(action)) {
                    // Only puzzleView's background is read, since all three canvases are set to
                    // the same one.
                    savedBackground = puzzleView.getBackground();
                } else if ("receiver_background_restore_bg".equals(action)) {
                    freePuzzleView.setBackground(savedBackground);
                    puzzleView.setBackground(savedBackground);
                    freePathView.setBackground(savedBackground);
                }
            }
        }
    };

    /**
     * Unregisters both receivers, recycles the decoded bitmaps, releases every canvas item, drops
     * view and fragment references and deletes the camera's temporary file.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // 注销工具栏广播
        if (collageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(collageReceiver);
        }

        // 注销背景广播
        if (backgroundReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(backgroundReceiver);
        }

        // Glide's memory cache is emptied on the main thread.
        Glide.get(this).clearMemory();

        // 主动回收图片
        if (bitmaps != null) {
            // Each non-null bitmap not yet recycled is recycled, then the list is dropped.
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmaps = null;
        }
        if (selectedPaths != null) {
            selectedPaths.clear();
            selectedPaths = null;
        }

        // 回收自由拼图的图片
        if (freePuzzleView != null) {
            // Items, the handled item and the previous item are released one by one before the
            // canvas reference is dropped.
            FreePuzzleView view = freePuzzleView;
            if (view.items != null && view.items.size() > 0) {
                for (int i = 0; i < view.items.size(); i++) {
                    view.items.get(i).release();
                }
                view.items.clear();
                view.items = null;
            }
            if (view.handlingItem != null) {
                view.handlingItem.release();
                view.handlingItem = null;
            }
            if (view.previousItem != null) {
                view.previousItem.release();
                view.previousItem = null;
            }
            if (view.onPieceSelectedListener != null) {
                view.onPieceSelectedListener = null;
            }
            freePuzzleView = null;
        }

        // 回收拼图的图片
        if (puzzleView != null) {
            PuzzleView view = puzzleView;
            if (view.pieces != null && view.pieces.size() > 0) {
                for (int i = 0; i < view.pieces.size(); i++) {
                    view.pieces.get(i).release();
                }
                view.pieces.clear();
                view.pieces = null;
            }
            if (view.handlingPiece != null) {
                view.handlingPiece.release();
                view.handlingPiece = null;
            }
            if (view.previousPiece != null) {
                view.previousPiece.release();
                view.previousPiece = null;
            }
            if (view.swapPiece != null) {
                view.swapPiece.release();
                view.swapPiece = null;
            }
            if (view.onPieceSelectedListener != null) {
                view.onPieceSelectedListener = null;
            }
            puzzleView = null;
        }

        // 回收自由画布的图片
        if (freePathView != null) {
            // The path canvas frees its items, its handled, previous and swap items, and its
            // listener.
            FreePathView view = freePathView;
            for (int i = 0; i < view.items.size(); i++) {
                view.items.get(i).release();
            }
            view.items.clear();
            view.items = null;
            if (view.handlingItem != null) {
                view.handlingItem.release();
                view.handlingItem = null;
            }
            if (view.previousItem != null) {
                view.previousItem.release();
                view.previousItem = null;
            }
            if (view.swapItem != null) {
                view.swapItem.release();
                view.swapItem = null;
            }
            if (view.onPieceSelectedListener != null) {
                view.onPieceSelectedListener = null;
            }
            freePathView = null;
        }

        // 主动回收全局变量
        if (viewPager != null) {
            viewPager = null;
        }
        if (bottomGalleryAdapter != null) {
            bottomGalleryAdapter = null;
        }

        // 释放 Fragment 引用
        mainMenuFragment = null;
        // Fragment references are dropped so they do not outlive the activity through its fields.
        addTextFragment = null;
        stickerFragment = null;
        doodleFragment = null;
        backgroundFragment = null;
        borderFragment = null;
        ratioFragment = null;
        addTagFragment = null;
        filterListFragment = null;

        // 清除静态实例
        instance = null;

        // 主动回收内存
        System.gc();

        // 删除拍照临时文件
        ExifHelper.isSaved = false;
        // isSaved is reset so the next editor starts unsaved, and any remaining capture file is
        // deleted.
        if (cameraFile != null && cameraFile.exists()) {
            cameraFile.delete();
        }
    }

    /**
     * Adds each bitmap as a piece of the current grid layout, in order.
     */
    private void fillPuzzleBitmaps() {
        int bitmapCount = bitmaps.size();
        int pathCount = selectedPaths.size();
        int count = puzzleLayout.getAreaCount();
        if (bitmaps != null && bitmapCount > 0) {
            for (int i = 0; i < bitmapCount; i++) {
                Bitmap bitmap = bitmaps.get(i);
                puzzleView.addPiece(bitmap, i);
            }

            // 照片可能比布局格数少，循环填充
            if (bitmapCount == pathCount && pathCount < count) {
                // When the layout has more areas than pictures, areas are filled by cycling: 3
                // pictures in 5 areas give areas 3 and 4 the bitmaps 0 and 1. A single picture in
                // a two-area layout fills area 1 with bitmap 0. Skipped if any picture failed to
                // decode.
                for (int i = pathCount; i < count; i++) {
                    puzzleView.addPiece(bitmaps.get(i % pathCount), i);
                }
            }
        }
    }

    // 默认点击第一个拼图布局
    private void setupAssistant() {
        // Simulates a tap on the first visible grid thumbnail so a layout is chosen after setup;
        // if no child exists yet the exception is swallowed and nothing is chosen.
        try {
            if (puzzleLayoutManager != null) {
                puzzleLayoutManager.getChildAt(0).performClick();
            }
        } catch (Exception ignore) {
        }
    }

    /** 处理拼图、自由拼图、自由画布的初始状况 */
    private void setupPuzzle() {
        // Order matters: the free arrangement and grid get bitmaps first, the path models are
        // loaded before setupFreePath uses them, and the style sizes and edit mode follow because
        // they touch freePathView, which setupFreePath assigns.
        try {
            freePuzzleView.setBitmaps(bitmaps);
            fillPuzzleBitmaps();

            loadFreePathModels(getApplicationContext());
            setupFreePath();

            // Style sizes are applied once here from the current border, radius and shadow fields.
            applyStyleSizes();

            applyEditMode();

            // All three canvases start on a shared white background.
            ColorDrawable colorDrawable = new ColorDrawable();
            colorDrawable.setColor(Color.WHITE);
            if (puzzleView != null) {
                puzzleView.setBackground(colorDrawable);
            }
            if (freePuzzleView != null) {
                freePuzzleView.setBackground(colorDrawable);
            }
            if (freePathView != null) {
                freePathView.setBackground(colorDrawable);
            }

            // 布局加载完成后默认选中第一个拼图布局
            getWindow().getDecorView().postDelayed(new Runnable() {
                // The 200 ms delay gives the thumbnail list time to lay out a first child for
                // setupAssistant to click.
                @Override
                public void run() {
                    setupAssistant();
                }
            }, 200);
        } catch (Exception ignore) {
            // Even when setup throws part way, the first layout is still chosen after the delay.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setupAssistant();
                }
            }, 200);
        } catch (OutOfMemoryError oom) {
            // Out-of-memory here ends the editor with an error toast.
            finish();
            ToastUtils.makeText(PuzzleActivity.this, R.string.error, 0).show();
        }
    }

    /** 根据进入模式初始化 edit mode 与各视图的显示状态 */
    private void applyEditMode() {
        // Initialize edit mode and layout visibility based on status
        editMode = status;
        // status 1 shows the free arrangement; status 0 hides every canvas until the first
        // thumbnail is tapped. Any other status becomes editMode without changing which canvas is
        // visible.
        if (status == 1) {
            // Show free puzzle layout
            freePuzzleView.setVisibility(View.VISIBLE);
            puzzleView.setVisibility(View.GONE);
            freePathView.setVisibility(View.GONE);
            freePuzzleChoose.setVisibility(View.VISIBLE);

            // Clear selections
            puzzleAdapter.clearSelection();
            freePathAdapter.resetSelection();

            editMode = 1;
        } else if (editMode == 0) {
            // Hide all views until the first puzzle layout is selected
            puzzleView.setVisibility(View.GONE);
            // All canvases are hidden until setupAssistant picks the first layout.
            freePuzzleView.setVisibility(View.GONE);
            freePathView.setVisibility(View.GONE);

            // Clear selections
            puzzleAdapter.resetSelection();
            freePathAdapter.resetSelection();
            freePuzzleChoose.setVisibility(View.GONE);
        }

        // Apply aspect ratio if specified
        if (ratio != 0.0F) {
            ((RatioFrameLayout) workplaceLayout).setRatio(ratio);
        }
    }

    /**
     * Replaces layoutModelCache with what FreePathLoader reads; a failure leaves the cache
     * unchanged, null on the first call.
     */
    private void loadFreePathModels(Context context) {
        try {
            new FreePathLoader();
            layoutModelCache = FreePathLoader.load(context);
        } catch (Exception ignore) {
        }
    }

    /**
     * Converts the border, corner and shadow values as dp into pixels and pushes them to the
     * canvases. E.g. at density 3, borderWidth 3 becomes 9 px for the grid lines and outline and
     * the path margin, and the free arrangement gets half, 4; shadowRadius 5 becomes 15.
     */
    private void applyStyleSizes() {
        // Handle border width
        int scaledBorderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidth, getResources().getDisplayMetrics());
        // The path canvas gets the full scaled width as a margin, the free arrangement half of it.
        float borderMargin = scaledBorderWidth;
        freePathView.setBorderMargin(borderMargin);

        // Set line width for puzzle lines
        Line.borderWidth = borderWidth;

        // Set border width for puzzle view
        puzzleView.setBorderWidthAnHeight(scaledBorderWidth);
        puzzleView.setOutLineWidth(scaledBorderWidth);
        puzzleView.invalidate();

        // Set border width for free puzzle view
        freePuzzleView.setBorderSize((int) (borderMargin * 0.5F));
        freePuzzleView.invalidate();

        // The grid canvas's red border is turned on here.
        puzzleView.setShowRedBorder(true);

        // Handle corner radius
        int scaledCornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, circleRadius, getResources().getDisplayMetrics());
        // circleRadius starts at 0, so corners are square until the border tool changes it.
        float cornerRadius = scaledCornerRadius;
        freePathView.setCircleRadius(cornerRadius);
        puzzleView.setCircleRadius(scaledCornerRadius);
        puzzleView.invalidate();
        freePuzzleView.setCircularSize(cornerRadius);
        freePuzzleView.invalidate();

        // Handle shadow radius
        int scaledShadowRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, shadowRadius, getResources().getDisplayMetrics());
        // The shadow blur applies only to the free arrangement.
        freePuzzleView.setShadowBlurRadius(scaledShadowRadius);
        freePuzzleView.invalidate();
    }
}
