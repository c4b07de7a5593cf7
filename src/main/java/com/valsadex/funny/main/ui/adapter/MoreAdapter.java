/*
 * Shows one text row per label and passes the tapped row's position to the listener. The labels
 * array is read on each bind and count, so its length sets the number of rows.
 */
package com.valsadex.funny.main.ui.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** The camera's more-menu: one row per item; a tap reports its position. */
public class MoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnMoreItemClickListener {
        void onItemClick(int position);
    }

    private final String[] labels;
    private final OnMoreItemClickListener listener;

    public MoreAdapter(String[] labels, OnMoreItemClickListener listener) {
        this.labels = labels;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are plain padded text views built in code, with no layout inflated.
        TextView view = new TextView(parent.getContext());
        view.setPadding(24, 16, 24, 16);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(labels[position]);
        // The position is read when the tap happens, not at bind time, so it still names the right
        // row after items move without a rebind.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }
}
