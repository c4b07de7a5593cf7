/*
 * Shows a fixed list of fifteen drawable tag images in a RecyclerView, decoding each at half
 * resolution when bound, highlighting the selected row and showing a download icon on locked rows
 * from index 4 onward. Every row shares one click listener, which recovers the row's holder from
 * the tag stored on its image view and asks TagLockHelper whether that position is unlocked. An
 * unlocked row becomes the selection and is reported through onStickerSelected, while a locked row
 * is handed to downloadSticker with its holder. selectedPosition is shared by the click path,
 * selectPosition and binding, with -1 meaning nothing is selected.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.tag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.loading.RotateLoading;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.common.strings.TagLockHelper;
import com.brinelin.imageeditlibrary.editimage.fragment.TagActionListener;

/**
 * 贴纸适配器
 *
 */
public class TagStickerAdapter extends RecyclerView.Adapter {
    /**
     * Used to load drawables and, through its application context, to check lock state per
     * position.
     */
    private Context context;
    /**
     * 选中位置
     */
    public int selectedPosition = -1;

    /**
     * Caches the views of one view_tag_item row; the fields are public so a listener given the
     * holder through downloadSticker can reach that row's views.
     */
    public class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public FrameLayout itemLayout;
        public ImageView downloadIcon;
        public RotateLoading loadingView;

        public ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img);
            itemLayout = itemView.findViewById(R.id.tag_item_layout);
            downloadIcon = itemView.findViewById(R.id.download);
            loadingView = itemView.findViewById(R.id.loading_tag);
        }
    }

    private TagActionListener listener;
    /**
     * One instance serves all rows; it works only because onBindViewHolder stores each holder as
     * the tag of its image view.
     */
    private TagClickListener clickListener = new TagClickListener();
    /**
     * Array order defines adapter position, and that position is also the key passed to
     * TagLockHelper and to the listener; for example position 4 maps to iv_tag_7.
     */
    private int[] tagResIds = new int[]{
            R.drawable.iv_tag_1, R.drawable.iv_tag_2, R.drawable.iv_tag_4, R.drawable.iv_tag_6,
            R.drawable.iv_tag_7, R.drawable.iv_tag_9, R.drawable.iv_tag_10, R.drawable.iv_tag_11,
            R.drawable.iv_tag_12, R.drawable.iv_tag_13, R.drawable.iv_tag_14, R.drawable.iv_tag_15,
            R.drawable.iv_tag_16, R.drawable.iv_tag_19, R.drawable.iv_tag_20};

    final class TagClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            ImageHolder holder = (ImageHolder) v.getTag();
            int position = holder.getAdapterPosition();
            // Unlocked positions change the selection; locked ones leave selectedPosition
            // untouched and only go to downloadSticker.
            if (TagLockHelper.isUnlocked(context.getApplicationContext(), position)) {
                selectedPosition = position;
                // A full refresh is needed so the previously selected row loses its highlight as
                // well as the new one gaining it.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onStickerSelected(position);
                }
            } else {
                if (listener != null) {
                    listener.downloadSticker(holder, position);
                }
            }
        }
    }

    public TagStickerAdapter(Context context, TagActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return tagResIds.length;
    }

    /**
     * Accepts -1 to clear the selection up to the last index; anything else, such as 15 with
     * fifteen items, is ignored, and an unchanged value causes no refresh.
     */
    public final void selectPosition(int position) {
        if (position < -1 || position > tagResIds.length - 1) {
            return;
        }
        if (selectedPosition != position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_tag_item, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageHolder holder1 = (ImageHolder) holder;
        // The click listener reads this tag back to find the row's holder and adapter position.
        holder1.image.setTag(holder1);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 halves each dimension, so a 200x200 drawable decodes to 100x100 with
        // a quarter of the pixels; this decode repeats on every bind.
        options.inSampleSize = 2;
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), tagResIds[position], options);
        holder1.image.setImageBitmap(bm);
        // The first four rows never show the download icon whatever their lock state; later rows
        // show it only while locked.
        if (position < 4) {
            holder1.downloadIcon.setVisibility(View.GONE);
        } else {
            if (TagLockHelper.isUnlocked(context.getApplicationContext(), position)) {
                holder1.downloadIcon.setVisibility(View.GONE);
            } else {
                holder1.downloadIcon.setVisibility(View.VISIBLE);
            }
        }
        holder1.image.setOnClickListener(clickListener);
        if (selectedPosition == position) {
            holder1.itemLayout.setBackgroundResource(R.drawable.shape_fliter_item_bg);
        } else {
            // Resource id 0 removes the background.
            holder1.itemLayout.setBackgroundResource(0);//透明背景
        }
    }
}
