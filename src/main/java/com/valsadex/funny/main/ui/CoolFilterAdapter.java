/*
 * Binds one text row per filter type and keeps favourite state in the static favoriteNames list,
 * which the constructor empties. A tap moves the yellow highlight and calls selectFilter on the
 * activity; a long press toggles the favourite both in that list and in filter_table through
 * FilterDbHelper, then rebinds every row so the star follows.
 */
package com.valsadex.funny.main.ui;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valsadex.funny.main.db.FilterDbHelper;
import com.valsadex.funny.main.filter.helper.FilterType;
import com.valsadex.funny.main.util.CameraFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's filter list. A tap applies the filter; a long press marks it a favourite (or
 * unmarks it), kept in filter_table: favourites are listed again from position 2 on the next
 * start and carry a star.
 */
public class CoolFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so shared by every adapter instance; creating an adapter clears it, and
     * toggleFavorite keeps favoriteCount equal to its size.
     */
    public static final List<String> favoriteNames = new ArrayList<>();
    public static int favoriteCount;

    final FunnyCameraActivity activity;
    public List<FilterType> filterTypes = new ArrayList<>();
    private int selectedPosition;

    CoolFilterAdapter(FunnyCameraActivity activity) {
        this.activity = activity;
        favoriteNames.clear();
        favoriteCount = 0;
        // Every FilterType except VIGNETTE_FILTER, in declaration order; selectedPosition is a
        // position in this list.
        for (FilterType t : FilterType.values()) if (t != FilterType.VIGNETTE_FILTER) filterTypes.add(t);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setPadding(20, 12, 20, 12);
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        FilterType type = filterTypes.get(position);
        String label = CameraFormatUtils.formatLabel(type.name().toLowerCase());
        // Favourites are matched by enum name, the same string toggleFavorite stores in
        // filter_table.
        view.setText(favoriteNames.contains(type.name()) ? "\u2605 " + label : label);
        view.setTextColor(position == selectedPosition ? Color.YELLOW : Color.WHITE);
        view.setOnClickListener(v -> {
            // The position is read when the click happens, not at bind time, so the highlight
            // follows the row even if positions moved since.
            setSelectedPosition(holder.getAdapterPosition());
            activity.selectFilter(type);
        });
        view.setOnLongClickListener(v -> {
            toggleFavorite(type);
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

    void toggleFavorite(FilterType type) {
        SQLiteDatabase db = FilterDbHelper.getInstance(activity).getWritableDatabase();
        // remove returns true when the name was a favourite; its rows are then deleted, and
        // otherwise one row is inserted with both columns set to the name.
        if (favoriteNames.remove(type.name())) {
            db.delete("filter_table", "filter_favorite_name = ?", new String[]{type.name()});
        } else {
            favoriteNames.add(type.name());
            ContentValues values = new ContentValues();
            values.put("filter_type_name", type.name());
            values.put("filter_favorite_name", type.name());
            db.insert("filter_table", null, values);
        }
        favoriteCount = favoriteNames.size();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return filterTypes.size();
    }
}
