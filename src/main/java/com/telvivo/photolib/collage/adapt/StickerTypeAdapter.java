/*
 * Lists the two sticker sources as text tabs. A tap marks that tab as selected, records its path
 * in selectedStickerPath and rebinds the rows. It then asks the sticker fragment to load the
 * stickers for that path and position.
 */
package com.telvivo.photolib.collage.adapt;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.fragment.StirckerFragment;

/**
 * The sticker sources: the user's own stickers (source 0) and the built-in ones in the assets'
 * "sticker" folder (source 1). A tap lists that source's stickers.
 */
public class StickerTypeAdapter extends RecyclerView.Adapter<StickerTypeAdapter.TypeHolder> {
    /**
     * PATHS and NAMES are parallel, so index i is one source in both; getItemCount follows PATHS.
     */
    private static final String[] PATHS = {"", "sticker"};
    private static final int[] NAMES = {R.string.collage_sticker_custom, R.string.collage_sticker_builtin};

    private final StirckerFragment fragment;
    public int selectedIndex;
    public String selectedStickerPath = "";

    public StickerTypeAdapter(StirckerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public TypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TypeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collage_sticker_type, parent, false));
    }

    @Override
    public void onBindViewHolder(TypeHolder holder, final int position) {
        holder.name.setText(NAMES[position]);
        holder.name.setSelected(position == selectedIndex);
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = position;
                // selectedStickerPath keeps the path of the last tapped source for other code to
                // read.
                selectedStickerPath = PATHS[position];
                notifyDataSetChanged();
                fragment.updateStickers(PATHS[position], position);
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
            name = itemView.findViewById(R.id.collage_sticker_type_name);
        }
    }
}
