/*
 * Lists frame textures straight from FrameHelper.TEXTURES, one row per entry, with row 0 drawn as
 * the "none" image instead of its entry. A tap marks the row, redraws all rows and passes only the
 * row number to the fragment's applyFrameOptimization, the same call the shape list makes.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.shape;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.adapter.ImageItemHolder;
import com.brinelin.imageeditlibrary.editimage.fragment.FrameFragment;
import com.brinelin.imageeditlibrary.editimage.view.FrameHelper;

/**
 * The frame textures: "none", then FrameHelper's textures. A tap shows the texture as the frame.
 */
public class TextureAdapter extends RecyclerView.Adapter<ImageItemHolder> {
    public FrameFragment fragment;
    public int selectedPosition;

    public TextureAdapter(FrameFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public ImageItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ImageItemHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(ImageItemHolder holder, final int position) {
        holder.image.setImageResource(position == 0 ? R.drawable.background_none : FrameHelper.TEXTURES[position]);
        holder.itemView.setBackgroundResource(position == selectedPosition ? R.drawable.shape_fliter_item_bg : 0);
        holder.image.setOnClickListener(v -> {
            selectedPosition = position;
            notifyDataSetChanged();
            // The fragment is a public field and may be null, in which case a tap only moves the
            // selection.
            if (fragment != null) {
                fragment.applyFrameOptimization(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return FrameHelper.TEXTURES.length;
    }
}
