/*
 * Binds the images list into grid cells and keeps the chosen ones in selectImages, in the order
 * chosen. Each bind loads the thumbnail and shows the selected frame when selectImages holds an
 * equal Image (same path). It also sets click handlers that close over that Image and holder. Taps
 * change selectImages and redraw the affected cells with notifyItemChanged. refresh swaps the
 * whole list but keeps the selection, so chosen paths stay marked when they appear in the new
 * list.
 */
package com.valsadex.funny.imageselector.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.check.MediaStoreUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valsadex.funny.editimagesingleselector.entry.Image;
import com.valsadex.funny.imageselector.R;

import java.util.ArrayList;

/**
 * The collage picker's grid: the multi-select version of the single picker's ImageAdapter. A tap
 * selects an image (up to the maximum; one in single mode) or unselects it, and the listeners get
 * the number now selected. The zoom button puts the image in the selection for the preview, whose
 * close takes it out again.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    public ArrayList<Image> images;
    /**
     * Public and changed in place, so callers see each change. Its order is the order of
     * selection.
     */
    public ArrayList<Image> selectImages = new ArrayList<>();

    private final Context context;
    private final int maxCount;
    private final boolean isSingle;

    private OnImageSelectListener selectListener;
    private OnImageUnSelectListener unSelectListener;
    private OnItemClickListener itemClickListener;
    private OnImageZoomListener zoomListener;

    /**
     * @param maxCount how many may be selected; 0 or less is no limit
     * @param isSingle at most one is selected, a new tap replacing it
     */
    public ImageAdapter(Context context, int maxCount, boolean isSingle) {
        this.context = context;
        this.maxCount = maxCount;
        this.isSingle = isSingle;
    }

    public void refresh(ArrayList<Image> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.single_adapter_images_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        final Image image = images.get(position);
        try {
            // From Android Q the picture is loaded through its MediaStore Uri.
            Object source = image.path;
            // The path decides the lookup: image files get an image Uri, anything else a video
            // Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                source = MediaStoreUtils.isImageFile(image.path) ? MediaStoreUtils.findImageUri(context, image.path)
                        : MediaStoreUtils.findVideoUri(context, image.path);
            }
            // No disk cache and a 250x250 target keep each cell's load small. Any exception here
            // is swallowed, and binding goes on to the frame and click handlers.
            Glide.with(context).asBitmap().load(source).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().dontAnimate()
                    .placeholder(R.drawable.shape_placeholder_image).override(250, 250).into(holder.image);
        } catch (Exception e) {
        }
        holder.layout.setForeground(selectImages.contains(image)
                ? ContextCompat.getDrawable(context, R.drawable.picker_selected_frame) : null);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, since the bind's position can be stale after
                // inserts or moves.
                int at = holder.getAdapterPosition();
                // A tap on a selected image unselects it. remove uses equals, so the first entry
                // with the same path is removed.
                if (selectImages.remove(image)) {
                    notifyItemChanged(at);
                    if (unSelectListener != null) unSelectListener.onImageUnSelect(image, selectImages.size());
                    return;
                }
                if (isSingle && !selectImages.isEmpty()) {
                    // Single mode swaps: the old choice is dropped and reported with count 0, then
                    // the new one is added and reported with count 1.
                    Image previous = selectImages.remove(0);
                    notifyItemChanged(images.indexOf(previous));
                    if (unSelectListener != null) unSelectListener.onImageUnSelect(previous, 0);
                } else if (maxCount > 0 && selectImages.size() >= maxCount) {
                    return;
                }
                selectImages.add(image);
                notifyItemChanged(at);
                if (selectListener != null) selectListener.onImageSelect(image, selectImages.size());
            }
        });
        holder.zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The zoomed image joins the selection without the limit check and without the
                // select listener.
                if (!selectImages.contains(image)) selectImages.add(image);
                if (zoomListener != null) zoomListener.onImageZoom(image, holder.getAdapterPosition());
            }
        });
    }

    /**
     * Holds the cell's frame, whose foreground marks selection, the thumbnail and the zoom button.
     */
    static final class ImageViewHolder extends RecyclerView.ViewHolder {
        FrameLayout layout;
        ImageView image;
        View zoomOut;

        ImageViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.iv_layout);
            image = itemView.findViewById(R.id.iv_image);
            zoomOut = itemView.findViewById(R.id.image_zoom_out);
        }
    }

    public void setOnImageSelectListener(OnImageSelectListener listener) {
        this.selectListener = listener;
    }

    public void setOnImageUnSelectListener(OnImageUnSelectListener listener) {
        this.unSelectListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnImageZoomListener(OnImageZoomListener listener) {
        this.zoomListener = listener;
    }

    public interface OnImageSelectListener {
        void onImageSelect(Image image, int selectCount);
    }

    public interface OnImageUnSelectListener {
        void onImageUnSelect(Image image, int selectCount);
    }

    public interface OnItemClickListener {
    }

    public interface OnImageZoomListener {
        void onImageZoom(Image image, int position);
    }
}
