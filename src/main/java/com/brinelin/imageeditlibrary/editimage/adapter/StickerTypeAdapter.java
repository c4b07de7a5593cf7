/*
 * Lists the two sticker sources as text tabs. PATHS and NAMES are parallel arrays indexed by row,
 * so they must keep the same length, and getItemCount follows PATHS. A tap stores the row and its
 * path in the public selectedPosition and selectedPath, redraws every row so that only the tapped
 * one shows as selected, and then asks the fragment to list that source's stickers.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fragment.StirckerFragment;

/**
 * The sticker sources: the user's own stickers (source 0) and the built-in ones in the assets'
 * "sticker" folder (source 1). A tap lists that source's stickers.
 */
public class StickerTypeAdapter extends RecyclerView.Adapter<StickerTypeAdapter.TypeHolder> {
    private static final String[] PATHS = {"", "sticker"};
    private static final int[] NAMES = {R.string.sticker_custom, R.string.stickers};

    private final StirckerFragment fragment;
    /**
     * Starts at 0, so the first row shows as selected before any tap.
     */
    public int selectedPosition;
    public String selectedPath = "";

    public StickerTypeAdapter(StirckerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public TypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TypeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sticker_type_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TypeHolder holder, final int position) {
        holder.name.setText(NAMES[position]);
        holder.name.setSelected(position == selectedPosition);
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                selectedPath = PATHS[position];
                // Rebinding every row clears the old row's selected state as well as setting the
                // new one.
                notifyDataSetChanged();
                fragment.filterStickers(PATHS[position], position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return PATHS.length;
    }

    static class TypeHolder extends RecyclerView.ViewHolder {
        final TextView name;

        TypeHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.sticker_type_name);
        }
    }
}
