package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.common.strings.ShapeResources;

import java.io.File;
import java.util.Arrays;

/**
 * The frame materials: a texture, laid as a band around the image's edges, or a downloaded shape
 * frame, an image with a see-through middle stretched over the whole image. Item 0 of each is
 * no frame.
 */
public class FrameHelper {
    public static final int CATEGORY_TEXTURE = 0;
    public static final int CATEGORY_FRAME = 1;
    public static final int[] TEXTURES = {0, R.drawable.frame_texture_1, R.drawable.frame_texture_2,
            R.drawable.frame_texture_3, R.drawable.frame_texture_4};

    public Bitmap shapeBitmap;
    public Bitmap maskBitmap;
    public Bitmap borderBitmap;
    public Bitmap scaledBitmap;
    public Bitmap outputBitmap;
    public Bitmap textureBitmap;

    /** The downloaded shape frames, by name, behind an empty first item. */
    public static String[] shapePaths(Context context) {
        File[] files = new File(ShapeResources.getDownloadDir(context), ShapeResources.folderNames[0]).listFiles();
        int count = files == null ? 0 : files.length;
        String[] paths = new String[count + 1];
        paths[0] = "";
        for (int i = 0; i < count; i++) {
            paths[i + 1] = files[i].getPath();
        }
        Arrays.sort(paths, 1, paths.length);
        return paths;
    }

    /** Loads the material of item index in category; item 0 clears it. */
    public void load(Context context, int category, int index) {
        textureBitmap = null;
        shapeBitmap = null;
        if (index <= 0) {
            return;
        }
        if (category == CATEGORY_TEXTURE && index < TEXTURES.length) {
            textureBitmap = BitmapFactory.decodeResource(context.getResources(), TEXTURES[index]);
        } else if (category == CATEGORY_FRAME) {
            String[] paths = shapePaths(context);
            if (index < paths.length) {
                shapeBitmap = BitmapFactory.decodeFile(paths[index]);
            }
        }
    }

    /** Draws the loaded material on a canvas over an image of width x height, at alpha. */
    public void draw(Canvas canvas, int width, int height, int alpha) {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(alpha);
        if (textureBitmap != null) {
            float band = Math.min(width, height) * 0.08f;
            Path ring = new Path();
            ring.setFillType(Path.FillType.EVEN_ODD);
            ring.addRect(0, 0, width, height, Path.Direction.CW);
            ring.addRect(band, band, width - band, height - band, Path.Direction.CW);
            paint.setShader(new BitmapShader(textureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            canvas.drawPath(ring, paint);
        } else if (shapeBitmap != null) {
            canvas.drawBitmap(shapeBitmap, null, new Rect(0, 0, width, height), paint);
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
