package com.brinelin.imageeditlibrary.editimage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.R;

/**
 * A row of the editor's image lists (backgrounds, border backgrounds, frames, textures): one
 * image, item_background.
 */
public final class ImageItemHolder extends RecyclerView.ViewHolder {
    public final ImageView image;

    private ImageItemHolder(View view) {
        super(view);
        image = view.findViewById(R.id.image);
    }

    public static ImageItemHolder create(ViewGroup parent) {
        return new ImageItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_background, parent, false));
    }
}
