/*
 * Runs the editing screen for a two-image exposure composite. onCreate builds an ExposureView from
 * bitmaps held statically by DoubleExposureActivity, sizes it to that activity's stored width and
 * height, and wires bottom-panel buttons that swap which control is visible: opacity slider, blend
 * list, shape list, the masking editor (MyBitmapView inside a GestureFrameLayout) or the colour
 * adjust fragment. Saving captures the on-screen view into the static editedBitmap, picks a DCIM
 * path, then either shows SaveDialog or reuses stored preferences; the chosen SaveOption scales
 * the bitmap and SaveTask writes it off the UI thread before opening ShareActivity. A local
 * "receiver_finish" broadcast closes the screen; it is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.example.blendexposure;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ShareActivity;
import com.base.common.check.ActivityHelper;
import com.base.common.check.ExifHelper;
import com.base.common.check.MediaStoreUtils;
import com.base.common.check.ResolutionHelper;
import com.base.common.check.TextChecks;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.loading.LoadingDialog;
import com.base.common.save.ResolutionOption;
import com.base.common.save.SaveCallback;
import com.base.common.save.SaveDialog;
import com.base.common.save.SaveOption;
import com.base.common.toast.ToastUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureFrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * View references are looked up once in onCreate and then shared by the click handlers. The
 * bitmaps, savePath and saveOption are shared between the save dialog callbacks and the background
 * SaveTask.
 */
public class ExposureChangeActivity extends AppCompatActivity {

    /**
     * 底部视图容器 layout
     */
    LinearLayout opacityLayout, editLayout, finishLayout;
    /**
     * 透明度 seekbar
     */
    SeekBar opacitySeekBar;
    private LinearLayout editBtn,adjustBtn;
    LinearLayout paintLayout,tabLayout;
    private LinearLayout opacityBtn,mixedBtn,shapeBtn;
    FrameLayout seekbarLayout,editSeekbarLayout;
    /**
     * mixed picture
     */
    RecyclerView mixedList;
    /**
     * Built in onCreate from originalBitmap; resetMixed clears its selectedPosition back to -1.
     */
    MixedAdapter mixedAdapter;
    /**
     * shape list
     */
    RecyclerView shapeList;
    /**
     * resetShape clears its selectedPosition back to -1 together with the shape path on
     * exposureView.
     */
    ShapeAdapter shapeAdapter;
    SeekBar editSeekBar;
    /**
     * Saving captures secondExposureView when it is non-null and exposureView otherwise.
     * setViewMode sends the blend mode to each of the two that exists.
     */
    ExposureView exposureView,secondExposureView;
    /**
     * Attached to bitmapViewRoot only while the edit panel is open. Leaving edit removes it from
     * the layout but keeps the object, and resetEditView replaces it with a fresh instance.
     */
    MyBitmapView bitmapView;
    RelativeLayout rootLayout,bitmapViewRoot;
    GestureFrameLayout gestureLayout;
    /**
     * top title bar - include title
     */
    private ImageButton backImage;
    private ImageButton finishImage;
    /**
     * primary title bar - done / include select / include title
     */
    private ImageView backBtn;
    TextView saveButton;
    /**
     * edit layout (opacityLayout same space) -- edit
     */
    TextView finishText;
    TextView opacityText;
    ImageView opacityImage;
    ImageView originImageView;
    /**
     * -1 means no blend mode. setViewMode stores the mode here, turning 0 into -1, and the edit
     * button loads layer selectedIndex + 1 into bitmapView, so mode 3 loads layer 4.
     */
    int selectedIndex = -1;
    View eraseLayout,repairLayout,invertLayout;
    /**
     * Reset to -1 when the edit panel is finished.
     */
    int pendingIndex = -1;
    /**
     * Static, so values outlive this activity instance. originalBitmap is layer 0 of exposureView.
     * editedBitmap is the captured image, and scaleEditedBitmap replaces it with the resized copy.
     */
    public static Bitmap originalBitmap,editedBitmap;
    /**
     * Set by the SaveDialog callbacks, read by scaleEditedBitmap and SaveTask.saveBitmap, and
     * cleared to null after each save attempt finishes, so every save needs a fresh option.
     */
    SaveOption saveOption;
    /**
     * resetAdjust sets this to 0 through the fragment's activity back reference.
     */
    public int pendingMode;
    /**
     * When non-null, resetEditView hands it to the newly created MyBitmapView.
     */
    Bitmap mixedBitmap ;//融合图像
    Bitmap previewBitmap;
    public LinearLayout adjustSeekbarLayout;

    public SeekBar adjustSeekBar;
    public TextView adjustProgressText;
    public View adjustBackToType;
    public FrameLayout adjustSeekbarTouchLayout;
    /**
     * Created in onCreate with a back reference to this activity but not added; showFragment(9)
     * adds it to fragment_container on first use.
     */
    public ColorMatrixFragment colorMatrixFragment;

    /**
     * The pattern has one-second resolution, so two saves in the same second produce the same IMG_
     * file name.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    // save part
    String savePath;
    /**
     * Kept so that a new save can cancel one still running.
     */
    SaveTask saveTask;

    // 记录底部panel的状态
    int panelState = -1;


    /**
     * Every step runs inside one try block. Any exception, such as a null layer bitmap reaching
     * originalBitmap.getWidth(), lands in the catch, which shows an error toast and finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_exposure_change);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("receiver_finish");
            // Registered before any view lookups, so the screen can be closed by broadcast as soon
            // as setup passes this point; onDestroy unregisters the same receiver object.
            LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, intentFilter);
            ActivityHelper.attach(this);
            opacityLayout = (LinearLayout) findViewById(R.id.layout_opacity);
            finishLayout = (LinearLayout) findViewById(R.id.finish_layout);
            opacitySeekBar = (SeekBar) findViewById(R.id.opacity_seekbar);
            editBtn = (LinearLayout) findViewById(R.id.edit_btn);
            editLayout = (LinearLayout) findViewById(R.id.layout_edit);
            paintLayout = (LinearLayout) findViewById(R.id.paint_layout);

            opacityBtn = (LinearLayout) findViewById(R.id.opacity_btn);
            mixedBtn = (LinearLayout) findViewById(R.id.mixed_btn);
            shapeBtn = (LinearLayout) findViewById(R.id.shape_btn);
            adjustBtn = (LinearLayout) findViewById(R.id.adjust_btn);

            seekbarLayout = (FrameLayout) findViewById(R.id.layout_seekbar);
            editSeekbarLayout = (FrameLayout) findViewById(R.id.edit_seekbar_layout);
            editSeekBar = (SeekBar) findViewById(R.id.edit_seekbar);
            mixedList = (RecyclerView) findViewById(R.id.mixed_list);
            finishText = (TextView) findViewById(R.id.finish_text);
            opacityText = (TextView) findViewById(R.id.opacity_text);
            opacityImage = (ImageView) findViewById(R.id.opacity_image);
            tabLayout = (LinearLayout) findViewById(R.id.tab_layout);

            // The blend list shares one layout manager set to horizontal scrolling.
            mixedList.setHasFixedSize(true);
            //设置布局管理器
            LinearLayoutManager mixedLayoutManager = new LinearLayoutManager(ExposureChangeActivity.this);
            mixedLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mixedList.setLayoutManager(mixedLayoutManager);
            shapeList = (RecyclerView) findViewById(R.id.shape_list);
            SpeedLinearLayoutManager linearLayoutManager = new SpeedLinearLayoutManager(ExposureChangeActivity.this);
            shapeList.setLayoutManager(linearLayoutManager);
            // Depends on DoubleExposureActivity having prepared its composed and second bitmaps
            // before this screen starts, because both come from its static getters.
            exposureView = new ExposureView(getApplicationContext(), DoubleExposureActivity.getComposedBitmap(), DoubleExposureActivity.getSecondBitmap());
            if (exposureView != null) {
                // Layer 0 becomes originalBitmap, which is then shown in originImageView and
                // passed to MixedAdapter.
                originalBitmap = exposureView.getLayerBitmap(0);
            }

            // Uses the application context; the view is not placed in any layout until the edit
            // button adds it.
            bitmapView = new MyBitmapView(getApplicationContext());

            gestureLayout = (GestureFrameLayout) findViewById(R.id.view_root_gesture_bitmapview);
            rootLayout = (RelativeLayout) findViewById(R.id.view_root);
            bitmapViewRoot = (RelativeLayout) findViewById(R.id.view_root_bitmapview);
            originImageView = (ImageView) findViewById(R.id.origin_image);
            originImageView.setImageBitmap(originalBitmap);
            // Starts in composite mode: the ExposureView container is shown and the
            // gesture-wrapped editor stays hidden.
            rootLayout.setVisibility(View.VISIBLE);
            gestureLayout.setVisibility(View.GONE);
            rootLayout.addView(exposureView);

            // This cast works only because addView into a RelativeLayout has already given
            // exposureView RelativeLayout.LayoutParams, so it must stay after addView.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) exposureView.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            exposureView.setLayoutParams(lp);

            // Gives the view the exact pixel size stored by DoubleExposureActivity, so the
            // composite keeps the dimensions from the previous screen.
            ViewGroup.LayoutParams linearParams = exposureView.getLayoutParams();
            linearParams.width = DoubleExposureActivity.exposureWidth;
            linearParams.height = DoubleExposureActivity.exposureHeight;
            exposureView.setLayoutParams(linearParams);

            // The fragment gets this activity so it can reach pendingMode and the views.
            colorMatrixFragment = ColorMatrixFragment.newInstance();
            colorMatrixFragment.activity = this;

            // adjust seekbar
            adjustProgressText = (TextView) findViewById(R.id.adjust_progress_text);
            adjustSeekbarLayout = (LinearLayout) findViewById(R.id.adjust_seekbar_layout);
            adjustSeekbarTouchLayout = (FrameLayout) findViewById(R.id.adjust_seekbar_touch_layout);
            adjustBackToType = (View) findViewById(R.id.adjust_back_to_type);
            adjustSeekBar = (SeekBar) findViewById(R.id.adjust_seekbar);

            // primary title bar
            backBtn = (ImageView) findViewById(R.id.back_btn);
            // Closes with only an exit animation; no state is saved.
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExposureChangeActivity.this.finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
            });
            saveButton = (TextView) findViewById(R.id.save_btn);
            saveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Captures the second view when one exists and the first view otherwise; the
                    // capture lands in editedBitmap.
                    if (secondExposureView != null) {
                        captureBitmap(secondExposureView);
                    } else if (secondExposureView == null) {
                        captureBitmap(exposureView);
                    }
                    // editedBitmap is replaced only when a capture yields a bitmap.
                    if (editedBitmap != null) {
                        // ExifHelper.useCameraFolder() takes precedence and picks DCIM/Camera.
                        // Otherwise the first TextChecks predicate that holds for the package name
                        // picks the folder, and if none holds savePath keeps its earlier value,
                        // which is null on a first save and makes SaveTask fail. The name is
                        // always IMG_ plus the timestamp plus .jpg here; a PNG choice rewrites it
                        // later.
                        if (ExifHelper.useCameraFolder()) {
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
                        // The preference defaults to true, so the dialog shows until a save is
                        // confirmed with showAgain unticked.
                        final boolean showDialog = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("doubleexposure_save_dialog_need_show", true);
                        if(!showDialog){
                            saveWithStoredOptions();
                            return;
                        }
                        showSaveDialog();
                    }

                }
            });

            // 透明度拖动条
            opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // The label shows the raw progress, but the view receives progress + 52; for
                // example, progress 100 gives alpha 152 and progress 0 gives 52.
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    opacityText.setText(String.valueOf(progress));
                    if (exposureView != null) {
                        exposureView.setmAlpha(progress + 52);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // 透明度设置
            opacityBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the opacity panel leaves the save button visible. Setting progress to
                    // 100 goes through the listener, giving alpha 152, when the bar was at another
                    // value.
                    panelState = 0;
                    finishText.setText("Opacity");
                    seekbarLayout.setVisibility(View.VISIBLE);
                    paintLayout.setVisibility(View.GONE);
                    mixedList.setVisibility(View.GONE);
                    shapeList.setVisibility(View.GONE);
                    saveButton.setVisibility(View.VISIBLE);
                    editSeekBar.setVisibility(View.GONE);
                    adjustSeekbarLayout.setVisibility(View.GONE);
                    opacitySeekBar.setProgress(100);
                }
            });
            //融合图片
            mixedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shows only the blend list and hides the save button.
                    panelState = 1;
                    finishText.setText("Mixed");
                    seekbarLayout.setVisibility(View.GONE);
                    paintLayout.setVisibility(View.GONE);
                    mixedList.setVisibility(View.VISIBLE);
                    shapeList.setVisibility(View.GONE);
                    saveButton.setVisibility(View.GONE);
                    editSeekBar.setVisibility(View.GONE);
                    adjustSeekbarLayout.setVisibility(View.GONE);
                }
            });
            //形状
            shapeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shows only the shape list and hides the save button.
                    panelState = 2;
                    finishText.setText("Shape");
                    seekbarLayout.setVisibility(View.GONE);
                    paintLayout.setVisibility(View.GONE);
                    mixedList.setVisibility(View.GONE);
                    shapeList.setVisibility(View.VISIBLE);
                    saveButton.setVisibility(View.GONE);
                    editSeekBar.setVisibility(View.GONE);
                    adjustSeekbarLayout.setVisibility(View.GONE);
                }
            });
            // Switches to the masking editor. It hides the composite, places bitmapView inside the
            // gesture layout, loads the composed bitmap and a layer from exposureView, and ends by
            // selecting erase mode.
            editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    panelState = 4;
                    finishText.setText("Edit");
                    paintLayout.setVisibility(View.VISIBLE);
                    mixedList.setVisibility(View.GONE);
                    shapeList.setVisibility(View.GONE);
                    saveButton.setVisibility(View.GONE);
                    editSeekBar.setVisibility(View.VISIBLE);
                    adjustSeekbarLayout.setVisibility(View.GONE);
                    // showFragment(0) only hides the colour adjust fragment.
                    showFragment(0);
                    editSeekBar.setProgress(50);
                    opacityLayout.setVisibility(View.GONE);
                    editLayout.setVisibility(View.VISIBLE);
                    exposureView.setChanged(false);
                    // Adding the same view while it already has a parent would throw, so
                    // bitmapView is added only when the container is empty. Back and finish remove
                    // it again.
                    if (bitmapViewRoot.getChildCount() == 0) {
                        bitmapViewRoot.addView(bitmapView);
                    }

                    bitmapViewRoot.setVisibility(View.VISIBLE);
                    rootLayout.setVisibility(View.GONE);
                    gestureLayout.setVisibility(View.VISIBLE);
                    // The cast relies on addView above having given bitmapView
                    // RelativeLayout.LayoutParams.
                    RelativeLayout.LayoutParams bitmapViewParams = (RelativeLayout.LayoutParams) bitmapView.getLayoutParams();
                    bitmapViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    bitmapView.setLayoutParams(bitmapViewParams);
                    if (finishLayout != null) {
                        finishLayout.setVisibility(View.VISIBLE);
                    }

                    // The gesture layout allows pan and zoom up to 2x, with double tap disabled.
                    Settings settings = gestureLayout.getController().getSettings();
                    settings.setMinZoom(-1.0F);
                    settings.setPanEnabled(true);
                    settings.setZoomEnabled(true);
                    settings.setDoubleTapEnabled(false);
                    settings.setMaxZoom(2.0F);
                    bitmapView.setGestureView(gestureLayout);
                        // The composed bitmap is the text bitmap. The source starts as layer 8 and
                        // is replaced by layer selectedIndex + 1 once a blend mode is chosen;
                        // selectedIndex 2 gives layer 3.
                        bitmapView.setBmpText(DoubleExposureActivity.getComposedBitmap());
                        bitmapView.setBmpSRC(exposureView.getLayerBitmap(8));
                        Log.d("ExposureChangeActivity","onClick: "+selectedIndex);
                        if(selectedIndex!=-1){
                            bitmapView.setBmpSRC(exposureView.getLayerBitmap(selectedIndex+1));
                        }


                    // Matches the editor's size to exposureView so the mask lines up with the
                    // composite.
                    ViewGroup.LayoutParams linearParamsT = bitmapView.getLayoutParams();
                    linearParamsT.width = DoubleExposureActivity.exposureWidth;
                    linearParamsT.height = DoubleExposureActivity.exposureHeight;
                    bitmapView.setLayoutParams(linearParamsT);

                    ActivityHelper.refresh();

                    // Runs selectPaintMode through the erase click listener. eraseLayout is
                    // assigned later in onCreate, but that runs before any click can reach this
                    // handler.
                    eraseLayout.performClick();
                }
            });
            //调整
            adjustBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the tab row and shows the adjust slider, then shows
                    // ColorMatrixFragment through showFragment(9).
                    panelState = 5;
                    finishText.setText("Adjust");
                    tabLayout.setVisibility(View.GONE);
                    adjustSeekbarLayout.setVisibility(View.VISIBLE);
                    editLayout.setVisibility(View.VISIBLE);
                    paintLayout.setVisibility(View.GONE);
                    seekbarLayout.setVisibility(View.GONE);
                    mixedList.setVisibility(View.GONE);
                    shapeList.setVisibility(View.GONE);
                    saveButton.setVisibility(View.GONE);
                    editSeekBar.setVisibility(View.GONE);
                    showFragment(9);
                }
            });

            editSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // Erase, repair and invert share selectPaintMode, which tells them apart by view
            // identity.
            eraseLayout = (View) findViewById(R.id.erase_layout);
            eraseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectPaintMode(view);
                }
            });
            //修复
            repairLayout = (View) findViewById(R.id.repair_layout);
            repairLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectPaintMode(view);
                }
            });
            //反转
            invertLayout = (View) findViewById(R.id.invert_layout);
            invertLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectPaintMode(view);
                }
            });
            backImage = (ImageButton) findViewById(R.id.back_image);
            // Leaves the editor without applying anything. It detaches bitmapView (the object is
            // kept for the next edit), shows the composite again and restores the tab and opacity
            // layouts.
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bitmapView.setBmpText(DoubleExposureActivity.getComposedBitmap());
                    if (exposureView != null) {
                        exposureView.setChanged(false);
                    }
                    bitmapViewRoot.removeAllViews();
                    rootLayout.setVisibility(View.VISIBLE);
                    bitmapViewRoot.setVisibility(View.GONE);
                    gestureLayout.setVisibility(View.GONE);
                    tabLayout.setVisibility(View.VISIBLE);
                    editLayout.setVisibility(View.GONE);
                    opacityLayout.setVisibility(View.VISIBLE);
                    finishLayout.setVisibility(View.GONE);
                }
            });
            // edit完成操作
            finishImage = (ImageButton) findViewById(R.id.finish_image);
            // Clears pendingIndex and panelState, then reuses the back handler for the remaining
            // layout restore; some visibility steps run in both.
            finishImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    bitmapView.setBmpText(DoubleExposureActivity.getComposedBitmap());
                    pendingIndex = -1;
                    bitmapViewRoot.removeAllViews();
                    rootLayout.setVisibility(View.VISIBLE);
                    bitmapViewRoot.setVisibility(View.GONE);
                    gestureLayout.setVisibility(View.GONE);
                    panelState = -1;
                    backImage.performClick();
                }
            });

            // Reading the width throws when originalBitmap is null, which sends setup to the catch
            // block.
            Log.d("ExposureChangeActivity","initView: "+originalBitmap.getWidth()+" "+originalBitmap.getHeight() );
            mixedAdapter = new MixedAdapter(this, originalBitmap, this);
            mixedList.setAdapter(mixedAdapter);

            shapeAdapter = new ShapeAdapter(this, this);
            shapeList.setAdapter(shapeAdapter);
        } catch (Exception e) {
            // Any exception during setup shows the error toast and closes the activity, since it
            // cannot run with partially initialised views.
            ToastUtils.makeText(this, R.string.error, 0).show();
            finish();
        }

    }

    /**
     * Any component of the app that sends the local "receiver_finish" broadcast closes this screen
     * with the exit animation.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();

                // Compares against the one action in the filter registered in onCreate.
                if (action.equals("receiver_finish")) {
                    ExposureChangeActivity.this.finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
            }
        }

    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Pairs with the registration in onCreate so the receiver does not outlive the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        }
    }

    /**
     * Back while editLayout is visible behaves like the edit back button and returns to the tabs;
     * otherwise it closes the screen. Returning true consumes the key in both cases.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //模拟点击返回按钮操作
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 当前覆盖页面可能是编辑页面
            if (editLayout != null && editLayout.getVisibility() == View.VISIBLE) {
                backImage.performClick();
            } else {
                ExposureChangeActivity.this.finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    void showSaveDialog() {
        // Resolution choices come from the current editedBitmap size, so this needs a successful
        // capture first, as the save button ensures.
        ArrayList<ResolutionOption> resolutionOptions = ResolutionHelper.buildResolutionOptions(ExposureChangeActivity.this.getResources(), editedBitmap.getWidth(), editedBitmap.getHeight());
        // Opens with "Original" and ".jpg" preselected and savePath as the proposed target.
        SaveDialog exposurechangesavedialog = new SaveDialog(ExposureChangeActivity.this, "Original", ".jpg", savePath, resolutionOptions, new SaveCallback() {
            @Override
            public void onSaved(SaveOption saveOption, boolean showAgain) {
                // With showAgain unticked, the dialog flag and the chosen quality label and format
                // are stored, so saveWithStoredOptions can skip the dialog next time.
                if(!showAgain){
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("doubleexposure_save_dialog_need_show", false).apply();
                    String quality = ResolutionHelper.getResolutionLabel(saveOption);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("doubleexposure_save_quality_without_show_save_dialog", quality).putString("doubleexposure_save_format_without_show_save_dialog", saveOption.format).apply();
                }
                ExposureChangeActivity.this.saveOption = saveOption;
                saveEditedBitmap();
            }

            @Override
            public void onError() {
                ToastUtils.makeText(ExposureChangeActivity.this, R.string.error, 0).show();
            }
        });
        exposurechangesavedialog.show();
    }

    /**
     * 缩放选定分辨率
     */
    boolean scaleEditedBitmap() {
        if (saveOption==null)
           return false;
        if(saveOption.resolution!=null){
            int targetWidth = saveOption.resolution.width;

            try {
                // 处理分辨率
                Matrix m = new Matrix();
                int inWidth = editedBitmap.getWidth();
                int inHeight = editedBitmap.getHeight();

                float scaleW = targetWidth * 1.0f / inWidth;
                m.postScale(scaleW, scaleW);
                editedBitmap = Bitmap.createBitmap(editedBitmap, 0, 0, inWidth, inHeight, m, true);
                return true;
            } catch (Exception | OutOfMemoryError e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Writes at JPEG quality 100 to a plain file path, deleting any existing file first. It
     * returns false for a null or recycled bitmap or when opening or writing the stream throws.
     */
    public static boolean saveJpeg(Bitmap bmp, String outFile) {
        if (bmp == null || bmp.isRecycled()) {
            return false;
        }
        boolean mSaveBitmapOK = true;

        File outJpegFile = new File(outFile);
        if (outJpegFile.exists()) {
            outJpegFile.delete();
        }

        try (FileOutputStream outputStream = new FileOutputStream(outJpegFile)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            mSaveBitmapOK = false;
        }

        return mSaveBitmapOK;
    }

    /**
     * Same flow as saveJpeg with PNG, where Android ignores the quality value because PNG is
     * lossless.
     */
    public static boolean savePng(Bitmap bmp, String outFile) {
        if (bmp == null || bmp.isRecycled()) {
            return false;
        }
        boolean mSaveBitmapOK = true;

        File outpngFile = new File(outFile);
        if (outpngFile.exists()) {
            outpngFile.delete();
        }
        try (FileOutputStream outputStream = new FileOutputStream(outpngFile)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            mSaveBitmapOK = false;
        }

        return mSaveBitmapOK;
    }

    // 截取视图内容作为待保存的图片
    private void captureBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        try {
            if (DoubleExposureActivity.cropRect != null) {
                bitmap = Bitmap.createBitmap(ImageUtils.clip(bitmap, Math.round(DoubleExposureActivity.cropRect.left), Math.round(DoubleExposureActivity.cropRect.top), Math.round(DoubleExposureActivity.cropRect.width()), Math.round(DoubleExposureActivity.cropRect.height())));
                DoubleExposureActivity.cropRect = null;
            }
        } catch (Exception e) {
            DoubleExposureActivity.cropRect = null;
        }
        if (bitmap != null) {
            editedBitmap = bitmap;
            return;
        }
        Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
    }

    // 使用上次保存的质量和格式直接保存
    private void saveWithStoredOptions() {
        String quality = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("doubleexposure_save_quality_without_show_save_dialog", null);
        String format = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("doubleexposure_save_format_without_show_save_dialog", null);
        if(quality != null && format != null){
            ArrayList<ResolutionOption> resolutionOptions = ResolutionHelper.buildResolutionOptions(getResources(), editedBitmap.getWidth(), editedBitmap.getHeight());
            // Built with the stored quality and format instead of the defaults; the callback
            // stores the same preferences as showSaveDialog.
            SaveDialog exposureChangeSaveDialog = new SaveDialog(ExposureChangeActivity.this, quality, format, savePath, resolutionOptions, new SaveCallback() {
                        @Override
                        public void onSaved(SaveOption saveOption, boolean showAgain) {
                            if(!showAgain){
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("doubleexposure_save_dialog_need_show", false).apply();
                                String quality = ResolutionHelper.getResolutionLabel(saveOption);
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("doubleexposure_save_quality_without_show_save_dialog", quality).putString("doubleexposure_save_format_without_show_save_dialog", saveOption.format).apply();
                            }
                            ExposureChangeActivity.this.saveOption = saveOption;
                            saveEditedBitmap();
                        }

                        @Override
                        public void onError() {
                            ToastUtils.makeText(ExposureChangeActivity.this, R.string.error, 0).show();
                        }
            });
            // When the dialog exposes a confirm button, clicking it runs onSaved with the stored
            // quality and format without showing the dialog. Only when no button is present is the
            // dialog shown.
            if(exposureChangeSaveDialog.saveButton != null) {
                exposureChangeSaveDialog.saveButton.performClick();
                return;
            }
            exposureChangeSaveDialog.show();
            return;
        }
        showSaveDialog();
    }

    /**
     * Each call first hides the fragment in the same transaction. Type 9 adds the fragment once
     * and shows it. Type 0 and any other value leave it hidden, and the transaction is committed
     * in every case.
     */
    private void showFragment(int type) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragment(transaction);
        if (type != 0) {
            if (type == 9) {
                // The null branch is reached only if the field was cleared after onCreate created
                // it.
                if (colorMatrixFragment == null) {
                    colorMatrixFragment = ColorMatrixFragment.newInstance();
                    transaction.add(R.id.fragment_container, colorMatrixFragment);
                } else {
                    if (!colorMatrixFragment.isAdded()) {
                        transaction.add(R.id.fragment_container, colorMatrixFragment);
                    }
                    transaction.show(colorMatrixFragment);
                }
            }
        } else {
            hideFragment(transaction);
        }
        transaction.commit();
    }

    // 选中 erase / repair，invert 不保持选中
    private void selectPaintMode(View view) {
        repairLayout.setSelected(false);
        eraseLayout.setSelected(false);
        if (view != invertLayout) {
            view.setSelected(true);
            bitmapView.setEraseMode(view == eraseLayout);
        } else {
            bitmapView.invertMask();
        }
    }

    /**
     * Equivalent to view.setSelected(selected).
     */
    static void setViewSelected(View view, boolean selected) {
        if (selected) {
            view.setSelected(true);
            return;
        }
        view.setSelected(false);
    }

    /**
     * Progress 50 gives alpha 102. The alpha is also set directly because setProgress does not
     * call the listener when the bar is already at 50.
     */
    private void resetOpacity() {
        opacitySeekBar.setProgress(50);
        exposureView.setmAlpha(opacitySeekBar.getProgress() + 52);
        seekbarLayout.setVisibility(View.GONE);
    }

    /**
     * setViewMode(0) clears the blend on both views and resets selectedIndex to -1. The list is
     * refreshed only when something was selected.
     */
    private void resetMixed() {
        if (mixedAdapter != null) {
            setViewMode(0);
            MixedAdapter adapter = mixedAdapter;
            if (adapter.selectedPosition != -1) {
                adapter.selectedPosition = -1;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Clears the drawn path and turns shape masking off, then clears the list selection if one
     * exists.
     */
    private void resetShape() {
        if (shapeAdapter != null && exposureView != null) {
            exposureView.setChanged(false);
            exposureView.shapePath.reset();
            exposureView.setShape(false, null);
            ShapeAdapter adapter = shapeAdapter;
            if (adapter.selectedPosition != -1) {
                adapter.selectedPosition = -1;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns all adjust values to neutral: saturation and contrast 100, brightness and tone 0.
     * It ends by applying a filter from the reset, identity matrix. An exception stops partway and leaves the remaining values as they were.
     */
    private void resetAdjust() {
        if (colorMatrixFragment != null) {
            ColorMatrixFragment fragment = colorMatrixFragment;
            // Points the fragment at this screen's exposureView first, because every filter change
            // below goes through fragment.exposureView.
            fragment.exposureView = exposureView;
            try {
                // Does nothing when the fragment has no activity; onCreate sets it.
                if (fragment.activity != null) {
                    fragment.activity.pendingMode = 0;
                    fragment.exposureView.setColorMatrixColorFilter(null);
                    fragment.controlPanel.setVisibility(View.GONE);
                    fragment.resetIcons();
                    fragment.selectedMode = -1;
                    fragment.combinedMatrix.reset();
                    if (fragment.progressText != null) {
                        fragment.progressText.setVisibility(View.GONE);
                        // Cancels a pending hideLabelTask so it cannot run on the label after the
                        // reset.
                        fragment.progressText.removeCallbacks(fragment.hideLabelTask);
                    }
                    fragment.saturationProgress = 100.0F;
                    fragment.contrastProgress = 100.0F;
                    fragment.brightnessProgress = 0.0F;
                    fragment.hueProgress = 0.0F;
                    fragment.saturationMatrix.reset();
                    fragment.contrastMatrix.reset();
                    fragment.brightnessMatrix.reset();
                    fragment.hueMatrix.reset();
                    fragment.combinedMatrix.reset();
                    // Ends by applying a filter built from the reset combined matrix rather than
                    // leaving the filter null.
                    fragment.exposureView.setColorMatrixColorFilter(new ColorMatrixColorFilter(fragment.combinedMatrix));
                }
            } catch (Exception e) {
                // 重置失败时保持当前状态
            }
        }
    }

    /**
     * Drops the old editor instance entirely; the new one is not attached to any layout and gets
     * mixedBitmap when that is set.
     */
    private void resetEditView() {
        gestureLayout.setVisibility(View.GONE);
        bitmapViewRoot.removeAllViews();
        bitmapView = new MyBitmapView(getApplicationContext());
        if (mixedBitmap != null) {
            bitmapView.setmBitmap(mixedBitmap);
        }
    }

    /**
     * Scaling must succeed before anything is written, so a missing resolution or a scaling
     * failure ends with an error toast and no file. A still-running task is cancelled before the
     * new one starts.
     */
    private void saveEditedBitmap() {
        if (!scaleEditedBitmap()) {
            ToastUtils.makeText(this, R.string.error, 0).show();
            return;
        }
        if (saveTask != null) {
            saveTask.cancel(true);
        }
        saveTask = new SaveTask();
        saveTask.execute(editedBitmap);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and show and dismiss the LoadingDialog;
     * doInBackground runs saveBitmap on a worker thread.
     */
    final class SaveTask extends AsyncTask<Bitmap, Void, Boolean> {

        private Dialog mDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mDialog = new LoadingDialog(ExposureChangeActivity.this);
            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            return saveBitmap(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            mDialog.dismiss();
            final Boolean success = result;
            // onPostExecute runs on the main thread, so this Handler posts to the main looper.
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Delay 200ms, then perform operations.
                            if (success) {
                                Intent intent = new Intent(
                                        ExposureChangeActivity.this, ShareActivity.class);
                                intent.putExtra("enter_from_camera", false);

                                // Reads savePath after saveBitmap may have rewritten it, so
                                // ShareActivity and the MediaStore call get the final location.
                                intent.putExtra("extra_output", savePath);
                                startActivity(intent);
                                overridePendingTransition(R.anim.activity_in, 0);
                                MediaStoreUtils.saveImage(getApplicationContext(), savePath);
                            } else {
                                ToastUtils.makeText(ExposureChangeActivity.this, R.string.error, 0).show();
                            }
                            // Cleared after success and after failure alike.
                            saveOption = null;
                        }
                    },200
            );

        }

        /**
         * Returns false before writing when savePath is empty or saveOption is null. savePath is
         * updated from the worker thread and read again only after onPostExecute.
         */
        private Boolean saveBitmap(Bitmap... params) {
            if (TextUtils.isEmpty(savePath)) {
                return false;
            }
            if (saveOption == null) return false;
            try {
                // On API 29 and above the file goes through MediaStoreUtils with a file name and
                // DCIM subfolder. savePath is rebuilt to point at the same folder so it can be
                // reported afterwards.
                if (Build.VERSION.SDK_INT >= 29) {
                    String extension = saveOption.format;
                    if (".png".equals(extension)) {
                        if (ExifHelper.useCameraFolder()) {
                            String fileName = "IMG_" + dateFormat.format(new Date()) + ".png";
                            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + fileName).getPath();
                            return MediaStoreUtils.savePngToGallery(ExposureChangeActivity.this, params[0], fileName, "Camera");
                        } else {
                            String fileName = "IMG_" + dateFormat.format(new Date()) + ".png";
                            // Stays null when no TextChecks predicate holds, and is passed to
                            // savePngToGallery as it is.
                            String folderName = null;
                            if (TextChecks.isInvalid(getPackageName())) {
                                folderName = "one s20 camera";
                                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator + fileName).getPath();
                            } else if (TextChecks.isAlwaysTrue(getPackageName())) {
                                folderName = "funny camera";
                                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + fileName).getPath();
                            } else if (TextChecks.isAlwaysValid(getPackageName())) {
                                folderName = "cool mi camera";
                                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            } else if (TextChecks.isBlank(getPackageName())) {
                                folderName = "one s10 camera";
                                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s10 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            } else if (TextChecks.isHidden(getPackageName())) {
                                folderName = "s20 camera";
                                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s20 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            } else if (TextChecks.isDefault(getPackageName())) {
                                folderName = "s camera 2";
                                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s camera 2" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            } else if (TextChecks.isEmpty(getPackageName())) {
                                folderName = "funny camera";
                                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            } else if (TextChecks.isUnset(getPackageName())) {
                                folderName = "one hw camera";
                                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            } else if (TextChecks.isPending(getPackageName())) {
                                folderName = "photo editor";
                                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            } else if (TextChecks.isLocked(getPackageName())) {
                                folderName = "funny camera";
                                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            }

                            return MediaStoreUtils.savePngToGallery(ExposureChangeActivity.this, params[0], fileName, folderName);
                        }

                    } else if (".jpg".equals(extension)) {
                        if (ExifHelper.useCameraFolder()) {
                            String fileName = "IMG_" + dateFormat.format(new Date()) + ".jpg";
                            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + fileName).getPath();
                            return MediaStoreUtils.saveJpegToGallery(ExposureChangeActivity.this, params[0], fileName, "Camera");
                        } else {
                            String fileName = "IMG_" + dateFormat.format(new Date()) + ".jpg";
                            // Chosen by the same predicate order as the PNG branch and the save
                            // button.
                            String folderName = null;
                            if (TextChecks.isInvalid(getPackageName())) {
                                folderName = "one s20 camera";
                                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator + fileName).getPath();
                            } else if (TextChecks.isAlwaysTrue(getPackageName())) {
                                folderName = "funny camera";
                                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + fileName).getPath();
                            } else if (TextChecks.isAlwaysValid(getPackageName())) {
                                folderName = "cool mi camera";
                                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (TextChecks.isBlank(getPackageName())) {
                                folderName = "one s10 camera";
                                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s10 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (TextChecks.isHidden(getPackageName())) {
                                folderName = "s20 camera";
                                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s20 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (TextChecks.isDefault(getPackageName())) {
                                folderName = "s camera 2";
                                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s camera 2" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (TextChecks.isEmpty(getPackageName())) {
                                folderName = "funny camera";
                                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (TextChecks.isUnset(getPackageName())) {
                                folderName = "one hw camera";
                                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (TextChecks.isPending(getPackageName())) {
                                folderName = "photo editor";
                                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (TextChecks.isLocked(getPackageName())) {
                                folderName = "funny camera";
                                savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            }

                            return MediaStoreUtils.saveJpegToGallery(ExposureChangeActivity.this, params[0], fileName, folderName);
                        }
                    } else {
                        // Any format other than ".png" or ".jpg" fails, which shows the error
                        // toast.
                        return false;
                    }
                } else {
                    // Below API 29 the file is written directly to savePath.
                    String extension = saveOption.format;
                    if (".png".equals(extension)) {
                        // Replaces every ".jpg" in the path, so a path ending IMG_x.jpg ends
                        // IMG_x.png.
                        savePath = savePath.replace(".jpg", ".png");
                        return savePng(params[0], savePath);
                    } else if (".jpg".equals(extension)) {
                        return saveJpeg(params[0], savePath);
                    } else {
                        return false;
                    }
                }
            } catch (Exception e) {
                // Any exception from the gallery or file writers counts as a failed save.
                return false;
            }
        }

    }

    // 设置 遮罩模式
    public final void setViewMode(int mode) {
        // Mode 0 means no blend and is stored as -1, so mode 3 stores 3 while mode 0 stores -1.
        selectedIndex = mode;
        if (mode == 0) {
            selectedIndex = -1;
        }
        if (exposureView != null) {
            // Each existing exposure view receives the mode, and bitmapView is told whether a
            // blend is active, true for any nonzero mode.
            exposureView.setBlendMode(mode);
            if(mode==0){
                bitmapView.setIsHasMixed(false);
            }else {
                bitmapView.setIsHasMixed(true);
            }
        }
        if (secondExposureView != null) {
            secondExposureView.setBlendMode(mode);
            if(mode==0){
                bitmapView.setIsHasMixed(false);
            }else {
                bitmapView.setIsHasMixed(true);
            }
        }
    }
    /**
     * Skips the hide when the fragment was never created.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (colorMatrixFragment != null) transaction.hide(colorMatrixFragment);
    }
}
