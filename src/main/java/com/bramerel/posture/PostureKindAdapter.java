/*
 * Shows a fixed row of seven posture-category tabs, each drawn with a normal icon or a highlighted
 * icon when it is the selected tab. The selection starts on tab 0. A tap first reports the
 * holder's current adapter position to the optional listener. Then it stores that position as
 * selected and rebinds every item, so the old tab drops its highlight. The two icon arrays are
 * parallel and indexed by position, so both must hold as many entries as KIND_NUMBER.
 */
package com.bramerel.posture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class PostureKindAdapter extends RecyclerView.Adapter<PostureKindAdapter.PostureKindHolder> {
    private int selected = 0;
    private static final int KIND_NUMBER = 7;
    private Context context;
    private LayoutInflater mInflater;
    private OnItemClickListener onItemClickListener;
    private int kindIcon[];
    private int kindSelectedIcon[];

    public PostureKindAdapter(Context ctx) {
        mInflater = LayoutInflater.from(ctx);
        context = ctx;
        kindIcon = new int[]{R.drawable.tab_selfie, R.drawable.tab_daily, R.drawable.tab_bestie, R.drawable.tab_couple, R.drawable.tab_boys, R.drawable.tab_mirror_selfie, R.drawable.tab_travel};
        kindSelectedIcon = new int[]{R.drawable.tab_selfie_slt, R.drawable.tab_daily_slt, R.drawable.tab_bestie_slt, R.drawable.tab_couple_slt, R.drawable.tab_boys_slt, R.drawable.tab_mirror_selfie_slt, R.drawable.tab_travel_slt};
    }

    @NonNull
    @Override
    public PostureKindHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_posture_kind, parent, false);
        return new PostureKindHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PostureKindHolder holder, int position) {
        // Picks the icon per bind because recycled holders keep whatever image they showed last.
        if (selected == position) {
            holder.kindIcon.setImageResource(kindSelectedIcon[position]);
        } else {
            holder.kindIcon.setImageResource(kindIcon[position]);

        }

        // The click listener is set again on every bind. It reads getAdapterPosition when the tap
        // happens rather than using the bind-time position.
        holder.kindIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
                // Listeners are notified before this update, so the highlight moves only after the
                // callback returns.
                selected = holder.getAdapterPosition();
                // A full rebind redraws both the tab that lost the highlight and the one that
                // gained it.
                notifyDataSetChanged();
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return KIND_NUMBER;
    }

    static class PostureKindHolder extends RecyclerView.ViewHolder {
        ImageView kindIcon;

        public PostureKindHolder(View itemView) {
            super(itemView);
            kindIcon = (ImageView) itemView.findViewById(R.id.posture_kind_icon);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
