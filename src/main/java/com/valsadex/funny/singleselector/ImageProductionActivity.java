/*
 * Loads the device's photos and videos from MediaStore, and favourites from a SQLite table, into
 * the album list, then fills the grid with one album through an async task. Favourites live in
 * ImageSelectionState.imageList and are written back on pause once loaded. Loading starts only
 * while the storage permission is held: at create, after a grant, or on returning from settings
 * via pendingLoad. Local broadcasts drive album display, dialog dismissal, reloads and closing.
 * The listeners are separate classes holding this activity, so its fields are package-visible.
 */
package com.valsadex.funny.singleselector;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.valsadex.funny.R;
import com.valsadex.funny.singleselector.adapter.LoadImagesTask;
import com.valsadex.funny.singleselector.adapter.ProductionFolderAdapter;
import com.valsadex.funny.singleselector.adapter.ProductionImageAdapter;
import com.valsadex.funny.singleselector.database.ImageDbHelper;
import com.valsadex.funny.singleselector.entry.Folder;
import com.valsadex.funny.singleselector.entry.Image;
import com.valsadex.funny.singleselector.view.ScrollableViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;

/**
 * The gallery: page 0 is the grid of the chosen album (photos and videos by date, with headers),
 * page 1 the album list with "My Favorites" first. A tap opens the preview, a long press starts
 * select mode (share, delete, add to favourites). The handlers are the ImageProductionActivity$N
 * classes beside this file.
 */
public class ImageProductionActivity extends AppCompatActivity {
    /**
     * Time the last preview was opened, read by openPreview's 500 ms guard.
     */
    long lastClickTime;
    Random random = new Random();

    ProductionImageAdapter imageAdapter;
    GridLayoutManager layoutManager;
    RecyclerView recyclerView;
    ScrollableViewPager pager;

    /**
     * Shared with folderAdapter and rebuilt in place, so the adapter keeps seeing the same list:
     * index 0 favourites, 1 all items, 2 all videos, 3 on one per folder.
     */
    ArrayList<Folder> folders = new ArrayList<>();
    RecyclerView folderList;
    ProductionFolderAdapter folderAdapter;

    TextView titleView;
    TextView folderNameText;
    TextView selectedCountText;
    View titleLayout;
    View cancelButton;
    View deleteButton;
    View shareButton;
    View moreButton;
    View scrollToTopButton;
    /** The album page, faded in after the pager reaches it. */
    View overlayView;
    /** The grid page, hidden while an album loads. */
    View dimView;

    boolean isOnFolderPage;
    boolean albumTitlePending;
    boolean folderChosen;
    boolean showingAll;
    /**
     * Set by reloadOnReturn and cleared in onStart once the permission is held.
     */
    boolean pendingLoad;
    boolean folderChanged;

    ProgressDialog deleteProgressDialog;
    ArrayList<Uri> pendingDeleteUris = new ArrayList<>();
    /**
     * Static, so it is shared by all instances; favourites are saved only after they were read, so
     * the table is never overwritten before it was loaded.
     */
    private static boolean favoritesLoaded;
    String savedSelection;

    private GalleryReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_production);
        // The notification's String extra becomes the boolean pref that the back buttons read.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("notification", "notification".equals(getIntent().getStringExtra("notification"))).apply();

        titleLayout = findViewById(R.id.title_layout);
        titleView = findViewById(R.id.tv_title);
        cancelButton = findViewById(R.id.cancel_layout);
        selectedCountText = findViewById(R.id.tv_selected_count);
        deleteButton = findViewById(R.id.btn_delete);
        shareButton = findViewById(R.id.btn_share);
        moreButton = findViewById(R.id.btn_more);
        scrollToTopButton = findViewById(R.id.btn_scroll_top);
        pager = findViewById(R.id.view_pager);
        dimView = findViewById(R.id.grid_page);
        overlayView = findViewById(R.id.album_page);
        folderNameText = findViewById(R.id.tv_folder_name);
        recyclerView = findViewById(R.id.recycler_view);
        folderList = findViewById(R.id.folder_list);

        // The pager shows the layout's existing pages rather than building them.
        pager.setAdapter(new PageAdapter());
        pager.addOnPageChangeListener(new ImageProductionActivity$19(this));

        imageAdapter = new ProductionImageAdapter(this);
        // Four columns, with span sizes from ImageProductionActivity$6.
        layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new ImageProductionActivity$6(this));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener(new ImageProductionActivity$7(this));
        imageAdapter.setOnItemLongClickListener(new ImageProductionActivity$8(this));
        recyclerView.addOnScrollListener(new ImageProductionActivity$24(this));

        folderAdapter = new ProductionFolderAdapter(this, folders, false, 0);
        folderAdapter.setOnFolderSelectListener(new ImageProductionActivity$9(this));
        folderList.setLayoutManager(new LinearLayoutManager(this));
        folderList.setAdapter(folderAdapter);

        shareButton.setOnClickListener(new ImageProductionActivity$2(this));
        deleteButton.setOnClickListener(new ImageProductionActivity$3(this));
        moreButton.setOnClickListener(new ImageProductionActivity$4(this));
        scrollToTopButton.setOnClickListener(new ImageProductionActivity$5(this));
        findViewById(R.id.btn_prime).setOnClickListener(new ImageProductionActivity$20(this));
        findViewById(R.id.btn_coin).setOnClickListener(new ImageProductionActivity$21(this));
        findViewById(R.id.btn_back).setOnClickListener(new ImageProductionActivity$22(this));
        cancelButton.setOnClickListener(new ImageProductionActivity$23(this));

        // Not cancellable; it closes on the dismiss_progressdialog broadcast or in onDestroy.
        deleteProgressDialog = new ProgressDialog(this);
        deleteProgressDialog.setCancelable(false);

        receiver = new GalleryReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("show_folder_image");
        filter.addAction("dismiss_progressdialog");
        filter.addAction("reload_image_from_sdcard");
        filter.addAction("refresh_video_shoot_image");
        filter.addAction("finish_production_activity");
        // Registered for the activity's whole life and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 17 is matched in onRequestPermissionsResult, which starts the load on a
            // grant.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 17);
        } else {
            loadFavorites(this);
            reloadImages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 17) {
            // Only the first result is checked, the one permission asked for.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadFavorites(this);
                reloadImages();
            } else {
                // The dialog can't be dismissed by tapping outside, so one of its two buttons,
                // handled by $13 and $11, must be chosen.
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle("Tip")
                        .setMessage("Storage read/write permission is required to show your photos and videos")
                        .setNegativeButton("Cancel", new ImageProductionActivity$13(this))
                        .setPositiveButton("Ok", new ImageProductionActivity$11(this))
                        .show();
            }
        }
    }

    /** Opens this app's settings page, where the storage permission is granted. */
    void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI points the settings screen at this app's own details page.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /** Marks the gallery to load when the user comes back from the settings page. */
    void reloadOnReturn() {
        pendingLoad = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When the permission is still missing, the flag stays set and the next start checks
        // again.
        if (pendingLoad && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            pendingLoad = false;
            loadFavorites(this);
            reloadImages();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving runs on every pause, so favourite changes are kept even if the activity is killed
        // afterwards.
        if (favoritesLoaded) {
            saveFavorites(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // Dismissing here keeps the dialog from staying attached to the destroyed activity's
        // window.
        if (deleteProgressDialog.isShowing()) {
            deleteProgressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The system's delete request (API 30+) has removed the files: drop them from the
        // favourites, leave select mode and reload.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            for (Image image : imageAdapter.selectedImages) {
                // The list is walked backwards so removing an entry doesn't skip the next one;
                // every entry with that path goes, duplicates included.
                for (int i = ImageSelectionState.imageList.size() - 1; i >= 0; i--) {
                    if (ImageSelectionState.imageList.get(i).path.equals(image.path)) {
                        ImageSelectionState.imageList.remove(i);
                    }
                }
            }
            // Restores the normal title bar and hides the select-mode buttons before the grid
            // reloads.
            titleLayout.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            imageAdapter.selectMode = false;
            imageAdapter.selectedPositions = null;
            imageAdapter.clearSelection();
            updateTitle();
            reloadImages();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Routes the hardware back key through the on-screen back button's handler so both act
            // alike; returning true consumes the key.
            findViewById(R.id.btn_back).performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the device's photos and videos into the albums: My Favorites, all items, all videos,
     * then one per folder; and shows the album last chosen again.
     */
    void reloadImages() {
        // Photos and videos are queried separately; videos also join the all-items list, and both
        // lists are sorted by the order Image defines.
        ArrayList<Image> all = new ArrayList<>();
        ArrayList<Image> videos = new ArrayList<>();
        queryMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, all);
        queryMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, videos);
        all.addAll(videos);
        Collections.sort(all, new Image());
        Collections.sort(videos, new Image());

        // Cleared in place so folderAdapter, which holds this list, sees the rebuilt albums.
        folders.clear();
        Folder favorites = new Folder(getString(R.string.my_favorite));
        // Deduplicates the shared favourites list itself, so removed duplicates are gone from what
        // onPause saves.
        favorites.images = removeDuplicates(ImageSelectionState.imageList);
        folders.add(favorites);
        Folder allItems = new Folder(getString(R.string.gallery_all));
        allItems.images = all;
        folders.add(allItems);
        Folder allVideos = new Folder(getString(R.string.all_videos));
        allVideos.images = videos;
        folders.add(allVideos);
        for (Image image : all) {
            // Folders are grouped by the parent folder's name alone, so /a/Camera and /b/Camera
            // merge into one "Camera" album.
            String name = new File(image.path).getParentFile().getName();
            Folder folder = null;
            // The search starts at index 3 so a folder named like one of the first three albums
            // gets its own entry.
            for (int i = 3; i < folders.size(); i++) {
                if (folders.get(i).name.equals(name)) {
                    folder = folders.get(i);
                }
            }
            if (folder == null) {
                folder = new Folder(name);
                folders.add(folder);
            }
            folder.images.add(image);
        }
        folderAdapter.notifyDataSetChanged();

        // Falls back to all items when no album carries the remembered name; if several share it,
        // the last one is shown.
        Folder shown = allItems;
        for (Folder folder : folders) {
            if (folder.name.equals(ImageSelectionState.currentFolder)) {
                shown = folder;
            }
        }
        showFolder(shown);
    }

    private void queryMedia(Uri uri, boolean video, ArrayList<Image> into) {
        // Columns are read by index: 0 path, 1 date added, 2 size, and 3 duration, which only the
        // video query asks for.
        String[] projection = video
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.SIZE, MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.SIZE};
        // The MIME filter keeps each query to its own kind, image/% or video/%.
        try (Cursor cursor = getContentResolver().query(uri, projection, MediaStore.MediaColumns.MIME_TYPE + " LIKE ?",
                new String[]{video ? "video/%" : "image/%"}, null)) {
            // A null cursor reads as no rows.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path or whose file is gone from disk are skipped.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                // Photos get a duration of 0.
                Image image = new Image(path, cursor.getLong(1), null, video ? cursor.getLong(3) : 0L);
                image.size = cursor.getLong(2);
                into.add(image);
            }
        } catch (Exception e) {
        }
    }

    /** Shows an album in the grid, the title naming it. */
    void showFolder(Folder folder) {
        // The name is remembered so reloadImages can show the same album again.
        ImageSelectionState.currentFolder = folder.name;
        ImageSelectionState.albumName = folder.name;
        titleView.setText(folder.name);
        folderNameText.setText(folder.name);
        new LoadImagesTask(imageAdapter, folder.images).execute();
    }

    /** Drops the entries whose path is already listed, keeps the newest first; the same list. */
    static ArrayList<Image> removeDuplicates(ArrayList<Image> list) {
        HashSet<String> paths = new HashSet<>();
        for (int i = 0; i < list.size(); i++) {
            // The first entry per path is kept; i-- makes the entry that slid into index i be
            // checked next: [a, b, a, c] drops the second a, then checks c.
            if (!paths.add(list.get(i).path)) {
                list.remove(i--);
            }
        }
        Collections.sort(list, new Image());
        return list;
    }

    /** Opens the preview on the tapped item, paged over the items of the album. */
    void openPreview(int position) {
        // Taps within 500 ms of the last opened preview, or with a negative position, do nothing;
        // the time updates only when a preview opens.
        if (System.currentTimeMillis() - lastClickTime > 500L && position >= 0) {
            ArrayList<String> paths = new ArrayList<>();
            int page = 0;
            for (int i = 0; i < imageAdapter.images.size(); i++) {
                Image image = imageAdapter.images.get(i);
                // Rows of view type 0 aren't pages, so the page number counts only the other rows:
                // in [0, p1, p2, 0, p3], tapping position 4 opens page 2. Tapping a type-0 row
                // opens page 0.
                if (image.viewType != 0) {
                    if (i == position) {
                        page = paths.size();
                    }
                    paths.add(image.path);
                }
            }
            Intent intent = new Intent(this, ShowProductionImageActivity.class);
            intent.putStringArrayListExtra("image_paths", paths);
            intent.putExtra("position", page);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_in, 0);
            lastClickTime = System.currentTimeMillis();
        }
    }

    /** Select mode keeps the grid in place: the pager can't be swiped to the albums. */
    void onSelectionStarted() {
        pager.setIsCanScroll(false);
    }

    /** After select mode the pager swipes again, unless an album is open. */
    void updateTitle() {
        pager.setIsCanScroll(!isOnFolderPage);
        // Clears the selected-count text left from select mode.
        selectedCountText.setText("");
    }

    /** Fills the favourites from favorite_table. */
    static void loadFavorites(Context context) {
        // Cleared first, so loading again never doubles the list.
        ImageSelectionState.imageList.clear();
        SQLiteDatabase db = ImageDbHelper.getInstance(context).getReadableDatabase();
        try (Cursor cursor = db.query("favorite_table", null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                Image image = new Image();
                // A missing column throws rather than reading a wrong one.
                image.path = cursor.getString(cursor.getColumnIndexOrThrow("favorite_path"));
                image.dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow("favorite_time"));
                image.duration = cursor.getLong(cursor.getColumnIndexOrThrow("favorite_duration"));
                ImageSelectionState.imageList.add(image);
            }
        }
        favoritesLoaded = true;
    }

    /** Writes the favourites to favorite_table. */
    static void saveFavorites(Context context) {
        SQLiteDatabase db = ImageDbHelper.getInstance(context).getWritableDatabase();
        // Old rows are deleted and all current favourites inserted in one transaction; if anything
        // throws before setTransactionSuccessful, endTransaction rolls back and the old rows stay.
        db.beginTransaction();
        try {
            db.delete("favorite_table", null, null);
            for (Image image : ImageSelectionState.imageList) {
                ContentValues values = new ContentValues();
                values.put("favorite_path", image.path);
                values.put("favorite_time", image.dateAdded);
                values.put("favorite_duration", image.duration);
                db.insert("favorite_table", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The pager's two pages are the layout's own children: the grid and the album list. */
    static final class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Always two pages, the grid and the album list.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the container's existing child at that index instead of creating a view.
            return container.getChildAt(position);
        }

        /**
         * Nothing is removed, so both pages stay in the layout.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    /** The gallery's broadcasts: an album loaded, a load finished, a reload, a close. */
    static final class GalleryReceiver extends BroadcastReceiver {
        final ImageProductionActivity activity;

        GalleryReceiver(ImageProductionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Shows an album: the pager, grid and grid page become fully opaque, and the album
            // list is shown and rebound.
            if ("show_folder_image".equals(action)) {
                activity.pager.setAlpha(1.0f);
                activity.recyclerView.setAlpha(1.0f);
                activity.dimView.setAlpha(1.0f);
                activity.folderList.setVisibility(View.VISIBLE);
                activity.folderAdapter.notifyDataSetChanged();
            } else if ("dismiss_progressdialog".equals(action)) {
                // The dismiss is skipped when the dialog isn't showing.
                if (activity.deleteProgressDialog.isShowing()) {
                    activity.deleteProgressDialog.dismiss();
                }
            } else if ("reload_image_from_sdcard".equals(action) || "refresh_video_shoot_image".equals(action)) {
                activity.reloadImages();
            } else if ("finish_production_activity".equals(action)) {
                activity.finish();
            }
        }
    }
}
