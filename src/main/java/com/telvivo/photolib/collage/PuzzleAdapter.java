/*
 * Shows one thumbnail per PuzzleLayout in layouts, each drawn into a new bitmap from the layout's
 * relative cell rects. A tap records the layout as selectedLayout and rebinds every row so only
 * that one is framed. It then sends the receiver_puzzle_item_click local broadcast and calls the
 * click listener with the position. Callers fill layouts and selectedLayout directly, and
 * clearSelection and resetSelection both drop the frame.
 */
package com.telvivo.photolib.collage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvivo.photolib.R;
import com.telvivo.photolib.puzzle.PuzzleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the grid templates as small drawings of their cells; the chosen one is framed.
 */
public class PuzzleAdapter extends RecyclerView.Adapter<PuzzleAdapter.ThumbHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private static final int THUMB_SIZE = 96;
    private final Context context;
    /**
     * needDrawPathBorder outlines each cell; needDrawOuterBorder frames the whole thumbnail even
     * when it is not selected.
     */
    public boolean needDrawPathBorder, needDrawOuterBorder;
    public float borderStrokeWidth = 1F;
    public List<PuzzleLayout> layouts = new ArrayList<>();
    public PuzzleLayout selectedLayout;
    private OnItemClickListener listener;

    public PuzzleAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collage_puzzle, parent, false));
    }

    @Override
    public void onBindViewHolder(ThumbHolder holder, final int position) {
        final PuzzleLayout layout = layouts.get(position);
        // Selection is compared by reference, so only that same layout object is framed.
        holder.thumb.setImageBitmap(drawThumb(layout, layout == selectedLayout));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at bind time; notifyDataSetChanged rebinds all
                // rows, which refreshes it.
                selectedLayout = layout;
                notifyDataSetChanged();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("receiver_puzzle_item_click"));
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    private Bitmap drawThumb(PuzzleLayout layout, boolean selected) {
        // A new bitmap is made on every bind; thumbnails are not cached.
        Bitmap bitmap = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint fill = new Paint();
        fill.setColor(Color.LTGRAY);
        Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(borderStrokeWidth);
        stroke.setColor(selected ? context.getResources().getColor(R.color.collage_border_thumb) : Color.DKGRAY);
        float inset = 3F;
        for (int i = 0; i < layout.getAreaCount(); i++) {
            RectF cell = new RectF(layout.getArea(i).relative);
            // Relative cell coordinates from 0 to 1 are scaled to the 96 px square and shrunk 3 px
            // on each side. Example: a left-half cell from 0 to 0.5 becomes 3 to 45 horizontally.
            cell.set(cell.left * THUMB_SIZE + inset, cell.top * THUMB_SIZE + inset, cell.right * THUMB_SIZE - inset, cell.bottom * THUMB_SIZE - inset);
            canvas.drawRect(cell, fill);
            if (needDrawPathBorder) {
                canvas.drawRect(cell, stroke);
            }
        }
        if (needDrawOuterBorder || selected) {
            // The selected thumbnail always gets a frame at three times the stroke width, drawn 1
            // px inside the bitmap's edges.
            stroke.setStrokeWidth(selected ? borderStrokeWidth * 3F : borderStrokeWidth);
            canvas.drawRect(1, 1, THUMB_SIZE - 1, THUMB_SIZE - 1, stroke);
        }
        return bitmap;
    }

    @Override
    public int getItemCount() {
        return layouts == null ? 0 : layouts.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** No template is framed any more (another mode was chosen). */
    public void clearSelection() {
        selectedLayout = null;
        notifyDataSetChanged();
    }

    public void resetSelection() {
        clearSelection();
    }

    static class ThumbHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;

        ThumbHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.puzzle_thumb);
        }
    }
}
