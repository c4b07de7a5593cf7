/*
 * Fills a folder list from the folders given to the constructor, setting a cover, name and count
 * text in each bind. The count wording depends on the list size and on whether the folder's name
 * equals the all_videos string. Row 0 also shows the favorite tag and, when the default-theme
 * preference is on, the album label. The cover is the first entry of the row's image list, loaded
 * by Glide with no disk cache. A tap stores the row's position in selectedPosition, redraws every
 * row and passes the tapped Folder to the listener set through setOnFolderSelectListener.
 */
package com.valsadex.funny.singleselector.adapter;

import static com.base.common.check.MediaStoreUtils.findImageUri;
import static com.base.common.check.MediaStoreUtils.findVideoUri;
import static com.base.common.check.MediaStoreUtils.isImageFile;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valsadex.funny.R;
import com.valsadex.funny.singleselector.ImageSelectionState;
import com.valsadex.funny.singleselector.entry.Folder;
import com.valsadex.funny.singleselector.entry.Image;

import java.util.ArrayList;

/**
 * Lists folders with a cover, a name and an item count. Row 0 always stands for favorites: its
 * count and cover come from ImageSelectionState.imageList, but its name still comes from the folder at index 0.
 */
public class ProductionFolderAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Folder> folders;

    int selectedPosition = 0;
    private boolean keepSelection;
    FolderSelectListener folderSelectListener;

    public ProductionFolderAdapter(Context context, ArrayList<Folder> folders, boolean keepSelection, int position) {
        this.context = context;
        this.folders = folders;
        inflater = LayoutInflater.from(context);
        this.keepSelection = keepSelection;

        // The position argument counts only when keepSelection is true; otherwise a new adapter
        // starts with row 0 selected.
        if (this.keepSelection) {
            selectedPosition = position;
        } else {
            selectedPosition = 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.single_adapter_folder, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        FolderViewHolder viewHolder = (FolderViewHolder) holder;
        final Folder folder = folders.get(position);
        ArrayList<Image> images;
        if (position == 0) {
            // The first entry shows the shared favorites list
            images = ImageSelectionState.imageList;

            // getBoolean returns true when the key has never been stored, so the album label shows
            // until the preference is set to false.
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("use_default_theme", true)) {
                viewHolder.albumText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.albumText.setVisibility(View.GONE);
            }
            viewHolder.favoriteTag.setVisibility(View.VISIBLE);

        } else {
            // Other rows use their own folder.images and hide both row-0 decorations. A recycled
            // holder that last showed row 0 would otherwise keep them visible.
            images = folder.images;
            viewHolder.albumText.setVisibility(View.GONE);
            viewHolder.favoriteTag.setVisibility(View.GONE);
        }
        viewHolder.name.setText(folder.name);

        // Three count cases: one item uses the singular word, two or more the plural word, and a
        // null or empty list shows the "none" text with no number. For example, a folder with 5
        // items shows "5 " followed by the more_picture string.
        if (images != null && !images.isEmpty()) {

            if (images.size() == 1) {
                if (folder.name.equals(context.getResources().getString(R.string.all_videos))) {
                    viewHolder.size.setText(images.size() + " " + context.getResources().getString(R.string.single_video));
                } else {
                    viewHolder.size.setText(images.size() + " " + context.getResources().getString(R.string.single_picture));
                }
                try {
                    // From Android 10 the cover path goes through findImageUri or findVideoUri,
                    // chosen by isImageFile; earlier versions load the path itself.
                    // DiskCacheStrategy.NONE stores nothing on disk, so each bind decodes the
                    // cover again from its source.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (isImageFile(images.get(0).path)) {
                            Glide.with(context).asBitmap().load(findImageUri(context, images.get(0).path)).diskCacheStrategy(DiskCacheStrategy.NONE).into(viewHolder.cover);
                        } else {
                            Glide.with(context).asBitmap().load(findVideoUri(context, images.get(0).path)).diskCacheStrategy(DiskCacheStrategy.NONE).into(viewHolder.cover);
                        }
                    } else {
                        Glide.with(context).asBitmap().load(images.get(0).path).diskCacheStrategy(DiskCacheStrategy.NONE).into(viewHolder.cover);
                    }
                } catch (Exception e) {

                }
            } else {
                if (folder.name.equals(context.getResources().getString(R.string.all_videos))) {
                    viewHolder.size.setText(images.size() + " " + context.getResources().getString(R.string.more_video));
                } else {
                    viewHolder.size.setText(images.size() + " " + context.getResources().getString(R.string.more_picture));
                }
                // Same cover loading as the single-item branch; only the count word differs.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (isImageFile(images.get(0).path)) {
                            Glide.with(context).asBitmap().load(findImageUri(context, images.get(0).path)).diskCacheStrategy(DiskCacheStrategy.NONE).into(viewHolder.cover);
                        } else {
                            Glide.with(context).asBitmap().load(findVideoUri(context, images.get(0).path)).diskCacheStrategy(DiskCacheStrategy.NONE).into(viewHolder.cover);
                        }
                    } else {
                        Glide.with(context).asBitmap().load(images.get(0).path).diskCacheStrategy(DiskCacheStrategy.NONE).into(viewHolder.cover);
                    }
                } catch (Exception e) {

                }
            }
        } else {
            if (folder.name.equals(context.getResources().getString(R.string.all_videos))) {
                viewHolder.size.setText(context.getResources().getString(R.string.none_video));
            } else {
                viewHolder.size.setText(context.getResources().getString(R.string.none_picture));
            }
            // Clears a cover left over from a recycled row, and cancels its load if still pending.
            Glide.with(context).clear(viewHolder.cover);
            viewHolder.cover.setImageBitmap(null);
        }

        // The folder is captured at bind time, but the position is read at tap time with
        // getAdapterPosition. That call returns NO_POSITION (-1) if the row is no longer in the
        // adapter. notifyDataSetChanged then redraws every row.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = viewHolder.getAdapterPosition();
                notifyDataSetChanged();
                if (folderSelectListener != null) {
                    folderSelectListener.onFolderSelected(folder);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null folder list shows no rows instead of failing.
        if (folders == null) {
            return 0;
        } else {
            return folders.size();
        }
    }

    public void setOnFolderSelectListener(FolderSelectListener folderSelectListener) {
        this.folderSelectListener = folderSelectListener;
    }

    /**
     * Callback for row taps; it receives the Folder bound to the tapped row, not its position.
     */
    public interface FolderSelectListener {
        void onFolderSelected(Folder folder);
    }

    /**
     * Looks up the five row views once when the holder is created; binds only change their content
     * and visibility.
     */
    static final class FolderViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView name;
        TextView size;
        LinearLayout albumText;
        ImageView favoriteTag;

        public FolderViewHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.iv_image);
            name = (TextView) view.findViewById(R.id.tv_folder_name);
            size = (TextView) view.findViewById(R.id.tv_folder_size);
            albumText = (LinearLayout) view.findViewById(R.id.album_text);
            favoriteTag = (ImageView) view.findViewById(R.id.favorite_tag);

        }

    }

}
