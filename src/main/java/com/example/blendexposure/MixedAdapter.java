/*
 * Lists seven blend modes, each shown as a thumbnail rendered by the activity's exposure view with
 * a label, and applies a mode to that view when its thumbnail is tapped. Blend mode ids are the
 * list position plus one, both for the thumbnails fetched once in the constructor and for
 * setBlendMode on a click. The item at selectedPosition shows a selection mask.
 */
package com.example.blendexposure;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class MixedAdapter extends RecyclerView.Adapter{

    ExposureChangeActivity activity;
    private Context context;

    private String[] labels;
    private Bitmap[] thumbnails;
    private Bitmap placeholderBitmap;
    int selectedPosition = -1;

    /**
     * Requires activity.exposureView to exist, since all seven thumbnails, for modes 1 to 7, are
     * requested here.
     */
    public MixedAdapter(Context ctx, Bitmap placeholderBitmap, ExposureChangeActivity activity) {
        this.context = ctx;
        this.placeholderBitmap = placeholderBitmap;
        this.activity = activity;

        labels = new String[]{
                "Original", "Lighten", "Darken", "Add", "Multiply", "Overlay", "Screen"
        };

        thumbnails = new Bitmap[labels.length];
        for (int i = 0; i < labels.length; i++) {
            thumbnails[i] = this.activity.exposureView.getBlendThumbnail(i + 1);
        }

    }

    @Override
    public int getItemCount() {
        return labels != null ? labels.length : 0;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mixed_with_mask, parent, false);
        return new MixedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MixedViewHolder item = (MixedViewHolder) holder;
        new StringBuilder("onBindViewHolder: ").append(selectedPosition);
        if (selectedPosition == position) {
            item.maskView.setImageResource(R.drawable.item_no_filters_selected);
            item.maskView.setVisibility(View.VISIBLE);
        } else {
            item.maskView.setVisibility(View.GONE);
        }

        if (thumbnails != null && labels != null) {
            Bitmap bitmap = thumbnails[position];
            // A null thumbnail falls back to the placeholder bitmap given to the constructor.
            if (bitmap == null) {
                item.iconView.setImageBitmap(placeholderBitmap);
            } else {
                item.iconView.setImageBitmap(bitmap);
            }
            item.labelView.setText(labels[position]);

            // A new listener is set on every bind and captures that bind's position. The first
            // item also makes the activity's origin image fully opaque (alpha 0xff) before
            // selecting mode 1; the others only change the blend mode.
            item.iconView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (position == 0) {
                        activity.originImageView.setImageAlpha(0xff);
                        activity.exposureView.setBlendMode(position + 1);
                    } else {
                        activity.exposureView.setBlendMode(position + 1);
                    }
                }
            });

        }
    }

    /**
     * Holds the four views of one item_mixed_with_mask row, looked up once per holder.
     */
    final class MixedViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout itemLayout;
        public ImageView iconView;
        public TextView labelView;
        public ImageView maskView;

        public MixedViewHolder(View itemView) {
            super(itemView);
            itemLayout = (FrameLayout) itemView.findViewById(R.id.layout);
            iconView = (ImageView) itemView.findViewById(R.id.icons);
            labelView = (TextView) itemView.findViewById(R.id.text);
            maskView = (ImageView) itemView.findViewById(R.id.mask);
        }
    }

}
