/*
 * Static helpers that move images and videos into and out of the Android media store. Paths are
 * mapped to content URIs by findImageUri and findVideoUri, which look up the _data column and
 * register the file when no row exists yet; the decode helpers, fileExists and ResolutionHelper
 * all build on findImageUri. The save and copy methods first insert a row under DCIM/<nickName>
 * and then stream bitmap or file bytes into it. saveImage and the nested MediaScanner cover the
 * pre-Android-10 route, where a path is registered directly and then scanned. Failures are mostly
 * swallowed and reported as null, false or nothing.
 */
package com.base.common.check;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 极简单图片，视频工具类
 */
public final class MediaStoreUtils {
    /**
     * 获取文件扩展名
     *
     * @param fileName 文件路径
     * @return 文件扩展名，不带点
     */
    public static String getFileExtension(final String fileName) {
        // Null or empty input falls through to "". Examples: "a/b.jpg" gives "jpg", "x.tar.gz"
        // gives "gz", "noext" gives "", and "name." gives "" because a dot in the last position
        // fails the second check.
        if (fileName != null && fileName.length() > 0) {
            final int dotIndex = fileName.lastIndexOf('.');
            if (dotIndex >= 0 && dotIndex < fileName.length() - 1) {
                return fileName.substring(dotIndex + 1);
            }
        }
        return "";
    }

    /**
     * 将图像插入系统图库. From Android 10 on, the editors have already saved the image through the
     * media store (saveJpegToGallery / savePngToGallery), and the media store takes no file path
     * (_data) from an app, so there is nothing to add.
     *
     * @param context 应用上下文
     * @param path    图片路径
     */
    public static void saveImage(final Context context, final String path) {
        // Returns early for an empty path, a null context, or API 29 and above, where the javadoc
        // explains why nothing is added.
        if (TextUtils.isEmpty(path) || context == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }
        ContentValues values = new ContentValues(2);
        String format = getFileExtension(path);
        // The MIME subtype is the raw extension, defaulting to jpeg: "/sd/x.png" gives "image/png"
        // and "/sd/x" gives "image/jpeg".
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + (TextUtils.isEmpty(format) ? "jpeg" : format));
        values.put(MediaStore.Images.Media.DATA, path);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The scanner is not stored; once constructed, it connects, scans and disconnects through
        // its own callbacks.
        new MediaScanner(context, path);
    }

    /**
     * 获取图片的uri
     */
    public static Uri findImageUri(Context context, String filePath) {
        Cursor cursor = null;
        try {
            // Selects the _id of the row whose _data column equals the path exactly, so the same
            // file under a different path string is not found.
            cursor = context.getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{filePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                return Uri.withAppendedPath(baseUri, String.valueOf(id));
            } else {
                // With no matching row, a file that exists on disk is registered with only its
                // _data column, so this lookup can add an entry to the media store as a side
                // effect; the inserted URI, which may itself be null, is returned.
                File imageFile = new File(filePath);
                if (imageFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                    return context.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            // Any exception, including one caused by a null context or path, yields null.
            return null;
        } finally {
            // The finally block runs after the return value is computed, so the cursor is closed
            // on every path out of the method.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * @return 返回视频文件的URI
     */
    public static Uri findVideoUri(Context context, String filePath) {
        Cursor cursor = null;
        try {
            // Same lookup as findImageUri, but against the video table; the Images column
            // constants name the same _id and _data columns that every media table shares.
            cursor = context.getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ",
                    new String[]{filePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/video/media");
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                File imageFile = new File(filePath);
                if (imageFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                    return context.getApplicationContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * @param file 文件路径
     * @return 从给定文件路径中判断他是图片
     */
    public static boolean isImageFile(String file) {
        try {
            // Matching is by substring, not suffix, and case is only partly covered: "a.png.txt"
            // and "x.jpeg" match (the last entry has no dot), while "x.Jpg" matches nothing.
            String[] type = new String[]{".jpg", ".png", ".bmp", ".gif", ".JPG", ".PNG", ".BMP", ".GIF", ".JPEG", "jpeg"};
            for (int i = 0; i < type.length; i++) {
                if (file.contains(type[i])) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // A null argument makes contains throw, which is caught here and reported as false.
            return false;
        }
    }

    /**
     * 保存jpg格式图片到媒体库
     *
     * @param context  上下文
     * @param bitmap   bitmap对象
     * @param fileName 保存的文件名
     * @return 是否保存成功
     */
    public static boolean saveJpegToGallery(Context context, Bitmap bitmap, String fileName, String nickName) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

            // nickName becomes a subfolder of DCIM, e.g. "Edits" gives DCIM/Edits; RELATIVE_PATH
            // is a media store column from API 29 on.
            String relativePath = Environment.DIRECTORY_DCIM + File.separator + nickName;
            contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH,
                    relativePath);

            // The row is inserted before any bytes are written, and the bytes are then written
            // through the returned URI.
            Uri fileUri = context.getApplicationContext()
                    .getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            contentValues);
            OutputStream outputStream = null;
            outputStream = context
                    .getApplicationContext()
                    .getContentResolver()
                    .openOutputStream(fileUri);
            // Quality 100 is the highest JPEG quality. True is returned once the stream is flushed
            // and closed; any exception along the way, such as a failed insert or open, returns
            // false.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 保存png格式图片到媒体库
     *
     * @param context  上下文
     * @param bitmap   bitmap对象
     * @param fileName 保存的文件名
     * @return 是否保存成功
     */
    public static boolean savePngToGallery(Context context, Bitmap bitmap, String fileName, String nickName) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

            String relativePath = Environment.DIRECTORY_DCIM + File.separator + nickName;
            contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH,
                    relativePath);

            Uri fileUri = context.getApplicationContext()
                    .getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            contentValues);
            OutputStream outputStream = null;
            outputStream = context
                    .getApplicationContext()
                    .getContentResolver()
                    .openOutputStream(fileUri);
            // PNG is lossless, so Bitmap.compress ignores the quality value here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 通过媒体库解码bitmap，并按旋转角度处理
     *
     * @param context  上下文
     * @param filePath 文件路径
     * @return 解码后的bitmap对象
     */
    public static Bitmap decodeBitmap(Context context, String filePath) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        Bitmap bitmap = null;
        try {
            // The path is resolved through findImageUri, which may register the file if the media
            // store has no row for it.
            Uri uri = findImageUri(context, filePath);
            parcelFileDescriptor = context.getApplicationContext().getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null && parcelFileDescriptor.getFileDescriptor() != null) {
                // The whole image is decoded at full size; the angle from ExifHelper.getRotation
                // and this bitmap go to ExifHelper.rotateBitmap, whose result is returned.
                Bitmap bitmapOrigin = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
                int rotate = ExifHelper.getRotation(context, filePath);
                bitmap = ExifHelper.rotateBitmap(rotate, bitmapOrigin);
            }
        } catch (Exception e) {
            // 解码错误
        } finally {
            try {
                if (parcelFileDescriptor != null) {
                    // Closing after decoding is fine because decoding reads everything it needs
                    // before returning; close errors are ignored so they cannot replace the
                    // result.
                    parcelFileDescriptor.close();
                }
            } catch (Exception e) {
                // 忽略关闭错误
            }
        }
        // Null when the URI cannot be opened or anything throws.
        return bitmap;
    }

    /**
     * 通过媒体库带BitmapFactory.Options解码bitmap，并按旋转角度处理
     *
     * @param context  上下文
     * @param filePath 文件路径
     * @param options  解码配置项
     * @return 解码后的bitmap对象
     */
    public static Bitmap decodeBitmapWithOptions(Context context, String filePath, BitmapFactory.Options options) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        Bitmap bitmap = null;
        try {
            Uri uri = findImageUri(context, filePath);
            parcelFileDescriptor = context.getApplicationContext().getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null && parcelFileDescriptor.getFileDescriptor() != null) {
                // The caller's options go straight to BitmapFactory; with inJustDecodeBounds set,
                // only the size fields of options are filled and no bitmap is produced, so
                // rotateBitmap receives null.
                Bitmap bitmapOrigin = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
                int rotate = ExifHelper.getRotation(context, filePath);
                bitmap = ExifHelper.rotateBitmap(rotate, bitmapOrigin);
            }
        } catch (Exception e) {
            // 解码错误
        } finally {
            try {
                if (parcelFileDescriptor != null) {
                    parcelFileDescriptor.close();
                }
            } catch (Exception e) {
                // 忽略关闭错误
            }
        }
        return bitmap;
    }

    /**
     * 拷贝文件
     *
     * @param context  上下文
     * @param filePath 视频路径
     */
    public static void copyVideoToGallery(final Context context, final String filePath, final String fileName, final String nickName) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
            String relativePath = Environment.DIRECTORY_DCIM + File.separator + nickName;
            contentValues.put(MediaStore.Video.Media.RELATIVE_PATH,
                    relativePath);

            Uri fileUri = context.getApplicationContext()
                    .getContentResolver()
                    .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            contentValues);
            File file = new File(filePath);
            InputStream is;
            OutputStream os;
            is = null;
            os = null;
            // Set only after the read loop reaches end of stream, so a partial copy still counts
            // as not copied.
            boolean copied = false;
            try {
                is = new FileInputStream(file);
                if (fileUri != null) {
                    // If the insert returned null, no output stream is opened and the copy is
                    // skipped.
                    os = context.getApplicationContext().getContentResolver().openOutputStream(fileUri);
                }
                if (os != null) {
                    // Bytes are copied in 4096-byte chunks, writing only the len bytes each read
                    // returned.
                    final byte[] buffer = new byte[4096];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                    copied = true;
                }
            } catch (final Exception e) {
                // 异常处理
            } finally {
                try {
                    // Both streams are closed before the success check, so the media store entry
                    // is complete before the source file is removed.
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                    if (copied) {
                        // A full copy moves the file: the source on disk is deleted through the
                        // utilcode FileUtils helper.
                        com.blankj.utilcode.util.FileUtils.delete(filePath);
                    } else if (fileUri != null) {
                        // On failure the inserted row is deleted, so no empty gallery entry is
                        // left behind.
                        context.getApplicationContext().getContentResolver().delete(fileUri, null, null);
                    }
                } catch (final Exception e) {
                    // 异常处理
                }
            }

        } catch (final Exception e) {
            // 异常处理
        }
    }

    /**
     * 拷贝文件
     *
     * @param context  上下文
     * @param filePath 图片路径
     */
    public static void copyImageToGallery(final Context context, final String filePath, final String fileName, final String nickName) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            // The MIME subtype comes from the extension of fileName, not of filePath: "shot.png"
            // gives "image/png", while a name with no extension gives "image/".
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/" + getFileExtension(fileName));
            String relativePath = Environment.DIRECTORY_DCIM + File.separator + nickName;
            contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH,
                    relativePath);

            Uri fileUri = context.getApplicationContext()
                    .getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            contentValues);

            File file = new File(filePath);
            InputStream is;
            OutputStream os;
            is = null;
            os = null;
            // Same copy-then-cleanup sequence as copyVideoToGallery: the source is deleted only
            // after a complete copy, and the inserted row is deleted otherwise.
            boolean copied = false;
            try {
                is = new FileInputStream(file);
                if (fileUri != null) {
                    os = context.getApplicationContext().getContentResolver().openOutputStream(fileUri);
                }
                if (os != null) {
                    final byte[] buffer = new byte[4096];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                    copied = true;
                }
            } catch (final Exception e) {
                // 异常处理
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                    if (copied) {
                        com.blankj.utilcode.util.FileUtils.delete(filePath);
                    } else if (fileUri != null) {
                        context.getApplicationContext().getContentResolver().delete(fileUri, null, null);
                    }
                } catch (final Exception e) {
                    // 异常处理
                }
            }
        } catch (final Exception e) {
            // 异常处理
        }
    }

    /**
     * 媒体扫描器
     */
    public static final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        /**
         * Shared by the constructor, which connects, and both callbacks, which scan and then
         * disconnect.
         */
        private MediaScannerConnection connection;
        /**
         * The file to scan, stored here because the scan can only start once the connection
         * callback fires.
         */
        private String path;

        /**
         * Construction starts the sequence: connect, then onMediaScannerConnected scans path, then
         * onScanCompleted disconnects.
         */
        public MediaScanner(Context context, String path) {
            this.path = path;
            this.connection = new MediaScannerConnection(context, this);
            if (connection != null)
                connection.connect();
        }

        @Override
        public final void onMediaScannerConnected() {
            if (connection != null) {
                try {
                    // A null MIME type lets the scanner infer the type from the file extension;
                    // scan failures are swallowed.
                    connection.scanFile(path, null);
                } catch (Exception e) {
                    //Unable to scan
                }
            }
        }

        @Override
        public final void onScanCompleted(String path, Uri uri) {
            // Disconnecting here ends the connection opened in the constructor after the single
            // scan finishes.
            if (connection != null) connection.disconnect();
        }
    }

    public static boolean fileExists(Context context, String filePath) {
        // On API 29 and above, existence means the media store can open the file for reading,
        // reached through findImageUri, which may insert a row for a file that is on disk but not
        // yet indexed; any failure counts as missing.
        if (Build.VERSION.SDK_INT >= 29) {
            ParcelFileDescriptor parcelFileDescriptor = null;
            try {
                Uri uri = MediaStoreUtils.findImageUri(context, filePath);
                parcelFileDescriptor = context.getApplicationContext().getContentResolver().openFileDescriptor(uri, "r");
                if (parcelFileDescriptor != null && parcelFileDescriptor.getFileDescriptor() != null) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            } finally {
                try {
                    if (parcelFileDescriptor != null) {
                        parcelFileDescriptor.close();
                    }
                } catch (Exception e) {
                    // 忽略关闭错误
                }
            }
        } else {
            // Below API 29, the plain filesystem check is used.
            File file = new File(filePath);
            if (file.exists()) {
                return true;
            } else {
                return false;
            }
        }
    }
}
