/*
 * Lists the mosaic brush at position 0 and COLORS at positions 1 through COLORS.length, so the
 * colour at index i appears at position i + 1. selectPosition holds an adapter position, with -1
 * meaning nothing is marked; setSelectPosition stores it and rebinds every row. A tap marks its
 * tile, then calls onMosaicSelected for position 0 or onColorSelected with the tile's colour.
 * ColorListAdapter shares COLORS, ColorSelectListener and ColorHolder.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.R;

/**
 * The doodle palette: the mosaic brush first, then the colours.
 */
public class DoodleColorListAdapter extends RecyclerView.Adapter<DoodleColorListAdapter.ColorHolder> {

    public interface ColorSelectListener {
        void onColorSelected(int color);
    }

    public interface OnColorSelectListener {
        void onColorSelected(int color);

        void onMosaicSelected();
    }

    /**
     * Package-private so ColorListAdapter can show the same colours in the same order, without the
     * mosaic offset.
     */
    static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, 0xFFFF9800, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, 0xFF9C27B0, 0xFFE91E63};

    private final Context context;
    private final OnColorSelectListener listener;
    private int selectPosition = -1;

    public DoodleColorListAdapter(Context context, OnColorSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setSelectPosition(int position) {
        selectPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /** Marks the given colour's swatch. */
    public void selectColor(int color) {
        // Adds one to skip the mosaic tile, so Color.RED at index 2 marks position 3. A colour not
        // in the list leaves the selection unchanged.
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == color) {
                setSelectPosition(i + 1);
            }
        }
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorHolder(LayoutInflater.from(context).inflate(R.layout.view_color_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, final int position) {
        if (position == 0) {
            holder.swatch.setBackgroundResource(R.drawable.doodle_mosaic);
        } else {
            // position - 1 maps back to the array, so position 1 shows white.
            holder.swatch.setBackgroundColor(COLORS[position - 1]);
        }
        holder.itemView.setSelected(position == selectPosition);
        holder.swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectPosition(position);
                if (position == 0) {
                    listener.onMosaicSelected();
                } else {
                    listener.onColorSelected(COLORS[position - 1]);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One more than the colour count for the mosaic tile, which makes 11 with ten colours.
        return COLORS.length + 1;
    }

    static class ColorHolder extends RecyclerView.ViewHolder {
        final View swatch;

        ColorHolder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.color_swatch);
        }
    }
}
