/*
 * Runs the filter step of the collage editor: a strip of filter category tabs, a list of filter
 * previews for the chosen tab, and the code that applies the tapped filter to the collage pictures
 * held by PuzzleActivity. A tab click first clicks the back-to-type button to tear down the
 * previous list, then builds a thumbnail in prepareSourcePreview and installs a fresh adapter
 * through one of the show methods. The adapter calls back through the FilterCallback methods,
 * which record currentMode and selectedPosition and either restore the originals, run one of three
 * AsyncTasks, or draw an overlay layer directly. Every result lands in filteredBitmaps and is
 * written to PuzzleActivity through both setBitmapAt and its bitmaps list, and the strength slider
 * blends those results back over the originals. attachActivity must come before onActivityCreated,
 * prepareFilterPanel opens the panel and creates the adapter map, and resetFilters cancels the
 * work and puts the originals back.
 */
package com.telvivo.photolib.collage.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.check.ExifHelper;
import com.base.common.easylut.LutFilter;
import com.base.common.helper.PreferenceHelper;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.loading.LoadingDialog;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.local.ArtFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.local.FruitFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.local.HaloFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.local.LocalFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.local.VintageFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.ArchitectureMFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.BlackWhiteFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.FoodieAFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.LifeFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.OutsideRFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.OutsideVFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.PortraitBFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.PortraitMFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.SeasideAFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.SeasonFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.StilllifeCFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.common.strings.FilterConfig;
import com.brinelin.imageeditlibrary.editimage.common.strings.DownloadCallback;
import com.brinelin.imageeditlibrary.editimage.common.strings.FilterDownloader;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;
import com.brinelin.imageeditlibrary.editimage.fliter.PhotoProcessing;
import com.filter.photofilters.imageprocessors.BitmapProcessor;
import com.filter.photofilters.imageprocessors.NativeImageProcessor;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Fragment holding all filter tab state: fifteen tabs, each with its own selection flag, text view
 * and adapter field, plus the PuzzleActivity views it borrows for the strength slider. Four tabs
 * (vintage, fruit, art, halo) are always bound in onActivityCreated; the eleven store tabs are
 * bound only when their shared-preference flag is set, either at creation or when a
 * download-complete broadcast arrives. Filter output is shared between the callbacks, the three
 * tasks, the touch preview and the slider through filteredBitmaps, so those paths all assume that
 * list holds one entry per original picture in page order.
 */
public class FilterListFragment extends BaseEditFragment implements View.OnClickListener, FilterCallback {

    /**
     * Names the store tab to open when prepareFilterPanel runs; scrollToTab matches it against the
     * same flag strings used in preferences, so an empty or unknown value clicks no tab and the
     * panel falls back to reselectTab alone.
     */
    public static String pendingFilter = "";
    /**
     * Its size picks how results are written: with exactly one page the code fills display slots 0
     * and 1 from the first picture, otherwise it writes one slot per page. No path in this class
     * assigns it, and every use of size() sits either inside a try block or after PuzzleActivity
     * set-up.
     */
    ArrayList<String> pageNames;
    PuzzleActivity puzzleActivity;
    /**
     * Adapter index of the filter currently applied in currentMode: -1 means none (set by
     * resetFilters), and 0 is the list item that restores the originals instead of filtering.
     */
    public int selectedPosition = -1;
    /**
     * Changed only by the FilterCallback methods, never by a tab click, so the visible tab can
     * differ from the mode whose filter is on the pictures; the show methods compare the two to
     * decide whether to re-highlight selectedPosition.
     */
    public FilterMode currentMode = FilterMode.None;
    /**
     * Full strength value: written into the slider by resetStrengthBar and shown in the label when
     * the slider changes without a user touch, so a newly applied filter always starts at 100.
     */
    private int defaultProgress = 100;
    private Paint paint;
    /**
     * Holds only the last blend made by applyFilterAlpha, because each loop pass overwrites it;
     * onDestroy recycles whatever it points to then.
     */
    private Bitmap blendBitmap;
    private Canvas blendCanvas;
    private View rootView;
    public LinearLayout panelLayout;
    public FrameLayout touchFrame;
    public TextView progressLabel;

    public SeekBar strengthBar;
    /**
     * Full-strength filter output, one bitmap per original in page order. Written by the three
     * tasks' onPostExecute and by the overlay callbacks, then read by applyFilterAlpha for
     * blending and by the touch listener when a finger lifts.
     */
    private ArrayList<Bitmap> filteredBitmaps = new ArrayList<>();
    /**
     * Scratch list rebuilt by each non-zero slider move; with a single page it holds each blend
     * twice so both display slots 0 and 1 can index it.
     */
    private ArrayList<Bitmap> blendedBitmaps = new ArrayList<>();
    public LutTask lutTask;
    private FrameLayout foodieAFrame;
    private FrameLayout seasideAFrame;
    private FrameLayout stilllifeCFrame;
    private FrameLayout architectureMFrame;
    private FrameLayout outsideVFrame;
    private FrameLayout seasonFrame;
    private FrameLayout outsideRFrame;
    private FrameLayout blackWhiteFrame;
    private FrameLayout lifeFrame;
    private FrameLayout portraitBFrame;
    private FrameLayout portraitMFrame;
    /**
     * Receives the three local actions registered in onCreate; LocalBroadcastManager calls it on
     * the main thread, so it can touch views and create a Handler directly.
     */
    private BroadcastReceiver filterReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A store filter pack finished downloading: the extra "flag" names the pack, and the
            // tab is bound and shown only if that pack's preference int is non-zero. Unknown flags
            // fall through every branch and change nothing.
            if ("all_download_successful".equals(action)) {
                intent.getStringExtra("urlGroupName");
                String flag = intent.getStringExtra("flag");
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FilterListFragment.this.getContext().getApplicationContext());
                if (preferences.getInt(flag, 0) != 0) {
                    if (flag.equals("outside_r")) {
                        setupOutsideRFilter();
                        outsideRFrame.setVisibility(View.VISIBLE);
                    } else if (flag.equals("blackwhite")) {
                        setupBlackWhiteFilter();
                        blackWhiteFrame.setVisibility(View.VISIBLE);
                    } else if (flag.equals("life")) {
                        setupLifeFilter();
                        lifeFrame.setVisibility(View.VISIBLE);
                    } else if (flag.equals("foodie_a")) {
                        setupFoodieAFilter();
                        foodieAFrame.setVisibility(View.VISIBLE);
                    }else if (flag.equals("portrait_b")){
                        setupPortraitBFilter();
                        portraitBFrame.setVisibility(View.VISIBLE);
                    }else if (flag.equals("portrait_m")){
                        setupPortraitMFilter();
                        portraitMFrame.setVisibility(View.VISIBLE);
                    }else if (flag.equals("seaside_a")){
                        setupSeasideAFilter();
                        seasideAFrame.setVisibility(View.VISIBLE);
                    }else if (flag.equals("stilllife_c")){
                        setupStilllifeCFilter();
                        stilllifeCFrame.setVisibility(View.VISIBLE);
                    }else if (flag.equals("architecture_m")){
                        setupArchitectureMFilter();
                        architectureMFrame.setVisibility(View.VISIBLE);
                    }else if (flag.equals("outside_v")){
                        setupOutsideVFilter();
                        outsideVFrame.setVisibility(View.VISIBLE);
                    }else if (flag.equals("season")){
                        setupSeasonFilter();
                        seasonFrame.setVisibility(View.VISIBLE);
                    }
                }
                return;
            }
            // Error path shared by all filtering code via sendErrorBroadcast: show a toast now,
            // and after one second dismiss the loading dialog and run resetFilters, which puts
            // every picture back to its original.
            if ("edit error".equals(action)) {
                if (getActivity() != null) {
                    try {
                        ToastUtils.makeText(getActivity(), R.string.error, 0).show();
                    } catch (Exception e) {
                    }
                }

                // The one-second delay runs on the main looper that delivered the broadcast, so
                // the dismissal and reset happen after the toast is already on screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (FilterListFragment.this.loadingDialog != null) {
                            FilterListFragment.this.loadingDialog.dismiss();
                        }
                        FilterListFragment.this.resetFilters();
                    }
                }, 1000L);
                return;
            }
            // Sent when the filter shop picks a filter; FilterShopActivity.selectedFilter holds a
            // flag string such as "life", which scrollToTab turns into a tab click.
            if ("filter_apply".equals(action)) {
                scrollToTab(FilterShopActivity.selectedFilter);
            }
        }
    };
    /**
     * Created once in onCreateView as a LoadingDialog; prepareFilterPanel attaches it to
     * PuzzleActivity's top container, each task shows it in onPreExecute and dismisses it in
     * onPostExecute.
     */
    private Dialog loadingDialog;
    private ImageView backToTypeButton;
    /**
     * Full-size copy of the selected original, taken in prepareSourcePreview; prepareFilterPanel
     * points it at the first original and resetFilters clears it.
     */
    public Bitmap sourceBitmap;
    private LinearLayout filterShopButton;
    private HorizontalScrollView tabScrollView;
    /**
     * Tab frame chosen by the last scrollToTab call; the delayed scroll reads this field when it
     * fires, not the value it had when posted.
     */
    private FrameLayout pendingFrame = null;
    /**
     * Fades the percentage label out over 500 ms and then hides it; posted 500 ms after the user
     * lets go of the slider and removed again whenever the slider moves.
     */
    private Runnable hideLabelTask = new Runnable() {
        @Override
        public final void run() {
            AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
            animation.setDuration(500L);
            if (progressLabel != null) {
                progressLabel.startAnimation(animation);
                progressLabel.setVisibility(View.GONE);
            }
        }
    };
    public ProcessorTask processorTask;
    public PhotoProcessTask photoTask;
    /**
     * Small thumbnail that every adapter receives to draw its previews. prepareSourcePreview
     * reuses it while it is not recycled, and the back-to-type click recycles it, so each tab
     * switch rebuilds it from the current picture.
     */
    public Bitmap previewBitmap;
    public TextView vintageText;
    public TextView fruitText;
    public TextView artText;
    public TextView haloText;
    public TextView outsideRText;
    public TextView blackWhiteText;
    public TextView lifeText;
    public TextView portraitBText;
    public TextView portraitMText;
    public TextView seasideAText;
    public TextView foodieAText;
    public TextView stilllifeCText;
    public TextView architectureMText;
    public TextView outsideVText;
    public TextView seasonText;
    public FrameLayout vintageFrame;
    public FrameLayout fruitFrame;
    public FrameLayout artFrame;
    public FrameLayout haloFrame;
    public LinearLayout filtersLayout;
    RotateLoading artLoading;
    RotateLoading haloLoading;
    ImageView artDownloadIcon;
    ImageView haloDownloadIcon;
    private RecyclerView filtersList;
    private FruitFilterAdapter fruitAdapter;
    private ArtFilterAdapter artAdapter;
    private VintageFilterAdapter vintageAdapter;
    private HaloFilterAdapter haloAdapter;
    private PortraitBFilterAdapter portraitBAdapter;
    private PortraitMFilterAdapter portraitMAdapter;
    private LifeFilterAdapter lifeAdapter;
    private BlackWhiteFilterAdapter blackWhiteAdapter;
    private OutsideRFilterAdapter outsideRAdapter;
    private FoodieAFilterAdapter foodieAAdapter;
    private SeasideAFilterAdapter seasideAAdapter;
    private StilllifeCFilterAdapter stilllifeCAdapter;
    private ArchitectureMFilterAdapter architectureMAdapter;
    private OutsideVFilterAdapter outsideVAdapter;
    private SeasonFilterAdapter seasonAdapter;
    /**
     * One flag per tab; every tab handler returns early when its own flag is already true and sets
     * every other flag false, so at most one is true. Vintage starts true, which makes the first
     * reselectTab open the Vintage tab.
     */
    public boolean vintageSelected = true;
    public boolean fruitSelected = false;
    public boolean artSelected = false;
    public boolean haloSelected = false;
    public boolean outsideRSelected = false;
    public boolean blackWhiteSelected = false;
    public boolean lifeSelected = false;
    public boolean portraitBSelected = false;
    public boolean portraitMSelected = false;
    public boolean seasideASelected = false;
    public boolean foodieASelected = false;
    public boolean stilllifeCSelected = false;
    public boolean architectureMSelected = false;
    public boolean outsideVSelected = false;
    public boolean seasonSelected = false;

    /**
     * Adapters created since prepareFilterPanel, keyed by mode; null before that call and after
     * releaseAdapters, and every put is guarded for that case.
     */
    private ArrayMap<FilterMode, LocalFilterAdapter> mAdapterMap;

    /**
     * Plain factory with no arguments; the fragment still needs attachActivity before its view is
     * set up.
     */
    public static FilterListFragment newInstance() {
        FilterListFragment fragment = new FilterListFragment();
        return fragment;
    }

    /**
     * Links the hosting PuzzleActivity; onActivityCreated, the touch listener, every show method
     * and every apply path dereference this field, so it must be set first.
     */
    public final void attachActivity(PuzzleActivity activity) {
        puzzleActivity = activity;
    }

    /**
     * None plus one value per tab; buildFilterKey uses the lower-cased value name, for example
     * Foodie_a becomes "foodie_a".
     */
    public enum FilterMode{
        None,Vintage,Fruit,Art,Halo,Outside_r,BlackWhite,Life,Portrait_b,Portrait_m,Foodie_a,Seaside_a,Stilllife_c,Architecture_m,Outside_v,Season
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("all_download_successful");
        localIntentFilter.addAction("edit error");
        localIntentFilter.addAction("filter_apply");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.filterReceiver, localIntentFilter);
    }

    /**
     * Routes every failure (no thumbnail, empty task result) through filterReceiver's "edit error"
     * branch, so toast, dialog dismissal and reset happen in one place.
     */
    public final void sendErrorBroadcast() {
        Intent localIntent = new Intent("edit error");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(localIntent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_fliter, container, false);
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The slider, its label, its panel and the touch layer belong to PuzzleActivity; without
        // an attached activity they stay null and every later use is null-guarded.
        if (puzzleActivity != null) {
            panelLayout = puzzleActivity.filterSeekBarLayout;
            touchFrame = puzzleActivity.filterAlphaTouchLayout;
            progressLabel = puzzleActivity.filterAlphaText;
            strengthBar = puzzleActivity.filterAlphaSeekBar;
        }
        this.filtersLayout = ((LinearLayout) rootView.findViewById(R.id.filters_layout));
        this.backToTypeButton = ((ImageView) rootView.findViewById(R.id.filters_back_to_type));
        this.filterShopButton = ((LinearLayout) rootView.findViewById(R.id.filter_shop));
        this.vintageFrame = ((FrameLayout) rootView.findViewById(R.id.filters_vintage));
        this.fruitFrame = ((FrameLayout) rootView.findViewById(R.id.filters_fruit));
        this.artFrame = ((FrameLayout) rootView.findViewById(R.id.filters_art));
        this.haloFrame = ((FrameLayout) rootView.findViewById(R.id.filters_halo));
        this.artLoading = ((RotateLoading) rootView.findViewById(R.id.loading_art));
        this.haloLoading = ((RotateLoading) rootView.findViewById(R.id.loading_halo));
        this.artDownloadIcon = ((ImageView) rootView.findViewById(R.id.download_art));
        this.haloDownloadIcon = ((ImageView) rootView.findViewById(R.id.download_halo));

        // A downloaded art or halo pack hides its download icon; otherwise the icon stays and the
        // tab click starts the download.
        boolean artZipDownloadFlag = FilterConfig.isArtFilterDownloaded(getContext().getApplicationContext());
        boolean haloZipDownloadFlag = FilterConfig.isHaloFilterDownloaded(getContext().getApplicationContext());
        if (artZipDownloadFlag) {
            this.artDownloadIcon.setVisibility(View.GONE);
        }
        if (haloZipDownloadFlag) {
            this.haloDownloadIcon.setVisibility(View.GONE);
        }
        this.fruitFrame.setOnClickListener(this);
        this.artFrame.setOnClickListener(this);
        this.vintageFrame.setOnClickListener(this);
        this.haloFrame.setOnClickListener(this);
        this.filterShopButton.setOnClickListener(this);
        this.backToTypeButton.setOnClickListener(this);
        // Holding a finger on this layer shows the untouched original of the selected picture and
        // lifting it restores the filtered one; nothing happens unless the selection mask is
        // visible.
        if (touchFrame != null) {
            touchFrame.setOnTouchListener(new View.OnTouchListener() {
                // Picture on display before the press, so the release can put back exactly what
                // was shown, including any slider blend.
                private Bitmap shownBitmap;

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    try {
                        if (puzzleActivity.selectedMaskView.getVisibility() != View.VISIBLE) {
                            return true;
                        }
                        int pos;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // Show the unfiltered picture while the finger is down
                                pos = puzzleActivity.currentSelectedIndex();
                                if (pos != -1) {
                                    shownBitmap = pos < puzzleActivity.bitmaps.size() ? (Bitmap) puzzleActivity.bitmaps.get(pos) : null;
                                    // A mutable copy is displayed so the original list entry
                                    // itself is never handed to the view for this preview.
                                    Bitmap bitmap = puzzleActivity.originalBitmaps.get(pos).copy(puzzleActivity.originalBitmaps.get(pos).getConfig(), true);
                                    puzzleActivity.setBitmapAt(pos, bitmap);
                                    puzzleActivity.bitmaps.set(pos, bitmap);
                                }
                                view.performClick();
                                break;
                            case MotionEvent.ACTION_UP:
                                pos = puzzleActivity.currentSelectedIndex();
                                if (pos != -1) {
                                    // Lifting the finger puts back the picture shown before the
                                    // touch, as left by the chosen filter and the strength
                                    // slider.
                                    Bitmap shown = shownBitmap != null ? shownBitmap : filteredBitmaps.get(pos);
                                    puzzleActivity.setBitmapAt(pos, shown);
                                    puzzleActivity.bitmaps.set(pos, shown);
                                }
                                view.performClick();
                                break;
                            default:
                                break;
                        }
                        // Returning false lets the touch continue to other handlers. Any
                        // exception consumes the touch.
                        return false;
                    } catch (Exception e) {
                        return true;
                    }
                }
            });
        }
        // Fixed size is set because the list's own bounds do not depend on the adapter's item
        // count.
        filtersList = (RecyclerView) rootView.findViewById(R.id.filters_list);
        filtersList.setHasFixedSize(true);
        SpeedLinearLayoutManager localStaggeredGridLayoutManager = new SpeedLinearLayoutManager(getContext());
        filtersList.setLayoutManager(localStaggeredGridLayoutManager);
        // Each store pack has an int preference under its flag name; here only the value 1 binds
        // the tab, while the download broadcast accepts any non-zero value.
        SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
        int i1 = localSharedPreferences.getInt("outside_r", 0);
        int i2 = localSharedPreferences.getInt("blackwhite", 0);
        int i3 = localSharedPreferences.getInt("life", 0);
        int i4 = localSharedPreferences.getInt("portrait_b", 0);
        int i5 = localSharedPreferences.getInt("portrait_m", 0);
        int i6 = localSharedPreferences.getInt("seaside_a", 0);
        int i7 = localSharedPreferences.getInt("foodie_a", 0);
        int i8 = localSharedPreferences.getInt("stilllife_c", 0);
        int i9 = localSharedPreferences.getInt("architecture_m", 0);
        int i10 = localSharedPreferences.getInt("outside_v", 0);
        int i11 = localSharedPreferences.getInt("season", 0);

        // Each setup method finds the tab frame and binds its click listener; the frame is then
        // made visible, so undownloaded store tabs keep their layout visibility.
        if (i1 == 1) {
            setupOutsideRFilter();
            outsideRFrame.setVisibility(View.VISIBLE);
        }
        if (i2 == 1) {
            setupBlackWhiteFilter();
            blackWhiteFrame.setVisibility(View.VISIBLE);
        }
        if (i3 == 1) {
            setupLifeFilter();
            lifeFrame.setVisibility(View.VISIBLE);
        }
        if (i4 == 1){
            setupPortraitBFilter();
            portraitBFrame.setVisibility(View.VISIBLE);
        }
        if (i5 == 1){
            setupPortraitMFilter();
            portraitMFrame.setVisibility(View.VISIBLE);
        }
        if (i6 == 1){
            setupSeasideAFilter();
            seasideAFrame.setVisibility(View.VISIBLE);
        }
        if (i7 == 1){
            setupFoodieAFilter();
            foodieAFrame.setVisibility(View.VISIBLE);
        }
        if (i8 == 1){
            setupStilllifeCFilter();
            stilllifeCFrame.setVisibility(View.VISIBLE);
        }
        if (i9 == 1){
            setupArchitectureMFilter();
            architectureMFrame.setVisibility(View.VISIBLE);
        }
        if (i10 == 1){
            setupOutsideVFilter();
            outsideVFrame.setVisibility(View.VISIBLE);
        }
        if (i11 == 1){
            setupSeasonFilter();
            seasonFrame.setVisibility(View.VISIBLE);
        }

        // Starts the label at full strength so it matches the slider value resetStrengthBar will
        // set.
        if (progressLabel != null) {
            progressLabel.setText(String.valueOf(defaultProgress));
        }
        if (strengthBar != null) {
            strengthBar.setOnSeekBarChangeListener(new ProgressListener());
        }
        // The text views are looked up after the store tabs are bound; that order is harmless
        // because the tab listeners read these fields only when clicked.
        tabScrollView = (HorizontalScrollView) rootView.findViewById(R.id.filter_tab_layout);
        this.vintageText = ((TextView) rootView.findViewById(R.id.filters_vintage_text));
        this.fruitText = ((TextView) rootView.findViewById(R.id.filters_fruit_text));
        this.artText = ((TextView) rootView.findViewById(R.id.filters_art_text));
        this.haloText = ((TextView) rootView.findViewById(R.id.filters_halo_text));
        this.outsideRText = ((TextView) rootView.findViewById(R.id.filters_outside_r_text));
        this.blackWhiteText = ((TextView) rootView.findViewById(R.id.filters_blackwhite_text));
        this.lifeText = ((TextView) rootView.findViewById(R.id.filters_life_text));
        this.portraitBText = ((TextView) rootView.findViewById(R.id.filters_portrait_b_text));
        this.portraitMText = ((TextView) rootView.findViewById(R.id.filters_portrait_m_text));
        this.seasideAText = ((TextView) rootView.findViewById(R.id.filters_seaside_a_text));
        this.foodieAText = ((TextView) rootView.findViewById(R.id.filters_foodie_a_text));
        this.stilllifeCText = ((TextView) rootView.findViewById(R.id.filters_stilllife_c_text));
        this.architectureMText = ((TextView) rootView.findViewById(R.id.filters_architecture_m_text));
        this.outsideVText = ((TextView) rootView.findViewById(R.id.filters_outside_v_text));
        this.seasonText = ((TextView) rootView.findViewById(R.id.filters_season_text));
    }

    /**
     * Builds the small thumbnail used by the filter adapters from the selected picture.
     */
    private void prepareSourcePreview() {
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            return;
        }
        // Stays true unless a thumbnail is built, so a missing or recycled source and a failed
        // allocation both end in the error broadcast.
        boolean errorFlag = true;
        int index = puzzleActivity.currentSelectedIndex();
        if (index != -1) {
            sourceBitmap = puzzleActivity.originalBitmaps.get(index).copy(puzzleActivity.originalBitmaps.get(index).getConfig(), true);
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();
            boolean landscape = width > height;
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Limits are twice 46 dp and twice 60 dp; at a density of 3.0 the dp values become 138
            // and 180 px, giving limits of 276 by 360 px.
            int maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46.0F, displayMetrics) * 2;
            int maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0F, displayMetrics) * 2;
            float scale;

            // Landscape scales to maxHeight, portrait or square to maxWidth. With limits 276 by
            // 360, a 4000x3000 photo gets 360/3000 = 0.12 and becomes 480x360; a 3000x4000 photo
            // gets 276/3000 = 0.092 and becomes 276x368.
            if (width <= maxWidth && height <= maxHeight) {
                scale = 1.0F;
            } else if (landscape) {
                scale = maxHeight * 1.0F / height;
            } else {
                scale = maxWidth * 1.0F / width;
            }
            try {
                // A landscape picture with small height but large width, such as 1000x300 with a
                // limit of 360, gives 1.2; scales of 1 or more are not applied and the source is
                // copied at full size instead.
                if (scale < 1.0F) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    previewBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, matrix, true);
                } else {
                    previewBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                }
                errorFlag = false;
            } catch (Exception | OutOfMemoryError ignored) {
            }
        }

        // Reaches the receiver's error branch, which toasts, then dismisses the dialog and resets
        // the filters a second later.
        if (errorFlag) {
            sendErrorBroadcast();
        }
    }

    /**
     * Binds the outside_r store tab. Its click, if the tab is not already active, first clicks the
     * back-to-type button (hiding the list, clearing selections, recycling the thumbnail), then
     * highlights this tab's text, sets only its flag, and installs a new adapter through
     * showOutsideRFilters.
     */
    private void setupOutsideRFilter() {
        outsideRFrame = (FrameLayout) rootView.findViewById(R.id.filters_outside_r);
        outsideRFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View localView) {
                // Returning here keeps a second tap on the active tab from rebuilding the
                // thumbnail and adapter.
                if (outsideRSelected) {
                    return;
                }
                // Back-to-type runs onClick's reset branch, which recycles previewBitmap; that is
                // what makes the show method below build a fresh thumbnail for the current
                // picture.
                if (backToTypeButton != null) {
                    backToTypeButton.performClick();
                }
                if (vintageText != null) {
                    // -1 is applied to every other tab's text and -542411 to the one being opened,
                    // so the colours alone mark the open tab.
                    vintageText.setTextColor(-1);
                }
                if (fruitText != null) {
                    fruitText.setTextColor(-1);
                }
                if (artText != null) {
                    artText.setTextColor(-1);
                }
                if (haloText != null) {
                    haloText.setTextColor(-1);
                }
                if (outsideRText != null) {
                    outsideRText.setTextColor(-542411);
                }
                if (blackWhiteText != null) {
                    blackWhiteText.setTextColor(-1);
                }
                if (lifeText != null) {
                    lifeText.setTextColor(-1);
                }
                if (portraitBText != null) {
                    portraitBText.setTextColor(-1);
                }
                if (portraitMText != null) {
                    portraitMText.setTextColor(-1);
                }
                if (seasideAText != null) {
                    seasideAText.setTextColor(-1);
                }
                if (foodieAText != null) {
                    foodieAText.setTextColor(-1);
                }
                if (stilllifeCText != null) {
                    stilllifeCText.setTextColor(-1);
                }
                if (architectureMText != null) {
                    architectureMText.setTextColor(-1);
                }
                if (outsideVText != null) {
                    outsideVText.setTextColor(-1);
                }
                if (seasonText != null) {
                    seasonText.setTextColor(-1);
                }
                // Exactly one flag is true after this block; reselectTab and the early return
                // above both rely on that.
                vintageSelected = false;
                fruitSelected = false;
                artSelected = false;
                haloSelected = false;
                outsideRSelected = true;
                blackWhiteSelected = false;
                lifeSelected = false;
                portraitBSelected = false;
                portraitMSelected = false;
                seasideASelected = false;
                foodieASelected = false;
                stilllifeCSelected = false;
                architectureMSelected = false;
                outsideVSelected = false;
                seasonSelected = false;
                // Installs the adapter before the list container becomes visible, so it never
                // appears with the previous tab's adapter.
                showOutsideRFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                Context contextContext = getContext();
            }
        });
    }

    /**
     * Binds the blackwhite store tab with the same click sequence as the other store tabs, ending
     * in showBlackWhiteFilters and leaving blackWhiteSelected as the only true flag.
     */
    private void setupBlackWhiteFilter() {
        blackWhiteFrame = (FrameLayout) rootView.findViewById(R.id.filters_blackwhite);
        blackWhiteFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View localView) {
                if (blackWhiteSelected) {
                    return;
                }
                if (backToTypeButton != null) {
                    backToTypeButton.performClick();
                }
                if (vintageText != null) {
                    vintageText.setTextColor(-1);
                }
                if (fruitText != null) {
                    fruitText.setTextColor(-1);
                }
                if (artText != null) {
                    artText.setTextColor(-1);
                }
                if (haloText != null) {
                    haloText.setTextColor(-1);
                }
                if (outsideRText != null) {
                    outsideRText.setTextColor(-1);
                }
                if (blackWhiteText != null) {
                    blackWhiteText.setTextColor(-542411);
                }
                if (lifeText != null) {
                    lifeText.setTextColor(-1);
                }
                if (portraitBText != null) {
                    portraitBText.setTextColor(-1);
                }
                if (portraitMText != null) {
                    portraitMText.setTextColor(-1);
                }
                if (seasideAText != null) {
                    seasideAText.setTextColor(-1);
                }
                if (foodieAText != null) {
                    foodieAText.setTextColor(-1);
                }
                if (stilllifeCText != null) {
                    stilllifeCText.setTextColor(-1);
                }
                if (architectureMText != null) {
                    architectureMText.setTextColor(-1);
                }
                if (outsideVText != null) {
                    outsideVText.setTextColor(-1);
                }
                if (seasonText != null) {
                    seasonText.setTextColor(-1);
                }
                vintageSelected = false;
                fruitSelected = false;
                artSelected = false;
                haloSelected = false;
                outsideRSelected = false;
                blackWhiteSelected = true;
                lifeSelected = false;
                portraitBSelected = false;
                portraitMSelected = false;
                seasideASelected = false;
                foodieASelected = false;
                stilllifeCSelected = false;
                architectureMSelected = false;
                outsideVSelected = false;
                seasonSelected = false;
                showBlackWhiteFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                Context contextContext = getContext();
            }
        });
    }

    /**
     * Binds the life store tab; its click highlights lifeText, sets lifeSelected alone and
     * installs the list through showLifeFilters.
     */
    private void setupLifeFilter() {
        lifeFrame = (FrameLayout) rootView.findViewById(R.id.filters_life);
        lifeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View localView) {
                if (lifeSelected) {
                    return;
                }
                if (backToTypeButton != null) {
                    backToTypeButton.performClick();
                }
                if (vintageText != null) {
                    vintageText.setTextColor(-1);
                }
                if (fruitText != null) {
                    fruitText.setTextColor(-1);
                }
                if (artText != null) {
                    artText.setTextColor(-1);
                }
                if (haloText != null) {
                    haloText.setTextColor(-1);
                }
                if (outsideRText != null) {
                    outsideRText.setTextColor(-1);
                }
                if (blackWhiteText != null) {
                    blackWhiteText.setTextColor(-1);
                }
                if (lifeText != null) {
                    lifeText.setTextColor(-542411);
                }
                if (portraitBText != null) {
                    portraitBText.setTextColor(-1);
                }
                if (portraitMText != null) {
                    portraitMText.setTextColor(-1);
                }
                if (seasideAText != null) {
                    seasideAText.setTextColor(-1);
                }
                if (foodieAText != null) {
                    foodieAText.setTextColor(-1);
                }
                if (stilllifeCText != null) {
                    stilllifeCText.setTextColor(-1);
                }
                if (architectureMText != null) {
                    architectureMText.setTextColor(-1);
                }
                if (outsideVText != null) {
                    outsideVText.setTextColor(-1);
                }
                if (seasonText != null) {
                    seasonText.setTextColor(-1);
                }
                vintageSelected = false;
                fruitSelected = false;
                artSelected = false;
                haloSelected = false;
                outsideRSelected = false;
                blackWhiteSelected = false;
                lifeSelected = true;
                portraitBSelected = false;
                portraitMSelected = false;
                seasideASelected = false;
                foodieASelected = false;
                stilllifeCSelected = false;
                architectureMSelected = false;
                outsideVSelected = false;
                seasonSelected = false;
                showLifeFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                Context contextContext = getContext();
            }
        });
    }

    /**
     * Binds the foodie_a store tab; its click highlights foodieAText, sets foodieASelected alone
     * and installs the list through showFoodieAFilters.
     */
    private void setupFoodieAFilter() {
        foodieAFrame = (FrameLayout) rootView.findViewById(R.id.filters_foodie_a);
        foodieAFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View localView) {
                if (foodieASelected) {
                    return;
                }
                if (backToTypeButton != null) {
                    backToTypeButton.performClick();
                }
                if (vintageText != null) {
                    vintageText.setTextColor(-1);
                }
                if (fruitText != null) {
                    fruitText.setTextColor(-1);
                }
                if (artText != null) {
                    artText.setTextColor(-1);
                }
                if (haloText != null) {
                    haloText.setTextColor(-1);
                }
                if (outsideRText != null) {
                    outsideRText.setTextColor(-1);
                }
                if (blackWhiteText != null) {
                    blackWhiteText.setTextColor(-1);
                }
                if (lifeText != null) {
                    lifeText.setTextColor(-1);
                }
                if (portraitBText != null) {
                    portraitBText.setTextColor(-1);
                }
                if (portraitMText != null) {
                    portraitMText.setTextColor(-1);
                }
                if (seasideAText != null) {
                    seasideAText.setTextColor(-1);
                }
                if (foodieAText != null) {
                    foodieAText.setTextColor(-542411);
                }
                if (stilllifeCText != null) {
                    stilllifeCText.setTextColor(-1);
                }
                if (architectureMText != null) {
                    architectureMText.setTextColor(-1);
                }
                if (outsideVText != null) {
                    outsideVText.setTextColor(-1);
                }
                if (seasonText != null) {
                    seasonText.setTextColor(-1);
                }
                vintageSelected = false;
                fruitSelected = false;
                artSelected = false;
                haloSelected = false;
                outsideRSelected = false;
                blackWhiteSelected = false;
                lifeSelected = false;
                portraitBSelected = false;
                portraitMSelected = false;
                seasideASelected = false;
                foodieASelected = true;
                stilllifeCSelected = false;
                architectureMSelected = false;
                outsideVSelected = false;
                seasonSelected = false;
                showFoodieAFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                Context contextContext = getContext();
            }
        });
    }

    /**
     * Binds the portrait_b store tab; its click highlights portraitBText, sets portraitBSelected
     * alone and installs the list through showPortraitBFilters.
     */
    private void setupPortraitBFilter() {
        portraitBFrame = (FrameLayout) rootView.findViewById(R.id.filters_portrait_b);
        portraitBFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View localView) {
                if (portraitBSelected) {
                    return;
                }
                if (backToTypeButton != null) {
                    backToTypeButton.performClick();
                }
                if (vintageText != null) {
                    vintageText.setTextColor(-1);
                }
                if (fruitText != null) {
                    fruitText.setTextColor(-1);
                }
                if (artText != null) {
                    artText.setTextColor(-1);
                }
                if (haloText != null) {
                    haloText.setTextColor(-1);
                }
                if (outsideRText != null) {
                    outsideRText.setTextColor(-1);
                }
                if (blackWhiteText != null) {
                    blackWhiteText.setTextColor(-1);
                }
                if (lifeText != null) {
                    lifeText.setTextColor(-1);
                }
                if (portraitBText != null) {
                    portraitBText.setTextColor(-542411);
                }
                if (portraitMText != null) {
                    portraitMText.setTextColor(-1);
                }
                if (seasideAText != null) {
                    seasideAText.setTextColor(-1);
                }
                if (foodieAText != null) {
                    foodieAText.setTextColor(-1);
                }
                if (stilllifeCText != null) {
                    stilllifeCText.setTextColor(-1);
                }
                if (architectureMText != null) {
                    architectureMText.setTextColor(-1);
                }
                if (outsideVText != null) {
                    outsideVText.setTextColor(-1);
                }
                if (seasonText != null) {
                    seasonText.setTextColor(-1);
                }
                vintageSelected = false;
                fruitSelected = false;
                artSelected = false;
                haloSelected = false;
                outsideRSelected = false;
                blackWhiteSelected = false;
                lifeSelected = false;
                portraitBSelected = true;
                portraitMSelected = false;
                seasideASelected = false;
                foodieASelected = false;
                stilllifeCSelected = false;
                architectureMSelected = false;
                outsideVSelected = false;
                seasonSelected = false;
                showPortraitBFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                Context contextContext = getContext();
            }
        });

    }

    /**
     * Binds the portrait_m store tab; its click highlights portraitMText, sets portraitMSelected
     * alone and installs the list through showPortraitMFilters.
     */
    private void setupPortraitMFilter() {
        portraitMFrame = (FrameLayout) rootView.findViewById(R.id.filters_portrait_m);
        portraitMFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View localView) {
                if (portraitMSelected) {
                    return;
                }
                if (backToTypeButton != null) {
                    backToTypeButton.performClick();
                }
                if (vintageText != null) {
                    vintageText.setTextColor(-1);
                }
                if (fruitText != null) {
                    fruitText.setTextColor(-1);
                }
                if (artText != null) {
                    artText.setTextColor(-1);
                }
                if (haloText != null) {
                    haloText.setTextColor(-1);
                }
                if (outsideRText != null) {
                    outsideRText.setTextColor(-1);
                }
                if (blackWhiteText != null) {
                    blackWhiteText.setTextColor(-1);
                }
                if (lifeText != null) {
                    lifeText.setTextColor(-1);
                }
                if (portraitBText != null) {
                    portraitBText.setTextColor(-1);
                }
                if (portraitMText != null) {
                    portraitMText.setTextColor(-542411);
                }
                if (seasideAText != null) {
                    seasideAText.setTextColor(-1);
                }
                if (foodieAText != null) {
                    foodieAText.setTextColor(-1);
                }
                if (stilllifeCText != null) {
                    stilllifeCText.setTextColor(-1);
                }
                if (architectureMText != null) {
                    architectureMText.setTextColor(-1);
                }
                if (outsideVText != null) {
                    outsideVText.setTextColor(-1);
                }
                if (seasonText != null) {
                    seasonText.setTextColor(-1);
                }
                vintageSelected = false;
                fruitSelected = false;
                artSelected = false;
                haloSelected = false;
                outsideRSelected = false;
                blackWhiteSelected = false;
                lifeSelected = false;
                portraitBSelected = false;
                portraitMSelected = true;
                seasideASelected = false;
                foodieASelected = false;
                stilllifeCSelected = false;
                architectureMSelected = false;
                outsideVSelected = false;
                seasonSelected = false;
                showPortraitMFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                Context contextContext = getContext();
            }
        });
    }

    /**
     * Binds the seaside_a store tab; its click highlights seasideAText, sets seasideASelected
     * alone and installs the list through showSeasideAFilters.
     */
    private void setupSeasideAFilter() {
        seasideAFrame = (FrameLayout) rootView.findViewById(R.id.filters_seaside_a);
        seasideAFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View localView) {
                if (seasideASelected) {
                    return;
                }
                if (backToTypeButton != null) {
                    backToTypeButton.performClick();
                }
                if (vintageText != null) {
                    vintageText.setTextColor(-1);
                }
                if (fruitText != null) {
                    fruitText.setTextColor(-1);
                }
                if (artText != null) {
                    artText.setTextColor(-1);
                }
                if (haloText != null) {
                    haloText.setTextColor(-1);
                }
                if (outsideRText != null) {
                    outsideRText.setTextColor(-1);
                }
                if (blackWhiteText != null) {
                    blackWhiteText.setTextColor(-1);
                }
                if (lifeText != null) {
                    lifeText.setTextColor(-1);
                }
                if (portraitBText != null) {
                    portraitBText.setTextColor(-1);
                }
                if (portraitMText != null) {
                    portraitMText.setTextColor(-1);
                }
                if (seasideAText != null) {
                    seasideAText.setTextColor(-542411);
                }
                if (foodieAText != null) {
                    foodieAText.setTextColor(-1);
                }
                if (stilllifeCText != null) {
                    stilllifeCText.setTextColor(-1);
                }
                if (architectureMText != null) {
                    architectureMText.setTextColor(-1);
                }
                if (outsideVText != null) {
                    outsideVText.setTextColor(-1);
                }
                if (seasonText != null) {
                    seasonText.setTextColor(-1);
                }
                vintageSelected = false;
                fruitSelected = false;
                artSelected = false;
                haloSelected = false;
                outsideRSelected = false;
                blackWhiteSelected = false;
                lifeSelected = false;
                portraitBSelected = false;
                portraitMSelected = false;
                seasideASelected = true;
                foodieASelected = false;
                stilllifeCSelected = false;
                architectureMSelected = false;
                outsideVSelected = false;
                seasonSelected = false;
                showSeasideAFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                Context contextContext = getContext();
            }
        });
    }

    /**
     * Binds the stilllife_c store tab; its click highlights stilllifeCText, sets
     * stilllifeCSelected alone and installs the list through showStilllifeCFilters.
     */
    private void setupStilllifeCFilter() {
        stilllifeCFrame = (FrameLayout) rootView.findViewById(R.id.filters_stilllife_c);
        stilllifeCFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View localView) {
                if (stilllifeCSelected) {
                    return;
                }
                if (backToTypeButton != null) {
                    backToTypeButton.performClick();
                }
                if (vintageText != null) {
                    vintageText.setTextColor(-1);
                }
                if (fruitText != null) {
                    fruitText.setTextColor(-1);
                }
                if (artText != null) {
                    artText.setTextColor(-1);
                }
                if (haloText != null) {
                    haloText.setTextColor(-1);
                }
                if (outsideRText != null) {
                    outsideRText.setTextColor(-1);
                }
                if (blackWhiteText != null) {
                    blackWhiteText.setTextColor(-1);
                }
                if (lifeText != null) {
                    lifeText.setTextColor(-1);
                }
                if (portraitBText != null) {
                    portraitBText.setTextColor(-1);
                }
                if (portraitMText != null) {
                    portraitMText.setTextColor(-1);
                }
                if (seasideAText != null) {
                    seasideAText.setTextColor(-1);
                }
                if (foodieAText != null) {
                    foodieAText.setTextColor(-1);
                }
                if (stilllifeCText != null) {
                    stilllifeCText.setTextColor(-542411);
                }
                if (architectureMText != null) {
                    architectureMText.setTextColor(-1);
                }
                if (outsideVText != null) {
                    outsideVText.setTextColor(-1);
                }
                if (seasonText != null) {
                    seasonText.setTextColor(-1);
                }
                vintageSelected = false;
                fruitSelected = false;
                artSelected = false;
                haloSelected = false;
                outsideRSelected = false;
                blackWhiteSelected = false;
                lifeSelected = false;
                portraitBSelected = false;
                portraitMSelected = false;
                seasideASelected = false;
                foodieASelected = false;
                stilllifeCSelected = true;
                architectureMSelected = false;
                outsideVSelected = false;
                seasonSelected = false;
                showStilllifeCFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                Context contextContext = getContext();
            }
        });
    }

    /**
     * Binds the architecture_m store tab; its click highlights architectureMText, sets
     * architectureMSelected alone and installs the list through showArchitectureMFilters.
     */
    private void setupArchitectureMFilter() {
        architectureMFrame = (FrameLayout) rootView.findViewById(R.id.filters_architecture_m);
        architectureMFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View localView) {
                if (architectureMSelected) {
                    return;
                }
                if (backToTypeButton != null) {
                    backToTypeButton.performClick();
                }
                if (vintageText != null) {
                    vintageText.setTextColor(-1);
                }
                if (fruitText != null) {
                    fruitText.setTextColor(-1);
                }
                if (artText != null) {
                    artText.setTextColor(-1);
                }
                if (haloText != null) {
                    haloText.setTextColor(-1);
                }
                if (outsideRText != null) {
                    outsideRText.setTextColor(-1);
                }
                if (blackWhiteText != null) {
                    blackWhiteText.setTextColor(-1);
                }
                if (lifeText != null) {
                    lifeText.setTextColor(-1);
                }
                if (portraitBText != null) {
                    portraitBText.setTextColor(-1);
                }
                if (portraitMText != null) {
                    portraitMText.setTextColor(-1);
                }
                if (seasideAText != null) {
                    seasideAText.setTextColor(-1);
                }
                if (foodieAText != null) {
                    foodieAText.setTextColor(-1);
                }
                if (stilllifeCText != null) {
                    stilllifeCText.setTextColor(-1);
                }
                if (architectureMText != null) {
                    architectureMText.setTextColor(-542411);
                }
                if (outsideVText != null) {
                    outsideVText.setTextColor(-1);
                }
                if (seasonText != null) {
                    seasonText.setTextColor(-1);
                }
                vintageSelected = false;
                fruitSelected = false;
                artSelected = false;
                haloSelected = false;
                outsideRSelected = false;
                blackWhiteSelected = false;
                lifeSelected = false;
                portraitBSelected = false;
                portraitMSelected = false;
                seasideASelected = false;
                foodieASelected = false;
                stilllifeCSelected = false;
                architectureMSelected = true;
                outsideVSelected = false;
                seasonSelected = false;
                showArchitectureMFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                Context contextContext = getContext();
            }
        });
    }

    /**
     * Binds the outside_v store tab; its click highlights outsideVText, sets outsideVSelected
     * alone and installs the list through showOutsideVFilters.
     */
    private void setupOutsideVFilter() {
        outsideVFrame = (FrameLayout) rootView.findViewById(R.id.filters_outside_v);
        outsideVFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View localView) {
                if (outsideVSelected) {
                    return;
                }
                if (backToTypeButton != null) {
                    backToTypeButton.performClick();
                }
                if (vintageText != null) {
                    vintageText.setTextColor(-1);
                }
                if (fruitText != null) {
                    fruitText.setTextColor(-1);
                }
                if (artText != null) {
                    artText.setTextColor(-1);
                }
                if (haloText != null) {
                    haloText.setTextColor(-1);
                }
                if (outsideRText != null) {
                    outsideRText.setTextColor(-1);
                }
                if (blackWhiteText != null) {
                    blackWhiteText.setTextColor(-1);
                }
                if (lifeText != null) {
                    lifeText.setTextColor(-1);
                }
                if (portraitBText != null) {
                    portraitBText.setTextColor(-1);
                }
                if (portraitMText != null) {
                    portraitMText.setTextColor(-1);
                }
                if (seasideAText != null) {
                    seasideAText.setTextColor(-1);
                }
                if (foodieAText != null) {
                    foodieAText.setTextColor(-1);
                }
                if (stilllifeCText != null) {
                    stilllifeCText.setTextColor(-1);
                }
                if (architectureMText != null) {
                    architectureMText.setTextColor(-1);
                }
                if (outsideVText != null) {
                    outsideVText.setTextColor(-542411);
                }
                if (seasonText != null) {
                    seasonText.setTextColor(-1);
                }
                vintageSelected = false;
                fruitSelected = false;
                artSelected = false;
                haloSelected = false;
                outsideRSelected = false;
                blackWhiteSelected = false;
                lifeSelected = false;
                portraitBSelected = false;
                portraitMSelected = false;
                seasideASelected = false;
                foodieASelected = false;
                stilllifeCSelected = false;
                architectureMSelected = false;
                outsideVSelected = true;
                seasonSelected = false;
                showOutsideVFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                Context contextContext = getContext();
            }
        });
    }

    /**
     * Binds the season store tab; its click highlights seasonText, sets seasonSelected alone and
     * installs the list through showSeasonFilters.
     */
    private void setupSeasonFilter() {
        seasonFrame = (FrameLayout) rootView.findViewById(R.id.filters_season);
        seasonFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View localView) {
                if (seasonSelected) {
                    return;
                }
                if (backToTypeButton != null) {
                    backToTypeButton.performClick();
                }
                if (vintageText != null) {
                    vintageText.setTextColor(-1);
                }
                if (fruitText != null) {
                    fruitText.setTextColor(-1);
                }
                if (artText != null) {
                    artText.setTextColor(-1);
                }
                if (haloText != null) {
                    haloText.setTextColor(-1);
                }
                if (outsideRText != null) {
                    outsideRText.setTextColor(-1);
                }
                if (blackWhiteText != null) {
                    blackWhiteText.setTextColor(-1);
                }
                if (lifeText != null) {
                    lifeText.setTextColor(-1);
                }
                if (portraitBText != null) {
                    portraitBText.setTextColor(-1);
                }
                if (portraitMText != null) {
                    portraitMText.setTextColor(-1);
                }
                if (seasideAText != null) {
                    seasideAText.setTextColor(-1);
                }
                if (foodieAText != null) {
                    foodieAText.setTextColor(-1);
                }
                if (stilllifeCText != null) {
                    stilllifeCText.setTextColor(-1);
                }
                if (architectureMText != null) {
                    architectureMText.setTextColor(-1);
                }
                if (outsideVText != null) {
                    outsideVText.setTextColor(-1);
                }
                if (seasonText != null) {
                    seasonText.setTextColor(-542411);
                }
                vintageSelected = false;
                fruitSelected = false;
                artSelected = false;
                haloSelected = false;
                outsideRSelected = false;
                blackWhiteSelected = false;
                lifeSelected = false;
                portraitBSelected = false;
                portraitMSelected = false;
                seasideASelected = false;
                foodieASelected = false;
                stilllifeCSelected = false;
                architectureMSelected = false;
                outsideVSelected = false;
                seasonSelected = true;
                showSeasonFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                Context contextContext = getContext();
            }
        });
    }

    /**
     * Builds a new art adapter over the current thumbnail with this fragment as its
     * FilterCallback, hands it PuzzleActivity's mask views, records it in the map and puts it in
     * the list. Every show method follows this shape; they differ only in adapter class, mode key
     * and whether the mask is assigned as a field or through setSelectedMask.
     */
    public final void showArtFilters() {
        // Must run before the adapter is built, because the adapter receives previewBitmap and a
        // recycled or null thumbnail would reach it otherwise.
        prepareSourcePreview();
        artAdapter = new ArtFilterAdapter(getContext(), previewBitmap, this);
        artAdapter.selectedMask = puzzleActivity.selectedMaskView;
        artAdapter.maskLayout = puzzleActivity.maskLayout;
        // The map exists only between prepareFilterPanel and releaseAdapters; outside that window
        // the adapter still works but the back button cannot release it by mode.
        if (mAdapterMap != null) {
            mAdapterMap.put(FilterMode.Art, artAdapter);
        }

        // Only when this tab's mode holds the applied filter is its index re-highlighted; for
        // example after applying art item 4, leaving and reopening Art marks item 4 again.
        if (currentMode == FilterMode.Art) {
            artAdapter.setSelectedPosition(selectedPosition);
        }
        filtersList.setAdapter(artAdapter);
    }

    /**
     * Same as showArtFilters for the Halo tab; its items reach onLayerRemoved through the
     * FilterCallback this fragment implements.
     */
    public final void showHaloFilters() {
        prepareSourcePreview();
        haloAdapter = new HaloFilterAdapter(getContext(), previewBitmap, this);
        haloAdapter.selectedMask = puzzleActivity.selectedMaskView;
        haloAdapter.maskLayout = puzzleActivity.maskLayout;
        if (mAdapterMap != null) {
            mAdapterMap.put(FilterMode.Halo, haloAdapter);
        }

        if (currentMode == FilterMode.Halo) {
            haloAdapter.setSelectedPosition(selectedPosition);
        }
        filtersList.setAdapter(haloAdapter);
    }

    /**
     * Builds the outside_r store list; the mode key Outside_r matches what onLutRemoved sets, so
     * its re-highlight check lines up with that callback.
     */
    public final void showOutsideRFilters() {
        prepareSourcePreview();
        outsideRAdapter = new OutsideRFilterAdapter(getContext(), previewBitmap, this);
        outsideRAdapter.setSelectedMask(puzzleActivity.selectedMaskView);
        outsideRAdapter.maskLayout = puzzleActivity.maskLayout;
        if (mAdapterMap != null) {
            mAdapterMap.put(FilterMode.Outside_r, outsideRAdapter);
        }

        if (currentMode == FilterMode.Outside_r) {
            outsideRAdapter.setSelectedPosition(selectedPosition);
        }
        filtersList.setAdapter(outsideRAdapter);
    }

    /**
     * Builds the blackwhite store list, keyed and re-highlighted under BlackWhite, the mode
     * onLutChanged sets.
     */
    public final void showBlackWhiteFilters() {
        prepareSourcePreview();
        blackWhiteAdapter = new BlackWhiteFilterAdapter(getContext(), previewBitmap, this);
        blackWhiteAdapter.setSelectedMask(puzzleActivity.selectedMaskView);
        blackWhiteAdapter.maskLayout = puzzleActivity.maskLayout;
        if (mAdapterMap != null) {
            mAdapterMap.put(FilterMode.BlackWhite, blackWhiteAdapter);
        }

        if (currentMode == FilterMode.BlackWhite) {
            blackWhiteAdapter.setSelectedPosition(selectedPosition);
        }
        filtersList.setAdapter(blackWhiteAdapter);
    }

    /**
     * Builds the life store list, keyed and re-highlighted under Life, the mode onLutSaved sets.
     */
    public final void showLifeFilters() {
        prepareSourcePreview();
        lifeAdapter = new LifeFilterAdapter(getContext(), previewBitmap, this);
        lifeAdapter.setSelectedMask(puzzleActivity.selectedMaskView);
        lifeAdapter.maskLayout = puzzleActivity.maskLayout;
        if (mAdapterMap != null) {
            mAdapterMap.put(FilterMode.Life, lifeAdapter);
        }

        if (currentMode == FilterMode.Life) {
            lifeAdapter.setSelectedPosition(selectedPosition);
        }
        filtersList.setAdapter(lifeAdapter);

    }

    /**
     * Builds the foodie_a store list, keyed and re-highlighted under Foodie_a, the mode
     * onLutLoaded sets.
     */
    public final void showFoodieAFilters() {
        prepareSourcePreview();
        foodieAAdapter = new FoodieAFilterAdapter(getContext(), previewBitmap, this);
        foodieAAdapter.setSelectedMask(puzzleActivity.selectedMaskView);
        foodieAAdapter.maskLayout = puzzleActivity.maskLayout;
        if (mAdapterMap != null) {
            mAdapterMap.put(FilterMode.Foodie_a, foodieAAdapter);
        }

        if (currentMode == FilterMode.Foodie_a) {
            foodieAAdapter.setSelectedPosition(selectedPosition);
        }
        filtersList.setAdapter(foodieAAdapter);

    }

    /**
     * Builds the portrait_b store list, keyed and re-highlighted under Portrait_b, the mode
     * onLutFailed sets.
     */
    public final void showPortraitBFilters() {
        prepareSourcePreview();
        portraitBAdapter = new PortraitBFilterAdapter(getContext(), previewBitmap, this);
        portraitBAdapter.setSelectedMask(puzzleActivity.selectedMaskView);
        portraitBAdapter.maskLayout = puzzleActivity.maskLayout;
        if (mAdapterMap != null) {
            mAdapterMap.put(FilterMode.Portrait_b, portraitBAdapter);
        }

        if (currentMode == FilterMode.Portrait_b) {
            portraitBAdapter.setSelectedPosition(selectedPosition);
        }
        filtersList.setAdapter(portraitBAdapter);

    }

    /**
     * Builds the portrait_m store list, keyed and re-highlighted under Portrait_m, the mode
     * onLutReset sets.
     */
    public final void showPortraitMFilters() {
        prepareSourcePreview();
        portraitMAdapter = new PortraitMFilterAdapter(getContext(), previewBitmap, this);
        portraitMAdapter.setSelectedMask(puzzleActivity.selectedMaskView);
        portraitMAdapter.maskLayout = puzzleActivity.maskLayout;
        if (mAdapterMap != null) {
            mAdapterMap.put(FilterMode.Portrait_m, portraitMAdapter);
        }

        if (currentMode == FilterMode.Portrait_m) {
            portraitMAdapter.setSelectedPosition(selectedPosition);
        }
        filtersList.setAdapter(portraitMAdapter);

    }

    /**
     * Builds the seaside_a store list, keyed and re-highlighted under Seaside_a, the mode
     * onLutPreview sets.
     */
    public final void showSeasideAFilters() {
        prepareSourcePreview();
        seasideAAdapter = new SeasideAFilterAdapter(getContext(), previewBitmap, this);
        seasideAAdapter.setSelectedMask(puzzleActivity.selectedMaskView);
        seasideAAdapter.maskLayout = puzzleActivity.maskLayout;
        if (mAdapterMap != null) {
            mAdapterMap.put(FilterMode.Seaside_a, seasideAAdapter);
        }

        if (currentMode == FilterMode.Seaside_a) {
            seasideAAdapter.setSelectedPosition(selectedPosition);
        }
        filtersList.setAdapter(seasideAAdapter);

    }

    /**
     * Builds the stilllife_c store list, keyed and re-highlighted under Stilllife_c, the mode
     * onLutCleared sets.
     */
    public final void showStilllifeCFilters() {
        prepareSourcePreview();
        stilllifeCAdapter = new StilllifeCFilterAdapter(getContext(), previewBitmap, this);
        stilllifeCAdapter.setSelectedMask(puzzleActivity.selectedMaskView);
        stilllifeCAdapter.maskLayout = puzzleActivity.maskLayout;
        if (mAdapterMap != null) {
            mAdapterMap.put(FilterMode.Stilllife_c, stilllifeCAdapter);
        }

        if (currentMode == FilterMode.Stilllife_c) {
            stilllifeCAdapter.setSelectedPosition(selectedPosition);
        }
        filtersList.setAdapter(stilllifeCAdapter);

    }

    /**
     * Builds the architecture_m store list, keyed and re-highlighted under Architecture_m, the
     * mode onLutUpdated sets.
     */
    public final void showArchitectureMFilters() {
        prepareSourcePreview();
        architectureMAdapter = new ArchitectureMFilterAdapter(getContext(), previewBitmap, this);
        architectureMAdapter.setSelectedMask(puzzleActivity.selectedMaskView);
        architectureMAdapter.maskLayout = puzzleActivity.maskLayout;
        if (mAdapterMap != null) {
            mAdapterMap.put(FilterMode.Architecture_m, architectureMAdapter);
        }

        if (currentMode == FilterMode.Architecture_m) {
            architectureMAdapter.setSelectedPosition(selectedPosition);
        }
        filtersList.setAdapter(architectureMAdapter);

    }
    /**
     * Builds the outside_v store list, keyed and re-highlighted under Outside_v, the mode
     * onLutDismissed sets.
     */
    public final void showOutsideVFilters() {
        prepareSourcePreview();
        outsideVAdapter = new OutsideVFilterAdapter(getContext(), previewBitmap, this);
        outsideVAdapter.setSelectedMask(puzzleActivity.selectedMaskView);
        outsideVAdapter.maskLayout = puzzleActivity.maskLayout;
        if (mAdapterMap != null) {
            mAdapterMap.put(FilterMode.Outside_v, outsideVAdapter);
        }

        if (currentMode == FilterMode.Outside_v) {
            outsideVAdapter.setSelectedPosition(selectedPosition);
        }
        filtersList.setAdapter(outsideVAdapter);

    }

    /**
     * Builds the season store list, keyed and re-highlighted under Season, the mode onLutApplied
     * sets.
     */
    public final void showSeasonFilters() {
        prepareSourcePreview();
        seasonAdapter = new SeasonFilterAdapter(getContext(), previewBitmap, this);
        seasonAdapter.setSelectedMask(puzzleActivity.selectedMaskView);
        seasonAdapter.maskLayout = puzzleActivity.maskLayout;
        if (mAdapterMap != null) {
            mAdapterMap.put(FilterMode.Season, seasonAdapter);
        }

        if (currentMode == FilterMode.Season) {
            seasonAdapter.setSelectedPosition(selectedPosition);
        }
        filtersList.setAdapter(seasonAdapter);
    }

    @Override
    public final void onDone() {
        if (puzzleActivity.secondaryIcon != null && !puzzleActivity.secondaryIcon.isShown()) {
            puzzleActivity.secondaryIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the panel: hides the selection mask and label, enlarges the view pager to 118 dp,
     * creates a fresh adapter map, then opens the pending store tab and re-clicks the flagged tab.
     * Call it before any tab click whose adapter should be tracked in the map.
     */
    public final void prepareFilterPanel() {
        puzzleActivity.currentMode = 8;
        puzzleActivity.editBarVisibility = View.GONE;
        if (puzzleActivity != null) {
            FrameLayout localFrameLayout = puzzleActivity.topContainer;
            ((LoadingDialog) loadingDialog).attachTo(localFrameLayout);
        }
        puzzleActivity.selectedMaskView.setVisibility(View.GONE);
        if (progressLabel != null) {
            progressLabel.setVisibility(View.GONE);
        }
        // Gives prepareSourcePreview a fallback source when no picture is selected.
        sourceBitmap = puzzleActivity.originalBitmaps.get(0);
        LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) puzzleActivity.viewPager.getLayoutParams();
        localLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // 118 dp while filtering; restoreEditorLayout sets it back to 70 dp when the panel closes.
        localLayoutParams.height = SizeUtils.dp2px(118.0F);
        puzzleActivity.viewPager.setLayoutParams(localLayoutParams);
        // A new map on every opening, so adapters from a previous session are never released
        // through it.
        mAdapterMap = new ArrayMap<>();

        // scrollToTab clicks the pending store tab, if any, and sets its flag; reselectTab then
        // clicks whichever tab is flagged, which after a match is that same tab again.
        scrollToTab(pendingFilter);
        reselectTab();
    }

    /**
     * Closes the filter session: recycles the thumbnail, clears mode and position, cancels running
     * tasks, clears adapter selections, releases every adapter, restores the editor layout and
     * finally writes the originals back to the pictures.
     */
    public final void resetFilters() {
        recycleBitmap(previewBitmap);
        sourceBitmap = null;
        currentMode = FilterMode.None;
        selectedPosition = -1;
        if (filtersLayout != null) {
            filtersLayout.setVisibility(View.GONE);
        }
        // cancel(true) means a cancelled AsyncTask's onPostExecute is not called, so a late result
        // cannot overwrite the originals written below.
        if (photoTask != null) {
            photoTask.cancel(true);
            photoTask = null;
        }
        if (processorTask != null) {
            processorTask.cancel(true);
            processorTask = null;
        }
        if (lutTask != null) {
            lutTask.cancel(true);
            lutTask = null;
        }

        // Selections are cleared before release, and layout is restored before the bitmaps are
        // written, so the pictures are reset into the 70 dp pager layout.
        stopAdapters();
        hideFilterPanel();
        if (progressLabel != null) {
            progressLabel.setVisibility(View.GONE);
        }
        releaseAdapters();
        restoreEditorLayout();
        try {
            int filterLength = pageNames.size();
            int index = 0;
            // With one page, the first original fills display slots 0 and 1 and bitmaps[0];
            // otherwise each page gets its own original. Failures such as a null pageNames are
            // swallowed, leaving the pictures as they were.
            if (filterLength == 1) {
                puzzleActivity.setBitmapAt(0, puzzleActivity.originalBitmaps.get(0));
                puzzleActivity.setBitmapAt(1, puzzleActivity.originalBitmaps.get(0));
                puzzleActivity.bitmaps.set(0, puzzleActivity.originalBitmaps.get(0));
            } else {
                while (index < pageNames.size()) {
                    puzzleActivity.setBitmapAt(index, puzzleActivity.originalBitmaps.get(index));
                    puzzleActivity.bitmaps.set(index, puzzleActivity.originalBitmaps.get(index));
                    index++;
                }
            }

        } catch (Exception ignored) {

        }
    }

    /**
     * Undoes prepareFilterPanel's layout: edit bar back to 0 (View.VISIBLE), pager back to its
     * first item, mask hidden and pager height back to 70 dp.
     */
    public final void restoreEditorLayout() {
        if (puzzleActivity != null) {
            puzzleActivity.editBarVisibility = 0;
            puzzleActivity.viewPager.setCurrentItem(0);
            puzzleActivity.selectedMaskView.setVisibility(View.GONE);
            LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) puzzleActivity.viewPager.getLayoutParams();
            localLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            localLayoutParams.height = SizeUtils.dp2px(70.0F);

            puzzleActivity.viewPager.setLayoutParams(localLayoutParams);
        }
    }

    /**
     * Releases every adapter field and nulls it, then drops the map; after this the show methods
     * must build new adapters and the map stays null until the next prepareFilterPanel.
     */
    public final void releaseAdapters() {
        if (vintageAdapter != null) {
            vintageAdapter.release();
            vintageAdapter = null;
        }

        if (fruitAdapter != null) {
            fruitAdapter.release();
            fruitAdapter = null;
        }

        if (artAdapter != null) {
            artAdapter.release();
            artAdapter = null;
        }

        if (haloAdapter != null) {
            haloAdapter.release();
            haloAdapter = null;
        }

        if (outsideRAdapter != null) {
            outsideRAdapter.release();
            outsideRAdapter = null;
        }

        if (blackWhiteAdapter != null) {
            blackWhiteAdapter.release();
            blackWhiteAdapter = null;
        }

        if (lifeAdapter != null) {
            lifeAdapter.release();
            lifeAdapter = null;
        }

        if (portraitBAdapter != null) {
            portraitBAdapter.release();
            portraitBAdapter = null;
        }

        if (portraitMAdapter != null) {
            portraitMAdapter.release();
            portraitMAdapter = null;
        }

        if (seasideAAdapter != null) {
            seasideAAdapter.release();
            seasideAAdapter = null;
        }

        if (foodieAAdapter != null) {
            foodieAAdapter.release();
            foodieAAdapter = null;
        }

        if (stilllifeCAdapter != null) {
            stilllifeCAdapter.release();
            stilllifeCAdapter = null;
        }

        if (architectureMAdapter != null) {
            architectureMAdapter.release();
            architectureMAdapter = null;
        }

        if (outsideVAdapter != null) {
            outsideVAdapter.release();
            outsideVAdapter = null;
        }

        if (seasonAdapter != null) {
            seasonAdapter.release();
            seasonAdapter = null;
        }


        // Nulling the map makes all later puts no-ops until prepareFilterPanel creates a new one.
        if (mAdapterMap != null) {
            mAdapterMap.clear();
            mAdapterMap = null;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == fruitFrame) {
            // The support check comes before the selection check, so a missing native library
            // shows its toast on every tap, even when the tab is flagged.
            if (!isFilterSupported(this.fruitFrame)) {
                if (getActivity() != null) {
                    try {
                        ToastUtils.makeText(getActivity(), R.string.unsupport_so_file, 0).show();
                    } catch (Exception e) {
                    }
                }
                return;
            }
            if (fruitSelected) {
                return;
            }
            // Same teardown as the store tabs: back-to-type hides the list, clears adapter
            // selections and recycles the thumbnail before the new list is built.
            if (backToTypeButton != null) {
                backToTypeButton.performClick();
            }
            if (vintageText != null) {
                vintageText.setTextColor(-1);
            }
            if (fruitText != null) {
                fruitText.setTextColor(-542411);
            }
            if (artText != null) {
                artText.setTextColor(-1);
            }
            if (haloText != null) {
                haloText.setTextColor(-1);
            }
            if (outsideRText != null) {
                outsideRText.setTextColor(-1);
            }
            if (blackWhiteText != null) {
                blackWhiteText.setTextColor(-1);
            }
            if (lifeText != null) {
                lifeText.setTextColor(-1);
            }
            if (portraitBText != null) {
                portraitBText.setTextColor(-1);
            }
            if (portraitMText != null) {
                portraitMText.setTextColor(-1);
            }
            if (seasideAText != null) {
                seasideAText.setTextColor(-1);
            }
            if (foodieAText != null) {
                foodieAText.setTextColor(-1);
            }
            if (stilllifeCText != null) {
                stilllifeCText.setTextColor(-1);
            }
            if (architectureMText != null) {
                architectureMText.setTextColor(-1);
            }
            if (outsideVText != null) {
                outsideVText.setTextColor(-1);
            }
            if (seasonText != null) {
                seasonText.setTextColor(-1);
            }
            vintageSelected = false;
            fruitSelected = true;
            artSelected = false;
            haloSelected = false;
            outsideRSelected = false;
            blackWhiteSelected = false;
            lifeSelected = false;
            portraitBSelected = false;
            portraitMSelected = false;
            seasideASelected = false;
            foodieASelected = false;
            stilllifeCSelected = false;
            architectureMSelected = false;
            outsideVSelected = false;
            seasonSelected = false;
            // Unlike the store tabs, the container is shown before the thumbnail and adapter are
            // built here.
            filtersLayout.setVisibility(View.VISIBLE);
            prepareSourcePreview();
            // Fruit items reach onProcessorApplied through this fragment, which runs ProcessorTask
            // with the item's BitmapProcessor.
            fruitAdapter = new FruitFilterAdapter(getContext(), previewBitmap, this);
            fruitAdapter.selectedMask = puzzleActivity.selectedMaskView;
            fruitAdapter.maskLayout = puzzleActivity.maskLayout;

            if (mAdapterMap != null) {
                mAdapterMap.put(FilterMode.Fruit, fruitAdapter);
            }

            if (currentMode == FilterMode.Fruit) {
                fruitAdapter.setSelectedPosition(selectedPosition);
            }
            filtersList.setAdapter(fruitAdapter);
            Context contextContext = getContext();

            return;
        }

        if (view == artFrame) {
            // Art needs its downloaded pack: when present the tab opens at once; when absent it
            // downloads first if a network is available and otherwise shows the no-network toast.
            boolean flag = FilterConfig.isArtFilterDownloaded(getContext().getApplicationContext());
            if (flag) {
                if (artSelected) {
                    return;
                }
                selectArtTab();
                filtersLayout.setVisibility(View.VISIBLE);
                showArtFilters();
            } else {
                flag = ExifHelper.isNetworkAvailable(getContext().getApplicationContext());
                if (flag) {
                    // Downloads the first entry of FilterConfig.zipUrls as ArtFilters.zip into the
                    // art pack folder with the first tag; halo uses the second entry of each
                    // array.
                    FilterDownloader.download(getContext().getApplicationContext(), FilterConfig.zipUrls[0], FilterConfig.getArtFilterPath(getContext().getApplicationContext()), "ArtFilters.zip", FilterConfig.zipTags[0], new DownloadCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFailure() {
                        }

                        // On success the tab opens as if it had been clicked with the pack
                        // present, and the download icon is hidden for good.
                        @Override
                        public void onSuccess() {
                            selectArtTab();
                            filtersLayout.setVisibility(View.VISIBLE);
                            showArtFilters();
                            artDownloadIcon.setVisibility(View.GONE);
                        }
                    }, getActivity());
                } else {
                    if (getActivity() != null) {
                        try {
                            ToastUtils.makeText(getActivity(), R.string.no_network_tip, 0).show();
                        } catch (Exception e) {
                        }
                    }
                }
            }

            Context contextContext = getContext();
            return;
        }

        // Vintage needs NativeImageProcessor loaded; its items reach onStatus, which runs
        // PhotoProcessTask with the item position.
        if (view == vintageFrame) {
            if (!isFilterSupported(vintageFrame)) {
                if (getActivity() != null) {
                    try {
                        ToastUtils.makeText(getActivity(), R.string.unsupport_so_file, 0).show();
                    } catch (Exception e) {
                    }
                }
                return;
            }
            if (vintageSelected) {
                return;
            }
            if (backToTypeButton != null) {
                backToTypeButton.performClick();
            }
            if (vintageText != null) {
                vintageText.setTextColor(-542411);
            }
            if (fruitText != null) {
                fruitText.setTextColor(-1);
            }
            if (artText != null) {
                artText.setTextColor(-1);
            }
            if (haloText != null) {
                haloText.setTextColor(-1);
            }
            if (outsideRText != null) {
                outsideRText.setTextColor(-1);
            }
            if (blackWhiteText != null) {
                blackWhiteText.setTextColor(-1);
            }
            if (lifeText != null) {
                lifeText.setTextColor(-1);
            }
            if (portraitBText != null) {
                portraitBText.setTextColor(-1);
            }
            if (portraitMText != null) {
                portraitMText.setTextColor(-1);
            }
            if (seasideAText != null) {
                seasideAText.setTextColor(-1);
            }
            if (foodieAText != null) {
                foodieAText.setTextColor(-1);
            }
            if (stilllifeCText != null) {
                stilllifeCText.setTextColor(-1);
            }
            if (architectureMText != null) {
                architectureMText.setTextColor(-1);
            }
            if (outsideVText != null) {
                outsideVText.setTextColor(-1);
            }
            if (seasonText != null) {
                seasonText.setTextColor(-1);
            }
            vintageSelected = true;
            fruitSelected = false;
            artSelected = false;
            haloSelected = false;
            outsideRSelected = false;
            blackWhiteSelected = false;
            lifeSelected = false;
            portraitBSelected = false;
            portraitMSelected = false;
            seasideASelected = false;
            foodieASelected = false;
            stilllifeCSelected = false;
            architectureMSelected = false;
            outsideVSelected = false;
            seasonSelected = false;
            filtersLayout.setVisibility(View.VISIBLE);
            prepareSourcePreview();
            vintageAdapter = new VintageFilterAdapter(getContext(), previewBitmap, this);
            vintageAdapter.selectedMask = puzzleActivity.selectedMaskView;
            vintageAdapter.maskLayout = puzzleActivity.maskLayout;
            if (mAdapterMap != null) {
                mAdapterMap.put(FilterMode.Vintage, vintageAdapter);
            }

            if (currentMode == FilterMode.Vintage) {
                vintageAdapter.setSelectedPosition(selectedPosition);
            }
            filtersList.setAdapter(vintageAdapter);
            Context contextContext = getContext();
            return;
        }
        // Same download-or-open flow as the art tab, using the halo pack folder, HaloFilters.zip
        // and the second URL and tag.
        if (view == haloFrame) {
            boolean flag = FilterConfig.isHaloFilterDownloaded(getContext().getApplicationContext());
            if (flag) {
                if (haloSelected) {
                    return;
                }
                selectHaloTab();
                filtersLayout.setVisibility(View.VISIBLE);
                showHaloFilters();
            } else {
                flag = ExifHelper.isNetworkAvailable(getContext().getApplicationContext());
                if (flag) {
                    FilterDownloader.download(getContext().getApplicationContext(), FilterConfig.zipUrls[1], FilterConfig.getHaloFilterPath(getContext().getApplicationContext()), "HaloFilters.zip", FilterConfig.zipTags[1], new DownloadCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFailure() {
                        }

                        @Override
                        public void onSuccess() {
                            selectHaloTab();
                            filtersLayout.setVisibility(View.VISIBLE);
                            showHaloFilters();
                            haloDownloadIcon.setVisibility(View.GONE);
                        }
                    }, getActivity());
                } else {
                    if (getActivity() != null) {
                        try {
                            ToastUtils.makeText(getActivity(), R.string.no_network_tip, 0).show();
                        } catch (Exception e) {
                        }
                    }
                }
            }
            Context contextContext = getContext();
            return;
        }
        // Opens the filter shop with request code 1; onActivityResult handles its reply, and the
        // preference flag marks that the shop was entered from here.
        if (view == filterShopButton) {
            Intent intent = new Intent(getActivity(), FilterShopActivity.class);
            startActivityForResult(intent, 1);
            getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("editor_to_filter_store", true).apply();
            Context contextContext = getContext();

            return;
        }
        // Also run programmatically by every tab click: hides the list and the strength panel,
        // clears adapter selections, releases the current mode's adapter when the map holds more
        // than one, and recycles the thumbnail.
        if (view == backToTypeButton) {
            if (filtersLayout != null) {
                filtersLayout.setVisibility(View.GONE);
            }
            stopAdapters();
            hideFilterPanel();

            // With a single entry nothing is released here; with several, every entry whose key
            // equals currentMode is released.
            if ((mAdapterMap != null && mAdapterMap.size() > 1)) {
                ArrayList tempAdapters = new ArrayList();
                for (Iterator localIterator = mAdapterMap.entrySet().iterator(); localIterator.hasNext(); ) {
                    Map.Entry localFilterName = (Map.Entry) localIterator.next();
                    Object localFilter = localFilterName.getKey();
                    if (currentMode.equals(localFilter)) {
                        LocalFilterAdapter localAdapter = (LocalFilterAdapter) localFilterName.getValue();
                        tempAdapters.add(localFilter);
                        localAdapter.release();
                    }
                }
                if (mAdapterMap != null) {
                    // Keys are collected during iteration and removed afterwards, since removing
                    // from the map while its entry iterator runs is not allowed.
                    mAdapterMap.removeAll(tempAdapters);
                    tempAdapters.clear();
                }
            }
            // Recycling makes the next prepareSourcePreview rebuild the thumbnail instead of
            // reusing it.
            recycleBitmap(previewBitmap);
        }
    }

    /**
     * Fruit requires the PhotoProcessing native library and Vintage requires
     * NativeImageProcessor's; every other view passes.
     */
    private boolean isFilterSupported(View paramView) {
        if (this.fruitFrame == paramView) {
            return PhotoProcessing.isLibraryLoaded();
        }
        if (this.vintageFrame == paramView) {
            return NativeImageProcessor.isLibraryLoaded();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && 1 == requestCode && data != null) {
            String targetFrameLayout = data.getStringExtra("apply_filter");
            FrameLayout selectedFrame = null;
            if ("outside_r".equals(targetFrameLayout)) {
                selectedFrame = outsideRFrame;
            } else if ("blackwhite".equals(targetFrameLayout)) {
                selectedFrame = blackWhiteFrame;
            } else if ("life".equals(targetFrameLayout)) {
                selectedFrame = lifeFrame;
            } else if ("portrait_b".equals(targetFrameLayout)) {
                selectedFrame = portraitBFrame;
            } else if ("portrait_m".equals(targetFrameLayout)) {
                selectedFrame = portraitMFrame;
            } else if ("seaside_a".equals(targetFrameLayout)) {
                selectedFrame = seasideAFrame;
            } else if ("foodie_a".equals(targetFrameLayout)) {
                selectedFrame = foodieAFrame;
            } else if ("stilllife_c".equals(targetFrameLayout)) {
                selectedFrame = stilllifeCFrame;
            } else if ("architecture_m".equals(targetFrameLayout)){
                selectedFrame = architectureMFrame;
            } else if ("outside_v".equals(targetFrameLayout)){
                selectedFrame = outsideVFrame;
            } else if ("season".equals(targetFrameLayout)){
                selectedFrame = seasonFrame;
            }
            // A tab whose pack was never bound still has a null frame, so no click or scroll
            // happens for it.
            if (selectedFrame != null) {
                selectedFrame.performClick();
                if (tabScrollView != null) {
                    tabScrollView.scrollTo(selectedFrame.getLeft(), 0);
                }
            }
        }
    }

    /**
     * Maps a store flag string to its tab frame, clicks it at once, and scrolls the tab strip to
     * it later; null, empty or unknown names leave pendingFrame null and do nothing.
     */
    public final void scrollToTab(String filterName) {
        pendingFrame = null;
        if ("outside_r".equals(filterName)) {
            pendingFrame = outsideRFrame;
        } else if ("blackwhite".equals(filterName)) {
            pendingFrame = blackWhiteFrame;
        } else if ("life".equals(filterName)) {
            pendingFrame = lifeFrame;
        } else if ("portrait_b".equals(filterName)) {
            pendingFrame = portraitBFrame;
        } else if ("portrait_m".equals(filterName)) {
            pendingFrame = portraitMFrame;
        } else if ("seaside_a".equals(filterName)) {
            pendingFrame = seasideAFrame;
        }else if ("foodie_a".equals(filterName)) {
            pendingFrame = foodieAFrame;
        } else if ("stilllife_c".equals(filterName)) {
            pendingFrame = stilllifeCFrame;
        }else if ("architecture_m".equals(filterName)) {
            pendingFrame = architectureMFrame;
        }else if ("outside_v".equals(filterName)) {
            pendingFrame = outsideVFrame;
        }else if ("season".equals(filterName)) {
            pendingFrame = seasonFrame;
        }
        if (pendingFrame != null) {
            pendingFrame.performClick();
            try {
                // The scroll runs 200 ms later on the window's decor view and reads pendingFrame
                // at that moment, so a newer scrollToTab call before then redirects it.
                puzzleActivity.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (tabScrollView != null && pendingFrame != null) {
                            tabScrollView.scrollTo(pendingFrame.getLeft(), 0);
                        }
                    }
                }, 200L);
            } catch (Exception localException) {
            }
        }
    }

    /**
     * Scrolls the filter list to the applied item through PreferenceHelper.
     */
    private void scrollRecycler(int position) {
        PreferenceHelper.scrollToPosition(filtersList, position);
    }


    @Override
    public final void onProcessorApplied(BitmapProcessor bitmapProcessor, int position, String filterName) {

        // For example, tapping fruit item 3 runs the task; tapping item 3 again shows or hides the
        // slider panel without reprocessing.
        if (currentMode == FilterMode.Fruit && selectedPosition == position) {
            if (position != 0) {
                togglePanel();
                return;
            }
        }
        if (currentMode != FilterMode.Fruit) {
            currentMode = FilterMode.Fruit;
        }
        selectedPosition = position;
        // setProgress here is not from the user, so ProgressListener only rewrites the label and
        // does not blend.
        resetStrengthBar();
        buildFilterKey(filterName);
        // Item 0 is the no-filter entry: it writes the originals back and hides the panel through
        // restoreOriginalBitmaps, and the list is not scrolled.
        if (position == 0) {
            restoreOriginalBitmaps();
            return;
        }
        // A new task every time; the previous one is not cancelled here, only by resetFilters.
        processorTask = new ProcessorTask(bitmapProcessor);
        processorTask.execute(new Integer[]{position});
        scrollRecycler(position);

    }

    @Override
    public final void onLutApplied(LutFilter lutFilter, int position, String filterName) {
        if (currentMode == FilterMode.Season && selectedPosition == position) {
            if (position != 0) {
                togglePanel();
                return;
            }
        }
        if (currentMode != FilterMode.Season) {
            currentMode = FilterMode.Season;
        }
        selectedPosition = position;
        resetStrengthBar();
        buildFilterKey(filterName);
        if (position == 0) {
            restoreOriginalBitmaps();
            return;
        }
        lutTask = new LutTask();
        lutTask.execute(new LutFilter[]{lutFilter});
        scrollRecycler(position);
    }

    @Override
    public final void onStatus(int position, String filterName) {
        if (currentMode == FilterMode.Vintage && selectedPosition == position) {
            if (position != 0) {
                togglePanel();
                return;
            }
        }
        if (currentMode != FilterMode.Vintage) {
            currentMode = FilterMode.Vintage;
        }
        selectedPosition = position;
        resetStrengthBar();
        buildFilterKey(filterName);
        if (position == 0) {
            restoreOriginalBitmaps();
            return;
        }
        photoTask = new PhotoProcessTask();
        photoTask.execute(new Integer[]{position});
        scrollRecycler(position);
    }

    @Override
    public final void onLayerApplied(LayerDrawable layerDrawable, int filterLength, String filterName) {
        if (currentMode == FilterMode.Art && selectedPosition == filterLength) {
            if (filterLength != 0) {
                togglePanel();
                return;
            }
        }
        if (currentMode != FilterMode.Art) {
            currentMode = FilterMode.Art;
        }
        selectedPosition = filterLength;
        resetStrengthBar();
        buildFilterKey(filterName);
        if (filterLength == 0) {
            restoreOriginalBitmaps();
            return;
        }
        // previewBitmaps is rebuilt from fresh copies of the originals, so the overlays below
        // never draw on an original.
        puzzleActivity.previewBitmaps.clear();
        Iterator iterator = puzzleActivity.originalBitmaps.iterator();
        while (iterator.hasNext()) {
            Bitmap bitmap = (Bitmap) iterator.next();
            puzzleActivity.previewBitmaps.add(Bitmap.createBitmap(bitmap.copy(bitmap.getConfig(), true)));
        }

        filteredBitmaps.clear();
        int index = puzzleActivity.currentSelectedIndex();

        for (int i = 0; i < puzzleActivity.previewBitmaps.size(); ++i) {
            ArrayList arrayList = filteredBitmaps;
            Bitmap previewBitmap = puzzleActivity.previewBitmaps.get(i);
            String string;
            string = FilterConfig.getArtFilterPath(getActivity().getApplicationContext());
            String[] folderList = null;
            // The pack folder's file names are shifted up by one behind an empty slot 0, so list
            // position n picks the nth file: with files [a, b, c], folderList is ["", a, b, c] and
            // position 2 picks b.
            if (FilterConfig.isArtFilterDownloaded(getActivity())) {
                String[] files = new File(string).list();
                if (files != null && files.length > 0) {
                    folderList = new String[files.length + 1];
                    System.arraycopy(files, 0, folderList, 1, files.length);
                    folderList[0] = "";
                }
            }
            // Layer 0 is the picture, layer 1 the decoded overlay; LayerDrawable draws them in
            // that order.
            Drawable[] drawables = new Drawable[2];
            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                drawables[0] = new BitmapDrawable(getResources(), previewBitmap);
            }
            if (filterLength == 0) {
                if (previewBitmap != null && !previewBitmap.isRecycled()) {
                    drawables[1] = new BitmapDrawable(getResources(), previewBitmap);
                }
            } else {
                string = FilterConfig.getArtFilterPath(getActivity().getApplicationContext()) + File.separator + folderList[filterLength];
                drawables[1] = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(string));
            }
            // Overlay alpha 90 of 255, about 35 percent, is fixed here; the slider later blends
            // the whole result with the original.
            drawables[1].setAlpha(90);
            // The composite is rendered at the picture's own size, so every filteredBitmaps entry
            // matches its original for applyFilterAlpha's blending.
            arrayList.add(drawToBitmap(new LayerDrawable(drawables), puzzleActivity.previewBitmaps.get(i).getWidth(), puzzleActivity.previewBitmaps.get(i).getHeight()));
        }

        // Output routing used by every apply path: a selected picture gets only its own slot; with
        // nothing selected, one page fills slots 0 and 1 from entry 0 and bitmaps[0], and several
        // pages fill every slot in page order.
        if (pageNames.size() == 1) {
            if (index != -1) {
                puzzleActivity.setBitmapAt(index, filteredBitmaps.get(index));
                puzzleActivity.bitmaps.set(index, filteredBitmaps.get(index));
            } else {
                puzzleActivity.setBitmapAt(0, filteredBitmaps.get(0));
                puzzleActivity.setBitmapAt(1, filteredBitmaps.get(0));
                puzzleActivity.bitmaps.set(0, filteredBitmaps.get(0));
            }
        } else {
            if (index != -1) {
                puzzleActivity.setBitmapAt(index, filteredBitmaps.get(index));
                puzzleActivity.bitmaps.set(index, filteredBitmaps.get(index));
            } else {
                for (int m = 0; m < pageNames.size(); ++m) {
                    puzzleActivity.setBitmapAt(m, filteredBitmaps.get(m));
                    puzzleActivity.bitmaps.set(m, filteredBitmaps.get(m));
                }
            }
        }
        // Shows the strength slider; the list is then scrolled to the applied item.
        showPanel();
        scrollRecycler(filterLength);
    }

    @Override
    public final void onLayerRemoved(LayerDrawable layerDrawable, int filterLength, String filterName) {
        if (currentMode == FilterMode.Halo && selectedPosition == filterLength) {
            if (filterLength != 0) {
                togglePanel();
                return;
            }
        }
        if (currentMode != FilterMode.Halo) {
            currentMode = FilterMode.Halo;
        }
        selectedPosition = filterLength;
        resetStrengthBar();
        buildFilterKey(filterName);
        if (filterLength == 0) {
            restoreOriginalBitmaps();
            return;
        }
        puzzleActivity.previewBitmaps.clear();
        Iterator iterator = puzzleActivity.originalBitmaps.iterator();
        while (iterator.hasNext()) {
            Bitmap bitmap = (Bitmap) iterator.next();
            puzzleActivity.previewBitmaps.add(Bitmap.createBitmap(bitmap.copy(bitmap.getConfig(), true)));
        }

        filteredBitmaps.clear();
        int index = puzzleActivity.currentSelectedIndex();

        for (int i = 0; i < puzzleActivity.previewBitmaps.size(); ++i) {
            ArrayList arrayList = filteredBitmaps;
            Bitmap previewBitmap = puzzleActivity.previewBitmaps.get(i);
            String string;
            string = FilterConfig.getHaloFilterPath(getActivity().getApplicationContext());
            String[] folderList = null;
            if (FilterConfig.isHaloFilterDownloaded(getActivity())) {
                String[] files = new File(string).list();
                if (files != null && files.length > 0) {
                    folderList = new String[files.length + 1];
                    System.arraycopy(files, 0, folderList, 1, files.length);
                    folderList[0] = "";
                }
            }
            Drawable[] drawables = new Drawable[2];
            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                drawables[0] = new BitmapDrawable(getResources(), previewBitmap);
            }
            if (filterLength == 0) {
                if (previewBitmap != null && !previewBitmap.isRecycled()) {
                    drawables[1] = new BitmapDrawable(getResources(), previewBitmap);
                }
            } else {
                string = FilterConfig.getHaloFilterPath(getActivity().getApplicationContext()) + File.separator + folderList[filterLength];
                drawables[1] = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(string));
            }
            drawables[1].setAlpha(90);
            arrayList.add(drawToBitmap(new LayerDrawable(drawables), puzzleActivity.previewBitmaps.get(i).getWidth(), puzzleActivity.previewBitmaps.get(i).getHeight()));
        }

        if (pageNames.size() == 1) {
            if (index != -1) {
                puzzleActivity.setBitmapAt(index, filteredBitmaps.get(index));
                puzzleActivity.bitmaps.set(index, filteredBitmaps.get(index));
            } else {
                puzzleActivity.setBitmapAt(0, filteredBitmaps.get(0));
                puzzleActivity.setBitmapAt(1, filteredBitmaps.get(0));
                puzzleActivity.bitmaps.set(0, filteredBitmaps.get(0));
            }
        } else {
            if (index != -1) {
                puzzleActivity.setBitmapAt(index, filteredBitmaps.get(index));
                puzzleActivity.bitmaps.set(index, filteredBitmaps.get(index));
            } else {
                for (int m = 0; m < pageNames.size(); ++m) {
                    puzzleActivity.setBitmapAt(m, filteredBitmaps.get(m));
                    puzzleActivity.bitmaps.set(m, filteredBitmaps.get(m));
                }
            }
        }
        showPanel();
        scrollRecycler(filterLength);
    }

    @Override
    public final void onLutRemoved(LutFilter lutFilter, int position, String filterName) {
        if (currentMode == FilterMode.Outside_r && selectedPosition == position) {
            if (position != 0) {
                togglePanel();
                return;
            }
        }
        if (currentMode != FilterMode.Outside_r) {
            currentMode = FilterMode.Outside_r;
        }
        selectedPosition = position;
        resetStrengthBar();
        buildFilterKey(filterName);
        if (position == 0) {
            restoreOriginalBitmaps();
            return;
        }
        lutTask = new LutTask();
        lutTask.execute(new LutFilter[]{lutFilter});
        scrollRecycler(position);
    }

    @Override
    public final void onLutChanged(LutFilter lutFilter, int position, String filterName) {
        if (currentMode == FilterMode.BlackWhite && selectedPosition == position) {
            if (position != 0) {
                togglePanel();
                return;
            }
        }
        if (currentMode != FilterMode.BlackWhite) {
            currentMode = FilterMode.BlackWhite;
        }
        selectedPosition = position;
        resetStrengthBar();
        buildFilterKey(filterName);
        if (position == 0) {
            restoreOriginalBitmaps();
            return;
        }
        lutTask = new LutTask();
        lutTask.execute(new LutFilter[]{lutFilter});
        scrollRecycler(position);
    }

    @Override
    public final void onLutSaved(LutFilter lutFilter, int position, String filterName) {
        if (currentMode == FilterMode.Life && selectedPosition == position) {
            if (position != 0) {
                togglePanel();
                return;
            }
        }
        if (currentMode != FilterMode.Life) {
            currentMode = FilterMode.Life;
        }
        selectedPosition = position;
        resetStrengthBar();
        buildFilterKey(filterName);
        if (position == 0) {
            restoreOriginalBitmaps();
            return;
        }
        lutTask = new LutTask();
        lutTask.execute(new LutFilter[]{lutFilter});
        scrollRecycler(position);
    }

    @Override
    public final void onLutLoaded(LutFilter lutFilter, int position, String filterName) {
        if (currentMode == FilterMode.Foodie_a && selectedPosition == position) {
            if (position != 0) {
                togglePanel();
                return;
            }
        }
        if (currentMode != FilterMode.Foodie_a) {
            currentMode = FilterMode.Foodie_a;
        }
        selectedPosition = position;
        resetStrengthBar();
        buildFilterKey(filterName);
        if (position == 0) {
            restoreOriginalBitmaps();
            return;
        }
        lutTask = new LutTask();
        lutTask.execute(new LutFilter[]{lutFilter});
        scrollRecycler(position);
    }

    @Override
    public final void onLutFailed(LutFilter lutFilter, int position, String filterName) {
        if (currentMode == FilterMode.Portrait_b && selectedPosition == position) {
            if (position != 0) {
                togglePanel();
                return;
            }
        }
        if (currentMode != FilterMode.Portrait_b) {
            currentMode = FilterMode.Portrait_b;
        }
        selectedPosition = position;
        resetStrengthBar();
        buildFilterKey(filterName);
        if (position == 0) {
            restoreOriginalBitmaps();
            return;
        }
        lutTask = new LutTask();
        lutTask.execute(new LutFilter[]{lutFilter});
        scrollRecycler(position);
    }

    @Override
    public final void onLutReset(LutFilter lutFilter, int position, String filterName) {
        if (currentMode == FilterMode.Portrait_m && selectedPosition == position) {
            if (position != 0) {
                togglePanel();
                return;
            }
        }
        if (currentMode != FilterMode.Portrait_m) {
            currentMode = FilterMode.Portrait_m;
        }
        selectedPosition = position;
        resetStrengthBar();
        buildFilterKey(filterName);
        if (position == 0) {
            restoreOriginalBitmaps();
            return;
        }
        lutTask = new LutTask();
        lutTask.execute(new LutFilter[]{lutFilter});
        scrollRecycler(position);
    }

    @Override
    public final void onLutPreview(LutFilter lutFilter, int position, String filterName) {
        if (currentMode == FilterMode.Seaside_a && selectedPosition == position) {
            if (position != 0) {
                togglePanel();
                return;
            }
        }
        if (currentMode != FilterMode.Seaside_a) {
            currentMode = FilterMode.Seaside_a;
        }
        selectedPosition = position;
        resetStrengthBar();
        buildFilterKey(filterName);
        if (position == 0) {
            restoreOriginalBitmaps();
            return;
        }
        lutTask = new LutTask();
        lutTask.execute(new LutFilter[]{lutFilter});
        scrollRecycler(position);
    }

    @Override
    public final void onLutCleared(LutFilter lutFilter, int position, String filterName) {
        if (currentMode == FilterMode.Stilllife_c && selectedPosition == position) {
            if (position != 0) {
                togglePanel();
                return;
            }
        }
        if (currentMode != FilterMode.Stilllife_c) {
            currentMode = FilterMode.Stilllife_c;
        }
        selectedPosition = position;
        resetStrengthBar();
        buildFilterKey(filterName);
        if (position == 0) {
            restoreOriginalBitmaps();
            return;
        }
        lutTask = new LutTask();
        lutTask.execute(new LutFilter[]{lutFilter});
        scrollRecycler(position);
    }

    @Override
    public final void onLutUpdated(LutFilter lutFilter, int position, String filterName) {
        if (currentMode == FilterMode.Architecture_m && selectedPosition == position) {
            if (position != 0) {
                togglePanel();
                return;
            }
        }
        if (currentMode != FilterMode.Architecture_m) {
            currentMode = FilterMode.Architecture_m;
        }
        selectedPosition = position;
        resetStrengthBar();
        buildFilterKey(filterName);
        if (position == 0) {
            restoreOriginalBitmaps();
            return;
        }
        lutTask = new LutTask();
        lutTask.execute(new LutFilter[]{lutFilter});
        scrollRecycler(position);
    }

    @Override
    public final void onLutDismissed(LutFilter lutFilter, int position, String filterName) {
        if (currentMode == FilterMode.Outside_v && selectedPosition == position) {
            if (position != 0) {
                togglePanel();
                return;
            }
        }
        if (currentMode != FilterMode.Outside_v) {
            currentMode = FilterMode.Outside_v;
        }
        selectedPosition = position;
        resetStrengthBar();
        buildFilterKey(filterName);
        if (position == 0) {
            restoreOriginalBitmaps();
            return;
        }
        lutTask = new LutTask();
        lutTask.execute(new LutFilter[]{lutFilter});
        scrollRecycler(position);
    }

    /**
     * Handles item 0 of any list: writes the originals back using the same slot routing as the
     * apply paths and hides the strength panel. filteredBitmaps is left as it was.
     */
    private void restoreOriginalBitmaps() {
        try {
            int index = puzzleActivity.currentSelectedIndex();
            int filterLength = pageNames.size();
            if (filterLength == 1) {
                if (index != -1) {
                    puzzleActivity.setBitmapAt(index, puzzleActivity.originalBitmaps.get(index));
                    puzzleActivity.bitmaps.set(index, puzzleActivity.originalBitmaps.get(index));
                } else {
                    puzzleActivity.setBitmapAt(0, puzzleActivity.originalBitmaps.get(0));
                    puzzleActivity.setBitmapAt(1, puzzleActivity.originalBitmaps.get(0));
                    puzzleActivity.bitmaps.set(0, puzzleActivity.originalBitmaps.get(0));
                }
            } else {
                if (index != -1) {
                    puzzleActivity.setBitmapAt(index, puzzleActivity.originalBitmaps.get(index));
                    puzzleActivity.bitmaps.set(index, puzzleActivity.originalBitmaps.get(index));
                } else {
                    for (int m = 0; m < pageNames.size(); ++m) {
                        puzzleActivity.setBitmapAt(m, puzzleActivity.originalBitmaps.get(m));
                        puzzleActivity.bitmaps.set(m, puzzleActivity.originalBitmaps.get(m));
                    }
                }
            }
            hideFilterPanel();
        } catch (Exception localException) {
        }
    }

    /**
     * Renders a drawable into a new bitmap of the given size: RGB_565 when the drawable reports
     * itself opaque, ARGB_4444 otherwise so transparency survives. Returns null if the allocation
     * throws or runs out of memory.
     */
    private static Bitmap drawToBitmap(Drawable localDrawable, int paramInt1, int paramInt2) {
        Object localBitmapConfig = Bitmap.Config.RGB_565;
        if (localDrawable.getOpacity() != PixelFormat.OPAQUE) {
            localBitmapConfig = Bitmap.Config.ARGB_4444;
        }
        Bitmap localBitmap;
        try {
            localBitmap = Bitmap.createBitmap(paramInt1, paramInt2, (Bitmap.Config) localBitmapConfig);
        } catch (Exception localException) {
            return null;
        } catch (OutOfMemoryError localOutOfMemoryError) {
            return null;
        }
        Canvas localCanvas = new Canvas(localBitmap);
        localDrawable.setBounds(0, 0, paramInt1, paramInt2);
        localDrawable.draw(localCanvas);
        return localBitmap;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.filterReceiver);
        recycleBitmap(previewBitmap);
        recycleBitmap(blendBitmap);
    }

    /**
     * Joins the lower-cased mode and filter names with an underscore, for example Season and "S01"
     * give "season_s01"; the key stays local to this method.
     */
    private void buildFilterKey(String filterName) {
        switch (currentMode) {
            default:
                String tmp = currentMode.toString().toLowerCase();
                filterName = filterName.toLowerCase();
                Context contextContext = getContext();
                String key = tmp + "_" + filterName;
                break;
        }
    }

    /**
     * Shows the borrowed strength-slider panel if the activity provided one.
     */
    private void showPanel() {
        if (panelLayout != null) {
            panelLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void hideFilterPanel() {
        if (panelLayout != null) {
            panelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Used by the repeat-tap rule: the first repeat shows the slider panel, the next hides it.
     */
    private void togglePanel() {
        if (panelLayout != null) {
            if (panelLayout.getVisibility() == View.VISIBLE) {
                hideFilterPanel();
            } else {
                showPanel();
            }
        }
    }

    /**
     * Puts the slider back to full strength for a newly applied filter; the change is not from the
     * user, so no blend runs.
     */
    private void resetStrengthBar() {
        if (strengthBar != null) {
            strengthBar.setProgress(defaultProgress);
        }
    }

    /**
     * Clears the highlighted item in the adapters: the four built-in ones through
     * setSelectedPosition(-1), the store ones through clearSelection. The outside_r, blackwhite
     * and life adapter fields are not called here.
     */
    public final void stopAdapters() {
        if (fruitAdapter != null) {
            fruitAdapter.setSelectedPosition(-1);
        }

        if (artAdapter != null) {
            artAdapter.setSelectedPosition(-1);
        }

        if (haloAdapter != null) {
            haloAdapter.setSelectedPosition(-1);
        }

        if (vintageAdapter != null) {
            vintageAdapter.setSelectedPosition(-1);
        }

        if (foodieAAdapter != null) {
            foodieAAdapter.clearSelection();
        }

        if (portraitBAdapter != null) {
            portraitBAdapter.clearSelection();
        }

        if (portraitMAdapter != null) {
            portraitMAdapter.clearSelection();
        }

        if (seasideAAdapter != null) {
            seasideAAdapter.clearSelection();
        }

        if (stilllifeCAdapter != null) {
            stilllifeCAdapter.clearSelection();
        }

        if (architectureMAdapter != null) {
            architectureMAdapter.clearSelection();
        }

        if (outsideVAdapter != null) {
            outsideVAdapter.clearSelection();
        }

        if (seasonAdapter != null) {
            seasonAdapter.clearSelection();
        }


    }

    /**
     * Recycles a bitmap only if it exists and is not yet recycled, and swallows any exception, so
     * repeated or null calls are harmless.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the art tab's state: runs the back-to-type teardown, highlights artText, and leaves
     * artSelected as the only true flag. The caller then shows the list and builds the adapter.
     */
    final void selectArtTab() {
        if (backToTypeButton != null) {
            backToTypeButton.performClick();
        }
        if (vintageText != null) {
            vintageText.setTextColor(-1);
        }
        if (fruitText != null) {
            fruitText.setTextColor(-1);
        }
        if (artText != null) {
            artText.setTextColor(-542411);
        }
        if (haloText != null) {
            haloText.setTextColor(-1);
        }
        if (outsideRText != null) {
            outsideRText.setTextColor(-1);
        }
        if (blackWhiteText != null) {
            blackWhiteText.setTextColor(-1);
        }
        if (lifeText != null) {
            lifeText.setTextColor(-1);
        }
        if (portraitBText != null) {
            portraitBText.setTextColor(-1);
        }
        if (portraitMText != null) {
            portraitMText.setTextColor(-1);
        }
        if (seasideAText != null) {
            seasideAText.setTextColor(-1);
        }
        if (foodieAText != null) {
            foodieAText.setTextColor(-1);
        }
        if (stilllifeCText != null) {
            stilllifeCText.setTextColor(-1);
        }
        if (architectureMText != null) {
            architectureMText.setTextColor(-1);
        }
        if (outsideVText != null) {
            outsideVText.setTextColor(-1);
        }
        if (seasonText != null) {
            seasonText.setTextColor(-1);
        }

        vintageSelected = false;
        fruitSelected = false;
        artSelected = true;
        haloSelected = false;
        outsideRSelected = false;
        blackWhiteSelected = false;
        lifeSelected = false;
        portraitBSelected = false;
        portraitMSelected = false;
        seasideASelected = false;
        foodieASelected = false;
        stilllifeCSelected = false;
        architectureMSelected = false;
        outsideVSelected = false;
        seasonSelected = false;
    }

    /**
     * Same as selectArtTab for halo, leaving haloSelected as the only true flag.
     */
    final void selectHaloTab() {
        if (backToTypeButton != null) {
            backToTypeButton.performClick();
        }
        if (vintageText != null) {
            vintageText.setTextColor(-1);
        }
        if (fruitText != null) {
            fruitText.setTextColor(-1);
        }
        if (artText != null) {
            artText.setTextColor(-1);
        }
        if (haloText != null) {
            haloText.setTextColor(-542411);
        }
        if (outsideRText != null) {
            outsideRText.setTextColor(-1);
        }
        if (blackWhiteText != null) {
            blackWhiteText.setTextColor(-1);
        }
        if (lifeText != null) {
            lifeText.setTextColor(-1);
        }
        if (portraitBText != null) {
            portraitBText.setTextColor(-1);
        }
        if (portraitMText != null) {
            portraitMText.setTextColor(-1);
        }
        if (seasideAText != null) {
            seasideAText.setTextColor(-1);
        }
        if (foodieAText != null) {
            foodieAText.setTextColor(-1);
        }
        if (stilllifeCText != null) {
            stilllifeCText.setTextColor(-1);
        }
        if (architectureMText != null) {
            architectureMText.setTextColor(-1);
        }
        if (outsideVText != null) {
            outsideVText.setTextColor(-1);
        }
        if (seasonText != null) {
            seasonText.setTextColor(-1);
        }

        vintageSelected = false;
        fruitSelected = false;
        artSelected = false;
        haloSelected = true;
        outsideRSelected = false;
        blackWhiteSelected = false;
        lifeSelected = false;
        portraitBSelected = false;
        portraitMSelected = false;
        seasideASelected = false;
        foodieASelected = false;
        stilllifeCSelected = false;
        architectureMSelected = false;
        outsideVSelected = false;
        seasonSelected = false;
    }

    /**
     * Clicks the tab that was selected last time so its filters are shown again.
     */
    public final void reselectTab() {
        if (vintageSelected) {
            vintageSelected = false;
            if (vintageFrame != null) {
                vintageFrame.performClick();
                // Scrolls at once, unlike scrollToTab, so the tab strip must already be laid out
                // for getLeft to be meaningful.
                tabScrollView.scrollTo(vintageFrame.getLeft(), 0);
            }
        } else if (fruitSelected) {
            fruitSelected = false;
            if (fruitFrame != null) {
                fruitFrame.performClick();
                tabScrollView.scrollTo(fruitFrame.getLeft(), 0);
            }
        } else if (artSelected) {
            artSelected = false;
            if (artFrame != null) {
                artFrame.performClick();
                tabScrollView.scrollTo(artFrame.getLeft(), 0);
            }
        } else if (haloSelected) {
            haloSelected = false;
            if (haloFrame != null) {
                haloFrame.performClick();
                tabScrollView.scrollTo(haloFrame.getLeft(), 0);
            }
        } else if (outsideRSelected) {
            outsideRSelected = false;
            if (outsideRFrame != null) {
                outsideRFrame.performClick();
                tabScrollView.scrollTo(outsideRFrame.getLeft(), 0);
            }
        } else if (blackWhiteSelected) {
            blackWhiteSelected = false;
            if (blackWhiteFrame != null) {
                blackWhiteFrame.performClick();
                tabScrollView.scrollTo(blackWhiteFrame.getLeft(), 0);
            }
        } else if (lifeSelected) {
            lifeSelected = false;
            if (lifeFrame != null) {
                lifeFrame.performClick();
                tabScrollView.scrollTo(lifeFrame.getLeft(), 0);
            }
        } else if (portraitBSelected){
            portraitBSelected = false;
            if (portraitBFrame != null){
                portraitBFrame.performClick();
                tabScrollView.scrollTo(portraitBFrame.getLeft(),0);
            }
        } else if (portraitMSelected){
            portraitMSelected = false;
            if (portraitMFrame != null){
                portraitMFrame.performClick();
                tabScrollView.scrollTo(portraitMFrame.getLeft(),0);
            }
        } else if (seasideASelected){
            seasideASelected = false;
            if (seasideAFrame != null){
                seasideAFrame.performClick();
                tabScrollView.scrollTo(seasideAFrame.getLeft(),0);
            }
        } else if (foodieASelected){
            foodieASelected = false;
            if (foodieAFrame != null){
                foodieAFrame.performClick();
                tabScrollView.scrollTo(foodieAFrame.getLeft(),0);
            }
        } else if (stilllifeCSelected){
            stilllifeCSelected = false;
            if (stilllifeCFrame != null){
                stilllifeCFrame.performClick();
                tabScrollView.scrollTo(stilllifeCFrame.getLeft(),0);
            }
        } else if (architectureMSelected){
            architectureMSelected = false;
            if (architectureMFrame != null){
                architectureMFrame.performClick();
                tabScrollView.scrollTo(architectureMFrame.getLeft(),0);
            }
        } else if (outsideVSelected){
            outsideVSelected = false;
            if (outsideVFrame != null){
                outsideVFrame.performClick();
                tabScrollView.scrollTo(outsideVFrame.getLeft(),0);
            }
        } else if (seasonSelected){
            seasonSelected = false;
            if (seasonFrame != null){
                seasonFrame.performClick();
                tabScrollView.scrollTo(seasonFrame.getLeft(),0);
            }
        }
    }

    /**
     * Draws the filtered bitmaps over the originals with the given alpha (0 shows the originals).
     */
    private void applyFilterAlpha(int alpha) {
        // Alpha 0 writes the originals back with the usual slot routing, without allocating
        // blends.
        if (alpha == 0) {
            int index = puzzleActivity.currentSelectedIndex();
            if (pageNames.size() == 1) {
                if (index != -1) {
                    puzzleActivity.setBitmapAt(index, puzzleActivity.originalBitmaps.get(index));
                    puzzleActivity.bitmaps.set(index, puzzleActivity.originalBitmaps.get(index));
                } else {
                    puzzleActivity.setBitmapAt(0, puzzleActivity.originalBitmaps.get(0));
                    puzzleActivity.setBitmapAt(1, puzzleActivity.originalBitmaps.get(0));
                    puzzleActivity.bitmaps.set(0, puzzleActivity.originalBitmaps.get(0));
                }
            } else {
                if (index != -1) {
                    puzzleActivity.setBitmapAt(index, puzzleActivity.originalBitmaps.get(index));
                    puzzleActivity.bitmaps.set(index, puzzleActivity.originalBitmaps.get(index));
                } else {
                    for (int m = 0; m < pageNames.size(); ++m) {
                        puzzleActivity.setBitmapAt(m, puzzleActivity.originalBitmaps.get(m));
                        puzzleActivity.bitmaps.set(m, puzzleActivity.originalBitmaps.get(m));
                    }
                }
            }
        } else {
            // Each page is blended into a new ARGB_8888 bitmap: the original drawn opaque, then
            // its filtered version drawn on top with the paint's alpha.
            blendedBitmaps.clear();
            if (pageNames.size() == 1) {
                for (int i = 0; i < pageNames.size(); ++i) {
                    Bitmap localBitmap2 = puzzleActivity.originalBitmaps.get(i);
                    blendBitmap = Bitmap.createBitmap(localBitmap2.getWidth(), localBitmap2.getHeight(), Bitmap.Config.ARGB_8888);
                    paint = new Paint();
                    blendCanvas = new Canvas(blendBitmap);
                    int width = localBitmap2.getWidth();
                    int height = localBitmap2.getHeight();
                    Rect localRect2 = new Rect(0, 0, width, height);
                    paint.setAlpha(alpha);
                    blendCanvas.drawBitmap(localBitmap2, null, localRect2, null);
                    // Example: slider at 40 of 100 gives alpha 102, so the filtered picture covers
                    // the original at 102/255, about 40 percent.
                    blendCanvas.drawBitmap(filteredBitmaps.get(i), null, localRect2, paint);
                    blendedBitmaps.add(blendBitmap);
                    // Added twice so that, with one page, blendedBitmaps is [b0, b0] and both
                    // get(0) and get(1) return the same blend.
                    blendedBitmaps.add(blendBitmap);
                }
            } else {
                for (int j = 0; j < pageNames.size(); ++j) {
                    Bitmap localBitmap3 = puzzleActivity.originalBitmaps.get(j);
                    blendBitmap = Bitmap.createBitmap(localBitmap3.getWidth(), localBitmap3.getHeight(), Bitmap.Config.ARGB_8888);
                    paint = new Paint();
                    blendCanvas = new Canvas(blendBitmap);
                    int width = localBitmap3.getWidth();
                    int height = localBitmap3.getHeight();
                    Rect localRect3 = new Rect(0, 0, width, height);
                    paint.setAlpha(alpha);
                    blendCanvas.drawBitmap(localBitmap3, null, localRect3, null);
                    blendCanvas.drawBitmap(filteredBitmaps.get(j), null, localRect3, paint);
                    blendedBitmaps.add(blendBitmap);
                }

            }
            // The same routing the apply paths use, so the blend replaces exactly the pictures
            // that received the filter.
            int index = puzzleActivity.currentSelectedIndex();
            if (pageNames.size() == 1) {
                if (index != -1) {
                    puzzleActivity.setBitmapAt(index, blendedBitmaps.get(index));
                    puzzleActivity.bitmaps.set(index, blendedBitmaps.get(index));
                } else {
                    puzzleActivity.setBitmapAt(0, blendedBitmaps.get(0));
                    puzzleActivity.setBitmapAt(1, blendedBitmaps.get(0));
                    puzzleActivity.bitmaps.set(0, blendedBitmaps.get(0));
                }
            } else {
                if (index != -1) {
                    puzzleActivity.setBitmapAt(index, blendedBitmaps.get(index));
                    puzzleActivity.bitmaps.set(index, blendedBitmaps.get(index));
                } else {
                    for (int m = 0; m < pageNames.size(); ++m) {
                        puzzleActivity.setBitmapAt(m, blendedBitmaps.get(m));
                        puzzleActivity.bitmaps.set(m, blendedBitmaps.get(m));
                    }
                }
            }
        }

    }

    /**
     * Applies one LutFilter to a copy of every original. onPreExecute runs on the UI thread: it
     * shows the dialog and rebuilds previewBitmaps. doInBackground filters the copies, and
     * onPostExecute fills filteredBitmaps and puts the results on the pictures. A null filter
     * returns 0, which becomes the edit error broadcast.
     */
    public final class LutTask extends AsyncTask {
        /**
         * Filled in doInBackground and copied into filteredBitmaps on the UI thread in
         * onPostExecute.
         */
        private final ArrayList<Bitmap> results = new ArrayList<>();
        /**
         * Snapshot of previewBitmaps taken in onPreExecute, so the background loop does not
         * iterate the activity's list while it may change.
         */
        private ArrayList<Bitmap> sources = new ArrayList<>();

        @Override
        protected Object doInBackground(Object[] arrayOfObject) {
            int index = 0;
            LutFilter[] localObjectArgs = (LutFilter[]) arrayOfObject;
            LutFilter lutFilter = localObjectArgs[0];
            if (lutFilter == null) {
                return Integer.valueOf(0);
            }
            // filteredBitmaps is shared with the other two tasks, the layer paths, the touch
            // preview and applyFilterAlpha. Results are collected here in page order and copied
            // into it on the UI thread in onPostExecute.
            while (index < sources.size()) {
                // One output per source, in page order, so entry i of filteredBitmaps later
                // belongs to original i.
                results.add(lutFilter.apply(sources.get(index)));
                index++;
            }
            return Integer.valueOf(results.size());

        }

        @Override
        protected void onPostExecute(Object paramObject) {
            Integer localInteger = (Integer) paramObject;
            try {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Zero means either a null filter or no sources at all; both end in the error
                // broadcast, and the displayed pictures stay unchanged.
                if (localInteger.intValue() == 0) {
                    sendErrorBroadcast();
                    return;
                }
                // Replacing the shared list only here on the UI thread keeps the slider and touch
                // preview from seeing a half-filled list.
                filteredBitmaps.clear();
                filteredBitmaps.addAll(results);
                int index = puzzleActivity.currentSelectedIndex();
                if (pageNames.size() == 1) {
                    if (index != -1) {
                        puzzleActivity.setBitmapAt(index, filteredBitmaps.get(index));
                        puzzleActivity.bitmaps.set(index, filteredBitmaps.get(index));
                    } else {
                        puzzleActivity.setBitmapAt(0, filteredBitmaps.get(0));
                        puzzleActivity.setBitmapAt(1, filteredBitmaps.get(0));
                        puzzleActivity.bitmaps.set(0, filteredBitmaps.get(0));
                    }
                } else {
                    if (index != -1) {
                        puzzleActivity.setBitmapAt(index, filteredBitmaps.get(index));
                        puzzleActivity.bitmaps.set(index, filteredBitmaps.get(index));
                    } else {
                        for (int m = 0; m < pageNames.size(); ++m) {
                            puzzleActivity.setBitmapAt(m, filteredBitmaps.get(m));
                            puzzleActivity.bitmaps.set(m, filteredBitmaps.get(m));
                        }
                    }
                }
                // The slider panel appears once the filter is on the pictures, ready for strength
                // changes.
                showPanel();
            } catch (Exception localException) {
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
            } catch (Exception e) {
            }
            // Runs on the UI thread before the background step: fresh copies of every original
            // become the task's input.
            puzzleActivity.previewBitmaps.clear();
            Iterator iterator = puzzleActivity.originalBitmaps.iterator();

            while (iterator.hasNext()) {
                Bitmap localBitmap = (Bitmap) iterator.next();
                puzzleActivity.previewBitmaps.add(Bitmap.createBitmap(localBitmap.copy(localBitmap.getConfig(), true)));
            }
            sources = new ArrayList<>(puzzleActivity.previewBitmaps);
        }
    }

    /**
     * Runs PhotoProcessing over copies of every original, using the tapped list position as the
     * filter index; setup, result count, error path and output routing match LutTask.
     */
    public final class PhotoProcessTask extends AsyncTask {
        private final ArrayList<Bitmap> results = new ArrayList<>();
        private ArrayList<Bitmap> sources = new ArrayList<>();

        @Override
        protected Object doInBackground(Object[] arrayOfObject) {
            Integer[] localInteger = (Integer[]) arrayOfObject;
            int index = localInteger[0].intValue();
            int i = 0;
            while (i < sources.size()) {
                // The position passed to execute, not a filter object, selects the effect; for
                // example item 5 calls applyFilter(copy, 5) for each page.
                results.add(PhotoProcessing.applyFilter(sources.get(i), index));
                i++;
            }
            // An empty originals list returns 0, which onPostExecute turns into the error
            // broadcast.
            return Integer.valueOf(results.size());
        }

        @Override
        protected void onPostExecute(Object paramObject) {
            Integer localInteger = (Integer) paramObject;
            try {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (localInteger.intValue() == 0) {
                    sendErrorBroadcast();
                    return;
                }
                filteredBitmaps.clear();
                filteredBitmaps.addAll(results);
                int index = puzzleActivity.currentSelectedIndex();
                if (pageNames.size() == 1) {
                    if (index != -1) {
                        puzzleActivity.setBitmapAt(index, filteredBitmaps.get(index));
                        puzzleActivity.bitmaps.set(index, filteredBitmaps.get(index));
                    } else {
                        puzzleActivity.setBitmapAt(0, filteredBitmaps.get(0));
                        puzzleActivity.setBitmapAt(1, filteredBitmaps.get(0));
                        puzzleActivity.bitmaps.set(0, filteredBitmaps.get(0));
                    }
                } else {
                    if (index != -1) {
                        puzzleActivity.setBitmapAt(index, filteredBitmaps.get(index));
                        puzzleActivity.bitmaps.set(index, filteredBitmaps.get(index));
                    } else {
                        for (int m = 0; m < pageNames.size(); ++m) {
                            puzzleActivity.setBitmapAt(m, filteredBitmaps.get(m));
                            puzzleActivity.bitmaps.set(m, filteredBitmaps.get(m));
                        }
                    }
                }
                showPanel();
            } catch (Exception localException) {
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
            } catch (Exception e) {
            }
            puzzleActivity.previewBitmaps.clear();
            Iterator iterator = puzzleActivity.originalBitmaps.iterator();

            while (iterator.hasNext()) {
                Bitmap localBitmap = (Bitmap) iterator.next();
                puzzleActivity.previewBitmaps.add(Bitmap.createBitmap(localBitmap.copy(localBitmap.getConfig(), true)));
            }
            sources = new ArrayList<>(puzzleActivity.previewBitmaps);
        }
    }


    /**
     * Runs one BitmapProcessor over copies of every original; setup, result count and output
     * routing match LutTask.
     */
    public final class ProcessorTask extends AsyncTask {
        private BitmapProcessor processor;
        private final ArrayList<Bitmap> results = new ArrayList<>();
        private ArrayList<Bitmap> sources = new ArrayList<>();

        public ProcessorTask(BitmapProcessor bitmapProcessor) {
            processor = bitmapProcessor;
        }

        @Override
        protected void onPreExecute() {
            try {
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
            } catch (Exception e) {
            }
            puzzleActivity.previewBitmaps.clear();
            Iterator iterator = puzzleActivity.originalBitmaps.iterator();

            while (iterator.hasNext()) {
                Bitmap localBitmap = (Bitmap) iterator.next();
                puzzleActivity.previewBitmaps.add(Bitmap.createBitmap(localBitmap.copy(localBitmap.getConfig(), true)));
            }
            sources = new ArrayList<>(puzzleActivity.previewBitmaps);
        }

        @Override
        protected Object doInBackground(Object[] arrayOfObject) {
            // A null processor returns 0 before any work, which becomes the error broadcast in
            // onPostExecute.
            if (processor == null) {
                return Integer.valueOf(0);
            }
            int i = 0;
            while (i < sources.size()) {
                results.add(processor.process(sources.get(i)));
                i++;
            }
            return Integer.valueOf(results.size());

        }

        @Override
        protected void onPostExecute(Object paramObject) {
            Integer localInteger = (Integer) paramObject;
            try {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (localInteger.intValue() == 0) {
                    sendErrorBroadcast();
                    return;
                }
                filteredBitmaps.clear();
                filteredBitmaps.addAll(results);
                int index = puzzleActivity.currentSelectedIndex();
                if (pageNames.size() == 1) {
                    if (index != -1) {
                        puzzleActivity.setBitmapAt(index, filteredBitmaps.get(index));
                        puzzleActivity.bitmaps.set(index, filteredBitmaps.get(index));
                    } else {
                        puzzleActivity.setBitmapAt(0, filteredBitmaps.get(0));
                        puzzleActivity.setBitmapAt(1, filteredBitmaps.get(0));
                        puzzleActivity.bitmaps.set(0, filteredBitmaps.get(0));
                    }
                } else {
                    if (index != -1) {
                        puzzleActivity.setBitmapAt(index, filteredBitmaps.get(index));
                        puzzleActivity.bitmaps.set(index, filteredBitmaps.get(index));
                    } else {
                        for (int m = 0; m < pageNames.size(); ++m) {
                            puzzleActivity.setBitmapAt(m, filteredBitmaps.get(m));
                            puzzleActivity.bitmaps.set(m, filteredBitmaps.get(m));
                        }
                    }
                }
                showPanel();
            } catch (Exception localException) {
            }
        }
    }


    /**
     * Maps slider progress to a blend alpha and shows the value as a percentage-style label while
     * the user drags.
     */
    final class ProgressListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Zero until the first user move, then computed once from the slider's maximum.
         */
        private float scale;

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (progressLabel != null) {
                progressLabel.postDelayed(hideLabelTask, 500L);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                // Programmatic changes such as resetStrengthBar only reset the label to 100; they
                // never trigger a blend.
                if (!fromUser) {
                    if (progressLabel != null) {
                        progressLabel.setText(String.valueOf(defaultProgress));
                    }
                    return;
                }
                // With a maximum of 100, scale is 2.55, so progress 100 gives alpha 255 and
                // progress 0 gives alpha 0, which shows the originals.
                if (scale == 0.0F) {
                    scale = (255.0F / seekBar.getMax());
                }
                int alpha = (int) (scale * progress);
                // Blends run on the UI thread for every user move; any exception from them is
                // swallowed and the pictures keep their last state.
                applyFilterAlpha(alpha);
                if (progressLabel != null) {
                    // Cancels a pending fade and any running fade so the label stays visible while
                    // the user keeps dragging.
                    progressLabel.removeCallbacks(hideLabelTask);
                    progressLabel.clearAnimation();
                    if (progressLabel.getVisibility() == View.GONE) {
                        progressLabel.setVisibility(View.VISIBLE);
                    }
                    progressLabel.setText(String.valueOf(progress));
                }
            } catch (Exception localException) {
            }
        }
    }
}
