/*
 * Pages horizontally through the paths passed in image_paths, one snapped card at a time, starting
 * at the position extra. pageState.currentPage is the single index that refreshPageIndicator and
 * refreshControls turn into the page label, currentPath, the Use button and the favourite icon.
 * Sharing and video playback then read currentPath. Favourites live in the shared
 * ImageSelectionState.imageList and are written to the database on every pause. A background
 * AppScan sets the two installed flags, and PreviewReceiver acts on the cards' broadcasts.
 */
package com.valsadex.funny.singleselector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.InstalledAppInfo;
import com.base.common.check.ExifHelper;
import com.base.common.check.MediaStoreUtils;
import com.valsadex.funny.R;
import com.valsadex.funny.singleselector.adapter.CardAdapter;
import com.valsadex.funny.singleselector.entry.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * The gallery's preview, paged over the album's items (extras image_paths and position): favourite
 * toggle, share to Facebook or Instagram, play a video, and "use this photo", which hands it to the
 * editor the home screen chose. The handlers are the ShowProductionImageActivity$N classes beside
 * this file.
 */
public class ShowProductionImageActivity extends AppCompatActivity {
    long lastClickTime;
    Random random = new Random();

    /**
     * Final holder for the current page index; it starts from the position extra, and every
     * control on screen is derived from it.
     */
    final PageState pageState = new PageState();
    LinearLayoutManager layoutManager;
    ArrayList<String> imagePaths;
    /**
     * Set only by refreshControls, so it stays null until that runs with an index inside the list.
     */
    String currentPath;
    String selectedItem;

    ImageView favoriteIcon;
    private TextView pageText;
    boolean isFavorite;
    /**
     * Set by refreshFavorites once the favourites have been written.
     */
    boolean needsReload;
    /**
     * Written by the AppScan thread and read on the UI thread, hence volatile; both stay false
     * until the scan finds the package.
     */
    volatile boolean facebookInstalled;
    volatile boolean instagramInstalled;

    View promoViewOne;
    View promoViewTwo;
    View bannerView;
    View overlayView;

    private PreviewReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_production_image);
        // image_paths must be present, because the adapter and the page label both read its size;
        // position defaults to 0, the first item.
        imagePaths = getIntent().getStringArrayListExtra("image_paths");
        pageState.currentPage = getIntent().getIntExtra("position", 0);

        favoriteIcon = findViewById(R.id.btn_favorite);
        pageText = findViewById(R.id.tv_page);
        promoViewOne = findViewById(R.id.promo_one);
        promoViewTwo = findViewById(R.id.promo_two);
        bannerView = findViewById(R.id.banner);
        overlayView = findViewById(R.id.preview_controls);

        RecyclerView recyclerView = findViewById(R.id.rv_preview);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Snaps each fling to a whole card, so the list behaves as a pager with one item centred
        // at a time.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(new CardAdapter(this, imagePaths));
        recyclerView.addOnScrollListener(new ShowProductionImageActivity$32(this));
        // Jumps to the requested item without animation, after the adapter is set so that the
        // position exists.
        layoutManager.scrollToPosition(pageState.currentPage);

        findViewById(R.id.promo_one_close).setOnClickListener(new ShowProductionImageActivity$3(this));
        findViewById(R.id.promo_two_close).setOnClickListener(new ShowProductionImageActivity$36(this));
        findViewById(R.id.btn_coin).setOnClickListener(new ShowProductionImageActivity$4(this));
        findViewById(R.id.btn_use).setOnClickListener(new ShowProductionImageActivity$5(this));
        findViewById(R.id.btn_back).setOnClickListener(new ShowProductionImageActivity$6(this));
        favoriteIcon.setOnClickListener(new ShowProductionImageActivity$7(this));
        findViewById(R.id.btn_facebook).setOnClickListener(new ShowProductionImageActivity$8(this));
        findViewById(R.id.btn_instagram).setOnClickListener(new ShowProductionImageActivity$9(this));
        findViewById(R.id.btn_rate).setOnClickListener(new ShowProductionImageActivity$20(this));
        findViewById(R.id.btn_prime).setOnClickListener(new ShowProductionImageActivity$34(this));
        bannerView.setOnClickListener(new ShowProductionImageActivity$35(this));

        receiver = new PreviewReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("play_video");
        filter.addAction("dismiss_share_anima");
        // Only these two actions reach PreviewReceiver; the registration is undone in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        // The installed-app scan runs off the UI thread, and until it finishes both installed
        // flags read false.
        new Thread(new AppScan(this)).start();
        getWindow().getDecorView().post(new ShowProductionImageActivity$23(this));
        // Both run once here because pageState already holds the start: position 2 of five paths
        // shows 3/5 and points currentPath at the third path.
        refreshPageIndicator();
        refreshControls();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getWindow().getDecorView().post(new ShowProductionImageActivity$31(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Writes the favourites every time the screen leaves the foreground, so toggles made here
        // are stored even if the activity never resumes.
        ImageProductionActivity.saveFavorites(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate, so the broadcast manager stops holding this
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key runs the back button's own click handler, so both leave the screen
        // by the same path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            findViewById(R.id.btn_back).performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Shows "page / pages". */
    void refreshPageIndicator() {
        // The index is zero-based, so page 0 of a four-item list reads 1/4.
        pageText.setText((pageState.currentPage + 1) + "/" + imagePaths.size());
    }

    /**
     * Points the controls at the current page: its path, whether it is a favourite, and "Use",
     * offered for a photo only.
     */
    void refreshControls() {
        // An index outside the list leaves every control as it was instead of throwing.
        if (pageState.currentPage < 0 || pageState.currentPage >= imagePaths.size()) {
            return;
        }
        currentPath = imagePaths.get(pageState.currentPage);
        selectedItem = currentPath;
        // Use is shown only for image files; videos and other files hide it.
        findViewById(R.id.btn_use).setVisibility(MediaStoreUtils.isImageFile(currentPath) ? View.VISIBLE : View.GONE);
        isFavorite = false;
        // A linear scan of the shared favourites; any match marks the page as a favourite, and
        // later iterations cannot undo that.
        for (Image image : ImageSelectionState.imageList) {
            if (image.path.equals(currentPath)) {
                isFavorite = true;
            }
        }
        // A favourite always gets the selected icon; otherwise the use_default_theme pref, true
        // when unset, picks the light outline or the dark one.
        if (isFavorite) {
            favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
        } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("use_default_theme", true)) {
            favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
        } else {
            favoriteIcon.setImageResource(R.drawable.dark_favorite_icon);
        }
    }

    /** Keeps the favourites in favorite_table; the gallery reloads them. */
    void refreshFavorites() {
        // Saves right away rather than waiting for onPause, then raises the reload flag.
        ImageProductionActivity.saveFavorites(this);
        needsReload = true;
    }

    /** Shares the current item to the app with the given package. */
    void shareToApp(String packageName) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            File file = new File(currentPath);
            // When the path is not an existing regular file, no stream is attached and the share
            // carries only the subject text.
            if (file.exists() && file.isFile()) {
                Uri uri;
                if (MediaStoreUtils.isImageFile(currentPath)) {
                    share.setType("image/*");
                    uri = MediaStoreUtils.findImageUri(this, file.getAbsolutePath());
                } else {
                    share.setType("video/*");
                    uri = MediaStoreUtils.findVideoUri(this, file.getAbsolutePath());
                }
                share.putExtra(Intent.EXTRA_STREAM, uri);
            }
            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.image_share));
            // Pinning the package limits the chooser to that app's matching targets.
            share.setPackage(packageName);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(share, getString(R.string.image_share)));
        } catch (Exception e) {
        }
    }

    /** The page the preview shows. */
    static final class PageState {
        /**
         * Zero-based index into imagePaths.
         */
        int currentPage;
    }

    /** Finds whether Facebook and Instagram are installed, for their share buttons. */
    static final class AppScan implements Runnable {
        final ShowProductionImageActivity activity;

        AppScan(ShowProductionImageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            try {
                // The match uses contains, so any package whose name includes the id also sets the
                // flag; flags are only ever set to true, and an exception mid-scan keeps whatever
                // was set before it.
                for (InstalledAppInfo appInfo : ExifHelper.getInstalledApps(activity.getApplicationContext())) {
                    if (appInfo.packageName.contains("com.facebook.katana")) {
                        activity.facebookInstalled = true;
                    }
                    if (appInfo.packageName.contains("com.instagram.android")) {
                        activity.instagramInstalled = true;
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /** The cards' broadcasts: play the video shown, or put the banner away. */
    static final class PreviewReceiver extends BroadcastReceiver {
        final ShowProductionImageActivity activity;

        PreviewReceiver(ShowProductionImageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // play_video opens VideoActivity on the current path with a slide-in animation. Any
            // other registered action, which here can only be dismiss_share_anima, fades a visible
            // banner to transparent over 300 ms and does nothing when the banner is already
            // hidden.
            if ("play_video".equals(intent.getAction())) {
                Intent video = new Intent(activity, VideoActivity.class);
                video.putExtra("saved_media_file", activity.currentPath);
                activity.startActivity(video);
                activity.overridePendingTransition(R.anim.activity_in, 0);
            } else if (activity.bannerView.getVisibility() == View.VISIBLE) {
                activity.bannerView.animate().alpha(0.0f).setDuration(300L).setListener(new ShowProductionImageActivity$33(activity));
            }
        }
    }
}
