/*
 * Shows a grid of image thumbnails and supports multi-selection toggled by clicks and long clicks.
 * Callers assign the public images list, register listeners and read selectedImages;
 * onBindViewHolder loads each thumbnail and installs handlers that share selectedImages and
 * inSelectionMode. A long click turns selection mode on and toggles the item; while that mode is
 * on, plain clicks toggle too, otherwise they report the clicked position to OnItemClickListener.
 * Each toggle reports the new selection count to OnSelectionChangeListener and updates that row's
 * icon and mask directly, without a list refresh.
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
import com.valsadex.funny.editimagesingleselector.entry.Image;

import java.util.ArrayList;

/**
 * 图片列表数据适配器
 */
public class ProductionImageAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Public data list set by callers; null means no rows.
     */
    public ArrayList<Image> images;
    /**
     * Images the user has picked, in pick order; membership is tested with contains, so it relies
     * on Image equality.
     */
    public ArrayList<Image> selectedImages = new ArrayList<>();

    /**
     * Only ever set to true inside this class, so only code outside it can turn selection mode
     * off.
     */
    public boolean inSelectionMode;

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    public interface OnSelectionChangeListener {
        void onSelectionChanged(int cnt);
    }

    OnItemClickListener onItemClickListener;
    OnSelectionChangeListener onSelectionChangeListener;

    public ProductionImageAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemCount() {
        return null == images ? 0 : images.size();
    }

    /**
     * Empties the selection but neither refreshes rows, resets inSelectionMode nor calls the
     * listener, so visible check marks stay until the caller rebinds.
     */
    public final void clearSelection() {
        if (null != selectedImages && selectedImages.size() > 0) {
            selectedImages.clear();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Despite the name, registers the selection-count listener, which every toggle from a click or
     * a long click calls.
     */
    public void setOnItemLongClickListener(OnSelectionChangeListener listener) {
        this.onSelectionChangeListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.production_adapter_images_item, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ImageViewHolder imageHolder = (ImageViewHolder) holder;
        // Skips binding while images is null or empty.
        if (null != images && images.size() > 0) {
            final Image image = images.get(position);
            try {
                // Thumbnails are center-cropped to a 250x250 request, shown with a placeholder
                // while loading and without an animation, and not written to disk cache; on
                // Android Q and later the path is first turned into a MediaStore image or video
                // URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (MediaStoreUtils.isImageFile(image.path)) {
                        Glide.with(context).asBitmap().load(MediaStoreUtils.findImageUri(context, image.path))
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .centerCrop()
                                .dontAnimate()
                                .placeholder(R.drawable.placeholder_image)
                                .override(250, 250)
                                .into(imageHolder.image);
                    } else {
                        Glide.with(context).asBitmap().load(MediaStoreUtils.findVideoUri(context, image.path))
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .centerCrop()
                                .dontAnimate()
                                .placeholder(R.drawable.placeholder_image)
                                .override(250, 250)
                                .into(imageHolder.image);
                    }
                } else {
                    Glide.with(context).asBitmap().load(image.path)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .centerCrop()
                            .dontAnimate()
                            .placeholder(R.drawable.placeholder_image)
                            .override(250, 250)
                            .into(imageHolder.image);
                }

            } catch (Exception e) {
            }

            // Recycled holders must set icon and mask both ways so they match the current item.
            boolean selected = null != selectedImages && selectedImages.contains(image);
            imageHolder.selectIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
            imageHolder.maskView.setVisibility(selected ? View.VISIBLE : View.GONE);
            imageHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In selection mode a click toggles membership; e.g. with [A] picked, clicking
                    // B adds it and reports 2, then clicking A removes it and reports 1.
                    if (inSelectionMode) {
                        if (selectedImages.contains(image)) {
                            selectedImages.remove(image);
                            if (null != onSelectionChangeListener) {
                                onSelectionChangeListener.onSelectionChanged(selectedImages.size());
                            }
                            imageHolder.selectIcon.setVisibility(View.GONE);
                            imageHolder.maskView.setVisibility(View.GONE);
                        } else {
                            selectedImages.add(image);
                            if (null != onSelectionChangeListener) {
                                onSelectionChangeListener.onSelectionChanged(selectedImages.size());
                            }
                            imageHolder.selectIcon.setVisibility(View.VISIBLE);
                            imageHolder.maskView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Outside selection mode the click reports the holder's current adapter
                        // position rather than the bound one.
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(imageHolder.getAdapterPosition());
                        }
                    }
                }
            });

            imageHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Selection mode is switched on before the toggle, so a long press on an
                    // unpicked item makes it selected and later plain clicks toggle too.
                    inSelectionMode = true;
                    if (selectedImages.contains(image)) {
                        selectedImages.remove(image);
                        if (null != onSelectionChangeListener) {
                            onSelectionChangeListener.onSelectionChanged(selectedImages.size());
                        }
                        imageHolder.selectIcon.setVisibility(View.GONE);
                        imageHolder.maskView.setVisibility(View.GONE);
                    } else {
                        selectedImages.add(image);
                        if (null != onSelectionChangeListener) {
                            onSelectionChangeListener.onSelectionChanged(selectedImages.size());
                        }
                        imageHolder.selectIcon.setVisibility(View.VISIBLE);
                        imageHolder.maskView.setVisibility(View.VISIBLE);
                    }
                    // Returning true consumes the long press, so no click event follows it.
                    return true;
                }
            });
        }
    }

    /**
     * Holds the thumbnail, check icon and overlay mask of one grid cell.
     */
    static final class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView selectIcon;
        View maskView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_image);
            selectIcon = (ImageView) itemView.findViewById(R.id.select_icon);
            maskView = itemView.findViewById(R.id.mask_view);
        }
    }
}
