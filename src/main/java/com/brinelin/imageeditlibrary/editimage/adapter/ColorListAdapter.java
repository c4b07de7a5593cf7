/*
 * Shows DoodleColorListAdapter's colours without the mosaic entry, so position i is COLORS[i] with
 * no offset of one. It reuses that adapter's holder and item layout. The chosen row's item view is
 * marked selected, and a tap reports the colour through ColorSelectListener.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.R;

/**
 * The text colours.
 */
public class ColorListAdapter extends RecyclerView.Adapter<DoodleColorListAdapter.ColorHolder> {
    private final Context context;
    private final DoodleColorListAdapter.ColorSelectListener listener;
    /**
     * Starts at 0, so the first colour, white, is marked until another is chosen.
     */
    private int selectedPosition;

    public ColorListAdapter(Context context, DoodleColorListAdapter.ColorSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A colour not in COLORS leaves the previous selection. The loop does not stop at the first
     * match, so if a colour appeared twice the later index would win; Color.BLACK gives 1.
     */
    public void setSelectedColor(int color) {
        for (int i = 0; i < DoodleColorListAdapter.COLORS.length; i++) {
            if (DoodleColorListAdapter.COLORS[i] == color) {
                selectedPosition = i;
            }
        }
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public DoodleColorListAdapter.ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DoodleColorListAdapter.ColorHolder(LayoutInflater.from(context).inflate(R.layout.view_color_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DoodleColorListAdapter.ColorHolder holder, final int position) {
        holder.swatch.setBackgroundColor(DoodleColorListAdapter.COLORS[position]);
        // Every rebind sets the selected state, so recycled views do not keep the marking from
        // their previous position.
        holder.itemView.setSelected(position == selectedPosition);
        holder.swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
                listener.onColorSelected(DoodleColorListAdapter.COLORS[position]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return DoodleColorListAdapter.COLORS.length;
    }
}
