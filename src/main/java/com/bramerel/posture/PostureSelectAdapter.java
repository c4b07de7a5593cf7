/*
 * Lists the posture thumbnails of one category, chosen by the constructor's choice index from 0 to
 * 6. Tapping a thumbnail loads its drawable into the shared PostureChangeImg overlay and shows
 * that overlay with its mirror, disappear and cancel buttons. The same tap swaps the posture
 * button's icon, notifies the optional listener, and moves the check mark to the tapped item.
 * setSelectNone hides every check mark again. The constructor also parses postures.json from the
 * assets with Gson and keeps the content list from its example section.
 */
package com.bramerel.posture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bramerel.posture.entity.Postures;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class PostureSelectAdapter extends RecyclerView.Adapter<PostureSelectAdapter.PostureHolder> {
    /**
     * -1 matches no position, so every check mark is hidden until the first tap.
     */
    private int selected = -1;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;
    private ImageButton postureBtn;
    private Postures postures;
    private List<String> exampleList;
    private Context context;
    private ImageButton mirror;
    private ImageButton disappear;
    private ImageButton cancel;
    private int[] postureList;
    private PostureChangeImg changeImg;

    public PostureSelectAdapter(Context ctx, ImageButton btn, PostureChangeImg imgId, ImageButton mirrorBtn, ImageButton disapperBtn, ImageButton cancelBtn, int choice) {
        mInflater = LayoutInflater.from(ctx);
        context = ctx;
        changeImg = imgId;
        postureBtn = btn;
        mirror = mirrorBtn;
        disappear = disapperBtn;
        cancel = cancelBtn;
        try {
            // Try-with-resources closes both the reader and the asset stream once Gson has mapped
            // the JSON into Postures.
            try (InputStream is = context.getAssets().open("postures.json");
                 InputStreamReader reader = new InputStreamReader(is)) {
                Gson gson = new GsonBuilder().create();
                postures = gson.fromJson(reader, Postures.class);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        exampleList = postures.getExample().getContent();
        // Each choice selects one fixed drawable set; in order from 0 to 6 they hold 10, 10, 5, 5,
        // 6, 10 and 10 items. Any other value leaves postureList null.
        if (choice == 0) {
            postureList = new int[]{R.drawable.example_1, R.drawable.example_2, R.drawable.example_3, R.drawable.example_4, R.drawable.example_5, R.drawable.example_6, R.drawable.example_7, R.drawable.example_8, R.drawable.example_9, R.drawable.example_10};
        } else if (choice == 1) {
            postureList = new int[]{R.drawable.daily_1, R.drawable.daily_2, R.drawable.daily_3, R.drawable.daily_4, R.drawable.daily_5, R.drawable.daily_6, R.drawable.daily_7, R.drawable.daily_8, R.drawable.daily_9, R.drawable.daily_10};
        } else if (choice == 2) {
            postureList = new int[]{R.drawable.bestie_1, R.drawable.bestie_2, R.drawable.bestie_3, R.drawable.bestie_4, R.drawable.bestie_5};
        } else if (choice == 3) {
            postureList = new int[]{R.drawable.couple_1, R.drawable.couple_2, R.drawable.couple_3, R.drawable.couple_4, R.drawable.couple_5};
        } else if (choice == 4) {
            postureList = new int[]{R.drawable.boys_1, R.drawable.boys_2, R.drawable.boys_3, R.drawable.boys_4, R.drawable.boys_5, R.drawable.boys_6};
        } else if (choice == 5) {
            postureList = new int[]{R.drawable.mirror_selfie_1, R.drawable.mirror_selfie_2, R.drawable.mirror_selfie_3, R.drawable.mirror_selfie_4, R.drawable.mirror_selfie_5, R.drawable.mirror_selfie_6, R.drawable.mirror_selfie_7, R.drawable.mirror_selfie_8, R.drawable.mirror_selfie_9, R.drawable.mirror_selfie_10};
        } else if (choice == 6) {
            postureList = new int[]{R.drawable.travel_1, R.drawable.travel_2, R.drawable.travel_3, R.drawable.travel_4, R.drawable.travel_5, R.drawable.travel_6, R.drawable.travel_7, R.drawable.travel_8, R.drawable.travel_9, R.drawable.travel_10};
        }
    }

    @NonNull
    @Override
    public PostureHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_posture_select, parent, false);
        return new PostureHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PostureHolder holder, int position) {
        // The check mark is toggled through alpha rather than visibility, so it keeps its layout
        // space in both states.
        if (selected == position) {
            holder.selectedTim.setAlpha(1.0f);
        } else {
            holder.selectedTim.setAlpha(0f);
        }

        // Captures the drawable id for this row, so the click loads exactly the thumbnail the row
        // is showing.
        int imgId = postureList[position];
        holder.postureSelect.setBackgroundResource(imgId);

        holder.postureSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setImgId decodes the picked drawable unflipped and redraws the overlay.
                changeImg.setImgId(imgId);
                mirror.setVisibility(View.VISIBLE);
                disappear.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.VISIBLE);
                changeImg.setVisibility(View.VISIBLE);
                postureBtn.setImageResource(R.drawable.ic_posture_selected);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(v, holder.getAdapterPosition());
                }
                // The selection uses the position captured at bind time, while the listener above
                // receives getAdapterPosition. The full rebind clears the old check mark and shows
                // the new one.
                selected = position;
                notifyDataSetChanged();

            }
        });



    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Only the check marks are reset; the overlay and its buttons keep their current visibility.
     */
    public void setSelectNone() {
        selected = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Returns zero items when the constructor received a choice outside 0 to 6.
        if (postureList != null) {
            return postureList.length;
        }
        return 0;
    }

    /**
     * Caches the thumbnail button and the check-mark image of one row, so binding needs no further
     * view lookups.
     */
    static class PostureHolder extends RecyclerView.ViewHolder {
        ImageButton postureSelect;
        ImageView selectedTim;

        public PostureHolder(View itemView) {
            super(itemView);

            postureSelect = (ImageButton) itemView.findViewById(R.id.posture_select);
            selectedTim = (ImageView) itemView.findViewById(R.id.selected_tim);

        }
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }
}
