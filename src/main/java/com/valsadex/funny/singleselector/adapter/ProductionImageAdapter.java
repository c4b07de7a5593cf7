/*
 * Drives a media grid whose images list mixes date headers (viewType 0) and media cells (viewType
 * 1). LoadImagesTask builds and assigns that list along with startTime, endTime and loadFinished.
 * onCreateViewHolder inflates a header or a cell by view type. onBindViewHolder either formats the
 * header date or hands the cell to bindImage, which loads a 200x200 thumbnail, sets the video
 * overlay and duration, wires taps and reapplies the selected look. A long press turns on
 * selectMode, after which taps toggle membership in selectedImages instead of reporting a
 * position. Every toggle reports the new count through OnItemLongClickListener.
 */
package com.valsadex.funny.singleselector.adapter;

import static com.base.common.check.MediaStoreUtils.findImageUri;
import static com.base.common.check.MediaStoreUtils.findVideoUri;
import static com.base.common.check.MediaStoreUtils.isImageFile;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valsadex.funny.R;
import com.valsadex.funny.singleselector.entry.Image;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

public class ProductionImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Package-private so LoadImagesTask, in the same package, can use it for its dialog and
     * broadcasts.
     */
    Context context;

    /**
     * Millisecond timestamps that LoadImagesTask writes around each build; endTime minus startTime
     * is the load time.
     */
    long startTime;
    long endTime;
    private SimpleDateFormat timeFormat;

    /**
     * Items are matched with contains, that is Image.equals, so a selection follows the item
     * rather than its row.
     */
    public ArrayList<Image> selectedImages = new ArrayList<>();
    public boolean selectMode;
    public ArrayList<Image> images;
    /**
     * Set from outside; bindImage only reads it, and null means no positions.
     */
    public ArrayList<Integer> selectedPositions;

    private LayoutInflater inflater;
    /**
     * Starts true. LoadImagesTask sets it to true when a build ends and shows its progress dialog
     * only while it is true.
     */
    public boolean loadFinished = true;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    private Random random = new Random();

    public ProductionImageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // Example: a duration of 83,000 ms formats as "01:23". Only minutes within the hour are
        // shown, so 3,725,000 ms shows "02:05".
        timeFormat = new SimpleDateFormat("mm:ss");
        // Durations are formatted as elapsed time, so no zone offset may apply
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public int getItemViewType(int position) {
        // Relies on the values LoadImagesTask assigns: 0 for headers, 1 for media. Any other value
        // gets the media layout in onCreateViewHolder.
        return images.get(position).viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            final View header = inflater.inflate(R.layout.time_header_view, parent, false);
            return new TimeHeaderViewHolder(header);
        } else {
            final View image = inflater.inflate(R.layout.production_adapter_images_item, parent, false);
            return new ImageViewHolder(image);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Guards a bind that comes before any list is assigned or while the list is empty.
        if (images == null || images.size() <= 0) {
            return;
        }
        final Image image = images.get(position);
        // Routing by view type matters because TimeHeaderViewHolder extends ImageViewHolder, so an
        // instanceof ImageViewHolder test alone would also accept header holders.
        if (getItemViewType(position) == 0) {
            if (holder instanceof TimeHeaderViewHolder) {
                // 0x8F000000 is black at about 56% opacity (143/255) for the default theme, and
                // 0xFF8E8E8E is opaque grey otherwise. The Roboto typeface is loaded from assets
                // on each header bind.
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("use_default_theme", true)) {
                    ((TimeHeaderViewHolder) holder).header.setTextColor(0x8F000000);
                } else {
                    ((TimeHeaderViewHolder) holder).header.setTextColor(0xFF8E8E8E);
                }
                ((TimeHeaderViewHolder) holder).adContainer.setVisibility(View.GONE);
                ((TimeHeaderViewHolder) holder).divider.setVisibility(View.GONE);
                ((TimeHeaderViewHolder) holder).header.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                int year = Calendar.getInstance().get(Calendar.YEAR);
                // headerText comes from LoadImagesTask's "MMM dd yyyy" pattern, so splitting on
                // spaces gives month, day and year at indexes 0 to 2.
                String headerSource = image.headerText;
                if (headerSource != null) {
                    // Dates of the current year are shown without the year
                    String[] sourceArr = headerSource.split(" ");
                    if (sourceArr[2].equals(String.valueOf(year))) {
                        ((TimeHeaderViewHolder) holder).header.setText(capitalize(sourceArr[0]) + " " + sourceArr[1]);
                    } else {
                        ((TimeHeaderViewHolder) holder).header.setText(capitalize(headerSource));
                    }
                }
            }
        } else {
            if (holder instanceof ImageViewHolder) {
                bindImage(image, holder, position);
            }
        }
    }

    /**
     * Upper-cases only an ASCII a-z first character by shifting it by 'A' - 'a' (-32), so "mar"
     * becomes "Mar"; any other first character is left as is.
     */
    private static String capitalize(String str) {
        char[] arr = str.toCharArray();
        if (arr[0] >= 'a' && arr[0] <= 'z') {
            arr[0] += 'A' - 'a';
        }

        return new String(arr);
    }


    /**
     * Binds one image cell. Because holders are recycled, the selection marks and video overlay
     * are reset on every bind, and then the selected look is reapplied for positions in
     * selectedPositions and for items held in selectedImages.
     */
    private void bindImage(final Image image, RecyclerView.ViewHolder holder, final int position) {

        // A null path skips the load, and the overlay section below then hides the video parts.
        String path = image.path;
        if (((ImageViewHolder) holder).thumbnail != null && path != null) {
            try {
                    // override(200, 200) decodes at 200x200 pixels whatever the view size,
                    // centerCrop fills the cell, and the placeholder shows until the bitmap
                    // arrives. The RESOURCE disk cache keeps the resized result, so rebinding the
                    // same item can skip decoding the source.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (isImageFile(path)) {
                            Glide.with(context)
                                    .asBitmap()
                                    .load(findImageUri(context, path))
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .centerCrop()
                                    .dontAnimate()
                                    .placeholder(R.drawable.placeholder_image)
                                    .override(200, 200)
                                    .thumbnail(0.1f)
                                    .into(((ImageViewHolder) holder).thumbnail);
                        } else {
                            Glide.with(context)
                                    .asBitmap()
                                    .load(findVideoUri(context, path))
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .centerCrop()
                                    .dontAnimate()
                                    .placeholder(R.drawable.placeholder_image)
                                    .override(200, 200)
                                    .thumbnail(0.1f)
                                    .into(((ImageViewHolder) holder).thumbnail);
                        }
                    } else {
                        Glide.with(context)
                                
                                    .asBitmap()
                                    .load(path)
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .centerCrop()
                                    .dontAnimate()
                                    .placeholder(R.drawable.placeholder_image)
                                    .override(200, 200)
                                    .thumbnail(0.1f)
                                    .into(((ImageViewHolder) holder).thumbnail);
                    }
            } catch (Exception e) {

            }
        }
        // Reset first so a recycled holder that was selected at another position starts
        // unselected; the end of bindImage reapplies the selection for this item.
        if (((ImageViewHolder) holder).selectIcon != null) {
            ((ImageViewHolder) holder).selectIcon.setVisibility(View.GONE);
        }

        if (((ImageViewHolder) holder).maskView != null) {
            ((ImageViewHolder) holder).maskView.setVisibility(View.GONE);
        }

        // Non-image paths show the overlay, the play icon and the duration. Images and null paths
        // hide them and blank the duration, undoing an earlier video bind on the same holder.
        if (path != null) {
            if (!isImageFile(path)) {
                long duration = image.duration;
                if (((ImageViewHolder) holder).videoBg != null) {
                    ((ImageViewHolder) holder).videoBg.setVisibility(View.VISIBLE);
                }
                if (((ImageViewHolder) holder).duration != null) {
                    ((ImageViewHolder) holder).duration.setText(timeFormat.format(new Date(duration)));
                }
                if (((ImageViewHolder) holder).videoIcon != null) {
                    ((ImageViewHolder) holder).videoIcon.setVisibility(View.VISIBLE);
                }
            } else {
                if (((ImageViewHolder) holder).videoBg != null) {
                    ((ImageViewHolder) holder).videoBg.setVisibility(View.GONE);
                }
                if (((ImageViewHolder) holder).duration != null) {
                    ((ImageViewHolder) holder).duration.setText("");
                }
                if (((ImageViewHolder) holder).videoIcon != null) {
                    ((ImageViewHolder) holder).videoIcon.setVisibility(View.GONE);
                }
            }
        } else {
            if (((ImageViewHolder) holder).videoBg != null) {
                ((ImageViewHolder) holder).videoBg.setVisibility(View.GONE);
            }
            if (((ImageViewHolder) holder).duration != null) {
                ((ImageViewHolder) holder).duration.setText("");
            }
            if (((ImageViewHolder) holder).videoIcon != null) {
                ((ImageViewHolder) holder).videoIcon.setVisibility(View.GONE);
            }
        }
        // Listeners are replaced on every bind and capture this bind's image, so a tap acts on the
        // item most recently bound to the holder.
        if (((ImageViewHolder) holder).itemView != null) {
            ((ImageViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In select mode a tap toggles the item, reports the new count and updates
                    // only this holder. Outside select mode the tap reports the position read at
                    // tap time.
                    if (selectMode) {
                        if (selectedImages.contains(image)) {
                            selectedImages.remove(image);
                            if (onItemLongClickListener != null) {
                                onItemLongClickListener.onItemLongClick(selectedImages.size());
                            }
                            setItemSelected(((ImageViewHolder) holder), false);
                        } else {
                            selectedImages.add(image);
                            if (onItemLongClickListener != null) {
                                onItemLongClickListener.onItemLongClick(selectedImages.size());
                            }
                            setItemSelected(((ImageViewHolder) holder), true);
                        }
                    } else {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(holder.getAdapterPosition());
                        }
                    }
                }
            });
            ((ImageViewHolder) holder).itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Each long press enters select mode and toggles the item as a select-mode tap
                    // does. Returning true consumes the press, so no click follows it.
                    selectMode = true;
                    if (selectedImages.contains(image)) {
                        selectedImages.remove(image);
                        if (onItemLongClickListener != null) {
                            onItemLongClickListener.onItemLongClick(selectedImages.size());
                        }
                        setItemSelected(((ImageViewHolder) holder), false);
                    } else {
                        selectedImages.add(image);
                        if (onItemLongClickListener != null) {
                            onItemLongClickListener.onItemLongClick(selectedImages.size());
                        }
                        setItemSelected(((ImageViewHolder) holder), true);
                    }
                    return true;
                }
            });
        }
        // The selected look is restored on rebind from selectedPositions and from the items held
        // in selectedImages.
        if (selectedImages.contains(image)) {
            setItemSelected(((ImageViewHolder) holder), true);
        }
        // A row also shows as selected when its position is in selectedPositions, even if its item
        // is not in selectedImages. These positions index the images list, headers included.
        if (selectedPositions != null) {
            int count = selectedPositions.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    if (position == selectedPositions.get(i)) {
                        setItemSelected(((ImageViewHolder) holder), true);
                    }
                }
            }
        }
    }

    /**
     * Shows or hides selectIcon and maskView together.
     */
    private static void setItemSelected(ImageViewHolder holder, boolean isSelected) {
        if (isSelected) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.maskView.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
            holder.maskView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        if (images == null) {
            return 0;
        } else {
            return images.size();
        }
    }

    /**
     * Only empties selectedImages. selectMode stays as it is, selectedPositions is untouched and
     * no rows are redrawn, so the caller must notify the adapter to clear the marks on screen.
     */
    public final void clearSelection() {
        if (selectedImages != null && selectedImages.size() > 0) {
            selectedImages.clear();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Called after every selection toggle, from select-mode taps as well as long presses, with the
     * size of selectedImages after the change.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(int selectedCount);
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        View maskView;
        ImageView selectIcon;
        ImageView thumbnail;
        TextView duration;
        ImageView videoIcon;
        View videoBg;

        public ImageViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.iv_image);
            selectIcon = view.findViewById(R.id.select_icon);
            maskView = view.findViewById(R.id.mask_view);
            duration = view.findViewById(R.id.video_duration);
            videoIcon = view.findViewById(R.id.video_icon);
            videoBg = view.findViewById(R.id.video_bg);
        }
    }

    /**
     * Extends ImageViewHolder, so the base view lookups also run on the header layout. Each header
     * bind hides adContainer and divider.
     */
    static final class TimeHeaderViewHolder extends ImageViewHolder {
        TextView header;
        View divider;
        LinearLayout adLayout;
        FrameLayout adContainer;

        public TimeHeaderViewHolder(View view) {
            super(view);
            header = (TextView) view.findViewById(R.id.tv_time_header);
            adContainer = (FrameLayout) view.findViewById(R.id.frame_ad_layout);
            adLayout = (LinearLayout) view.findViewById(R.id.ad_layout);
            divider = view.findViewById(R.id.divider);
        }
    }

}
