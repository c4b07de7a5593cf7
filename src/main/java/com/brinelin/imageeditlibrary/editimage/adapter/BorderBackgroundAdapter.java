/*
 * Shows one tile per COLORS entry, each filled with its colour, and gives the tile at
 * selectedPosition the highlight drawable. A tap stores the position and rebinds every row so the
 * highlight moves. It then colours the border view's border and passes the position to the
 * listener. selectedPosition starts at 0, so white is highlighted first.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.graphics.Color;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.view.BorderView;

/**
 * The border colours. A tap colours the border view's border and reports the position.
 */
public class BorderBackgroundAdapter extends RecyclerView.Adapter<ImageItemHolder> {
    public static final int[] COLORS = {Color.WHITE, Color.BLACK, 0xFFF44336, 0xFFFF9800, 0xFFFFEB3B,
            0xFF4CAF50, 0xFF2196F3, 0xFF9C27B0, 0xFFE91E63, 0xFF795548};
    private final BorderView borderView;
    private final OnBorderItemListener listener;
    /**
     * Only a bind reads this value, so a caller that sets it must call notifyDataSetChanged for
     * the highlight to move.
     */
    public int selectedPosition;

    public interface OnBorderItemListener {
        void onItemSelected(int position);
    }

    public BorderBackgroundAdapter(BorderView borderView, OnBorderItemListener listener) {
        this.borderView = borderView;
        this.listener = listener;
    }


    @Override
    public ImageItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ImageItemHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(ImageItemHolder holder, final int position) {
        holder.image.setBackgroundColor(COLORS[position]);
        // Resource 0 clears the highlight; recycled item views would otherwise keep it from an
        // earlier position.
        holder.itemView.setBackgroundResource(position == selectedPosition ? R.drawable.shape_fliter_item_bg : 0);
        holder.image.setOnClickListener(v -> {
            selectedPosition = position;
            notifyDataSetChanged();
            borderView.setBorderColor(COLORS[position]);
            listener.onItemSelected(position);
        });
    }

    @Override
    public int getItemCount() {
        return COLORS.length;
    }
}
