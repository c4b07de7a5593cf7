/*
 * Builds four outline shapes as paths inside a unit square and shows each as a row with a 64-pixel
 * white icon and a label. Binding scales a shape's path by 64 into a fresh bitmap. A tap on the
 * icon records the position in selectedPosition and hands the unscaled unit-square path to the
 * activity's exposure view. It then rebinds every row so that only the chosen one shows its mask
 * image.
 */
package com.example.blendexposure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lists the shapes the foreground can show in. Tapping one puts the foreground inside it and
 * marks it as selected.
 */
public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.ShapeViewHolder> {

    /**
     * Each label shares its index with the path in shapes, and getItemCount takes the row count
     * from this array.
     */
    private final String[] labels = {"Circle", "Square", "Triangle", "Star"};
    private final Path[] shapes = new Path[labels.length];
    private final ExposureChangeActivity activity;
    /**
     * -1 matches no position, so no row shows its mask until the first tap.
     */
    int selectedPosition = -1;

    public ShapeAdapter(Context context, ExposureChangeActivity activity) {
        this.activity = activity;
        for (int i = 0; i < shapes.length; i++) {
            shapes[i] = new Path();
        }
        // Coordinates run from 0 to 1. The circle touches all four edges, and the square is inset
        // by 0.1 on each side.
        shapes[0].addCircle(0.5f, 0.5f, 0.5f, Path.Direction.CW);
        shapes[1].addRect(0.1f, 0.1f, 0.9f, 0.9f, Path.Direction.CW);
        shapes[2].moveTo(0.5f, 0.05f);
        shapes[2].lineTo(0.95f, 0.9f);
        shapes[2].lineTo(0.05f, 0.9f);
        shapes[2].close();
        // The star has ten vertices, 36 degrees apart, alternating between outer radius 0.5 and
        // inner radius 0.2. For i=0 the angle is -π/2, which gives (0.5, 0.0), the top tip; for
        // i=1 the angle is -0.3π at radius 0.2.
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI * (i / 5.0 - 0.5);
            float radius = i % 2 == 0 ? 0.5f : 0.2f;
            float x = 0.5f + radius * (float) Math.cos(angle);
            float y = 0.5f + radius * (float) Math.sin(angle);
            if (i == 0) {
                shapes[3].moveTo(x, y);
            } else {
                shapes[3].lineTo(x, y);
            }
        }
        shapes[3].close();
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    @NonNull
    @Override
    public ShapeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mixed_with_mask, parent, false);
        return new ShapeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShapeViewHolder holder, final int position) {
        // A new icon bitmap is drawn on every bind; the Paint's default fill style makes the shape
        // solid white.
        Bitmap icon = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Path path = new Path();
        Matrix scale = new Matrix();
        scale.setScale(64, 64);
        // Transforming into a separate path keeps the unit-square path in shapes unscaled for
        // taps.
        shapes[position].transform(scale, path);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        new Canvas(icon).drawPath(path, paint);
        holder.iconView.setImageBitmap(icon);
        holder.labelView.setText(labels[position]);
        holder.maskView.setImageResource(R.drawable.item_no_filters_selected);
        holder.maskView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time; the list is fixed, so it stays valid.
                selectedPosition = position;
                activity.exposureView.setShape(true, shapes[position]);
                // Every row is rebound so the previously selected row hides its mask.
                notifyDataSetChanged();
            }
        });
    }

    static final class ShapeViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView, maskView;
        final TextView labelView;

        ShapeViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icons);
            maskView = itemView.findViewById(R.id.mask);
            labelView = itemView.findViewById(R.id.text);
        }
    }
}
