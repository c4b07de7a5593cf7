package com.brinelin.imageeditlibrary.editimage.adapter.shape;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fragment.FrameFragment;
import com.brinelin.imageeditlibrary.editimage.view.FrameHelper;

/**
 * The frame textures: "none", then FrameHelper's textures. A tap shows the texture as the frame.
 */
public class TextureAdapter extends RecyclerView.Adapter<TextureAdapter.Holder> {
    public FrameFragment fragment;
    public int selectedPosition;

    public TextureAdapter(FrameFragment fragment) {
        this.fragment = fragment;
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_background, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        holder.image.setImageResource(position == 0 ? R.drawable.background_none : FrameHelper.TEXTURES[position]);
        holder.itemView.setBackgroundResource(position == selectedPosition ? R.drawable.shape_fliter_item_bg : 0);
        holder.image.setOnClickListener(v -> {
            selectedPosition = position;
            notifyDataSetChanged();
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
