/*
 * Shows a grid of Image thumbnails in a RecyclerView and tracks the tapped image in
 * selectedImages. A tap on a cell, or on its zoom control, clears a single previous selection that
 * is still in the list and rebinds that cell, then adds the tapped image. A cell tap then calls
 * ImageClickListener, while a zoom tap also records selectedPosition and calls ImageZoomListener
 * with the image. setImages swaps in a new list and drops the selection. Thumbnails load through
 * Glide at 250 by 250 pixels, using a MediaStore content Uri on Android Q and above and the raw
 * path below that.
 */
package com.valsadex.funny.editimagesingleselector.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.check.MediaStoreUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valsadex.funny.editimagesingleselector.R;
import com.valsadex.funny.editimagesingleselector.entry.Image;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter {

    /**
     * Public and replaced by setImages; null means the grid shows no items.
     */
    public ArrayList<Image> images;

    /**
     * Images in tap order; a tap clears it only when it holds exactly one entry that is still
     * found in images.
     */
    public ArrayList<Image> selectedImages = new ArrayList<>();
    /**
     * Index of the cell whose zoom control was last tapped; NO_POSITION (-1) until then, and
     * setImages leaves it unchanged.
     */
    public int selectedPosition = RecyclerView.NO_POSITION;

    private Context context;
    private LayoutInflater inflater;
    private boolean multiSelect;
    private int spanCount;

    ImageZoomListener zoomListener;
    ImageSelectListener imageSelectListener;
    ImageClickListener itemClickListener;

    /**
     * Constructor
     *
     * @param context Context
     * @param spanCount number of image per line
     * @param multiSelect is or is not multi select
     */
    public ImageAdapter(Context context, int spanCount, boolean multiSelect) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.spanCount = spanCount;
        this.multiSelect = multiSelect;
        selectedPosition = RecyclerView.NO_POSITION;
    }

    @Override
    public int getItemCount() {
        if (images == null) {
            return 0;
        }
        return images.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ImageViewHolder viewHolder = ((ImageViewHolder) holder);
        // Returns before get(i) when there is no list, so binding never indexes a null or empty
        // list.
        if (images == null || images.size() <= 0) {
            return;
        }
        final Image image = images.get(i);
        try {
            // On Q and above the path is resolved through MediaStore, and isImageFile picks
            // between the image and video lookup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // 图片
                if (MediaStoreUtils.isImageFile(image.path)) {
                    // The same options are used in all three branches: no disk cache, center crop,
                    // no animation, a placeholder shape while loading, and a fixed 250x250 request
                    // size whatever the cell size.
                    Glide.with(context)
                        .asBitmap()
                        .load(MediaStoreUtils.findImageUri(context, image.path))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .centerCrop()
                        .dontAnimate()
                        .placeholder(R.drawable.shape_placeholder_image)
                        .override(250, 250)
                        .into(viewHolder.image);
                }
                // 视频
                else {
                    Glide.with(context)
                        .asBitmap()
                        .load(MediaStoreUtils.findVideoUri(context, image.path))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .centerCrop()
                        .dontAnimate()
                        .placeholder(R.drawable.shape_placeholder_image)
                        .override(250, 250)
                        .into(viewHolder.image);
                }
            } else {
                Glide.with(context)
                    .asBitmap()
                    .load(image.path)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
                    .dontAnimate()
                    .placeholder(R.drawable.shape_placeholder_image)
                    .override(250, 250)
                    .into(viewHolder.image);
            }
        }catch (Exception e){}

        // Removes any background resource, so a recycled cell shows none.
        viewHolder.layout.setBackgroundResource(0);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(images!=null) {
                    // Example: if selectedImages holds image B at index 5 and A is tapped, B is
                    // removed and cell 5 is rebound before A is added; if B is no longer in
                    // images, B stays and A is appended after it.
                    if (selectedImages.size() == 1) {
                        int indexOf = images.indexOf(selectedImages.get(0));
                        if(indexOf != -1) {
                            selectedImages.clear();
                            notifyItemChanged(indexOf);
                        }
                    }
                }
                selectedImages.add(image);
                if (imageSelectListener != null) {
                    selectedImages.size();
                }
                if (itemClickListener != null) {
                    viewHolder.getAdapterPosition();
                    itemClickListener.onItemClicked();
                }
            }
        });

        viewHolder.zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped cell is notified both before and after selectedPosition changes; both
                // calls target the same bound index i.
                notifyItemChanged(i);
                selectedPosition = i;//选中现在点击的
                notifyItemChanged(selectedPosition);//更新选中的
                // This uses the same replace-then-add order as a cell tap, so a zoom also makes
                // the image the current selection before the listener runs.
                if(images!=null) {
                    if (selectedImages.size() == 1) {
                        int indexOf = images.indexOf(selectedImages.get(0));
                        if(indexOf != -1) {
                            selectedImages.clear();
                            notifyItemChanged(indexOf);
                        }
                    }
                }
                selectedImages.add(image);
                if (imageSelectListener != null) {
                    selectedImages.size();
                }
                if (zoomListener != null) {
                    viewHolder.getAdapterPosition();
                    zoomListener.onImageZoomed(image);
                }
            }
        });
    }

    /**
     * The list reference is stored as given and every item is rebound. selectedImages is cleared,
     * as its entry may not be in the new list; selectedPosition is kept.
     */
    public final void setImages(ArrayList<Image> images) {
        this.images = images;
        selectedImages.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.single_adapter_images_item, parent, false);
        return new ImageViewHolder(view);
    }

    /**
     * Holds the cell's frame, thumbnail and zoom control, looked up once per inflated cell.
     */
    static final class ImageViewHolder extends RecyclerView.ViewHolder {
        FrameLayout layout;
        ImageView image;
        LinearLayout zoomOut;
        public ImageViewHolder(View itemView) {
            super(itemView);
            layout = (FrameLayout) itemView.findViewById(R.id.iv_layout);
            image = (ImageView) itemView.findViewById(R.id.iv_image);
            zoomOut = (LinearLayout) itemView.findViewById(R.id.image_zoom_out);
        }
    }

    public void setOnImageSelectListener(ImageSelectListener listener) {
        this.imageSelectListener = listener;
    }

    public void setOnItemZoomListener(ImageZoomListener listener) {
        this.zoomListener = listener;
    }

    public void setOnItemClickListener(ImageClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface ImageClickListener {
        void onItemClicked();
    }


    public interface ImageSelectListener {
    }

    /**
     * Gets the image whose zoom control was tapped, after it has been added to selectedImages.
     */
    public interface ImageZoomListener {
        void onImageZoomed(Image image);
    }
}
