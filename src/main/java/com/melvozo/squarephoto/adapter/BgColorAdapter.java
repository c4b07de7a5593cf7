/*
 * Shows one swatch for each entry of BackgroundColors.colors by painting the item's image
 * background with that colour. A tap stores the position as selected and rebinds every item so
 * only that one is in the selected state. It then sends the local broadcast set_background_color
 * carrying the position and the colour int.
 */
package com.melvozo.squarephoto.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvozo.squarephoto.BackgroundColors;
import com.melvozo.squarephoto.R;

/**
 * The colour swatches; a tap broadcasts set_background_color with the position and the colour.
 */
public class BgColorAdapter extends RecyclerView.Adapter<BgColorAdapter.Holder> {

    private final Context context;

    /** The highlighted swatch, -1 for none. */
    public int selectedPosition = -1;

    public BgColorAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_square_background, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        // Clearing the drawable matters because a reused image's drawable would be drawn over the
        // background colour.
        holder.image.setImageDrawable(null);
        holder.image.setBackgroundColor(BackgroundColors.colors[position]);
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = position;
                // A full rebind clears the selected state from the previously chosen swatch.
                notifyDataSetChanged();
                Intent intent = new Intent("set_background_color");
                intent.putExtra("position", position);
                intent.putExtra("color", BackgroundColors.colors[position]);
                // LocalBroadcastManager delivers only to receivers registered within this app's
                // process.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return BackgroundColors.colors.length;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.background_item);
        }
    }
}
