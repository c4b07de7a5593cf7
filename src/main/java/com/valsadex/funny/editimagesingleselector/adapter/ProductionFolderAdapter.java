/*
 * Binds a list of image folders to RecyclerView rows, showing each folder's name, a count label, a
 * thumbnail of its first image and a check icon on the selected row. The constructor fixes the
 * starting selected position, onCreateViewHolder inflates rows into FolderViewHolder, and
 * onBindViewHolder fills them and installs a click handler. A click updates the shared
 * selectedPosition, rebinds every row so only one check shows, then hands the folder to the
 * registered OnFolderSelectListener.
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

/**
 * 图片文件夹列表数据适配器
 */
public class ProductionFolderAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ImageFolder> folders;
    /**
     * Only read in the constructor, to decide whether the passed index is used.
     */
    private boolean hasSelection;
    /**
     * Row index that shows the check icon; package-visible and changed by row clicks.
     */
    int selectedPosition = 0;
    OnFolderSelectListener folderSelectListener;

    public interface OnFolderSelectListener {
        void onFolderSelected(ImageFolder folder);
    }

    /**
     * With hasSelection false the index is ignored and row 0 starts checked; e.g. (ctx, list,
     * true, 3) checks row 3, while (ctx, list, false, 3) checks row 0. The folders list is kept by
     * reference, so later changes to it appear after a notify call.
     */
    public ProductionFolderAdapter(Context context, ArrayList<ImageFolder> folders, boolean hasSelection, int index) {
        this.context = context;
        this.folders = folders;
        this.inflater = LayoutInflater.from(context);
        this.hasSelection = hasSelection;
        if (this.hasSelection) {
            selectedPosition = index;
        } else {
            selectedPosition = 0;
        }
    }

    @Override
    public int getItemCount() {
        // A null folder list counts as empty instead of failing.
        return null == folders ? 0 : folders.size();
    }

    public void setOnFolderSelectListener(OnFolderSelectListener listener) {
        this.folderSelectListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.edit_single_adapter_folder, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FolderViewHolder folderHolder = (FolderViewHolder) holder;
        final ImageFolder folder = folders.get(position);
        ArrayList<Image> images = folder.images;
        folderHolder.folderName.setText(folder.name);

        // Both branches set visibility because holders are recycled; a row that once showed the
        // check must hide it again.
        if (selectedPosition == position) {
            folderHolder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            folderHolder.selectIcon.setVisibility(View.GONE);
        }

        if (null != images && !images.isEmpty()) {
            // Exactly one item uses the singular string and more use the plural one; e.g. 5 images
            // give "5 " followed by the plural label.
            if (images.size() == 1) {
                folderHolder.folderSize.setText(images.size() + " " + context.getResources().getString(R.string.single_picture));
                try {
                    // From Android Q on, the first item's path is resolved to a MediaStore content
                    // URI, as an image or else as a video, before Glide decodes it as a bitmap;
                    // older versions load the path directly. Nothing is written to Glide's disk
                    // cache.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (MediaStoreUtils.isImageFile(images.get(0).path)) {
                            Glide.with(context).asBitmap().load(MediaStoreUtils.findImageUri(context, images.get(0).path))
                                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(folderHolder.image);
                        } else {
                            Glide.with(context).asBitmap().load(MediaStoreUtils.findVideoUri(context, images.get(0).path))
                                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(folderHolder.image);
                        }
                    } else {
                        Glide.with(context).asBitmap().load(images.get(0).path)
                                .diskCacheStrategy(DiskCacheStrategy.NONE).into(folderHolder.image);
                    }

                } catch (Exception e) {
                }
            } else {
                // Same thumbnail loading as the single-image case; only the count label differs.
                folderHolder.folderSize.setText(images.size() + " " + context.getResources().getString(R.string.more_picture));
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (MediaStoreUtils.isImageFile(images.get(0).path)) {
                            Glide.with(context).asBitmap().load(MediaStoreUtils.findImageUri(context, images.get(0).path))
                                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(folderHolder.image);
                        } else {
                            Glide.with(context).asBitmap().load(MediaStoreUtils.findVideoUri(context, images.get(0).path))
                                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(folderHolder.image);
                        }
                    } else {
                        Glide.with(context).asBitmap().load(images.get(0).path)
                                .diskCacheStrategy(DiskCacheStrategy.NONE).into(folderHolder.image);
                    }

                } catch (Exception e) {
                }
            }
        } else {
            // A null or empty image list shows the empty label and clears the thumbnail, so a
            // recycled row does not keep another folder's picture.
            folderHolder.folderSize.setText(context.getResources().getString(R.string.none_picture));
            folderHolder.image.setImageBitmap(null);
        }

        // 点击事件
        folderHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 记录选中的位置，刷新列表，让当前选中的item勾选
                selectedPosition = folderHolder.getAdapterPosition();
                // Rebinds every row so the previously checked row hides its icon.
                notifyDataSetChanged();
                if (null != folderSelectListener)
                    folderSelectListener.onFolderSelected(folder);// 将选中Item的数据回调到外部
            }
        });
    }

    /**
     * Caches the four views of one folder row, looked up once when the row is inflated.
     */
    static final class FolderViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView selectIcon;
        TextView folderName;
        TextView folderSize;

        public FolderViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_image);
            selectIcon = (ImageView) itemView.findViewById(R.id.iv_select);
            folderName = (TextView) itemView.findViewById(R.id.tv_folder_name);
            folderSize = (TextView) itemView.findViewById(R.id.tv_folder_size);
        }
    }
}
