package com.brinelin.imageeditlibrary.editimage.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brinelin.imageeditlibrary.R;

/** The icons drawn on a selected sticker. */
public final class IconUtils {

    /** The edit icon. */
    public static Bitmap createEditIcon(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_edit);
    }

    /** The rotate and scale handle. */
    public static Bitmap getRotateIcon(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.collage_sticker_rotate);
    }
}
