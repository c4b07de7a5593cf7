/*
 * Each subclass passes the camera values it knows, and the constructor turns them into labels in
 * itemMap. The rows show the items list, which may hold values outside that map. A tap marks the
 * row yellow, rebinds every row, then calls the subclass's onSelected with the position.
 */
package com.valsadex.funny.main.ui.adapter;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valsadex.funny.main.util.CameraFormatUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A pro-mode option list (scene, white balance, colour, ISO, focus): the camera values it
 * offers, each shown under its label; the chosen one is marked.
 */
abstract class ProOptionAdapter extends RecyclerView.Adapter<ProOptionAdapter.Holder> {

    static final class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }

    /** The camera values this list can show, with their labels. */
    public final Map<String, String> itemMap = new LinkedHashMap<>();
    /**
     * The values shown, in row order; the row count follows its size.
     */
    final List<String> items;
    /**
     * The marked row; -1 means none is marked yet.
     */
    int selected = -1;

    ProOptionAdapter(List<String> items, String... values) {
        this.items = items;
        // Keys keep the full value and only the label is trimmed: "focus_mode_macro" is stored
        // under that key with the label "Macro".
        for (String v : values) itemMap.put(v, CameraFormatUtils.formatLabel(v.startsWith("focus_mode_") ? v.substring(11) : v));
    }

    abstract void onSelected(int position);

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setPadding(24, 12, 24, 12);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TextView view = (TextView) holder.itemView;
        String value = items.get(position);
        // A value missing from the map still gets a formatted label, so "candlelight" reads
        // "Candlelight".
        view.setText(itemMap.containsKey(value) ? itemMap.get(value) : CameraFormatUtils.formatLabel(value));
        view.setTextColor(position == selected ? Color.YELLOW : Color.WHITE);
        view.setOnClickListener(v -> {
            // Read at tap time so the mark lands on the row's current position; rebinding every
            // row clears the yellow from the row marked before.
            selected = holder.getAdapterPosition();
            notifyDataSetChanged();
            onSelected(selected);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
