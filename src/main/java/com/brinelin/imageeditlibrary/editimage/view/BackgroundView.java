package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The background tool's view: fills around the image with a colour or a picture.
 */
public class BackgroundView extends View {

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
