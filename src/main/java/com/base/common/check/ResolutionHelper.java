/*
 * Computes the save-size choices offered for an image. getResolutionOptions reads only the image
 * bounds, through the media store on API 29 and above or straight from the path below it, swaps
 * width and height when the EXIF rotation is 90 or 270, and passes the result to
 * buildResolutionOptions. That method always returns three options: the original size plus 1080-
 * and 720-wide sizes that keep the aspect ratio. getResolutionLabel maps a chosen option back to a
 * short label from its label and width.
 */
package com.base.common.check;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.base.common.R;
import com.base.common.save.ResolutionOption;
import com.base.common.save.SaveOption;

import java.util.ArrayList;

/**
 * 分辨率的帮助类
 */
public final class ResolutionHelper {
    /**
     * 获取分辨率选项列表
     *
     * @param mContext     上下文
     * @param mResource    资源对象
     * @param origImagerPath 原始图片路径
     * @return 分辨率选项
     */
    public static ArrayList<ResolutionOption> getResolutionOptions(final Context mContext, Resources mResource, String origImagerPath) {

        if (Build.VERSION.SDK_INT >= 29) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds fills only outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            ParcelFileDescriptor parcelFileDescriptor = null;

            int width;
            int height;
            try {
                Uri uri = MediaStoreUtils.findImageUri(mContext, origImagerPath);
                parcelFileDescriptor = mContext.getApplicationContext().getContentResolver().openFileDescriptor(uri, "r");
                if (parcelFileDescriptor != null && parcelFileDescriptor.getFileDescriptor() != null) {
                    // 只解码尺寸
                    BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
                }
            } catch (Exception e) {

            } finally {
                try {
                    if (parcelFileDescriptor != null) {
                        parcelFileDescriptor.close();
                    }
                } catch (Exception e) {
                    // 忽略关闭错误
                }
            }

            int rotate = ExifHelper.getRotation(mContext, origImagerPath);
            // A quarter-turn swaps the axes: stored 4000x3000 with rotation 90 gives width 3000
            // and height 4000.
            if (rotate == 90 || rotate == 270) {
                width = options.outHeight;
                height = options.outWidth;
            } else {
                width = options.outWidth;
                height = options.outHeight;
            }

            return buildResolutionOptions(mResource, width, height);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Below API 29, the path is decoded directly from the filesystem, without going
            // through the media store.
            BitmapFactory.decodeFile(origImagerPath, options);
            int width;
            int height;
            int rotate = ExifHelper.getRotation(mContext, origImagerPath);
            if (rotate == 90 || rotate == 270) {
                width = options.outHeight;
                height = options.outWidth;
            } else {
                width = options.outWidth;
                height = options.outHeight;
            }

            return buildResolutionOptions(mResource, width, height);
        }
    }

    /**
     * 构建分辨率
     *
     * @param mResource 资源对象
     * @param width     宽度
     * @param height    高度
     * @return 分辨率选项列表
     */
    public static ArrayList<ResolutionOption> buildResolutionOptions(Resources mResource, int width, int height) {
        float whiteBoardWidth = width * 1.0f;
        float whiteBoardHeight = height * 1.0f;
        // Float division avoids integer truncation of the ratio. A height of 0 gives Infinity, so
        // the scaled heights become 0, and 0x0 gives NaN, which also casts to 0.
        float widthRatioToHeight = whiteBoardWidth / whiteBoardHeight;
        ArrayList<ResolutionOption> resolutionOptions = new ArrayList<>();
        // The three branches cover every int width, so the list always holds three entries. Only
        // the labels differ: 1080 is called Middle when the original is at least 1080 wide and
        // High otherwise, and 720 is Normal unless the original is narrower than 720.
        if (width >= 1080) {
            resolutionOptions.add(new ResolutionOption(mResource.getString(R.string.Original), width, height));
            // Heights keep the aspect ratio and are truncated by the cast: a 3000x4000 image
            // (ratio 0.75) gives 1080x1440 and 720x960.
            resolutionOptions.add(new ResolutionOption(mResource.getString(R.string.Middle), 1080, (int) (1080 / widthRatioToHeight)));
            resolutionOptions.add(new ResolutionOption(mResource.getString(R.string.Normal), 720, (int) (720 / widthRatioToHeight)));
        } else if (width >= 720 && width < 1080) {
            resolutionOptions.add(new ResolutionOption(mResource.getString(R.string.Original), width, height));
            // For originals narrower than 1080, this option is larger than the source.
            resolutionOptions.add(new ResolutionOption(mResource.getString(R.string.High), 1080, (int) (1080 / widthRatioToHeight)));
            resolutionOptions.add(new ResolutionOption(mResource.getString(R.string.Normal), 720, (int) (720 / widthRatioToHeight)));
        } else if (width < 720) {
            resolutionOptions.add(new ResolutionOption(mResource.getString(R.string.Original), width, height));
            resolutionOptions.add(new ResolutionOption(mResource.getString(R.string.High), 1080, (int) (1080 / widthRatioToHeight)));
            resolutionOptions.add(new ResolutionOption(mResource.getString(R.string.Middle), 720, (int) (720 / widthRatioToHeight)));
        }
        return resolutionOptions;
    }

    /**
     * 根据配置,获取分辨率的label
     *
     * @param saveOption 保存选项
     * @return 分辨率label
     */
    public static String getResolutionLabel(SaveOption saveOption) {
        if (saveOption == null) {
            throw new RuntimeException("saveOption = null");
        }
        if (saveOption.resolution == null) {
            throw new RuntimeException("saveOption.getResolution() = null");
        }
        String label = null;
        // The label is compared with the literal "Original"; otherwise width 1080 gives "1080" and
        // width 720 gives "720", and any other width returns null.
        if ("Original".equals(saveOption.resolution.label)) {
            label = "Original";
        } else if (1080 == saveOption.resolution.width) {
            label = "1080";
        } else if (720 == saveOption.resolution.width) {
            label = "720";
        }
        return label;
    }

}
