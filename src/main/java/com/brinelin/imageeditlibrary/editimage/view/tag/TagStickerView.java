package com.brinelin.imageeditlibrary.editimage.view.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The tag tool's view: holds the speech-bubble tags placed on the image.
 */
public class TagStickerView extends FrameLayout {

    public TagStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
