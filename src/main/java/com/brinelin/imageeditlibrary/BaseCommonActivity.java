/*
 * Holds the public view, state and bitmap fields that editing screens share. It also has an empty
 * onBitmapLoaded hook that subclasses can override.
 */
package com.brinelin.imageeditlibrary;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.common.UI.CompareButton;
import com.brinelin.imageeditlibrary.editimage.view.BackgroundView;
import com.brinelin.imageeditlibrary.editimage.view.CustomViewPager;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import com.brinelin.imageeditlibrary.editimage.view.tag.TagStickerView;

/**
 * 基本action
 */
public class BaseCommonActivity extends BaseActivity {

    public FrameLayout topContainer, bottomContainer;
    public FrameLayout effectContainer, stickerContainer;
    public ImageViewTouch mainImageTouchView, secondImageTouchView;

    public SeekBar opacitySeekBar;
    public CompareButton compareButton;
    public BackgroundView backgroundView;
    public RelativeLayout actionBarLayout;
    public TextView titleText;
    public ImageView secondaryIcon, overlayIcon, leftIcon, rightIcon;
    public View contentView;
    public LinearLayout primaryPanel, secondaryPanel, toolbarContainer;
    public TextView primaryLabel, secondaryLabel, statusText;
    public ImageView primaryIcon;
    public int currentMode;
    public TagStickerView stickerView;
    /**
     * These three may point at the same object: the save runnable recycles resultBitmap only when
     * it differs from originalBitmap.
     */
    public Bitmap originalBitmap, backupBitmap, resultBitmap;
    public CustomViewPager viewPager;

    /**
     * Does nothing here, so a subclass that does not override it ignores the loaded bitmap.
     */
    public void onBitmapLoaded(Bitmap loadedBitmap) {

    }
}
