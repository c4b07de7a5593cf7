/*
 * Queries MediaStore on a new thread for all external images and groups them into folders for a
 * callback. The first folder holds every image with a non-zero size, newest first. Each further
 * folder is named after the parent directory in the image path and is found or created by name
 * through getOrCreateFolder. Any exception discards all folders, and the callback runs on the
 * worker thread either way, so a caller updating views has to post back to the main thread.
 */
package com.valsadex.funny.editimagesingleselector.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.valsadex.funny.editimagesingleselector.R;
import com.valsadex.funny.editimagesingleselector.entry.Image;
import com.valsadex.funny.editimagesingleselector.entry.ImageFolder;
import com.valsadex.funny.editimagesingleselector.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ImageLoader {

    /**
     * Loads all external images on a background thread and passes them, grouped by folder, to the callback.
     *
     * @param context Context
     * @param callback Callback
     */
    public static void loadImages(final Context context, final ImageLoadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ImageFolder> folders = new ArrayList<>();
                try {
                    // 查询external的所有图片
                    Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    // The application context is used for the resolver, so the query does not hold
                    // the passed-in context.
                    Context mContext = context.getApplicationContext();
                    ContentResolver mContentResolver = mContext.getContentResolver();
                    final String[] IMAGE_PROJECTION = new String[]{
                            MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.DISPLAY_NAME,
                            MediaStore.Images.Media.SIZE,
                            MediaStore.Images.Media.DATE_ADDED,
                            MediaStore.Images.Media._ID,
                    };
                    // Sorted by DATE_ADDED in ascending order, the SQL default, and reversed below
                    // to put the newest first.
                    Cursor cursor = mContentResolver.query(mImageUri, IMAGE_PROJECTION, null,
                            null, MediaStore.Images.Media.DATE_ADDED);
                    ArrayList<Image> images = new ArrayList<>();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                            long dateTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                            // Rows with a size of 0 are skipped and appear in no folder.
                            if (size > 0) {
                                Image image = new Image(path, dateTime, name);
                                images.add(image);
                            }
                        }
                        cursor.close();
                    }
                    // 反转图片列表，默认按时间顺序
                    Collections.reverse(images);

                    // The all-pictures folder is added first, so when no exception occurs it is
                    // always the first entry of the result.
                    ImageFolder folderAll = new ImageFolder(context.getResources().getString(R.string.all_pictures), images);
                    folders.add(folderAll);

                    // 遍历图片，按所在文件夹分组
                    if (!images.isEmpty()) {
                        for (int i = 0, count = images.size(); i < count; i++) {
                            String path = images.get(i).path;
                            String imageParentPath = "";
                            if(StringUtils.isNotEmpty(path)){
                                // Example: /storage/emulated/0/DCIM/Camera/a.jpg splits into an
                                // empty first part, then storage, ..., DCIM, Camera, a.jpg, so the
                                // folder name is Camera; paths with fewer than two parts get no
                                // folder.
                                String[] split = path.split(File.separator);
                                if(split.length>=2){
                                    imageParentPath = split[split.length-2];
                                }
                            }
                            // Images with no parent name appear only in the all-pictures folder.
                            if(StringUtils.isNotEmpty(imageParentPath)){
                                ImageFolder folder = getOrCreateFolder(imageParentPath, folders);
                                // 刚扫描的图片中的路径加到文件夹里
                                Image image = images.get(i);
                                if (image != null && StringUtils.isNotEmpty(image.path)) {
                                    if (folder.images == null) {
                                        folder.images = new ArrayList<>();
                                    }
                                    folder.images.add(image);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure partway through drops any partial grouping, so the callback gets
                    // an empty list.
                    folders.clear();
                }
                // 回调
                callback.onImagesLoaded(folders);
            }
        }).start();
    }

    /**
     * 根据文件夹名字获取文件夹对象，没有则创建
     *
     * @param name name
     * @param folders list
     */
    private static ImageFolder getOrCreateFolder(String name, List<ImageFolder> folders) {
        // A linear search by name, so only the last directory name counts and same-named
        // directories under different parents share one folder.
        if (!folders.isEmpty()) {
            for (int i = 0, count = folders.size(); i < count; i++) {
                ImageFolder folder = folders.get(i);
                if (name.equals(folder.name)) {
                    return folder;
                }
            }
        }
        // A new folder starts without an image list here; loadImages creates the list on the first
        // add.
        ImageFolder newFolder = new ImageFolder(name);
        folders.add(newFolder);
        return newFolder;
    }

    /**
     * Called once per loadImages call, from the worker thread, with the full list or an empty one.
     */
    public interface ImageLoadCallback {
        void onImagesLoaded(ArrayList<ImageFolder> folders);
    }
}
