/*
 * Feeds a horizontal strip of lipstick swatches, one square view per entry of LipColors.colors,
 * coloured from that entry's colour string. selectedIndex decides which swatch is drawn fully
 * opaque, and every other one is drawn at 0.6 alpha. The selection therefore changes by setting
 * that field and re-binding. Each bound swatch gets a LipColorClickListener carrying this adapter
 * and its position.
 */
package image.beauty.com.imagebeauty.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import image.beauty.com.imagebeauty.fragment.LipFragment;
import image.beauty.com.imagebeauty.utils.LipColors;

/** One swatch per LipColors shade; the others are dimmed beside the selected one. */
public class LipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final LipFragment lipFragment;
    public int selectedIndex;

    public LipAdapter(LipFragment lipFragment) {
        this.lipFragment = lipFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This is 40 dp in pixels: on a density-2 screen each swatch is 80 pixels square, with
        // 20-pixel margins (a quarter of the side) on each side.
        int size = (int) (40 * parent.getResources().getDisplayMetrics().density);
        View swatch = new View(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 4, size / 4, size / 4, size / 4);
        swatch.setLayoutParams(params);
        // The swatch view itself is the whole item, so an anonymous holder with no fields is
        // enough.
        return new RecyclerView.ViewHolder(swatch) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setBackgroundColor(Color.parseColor(LipColors.colors[position]));
        // Alpha is recomputed on every bind, so a recycled view never keeps the look of the
        // position it showed before.
        holder.itemView.setAlpha(position == selectedIndex ? 1f : 0.6f);
        holder.itemView.setOnClickListener(new LipColorClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        return LipColors.colors.length;
    }
}
