/*
 * Builds a strip of 64 dp tiles, from three drawable resources when kind is 0 or otherwise from
 * the sorted image files of the folder that kind picks, decoding each tile's bitmap anew on every
 * bind. A tap stores selectedPosition and rebinds every row so only that tile has a white
 * background. It then hands a fresh decode of the same image to abdominalView, shows compareButton
 * and scrolls recyclerView to the tile. The caller must set those three public fields before the
 * first tap, because the click handler uses them directly.
 */
package com.bramerel.adjustbody;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.check.MediaStoreUtils;
import com.blankj.utilcode.util.SizeUtils;

import java.io.File;
import java.util.Arrays;

/**
 * Lists one tattoo set: kind 0 the built-in skeleton set, kinds 1–3 the images unzipped into the
 * constellation, coloured-tattoo and abs folders (AdjustResources). Tapping one places it over the
 * photo through the tattoo overlay and shows the compare button.
 */
public class MusclePictureAdapter extends RecyclerView.Adapter<MusclePictureAdapter.Holder> {
    /**
     * The array order fixes the kind-0 positions; getItemCount reports its length for kind 0.
     */
    private static final int[] SKELETONS = {R.drawable.tattoo_skeleton_1, R.drawable.tattoo_skeleton_2, R.drawable.tattoo_skeleton_3};
    public AbdominalMusclesView abdominalView;
    public ImageButton compareButton;
    public RecyclerView recyclerView;
    /**
     * -1 means nothing is picked yet, so no tile is white until the first tap.
     */
    public int selectedPosition = -1;
    private final Context context;
    private final int kind;
    /**
     * Stays empty for kind 0 and when listFiles returns null, which happens when the folder is not
     * a directory or cannot be read; the adapter then has zero items.
     */
    private File[] files = new File[0];

    public MusclePictureAdapter(Context context, int kind) {
        this.context = context;
        this.kind = kind;
        if (kind > 0) {
            // Indexed by kind - 1, so kind 1 reads the constellation folder, 2 the coloured-tattoo
            // folder and 3 the abs folder.
            String[] dirs = {AdjustResources.constellationPath(context), AdjustResources.coloredTattooPath(context),
                    AdjustResources.bodyAbsPath(context)};
            File[] listed = new File(dirs[kind - 1]).listFiles(file -> MediaStoreUtils.isImageFile(file.getName()));
            if (listed != null) {
                // listFiles gives no set order, so sorting by File's natural path order keeps
                // positions stable between runs.
                Arrays.sort(listed);
                files = listed;
            }
        }
    }

    /**
     * Decodes a new bitmap on every call; bind and click both call it, so a tapped image is
     * decoded once for its tile and once more for the overlay.
     */
    private Bitmap load(int position) {
        return kind == 0 ? BitmapFactory.decodeResource(context.getResources(), SKELETONS[position])
                : BitmapFactory.decodeFile(files[position].getPath());
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        int size = SizeUtils.dp2px(64);
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        // An eighth of the size on each side, so with 64 dp the image gets 48 dp and the white
        // background shows as an 8 dp frame.
        image.setPadding(size / 8, size / 8, size / 8, size / 8);
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.image.setImageBitmap(load(position));
        holder.image.setBackgroundColor(position == selectedPosition ? Color.WHITE : Color.TRANSPARENT);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The holder's current adapter position is read at tap time instead of the bound
                // position, which can be stale for a recycled holder.
                selectedPosition = holder.getAdapterPosition();
                // A full rebind is needed because the old selection's white background must be
                // cleared as well as the new one set.
                notifyDataSetChanged();
                abdominalView.setTattoo(load(selectedPosition));
                compareButton.setVisibility(View.VISIBLE);
                recyclerView.smoothScrollToPosition(selectedPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return kind == 0 ? SKELETONS.length : files.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
