/*
 * Shows a horizontal picker of eleven aspect ratios, each with its own icon size and a highlighted
 * icon for the current choice. Tapping an item records it as selected and rebinds every item so
 * exactly one icon shows its pressed image. The tap also scrolls the owning fragment's list to
 * that item and stores the ratio in the fragment. If the fragment's activity and its square layout
 * view exist, the new ratio is pushed to that view.
 */
package com.melvozo.squarephoto.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.check.ExifHelper;
import com.base.common.helper.PreferenceHelper;
import com.melvozo.squarephoto.R;
import com.melvozo.squarephoto.fragment.RatioFragment;

public class RatioAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owning fragment; the click handler reads its list and activity and writes its selected
     * ratio.
     */
    private RatioFragment fragment;
    private Context context;


    public RatioAdapter(RatioFragment fragment, Context context){
        this.fragment = fragment;
        this.context = context;
    }

    /**
     * Index of the highlighted item; starts at 0, the 1 : 1 entry.
     */
    public int selectedPosition = 0;

    /**
     * Width divided by height, index-aligned with the labels and icon arrays, e.g. index 6 is 820
     * / 312 ≈ 2.628205 and index 3 is 9 / 16 = 0.5625.
     */
    public float[] ratios = {
            1f,0.8f,1.7777778f,0.5625f,1.3333334f,0.75f,
            2.628205f,0.6666667f,1.5f,2.0f,0.5f
    };

    private String[] ratioLabels = {
            "1 : 1","4 : 5","16 : 9","9 : 16","4 : 3","3 : 4",
            "820 : 312","2 : 3","3 : 2","2 : 1","1 : 2"
    };

    // width and height in dp of each ratio icon, in pairs
    private int[] itemSizes = {
            65,65, 58,68, 73,44, 49,78, 65,79, 79,65, 85,37, 59,79, 77,55,
            80,48, 48,80
    };

    /**
     * Indexed by position like the ratios; pressedIcons below holds the highlighted variant at the
     * same index.
     */
    private int[] normalIcons = {
            R.drawable.ratio_1_1, R.drawable.ratio_4_5, R.drawable.ratio_16_9, R.drawable.ratio_9_16,
            R.drawable.ratio_4_3, R.drawable.ratio_3_4, R.drawable.ratio_f, R.drawable.ratio_2_3,
            R.drawable.ratio_3_2, R.drawable.ratio_2_1, R.drawable.ratio_1_2
    };

    private int[] pressedIcons = {
            R.drawable.ratio_1_1_pressed, R.drawable.ratio_4_5_pressed, R.drawable.ratio_16_9_pressed, R.drawable.ratio_9_16_pressed,
            R.drawable.ratio_4_3_pressed, R.drawable.ratio_3_4_pressed, R.drawable.ratio_f_pressed, R.drawable.ratio_2_3_pressed,
            R.drawable.ratio_3_2_pressed, R.drawable.ratio_2_1_pressed, R.drawable.ratio_1_2_pressed
    };

    public float currentRatio;


    @Override
    public int getItemCount() {
        // The ratios array sets the count, so itemSizes must hold twice as many entries and each
        // icon array the same number, or binding goes out of bounds.
        return ratios.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ratio, parent, false);
        RecyclerView.ViewHolder viewHolder = new ImageHolder(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Entry 2·position is the width and 2·position+1 the height, converted from dp to pixels;
        // position 2 gives 73 × 44 dp, which is 146 × 88 px at density 2.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemSizes[position * 2], context.getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemSizes[position * 2 + 1], context.getResources().getDisplayMetrics());
        ImageHolder imageHolder = (ImageHolder) holder;
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) imageHolder.imageView.getLayoutParams();
        frameLayoutParams.width = width;
        frameLayoutParams.height = height;
        imageHolder.imageView.setLayoutParams(frameLayoutParams);
        // Chooses the icon from selectedPosition, so a rebind after a tap is what moves the
        // highlight.
        if (this.selectedPosition == position) {
            imageHolder.imageView.setImageResource(this.pressedIcons[position]);
        } else {
            imageHolder.imageView.setImageResource(this.normalIcons[position]);
        }

        imageHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                new StringBuilder("onClick: 点击了比例 ").append(ratios[position]);
                // Updates the selection before notifyDataSetChanged, so every visible item rebinds
                // and the previously pressed icon returns to its normal image.
                selectedPosition = position;
                notifyDataSetChanged();
                RatioFragment ratioFragment = fragment;
                float ratio = ratios[position];
                // Receives the fragment's list and the tapped position.
                PreferenceHelper.scrollToPosition(ratioFragment.ratioList, position);
                try {
                    // The ratio is stored on the fragment even when no activity or square view is
                    // available to apply it.
                    ratioFragment.selectedRatio = ratio;
                    if (ratioFragment.activity != null && ratioFragment.activity.squareLayoutView != null) {
                        ratioFragment.activity.squareLayoutView.setRatio(ratio);
                        ratioFragment.activity.squareLayoutView.setIsChangeRatio(true);
                    }
                    // Clears this shared flag after every ratio change.
                    ExifHelper.imageShared = false;
                } catch (Exception e) {
                }
            }
        });
    }


    public class ImageHolder extends RecyclerView.ViewHolder {

        public FrameLayout frameLayout;
        public ImageView imageView;

        public ImageHolder(View view) {
            super(view);
            this.frameLayout = view.findViewById(R.id.frame_item_layout);
            this.imageView = view.findViewById(R.id.ratio);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // All items share one layout, so a single constant view type is returned.
        return 1;
    }
}
