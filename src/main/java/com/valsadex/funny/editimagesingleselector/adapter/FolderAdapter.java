/*
 * Lists image folders in a RecyclerView, each row showing the folder name, a picture count with a
 * singular or plural label, the first image as a thumbnail, and a check icon on the selected row.
 * selectedPosition holds the selected row. A row click updates it, rebinds every row so only that
 * row shows the icon, and then passes the folder to the FolderSelectListener if one is set.
 * Thumbnails load through Glide, using a MediaStore content Uri on Android Q and above and the raw
 * path below that; load errors are swallowed.
 */
package com.valsadex.funny.editimagesingleselector.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.check.MediaStoreUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valsadex.funny.editimagesingleselector.R;
import com.valsadex.funny.editimagesingleselector.entry.Image;
import com.valsadex.funny.editimagesingleselector.entry.ImageFolder;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference from the constructor; a null list is reported as zero rows by
     * getItemCount.
     */
    private ArrayList<ImageFolder> folders;
    private LayoutInflater inflater;
    private Context context;
    FolderSelectListener listener;
    /**
     * Starts at 0 as an int field default, so the first folder shows the check icon until a row is
     * clicked.
     */
    int selectedPosition;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.edit_single_adapter_folder, parent, false);
        return new FolderViewHolder(view);
    }

    /**
     * Constructor
     *
     * @param context Context
     * @param list folders
     */
    public FolderAdapter(Context context, ArrayList<ImageFolder> list) {
        this.context = context;
        folders = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        if (folders == null) {
            return 0;
        }
        return folders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int i) {
        FolderViewHolder holder = ((FolderViewHolder) viewholder);
        final ImageFolder folder = folders.get(i);
        List<Image> images = folder.images;
        holder.nameView.setText(folder.name);
        // The icon is set on every bind, so a recycled row never keeps a previous row's selection
        // mark.
        holder.selectIcon.setVisibility(selectedPosition == i ? View.VISIBLE : View.GONE);
        // A null or empty image list shows the no-picture text and clears the thumbnail, so a
        // recycled row does not keep another folder's picture.
        if (images == null || images.isEmpty()) {
            holder.sizeView.setText(context.getResources().getString(R.string.none_picture));
            holder.thumbnail.setImageBitmap(null);
        } else {
            // The one-image and many-image branches differ only in the label string, and both load
            // images.get(0) as the thumbnail. Example: 3 images gives "3 " followed by the
            // more_picture string.
            if (images.size() == 1) {
                holder.sizeView.setText(
                    String.valueOf(images.size()) + " " + context.getResources()
                        .getString(R.string.single_picture));
                try {
                    // On Q and above the first image's path is resolved through MediaStore, and
                    // isImageFile picks between the image and video lookup.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // 图片
                        if (MediaStoreUtils.isImageFile(images.get(0).path)) {
                            Glide.with(context)
                                .asBitmap()
                                .load(MediaStoreUtils.findImageUri(context, images.get(0).path))
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(holder.thumbnail);
                        }
                        // 视频
                        else {
                            Glide.with(context)
                                .asBitmap()
                                .load(MediaStoreUtils.findVideoUri(context, images.get(0).path))
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(holder.thumbnail);
                        }
                    } else {
                        Glide.with(context)
                            .asBitmap()
                            .load(images.get(0).path)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(holder.thumbnail);
                    }
                } catch (Exception ignore) {

                }
            } else {
                holder.sizeView.setText(
                    String.valueOf(images.size()) + " " + context.getResources()
                        .getString(R.string.more_picture));
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // 图片
                        if (MediaStoreUtils.isImageFile(images.get(0).path)) {
                            Glide.with(context)
                                .asBitmap()
                                .load(MediaStoreUtils.findImageUri(context, images.get(0).path))
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(holder.thumbnail);
                        }
                        // 视频
                        else {
                            Glide.with(context)
                                .asBitmap()
                                .load(MediaStoreUtils.findVideoUri(context, images.get(0).path))
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(holder.thumbnail);
                        }
                    } else {
                        Glide.with(context)
                            .asBitmap()
                            .load(images.get(0).path)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(holder.thumbnail);
                    }
                } catch (Exception ignore) {

                }
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current adapter position is read at click time, not the bound index
                // i, which can be out of date if items moved without a rebind.
                selectedPosition = viewholder.getAdapterPosition();
                // A full rebind is used so the previously selected row hides its icon as well as
                // the new row showing it.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onFolderSelected(folder);
                }
            }
        });
    }

    /**
     * Caches the four row views, looked up once per inflated row.
     */
    static final class FolderViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        ImageView selectIcon;

        TextView nameView;
        TextView sizeView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_image);
            selectIcon = (ImageView) itemView.findViewById(R.id.iv_select);
            nameView = (TextView) itemView.findViewById(R.id.tv_folder_name);
            sizeView = (TextView) itemView.findViewById(R.id.tv_folder_size);
        }
    }

    public void setOnFolderSelectListener(FolderSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the clicked folder after selectedPosition has been updated and the rows notified.
     */
    public interface FolderSelectListener {
        void onFolderSelected(ImageFolder folder);
    }
}
