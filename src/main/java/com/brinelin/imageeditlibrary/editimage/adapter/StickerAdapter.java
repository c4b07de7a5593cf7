/*
 * Lists sticker images and hands the tapped one to the owning StirckerFragment through addSticker.
 * loadStickers fills stickerPaths from one of three sources and sets isAssetSource and
 * isCustomSource, which onBindViewHolder reads to choose how Glide loads each path, so the flags
 * always describe the most recent load. In the custom source, slot 0 is an add button and the
 * other slots are user-added images whose paths are kept both in
 * StirckerFragment.customStickerPaths and in default SharedPreferences under
 * "custom_sticker_path"; a long press deletes one from both. selectedPosition marks the
 * highlighted item, and each change triggers a full rebind.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.check.MediaStoreUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinelin.imageeditlibrary.R;
import com.valsadex.funny.editimagesingleselector.util.DensityUtils;
import com.brinelin.imageeditlibrary.editimage.fragment.StirckerFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplies the activity for Glide, preferences and dialogs, and receives the chosen sticker.
     */
    private StirckerFragment fragment;
    /**
     * Its contents depend on the last loadStickers source: asset-relative paths, custom image
     * paths after an empty slot 0, or absolute file paths.
     */
    public List<String> stickerPaths = new ArrayList<>();

    public StickerAdapter(StirckerFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public int getItemCount() {
        return stickerPaths.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every item uses the same view type, so the viewType argument is ignored when creating
        // holders.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sticker_item, parent, false);
        return new ImageHolder(view);
    }

    /**
     * Both flags true means the custom source, asset flag alone means assets, and both false means
     * a plain folder.
     */
    public boolean isAssetSource = false;
    public boolean isCustomSource = false;
    public int selectedPosition = -1; // 当前选中的位置

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageHolder imageHolder = (ImageHolder) holder;
        String stickerPath = stickerPaths.get(position);

        // 根据选中状态设置背景
        if (selectedPosition == position) {
            holder.itemView.setBackgroundResource(R.drawable.shape_fliter_item_bg);
        } else {
            holder.itemView.setBackgroundResource(0);
        }

        if (isAssetSource) {
            try {
                if (isCustomSource) {
                    // Slot 0 holds the empty placeholder added by loadStickers, so the add icon is
                    // shown instead of loading its path.
                    if (position == 0) {
                        Glide.with(fragment.getActivity()).load(R.drawable.ic_add_sticker)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .dontAnimate()
                                .placeholder(R.drawable.sticker_place_holder_icon)
                                .into(imageHolder.stickerImage);
                    } else {
                        // On Android 10 and later, a custom path is resolved to a content Uri
                        // through MediaStoreUtils.findImageUri before loading; older versions load
                        // the path directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Glide.with(fragment.getActivity()).load(MediaStoreUtils.findImageUri(fragment.getActivity(), stickerPath))
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .dontAnimate()
                                    .placeholder(R.drawable.sticker_place_holder_icon)
                                    .into(imageHolder.stickerImage);

                        } else {

                            Glide.with(fragment.getActivity()).load(stickerPath)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .dontAnimate()
                                    .placeholder(R.drawable.sticker_place_holder_icon)
                                    .into(imageHolder.stickerImage);
                        }
                    }
                } else {
                    Glide.with(fragment.getActivity())
                            .load(Uri.parse("file:///android_asset/" + stickerPath))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate()
                            .placeholder(R.drawable.sticker_place_holder_icon)
                            .into(imageHolder.stickerImage);

                }
            } catch (Exception e) {

            }
        } else {
            try {
                // Folder source: the absolute file path is loaded directly, and any exception is
                // dropped, leaving the item unchanged.
                Glide.with(fragment.getActivity()).load(stickerPath)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .placeholder(R.drawable.sticker_place_holder_icon)
                        .into(imageHolder.stickerImage);
            } catch (Exception e) {

            }
        }

        if (imageHolder.stickerImage != null) {
            imageHolder.stickerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The add slot calls addSticker with the flag true and is never
                        // highlighted.
                        if (isCustomSource && position == 0) {
                            if (fragment != null) {
                                fragment.addSticker(stickerPath, true);
                            }
                            return;
                        }
                        // Highlight first, then hand the sticker to the fragment with the flag
                        // false.
                        selectedPosition = position; // 更新选中位置
                        notifyDataSetChanged(); // 刷新列表
                        if (fragment != null) {
                            fragment.addSticker(stickerPath, false);
                        }
                    } catch (Exception e) {

                    }

                }
            });
            // Only real custom stickers can be deleted; every other item has its long-click
            // listener cleared, since a recycled holder may still carry one from an earlier bind.
            if (isCustomSource && position != 0) {
                imageHolder.stickerImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        View dialogView = View.inflate(fragment.getActivity(), R.layout.dialog_sticker_delete, null);
                        TextView cancel = dialogView.findViewById(R.id.cancel);
                        TextView delete = dialogView.findViewById(R.id.delete);

                        final Dialog dialog = new Dialog(fragment.getActivity());
                        dialog.setContentView(dialogView);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                        // Looks up the platform title divider by name and makes it transparent
                        // when the dialog has one.
                        View titleDividerId = dialog.findViewById(fragment.getActivity().getResources().getIdentifier("android:id/titleDivider", null, null));
                        if (titleDividerId != null) {
                            titleDividerId.setBackgroundColor(Color.TRANSPARENT);
                        }
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Uses the position captured at bind time; notifyDataSetChanged
                                // below rebinds all items, so later deletes get fresh positions.
                                String path = stickerPaths.get(position);
                                // Removes the path from the shared set and saves the whole set
                                // back, so the deletion survives a reload.
                                StirckerFragment.customStickerPaths.remove(path);
                                PreferenceManager.getDefaultSharedPreferences(fragment.getActivity())
                                        .edit()
                                        .putStringSet("custom_sticker_path", StirckerFragment.customStickerPaths)
                                        .apply();

                                // The list entry is removed after the preference write; the add
                                // slot at index 0 is never removed here because its long press is
                                // disabled.
                                stickerPaths.remove(position);
                                notifyDataSetChanged();
                                // The hint is shown again once no custom stickers remain.
                                if (StirckerFragment.customStickerPaths.isEmpty()) {
                                    fragment.addCustomStickerTip.setVisibility(View.VISIBLE);
                                } else {
                                    fragment.addCustomStickerTip.setVisibility(View.GONE);
                                }
                            }
                        });
                        try {
                            dialog.show();
                            Window dialogWindow = dialog.getWindow();
                            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                            // The dialog is 330dp wide, converted to pixels and rounded, with its
                            // height wrapped to the content.
                            lp.width = Math.round(DensityUtils.dpToPx(fragment.getActivity(), 330.0F));// 定义宽度
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            lp.gravity = Gravity.CENTER_VERTICAL;
                            dialog.setCancelable(true);
                            // Back dismisses the dialog, but touches outside it do not.
                            dialog.setCanceledOnTouchOutside(false);
                            dialogWindow.setAttributes(lp);
                        } catch (Exception e) {

                        }

                        // Returning true consumes the long press, so the click listener does not
                        // also fire.
                        return true;
                    }
                });
            } else {
                imageHolder.stickerImage.setOnLongClickListener(null);
            }
        }
    }

    /**
     * 如果是asset文件夹中的图片，请传入直接包含图片的文件夹名，如 sticker,而不是 assets://
     *
     * @param source 0 为自定义贴图，1 为 assets 文件夹中的图片，其他为本地文件夹中的图片
     */
    public final void loadStickers(String path, int source) {
        // Old entries are cleared first, and each branch ends at the single notifyDataSetChanged
        // below.
        stickerPaths.clear();
        if (source == 0) { //自定义的贴图，无法获取到配置的数据来源路径
            isAssetSource = true;
            isCustomSource = true;
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
            HashSet<String> set = (HashSet<String>) pref.getStringSet("custom_sticker_path", null);
            if (set != null) {
                // Copied before iterating, because the set returned by getStringSet must not be
                // changed in place.
                set = new HashSet<>(set);
                // The empty first entry is the add-button slot; the else branch adds it too, so
                // slot 0 exists even with nothing saved.
                stickerPaths.add("");
                Iterator<String> iterator = set.iterator();
                while (iterator.hasNext()) {
                    String element = iterator.next();
                    // Entries whose files are gone are dropped from both the list and the saved
                    // set. For example, saved {a, b} with b deleted gives the list ["", a] and
                    // saves {a}.
                    if (MediaStoreUtils.fileExists(fragment.getActivity(), element)) {
                        stickerPaths.add(element);
                    } else {
                        iterator.remove();
                    }
                }
                PreferenceManager.getDefaultSharedPreferences(fragment.getActivity())
                        .edit().putStringSet("custom_sticker_path", set).apply();
            } else {
                stickerPaths.add("");
            }

        } else if (source == 1) {
            isAssetSource = true;
            isCustomSource = false;
            // A fixed set of 20 asset names; every entry is expected to exist under the given
            // asset folder.
            String[] imgsName = new String[]{
                    "A01.png",
                    "A02.png",
                    "A03.png",
                    "A04.png",
                    "A05.png",
                    "A06.png",
                    "A07.png",
                    "A08.png",
                    "A09.png",
                    "A10.png",

                    "B01.png",
                    "B02.png",
                    "B03.png",
                    "B04.png",
                    "B05.png",

                    "C01.png",
                    "C02.png",
                    "C03.png",
                    "C04.png",
                    "C05.png",
            };
            // The folder name is joined with each file name; for example, "sticker" gives
            // "sticker/A01.png", which binding then turns into an asset URI.
            String prefix = path + "/";
            for (int i = 0; i < imgsName.length; i++) {
                stickerPaths.add(prefix + imgsName[i]);
            }
        } else {
            isAssetSource = false;
            isCustomSource = false;
            try {
                // A path that is missing or is not a directory leaves the list empty. If listFiles
                // returns null, the exception is swallowed and the list also stays empty, and the
                // file order is whatever listFiles returns.
                File file = new File(path);
                if (file.exists() && file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files.length > 0) {
                        for (File file1 : files) {
                            stickerPaths.add(file1.getAbsolutePath());
                        }
                    }
                }
            } catch (Exception e) {

            }

        }


        notifyDataSetChanged();
    }

    /**
     * Holds the single image view that each binding loads and attaches click handlers to.
     */
    public class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView stickerImage;

        public ImageHolder(View itemView) {
            super(itemView);
            stickerImage = (ImageView) itemView.findViewById(R.id.img);
        }
    }

    // 清除选中项
    public final void clearSelection() {
        // Always rebinds, even when nothing was selected.
        selectedPosition = -1;
        notifyDataSetChanged();
    }
}
