package com.brinelin.imageeditlibrary.editimage.adapter.shape;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fragment.FrameFragment;
import com.brinelin.imageeditlibrary.editimage.view.FrameHelper;

/**
 * The shape frames: "none", then the downloaded shape frames. A tap shows the shape as the frame.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.Holder> {
    public FrameFragment fragment;
    public int selectedPosition;
    private final String[] paths;

    public FrameAdapter(FrameFragment fragment) {
        this.fragment = fragment;
        paths = FrameHelper.shapePaths(fragment.getContext());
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
        if (position == 0) {
            holder.image.setImageResource(R.drawable.background_none);
        } else {
            holder.image.setImageBitmap(BitmapFactory.decodeFile(paths[position]));
        }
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
        return paths.length;
    }
}
