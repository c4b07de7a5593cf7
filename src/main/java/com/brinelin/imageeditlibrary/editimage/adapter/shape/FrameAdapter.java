/*
 * Lists the frame shapes from the paths FrameHelper gives. Row 0 is shown as the "none" image, and
 * every other row is decoded from its file on each bind. A tap marks the row, redraws all rows and
 * passes only the row number to the fragment's applyFrameOptimization.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.shape;

import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.adapter.ImageItemHolder;
import com.brinelin.imageeditlibrary.editimage.fragment.FrameFragment;
import com.brinelin.imageeditlibrary.editimage.view.FrameHelper;

/**
 * The shape frames: "none", then the downloaded shape frames. A tap shows the shape as the frame.
 */
public class FrameAdapter extends RecyclerView.Adapter<ImageItemHolder> {
    public FrameFragment fragment;
    public int selectedPosition;
    private final String[] paths;

    public FrameAdapter(FrameFragment fragment) {
        this.fragment = fragment;
        // Read once here, so the list reflects the shapes present when the adapter is built; the
        // row count is the array's length, and its slot 0 stands for "none".
        paths = FrameHelper.shapePaths(fragment.getContext());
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
