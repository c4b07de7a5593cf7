package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows the image through the adjust tool's colour matrix while it is being set.
 */
public class ColorMatrixImageView extends AppCompatImageView {

    public ColorMatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorMatrixColorFilter(ColorMatrixColorFilter filter) {
        setColorFilter(filter);
    }
}
