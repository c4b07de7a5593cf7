/*
 * Shows one drawable in two stacked image views and animates them as a pair: startAnimations plays
 * an entering animation on one view and a leaving animation on the other, and clearAnimations
 * stops both. setBitmapImage puts the same drawable in both views. The constructor inflates the
 * layout and loads both animations, and the other methods rely on those fields being set.
 */
package com.brinelin.editlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RecyclingTransitionView extends FrameLayout {
    private int defaultBitmapResId = R.drawable.ic_filter_store_download;
    /**
     * Because this starts equal to the default id, passing that id to setBitmapImage returns at
     * once and leaves both views as inflated.
     */
    private int currentBitmapResId = defaultBitmapResId;

    private ImageView inImageView;
    private ImageView outImageView;

    private Animation upToScreenAnimation;
    private Animation screenToDownAnimation;

    public RecyclingTransitionView(@NonNull Context context) {
        this(context, null);
    }

    public RecyclingTransitionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclingTransitionView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // With this view as root and no attach flag, the layout is added as children, and the
        // returned view is this FrameLayout itself.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_recycling_transition, this);

        inImageView = (ImageView) view.findViewById(R.id.iv_in);
        outImageView = (ImageView) view.findViewById(R.id.iv_out);

        upToScreenAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_up_to_screen);
        screenToDownAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_screen_to_down);
    }

    /**
     * Both animations start in the same call so they run together, and each call reuses the two
     * Animation objects loaded in the constructor.
     */
    public final void startAnimations() {
        inImageView.startAnimation(upToScreenAnimation);
        outImageView.startAnimation(screenToDownAnimation);
    }

    public final void clearAnimations() {
        inImageView.clearAnimation();
        outImageView.clearAnimation();
    }

    public void setBitmapImage(int bitmapResId) {
        // An id equal to the last one applied skips reloading the drawable into both views.
        if (bitmapResId == currentBitmapResId) {
            return;
        }
        inImageView.setImageResource(bitmapResId);
        outImageView.setImageResource(bitmapResId);

        currentBitmapResId = bitmapResId;
    }
}
