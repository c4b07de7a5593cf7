/*
 * Shows the device's pictures in a grid, grouped by folder, and returns the paths the user picks
 * to the caller under "select_result". onCreate wires the views and adapter, then scanFolders
 * checks that storage is mounted and permission is granted before loadImages asks ImageLoader for
 * the folders. The folder list is then built on the UI thread and the first folder is shown. A
 * folder panel slides in and out over a mask view. A zoom action previews one image and decodes it
 * into the shared bitmap field, which the detail dialog reads together with that image's
 * MediaStore row. Back input closes the panel first, then the preview, and only then leaves the
 * screen.
 */
package com.valsadex.funny.editimagesingleselector;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.base.common.check.ExifHelper;
import com.base.common.check.MediaStoreUtils;
import com.base.common.toast.ToastUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valsadex.funny.editimagesingleselector.entry.Image;
import com.valsadex.funny.editimagesingleselector.entry.ImageFolder;
import com.valsadex.funny.editimagesingleselector.loader.ImageLoader;
import com.valsadex.funny.editimagesingleselector.adapter.FolderAdapter;
import com.valsadex.funny.editimagesingleselector.adapter.ImageAdapter;
import com.valsadex.funny.editimagesingleselector.util.DateLabelUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ImageSingleSelectorActivity extends AppCompatActivity{
    /**
     * Static, so it is shared by every instance; start2 resets it to zero and nothing else in this
     * class writes or reads it.
     */
    private static int selectCount;
    private LinearLayout backButton;
    private LinearLayout folderButton;
    private RecyclerView imageList;
    RecyclerView folderList;
    private TextView folderNameText;
    private ArrayList<ImageFolder> folders;
    private ImageFolder currentFolder;
    /**
     * Read from the "max_select_count" extra and passed unchanged to ImageAdapter, which applies
     * the limit.
     */
    private int maxCount;
    private boolean singleMode;
    /**
     * Bound to the looper of the thread that constructs the activity; used only to delay and
     * cancel hideTimeTask.
     */
    Handler handler = new Handler();
    SimpleDateFormat dateFormat;
    TextView timeText;
    View maskView;
    /**
     * Stays false until loadImages receives a non-empty folder list; until then the folder button
     * does nothing.
     */
    boolean folderLoaded;
    RelativeLayout imageLayout;
    private ImageView zoomInButton;
    ImageView previewView;
    private ImageView detailButton;
    /**
     * Records whether the date label has been faded in, so repeated scroll events start the
     * fade-in animation only once.
     */
    boolean timeVisible;
    boolean folderListVisible;
    ImageAdapter imageAdapter;
    GridLayoutManager gridLayoutManager;
    /**
     * Set when the user is sent to the settings screen after denying permission; onStart uses it
     * to rescan once on return.
     */
    boolean needsReload = false;
    private TextView selectButton;

    /**
     * imageWidth and imageHeight are filled from the preview bitmap each time the detail dialog
     * opens, or set to blank if no bitmap exists.
     */
    String imageWidth;

    String imageHeight;

    String imageSize;

    /**
     * Set by the zoom listener to the previewed image's path; the detail query uses it as the key
     * to find the MediaStore row.
     */
    String imagePath;

    String imageTitle;

    String imageDate;

    /**
     * Decoded on every zoom, read by the detail dialog for its dimensions, and recycled in
     * onDestroy.
     */
    Bitmap bitmap;

    /**
     * Starts the picker in single mode with a limit of 0 and request code 0, so the caller
     * receives the result through onActivityResult with that code.
     */
    public static void start2(Activity activity) {
        selectCount = 0;
        Intent intent = new Intent(activity, ImageSingleSelectorActivity.class);
        intent.putExtra("max_select_count", 0);
        intent.putExtra("is_single", true);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Any exception during setup finishes the activity and shows an error toast, instead of
        // leaving a half-built screen.
        try {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_activity_image_select);
        Intent intent = getIntent();
        maxCount = intent.getIntExtra("max_select_count", 0);
        // With no extras, the limit is 0 and single mode is off; start2 always supplies both.
        singleMode = intent.getBooleanExtra("is_single", false);

        // Used only by the detail dialog to format the DATE_TAKEN milliseconds.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        backButton = findViewById(R.id.btn_back);
        folderButton = findViewById(R.id.btn_folder);
        imageList = findViewById(R.id.rv_image);
        folderList = findViewById(R.id.rv_folder);
        folderNameText = findViewById(R.id.tv_folder_name);
        timeText = findViewById(R.id.tv_time);
        maskView = findViewById(R.id.masking);
        imageLayout = findViewById(R.id.image_layout);
        zoomInButton = findViewById(R.id.image_zoom_in);
        previewView = findViewById(R.id.image_show);
        detailButton = findViewById(R.id.image_detail);
        selectButton = findViewById(R.id.image_select);
        // Both branches finish with the same exit animation and clear
        // "select_main_beauty_feature". When "change_photo" is set, that flag is cleared.
        // Otherwise a local "finish_activity" broadcast goes out first. onKeyDown repeats this
        // logic exactly.
        backButton.setOnClickListener(v -> {
            if (PreferenceManager.getDefaultSharedPreferences(ImageSingleSelectorActivity.this).getBoolean("change_photo", false)){
                PreferenceManager.getDefaultSharedPreferences(ImageSingleSelectorActivity.this).edit().putBoolean("change_photo", false).apply();
                finish();
                ImageSingleSelectorActivity.this.overridePendingTransition(0, R.anim.activity_out);
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("select_main_beauty_feature", false).apply();
            }else {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("finish_activity"));
                finish();
                ImageSingleSelectorActivity.this.overridePendingTransition(0, R.anim.activity_out);
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("select_main_beauty_feature", false).apply();
            }
        });
        folderButton.setOnClickListener(v -> {
            if (!folderLoaded) return;
            if (folderListVisible) {
                hideFolderList();
            } else if (!folderListVisible) {
                maskView.setVisibility(View.VISIBLE);
                // Slides the panel from one panel-height below its resting place up to zero
                // offset. It becomes visible only when the animation starts, because it was left
                // GONE and offset after the first layout.
                ObjectAnimator animator = ObjectAnimator.ofFloat(folderList, "translationY", folderList.getHeight(), 0).setDuration(300);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        folderList.setVisibility(View.VISIBLE);
                    }
                });
                animator.start();
                folderListVisible = true;
            }
        });
        maskView.setOnClickListener(v -> {
            hideFolderList();
        });
        // Both callbacks show the date of the first visible grid item. Item time is in seconds and
        // is multiplied by 1000 for milliseconds, so time 60 becomes 60000. A position of -1,
        // meaning an empty grid, skips the update.
        imageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int findFirstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
                if (findFirstVisibleItemPosition >= 0) {
                    String dateLabel = DateLabelUtils.getDateLabel(ImageSingleSelectorActivity.this, imageAdapter.images.get(findFirstVisibleItemPosition).time * 1000L);
                    timeText.setText(dateLabel);
                    if(!timeVisible){
                        ObjectAnimator.ofFloat(timeText, "alpha", 0,1).setDuration(300).start();
                        timeVisible = true;
                    }
                    // Removing any pending hide before posting a new one keeps the label on screen
                    // until 1.5 s after the last scroll event.
                    handler.removeCallbacks(hideTimeTask);
                    handler.postDelayed(hideTimeTask, 1500);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int findFirstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
                if (findFirstVisibleItemPosition >= 0) {
                    String dateLabel = DateLabelUtils.getDateLabel(ImageSingleSelectorActivity.this, imageAdapter.images.get(findFirstVisibleItemPosition).time * 1000L);
                    timeText.setText(dateLabel);
                    if(!timeVisible){
                        ObjectAnimator.ofFloat(timeText, "alpha", 0,1).setDuration(300).start();
                        timeVisible = true;
                    }
                    handler.removeCallbacks(hideTimeTask);
                    handler.postDelayed(hideTimeTask, 1500);
                }
            }
        });
        // consume touches so they don't reach the grid below the preview
        imageLayout.setOnTouchListener((v, event) -> true);
        // Only hides the preview overlay; the decoded bitmap and imagePath stay, so the detail
        // dialog still describes the last preview.
        zoomInButton.setOnClickListener(v -> {
            imageLayout.setVisibility(View.GONE);
        });
        selectButton.setOnClickListener(v -> finishWithSelection());
        detailButton.setOnClickListener(v -> {
            try{
                // Width and height come from the bitmap decoded for the last preview. With no
                // bitmap, the fields are left blank.
                if(bitmap!= null){
                    imageWidth = String.valueOf(bitmap.getWidth());
                    imageHeight = String.valueOf(bitmap.getHeight());
                }else {
                    imageWidth = "";
                    imageHeight = "";
                }

                // Only DISPLAY_NAME, DATA, SIZE and DATE_TAKEN are read back; _ID is requested but
                // not used here.
                String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_TAKEN};
                // The row of the image in the preview, found by its path.
                Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=?", new String[]{imagePath}, MediaStore.Images.Media.DATE_TAKEN + " DESC");

                // If the query returns no cursor, the fields keep the values from an earlier
                // dialog, and the dialog is built from those. If the cursor has no matching row,
                // the method returns and no dialog appears.
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            imageTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                            imageDate = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                            imageSize = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                            imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        } else {
                            return;
                        }
                    } finally {
                        cursor.close();
                    }
                }
                View view = View.inflate(this, R.layout.dialog_single_image_detail, null);
                TextView textView1 = view.findViewById(R.id.title);
                TextView textView2 = view.findViewById(R.id.time);
                TextView textView3 = view.findViewById(R.id.width);
                TextView textView4 = view.findViewById(R.id.height);
                TextView textView5 = view.findViewById(R.id.size);
                TextView textView6 = view.findViewById(R.id.path);
                LinearLayout linearLayout = view.findViewById(R.id.ok);
                // Strips the extension, so "cat.jpg" becomes "cat". A name with no dot makes
                // lastIndexOf return -1, substring throws, and the full name is kept.
                try{
                    imageTitle = imageTitle.substring(0, imageTitle.lastIndexOf("."));
                }catch (Exception e){
                }
                textView1.setText(getResources().getString(R.string.image_title) + " :" + " " + imageTitle);
                // DATE_TAKEN is stored as epoch milliseconds, so it is parsed to a Long before
                // formatting. A null value shows as an empty string.
                textView2.setText(getResources().getString(R.string.image_time) + " :" + " " + (imageDate != null ? dateFormat.format(Long.valueOf(imageDate)) : ""));
                textView3.setText(getResources().getString(R.string.image_width) + " :" + " " + imageWidth);
                textView4.setText(getResources().getString(R.string.image_height) + " :" + " " + imageHeight);
                // SIZE is in bytes, and integer division truncates. 3145728 bytes is 3072 KB,
                // which is over 1024, so the dialog shows "3 MB". 1572864 bytes is 1536 KB and
                // shows "1 MB". 1048576 bytes is exactly 1024 KB, which is not greater than 1024,
                // so it stays "1024 KB".
                if(Long.valueOf(imageSize)/1024 > 1024){
                    textView5.setText(getResources().getString(R.string.image_size) + " :" + " " + Long.valueOf(imageSize)/1024/1024 + " MB");
                }else {
                    textView5.setText(getResources().getString(R.string.image_size) + " :" + " " + Long.valueOf(imageSize)/1024 + " KB");
                }
                textView6.setText(getResources().getString(R.string.image_path) + " :" + " " + imagePath );

                Dialog dialog = new Dialog(this);
                dialog.setContentView(view);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Looks up the platform dialog title divider by name and makes it transparent when
                // that view exists, so no line shows above the custom layout.
                View divider = dialog.findViewById(this.getResources().getIdentifier("android:id/titleDivider", null, null));
                if (divider != null) {
                    divider.setBackgroundColor(Color.TRANSPARENT);
                }
                linearLayout.setOnClickListener(v1 -> {
                    dialog.dismiss();
                });
                // The window size is applied after show(): 330 dp wide, WRAP_CONTENT (-2) high,
                // centred vertically. A tap outside does not close the dialog, but the back key
                // does.
                dialog.show();
                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                int width1 = Math.round(SizeUtils.dp2px(330.0f));
                layoutParams.width = width1;
                layoutParams.height = -2;
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setAttributes(layoutParams);

            }catch (Exception e){
            }
        });

        // The column count is fixed here from the orientation at creation: 3 columns in portrait,
        // 5 otherwise. onConfigurationChanged does not change it.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            gridLayoutManager = new GridLayoutManager(this, 3);
        }else {
            gridLayoutManager = new GridLayoutManager(this, 5);
        }
        imageList.setLayoutManager(gridLayoutManager);
        imageAdapter = new ImageAdapter(this,maxCount,singleMode);
        imageList.setAdapter(imageAdapter);
        ((SimpleItemAnimator)imageList.getItemAnimator()).setSupportsChangeAnimations(false);
        if (folders != null && !folders.isEmpty()){
            showFolder(folders.get(0));
        }
        // The adapter's item-click callback returns the current selection straight away, with no
        // confirm step.
        imageAdapter.setOnItemClickListener(() -> finishWithSelection());
        // On API 29 and later, Glide loads a content URI looked up by path: an image URI when the
        // path is an image file, otherwise a video URI. Earlier versions load the raw path.
        // Caching is skipped and failures are ignored.
        imageAdapter.setOnItemZoomListener(image -> {
            String str = image.path;
            imagePath = str;
            try{
                if (Build.VERSION.SDK_INT >= 29) {
                    if (MediaStoreUtils.isImageFile(str)) {
                        Glide.with(ImageSingleSelectorActivity.this).asBitmap().load(MediaStoreUtils.findImageUri(ImageSingleSelectorActivity.this, str)).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(previewView);
                    }else {
                        Glide.with(ImageSingleSelectorActivity.this).asBitmap().load(MediaStoreUtils.findVideoUri(ImageSingleSelectorActivity.this, str)).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(previewView);
                    }
                }else {
                    Glide.with(ImageSingleSelectorActivity.this).asBitmap().load(str).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(previewView);
                }
            }catch (Exception e){
            }
            // Separately from the Glide preview, the full image is decoded synchronously on the
            // main thread for the detail dialog's width and height. Below API 29, ExifHelper's
            // rotation is also applied to the decoded bitmap.
            if (Build.VERSION.SDK_INT >= 29) {
                bitmap = MediaStoreUtils.decodeBitmap(this, str);
            } else {
                bitmap = BitmapFactory.decodeFile(str);
                int rotation = ExifHelper.getRotation(this, str);
                bitmap = ExifHelper.rotateBitmap(rotation, bitmap);
            }
            imageLayout.setVisibility(View.VISIBLE);
        });
        // The post runs after the first layout, so getHeight() returns the real panel height. That
        // height is used to park the panel off-screen below its resting place before hiding it.
        scanFolders();
        folderList.post(() -> {
            folderList.setTranslationY(folderList.getHeight());
            folderList.setVisibility(View.GONE);
        });
        // fullscreen
        getWindow().setFlags(1024, 1024);
        getWindow().setBackgroundDrawable((Drawable)null);
        }catch (Exception e){
            finish();
            ToastUtils.makeText(this, R.string.error, 0).show();
        }
    }

    /**
     * Ignores null folders, calls made before the adapter exists, and the folder already shown (by
     * equals). Reselecting the same folder therefore keeps the scroll position; a different folder
     * resets it to the top.
     */
    private void showFolder(ImageFolder imageFolder){
        if(imageFolder != null && imageAdapter != null && !imageFolder.equals(currentFolder)){
            currentFolder = imageFolder;
            folderNameText.setText(imageFolder.name);
            imageList.scrollToPosition(0);
            imageAdapter.setImages(imageFolder.images);
        }
    }

    /**
     * Fades the date label out only if it is currently shown, and records that it is hidden so the
     * next scroll fades it in again.
     */
    Runnable hideTimeTask = () -> {
        if(timeVisible){
            ObjectAnimator.ofFloat(timeText, "alpha", 1,0).setDuration(300).start();
            timeVisible = false;
        }
    };

    /**
     * The mask disappears at once, while the panel is set to GONE only when the slide-down ends. A
     * second call while hidden does nothing.
     */
    final void hideFolderList(){
        if(folderListVisible){
            maskView.setVisibility(View.GONE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(folderList, "translationY", 0, folderList.getHeight()).setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    folderList.setVisibility(View.GONE);
                }
            });
            animator.start();
            folderListVisible = false;
        }
    }

    /**
     * Collects the paths of the adapter's selected images in selection-list order. An empty
     * selection still returns RESULT_OK with an empty list. The static
     * ExifHelper.selectionFinished flag is set before finishing.
     */
    final void finishWithSelection(){
        if (imageAdapter == null) return;
        ArrayList<Image> selectedImages = imageAdapter.selectedImages;
        ArrayList<String> results = new ArrayList<>();
        for (Image image : selectedImages){
            results.add(image.path);
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("select_result",results);
        setResult(RESULT_OK, intent);
        ExifHelper.selectionFinished = true;
        finish();
        overridePendingTransition(0, R.anim.activity_out);
    }
    /**
     * Rescans only once after returning from the settings screen opened by the permission dialog,
     * and clears the flag first so later starts don't reload.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(needsReload){
            needsReload = false;
            scanFolders();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 18, a result with "is_confirm" true returns the selection; any other
        // result, including a null one, redraws the grid so it shows current selection state.
        if(requestCode == 18){
            if(data != null && data.getBooleanExtra("is_confirm", false)) {
                finishWithSelection();
            }else {
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    //check permission
    private void scanFolders() {
        // check sd card state
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        // Below API 23, the permission is treated as granted. Request code 17 must match the check
        // in onRequestPermissionsResult, or the grant never triggers loadImages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // request permission and reload data after user operated
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 17);
            return;
        }
        loadImages();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant loads the images at once. On denial, a dialog that cannot be cancelled offers
        // two choices: Cancel finishes the picker, and Ok opens this app's settings and sets
        // needsReload so onStart rescans on return.
        if (requestCode == 17) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImages();
            } else {
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle("Tip")
                        .setMessage("Storage read/write permission is required to save photos")
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                                finish();
                            }
                        })
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                startActivity(settingsIntent());
                                needsReload = true;
                            }
                        }).show();

            }
        }
    }

    /**
     * Builds an intent for the system app-details screen of this package, where the user can grant
     * the storage permission.
     */
    private Intent settingsIntent() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        return intent;
    }

    // load pictures
    private void loadImages(){
        // The callback stores the folders on whatever thread ImageLoader calls it on. View work is
        // then done through runOnUiThread. A null or empty list changes nothing, and folderLoaded
        // stays false.
        ImageLoader.loadImages(this, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onImagesLoaded(ArrayList<ImageFolder> folders) {
                ImageSingleSelectorActivity.this.folders = folders;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ImageSingleSelectorActivity.this.folders != null && !ImageSingleSelectorActivity.this.folders.isEmpty()) {
                            if (ImageSingleSelectorActivity.this.folders != null
                                    && !ImageSingleSelectorActivity.this.folders.isEmpty()) {
                                folderLoaded = true;
                                folderList.setLayoutManager(new LinearLayoutManager(ImageSingleSelectorActivity.this));
                                FolderAdapter folderAdapter = new FolderAdapter(ImageSingleSelectorActivity.this, ImageSingleSelectorActivity.this.folders);
                                // Choosing a folder swaps the grid contents and slides the panel
                                // closed.
                                folderAdapter.setOnFolderSelectListener(new FolderAdapter.FolderSelectListener() {
                                    @Override
                                    public void onFolderSelected(ImageFolder folder) {
                                        showFolder(folder);
                                        hideFolderList();
                                    }
                                });
                                folderList.setAdapter(folderAdapter);
                            }
                            // The first folder in the loader's list is shown by default.
                            // showFolder leaves the grid alone if that folder is already current.
                            showFolder(ImageSingleSelectorActivity.this.folders.get(0));
                        }
                    }
                });

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in priority order: close the folder panel, else hide the preview, else
        // leave the screen the same way the back button does.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (folderListVisible) {
                hideFolderList();
            } else if (imageLayout != null && imageLayout.getVisibility() == View.VISIBLE) {
                imageLayout.setVisibility(View.GONE);
            } else {
                if (PreferenceManager.getDefaultSharedPreferences(ImageSingleSelectorActivity.this).getBoolean("change_photo", false)){
                    PreferenceManager.getDefaultSharedPreferences(ImageSingleSelectorActivity.this).edit().putBoolean("change_photo", false).apply();
                    finish();
                    ImageSingleSelectorActivity.this.overridePendingTransition(0, R.anim.activity_out);
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("select_main_beauty_feature", false).apply();
                }else {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("finish_activity"));
                    finish();
                    ImageSingleSelectorActivity.this.overridePendingTransition(0, R.anim.activity_out);
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("select_main_beauty_feature", false).apply();
                }
            }
            // The back key is always consumed here, so the default finish never runs on top of the
            // custom handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the last decoded preview bitmap's pixels when the activity is destroyed, and
        // drops the reference.
        if(bitmap!= null){
            bitmap.recycle();
            bitmap = null;
        }
    }
}
