/*
 * Supplies a RecyclerView with one square thumbnail per collage layout model, each drawn by a
 * SquareThumbFreePathView that shares this adapter's border flags and stroke width. The row whose
 * index equals selectedPosition gets the thumb border colour and the white border, and every other
 * row gets the normal border colour. A tap sends a local broadcast, hands the tapped model to the
 * listener, moves the selection and re-binds the old and new rows. Bitmaps, when present, are
 * pushed into each thumbnail during binding.
 */
package com.telvivo.photolib.collage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.check.LogUtil;
import com.telvivo.photolib.FreePath.SquareThumbFreePathView;
import com.telvivo.photolib.FreePath.model.CollageLayoutModel;
import com.telvivo.photolib.R;

import java.util.ArrayList;
import java.util.List;

public class FreePathAdapter
        extends RecyclerView.Adapter {

    private List<CollageLayoutModel> layoutModels = new ArrayList<>();
    private List<Bitmap> bitmaps = new ArrayList<>();
    float borderStrokeWidth;
    boolean needDrawPathBorder = false;
    boolean needDrawOuterBorder = false;
    /**
     * -1 means no row is selected; resetSelection puts it back to -1 and redraws every row.
     */
    int selectedPosition = -1;
    private final int thumbBorderColor;
    private final int borderColor;
    OnItemClickListener listener;

    Context context;

    public static class PuzzleViewHolder
            extends RecyclerView.ViewHolder {

        SquareThumbFreePathView puzzleView;

        public PuzzleViewHolder(View itemView) {
            super(itemView);

            this.puzzleView = itemView.findViewById(R.id.puzzle);
        }
    }

    public FreePathAdapter(Context context) {
        this.context = context;
        // Both colours are resolved once here, so later theme or resource changes are not picked
        // up until a new adapter is built.
        this.thumbBorderColor = this.context.getResources().getColor(R.color.collage_border_thumb);
        this.borderColor = this.context.getResources().getColor(R.color.collage_border_color);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_free_path, parent, false);

        return new PuzzleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        PuzzleViewHolder puzzleHolder = (PuzzleViewHolder) holder;

        // Declared final so the click listener below can capture the model for this bind.
        final CollageLayoutModel layoutModel = layoutModels.get(position);

        puzzleHolder.puzzleView.setNeedDrawPathBorder(needDrawPathBorder);
        puzzleHolder.puzzleView.setNeedDrawOuterBorder(needDrawOuterBorder);
        puzzleHolder.puzzleView.setBorderStrokeWidth(borderStrokeWidth);
        puzzleHolder.puzzleView.setCollageLayoutModel(layoutModel);
        if (selectedPosition == position) {
            puzzleHolder.puzzleView.setNeedDrawWhiteBorder(true);
            puzzleHolder.puzzleView.setBorderColor(thumbBorderColor);
        } else {
            puzzleHolder.puzzleView.setNeedDrawWhiteBorder(false);
            puzzleHolder.puzzleView.setBorderColor(borderColor);
        }

        // A new listener is attached on every bind and captures this bind's position, so each
        // re-bind refreshes the index a tap will use.
        puzzleHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("receiver_free_path_item_click"));
                if (listener != null) {
                    listener.onItemClick(layoutModel);
                }
                // The previous row is re-bound only when it differs and is a real index, which
                // removes its highlight; the tapped row is re-bound in every case, so a repeat tap
                // still redraws it.
                if (selectedPosition != position) {
                    int previous = selectedPosition;
                    selectedPosition = position;
                    if (previous >= 0) {
                        notifyItemChanged(previous);
                    }
                }
                notifyItemChanged(selectedPosition);
            }
        });

        // setLayoutModels sets this list to null, in which case thumbnails get no bitmaps from
        // this adapter.
        if (bitmaps != null) {
            int size = bitmaps.size();
            // More paths than bitmaps: reuse the bitmaps cyclically
            if (layoutModel.paths.size() > size) {
                // With 5 paths and 2 bitmaps, i % size gives bitmap indices 0, 1, 0, 1, 0.
                for (int i = 0; i < layoutModel.paths.size(); i++) {
                    puzzleHolder.puzzleView.setBitmap(bitmaps.get(i % size), i);
                }
            } else {
                // When the list has at least as many bitmaps as there are paths, the whole list is
                // passed as is, extra entries included.
                puzzleHolder.puzzleView.setBitmaps(bitmaps);
            }
        }
    }

    @Override
    public int getItemCount() {
        // setLayoutModels stores whatever list it is given, null included, so null counts as zero
        // rows.
        if (layoutModels == null) {
            return 0;
        }
        return layoutModels.size();
    }

    public final void setLayoutModels(List<CollageLayoutModel> layoutModels) {
        this.layoutModels = layoutModels;
        // Dropping the bitmaps on every model change keeps thumbnails of the new layouts from
        // being filled with the old images.
        this.bitmaps = null;
        LogUtil.log();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public final void resetSelection() {
        this.selectedPosition = -1;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(CollageLayoutModel layoutModel);
    }
}
