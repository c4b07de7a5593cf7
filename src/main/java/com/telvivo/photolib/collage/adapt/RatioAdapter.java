/*
 * Shows a horizontal picker of aspect ratios for the collage screen and reports the one the user
 * taps back to the owning RatioFragment. Parallel arrays keyed by item position supply each item's
 * ratio value, icon size, normal and pressed icon, and label. On bind, the icon view is sized from
 * the dp table and given the pressed icon only for selectedIndex. A tap updates selectedIndex,
 * rebinds every row so the highlight moves, scrolls the fragment's list to that item and passes
 * the ratio to fragment.applyRatio.
 */
package com.telvivo.photolib.collage.adapt;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.helper.PreferenceHelper;
import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.fragment.RatioFragment;

public class RatioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * The values handed to fragment.applyRatio, one per item. getItemCount uses this length, so
   * ratioSizes (two ints per entry), ratioIcons, ratioPressedIcons and ratioLabels must all cover
   * at least as many entries, in the same order.
   */
  public float[] ratios =
      new float[] {
        0f,
        1f,
        0.8f,
        16f / 9,
        9f / 16,
        4f / 3,
        3f / 4,
        2.628205f,
        2f / 3,
        3f / 2,
        2f / 1,
        1f / 2,
      };

  // Width/height pairs in dp, one pair per ratio.
  private int[] ratioSizes =
      new int[] {54, 54, 54, 54, 48, 57, 61, 37, 41, 65, 54, 66, 66, 54, 70, 31, 49, 66, 64, 46, 67,
          40, 40, 67};
  /**
   * Drawn for every item except the selected one, which uses the matching entry of
   * ratioPressedIcons.
   */
  private int[] ratioIcons =
      new int[] {R.drawable.ratio_original, R.drawable.ratio_1_1, R.drawable.ratio_4_5,
          R.drawable.ratio_16_9, R.drawable.ratio_9_16, R.drawable.ratio_4_3,
          R.drawable.ratio_3_4, R.drawable.ratio_f, R.drawable.ratio_2_3,
          R.drawable.ratio_3_2, R.drawable.ratio_2_1, R.drawable.ratio_1_2};
  private int[] ratioPressedIcons =
      new int[] {R.drawable.ratio_original_pressed, R.drawable.ratio_1_1_pressed,
          R.drawable.ratio_4_5_pressed, R.drawable.ratio_16_9_pressed,
          R.drawable.ratio_9_16_pressed, R.drawable.ratio_4_3_pressed,
          R.drawable.ratio_3_4_pressed, R.drawable.ratio_f_pressed, R.drawable.ratio_2_3_pressed,
          R.drawable.ratio_3_2_pressed, R.drawable.ratio_2_1_pressed,
          R.drawable.ratio_1_2_pressed};
  private Context context;
  private String[] ratioLabels =
      new String[] {"Original", "1 : 1", "4 : 5", "16 : 9", "9 : 16", "4 : 3", "3 : 4",
              "820 : 312", "2 : 3", "3 : 2", "2 : 1", "1 : 2"};
  /**
   * Starts at 0, so the first item is drawn pressed until the user taps another one.
   */
  public int selectedIndex = 0;
  private RatioFragment fragment;
  public float ratioValue;

  public RatioAdapter(RatioFragment fragment, Context context) {
    this.fragment = fragment;
    this.context = context;
  }

  @Override public int getItemViewType(int position) {
    return 1;
  }

  @Override public int getItemCount() {
    return ratios.length;
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View inflate =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collage_ratio, parent, false);
    return new ImageHolder(inflate);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    ImageHolder imageHolder = (ImageHolder) holder;
    // Holders are recycled, so the label is hidden explicitly on every other position; otherwise a
    // view last bound at position 0 would keep showing the text.
    if (position == 0) {
      imageHolder.label.setVisibility(View.VISIBLE);
      imageHolder.label.setText(R.string.ratio_none);
    } else {
      imageHolder.label.setVisibility(View.GONE);
    }

    // Entries 2*position and 2*position+1 are converted from dp to pixels and truncated by the int
    // cast; for example, position 3 reads 61 and 37 dp, which become 122 x 74 px on a density-2
    // screen.
    int widthValue =
        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ratioSizes[2 * position],
            context.getResources().getDisplayMetrics());
    int heightValue =
        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ratioSizes[2 * position + 1],
            context.getResources().getDisplayMetrics());
    FrameLayout.LayoutParams lp =
        (FrameLayout.LayoutParams) imageHolder.ratioImage.getLayoutParams();
    lp.width = widthValue;
    lp.height = heightValue;
    imageHolder.ratioImage.setLayoutParams(lp);

    // Only the item equal to selectedIndex gets the pressed drawable; the rest get the normal one.
    if (selectedIndex == position) {
      imageHolder.ratioImage.setImageResource(ratioPressedIcons[position]);
    } else {
      imageHolder.ratioImage.setImageResource(ratioIcons[position]);
    }

    imageHolder.ratioImage.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        new StringBuilder("onClick: 点击了比例 ").append(ratios[position]);
        // The selection is stored before notifyDataSetChanged so the full rebind draws the pressed
        // icon on the new item and the normal icon on the old one.
        selectedIndex = position;
        notifyDataSetChanged();
        String eventName = "ratio" + ratioLabels[position];
        // Scrolls the fragment's ratioList to the tapped item before the chosen ratio is applied.
        PreferenceHelper.scrollToPosition(fragment.ratioList, position);
        fragment.applyRatio(ratios[position]);
      }
    });
  }

  /**
   * Caches the item's container, ratio icon and label views so each bind skips the findViewById
   * lookups.
   */
  public class ImageHolder extends RecyclerView.ViewHolder {
    public FrameLayout frameLayout;
    public ImageView ratioImage;
    public TextView label;

    public ImageHolder(View itemView) {
      super(itemView);
      frameLayout = (FrameLayout) itemView.findViewById(R.id.frame_item_layout);
      ratioImage = (ImageView) itemView.findViewById(R.id.ratio);
      label = (TextView) itemView.findViewById(R.id.text);
    }
  }
}
