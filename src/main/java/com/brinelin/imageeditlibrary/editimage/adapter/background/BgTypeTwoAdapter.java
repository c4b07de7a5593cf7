/*
 * Shows a fixed list of colours. Row 0 is drawn as the "none" image and every other row as its
 * colour filling the item. A tap marks the row, redraws all rows and passes the row and its hex
 * string to the listener. Once release drops the listener, taps still move the selection but
 * report nothing.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.background;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.adapter.ImageItemHolder;
import com.brinelin.imageeditlibrary.editimage.fragment.BackgroundCallback;

/**
 * The background colours: "none", then plain colours (hex digits without '#'). A tap hands the
 * colour to the panel.
 */
public class BgTypeTwoAdapter extends RecyclerView.Adapter<ImageItemHolder> {
    public final String[] colors = {"FFFFFF", "FFFFFF", "000000", "F44336", "FF9800", "FFEB3B", "4CAF50",
            "2196F3", "3F51B5", "9C27B0", "E91E63", "795548", "9E9E9E"};
    public BackgroundCallback listener;
    public int selectedPosition;

    public BgTypeTwoAdapter(Context context, BackgroundCallback listener) {
        this.listener = listener;
    }


    @Override
    public ImageItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ImageItemHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(ImageItemHolder holder, final int position) {
        if (position == 0) {
            holder.image.setImageResource(R.drawable.background_none);
            // Recycled holders may have shown a colour, so the none row clears the background, and
            // colour rows clear the image.
            holder.image.setBackgroundResource(0);
        } else {
            holder.image.setImageDrawable(null);
            // Color.parseColor needs the leading '#', so "F44336" is parsed as "#F44336".
            holder.image.setBackgroundColor(Color.parseColor("#" + colors[position]));
        }
        holder.itemView.setBackgroundResource(position == selectedPosition ? R.drawable.shape_fliter_item_bg : 0);
        holder.image.setOnClickListener(v -> {
            selectedPosition = position;
            notifyDataSetChanged();
            if (listener != null) {
                listener.setColorBackground(position, colors[position]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public void release() {
        listener = null;
    }
}
