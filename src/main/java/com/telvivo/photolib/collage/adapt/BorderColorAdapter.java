/*
 * Shows the fixed COLORS as swatches and keeps selectedPosition, so only the chosen swatch is
 * marked selected. A tap turns the colour into a small solid bitmap and hands it to the border
 * fragment's FreePuzzleView as the border image. It then redraws the collage and shows the
 * fragment's tip view.
 */
package com.telvivo.photolib.collage.adapt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.fragment.BorderFragment;

/**
 * The border colours of the free collage; the first is plain white. A tap fills the photos'
 * borders with that colour.
 */
public class BorderColorAdapter extends RecyclerView.Adapter<BorderColorAdapter.ColorHolder> {
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, 0xFFFF9800, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, 0xFF9C27B0, Color.GRAY};

    private final BorderFragment fragment;
    private final Context context;
    public int selectedPosition;

    public BorderColorAdapter(BorderFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorHolder(LayoutInflater.from(context).inflate(R.layout.item_collage_border_color, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, final int position) {
        holder.color.setBackgroundColor(COLORS[position]);
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
                // Position 0 passes null, which leaves the border paint's own white colour with no
                // shader.
                Bitmap border = null;
                if (position != 0) {
                    // An 8x8 bitmap of one colour, tiled by the view's REPEAT shader, fills a
                    // border of any size with that colour.
                    border = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
                    border.eraseColor(COLORS[position]);
                }
                fragment.freePuzzleView.setBorderBitmap(border);
                // setBorderBitmap does not redraw by itself, so the view is invalidated here.
                fragment.freePuzzleView.invalidate();
                fragment.tipView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return COLORS.length;
    }

    static class ColorHolder extends RecyclerView.ViewHolder {
        final View color;

        ColorHolder(View itemView) {
            super(itemView);
            color = itemView.findViewById(R.id.collage_border_color);
        }
    }
}
