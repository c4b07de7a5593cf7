/*
 * Shows each path in imagePaths as a full-width card in a RecyclerView, loading a bitmap with
 * Glide into a zoomable ImageViewTouch. onCreateViewHolder sizes every card to the parent width
 * minus twice the sum of padding and side margin. onBindViewHolder then gives each card inner
 * padding, with extra outer margin on the first and last card only. On Android Q and above a path
 * is first turned into a MediaStore content Uri, for an image or a video, while older versions
 * hand the raw path to Glide. context and spacing are dereferenced during create and bind, and
 * load errors are swallowed.
 */
package com.valsadex.funny.editimagesingleselector.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.check.MediaStoreUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valsadex.funny.editimagesingleselector.R;
import com.valsadex.funny.editimagesingleselector.util.DensityUtils;
import com.valsadex.funny.editimagesingleselector.view.ItemSpacing;
import com.valsadex.funny.editimagesingleselector.view.imagezoom.ImageViewTouch;
import com.valsadex.funny.editimagesingleselector.view.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;

public class CardAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Backing list; its size is the item count and each adapter position indexes one path here.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Spacing in dp, converted to pixels through DensityUtils at each use; only padding and
     * sideMargin are read.
     */
    private ItemSpacing spacing;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_card_show_production_image, parent, false);
        // 卡片宽度两侧留出内边距和边缘间距
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        // The card is narrowed by padding plus sideMargin on both sides. Example: with a parent of
        // 1080px and 8dp padding plus 16dp side margin, if dpToPx maps 48dp to 144px, the card is
        // 936px wide.
        layoutParams.width = parent.getWidth()
            - Math.round(DensityUtils.dpToPx(view.getContext(), (spacing.padding + spacing.sideMargin) * 2));
        view.setLayoutParams(layoutParams);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder mViewHolder = (ViewHolder) holder;
        View itemView = mViewHolder.itemView;
        int itemCount = getItemCount();
        // Every card gets the same left and right padding in pixels; top and bottom padding are
        // set to 0.
        int padding = Math.round(DensityUtils.dpToPx(itemView.getContext(), spacing.padding));
        itemView.setPadding(padding, 0, padding, 0);
        // 第一张和最后一张卡片外侧额外留出边缘间距
        int leftMargin;
        // With a single item both this test and the last-position test below hold, so that card
        // gets the outer margin on both sides.
        if (position == 0) {
            leftMargin = Math.round(DensityUtils.dpToPx(itemView.getContext(), spacing.sideMargin)) + padding;
        } else {
            leftMargin = 0;
        }
        int rightMargin;
        if (position == itemCount - 1) {
            rightMargin = Math.round(DensityUtils.dpToPx(itemView.getContext(), spacing.sideMargin)) + padding;
        } else {
            rightMargin = 0;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        // The layout params are only reassigned when a margin differs, because setLayoutParams
        // requests a new layout; a recycled card that already has the right margins skips it.
        if (layoutParams.leftMargin != leftMargin || layoutParams.topMargin != 0
                || layoutParams.rightMargin != rightMargin || layoutParams.bottomMargin != 0) {
            layoutParams.setMargins(leftMargin, 0, rightMargin, 0);
            itemView.setLayoutParams(layoutParams);
        }
        try {
            // On Q and above the path is resolved through MediaStore, and isImageFile picks
            // between the image and video lookup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // 图片
                if (MediaStoreUtils.isImageFile(imagePaths.get(position))) {
                    // The same Glide options are used in all three branches: no disk cache, center
                    // crop, no animation, and a half-size thumbnail request shown first.
                    Glide.with(context)
                        .asBitmap()
                        .load(MediaStoreUtils.findImageUri(context, imagePaths.get(position)))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .centerCrop()
                        .dontAnimate()
                        .thumbnail(0.5f)
                        .into(mViewHolder.imageView);
                }
                // 视频
                else {
                    Glide.with(context)
                        .asBitmap()
                        .load(MediaStoreUtils.findVideoUri(context, imagePaths.get(position)))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .centerCrop()
                        .dontAnimate()
                        .thumbnail(0.5f)
                        .into(mViewHolder.imageView);
                }
            } else {
                Glide.with(context)
                    .asBitmap()
                    .load(imagePaths.get(position))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
                    .dontAnimate()
                    .thumbnail(0.5f)
                    .into(mViewHolder.imageView);
            }
        } catch (Exception ignore) {

        }
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageViewTouch imageView;

        /**
         * The zoomable view is set to fit the picture to the screen, with a CENTER scale type.
         */
        public ViewHolder(View view) {
            super(view);
            imageView = (ImageViewTouch) view.findViewById(R.id.imageView);
            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        }
    }
}
