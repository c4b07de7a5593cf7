package com.valsadex.funny.singleselector;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bramerel.seniorEditor.lightandshadow.ColorCorrectionActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.jalrevik.CutOutActivity;
import com.melvozo.squarephoto.SquarePhotoActivity;
import com.valsadex.funny.singleselector.entry.Image;

import image.beauty.com.imagebeauty.BeautyActivity;

import java.util.ArrayList;

/**
 * What the gallery screens share: the "My Favorites" list (kept in favorite_table), the album
 * shown, and the hand-over of a chosen photo to the editor that the home screen's prefs name.
 */
public final class ImageSelectionState {
    public static ArrayList<Image> imageList = new ArrayList<>();
    public static String albumName;
    public static String currentFolder;

    /**
     * Starts the editor that the from_homepage_* prefs chose with the photo at path, or leaves the
     * path in the pref that the waiting editor reads on resume, then closes the gallery.
     */
    public static void open(Activity activity, String path) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (prefs.getBoolean("from_homepage_double_exposure_src", false)) {
            prefs.edit().putString("src_gallery_path", path).apply();
        } else if (prefs.getBoolean("from_homepage_double_exposure_dst", false)) {
            prefs.edit().putString("dst_gallery_path", path).apply();
        } else if (prefs.getBoolean("from_homepage_instagram_reselect_photo", false)) {
            prefs.edit().putString("instagram_reselect_photo_path", path).apply();
        } else if (prefs.getBoolean("from_homepage_instagram", false)) {
            SquarePhotoActivity.start(activity, path, "");
        } else if (prefs.getBoolean("from_homepage_beautify", false)) {
            BeautyActivity.start(activity, path, "", "");
        } else if (prefs.getBoolean("from_homepage_cutout", false)) {
            activity.startActivity(new Intent(activity, CutOutActivity.class).putExtra("CUTOUT_EXTRA_SOURCE", path));
        } else if (prefs.getBoolean("from_homepage_edit_pro", false)) {
            ColorCorrectionActivity.start(activity, path, "");
        } else {
            // from_homepage_edit (its sticker button adds edit_open_sticker, which the editor's
            // menu reads), or an entry that set no editor, such as the notification's.
            EditImageActivity.startEdit(activity, path, "", "");
        }
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("finish_production_activity"));
    }
}
