/*
 * Builds a list of filter names, with row 0 as the unfiltered image, and shows each row as the
 * same preview bitmap with its name and a selection mask. A tap marks the row, shows the optional
 * outer mask views, calls the callback's onDone and then onPicked; subclasses override onPicked
 * and names to report other kinds of filter. The base list is the sorted file names of an overlay
 * folder, and a pick builds a two-layer drawable of the preview under that overlay. release drops
 * every reference, so the list empties and taps do nothing.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.filter.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.common.strings.FilterConfig;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;

import java.io.File;
import java.util.Arrays;

/**
 * The art filters: "Original", then the overlay images of the downloaded art pack, by name. A tap
 * hands the image and its overlay (a LayerDrawable) to the callback.
 */
public class ArtFilterAdapter extends RecyclerView.Adapter<ArtFilterAdapter.Holder> implements LocalFilterAdapter {
    /**
     * Optional views outside the list, set by the owner; each tap makes them visible when they are
     * present.
     */
    public ImageView selectedMask;
    public FrameLayout maskLayout;
    protected FilterCallback listener;
    protected Context context;
    protected Bitmap bitmap;
    protected String[] names;
    private final String dir;
    /**
     * -1 matches no row, so no mask shows until a row is picked or set.
     */
    private int selectedPosition = -1;

    public ArtFilterAdapter(Context context, Bitmap bitmap, FilterCallback callback) {
        this(context, bitmap, callback, FilterConfig.getArtFilterPath(context));
    }

    protected ArtFilterAdapter(Context context, Bitmap bitmap, FilterCallback callback, String dir) {
        this.context = context;
        this.bitmap = bitmap;
        this.listener = callback;
        this.dir = dir;
        // dir is assigned first because names, which is called here, reads it. Subclass overrides
        // run before their own fields are set, so they must use only the context argument.
        this.names = names(context);
    }

    /** The list's names; item 0 is the unfiltered image. */
    protected String[] names(Context context) {
        // A null dir, as some subclasses pass, or a missing folder gives only the original row.
        // Example: the files x.png and a.png give [original, a.png, x.png].
        String[] files = dir == null ? null : new File(dir).list();
        files = files == null ? new String[0] : files;
        Arrays.sort(files);
        String[] list = new String[files.length + 1];
        list[0] = context.getString(R.string.filter_original);
        System.arraycopy(files, 0, list, 1, files.length);
        return list;
    }

    /** Hands item position to the callback. */
    protected void onPicked(int position) {
        listener.onLayerApplied(layers(position), position, names[position]);
    }

    /** The image under the item's overlay, drawn at alpha 90 (item 0: the image itself). */
    protected final LayerDrawable layers(int position) {
        Drawable[] layers = new Drawable[2];
        layers[0] = new BitmapDrawable(context.getResources(), bitmap);
        // Row 0 has no overlay file, so the preview is stacked on itself; other rows decode their
        // overlay file again on every pick.
        layers[1] = position == 0 ? new BitmapDrawable(context.getResources(), bitmap)
                : new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(new File(dir, names[position]).getPath()));
        // Alpha runs from 0 to 255, so 90 draws the top layer at about 35% opacity.
        layers[1].setAlpha(90);
        return new LayerDrawable(layers);
    }

    public final void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final ImageView mask;
        final TextView text;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            mask = view.findViewById(R.id.mask);
            text = view.findViewById(R.id.text);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filters_with_mask, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        holder.icon.setImageBitmap(bitmap);
        holder.text.setText(names[position]);
        holder.mask.setImageResource(position == 0 ? R.drawable.item_no_filters_selected : R.drawable.item_filters_selected_mask);
        holder.mask.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        holder.icon.setOnClickListener(v -> {
            // After release the listener is null, so taps are ignored.
            if (listener == null) {
                return;
            }
            setSelectedPosition(position);
            if (selectedMask != null) {
                selectedMask.setVisibility(View.VISIBLE);
            }
            if (maskLayout != null) {
                maskLayout.setVisibility(View.VISIBLE);
            }
            listener.onDone();
            onPicked(position);
        });
    }

    @Override
    public int getItemCount() {
        return names == null ? 0 : names.length;
    }

    @Override
    public void release() {
        names = null;
        listener = null;
        bitmap = null;
        selectedMask = null;
        maskLayout = null;
    }
}
