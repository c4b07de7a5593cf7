/*
 * Lists the files in a folder as images loaded by Glide, and on a tap sends a local broadcast with
 * the item's position and file path. loadData must run before anything shows; it reads folder(),
 * which a subclass may override, sorts the files and keeps only regular files. The action name and
 * extra key come from the constructor, so the one click listener serves lists with different
 * broadcast names.
 */
package com.melvozo.squarephoto.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.editimage.common.strings.BackgroundAssets;
import com.bumptech.glide.Glide;
import com.melvozo.squarephoto.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The images of the downloaded gradient pack (ByTypeThree); a tap broadcasts
 * set_background_gradient with the position and the image's path.
 */
public class BgGradientAdapter extends RecyclerView.Adapter<BgGradientAdapter.Holder> {

    public Context context;
    public List<String> items = new ArrayList<>();
    public View.OnClickListener listener;
    private final String action;
    private final String extra;

    public BgGradientAdapter(Context context) {
        this(context, "set_background_gradient", "gradient");
    }

    /**
     * The public constructor passes set_background_gradient and gradient here; a subclass supplies
     * its own action and extra key.
     */
    BgGradientAdapter(Context context, String action, String extra) {
        this.context = context;
        this.action = action;
        this.extra = extra;
        // All items share this one listener; it reads the position from the view's tag, which
        // onBindViewHolder sets.
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (Integer) view.getTag();
                Intent intent = new Intent(BgGradientAdapter.this.action);
                intent.putExtra("position", position);
                intent.putExtra(BgGradientAdapter.this.extra, items.get(position));
                LocalBroadcastManager.getInstance(BgGradientAdapter.this.context).sendBroadcast(intent);
            }
        };
    }

    /** The folder the pack was unpacked into. */
    String folder() {
        return BackgroundAssets.getLightDir(context);
    }

    /** Lists the pack's images, in name order. */
    public void loadData() {
        items.clear();
        // listFiles returns null when the folder is missing or unreadable, which leaves the list
        // empty.
        File[] files = new File(folder()).listFiles();
        if (files != null) {
            // Files sort by their abstract path name; since they share one folder, this gives name
            // order.
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile()) {
                    items.add(file.getPath());
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_square_background, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Glide loads the file asynchronously into the item's image.
        Glide.with(context).load(new File(items.get(position))).into(holder.image);
        // The listener reads this tag back to find which path to broadcast.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.background_item);
        }
    }
}
