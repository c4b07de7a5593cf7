/*
 * Shows ITEMS cards that all use the art for the current type, and counts per position how many
 * stickers of that item have been added. setType swaps the type and clears the counts and the
 * selection. A tap selects the card, then either replaces the selected sticker through the
 * fragment's insertDecor or adds new stickers through addDecor, keeping addCounts in step.
 */
package image.beauty.com.imagebeauty.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.fragment.BeautyDecorFragment;
import image.beauty.com.imagebeauty.view.sticker.Sticker;

/**
 * The decor items of one type (1 abs, 2 pecs, 3 arm, 4 eyelash, 5 eyeshadow, 6 contacts,
 * 7 eyebrow, 8 blush): a free one and a paid one, marked PRO. A tap adds the item, on both eyes or
 * cheeks the first time when the face is known, or puts it in for the selected sticker of another
 * item. A paid item marks the session paid (is_prime_beauty_item), which the commit checks.
 */
public class BeautyDecorAdapter extends RecyclerView.Adapter<BeautyDecorAdapter.DecorHolder> {
    /**
     * Indexed by type minus one, so type 1 takes the first entry and type 8 the last.
     */
    static final int[] ART = {R.drawable.decor_abs, R.drawable.decor_pecs, R.drawable.decor_arm, R.drawable.decor_eyelash,
            R.drawable.decor_eyeshadow, R.drawable.decor_contacts, R.drawable.decor_eyebrow, R.drawable.decor_blush};
    static final int ITEMS = 2;
    private final BeautyDecorFragment fragment;
    private int type = 1;
    /**
     * Per-position sticker counts for the current type; setType resets them, and the replace path
     * never lets one drop below 0.
     */
    public int[] addCounts = new int[ITEMS];
    public int selectedPosition = -1;

    public BeautyDecorAdapter(BeautyDecorFragment fragment) {
        this.fragment = fragment;
    }

    public void setType(int type) {
        this.type = type;
        addCounts = new int[ITEMS];
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Only the last position is paid, which is index 1 with two items.
     */
    static boolean isPaid(int position) {
        return position == ITEMS - 1;
    }

    static final class DecorHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View pro;

        DecorHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.decor_image);
            pro = itemView.findViewById(R.id.decor_pro);
        }
    }

    @Override
    public DecorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DecorHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_beauty_decor, parent, false));
    }

    @Override
    public void onBindViewHolder(DecorHolder holder, final int position) {
        // Types of 0 or below are clamped to the first art entry.
        holder.image.setImageResource(ART[Math.max(0, type - 1)]);
        holder.pro.setVisibility(isPaid(position) ? View.VISIBLE : View.GONE);
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> onItemClick(position));
    }

    private void onItemClick(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
        if (isPaid(position)) {
            // The paid flag is set here and never cleared by this adapter.
            PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit().putBoolean("is_prime_beauty_item", true).apply();
        }
        Bitmap bitmap = BitmapFactory.decodeResource(fragment.getResources(), ART[Math.max(0, type - 1)]);
        Sticker current = fragment.activity.stickerView3.getCurrentSticker();
        // Replace case, where a selected sticker from the other item moves one count across:
        // counts [1,0] with an item-0 sticker selected and a tap on 1 become [0,1]. Tapping the
        // item the selected sticker already belongs to falls through and adds instead.
        if (current != null && current.itemIndex != position) {
            addCounts[current.itemIndex] = Math.max(0, addCounts[current.itemIndex] - 1);
            addCounts[position]++;
            fragment.insertDecor(bitmap, position);
            return;
        }
        // Example: type 5 with face data and a count of 0 adds two stickers, making the count 2,
        // and a second tap adds one more; types 1 to 3 always add one.
        int copies = addCounts[position] == 0 && type >= 4 && fragment.hasFaceData ? 2 : 1;
        for (int i = 0; i < copies; i++) {
            addCounts[position]++;
            fragment.addDecor(bitmap, position);
        }
    }

    @Override
    public int getItemCount() {
        return ITEMS;
    }
}
