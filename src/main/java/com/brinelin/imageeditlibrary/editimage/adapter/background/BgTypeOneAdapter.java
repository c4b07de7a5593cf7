/*
 * Builds its list once, in the constructor, from the files of one folder, so images added later
 * show up only in a new adapter; the image background subclasses differ only in the folder they
 * pass. Row 0 is the "none" item and rows 1..n are the folder's files in name order. Thumbnails
 * are decoded on first bind and cached per row until release recycles them, after which the list
 * reports no rows.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.adapter.ImageItemHolder;
import com.brinelin.imageeditlibrary.editimage.common.strings.BackgroundAssets;
import com.brinelin.imageeditlibrary.editimage.fragment.BackgroundCallback;

import java.io.File;
import java.util.Arrays;

/**
 * The dream backgrounds: "none", then the images of the downloaded dream pack, by name. A tap
 * hands the image's path to the panel.
 */
public class BgTypeOneAdapter extends RecyclerView.Adapter<ImageItemHolder> {
    protected final BackgroundCallback listener;
    private final String[] paths;
    private Bitmap[] thumbs;
    public int selectedPosition;

    public BgTypeOneAdapter(Context context, BackgroundCallback listener) {
        this(BackgroundAssets.getDreamDir(context), listener);
    }

    protected BgTypeOneAdapter(String dir, BackgroundCallback listener) {
        this.listener = listener;
        // File.list returns null when the folder is missing or unreadable, and that becomes an
        // empty list; sorting fixes an order that File.list does not promise. Example: a.jpg and
        // b.jpg give paths [null, dir/a.jpg, dir/b.jpg], which is three rows, and slot 0 stays
        // null for "none", so picking it calls loadImage(0, null).
        String[] names = new File(dir).list();
        names = names == null ? new String[0] : names;
        Arrays.sort(names);
        paths = new String[names.length + 1];
        for (int i = 0; i < names.length; i++) {
            paths[i + 1] = new File(dir, names[i]).getPath();
        }
        thumbs = new Bitmap[paths.length];
    }


    @Override
    public ImageItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ImageItemHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(ImageItemHolder holder, final int position) {
        if (position == 0) {
            holder.image.setImageResource(R.drawable.background_none);
        } else {
            if (thumbs[position] == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at a quarter of each side, so a 1600x1200 file becomes a 400x300
                // thumbnail with a sixteenth of the pixels.
                options.inSampleSize = 4;
                thumbs[position] = BitmapFactory.decodeFile(paths[position], options);
            }
            holder.image.setImageBitmap(thumbs[position]);
        }
        holder.itemView.setBackgroundResource(position == selectedPosition ? R.drawable.shape_fliter_item_bg : 0);
        holder.image.setOnClickListener(v -> select(position));
    }

    private void select(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
        listener.loadImage(position, paths[position]);
    }

    @Override
    public int getItemCount() {
        return thumbs == null ? 0 : paths.length;
    }

    /** Selects "none": the panel fills with white. */
    public void selectDefault() {
        select(0);
    }

    public void release() {
        if (thumbs != null) {
            for (Bitmap thumb : thumbs) {
                if (thumb != null && !thumb.isRecycled()) {
                    thumb.recycle();
                }
            }
            thumbs = null;
        }
    }
}
