/*
 * Lets the user browse device images folder by folder, open one in a full-size overlay with a
 * details dialog, pick several, and return their file paths to the caller. Loading goes
 * checkStoragePermission, then loadFolders, then the ImageLoader callback, which builds the folder
 * list and calls showFolder to fill the grid's ImageAdapter. Grid selection events arrive through
 * ImageAdapter listeners, which mirror each pick into selectedList (the horizontal preview strip)
 * and the static selectedImages. finishWithSelection builds the result from the adapter's own
 * selectImages list. A small Handler resets the counter and scrolls the strip after changes.
 */
package com.valsadex.funny.imageselector;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.valsadex.funny.editimagesingleselector.loader.ImageLoader;
import com.valsadex.funny.editimagesingleselector.util.DateLabelUtils;
import com.valsadex.funny.editimagesingleselector.adapter.FolderAdapter;
import com.valsadex.funny.imageselector.adapter.ImageAdapter;
import com.valsadex.funny.editimagesingleselector.entry.Image;
import com.valsadex.funny.editimagesingleselector.entry.ImageFolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * onCreate wires every view and listener, builds the grid and strip adapters, then starts the
 * permission check that triggers loading; the activity holds all selection state itself.
 */
public class ImageSelectorActivity extends AppCompatActivity {

    /**
     * Static, so it outlives this activity; a new instance copies it back into the grid adapter
     * and the preview strip at the end of onCreate. Only selection and unselection code in this
     * class adds to it or removes from it.
     */
    public static ArrayList<Image> selectedImages = new ArrayList<>();
    /**
     * Launches the picker for a result with a limit of 9 and the EXTRA_SHOW_CAMERA flag false. The
     * caller receives the chosen paths under EXTRA_RESULT.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(EXTRA_SELECT_COUNT, 9);
        intent.putExtra(EXTRA_SHOW_CAMERA, false);
        activity.startActivityForResult(intent, requestCode);
    }

    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    /**
     * The key string is "is_single"; onCreate reads it into isSingle, which picks the confirm
     * label style and is handed to ImageAdapter.
     */
    public static final String EXTRA_SHOW_CAMERA = "is_single";
    public static final String EXTRA_RESULT = "select_result";

    /**
     * Matched in onRequestPermissionsResult to recognise the storage permission reply.
     */
    private static final int PERMISSION_WRITE_EXTERNAL_REQUEST_CODE = 0x00000011; // 写内存权限的请求码;
    /**
     * Compared in onActivityResult, where an "is_confirm" extra decides between finishing and
     * refreshing the grid.
     */
    private static final int IMAGE_PREVIEW_REQUEST_CODE = 18;  // 图片预览的请求码;
    /**
     * Set when the user is sent to the app settings after denying storage access; onStart then
     * re-runs the permission check once and clears it.
     */
    boolean needRefresh = false; // 权限相关;
    /**
     * Read from the intent with a default of 0; when it is not positive the confirm label shows
     * only the count, with no "/max" part.
     */
    private int maxSelectCount; // 可选图片数;
    private boolean isSingle;

    /**
     * UI
     * 图片显示, 文件夹列表.
     * 底部文件夹数, 确认按钮.
     **/
    private RecyclerView imageRecyclerView;
    RecyclerView folderRecyclerView;
    private TextView selectTextView;
    private TextView imageCountText;
    private TextView collageButton;
    /**
     * Shown while the folder list is open; tapping it closes the list.
     */
    View maskView;
    private TextView confirmText;
    private LinearLayout confirmButton;
    private TextView folderNameText;
    /**
     * Floating label with the date bucket of the first visible image, faded in on scroll and out
     * 1.5 s after the last scroll event.
     */
    TextView timeText;
    ImageAdapter imageAdapter;  // 图片适配器;
    GridLayoutManager gridLayoutManager;

    private ArrayList<ImageFolder> folders;  // 图片文件夹集合;
    private ImageFolder currentFolder;  // 当前选中文件夹;
    /**
     * Flipped at the start of the show and hide animations, not at their end, so a second tap
     * during a slide runs the opposite animation.
     */
    boolean folderShown;    // 文件夹显示标志;
    boolean timeVisible;    // 时间显示标志;
    /**
     * Stays false until a non-empty folder list has loaded; the folder button does nothing while
     * it is false.
     */
    boolean hasFolders;     // 是否有文件夹;

    /**
     * Created during construction, so it posts to the looper of the thread that builds the
     * activity, the main thread.
     */
    Handler handler = new Handler();
    /**
     * Fades the date label out over 300 ms and clears timeVisible, so the next scroll event fades
     * it in again instead of leaving it hidden.
     */
    Runnable hideTimeRunnable = new Runnable() {
        @Override public void run() {
            if (timeVisible) {
                ObjectAnimator.ofFloat(timeText, "alpha", 1, 0).setDuration(300).start();
                timeVisible = false;
            }
        }
    };

    // preview
    Handler messageHandler;

    /**
     * Backs the preview strip in selection order. Strip taps remove by index from this list, from
     * the adapter's selectImages and from selectedImages, so the three lists must keep the same
     * order.
     */
    ArrayList<Image> selectedList = new ArrayList<>();
    RecyclerView previewRecyclerView;
    ImagePreViewAdapter previewAdapter;

    private RelativeLayout bottomBar;
    RelativeLayout imageLayout;
    private ImageView zoomInButton;
    ImageView imageShow;
    private ImageView detailButton;
    private TextView selectButton;

    /**
     * currentImage, currentPosition and currentBitmap are set by the zoom listener and read by the
     * select, detail and back handling of the overlay.
     */
    Image currentImage;
    int currentPosition;
    Bitmap currentBitmap;

    /**
     * Filled by the MediaStore query in the detail handler; they keep their previous values when
     * the query returns no cursor.
     */
    String imageName;
    String dateTaken;
    String imageWidth;
    String imageHeight;
    String imageSize;
    String imagePath;
    SimpleDateFormat dateFormat;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.multi_activity_image_select);

        // Missing extras default to a limit of 0 and multi-select mode.
        maxSelectCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 0);
        isSingle = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false);

        // Used to turn the DATE_TAKEN milliseconds into a readable timestamp in the details
        // dialog.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        imageRecyclerView = findViewById(R.id.rv_image);
        folderRecyclerView = findViewById(R.id.rv_folder);
        confirmText = findViewById(R.id.tv_confirm);
        confirmButton = findViewById(R.id.btn_confirm);
        folderNameText = findViewById(R.id.tv_folder_name);
        timeText = findViewById(R.id.tv_time);
        maskView = findViewById(R.id.masking);

        selectTextView = findViewById(R.id.tv_image_select_text);
        imageCountText = findViewById(R.id.image_count);
        previewRecyclerView = findViewById(R.id.image_preview);
        collageButton = findViewById(R.id.go_to_collage);

        // With a limit of 9 the header reads "Select 1-9 pictures".
        selectTextView.setText("Select 1-" + maxSelectCount + " pictures");
        imageCountText.setText("(0)");

        bottomBar = findViewById(R.id.image_bottom_bar);
        imageLayout = findViewById(R.id.image_layout);
        zoomInButton = findViewById(R.id.image_zoom_in);
        imageShow = findViewById(R.id.image_show);
        detailButton = findViewById(R.id.image_detail);
        selectButton = findViewById(R.id.image_select);


        // Message 0, sent 100 ms after a strip removal, resets the counter and the collage button
        // background when the strip is empty. Message 1 scrolls the strip right by its own width;
        // RecyclerView clamps the scroll at the end of its content, so the newest thumbnail comes
        // into view.
        messageHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == 0){
                    if(selectedList != null && selectedList.size() == 0){
                        imageCountText.setText("(0)");
                        collageButton.setBackgroundResource(R.drawable.btn_collage_default_start_bg);
                    }
                }else if(msg.what == 1){
                    int x = previewRecyclerView.getWidth();
                    previewRecyclerView.scrollBy(x, 0);
                }
            }
        };

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {   // 返回;
            @Override public void onClick(View v) {
                // Broadcasts "finish_activity" locally before finishing, the same path the back
                // key takes when no panel is open.
                LocalBroadcastManager.getInstance(ImageSelectorActivity.this).sendBroadcast(new Intent("finish_activity"));
                ImageSelectorActivity.this.finish();
                ImageSelectorActivity.this.overridePendingTransition(0, R.anim.activity_out);

            }
        });

        // updateConfirmText disables this button while the count is 0, so it only fires with a
        // non-empty selection.
        confirmButton.setOnClickListener(new View.OnClickListener() { // 图片选择完成按钮;
            @Override public void onClick(View v) {
                finishWithSelection();
            }
        });

        findViewById(R.id.btn_folder).setOnClickListener(new View.OnClickListener() { // 点击文件夹按钮;
            @Override public void onClick(View v) {
                // Folders load asynchronously; until a non-empty list arrives the button is
                // ignored.
                if (!hasFolders) return;

                if (folderShown) {
                    hideFolders();
                }else if(!folderShown){
                    maskView.setVisibility(View.VISIBLE);
                    // Slides the list up from an offset equal to its own height to 0 over 300 ms;
                    // for a 600 px list it starts 600 px down. It is made visible at animation
                    // start because it is GONE between showings.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(folderRecyclerView, "translationY", folderRecyclerView.getHeight(), 0).setDuration(300);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            folderRecyclerView.setVisibility(View.VISIBLE);
                        }
                    });
                    animator.start();
                    folderShown = true;
                }
            }
        });

        maskView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                hideFolders();
            }
        });

        imageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() { // 图片列表滚动监听;
            @Override public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Returns -1 when the grid has no visible item, which the next line treats as
                // nothing to label.
                int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                if (firstVisibleItem < 0) return;

                // The image time is in seconds and is scaled to milliseconds for Calendar; 1,000 s
                // becomes 1,000,000 ms. The L suffix keeps the product in long arithmetic.
                long time = imageAdapter.images.get(firstVisibleItem).time * 1000L;
                Calendar imageCal = Calendar.getInstance();
                Calendar nowCal = Calendar.getInstance();
                nowCal.setTime(new Date());
                imageCal.setTimeInMillis(time);
                String timeText;
                // Checked from most to least specific: same day, then same week (DateLabelUtils'
                // rule), then same month. Anything else is shown as a year/month label.
                if (nowCal.get(Calendar.YEAR) == imageCal.get(Calendar.YEAR) && nowCal.get(Calendar.DAY_OF_YEAR) == imageCal.get(Calendar.DAY_OF_YEAR)) {
                    timeText = getResources().getString(R.string.today);
                } else if (DateLabelUtils.isSameWeek(nowCal, imageCal)) {
                    timeText = getResources().getString(R.string.week);
                } else if (nowCal.get(Calendar.YEAR) == imageCal.get(Calendar.YEAR) &&
                        nowCal.get(Calendar.MONTH) == imageCal.get(Calendar.MONTH)) {
                    timeText = getResources().getString(R.string.month);
                } else {
                    Date date = new Date(time);
                    // Older images get a year/month label such as four digits, a slash, then two
                    // digits.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM");
                    timeText = simpleDateFormat.format(date);
                }
                // The local String named timeText hides the field of the same name, so the view is
                // reached through ImageSelectorActivity.this.
                ImageSelectorActivity.this.timeText.setText(timeText);

                if (!timeVisible) {
                    ObjectAnimator.ofFloat(ImageSelectorActivity.this.timeText, "alpha", 0, 1).setDuration(300).start();
                    timeVisible = true;
                }
                // Cancelling before reposting acts as a debounce: each scroll event pushes the
                // hide back to 1.5 s after the latest one.
                handler.removeCallbacks(hideTimeRunnable);
                handler.postDelayed(hideTimeRunnable, 1500);
            }

            // Repeats the same bucket computation on scroll-state changes, so the label also
            // appears when a drag starts or the list settles without further movement.
            @Override public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                if (firstVisibleItem < 0) return;
                long time = imageAdapter.images.get(firstVisibleItem).time * 1000L;
                Calendar imageCal = Calendar.getInstance();
                Calendar nowCal = Calendar.getInstance();
                nowCal.setTime(new Date());
                imageCal.setTimeInMillis(time);
                String timeText;
                if (nowCal.get(Calendar.YEAR) == imageCal.get(Calendar.YEAR) && nowCal.get(Calendar.DAY_OF_YEAR) == imageCal.get(Calendar.DAY_OF_YEAR)) {
                    timeText = getResources().getString(R.string.today);
                } else if (DateLabelUtils.isSameWeek(nowCal, imageCal)) {
                    timeText = getResources().getString(R.string.week);
                } else if (nowCal.get(Calendar.YEAR) == imageCal.get(Calendar.YEAR) &&
                        nowCal.get(Calendar.MONTH) == imageCal.get(Calendar.MONTH)) {
                    timeText = getResources().getString(R.string.month);
                } else {
                    Date date = new Date(time);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM");
                    timeText = simpleDateFormat.format(date);
                }
                ImageSelectorActivity.this.timeText.setText(timeText);

                if (!timeVisible) {
                    ObjectAnimator.ofFloat(ImageSelectorActivity.this.timeText, "alpha", 0, 1).setDuration(300).start();
                    timeVisible = true;
                }
                handler.removeCallbacks(hideTimeRunnable);
                handler.postDelayed(hideTimeRunnable, 1500);
            }
        });



        collageButton.setOnClickListener(new View.OnClickListener() { // 制作拼图按钮;
            @Override
            public void onClick(View v) {
                // Finishes only when the strip holds at least one image; otherwise a short toast
                // is shown and the activity stays open.
                if(selectedList != null && selectedList.size() > 0){
                    finishWithSelection();
                }else{
                    ToastUtils.makeText(ImageSelectorActivity.this, getResources().getString(R.string.no_select_image_toast),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        bottomBar.setOnTouchListener(new View.OnTouchListener() { // 屏蔽底部栏;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the bottom bar so it never reaches the
                // grid underneath.
                return true;
            }
        });

        imageLayout.setOnTouchListener(new View.OnTouchListener() { // 屏蔽整个图片布局;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes all touches on the overlay so taps and scrolls do not reach the grid
                // behind it.
                return true;
            }
        });

        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the overlay and removes currentImage from the adapter's selection, the
                // same steps the back key takes while the overlay is visible.
                imageLayout.setVisibility(View.GONE);
                imageAdapter.selectImages.remove(currentImage);
            }
        });

        /**  相册选择  **/
        selectButton.setOnClickListener(new View.OnClickListener() { // select the image;
            @Override
            public void onClick(View v) {

                // updateConfirmText treats its argument as the number selected. 0 disables the
                // confirm button. The zoom already put the image in the adapter's selection.
                updateConfirmText(imageAdapter.selectImages.size());

                // The image goes into the strip list and the static list, then the strip is
                // refreshed and scrolled to its end through message 1.
                selectedList.add(currentImage);
                selectedImages.add(currentImage);
                previewAdapter.notifyDataSetChanged();

                previewRecyclerView.setNestedScrollingEnabled(false);
                messageHandler.sendEmptyMessageDelayed(1, 100);

                // Hides the overlay and redraws the grid so the newly selected image shows its
                // selected state.
                imageLayout.setVisibility(View.GONE);
                imageAdapter.notifyDataSetChanged();
            }
        });


        /**  相册详情  **/
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Width and height come from the decoded bitmap. Without one they are left blank.
                if(currentBitmap!=null){
                    imageWidth = String.valueOf(currentBitmap.getWidth());
                    imageHeight = String.valueOf(currentBitmap.getHeight());
                }else{
                    imageWidth = "";
                    imageHeight = "";
                }

                // 查询预览图片的信息;
                String[] columns = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.SIZE,MediaStore.Images.Media.DATE_TAKEN};
                // The row of the image in the preview, found by its path.
                ContentResolver contentResolver = getApplicationContext().getContentResolver();
                // Looks up the MediaStore row whose DATA column equals the image path, newest
                // first, and reads only the first row. With no matching row the cursor is closed
                // and no dialog appears.
                Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        columns, MediaStore.Images.Media.DATA + "=?", new String[]{currentImage.path}, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
                if (cursor != null) {
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        return;
                    }
                    int nameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                    imageName = cursor.getString(nameIndex);
                    int takenIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
                    dateTaken = cursor.getString(takenIndex);
                    int sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                    imageSize = cursor.getString(sizeIndex);
                    int pathIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    imagePath = cursor.getString(pathIndex);
                    cursor.close();
                }

                View view = View.inflate(ImageSelectorActivity.this, R.layout.dialog_single_image_detail, null);
                TextView title = (TextView) view.findViewById(R.id.title);
                TextView time = (TextView) view.findViewById(R.id.time);
                TextView width = (TextView) view.findViewById(R.id.width);
                TextView height = (TextView) view.findViewById(R.id.height);
                TextView size = (TextView) view.findViewById(R.id.size);
                TextView path = (TextView) view.findViewById(R.id.path);

                LinearLayout btnOk = (LinearLayout) view.findViewById(R.id.ok);

                // Drops the extension: "photo.jpg" becomes "photo"; a name without a dot is left
                // as it is.
                if (imageName != null && imageName.lastIndexOf(".") >= 0) imageName = imageName.substring(0, imageName.lastIndexOf("."));
                title.setText(getResources().getString(R.string.image_title) + " : " + imageName);
                // DATE_TAKEN holds epoch milliseconds as text, parsed to Long for the formatter; a
                // null value shows as an empty time.
                String dateTime = dateTaken != null ? dateFormat.format(Long.valueOf(dateTaken)) : "";
                time.setText(getResources().getString(R.string.image_time) + " : " + dateTime);
                width.setText(getResources().getString(R.string.image_width) + " : " + imageWidth);
                height.setText(getResources().getString(R.string.image_height) + " : " + imageHeight);
                // SIZE is bytes. Above 1024 KB it is shown in whole MB: 5,242,880 bytes is 5120
                // KB, so "5 MB". 1,048,576 bytes is exactly 1024 KB, not above it, so "1024 KB".
                // Integer division truncates both.
                if(Long.valueOf(imageSize)/1024>1024){
                    size.setText(getResources().getString(R.string.image_size) + " : " + Long.valueOf(imageSize)/1024/1024 + " MB");
                }else{
                    size.setText(getResources().getString(R.string.image_size) + " : " + Long.valueOf(imageSize)/1024 + " KB");
                }
                path.setText(getResources().getString(R.string.image_path) + " : " + imagePath);
                final Dialog materialDialog = new Dialog(ImageSelectorActivity.this);
                materialDialog.setContentView(view);
                materialDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Looks up the platform title divider by name and makes it transparent; the null
                // check covers themes whose dialogs have none.
                int dividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = materialDialog.findViewById(dividerId);
                if (divider != null) {
                    divider.setBackgroundColor(Color.TRANSPARENT);
                }
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();
                    }
                });

                // Window size is applied after show(): width is 330 dp converted to pixels, height
                // wraps content. Any exception from showing or sizing is caught and ignored.
                try {
                    materialDialog.show();
                    WindowManager.LayoutParams params = materialDialog.getWindow().getAttributes();
                    params.width = Math.round(SizeUtils.dp2px(330.0F));
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.CENTER_VERTICAL;
                    // Back dismisses the dialog, but a touch outside it does not; only the OK
                    // button closes it otherwise.
                    materialDialog.setCancelable(true);
                    materialDialog.setCanceledOnTouchOutside(false);
                    materialDialog.getWindow().setAttributes(params);
                } catch (Exception e) {

                }

            }
        });

        // 根据横竖屏设置一行显示三个或五个图片;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {   // 竖屏时一行三个图片;
            // Column count is chosen once from the orientation at creation; onConfigurationChanged
            // does not rebuild the grid.
            gridLayoutManager = new GridLayoutManager(this, 3);
        } else {  // 横屏时一行五个图片;
            gridLayoutManager = new GridLayoutManager(this, 5);
        }
        imageRecyclerView.setLayoutManager(gridLayoutManager);
        imageAdapter = new ImageAdapter(this, maxSelectCount, isSingle);
        imageRecyclerView.setAdapter(imageAdapter);
        ((SimpleItemAnimator) imageRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false); // 关闭item变化动画;

        // folders is only assigned in loadFolders' callback, started further down; that callback
        // also shows the first folder.
        if (folders != null && !folders.isEmpty()) showFolder(folders.get(0));



        /** 图片adapter监听器 ***/
        imageAdapter.setOnImageSelectListener(new ImageAdapter.OnImageSelectListener() { // 图片加入选中集合时回调;
            @Override
            public void onImageSelect(Image image, int currentPosition) {
                // The listener's second argument feeds the confirm label as the selected count; 3
                // with a limit of 9 gives the confirm text followed by "(3/9)".
                updateConfirmText(currentPosition);

                // Mirrors the pick into the strip list and the static list, then scrolls the strip
                // to the new thumbnail with message 1 after 100 ms.
                selectedList.add(image);
                selectedImages.add(image);
                previewAdapter.notifyDataSetChanged();

                previewRecyclerView.setNestedScrollingEnabled(false);
                messageHandler.sendEmptyMessageDelayed(1, 100);

            }
        });
        imageAdapter.setOnImageUnSelectListener(new ImageAdapter.OnImageUnSelectListener() { // 图片从选中集合中移除时回调;
            @Override
            public void onImageUnSelect(Image image, int currentPosition) {
                updateConfirmText(currentPosition);

                // ArrayList.remove(Object) drops the first element equal to the image, in both
                // lists.
                selectedList.remove(image);
                selectedImages.remove(image);
                previewAdapter.notifyDataSetChanged();

                previewRecyclerView.setNestedScrollingEnabled(false);
                messageHandler.sendEmptyMessageDelayed(1, 100);

            }
        });
        imageAdapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() { // 点击图片时回调;
        });
        imageAdapter.setOnImageZoomListener(new ImageAdapter.OnImageZoomListener() { // 相册缩放;
            @Override
            public void onImageZoom(Image image, int position) {
                // Stored for the overlay's select, detail and back actions.
                currentImage = image;
                currentPosition = position;

                String path = image.path;
                try{
                    // On Android 10 (Q) and later the path is resolved to a MediaStore content
                    // URI, from the image or the video collection depending on isImageFile;
                    // earlier versions load the path directly. Load errors, including
                    // OutOfMemoryError, are caught so the overlay still opens.
                    if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.Q){
                        if(MediaStoreUtils.isImageFile(path)){
                            Uri imgMediaUri = MediaStoreUtils.findImageUri(ImageSelectorActivity.this, path);
                            Glide.with(ImageSelectorActivity.this).asBitmap().load(imgMediaUri).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(imageShow);
                        }else{
                            Uri videoMediaUri = MediaStoreUtils.findVideoUri(ImageSelectorActivity.this, path);
                            Glide.with(ImageSelectorActivity.this).asBitmap().load(videoMediaUri).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(imageShow);
                        }
                    }else{
                        Glide.with(ImageSelectorActivity.this).asBitmap().load(path).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(imageShow);
                    }
                }catch(Exception | OutOfMemoryError e){

                }

                // A separate full decode feeds the details dialog's width and height. Before Q the
                // file is decoded directly and passed through ExifHelper with the rotation it
                // reports for the path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    currentBitmap = MediaStoreUtils.decodeBitmap(ImageSelectorActivity.this, path);
                } else {
                    currentBitmap = BitmapFactory.decodeFile(path);
                    int degree = ExifHelper.getRotation(ImageSelectorActivity.this, path);
                    currentBitmap =  ExifHelper.rotateBitmap(degree, currentBitmap);
                }

                // Shown right away; the Glide load started above fills imageShow when it
                // completes.
                imageLayout.setVisibility(View.VISIBLE);
            }
        });

        previewAdapter  = new ImagePreViewAdapter();
        // Horizontal, non-reversed strip, so later picks appear on the right and scrolling right
        // reveals them.
        previewRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        previewRecyclerView.setAdapter(previewAdapter);

        // May load at once or wait for the permission dialog's result.
        checkStoragePermission();   // 检测读写权限, 加载图片数据;

        // Posted so it runs after layout, when getHeight() is real; it parks the list one height
        // down and GONE, the start state the folder button's slide-up expects.
        folderRecyclerView.post(new Runnable() {
            @Override public void run() {
                folderRecyclerView.setTranslationY(folderRecyclerView.getHeight());
                folderRecyclerView.setVisibility(View.GONE);
            }
        });

        // Starts with the confirm button disabled, the counter at "(0)" and the default collage
        // background.
        updateConfirmText(0);
        // Fullscreen hides the status bar; a null window background skips drawing one behind the
        // layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(null);

        // Restores a selection kept in the static list: adapter selection and strip are cleared,
        // then refilled in the same order, which the strip's index-based removal depends on.
        if (selectedImages.size() > 0) {
            imageAdapter.selectImages.clear();
            selectedList.clear();
            for (int i = 0, size = selectedImages.size(); i < size; i++) {
                Image image = (Image) selectedImages.get(i);
                selectedList.add(image);
                imageAdapter.selectImages.add(image);
            }
            previewAdapter.notifyDataSetChanged();
            updateConfirmText(imageAdapter.selectImages.size());
        }
    }

    private void showFolder(ImageFolder folder) {
        // Ignores a null folder, a missing adapter, and a folder equal to the current one, so
        // reselecting it keeps the scroll position.
        if (folder == null || imageAdapter == null) return;
        if (folder.equals(currentFolder)) return;

        currentFolder = folder;
        folderNameText.setText(folder.name); // 选中文件夹名称显示;
        // Scrolls to the top before swapping the data so the new folder starts at its first image.
        imageRecyclerView.scrollToPosition(0);
        imageAdapter.refresh(folder.images);
    }

    /**
     * Zero disables confirm, greys the label with opaque 0xFF787878, resets the counter to "(0)"
     * and restores the default collage background. Non-zero enables confirm: single mode shows the
     * plain label, otherwise "(n/max)" when max is positive or "(n)" when not. The counter text is
     * updated by the strip's bind.
     */
    private void updateConfirmText(int currentPosition) {
        if (currentPosition == 0) {
            confirmButton.setEnabled(false);
            confirmText.setText(getResources().getString(R.string.confirm));
            confirmText.setTextColor(0xFF787878);
            imageCountText.setText("(0)");
            collageButton.setBackgroundResource(R.drawable.btn_collage_default_start_bg);
        } else {
            confirmButton.setEnabled(true);
            if (isSingle) {
                confirmText.setText(getResources().getString(R.string.confirm));
                confirmText.setTextColor(getResources().getColor(R.color.confirm_text_color));
            } else {
                if (maxSelectCount > 0) {
                    confirmText.setText(getResources().getString(R.string.confirm) + "(" + currentPosition + "/" + maxSelectCount + ")");
                    confirmText.setTextColor(getResources().getColor(R.color.confirm_text_color));
                } else {
                    confirmText.setText(getResources().getString(R.string.confirm) + "(" + currentPosition + ")");
                    confirmText.setTextColor(getResources().getColor(R.color.confirm_text_color));
                }
            }
        }
    }

    final void hideFolders() {
        // Does nothing when the list is already hidden. The mask goes away at once, but the list
        // is set GONE only when the slide ends, so the motion stays visible.
        if (folderShown) {
            maskView.setVisibility(View.GONE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(folderRecyclerView, "translationY", 0, folderRecyclerView.getHeight()).setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    folderRecyclerView.setVisibility(View.GONE);
                }
            });
            animator.start();
            folderShown = false;
        }
    }

    /**
     * 完成图片选择, 返回图片路径列表.
     * */
    final void finishWithSelection() {
        // Paths come from the adapter's selectImages in its order, not from selectedList; each
        // Image contributes its path, and the list is returned with RESULT_OK.
        if (imageAdapter == null) return;

        ArrayList<Image> res = imageAdapter.selectImages;
        ArrayList<String> resultList = new ArrayList<>();
        for (Image r : res) resultList.add(r.path);

        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, resultList);
        setResult(RESULT_OK, data);
        finish();

        // Called after finish() so the exit animation replaces the default transition.
        this.overridePendingTransition(0, R.anim.activity_out);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Back from the settings screen after a denial, the permission is checked again; clearing
        // the flag first keeps later starts from repeating it.
        if (needRefresh) {  // 从设置页返回后重新检测读写权限;
            needRefresh = false;
            checkStoragePermission();
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IMAGE_PREVIEW_REQUEST_CODE) {     // 图片预览返回;
            // An "is_confirm" extra set to true finishes with the current selection; anything
            // else, including no data, redraws the grid and label from the adapter's selection.
            if (data != null && data.getBooleanExtra("is_confirm", false)) {    // confirm select.
                finishWithSelection();  // return result.
            } else {    // 刷新选中状态;
                imageAdapter.notifyDataSetChanged();
                updateConfirmText(imageAdapter.selectImages.size());
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /** 检测读写权限 */
    private void checkStoragePermission() {
        // Without mounted external storage nothing loads and the folder button stays inert, since
        // hasFolders stays false.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        // Only WRITE_EXTERNAL_STORAGE is checked and requested; a grant loads folders at once,
        // otherwise the result arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadFolders();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_WRITE_EXTERNAL_REQUEST_CODE) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Not cancelable, so the user must pick: Cancel finishes the activity, Ok opens
                // this app's settings page.
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle("Tip")
                        .setMessage("Storage read/write permission is required to save photos")
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.cancel();
                                finish();
                            }
                        })
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.cancel();
                                // This action opens the app details screen; the "package:" URI
                                // selects this application by package name.
                                final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                                // Makes onStart re-run the permission check when the user comes
                                // back from settings.
                                needRefresh = true;
                            }
                        })
                        .show();
            } else {
                loadFolders();
            }
        }
    }

    /**
     * 扫描手机中的图片文件夹, 回调后在主线程刷新文件夹列表
     */
    private void loadFolders() {
        // Folder UI changes are posted with runOnUiThread, so they run on the main thread whatever
        // thread calls onImagesLoaded.
        ImageLoader.loadImages(this, new ImageLoader.ImageLoadCallback() { // 从工具类获取图像集合, 并处理回调;
            @Override
            public void onImagesLoaded(ArrayList<ImageFolder> images) {
                // Assigned on the callback's thread; the posted Runnable reads this field rather
                // than the parameter.
                folders = images;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty result leaves hasFolders false and the grid empty.
                        if (folders == null || folders.isEmpty()) return;
                        hasFolders = true;

                        folderRecyclerView.setLayoutManager(new LinearLayoutManager(ImageSelectorActivity.this));
                        FolderAdapter folderAdapter = new FolderAdapter(ImageSelectorActivity.this, folders);
                        folderAdapter.setOnFolderSelectListener(new FolderAdapter.FolderSelectListener() {
                            @Override
                            public void onFolderSelected(ImageFolder folder) {
                                showFolder(folder);
                                hideFolders();
                            }
                        });
                        folderRecyclerView.setAdapter(folderAdapter);
                        // Shows the first folder; if it equals currentFolder, showFolder returns
                        // early and the grid keeps its position.
                        showFolder(folders.get(0));
                    }
                });
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /** 返回按键监听 */
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (folderShown) {
                hideFolders();
            }else if(imageLayout!=null && imageLayout.getVisibility() == View.VISIBLE){
                imageLayout.setVisibility(View.GONE);
                // Removes currentImage from the adapter's selection, the same as the overlay's
                // zoom button.
                imageAdapter.selectImages.remove(currentImage);
            } else {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("finish_activity"));
                this.finish();
                this.overridePendingTransition(0, R.anim.activity_out);
            }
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
        // Frees the last bitmap decoded for the overlay; earlier ones were replaced by each zoom.
        if(currentBitmap!=null){
            currentBitmap.recycle();
            currentBitmap = null;
        }
    }

    /***************************  preview的adapter类和holder类  ***************************/
    public class ImagePreViewAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Attaches to the parent only for layout params, as the RecyclerView adds the view
            // itself.
            View view = LayoutInflater.from(ImageSelectorActivity.this).inflate(R.layout.image_preview_item, viewGroup, false);
            return new ImagePreViewHolder(view);
        }

        @Override
        public void onBindViewHolder( RecyclerView.ViewHolder viewHolder, final int position) {
            ImagePreViewHolder holder = (ImagePreViewHolder) viewHolder;
            try{

                // Each bind also refreshes the "(n)" counter from the strip's size.
                if(selectedList != null && selectedList.size() > 0){
                    imageCountText.setText("(" + selectedList.size() + ")");

                    // position is captured for the click listener below; the full
                    // notifyDataSetChanged after each removal rebinds every holder, so the
                    // captured positions stay current.
                    final Image item = selectedList.get(position);
                    try{
                        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.Q){
                            if(MediaStoreUtils.isImageFile(item.path)){
                                Uri imgMediaUri = MediaStoreUtils.findImageUri(ImageSelectorActivity.this, item.path);
                                // thumbnail(0.1f) shows a tenth-size version first, centerCrop
                                // fills the cell, and DiskCacheStrategy.NONE keeps nothing on
                                // disk.
                                Glide.with(ImageSelectorActivity.this).asBitmap().load(imgMediaUri).diskCacheStrategy(DiskCacheStrategy.NONE).thumbnail(0.1f).centerCrop().into(holder.imageView);
                            }else{
                                Uri videoMediaUri = MediaStoreUtils.findVideoUri(ImageSelectorActivity.this, item.path);
                                Glide.with(ImageSelectorActivity.this).asBitmap().load(videoMediaUri).diskCacheStrategy(DiskCacheStrategy.NONE).thumbnail(0.1f).centerCrop().into(holder.imageView);
                            }
                        }else{
                            Glide.with(ImageSelectorActivity.this).asBitmap().load(item.path).diskCacheStrategy(DiskCacheStrategy.NONE).thumbnail(0.1f).centerCrop().into(holder.imageView);
                        }
                    }catch(Exception e){

                    }


                    holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                // Removes the same index from all three lists, which only works
                                // while they share one order; each removal is guarded, and any
                                // exception is caught so a mismatch does not crash.
                                if(selectedList.size() > 0){
                                    selectedList.remove(position);
                                }
                                if(imageAdapter!=null){
                                    imageAdapter.selectImages.remove(position);
                                }
                                if(selectedImages.size() > 0){
                                    selectedImages.remove(position);
                                }
                                // The label follows the adapter's selection count; reaching 0
                                // disables confirm.
                                updateConfirmText(imageAdapter.selectImages.size());


                                notifyDataSetChanged();
                                imageAdapter.notifyDataSetChanged();

                                // 延迟发送消息, 列表清空时重置计数和按钮背景;
                                messageHandler.sendEmptyMessageDelayed(0, 100);
                            }catch (Exception e){
                            }
                        }
                    });

                    // Any bound thumbnail switches the collage button to its selected background;
                    // message 0 or updateConfirmText(0) switches it back.
                    collageButton.setBackgroundResource(R.drawable.btn_collage_select_start_bg);
                }

            }catch(Exception e){

            }

        }

        @Override
        public int getItemCount() {
            // Follows selectedList, which must be notified after every add or remove so the strip
            // and the list agree.
            return selectedList.size();
        }
    }

    /**
     * Static and holding only views, so it keeps no reference to the activity; it caches the
     * thumbnail and its clickable frame.
     */
    public static class ImagePreViewHolder extends RecyclerView.ViewHolder{

        ImageView imageView;
        FrameLayout itemLayout;

        public ImagePreViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item);
            imageView = itemView.findViewById(R.id.image);
        }

    }


}
